/*
 * Fails the subcircuit check unless lookupComponentCounts reports exactly four Transistor
 * components.
 */
package io.zucchini.project1tester;

import io.zucchini.circuitsimtester.api.Restrictor;
import io.zucchini.circuitsimtester.api.Subcircuit;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Assertions;

public class FourTransistorsRestrictor extends Restrictor {
	@Override
	public void validate(Subcircuit subcircuit) throws AssertionError {
		Map<String, Integer> counts = subcircuit.lookupComponentCounts(Arrays.asList("Transistor"), false, true);
		// A missing map entry counts as zero, so a circuit with no transistors fails the assertion
		// instead of throwing while unboxing.
		int transistorCount = counts.getOrDefault("Transistor", 0);
		Assertions.assertEquals(4, transistorCount, "Non-optimal number of transistors");
	}
}
