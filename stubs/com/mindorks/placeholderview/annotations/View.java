// Stand-in for com.mindorks.placeholderview.annotations.View (PlaceHolderView, not served here):
// the id of the view the field is bound to; read by reflection in PlaceHolderView.addView.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface View {
    int value();
}
