/*
 * Integer equality checks that return quietly on a match and otherwise throw an
 * AssertionFailedError whose message shows both values, optionally in binary, hex or octal.
 */
package io.zucchini.hw4tester;

import org.opentest4j.AssertionFailedError;

public class CustomAssert
{

    static void customAssertEquals(final int expected, final int actual, final String message) throws AssertionFailedError
    {
        if (expected == actual) return;
        final String formattedMessage = String.format("%s ==> expected: <%d> but got: <%d>",
                message, expected, actual
        );
        throw new AssertionFailedError(formattedMessage);
    }

    /**
     * The radix is chosen by an exact, case-sensitive match on format, and any other value, null
     * included, falls back to decimal as in the three-argument overload. Negative values print as
     * their 32-bit two's-complement form in binary and hex, so -1 shows as 0b followed by 32 ones,
     * or as 0xffffffff.
     */
    static void customAssertEquals(final int expected, final int actual, final String message, final String format) throws AssertionFailedError
    {
        if (expected == actual) return;
        final String formattedMessage;
        if ("binary".equals(format))
        {
            formattedMessage = String.format("%s ==> expected: <0b%s> but got: <0b%s>",
                    message, Integer.toBinaryString(expected),
                    Integer.toBinaryString(actual));
        } else if ("hex".equals(format))
        {
            formattedMessage = String.format("%s ==> expected: <0x%x> but got: <0x%x>",
                    message, expected, actual);
        } else if ("octal".equals(format))
        {
            formattedMessage = String.format("%s ==> expected: <0o%o> but got: <0o%o>",
                    message, expected, actual);
        } else
        {
            formattedMessage = String.format("%s ==> expected: <%d> but got: <%d>",
                    message, expected, actual
            );
        }
        throw new AssertionFailedError(formattedMessage);
    }
}
