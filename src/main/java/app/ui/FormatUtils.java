/*
 * Static helpers that parse and format numbers with English-locale rules and format dates in the
 * device's first configured locale. Parse failures fall back to a default value instead of
 * throwing.
 */
package app.ui;

import android.content.Context;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public abstract class FormatUtils {
    private static final NumberFormat integerFormat = NumberFormat.getNumberInstance(new Locale("en"));
    /**
     * A second instance keeps the two-digit fraction limit to formatFloat alone; for example,
     * 3.14159 formats as "3.14" and 1234.5 as "1,234.5".
     */
    private static final NumberFormat decimalFormat = NumberFormat.getNumberInstance(new Locale("en"));

    static {
        decimalFormat.setMaximumFractionDigits(2);
    }

    public static int parseInt(String s) {
        if (FormatUtils.isEmpty(s)) {
            return 0;
        }
        try {
            // Parsing reads a leading number and truncates it: "1,234" gives 1234, "3.7" gives 3
            // and "12abc" gives 12. Text that does not start with a number yields 0.
            return integerFormat.parse(s).intValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.equals("");
    }

    public static String formatDate(Context context, Date date) {
        return DateFormat
                .getDateInstance(DateFormat.MEDIUM, context.getResources().getConfiguration().getLocales().get(0))
                .format(date);
    }

    static Integer parseIntOrDefault(String s, int defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        try {
            return integerFormat.parse(s).intValue();
        } catch (ParseException e) {
            return defaultValue;
        }
    }

    public static String formatFloat(float v) {
        return decimalFormat.format(v);
    }

    public static String formatInt(int v) {
        return integerFormat.format(v);
    }
}
