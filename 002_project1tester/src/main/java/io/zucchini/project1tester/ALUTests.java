/*
 * Checks an 8-bit ALU subcircuit by driving its a, b and op pins and comparing the sign-extended
 * output with a value computed in Java. Each of the eight op codes has a test method and a static
 * source of the same name, which JUnit pairs through @MethodSource. Every source draws its cases
 * from operands(), so all eight tests see the same 2048 fixed-seed samples. getA and getB split
 * one 16-bit sample into two signed bytes, and maskAndSext wraps each expected result into
 * -128..127.
 */
package io.zucchini.project1tester;

import io.zucchini.circuitsimtester.api.InputPin;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.Restrictor;
import io.zucchini.circuitsimtester.api.Subcircuit;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import io.zucchini.circuitsimtester.extension.CircuitSimExtension;

import java.util.Random;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

@DisplayName("8-Bit ALU")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "alu.sim", subcircuit = "8-Bit ALU", restrictors = { ALUTests.ALURestrictor.class })
public class ALUTests {
	// Named in the class's SubcircuitTest annotation; it passes the Wiring, Gates and Plexer
	// groups to whitelistComponents.
	public static class ALURestrictor extends Restrictor {
		@Override
		public void validate(Subcircuit subcircuit) throws AssertionError {
			whitelistComponents(subcircuit, "Wiring", "Gates", "Plexer");
		}
	}

	@SubcircuitComponent(bits = 8)
	private InputPin a;

	@SubcircuitComponent(bits = 8)
	private InputPin b;

	// Three bits give op codes 0..7, and each one has its own test below.
	@SubcircuitComponent(bits = 3)
	private InputPin op;

	@SubcircuitComponent(bits = 8)
	private OutputPin out;

	private static IntStream operands() {
		// The fixed seed yields the same 2048 values, each in 0..65535, on every run, so a failing
		// case can be reproduced.
		return new Random(2110).ints(2048, 0, 1 << 16);
	}

	private static int getA(int operands) {
		// Bits 15..8 of the sample become a; for example, 0x1FF shifts to 0x1 and gives 1.
		return maskAndSext(operands >> 8);
	}

	private static int getB(int operands) {
		return maskAndSext(operands);
	}

	private static int mask(int val) {
		return val & 0xFF;
	}

	// Keeps the low 8 bits and sign-extends them
	private static int maskAndSext(int val) {
		// Adding 0x80 before the mask and subtracting it after maps 0..255 onto -128..127: 0x1FF
		// gives 0x7F - 0x80 = -1, while 0x7F gives 0xFF - 0x80 = 127.
		return ((val + 0x80) & 0xFF) - 0x80;
	}

	@ParameterizedTest(name = "a:{0}, b:{1}, op: 0 (a+b) -> out:{2}")
	@MethodSource
	public void add(int aIn, int bIn, int outOut) {
		a.set(aIn);
		b.set(bIn);
		op.set(0);
		// getSext reads the output as signed, so it can be compared with the signed expected
		// values.
		Assertions.assertEquals(outOut, out.getSext(), "out");
	}

	public static Stream<Arguments> add() {
		return operands().mapToObj(operands -> {
			int aIn = getA(operands);
			int bIn = getB(operands);
			// The sum wraps the way an 8-bit result does: 100 + 100 = 200 is expected as -56.
			return Arguments.of(aIn, bIn, maskAndSext(aIn + bIn));
		});
	}

	@ParameterizedTest(name = "a:{0}, b:{1}, op: 1 (a-b) -> out:{2}")
	@MethodSource
	public void subtract(int aIn, int bIn, int outOut) {
		a.set(aIn);
		b.set(bIn);
		op.set(1);
		Assertions.assertEquals(outOut, out.getSext(), "out");
	}

	public static Stream<Arguments> subtract() {
		return operands().mapToObj(operands -> {
			int aIn = getA(operands);
			int bIn = getB(operands);
			// For example, -128 - 1 = -129 wraps to 127.
			return Arguments.of(aIn, bIn, maskAndSext(aIn - bIn));
		});
	}

	@ParameterizedTest(name = "a:{0}, b:{1}, op: 2 min(a,b) -> out:{2}")
	@MethodSource
	public void minimum(int aIn, int bIn, int outOut) {
		a.set(aIn);
		b.set(bIn);
		op.set(2);
		Assertions.assertEquals(outOut, out.getSext(), "out");
	}

