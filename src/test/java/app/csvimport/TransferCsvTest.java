/*
 * Quotes each field with CsvWriter.quoteField, writes two records, checks the exact text produced,
 * then reads the records back with CsvReader.
 */
package app.csvimport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;

/**
 * CsvWriter quotes exactly what CsvReader would otherwise split on, and CsvReader reads it back.
 */
public class TransferCsvTest {

    @Test
    public void quotedFieldsReadBackUnchanged() throws Exception {
        // Each tricky field holds a comma, a quote or a line break. The empty field and " x " need
        // no quoting and are written as they are.
        String[] fields = {"Belly, fun", "plain", "say \"hi\"", "line1\nline2", "", ",", "\"", " x "};
        String[] quoted = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            quoted[i] = CsvWriter.quoteField(fields[i]);
        }
        StringWriter out = new StringWriter();
        CsvWriter writer = new CsvWriter(out);
        writer.writeRecord(quoted);
        writer.writeRecord(new String[] {CsvWriter.formatInteger(null), CsvWriter.formatInteger(7), CsvWriter.quoteField(null)});
        // Embedded quotes are doubled, every record ends in \n, and the null integer and the null
        // field both become empty cells.
        assertEquals("\"Belly, fun\",plain,\"say \"\"hi\"\"\",\"line1\nline2\",,\",\",\"\"\"\", x \n,7,\n", out.toString());

        CsvReader reader = new CsvReader(new StringReader(out.toString()));
        assertArrayEquals(fields, reader.readRecord());
        // Nulls come back as empty strings, so a null does not survive the round trip.
        assertArrayEquals(new String[] {"", "7", ""}, reader.readRecord());
        assertNull(reader.readRecord());
        // A second read past the end still returns null.
        assertNull(reader.readRecord());
    }
}
