package app.csvimport;

import app.logbook.ImageType;

/**
 * Mutable holder for one logbook image: file name, raw bytes, type, id and title. Each field stays
 * null or 0 until its setter runs.
 */
class LogImage {
	private String fileName;
	private byte[] data;
	private ImageType type;
	private int id;
	private String title;

	public String getFileName() {
		return this.fileName;
	}

	public byte[] getData() {
		return this.data;
	}

	public ImageType getType() {
		return this.type;
	}

	public int getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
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

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
