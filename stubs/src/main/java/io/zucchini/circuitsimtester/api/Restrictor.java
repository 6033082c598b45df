/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.api;

import java.util.Arrays;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import netlist.Simulation;

/** A rule on the components of the tested circuit, checked before any of its tests run. */
public abstract class Restrictor
{
    public abstract void validate(Subcircuit subcircuit) throws AssertionError;

    /** Fails unless every component, placed subcircuits searched, is a pin or of a kind or category named. */
    protected void whitelistComponents(final Subcircuit subcircuit, final String... names)
    {
        check(subcircuit, "may only use " + String.join(", ", names) + ", not ", part -> !part.kind.endsWith(" Pin") && !matches(part, names));
    }

    /** Fails if any component, placed subcircuits searched, is of a kind or category named. */
    protected void blacklistComponents(final Subcircuit subcircuit, final String... names)
    {
        check(subcircuit, "may not use ", part -> matches(part, names));
    }

    private static boolean matches(final Simulation.Part part, final String[] names)
    {
        return Arrays.asList(names).contains(part.kind) || Arrays.asList(names).contains(part.category);
    }

    private static void check(final Subcircuit subcircuit, final String rule, final Predicate<Simulation.Part> offends)
    {
        final String offenders = subcircuit.components(true).stream().filter(offends)
                .map(part -> part.kind + " (in `" + part.circuit + "')").distinct().collect(Collectors.joining(", "));
        if (!offenders.isEmpty()) throw new AssertionError("Subcircuit `" + subcircuit.name() + "' " + rule + offenders);
    }
}