	public static Stream<Arguments> minimum() {
		return operands().mapToObj(operands -> {
			int aIn = getA(operands);
			int bIn = getB(operands);
			// No wrap is needed, because the smaller of two values in -128..127 is already in
			// range; the comparison is signed, so -1 counts as less than 1.
			return Arguments.of(aIn, bIn, Math.min(aIn, bIn));
		});
	}

	@ParameterizedTest(name = "a:{0}, op: 3 mysteryFunction(a:{0}) -> out:{1}")
	@MethodSource
	public void mysteryFunction(int aIn, int outOut) {
		// Only a and op are driven for this case; b is left as it is.
		a.set(aIn);
		op.set(3);
		Assertions.assertEquals(outOut, out.getSext(), "out");
	}

	public static Stream<Arguments> mysteryFunction() {
		return operands().mapToObj(operands -> {
			// a comes from mask rather than getA, so it stays unsigned in 0..255.
			int aIn = mask(operands);
			// Zero gets its own branch because Math.log(0) is negative infinity; otherwise the
			// result is 7 minus floor(log2 a), so 1 gives 7, 200 gives 0 and 0 gives 8.
			int ret = aIn == 0 ? 8 : 8 - (int) (Math.log(aIn) / Math.log(2)) - 1;
			return Arguments.of(aIn, ret);
		});
	}

	@ParameterizedTest(name = "a:{0}, op: 4 mostSignificantBit(a:{0}) -> out:{1}")
	@MethodSource
	public void mostSignificantBit(int aIn, int outOut) {
		a.set(aIn);
		op.set(4);
		Assertions.assertEquals(outOut, out.getSext(), "out");
	}

	private static Stream<Arguments> mostSignificantBit() {
		return operands().mapToObj(operands -> {
			int aIn = getA(operands);
			// 1 << 8 - 1 parses as 1 << 7, so i walks 128, 64, ..., 1 and the first set bit found
			// is the highest one.
			for (int i = (1 << 8 - 1); i >= 1; i >>= 1) {
				if ((aIn & i) != 0) {
					// Bit 7 comes back as -128 after sign extension, so any negative a expects
					// -128, while a = 5 expects 4.
					return Arguments.of(aIn, maskAndSext(i));
				}
			}
			return Arguments.of(aIn, 0);// No bit is set
		});
	}

	@ParameterizedTest(name = "a:{0}, b:{1}, op: 5 (a % 32) -> out:{2}")
	@MethodSource
	public void aMod32(int aIn, int bIn, int outOut) {
		a.set(aIn);
		b.set(bIn);
		op.set(5);
		Assertions.assertEquals(outOut, out.getSext(), "out");
	}

	private static Stream<Arguments> aMod32() {
		return operands().mapToObj(operands -> {
			int aIn = getA(operands);
			int bIn = getB(operands);
			// Only the low five bits matter: -32 & 0x1f is 0, so it expects 1, while 33 leaves 1
			// and expects 0; b is driven but plays no part in the expected value.
			return Arguments.of(aIn, bIn, maskAndSext(aIn & 0x1f) == 0 ? 1 : 0);
		});
	}

	@ParameterizedTest(name = "a:{0}, b:{1}, op: 6 (a * -7) -> out:{2}")
	@MethodSource
	public void multiplyByNegative7(int aIn, int bIn, int outOut) {
		a.set(aIn);
		b.set(bIn);
		op.set(6);
		Assertions.assertEquals(outOut, out.getSext(), "out");
	}

	private static Stream<Arguments> multiplyByNegative7() {
		return operands().mapToObj(operands -> {
			int aIn = getA(operands);
			int bIn = getB(operands);
			// For example, a = 20 gives -140, which wraps to 116.
			return Arguments.of(aIn, bIn, maskAndSext(aIn * -7));
		});
	}

	@ParameterizedTest(name = "a:{0}, b:{1}, op: 7 (is positive) -> out:{2}")
	@MethodSource
	public void isPositive(int aIn, int bIn, int outOut) {
		a.set(aIn);
		b.set(bIn);
		op.set(7);
		Assertions.assertEquals(outOut, out.getSext(), "out");
	}

	private static Stream<Arguments> isPositive() {
		return operands().mapToObj(operands -> {
			int aIn = getA(operands);
			int bIn = getB(operands);
			// Zero counts as not positive and expects 0.
			return Arguments.of(aIn, bIn, aIn > 0 ? 1 : 0);
		});
	}
}
