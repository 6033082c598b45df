/*
 * Rejects a subcircuit unless its transistor count is exactly two. getOrDefault makes a circuit
 * with no transistors count as 0, so it fails too.
 */
package io.zucchini.project1tester;

import io.zucchini.circuitsimtester.api.Restrictor;
import io.zucchini.circuitsimtester.api.Subcircuit;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Assertions;

public class TwoTransistorsRestrictor extends Restrictor {

    @Override
    public void validate(Subcircuit subcircuit) throws AssertionError {
        Map<String, Integer> counts = subcircuit.lookupComponentCounts(Arrays.asList("Transistor"), false, true);
        int transistorCount = counts.getOrDefault("Transistor", 0);
        Assertions.assertEquals(2, transistorCount, "Non-optimal number of transistors");
    }

}
