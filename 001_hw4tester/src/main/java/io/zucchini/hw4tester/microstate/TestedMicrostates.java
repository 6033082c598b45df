/*
 * Runtime-visible method annotation naming the microstates and extra custom addresses a test
 * targets. With no arguments, it names ALL and no custom addresses.
 */
package io.zucchini.hw4tester.microstate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TestedMicrostates
{
    Microstate[] states() default {Microstate.ALL};
    int[] custom() default {};
}
