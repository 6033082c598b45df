/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.api;

import netlist.Simulation;

public class Button
{
    private final Simulation simulation;
    private final Simulation.Part button;

    public Button(final Simulation simulation, final Simulation.Part button)
    {
        this.simulation = simulation;
        this.button = button;
    }

    /** Drives 1 only while pressed: the circuit settles with it down, then with it up. */
    public void press()
    {
        simulation.set(button, 1);
        simulation.set(button, 0);
    }
}
