/*
 * Names the two distance units, each with a display name, abbreviation and label resource, and
 * converts or parses values between them.
 */
package app.logbook;

import org.pellatix.R;

public enum DistanceUnit
{
    Feet("Feet", "ft", R.string.feetLabel),
    Meters("Meters", "m", R.string.metersLabel);

    private final String name;
    private final String abbreviation;
    private final int resourceId;

    DistanceUnit(String name, String abbreviation, int resourceId)
    {
        this.name = name;
        this.abbreviation = abbreviation;
        this.resourceId = resourceId;
    }

    /**
     * Converts at 0.3048 metres per foot, e.g. 1000 ft gives 304.8 m. When from equals to, the
     * value passes through unchanged.
     */
    public static float convert(float value, DistanceUnit from, DistanceUnit to)
    {
        if (from == Feet && to == Meters)
            value = (value * 0.3048f);
        else if (from == Meters && to == Feet)
            value = (value / 0.3048f);

        return value;
    }

    /**
     * Divides by 5280 for feet or 1000 for metres, e.g. 10560 ft gives 2.
     */
    public static float toLargeUnits(float smallUnit, DistanceUnit currentUnit)
    {
        return smallUnit / (currentUnit == Feet ? 5280f : 1000f);
    }

    /**
     * Case-sensitive match on display name, abbreviation or constant name, so "m" and "Meters"
     * both give Meters while "meters" throws.
     */
    public static DistanceUnit parse(String value)
    {
        for (DistanceUnit unit: DistanceUnit.values())
            if (unit.getName().equals(value) || unit.getAbbreviation().equals(value) || unit.name().equals(value))
                return unit;

        throw new IllegalArgumentException("Invalid altitude unit: " + value);
    }


    private String getAbbreviation()
    {
        return abbreviation;
    }


    public String getName()
    {
        return name;
    }


    public int getResourceId()
    {
        return resourceId;
    }
}
