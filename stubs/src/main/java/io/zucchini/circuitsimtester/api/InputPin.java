/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.api;

import netlist.Simulation;

/** An input pin at the top level of the tested circuit. */
public class InputPin
{
    private final Simulation simulation;
    private final Simulation.Part pin;

    public InputPin(final Simulation simulation, final Simulation.Part pin)
    {
        this.simulation = simulation;
        this.pin = pin;
    }

    /** Drives the pin with the low bits of value, so -1 on an 8-bit pin is 0xff. */
    public void set(final int value)
    {
        simulation.set(pin, value & (1L << pin.bits) - 1);
    }
}
