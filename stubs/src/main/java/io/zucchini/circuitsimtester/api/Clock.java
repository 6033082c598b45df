/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.api;

import java.util.function.BooleanSupplier;

import netlist.Simulation;

public class Clock
{
    private final Simulation simulation;
    private final Simulation.Part clock;

    public Clock(final Simulation simulation, final Simulation.Part clock)
    {
        this.simulation = simulation;
        this.clock = clock;
    }

    /** Gives rising edges until stop is true or maxTicks have passed; the caller checks which. */
    public void tickUntil(final long maxTicks, final BooleanSupplier stop)
    {
        for (long tick = 0; tick < maxTicks && !stop.getAsBoolean(); ++tick)
        {
            simulation.set(clock, 1);
            simulation.set(clock, 0);
        }
    }
}
