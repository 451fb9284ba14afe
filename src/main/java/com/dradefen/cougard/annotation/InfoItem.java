package com.dradefen.cougard.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Profile field whose value is an entry of the string-array dict. type 2 is a single
 * 1-based int value, type 1 a comma-separated list of 1-based values. An isOld field belongs to the
 * older profile schema and only fills its index when the current field is empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InfoItem {
    int index();

    int type();

    int dict();

    int iconRes();

    boolean isOld() default false;

    boolean ignore() default false;
}
