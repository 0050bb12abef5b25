package app.storage;

import data.LogbookStore;

public class StorageHolder {
	private final LogbookStore source;
	
	public StorageHolder(LogbookStore source) {
		// Holds the given store; the reference cannot change after construction.
		this.source = source;
	}
}
