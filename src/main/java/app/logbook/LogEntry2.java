package app.logbook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Plain record of one jump. Nothing is validated: setters store whatever they receive, including
 * null, and no field is derived from another.
 */
public class LogEntry2 {
    /**
     * Both lists are created once and never replaced. The getters hand out these same list
     * objects, so adding or removing through them changes this entry.
     */
    private final List attachments;
    private final List photos;

    private Canopy canopy;
    private LogEntry aircraft;
    private DistanceUnit location;
    private LogEntryBackup jumpType;
    private Vendor instructor;

    private Date jumpDate;
    private Date startTime;
    private Date endTime;

    /**
     * Altitudes are Integer, so null can mean not recorded. jumpNumber and freefallSeconds are int
     * and read 0 until set.
     */
    private Integer maxAltitude;
    private Integer exitAltitude;
    private Integer openAltitude;
    private Integer landingAltitude;
    private int jumpNumber;
    private int freefallSeconds;

    /**
     * solo starts false; notes and weather start null, not empty.
     */
    private boolean solo;
    private String notes;
    private String weather;

    public LogEntry2() {
        attachments = new ArrayList();
        photos = new ArrayList();
    }

    public void setOpenAltitude(Integer i) {
        openAltitude = i;
    }

    public void setJumpNumber(int i) {
        jumpNumber = i;
    }

    public void setFreefallSeconds(int i) {
        freefallSeconds = i;
    }

    public void setStartTime(Date date) {
        startTime = date;
    }

    public void setEndTime(Date date) {
        endTime = date;
    }

    public void setJumpType(LogEntryBackup logentrybackup) {
        jumpType = logentrybackup;
    }

    public void setNotes(String s) {
        notes = s;
    }

    public void setInstructor(Vendor vendor) {
        instructor = vendor;
    }

    public void setCanopy(Canopy canopy1) {
        canopy = canopy1;
    }

    public void setWeather(String s) {
        weather = s;
    }

    public LogEntry getAircraft() {
        return aircraft;
    }

    public DistanceUnit getLocation() {
        return location;
    }

    public Date getJumpDate() {
        return jumpDate;
    }

    public Integer getExitAltitude() {
        return exitAltitude;
    }

    public Integer getLandingAltitude() {
        return landingAltitude;
    }

    public Integer getMaxAltitude() {
        return maxAltitude;
    }

    public Integer getOpenAltitude() {
        return openAltitude;
    }

    public int getJumpNumber() {
        return jumpNumber;
    }

    public List getPhotos() {
        return photos;
    }

    public int getFreefallSeconds() {
        return freefallSeconds;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public LogEntryBackup getJumpType() {
        return jumpType;
    }

    public String getNotes() {
        return notes;
    }

    public List getAttachments() {
        return attachments;
    }

    public Vendor getInstructor() {
        return instructor;
    }

    public Canopy getCanopy() {
        return canopy;
    }

    public String getWeather() {
        return weather;
    }

    public boolean isSolo() {
        return solo;
    }

    public void setAircraft(LogEntry logentry) {
        aircraft = logentry;
    }

    public void setLocation(DistanceUnit distanceunit) {
        location = distanceunit;
    }

    public void setSolo(boolean flag) {
        solo = flag;
    }

    public void setJumpDate(Date date) {
        jumpDate = date;
    }

    public void setExitAltitude(Integer integer) {
        exitAltitude = integer;
    }

    public void setLandingAltitude(Integer integer) {
        landingAltitude = integer;
    }

    public void setMaxAltitude(Integer integer) {
        maxAltitude = integer;
    }
}
