/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.api;

import netlist.Simulation;

public class Rom
{
    private final Simulation simulation;
    private final Simulation.Part rom;

    public Rom(final Simulation simulation, final Simulation.Part rom)
    {
        this.simulation = simulation;
        this.rom = rom;
    }

    public void store(final int address, final int value)
    {
        simulation.memory(rom)[address] = value & (1L << rom.bits) - 1;
        simulation.changed(rom);
    }
}
