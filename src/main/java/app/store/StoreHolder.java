package app.store;

import data.LogbookStore;

public class StoreHolder {
	private final LogbookStore source;
	
	public StoreHolder(LogbookStore source) {
		// Holds the given store; the reference cannot change after construction.
		this.source = source;
	}
}
