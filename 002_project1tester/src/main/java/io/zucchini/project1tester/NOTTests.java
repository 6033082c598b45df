/*
 * Tests a NOT subcircuit on both input values, with GatesRestrictor and TwoTransistorsRestrictor
 * also applied to the circuit.
 */
package io.zucchini.project1tester;

import io.zucchini.circuitsimtester.api.InputPin;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import io.zucchini.circuitsimtester.extension.CircuitSimExtension;

import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

@DisplayName("Part 1 - NOT")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "gates.sim", subcircuit = "NOT", restrictors = { GatesRestrictor.class,
        TwoTransistorsRestrictor.class })
public class NOTTests {
    @SubcircuitComponent(bits = 1)
    private InputPin in;

    @SubcircuitComponent(bits = 1)
    private OutputPin out;

    @ParameterizedTest(name = "in:{0}, NOT(in) -> out:{1}")
    @MethodSource
    public void not(int inIn, int outOut) {
        in.set(inIn);
        Assertions.assertEquals(outOut, out.get(), "out");
    }

    public static Stream<Arguments> not() {
        return IntStream.range(0, 2).mapToObj(i -> {
            // Each input bit expects its inverse: i = 0 expects 1 and i = 1 expects 0.
            return Arguments.of(i, i == 1 ? 0 : 1);
        });
    }
}
