/*
 * Checks the hw4 tester end to end and its helpers one by one. The launcher tests run the
 * Lc3MicrocodeTests suite on the files in the current working folder and compare the lines it
 * prints. One of them rewrites microcode.xlsx in that folder and restores its bytes afterwards, so
 * the tests that follow still see the sample. The other tests build small workbooks in a JUnit
 * temporary folder to exercise MicrocodeExtractor, then call RomSubstitution and CustomAssert
 * directly.
 */
package io.zucchini.hw4tester;

import io.zucchini.circuitsimtester.launcher.TesterLauncher;
import io.zucchini.hw4tester.microstate.Microstate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opentest4j.AssertionFailedError;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs Lc3MicrocodeTests as Tester does, through the launcher, in the working folder that holds a
 * copy of the sample LC3.sim and microcode.xlsx in stubs/samples.
 */
class Hw4TesterTest
{
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the extractor's test
     * workbooks never touch the sample files in the working folder.
     */
    @TempDir
    Path folder;

    /** The lines the launcher prints for the suite. */
    private static List<String> run()
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The package name plus the suite name selects io.zucchini.hw4tester.Lc3MicrocodeTests;
        // the stream flushes on each println and encodes in UTF-8, matching the decode below.
        TesterLauncher.run(Tester.class.getPackage().getName(), new String[] {"Lc3MicrocodeTests"}, new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /** Writes a workbook with one sheet, filled by fill, and returns its file name. */
    private static String workbook(final Path file, final String sheetName, final Consumer<XSSFSheet> fill) throws IOException
    {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file))
        {
            fill.accept(workbook.createSheet(sheetName));
            // Evaluating the formulas stores their results in the file, and the extractor test
            // expects to read 2*21 from that stored value as 42.
            workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
            workbook.write(out);
        }
        // The path string is returned because the extractor's error messages quote it exactly as
        // it was passed in.
        return file.toString();
    }

    @Test
    void sampleRunsEveryProgram()
    {
        // A run with no failures prints only the closing count line, since only failures get
        // FAILED lines.
        assertEquals(List.of("17 passed, 0 failed"), run());
    }

    @Test
    void wrongAddRowFailsOnlyTheTestsThatUseIt() throws IOException
    {
        // Index 3 is column D; the words come from the sample workbook in the working folder, one
        // per row.
        final List<Integer> words = MicrocodeExtractor.extract("microcode.xlsx", "output", 3);
        final Path microcode = Path.of("microcode.xlsx");
        final byte[] sample = Files.readAllBytes(microcode);
        // The ADD row does an AND instead.
        words.set(0x01, words.get(0x05));
        // This overwrites the sample workbook in place with only column D filled, which is the
        // only column the extractor is asked to read here.
        workbook(microcode, "output", sheet -> {
            for (int row = 0; row < words.size(); ++row) sheet.createRow(row).createCell(3).setCellValue(words.get(row));
        });
        final List<String> lines;
        try
        {
            // The run is kept inside try so that the finally block puts back the original bytes
            // even if the run throws, leaving later tests with the unmodified sample.
            lines = run();
        }
        finally
        {
            Files.write(microcode, sample);
        }
        // Four FAILED lines come first and the count line comes last, so the count is at index 4;
        // 13 + 4 keeps the sample's 17 tests.
        assertEquals("13 passed, 4 failed", lines.get(4));
        assertEquals(List.of("02. add.dat", "coveragetest0.dat", "coveragetest1.dat", "coveragetest2.dat"),
                lines.subList(0, 4).stream().map(line -> line.substring("FAILED LC-3 Microcode > ".length(), line.indexOf(':'))).sorted().toList());
        // With the ADD row acting as AND, r0 ends at 0 where the program expects 5.
        assertTrue(lines.contains("FAILED LC-3 Microcode > 02. add.dat: changed registers - r0 ==> expected: <5> but got: <0>"));
    }

    @Test
    void extractorReadsNumbersBooleansHexTextAndCachedFormulas() throws IOException
    {
        final String file = workbook(folder.resolve("read.xlsx"), "output", sheet -> {
            // 7.9 is expected as 7, true as 1, the text "1F" as hexadecimal 31 and the formula as
            // 42.
            sheet.createRow(0).createCell(3).setCellValue(7.9);
            sheet.createRow(1).createCell(3).setCellValue(true);
            sheet.createRow(2).createCell(3).setCellValue("1F");
            sheet.createRow(3).createCell(3).setCellFormula("2*21");
            // Other columns may run on past column D, and trailing D cells may be blank.
            sheet.createRow(4).createCell(0).setCellValue("note");
            // Row 4 has no D cell and row 5 has a blank one; as trailing entries, neither ends in
            // an error or adds a word.
            sheet.createRow(5).createCell(3);
        });
        assertEquals(List.of(7, 1, 31, 42), MicrocodeExtractor.extract(file, "output", 3));
    }

    @Test
    void extractorRejectsMissingSheetGapAndNonHexText() throws IOException
    {
        // The only sheet is named other, so looking up output fails.
        final String missing = workbook(folder.resolve("missing.xlsx"), "other", sheet -> sheet.createRow(0).createCell(3).setCellValue(1));
        assertEquals("Microcode spreadsheet `" + missing + "' is missing output sheet `output'",
                assertThrows(IllegalArgumentException.class, () -> MicrocodeExtractor.extract(missing, "output", 3)).getMessage());

        // Row 1 is never created, which gives the missing-row message.
        final String gap = workbook(folder.resolve("gap.xlsx"), "output", sheet -> {
            sheet.createRow(0).createCell(3).setCellValue(1);
            sheet.createRow(2).createCell(3).setCellValue(2);
        });
        assertEquals("An nonempty row in the `output' sheet of `" + gap + "' should never follow a row where the D column is empty",
                assertThrows(IllegalArgumentException.class, () -> MicrocodeExtractor.extract(gap, "output", 3)).getMessage());

        // Here row 1 exists but its D cell is empty, which gives a different message from the
        // missing-row case.
        final String blank = workbook(folder.resolve("blank.xlsx"), "output", sheet -> {
            sheet.createRow(0).createCell(3).setCellValue(1);
            sheet.createRow(1).createCell(0).setCellValue("note");
            sheet.createRow(2).createCell(3).setCellValue(2);
        });
        assertEquals("An nonempty entry in the D column of the `output' sheet of `" + blank + "' should never follow an empty entry in that column.",
                assertThrows(IllegalArgumentException.class, () -> MicrocodeExtractor.extract(blank, "output", 3)).getMessage());

        // Parsing with radix 16 does not accept a 0x prefix, so the NumberFormatException is
        // wrapped with the cell address, and the original exception is kept as the cause.
        final String text = workbook(folder.resolve("text.xlsx"), "output", sheet -> sheet.createRow(0).createCell(3).setCellValue("0x1F"));
        final RuntimeException error = assertThrows(RuntimeException.class, () -> MicrocodeExtractor.extract(text, "output", 3));
        assertEquals("Error at cell D1 in sheet `output' of spreadsheet `" + text + ": For input string: \"0x1F\" under radix 16", error.getMessage());
        assertInstanceOf(NumberFormatException.class, error.getCause());
    }

    @Test
    void romSubstitutionTakesCustomAddressesWithNoStates() throws IOException
    {
        // With 64 copies of 7, no microstates and custom address 5, the first five words expected
        // differ from the input, while the sixth keeps 7.
        final List<Integer> rom = RomSubstitution.substitute(Collections.nCopies(64, 7), new Microstate[0], new int[] {5});
        assertEquals(List.of(63, 25706559, 134485011, 134485020, 20, 7), rom.subList(0, 6));
    }

    @Test
    void customAssertNamesBothValuesInTheFormatAsked()
    {
        // Equal values pass whatever format is named.
        assertDoesNotThrow(() -> CustomAssert.customAssertEquals(5, 5, "r0", "hex"));
        // With no format given, the values are shown in decimal.
        assertEquals("r0 ==> expected: <5> but got: <12>", assertThrows(AssertionFailedError.class, () -> CustomAssert.customAssertEquals(5, 12, "r0")).getMessage());
        // 5 and 12 are expected in each base as 0b101/0b1100, 0x5/0xc, 0o5/0o14 and 5/12.
        for (String[] formatAndValues : new String[][] {{"binary", "<0b101> but got: <0b1100>"}, {"hex", "<0x5> but got: <0xc>"},
                {"octal", "<0o5> but got: <0o14>"}, {"decimal", "<5> but got: <12>"}})
            assertEquals("r0 ==> expected: " + formatAndValues[1],
                    assertThrows(AssertionFailedError.class, () -> CustomAssert.customAssertEquals(5, 12, "r0", formatAndValues[0])).getMessage());
    }
}
