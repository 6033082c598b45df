/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.api;

import netlist.Simulation;

public class Register
{
    private final Simulation simulation;
    private final Simulation.Part register;

    public Register(final Simulation simulation, final Simulation.Part register)
    {
        this.simulation = simulation;
        this.register = register;
    }

    public int getQ()
    {
        return OutputPin.read(simulation, register, 4);
    }

    public int getQSext()
    {
        return OutputPin.sext(getQ(), register.bits);
    }
}
