package app.logbook;

import java.util.Date;

/**
 * Same fields and defaults as LogEntry: active starts true, the rest at Java defaults.
 */
public class LogEntryBackup
{
	private Date date;
	private boolean cutaway;
	private int exitAltitude;
	private int freefallSeconds;
	private String location;
	private String notes;
	private int openingSeconds;
	private String aircraft;
	private boolean active = true;

	private int getFreefallSeconds()
	{
		return freefallSeconds;
	}

	public int getExitAltitude()
	{
		return exitAltitude;
	}

	public Date getDate()
	{
		return date;
	}

	public String getLocation()
	{
		return location;
	}

	public String getNotes()
	{
		return notes;
	}

	public int getOpeningSeconds()
	{
		return openingSeconds;
	}

	/**
	 * Sum of freefall and opening seconds, e.g. 60 + 150 = 210. Neither value is range-checked.
	 */
	public int getTotalSeconds()
	{
		return getFreefallSeconds() +
				getOpeningSeconds();
	}

	public String getAircraft()
	{
		return aircraft;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean isCutaway()
	{
		return cutaway;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setCutaway(boolean cutaway)
	{
		this.cutaway = cutaway;
	}

	public void setExitAltitude(int exitAltitude)
	{
		this.exitAltitude = exitAltitude;
	}

	public void setFreefallSeconds(int freefallSeconds)
	{
		this.freefallSeconds = freefallSeconds;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public void setOpeningSeconds(int openingSeconds)
	{
		this.openingSeconds = openingSeconds;
	}

	public void setAircraft(String aircraft)
	{
		this.aircraft = aircraft;
	}
}
