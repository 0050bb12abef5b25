/*
 * Callback whose onEntry receives one LogImage per call.
 */
package app.csvimport;

interface LogEntryCallback {
	void onEntry(LogImage logImage);
}
