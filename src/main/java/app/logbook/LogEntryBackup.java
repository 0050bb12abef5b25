package app.logbook;

import java.util.Date;

/**
 * Holds one location row, with the same fields and defaults as LogEntry (home in place of
 * isDefault): active starts true, the rest at Java defaults.
 */
public class LogEntryBackup
{
	private Date lastModified;
	private boolean home;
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
	 * Sum of the logged jumps and the previous jump count, e.g. 60 + 150 = 210. Neither value is
	 * range-checked.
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

	public boolean isHome()
	{
		return home;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setHome(boolean home)
	{
		this.home = home;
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
