package com.dradefen.cougard.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a ChatMessage field filled from the ext-info child with this tag. Type 1 String, 2 int,
 * 5 double.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ChatExtend {
    String tag();

    int type();
}
