/*
 * Reads one column of a sheet in an .xlsx workbook through Apache POI into a list of integers, one
 * per row starting at row 0. The package is opened read-only and reverted in the finally block, so
 * it is released whether extraction succeeds or throws. Numeric cells are truncated to int,
 * booleans become 1 or 0, and text cells are parsed as hexadecimal. Formula cells are read by
 * their cached result type.
 */
package io.zucchini.hw4tester;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class MicrocodeExtractor
{
    /**
     * columnIndex is zero-based, so 0 is column A in the error messages.
     */
    public static List<Integer> extract(final String spreadsheetFilename, final String outputSheetName, final int columnIndex)
    {
        final OPCPackage pkg;
        try
        {
            pkg = OPCPackage.open(new File(spreadsheetFilename), PackageAccess.READ);
        }
        catch (final InvalidFormatException exc)
        {
            throw new RuntimeException(exc);
        }
        final Workbook wb;
        try
        {
            wb = new XSSFWorkbook(pkg);
        }
        catch (final IOException exc)
        {
            // The workbook failed to build before the try/finally below is reached, so the package
            // must be reverted here to be closed without writing.
            pkg.revert();
            throw new RuntimeException(exc);
        }
        try
        {
            final Sheet sheet = wb.getSheet(outputSheetName);
            if (sheet == null) throw new IllegalArgumentException("Microcode spreadsheet `" + spreadsheetFilename + "' is missing output sheet `" + outputSheetName + "'");
            final List<Integer> result = new ArrayList<>();
            final int lastRow = sheet.getLastRowNum();
            // Once a missing row or blank cell is seen, every later cell of the column must also be
            // empty, so the column is one unbroken run from row 0; other columns may run on.
            boolean hitEmpty = false;
            for (int rowIdx = 0; rowIdx <= lastRow; ++rowIdx)
            {
                final Row row = sheet.getRow(rowIdx);
                if (row == null)
                {
                    hitEmpty = true;
                    continue;
                }
                // RETURN_BLANK_AS_NULL makes a formatted but blank cell count as empty, just like
                // an absent cell.
                final Cell ucodeCell = row.getCell(columnIndex, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                if (ucodeCell == null)
                {
                    hitEmpty = true;
                    continue;
                }
                // The two messages separate a gap of whole missing rows from a blank cell in an
                // existing row. For example, if row 3 is absent and row 4 is filled, the row form
                // is used. If row 3 exists with a blank cell in the column, the column form is
                // used.
                if (hitEmpty && sheet.getRow(rowIdx - 1) == null) throw new IllegalArgumentException("An nonempty row in the `" + outputSheetName + "' sheet of `" + spreadsheetFilename + "' should never follow a row where the " + (char)('A' + columnIndex) + " column is empty");
                if (hitEmpty) throw new IllegalArgumentException("An nonempty entry in the " + (char)('A' + columnIndex) + " column of the `" + outputSheetName + "' sheet of `" + spreadsheetFilename + "' should never follow an empty entry in that column.");
                final Integer integer;
                try
                {
                    CellType type = ucodeCell.getCellType();
                    if (type == CellType.FORMULA) type = ucodeCell.getCachedFormulaResultType();
                    switch (type)
                    {
                        case NUMERIC:
                            // The cast truncates toward zero, so 3.9 becomes 3.
                            integer = (int)ucodeCell.getNumericCellValue();
                            break;
                        case BOOLEAN:
                            integer = ucodeCell.getBooleanCellValue() ? 1 : 0;
                            break;
                        case STRING:
                            // Text is read as base 16, so "1F" gives 31. A non-hex string throws
                            // NumberFormatException, which the catch below wraps.
                            integer = Integer.parseInt(ucodeCell.getStringCellValue(), 16);
                            break;
                        default:
                            throw new IllegalStateException("Unknown cell type " + type.toString());
                    }
                }
                catch (final Exception exc)
                {
                    // Any failure inside the try is rethrown with the cell's A1-style address and
                    // keeps the original exception as its cause.
                    throw new RuntimeException("Error at cell " + ucodeCell.getAddress().formatAsString()
                            + " in sheet `" + outputSheetName + "' of spreadsheet `" + spreadsheetFilename
                            + (exc.getMessage() == null ? "" : ": " + exc.getMessage()), exc);
                }
                result.add(integer);
            }
            return result;
        }
        finally
        {
            pkg.revert();
        }
    }
}
