/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.api;

import netlist.Simulation;
import org.opentest4j.AssertionFailedError;

/** An output pin, or a tunnel, of the tested circuit. */
public class OutputPin
{
    private final Simulation simulation;
    private final Simulation.Part part;

    public OutputPin(final Simulation simulation, final Simulation.Part part)
    {
        this.simulation = simulation;
        this.part = part;
    }

    public int get()
    {
        return read(simulation, part, 0);
    }

    public int getSext()
    {
        return sext(get(), part.bits);
    }

    /** The value on a port of a part; a floating bit fails the test, naming the part. */
    static int read(final Simulation simulation, final Simulation.Part part, final int port)
    {
        final long value = simulation.read(part, port);
        if (value < 0) throw new AssertionFailedError(part.kind + " `" + part.label + "' of `" + simulation.name + "' is floating");
        return (int) value;
    }

    static int sext(final int value, final int bits)
    {
        return value << 32 - bits >> 32 - bits;
    }
}
