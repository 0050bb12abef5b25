/*
 * Pairs a label with a count in a plain mutable holder with no checks; the fields start at null
 * and zero.
 */
package app.logbook;

public class JumpCounter
{
    private String label;
    private int count;

    public int getCount()
    {
        return count;
    }

    public String getLabel()
    {
        return label;
    }


    public void setCount(int count)
    {
        this.count = count;
    }


    public void setLabel(String label)
    {
        this.label = label;
    }
}
