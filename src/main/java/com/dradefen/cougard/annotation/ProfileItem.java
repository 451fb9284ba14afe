package com.dradefen.cougard.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Profile field that counts towards profile completion with ratio percent (per entry for
 * type 4 lists; type 2 is int, 3 long, anything else any non-empty value). checkChange fields are
 * compared when deciding whether an edited profile must be sent to the server.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProfileItem {
    int type() default 1;

    int ratio();

    boolean checkChange() default true;
}
