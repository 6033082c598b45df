/*
 * Tests an 8-bit adder subcircuit with carry-in against Java integer addition on 2048 fixed-seed
 * random cases. Each 17-bit sample is split into a, b and cin. The expected nine-bit total is
 * split into an 8-bit sum and a carry-out bit, and AdderRestrictor is applied to the circuit.
 */
package io.zucchini.project1tester;

import io.zucchini.circuitsimtester.api.InputPin;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import io.zucchini.circuitsimtester.extension.CircuitSimExtension;

import java.util.Random;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

@DisplayName("8-Bit Adder")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "alu.sim", subcircuit = "8-Bit Adder", restrictors = { AdderRestrictor.class })
public class EightBitAdderTests {

    @SubcircuitComponent(bits = 8)
    private InputPin a;

    @SubcircuitComponent(bits = 8)
    private InputPin b;

    @SubcircuitComponent(bits = 1)
    private InputPin cin;

    @SubcircuitComponent(bits = 8)
    private OutputPin sum;

    @SubcircuitComponent(bits = 1)
    private OutputPin cout;

    @ParameterizedTest(name = "a:{0}, b:{1}, cin:{2} -> cout:{3} + sum:{4}")
    @MethodSource
    public void eightBitAdder(int aIn, int bIn, int cinIn, int coutOut, int sumOut) {
        a.set(aIn);
        b.set(bIn);
        cin.set(cinIn);
        // Unlike the ALU tests, outputs are read unsigned with get, so sum is compared as 0..255.
        Assertions.assertEquals(coutOut, cout.get(), "cout");
        Assertions.assertEquals(sumOut, sum.get(), "sum");
    }

    public static Stream<Arguments> eightBitAdder() {
        // The bound 1 << 17 covers 8 bits each for a and b plus one bit for cin.
        return new Random(2110).ints(2048, 0, 1 << (8 + 8 + 1)).mapToObj(val -> {
            int aIn = (val >> 8) & 0xff;
            int bIn = val & 0xff;
            // Bit 16 of the sample becomes the carry-in.
            int cinIn = (val >> 16) & 1;
            int sumOut = (aIn + bIn + cinIn) & 0xff;
            // Bit 8 of the total is the carry: 200 + 100 + 1 = 301 gives sum 45 and cout 1.
            int coutOut = ((aIn + bIn + cinIn) >> 8) & 1;
            return Arguments.of(aIn, bIn, cinIn, coutOut, sumOut);
        });
    }
}
