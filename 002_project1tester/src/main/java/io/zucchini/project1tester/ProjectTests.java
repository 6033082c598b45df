/*
 * Checks a five-input, one-output circuit against a fixed truth table and also enforces gate
 * limits. The BannedGates restrictor, named in the class annotation, restricts which components
 * may appear and stores the AND and OR counts in shared static fields. logic then drives pins A to
 * E, compares OUT with the expected bit, and rejects the row if more than seven AND or three OR
 * gates were counted. Because that limit check reads the static fields, validate needs to run
 * before the test rows for the check to mean anything.
 */
package io.zucchini.project1tester;

import io.zucchini.circuitsimtester.api.InputPin;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.Restrictor;
import io.zucchini.circuitsimtester.api.Subcircuit;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import io.zucchini.circuitsimtester.extension.BasesConverter;
import io.zucchini.circuitsimtester.extension.CircuitSimExtension;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.converter.ConvertWith;
import org.junit.jupiter.params.provider.CsvSource;

@DisplayName("Project")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(
    file = "project.sim",
    subcircuit = "Project",
    restrictors = { ProjectTests.BannedGates.class }
)
public class ProjectTests {

    /**
     * Banned components and number of optimized gates used. 
     */
    public static class BannedGates extends Restrictor {

        @Override
        public void validate(Subcircuit subcircuit) throws AssertionError {
            whitelistComponents(subcircuit, "Text", "AND", "OR", "NOT");
            blacklistComponents(subcircuit, "Transistor");

            Map<String, Integer> counts = subcircuit.lookupComponentCounts(Arrays.asList("AND", "OR"), false, true);
            // getOrDefault turns an absent entry into 0, so a circuit with no AND or no OR gates
            // yields a count of 0 rather than a null unboxing error.
            andCount = counts.getOrDefault("AND", 0);
            orCount = counts.getOrDefault("OR", 0);
        }

    }

    // Number of optimized gates used.
    private static int andCount, orCount;

    // Each label names a one-bit pin of the Project subcircuit; the 0 or 1 values in the table fit
    // that width.
    @SubcircuitComponent(label = "A", bits = 1) private InputPin A;
    @SubcircuitComponent(label = "B", bits = 1) private InputPin B;
    @SubcircuitComponent(label = "C", bits = 1) private InputPin C;
    @SubcircuitComponent(label = "D", bits = 1) private InputPin D;
    @SubcircuitComponent(label = "E", bits = 1) private InputPin E;
    @SubcircuitComponent(label = "OUT", bits = 1) private OutputPin OUT;

    @ParameterizedTest(name = "A:{0}, B:{1}, C:{2}, D:{3}, E:{4} -> OUT:{5}")
    @CsvSource({
        "0, 0, 0, 0, 0, 1",
        "0, 0, 0, 0, 1, 1",
        "0, 0, 0, 1, 0, 0",
        "0, 0, 0, 1, 1, 1",
        "0, 0, 1, 0, 0, 0",
        "0, 0, 1, 0, 1, 0",
        "0, 0, 1, 1, 1, 1",
        "0, 1, 0, 0, 0, 1",
        "0, 1, 0, 0, 1, 1",
        "0, 1, 0, 1, 0, 1",
        "0, 1, 0, 1, 1, 0",
        "0, 1, 1, 0, 0, 0",
        "0, 1, 1, 0, 1, 1",
        "0, 1, 1, 1, 0, 0",
        "0, 1, 1, 1, 1, 0",
        "1, 0, 0, 0, 0, 1",
        "1, 0, 0, 0, 1, 0",
        "1, 0, 0, 1, 0, 0",
        "1, 0, 0, 1, 1, 1",
        "1, 0, 1, 0, 0, 1",
        "1, 0, 1, 0, 1, 1",
        "1, 0, 1, 1, 0, 0",
        "1, 0, 1, 1, 1, 1",
        "1, 1, 0, 0, 0, 1",
        "1, 1, 0, 0, 1, 0",
        "1, 1, 0, 1, 1, 1",
        "1, 1, 1, 0, 0, 0",
        "1, 1, 1, 0, 1, 0",
        "1, 1, 1, 1, 0, 0",
        "1, 1, 1, 1, 1, 0"
    })
    public void logic(
                @ConvertWith(BasesConverter.class) int aIn,
                @ConvertWith(BasesConverter.class) int bIn,
                @ConvertWith(BasesConverter.class) int cIn,
                @ConvertWith(BasesConverter.class) int dIn,
                @ConvertWith(BasesConverter.class) int eIn, 
                @ConvertWith(BasesConverter.class) int output) {
        // All five inputs are set before OUT is read, so the output reflects the whole row.
        A.set(aIn); B.set(bIn); C.set(cIn); D.set(dIn); E.set(eIn);

        // Test output.
        Assertions.assertEquals(output, OUT.get(), "output");
        
        // Test number of optimized gates.
        boolean reduced = andCount <= 7 && orCount <= 3;
        // The limit is checked in every row, so a circuit with, say, 8 AND gates fails all rows
        // even when its logic is right; both counts stay 0 if validate never ran.
        Assertions.assertTrue(reduced, "AND gates used <= 7 and OR gates used <= 3");
    }

}
