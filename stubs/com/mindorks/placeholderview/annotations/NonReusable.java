// Stand-in for com.mindorks.placeholderview.annotations.NonReusable (PlaceHolderView, not served
// here): a marker only; this PlaceHolderView never recycles an item's views.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NonReusable {
}
