/*
 * Tests an 8-input, 1-bit multiplexer subcircuit exhaustively, pairing every 3-bit selector with
 * every 8-bit pattern on inputs a..h for 2048 cases in all. Each case packs the input pattern into
 * bits 0..7 and the selector into bits 8..10. The expected output is the input bit that the
 * selector names, and PlexerRestrictor is also applied.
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

@DisplayName("Multiplexer")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "muxes.sim", subcircuit = "MUX", restrictors = { PlexerRestrictor.class })
public class MultiplexerTests {
	@SubcircuitComponent(bits = 3)
	private InputPin sel;

	@SubcircuitComponent(bits = 1)
	private InputPin a;

	@SubcircuitComponent(bits = 1)
	private InputPin b;

	@SubcircuitComponent(bits = 1)
	private InputPin c;

	@SubcircuitComponent(bits = 1)
	private InputPin d;

	@SubcircuitComponent(bits = 1)
	private InputPin e;

	@SubcircuitComponent(bits = 1)
	private InputPin f;

	@SubcircuitComponent(bits = 1)
	private InputPin g;

	@SubcircuitComponent(bits = 1)
	private InputPin h;

	@SubcircuitComponent(bits = 1)
	private OutputPin out;

	@ParameterizedTest(name = "sel:{0}, inputs: {1} -> out:{2}")
	@MethodSource
	public void multiplexer(int selIn, int inputs, int outOut) {
		sel.set(selIn);

		InputPin[] pins = { a, b, c, d, e, f, g, h };
		for (int i = 0; i < pins.length; i++) {
			// Bit i of inputs drives the i-th pin, so a takes bit 0 and h takes bit 7.
			pins[i].set((inputs & (1 << i)) == 0 ? 0 : 1);
		}
		Assertions.assertEquals(outOut, out.get(), "out");
	}

	public static Stream<Arguments> multiplexer() {
		return IntStream.range(0, (1 << 3) << 8).mapToObj(val -> {
			int inputs = val & ((1 << 8) - 1);
			int sel = (val >> 8) & ((1 << 3) - 1);
			// For example, sel 2 with inputs 0b00000100 expects 1, and with 0b11111011 it expects
			// 0.
			int out = (inputs & (1 << sel)) == 0 ? 0 : 1;
			return Arguments.of(sel, inputs, out);
		});
	}
}
