/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field the extension fills with a component of the tested circuit: found by label (the field
 * name when empty), or as the only one of its kind with onlyInstance.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SubcircuitComponent
{
    String label() default "";

    int bits() default 1;

    Type type() default Type.INFERRED;

    /** Also look inside the subcircuits the tested circuit places. */
    boolean recursiveSearch() default false;

    boolean onlyInstance() default false;

    enum Type
    {
        /** The component kind follows from the field's type. */
        INFERRED,
        /** An OutputPin field reads a tunnel of that label. */
        TUNNEL
    }
}
