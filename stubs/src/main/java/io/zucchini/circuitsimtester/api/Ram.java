/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import netlist.Simulation;

public class Ram
{
    private final Simulation simulation;
    private final Simulation.Part ram;

    public Ram(final Simulation simulation, final Simulation.Part ram)
    {
        this.simulation = simulation;
        this.ram = ram;
    }

    public int load(final int address)
    {
        return (int) simulation.memory(ram)[address];
    }

    /** Stores whitespace-separated hexadecimal words from address 0 up. */
    public void load(final InputStream words)
    {
        final String text;
        try
        {
            text = new String(words.readAllBytes(), StandardCharsets.US_ASCII).strip();
        }
        catch (final IOException exc)
        {
            throw new UncheckedIOException(exc);
        }
        final long[] memory = simulation.memory(ram);
        int address = 0;
        for (String word : text.split("\\s+"))
            if (!word.isEmpty()) memory[address++] = Long.parseLong(word, 16) & (1L << ram.bits) - 1;
        simulation.changed(ram);
    }
}
