/*
 * Checks the Project 1 suites end to end by running each one through the launcher on the sample
 * circuits and comparing every printed line. The edit tests rewrite a sample .sim text file in
 * place, run one suite and then restore the text. Most edits insert one component line right after
 * a circuit's header, so the suites' restrictor and gate-count checks see an extra part, while one
 * test swaps a gate to make the logic wrong.
 */
package io.zucchini.project1tester;

import io.zucchini.circuitsimtester.launcher.TesterLauncher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the suites as Tester does, through the launcher, in the working folder that holds a copy
 * of the sample circuits in stubs/samples.
 */
class Project1TesterTest
{
    /** The lines the launcher prints for one suite. */
    private static List<String> run(final String suite)
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The suite name is resolved within this package, for example to
        // io.zucchini.project1tester.NOTTests.
        TesterLauncher.run(Tester.class.getPackage().getName(), new String[] {suite}, new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /** Runs a suite on an edited copy of a sample file, then puts the sample back. */
    private static List<String> runEdited(final String suite, final String file, final UnaryOperator<String> edit) throws IOException
    {
        final Path path = Path.of(file);
        final String sample = Files.readString(path);
        // The edited text replaces the sample on disk because the suites read their circuit from
        // the current folder.
        Files.writeString(path, edit.apply(sample));
        try
        {
            return run(suite);
        }
        finally
        {
            // Restoring in finally keeps a failed or throwing run from leaving an edited circuit
            // behind for later tests.
            Files.writeString(path, sample);
        }
    }

    private static UnaryOperator<String> addTo(final String circuit, final String line)
    {
        // The edit inserts the line after every header that is exactly "circuit NAME" followed by
        // a newline. If no header matches, the file is left unchanged and the suite runs on the
        // plain sample.
        return sample -> sample.replace("circuit " + circuit + "\n", "circuit " + circuit + "\n" + line + "\n");
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"NOTTests, 2", "NANDTests, 4", "NORTests, 4", "ORTests, 4", "MultiplexerTests, 2048", "DecoderTests, 8",
            "EightBitAdderTests, 2048", "ALUTests, 16384", "Tutorial1Tests, 4", "Tutorial2Tests, 8", "ProjectTests, 30"})
    void samplePassesEveryCase(final String suite, final int cases)
    {
        // Each parameterized invocation counts as one test, so the count is the suite's number of
        // cases; ALUTests, for example, has 16384.
        assertEquals(List.of(cases + " passed, 0 failed"), run(suite));
    }

    @ParameterizedTest(name = "{0} with {3} in {2}")
    @CsvSource(delimiter = '|', value = {
            "NOTTests | gates.sim | NOT | Transistor type=n : in gnd spare | Part 1 - NOT: Non-optimal number of transistors ==> expected: <2> but was: <3>",
            "NANDTests | gates.sim | NAND | Transistor type=n : a gnd spare | Part 1 - NAND: Non-optimal number of transistors ==> expected: <4> but was: <5>",
            "NOTTests | gates.sim | NOT | NOT : in spare | Part 1 - NOT: Subcircuit `NOT' may only use Wiring, Transistor, not NOT (in `NOT')",
            "ORTests | gates.sim | NOT | NOT : in spare | Part 1 - OR: Subcircuit `OR' may only use Wiring, Transistor, not NOT (in `NOT')",
            "MultiplexerTests | muxes.sim | MUX | Multiplexer : sel a b c d e f g h spare | Multiplexer: Subcircuit `MUX' may only use Wiring, Gates, not Multiplexer (in `MUX')",
            "EightBitAdderTests | alu.sim | Full Adder | Adder : a b cin spare sparecarry | 8-Bit Adder: Subcircuit `8-Bit Adder' may only use Wiring, Gates, not Adder (in `Full Adder')"})
    void restrictorFailsTheWholeSuite(final String suite, final String file, final String circuit, final String line, final String failure) throws IOException
    {
        // A restrictor fails in the class-wide setup, so it is reported once under the suite's own
        // name, with no " > " part, and no test is counted as passed. In the OR row, the message
        // names NOT as the circuit holding the extra part.
        assertEquals(List.of("FAILED " + failure, "0 passed, 1 failed"), runEdited(suite, file, addTo(circuit, line)));
    }

    @Test
    void projectWithAnEighthAndGateFailsEveryRow() throws IOException
    {
        // Adding an eighth AND breaks the gate limit, which every logic row asserts, so the output
        // is 30 FAILED lines plus the count line, 31 in all.
        final List<String> lines = runEdited("ProjectTests", "project.sim", addTo("Project", "AND : A B spare"));
        assertEquals(31, lines.size());
        lines.subList(0, 30).forEach(line -> assertTrue(line.startsWith("FAILED Project > logic(") && line.endsWith(
                ": AND gates used <= 7 and OR gates used <= 3 ==> expected: <true> but was: <false>"), line));
        assertEquals("0 passed, 30 failed", lines.get(30));
    }

    @Test
    void wrongCircuitFailsExactlyTheCasesItGetsWrong() throws IOException
    {
        // OR differs from XOR only when a and b are both 1, so exactly one of the 4 cases fails.
        assertEquals(List.of("FAILED Tutorial 1 > xor(int, int, int) > a:1, b:1, XOR(a, b) -> c:0: c ==> expected: <0> but was: <1>", "3 passed, 1 failed"),
                runEdited("Tutorial1Tests", "tutorial1.sim", sample -> sample.replace("XOR : a b c", "OR : a b c")));
    }
}
