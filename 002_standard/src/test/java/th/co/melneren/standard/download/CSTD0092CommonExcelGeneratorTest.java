/*
 * Tests the Excel and CSV generator against a five-row TEST_TABLE made in class setup. One test
 * writes a paged .xls file at a chosen start cell and reads it back with the jxl library. The
 * other writes a CSV from a query with computed columns, then runs the class's main to export the
 * whole table. Files are written to /tmp/std/download/, so the export check first deletes any
 * earlier TEST_TABLE_ files before counting.
 */
package th.co.melneren.standard.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;

/** Excel and CSV files from SQL. */
public class CSTD0092CommonExcelGeneratorTest {
    /**
     * Both tests write to and read from this directory. It ends in a slash because file names are
     * appended to it directly.
     */
    static final String DIR = "/tmp/std/download/";

    @BeforeClass
    public static void database() throws Exception {
        StandIn.database();
        StandIn.update("CREATE TABLE TEST_TABLE (ID NUMBER(5), NAME VARCHAR2(20), ADDRESS VARCHAR2(40), CREATED_DT DATE, "
                + "CREATED_BY VARCHAR2(10), UPDATE_DT DATE, UPDATE_BY VARCHAR2(10), AGE NUMBER(3))");
        for (int i = 1; i <= 5; i++) {
            // The rows are Name1 to Name5 with AGE 21 to 25, so the filter AGE > 20 keeps all
            // five.
            StandIn.update("INSERT INTO TEST_TABLE VALUES (?, ?, 'Bangkok', SYSDATE, 'U', SYSDATE, 'U', ?)", i, "Name" + i, 20 + i);
        }
    }

    @Test
    public void writesAPageOfExcelAtTheStartCell() throws Exception {
        CSTD0092CommonExcelGenerator generator = new CSTD0092CommonExcelGenerator();
        generator.setFilename("people");
        generator.setFilepath(DIR);
        generator.setReportTitle("People");
        generator.setCriterias(new String[] {"Age: over 20"});
        // The start cell is column 1, row 1, counted from zero as jxl counts them.
        generator.setStartCell(1, 1);
        generator.setRowsPerPage(2);
        // Two rows a page and page 2 select the third and fourth rows of the result, Name3 and
        // Name4.
        generator.setCurrentPage(2);
        assertEquals("people", generator.createExcel("SELECT ID, NAME, AGE FROM TEST_TABLE WHERE AGE > ? ORDER BY ID",
                new Object[] {"20"}));
        Sheet sheet = Workbook.getWorkbook(new File(DIR + "people.xls")).getSheet(0);
        // The title is written upper-cased at the start cell, the criteria two rows below it, the
        // column heads on the next row, and then the rows of the page.
        assertEquals("PEOPLE", sheet.getCell(1, 1).getContents());
        assertEquals("AGE: OVER 20", sheet.getCell(1, 3).getContents());
        assertEquals("ID", sheet.getCell(1, 4).getContents());
        assertEquals("Name3", sheet.getCell(2, 5).getContents());
        assertEquals("Name4", sheet.getCell(2, 6).getContents());
        // Rows 0 to 6 are in use, so 7 rows means nothing is written past the page.
        assertEquals(7, sheet.getRows());
    }

    @Test
    public void writesCsvFromComplexSqlAndItsMainExportsTheTable() throws Exception {
        CSTD0092CommonExcelGenerator generator = new CSTD0092CommonExcelGenerator();
        generator.setFilename("complex");
        generator.setFilepath(DIR);
        // Mode C makes the output a .csv file instead of an .xls file.
        generator.setFileMode("C");
        generator.createExcelForComplexSQL("SELECT NAME AS WHO, AGE * 2 AS TWICE FROM TEST_TABLE WHERE ID = ?", new Object[] {"1"}, null);
        String csv = new String(Files.readAllBytes(new File(DIR + "complex.csv").toPath()), "UTF-8");
        // The header line comes from the column aliases and the values are quoted: Name1's AGE of
        // 21, doubled, gives 42.
        assertTrue(csv, csv.contains("WHO,TWICE") && csv.contains("\"Name1\",\"42\""));

        // Earlier exports are removed so that exactly one TEST_TABLE_ file can be counted after
        // main runs.
        for (File f : new File(DIR).listFiles()) {
            if (f.getName().startsWith("TEST_TABLE_")) {
                f.delete();
            }
        }
        // With no arguments, main exports TEST_TABLE into DIR as a single CSV whose name starts
        // with TEST_TABLE_.
        CSTD0092CommonExcelGenerator.main(new String[0]);
        File[] exported = new File(DIR).listFiles((d, name) -> name.startsWith("TEST_TABLE_") && name.endsWith(".csv"));
        assertEquals(1, exported.length);
        assertTrue(new String(Files.readAllBytes(exported[0].toPath()), "UTF-8").contains("Name5"));
    }
}
