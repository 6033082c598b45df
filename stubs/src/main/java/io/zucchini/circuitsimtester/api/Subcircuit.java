/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netlist.Simulation;

/** The tested circuit as the restrictors see it. */
public class Subcircuit
{
    private final Simulation simulation;

    public Subcircuit(final Simulation simulation)
    {
        this.simulation = simulation;
    }

    /**
     * Counts the components whose kind, or with byCategory whose category, is one of names;
     * recursiveSearch counts those inside placed subcircuits too. A name with none is absent.
     */
    public Map<String, Integer> lookupComponentCounts(final List<String> names, final boolean byCategory, final boolean recursiveSearch)
    {
        final Map<String, Integer> counts = new HashMap<>();
        for (Simulation.Part part : components(recursiveSearch))
        {
            final String name = byCategory ? part.category : part.kind;
            if (names.contains(name)) counts.merge(name, 1, Integer::sum);
        }
        return counts;
    }

    List<Simulation.Part> components(final boolean recursiveSearch)
    {
        return simulation.parts.stream().filter(part -> recursiveSearch || part.depth == 0).toList();
    }

    String name()
    {
        return simulation.name;
    }
}
