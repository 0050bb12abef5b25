package app.csvimport;

import app.logbook.ImageType;

/**
 * Mutable holder for one logbook image: file name, raw bytes, type, the _id of its log entry and
 * the image md5. Each field stays null or 0 until its setter runs.
 */
class LogImage {
	private String fileName;
	private byte[] data;
	private ImageType type;
	private int logEntryId;
	private String md5;

	public String getFileName() {
		return this.fileName;
	}

	public byte[] getData() {
		return this.data;
	}

	public ImageType getType() {
		return this.type;
	}

	public int getLogEntryId() {
		return this.logEntryId;
	}

	public String getMd5() {
		return this.md5;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setType(ImageType imageType) {
		this.type = imageType;
	}

	public void setLogEntryId(int logEntryId) {
		this.logEntryId = logEntryId;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
