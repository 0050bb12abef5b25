package app.logbook;

import java.util.Date;

/**
 * Holds one aircraft row. active starts true; the other fields start at Java defaults: null
 * lastModified and strings, zero numbers, isDefault false.
 */
public class LogEntry
{
	private Date lastModified;
	private boolean isDefault;
	private int id;
	private int jumpCount;
	private String name;
	private String notes;
	private int previousJumpCount;
	private String uniqueId;
	private boolean active = true;

	private int getJumpCount()
	{
		return jumpCount;
	}

	public int getId()
	{
		return id;
	}

	public Date getLastModified()
	{
		return lastModified;
	}

	public String getName()
	{
		return name;
	}

	public String getNotes()
	{
		return notes;
	}

	public int getPreviousJumpCount()
	{
		return previousJumpCount;
	}

	/**
	 * Sum of the logged jumps and the previous jump count, e.g. 45 + 120 = 165. Neither value is
	 * range-checked, so a negative input lowers the total.
	 */
	public int getTotalJumps()
	{
		return getJumpCount() +
				getPreviousJumpCount();
	}

	public String getUniqueId()
	{
		return uniqueId;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setJumpCount(int jumpCount)
	{
		this.jumpCount = jumpCount;
	}

	public void setLastModified(Date lastModified)
	{
		this.lastModified = lastModified;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public void setPreviousJumpCount(int previousJumpCount)
	{
		this.previousJumpCount = previousJumpCount;
	}

	public void setUniqueId(String uniqueId)
	{
		this.uniqueId = uniqueId;
	}
}
