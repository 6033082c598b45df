/*
 * Tests a two-input XOR subcircuit: the xor provider builds all four combinations of a and b with
 * their expected a ^ b, and the xor test sets both inputs and checks c.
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

@DisplayName("Tutorial 1")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(
    file = "tutorial1.sim",
    subcircuit = "Tutorial 1"
)
public class Tutorial1Tests {

    @SubcircuitComponent(bits = 1) private InputPin a;
    @SubcircuitComponent(bits = 1) private InputPin b;
    @SubcircuitComponent(bits = 1) private OutputPin c;

    @ParameterizedTest(name = "a:{0}, b:{1}, XOR(a, b) -> c:{2}")
    @MethodSource
    public void xor(int aIn, int bIn, int cOut) {
        a.set(aIn);
        b.set(bIn);

        Assertions.assertEquals(cOut, c.get(), "c");
    }

    public static Stream<Arguments> xor() {
        List<Arguments> args = new LinkedList<>();

        // Generate a, b, a^b;
        final int[] as = { 0, 1 };
        final int[] bs = { 0, 1 };
        for (int a : as) {
            for (int b : bs) {
                // Each row is (a, b, a ^ b); for example a=1, b=1 gives (1, 1, 0), so the rows are
                // 000, 011, 101 and 110.
                args.add(Arguments.of(a, b, a ^ b));
            }
        }

        return args.stream();
    }

}
