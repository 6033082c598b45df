/*
 * Tests a NAND subcircuit on all four input pairs against the Java truth table. GatesRestrictor
 * and FourTransistorsRestrictor are also applied to the circuit, so a correct output alone does
 * not pass.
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

@DisplayName("Part 1 - NAND")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "gates.sim", subcircuit = "NAND", restrictors = { GatesRestrictor.class,
		FourTransistorsRestrictor.class })
public class NANDTests {
	@SubcircuitComponent(bits = 1)
	private InputPin a;

	@SubcircuitComponent(bits = 1)
	private InputPin b;

	@SubcircuitComponent(bits = 1)
	private OutputPin out;

	@ParameterizedTest(name = "a:{0}, b:{1}, NAND(a, b) -> out:{2}")
	@MethodSource
	public void nand(int aIn, int bIn, int outOut) {
		a.set(aIn);
		b.set(bIn);
		Assertions.assertEquals(outOut, out.get(), "out");
	}

	public static Stream<Arguments> nand() {
		// Each i in 0..3 takes a from bit 0 and b from bit 1, so i = 1 gives a = 1, b = 0 and i =
		// 3 gives both 1.
		return IntStream.range(0, 1 << 2).mapToObj(i -> {
			int a = i & 1;
			int b = (i >> 1) & 1;
			// Only a = b = 1 expects 0; the other three pairs expect 1.
			return Arguments.of(a, b, (a == 1 && b == 1) ? 0 : 1);
		});
	}
}
