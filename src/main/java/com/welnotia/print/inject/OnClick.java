/*
 * Kept at run time so ViewUtils can find it by reflection; one method can be bound to several ids
 * and receives the clicked view.
 */
package com.welnotia.print.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking (View) that ViewUtils binds as the click listener of these ids.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
