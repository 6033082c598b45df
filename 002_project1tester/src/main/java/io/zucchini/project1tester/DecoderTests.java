/*
 * Tests a 3-bit decoder subcircuit by driving sel with each value 0..7. For each value it checks
 * that exactly the output whose index equals sel reads 1 and the other seven read 0. The source
 * enumerates all eight selector values, so every case is covered, and PlexerRestrictor is also
 * applied to the circuit.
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

@DisplayName("Decoder")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "muxes.sim", subcircuit = "Decoder", restrictors = { PlexerRestrictor.class })
public class DecoderTests {
	@SubcircuitComponent(bits = 3)
	private InputPin sel;

	@SubcircuitComponent(bits = 1)
	private OutputPin a;

	@SubcircuitComponent(bits = 1)
	private OutputPin b;

	@SubcircuitComponent(bits = 1)
	private OutputPin c;

	@SubcircuitComponent(bits = 1)
	private OutputPin d;

	@SubcircuitComponent(bits = 1)
	private OutputPin e;

	@SubcircuitComponent(bits = 1)
	private OutputPin f;

	@SubcircuitComponent(bits = 1)
	private OutputPin g;

	@SubcircuitComponent(bits = 1)
	private OutputPin h;

	@ParameterizedTest(name = "sel:{0}")
	@MethodSource
	public void decoder(int selIn) {
		sel.set(selIn);
		// The array order fixes the mapping: a is output 0 and h is output 7, so reordering these
		// names changes which pin each sel value expects.
		OutputPin[] pins = { a, b, c, d, e, f, g, h };
		for (int i = 0; i < pins.length; i++) {
			int correct = i == selIn ? 1 : 0;
			// The message names the failing output by its index; for example, out-3 refers to d.
			Assertions.assertEquals(correct, pins[i].get(), "out-" + i);
		}
	}

	public static Stream<Arguments> decoder() {
		return IntStream.range(0, (1 << 3)).mapToObj(i -> Arguments.of(i));
	}
}
