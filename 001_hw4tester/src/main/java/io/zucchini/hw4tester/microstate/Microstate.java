/*
 * Names groups of microcode ROM addresses, with one group per instruction plus FETCH. ALL lists
 * every address from 0 to 0x3f.
 */
package io.zucchini.hw4tester.microstate;

import java.util.stream.IntStream;

public enum Microstate
{
    FETCH(new int[] {0x3f,0x11,0x12}),
    ADD(new int[] {0x1}),
    AND(new int[] {0x5}),
    BR(new int[] {0x10}),
    JMP(new int[] {0xc}),
    JSR(new int[] {0x14}),
    JSRR(new int[] {0x24}),
    LD(new int[] {0x2,0x13,0x15}),
    LDI(new int[] {0xa,0x18,0x19,0x1a,0x1b}),
    LDR(new int[] {0x6,0x16,0x17}),
    ST(new int[] {0x3,0x1c,0x1d}),
    STI(new int[] {0xb,0x20,0x21,0x22,0x23}),
    STR(new int[] {0x7,0x1e,0x1f}),
    LEA(new int[] {0xe}),
    NOT(new int[] {0x9}),
    ALL(IntStream.range(0,0x40).toArray());

    private final int[] lines;

    Microstate(int[] lines)
    {
        this.lines = lines;
    }

    /**
     * Returns the enum's own array, so any change a caller makes to it is seen by every later
     * user.
     */
    public int[] getLines()
    {
        return lines;
    }
}
