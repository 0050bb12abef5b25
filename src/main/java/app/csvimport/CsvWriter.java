/*
 * Turns values into CSV text and writes records. The static helpers format dates, integers and
 * booleans, and quote fields; writeRecord then joins the finished fields with commas and ends the
 * line with a newline.
 */
package app.csvimport;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

class CsvWriter {
	private final Writer writer;
	/**
	 * This formatter is static, so every writer and caller shares one "yyyy-MM-dd" instance.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");  //$NON-NLS-1$
	
	public CsvWriter(Writer writer) {
		this.writer = writer;
	}
	
	/**
	 * Fields are joined as they are, with nothing escaped, so each field must already have gone
	 * through quoteField.
	 */
	private String joinFields(String[] fields) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
        	buffer.append(fields[i]);
            if (i < fields.length - 1) {
            	buffer.append(","); //$NON-NLS-1$
            }
        }
        return buffer.toString();
	}
	
	private static String escapeField(String text) {
		if (text == null) return ""; //$NON-NLS-1$
		// Quotes are doubled first. For example, say "hi" becomes "say ""hi""" once it is wrapped.
		text = text.replaceAll("\"", "\"\""); //$NON-NLS-1$ //$NON-NLS-2$
		if (text.contains(",") || text.contains("\n") || text.contains("\"")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return "\"" + text + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return text;
	}

	public static String chooseString(boolean condition, String trueText, String falseText) {
		return condition ? trueText : falseText;
	}
	
	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}
	
	public static String formatInteger(Integer number) {
		// A null becomes an empty cell rather than the text "null".
		return number == null ? "" : number.toString(); //$NON-NLS-1$
	}

	public static String quoteField(String text) {
		return escapeField(text);
	}
	
    public void writeRecord(String[] fields) throws IOException
    {
    	writer.write(joinFields(fields));
    	writer.write("\n"); //$NON-NLS-1$
    }
}
