/*
 * Keeps a LogbookDatabaseHelper, given at construction, in a final field.
 */
package app.storage;

import app.logbook.LogbookDatabaseHelper;

public class StorageHolder {
	private final LogbookDatabaseHelper source;
	
	public StorageHolder(LogbookDatabaseHelper source) {
		this.source = source;
	}
}
