package app.logbook;

import java.util.Date;

/**
 * A new canopy starts active and not retired. The two flags are set independently, and nothing
 * here keeps them consistent.
 */
public class Canopy {
    private FreefallProfile canopyType;
    private int size;
    private int jumpCount;
    private Date packDate;
    private String model;
    private String description;
    private String brand;
    private int maxJumps;
    private boolean active;
    private boolean retired;

    public Canopy() {
        active = true;
    }

    /**
     * Private, so callers only see jumpCount through getTotalJumps.
     */
    private int getJumpCount() {
        return jumpCount;
    }

    public FreefallProfile getCanopyType() {
        return canopyType;
    }

    public int getSize() {
        return size;
    }

    public Date getPackDate() {
        return packDate;
    }

    public String getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    public int getMaxJumps() {
        return maxJumps;
    }

    /**
     * Sum of jumpCount and maxJumps, e.g. 120 and 500 give 620.
     */
    public int getTotalJumps() {
        return getJumpCount() + getMaxJumps();
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isRetired() {
        return retired;
    }

    public void setActive(boolean flag) {
        active = flag;
    }

    public void setRetired(boolean flag) {
        retired = flag;
    }

    public void setCanopyType(FreefallProfile freefallprofile) {
        canopyType = freefallprofile;
    }

    public void setSize(int i) {
        size = i;
    }

    public void setJumpCount(int i) {
        jumpCount = i;
    }

    public void setPackDate(Date date) {
        packDate = date;
    }

    public void setModel(String s) {
        model = s;
    }

    public void setBrand(String s) {
        brand = s;
    }

    public void setMaxJumps(int i) {
        maxJumps = i;
    }

    public void setDescription(String s) {
        description = s;
    }
}
