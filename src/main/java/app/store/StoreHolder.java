/*
 * Keeps a LogbookDatabaseHelper, given at construction, in a final field.
 */
package app.store;

import app.logbook.LogbookDatabaseHelper;

public class StoreHolder {
	private final LogbookDatabaseHelper source;
	
	public StoreHolder(LogbookDatabaseHelper source) {
		this.source = source;
	}
}
