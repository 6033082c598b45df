/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the circuit file in the current folder, the circuit in it and the rules it must keep. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SubcircuitTest
{
    String file();

    String subcircuit();

    Class<? extends Restrictor>[] restrictors() default {};
}
