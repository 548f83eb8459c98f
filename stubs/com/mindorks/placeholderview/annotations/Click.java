// Stand-in for com.mindorks.placeholderview.annotations.Click (PlaceHolderView, not served here):
// the id of the view whose taps call the method; read by reflection in PlaceHolderView.addView.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Click {
    int value();
}
