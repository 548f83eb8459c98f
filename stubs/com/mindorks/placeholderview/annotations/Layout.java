// Stand-in for com.mindorks.placeholderview.annotations.Layout (PlaceHolderView, not served here):
// the layout an item inflates; read by reflection in PlaceHolderView.addView.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    int value();
}
