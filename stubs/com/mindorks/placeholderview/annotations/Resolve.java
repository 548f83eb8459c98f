// Stand-in for com.mindorks.placeholderview.annotations.Resolve (PlaceHolderView, not served here):
// marks the method PlaceHolderView.addView calls once the item's views are bound.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Resolve {
}
