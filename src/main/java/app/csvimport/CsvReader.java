package app.csvimport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits records on commas, with double quotes around fields. A quoted field may span lines,
 * rejoined with "\n". The public constructor skips no lines, so callers discard headers
 * themselves.
 */
class CsvReader 
{
	private final BufferedReader reader;
	
	private final char separator;

	private final char quoteChar;
	
	private final int skipLines;
	
	private boolean hasMoreRecords = true;
	
	private boolean headerSkipped;

	public CsvReader(Reader reader) {
		this(reader,',','"',0);
	}
	
	private CsvReader(Reader reader, char separator, char quoteChar, int skipLines) {
		this.reader = new BufferedReader(reader);
		this.separator = separator;
		this.quoteChar = quoteChar;
		this.skipLines = skipLines;
		this.headerSkipped = false;
	}
	
	private String readLine() throws IOException {
		if (!headerSkipped) {
			for (int i = 0; i < skipLines; i++) {
				reader.readLine();
			}
			headerSkipped = true;
		}
		String line = reader.readLine();
		if (line == null) {
			hasMoreRecords = false;
		}
		// Once the end of input is seen, hasMoreRecords stays false and every later call returns
		// null.
		return !hasMoreRecords ? null : line;
	}

	private String[] parseLine(String line) throws IOException
	{
		if (line == null) return null;
		
		List<String> fields = new ArrayList<String>();
		StringBuffer pending = new StringBuffer();
		boolean insideQuotes = false;
		do {
			if (insideQuotes) {
				// we continuing a two line record so include the line break
				pending.append("\n");  //$NON-NLS-1$
				line = readLine();
				if (null == line) {
					// If input ends inside quotes, the partial field is kept as the last value.
					break;
				}
			}
			for (int i = 0; i < line.length(); ++i) {
				char c = line.charAt(i);
				if (c == quoteChar) {
					// this gets complex... the quote may end a quoted block, or escape another quote.
					if (insideQuotes && line.length() > i+1 && line.charAt(i+1) == quoteChar) {
						pending.append(line.charAt(i+1)); // the quote is escaped quote
						i++;
						continue;
					}
					insideQuotes = !insideQuotes;
					// the tricksy boolean flag is twiddled
                    if (i>2) {
                        // not near the beginning of the line
                        if (line.charAt(i-1) != separator && line.length() > i+1 &&
                        line.charAt(i+1) != separator ) {
                            // a quote inside a field, not next to a separator, is kept
                            pending.append(c);
                        }
                    }
					
				}
				else if (c == separator && !insideQuotes) {
					// we have a new token
					fields.add(pending.toString());
					pending = new StringBuffer(); // start afresh
				}
				else {
					pending.append(c);
				}
			}
		} while (insideQuotes);
        // The last field has no trailing separator. An empty line gives one empty field, and "a,"
        // gives two fields.
        fields.add(pending.toString());
		return fields.toArray(new String[0]);
	}
	
	/**
	 * Close the reader destroying the cached buffer.
	 * 
	 * @throws java.io.IOException if an error occurs on close.
	 */
	public void close() throws IOException {
		reader.close();
	}

	/**
	 * Reads the next record from file.
	 *
	 * @return String[] of values from the newly read record or null if no more exist.
	 * @exception IOException - ReaderIO error
	 */
	public String[] readRecord() throws IOException {
		String line = readLine();
		// The flag is checked after reading, so the end of input returns null instead of being
		// parsed.
		return !hasMoreRecords ? null : parseLine(line);
	}
}
