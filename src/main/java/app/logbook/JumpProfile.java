package app.logbook;

import java.util.Date;

/**
 * Plain holder of one profile's numbers. All ints read 0 until set, so an unset value and a real
 * zero look the same; profileType and recordedDate stay null until set.
 */
public class JumpProfile {
    private DistanceUnit profileType;
    private Date recordedDate;
    private int itemCount;
    private int sortOrder;
    private int speedMph;
    /**
     * No check ties startAltitude, endAltitude and delayAltitude together. Any order or negative
     * value is stored as given.
     */
    private int startAltitude;
    private int endAltitude;
    private int weightLimit;
    private int delayAltitude;
    private int deploymentSeconds;
    private int fallSeconds;

    public JumpProfile() {
    }

    public DistanceUnit getProfileType() {
        return profileType;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public Date getRecordedDate() {
        return recordedDate;
    }

    public int getSpeedMph() {
        return speedMph;
    }

    public int getFallSeconds() {
        return fallSeconds;
    }

    public int getWeightLimit() {
        return weightLimit;
    }

    public int getEndAltitude() {
        return endAltitude;
    }

    public int getDelayAltitude() {
        return delayAltitude;
    }

    public int getDeploymentSeconds() {
        return deploymentSeconds;
    }

    public int getStartAltitude() {
        return startAltitude;
    }

    public void setProfileType(DistanceUnit distanceunit) {
        profileType = distanceunit;
    }

    public void setItemCount(int i) {
        itemCount = i;
    }

    public void setSortOrder(int i) {
        sortOrder = i;
    }

    public void setRecordedDate(Date date) {
        recordedDate = date;
    }

    public void setSpeedMph(int i) {
        speedMph = i;
    }

    public void setFallSeconds(int i) {
        fallSeconds = i;
    }

    public void setWeightLimit(int i) {
        weightLimit = i;
    }

    public void setEndAltitude(int i) {
        endAltitude = i;
    }

    public void setDelayAltitude(int i) {
        delayAltitude = i;
    }

    public void setDeploymentSeconds(int i) {
        deploymentSeconds = i;
    }

    public void setStartAltitude(int i) {
        startAltitude = i;
    }
}
