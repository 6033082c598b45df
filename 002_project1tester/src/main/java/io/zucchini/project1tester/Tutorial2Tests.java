/*
 * Tests a circuit with one three-bit input and one output. umbrella builds an eight-row truth
 * table, packing each bit triple into a number and pairing it with the expected output. The test
 * sets in to that number and compares out.
 */
package io.zucchini.project1tester;

import io.zucchini.circuitsimtester.api.InputPin;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import io.zucchini.circuitsimtester.extension.CircuitSimExtension;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

@DisplayName("Tutorial 2")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(
    file = "tutorial2.sim",
    subcircuit = "Tutorial 2"
)
public class Tutorial2Tests {

    @SubcircuitComponent(bits = 3) private InputPin in;
    @SubcircuitComponent(bits = 1) private OutputPin out;

    @ParameterizedTest(name = "in:{0} -> out:{1}")
    @MethodSource
    public void umbrella(int inIn, int outOut) {
        in.set(inIn);

        Assertions.assertEquals(outOut, out.get(), "out");
    }

    public static Stream<Arguments> umbrella() {
        List<Arguments> args = new LinkedList<>();
        // Generate the truth table, last bit is LSB.
        int[][] inputs = {
            { 0, 0, 0 },
            { 0, 0, 1 },
            { 0, 1, 0 },
            { 0, 1, 1 },
            { 1, 0, 0 },
            { 1, 0, 1 },
            { 1, 1, 0 },
            { 1, 1, 1 }
        };
        for (int[] input : inputs) {
            // The first bit becomes the MSB and the last the LSB, and the output is bit0 | (bit1 &
            // bit2); for example {1,0,1} gives 4+0+1 = 5 with output 1, while {0,1,0} gives 2 with
            // output 0.
            args.add(Arguments.of((input[0] << 2) + (input[1] << 1) + input[2], input[0] | (input[1] & input[2])));
        }
        return args.stream();
    }

}
