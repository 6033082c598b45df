/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.extension;

import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.params.converter.ArgumentConverter;

/** Turns decimal, 0x hexadecimal and 0b binary text into an int. */
public class BasesConverter implements ArgumentConverter
{
    @Override
    public Object convert(final Object source, final ParameterContext context)
    {
        final String text = String.valueOf(source).strip().toLowerCase();
        if (text.startsWith("0x")) return Integer.parseUnsignedInt(text.substring(2), 16);
        if (text.startsWith("0b")) return Integer.parseUnsignedInt(text.substring(2), 2);
        return Integer.parseInt(text);
    }
}
