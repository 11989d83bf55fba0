/*
 * Marks a method for retry, with a count of attempts and an async flag; both are readable at
 * runtime.
 */
package com.welvozo.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Retryable {
    boolean async() default false;

    int attempts() default 3;

}
