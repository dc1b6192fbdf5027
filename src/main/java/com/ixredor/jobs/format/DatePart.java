package com.ixredor.jobs.format;

import com.ixredor.jobs.nameval.NameValueList;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An element of the report template which is to be replaced by a date value. e.g. the
 * template "Prices-&#123;yyyymmdd&#125;.txt" would become, for example, "Prices-20120107.txt".
 * <strong>"20120107"</strong> represents today's date rendered as yyyymmdd. In this example, the getPattern() method
 * would return "yyyymmdd".
 * 
 * @see FormatPart
 * 
 */
public class DatePart extends FormatPart
{
    private static final Logger logger = LoggerFactory.getLogger(DatePart.class);

    private String pattern;
    /**
     * Offsets are subtracted from today's date, so positive values give past dates. All three
     * default to zero, meaning today.
     */
    private int daysOffset = 0;
    private int monthsOffset = 0;
    private int yearsOffset = 0;

    // -----------------------------------------------------------------------------------------------------------------

    public DatePart(String format, int position)
    {
        super(position);
        this.pattern = format;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private String getPattern()
    {
        return this.pattern;
    }
    
    // -----------------------------------------------------------------------------------------------------------------

    private int getDaysOffset()
    {
        return this.daysOffset;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private void setDaysOffset(int offset)
    {
        this.daysOffset = offset;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private int getMonthsOffset()
    {
        return this.monthsOffset;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private void setMonthsOffset(int offset)
    {
        this.monthsOffset = offset;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private int getYearsOffset()
    {
        return this.yearsOffset;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private void setYearsOffset(int offset)
    {
        this.yearsOffset = offset;
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final String render(NameValueList variables)
    {
        return formatDate();
    }

    // -----------------------------------------------------------------------------------------------------------------

    private String formatDate()
    {
        // Used when no pattern was given. It renders as eight digits, e.g. "20120107".
        String sdfPattern = "yyyyMMdd";
        // The pattern is written case-insensitively. Every 'm' means months, so minutes cannot be
        // requested, and 'Y' and 'D' lose their Java meanings. Example: "YYYYmmDD" becomes
        // "yyyyMMdd".
        if (this.pattern != null)
        {
            // 'm' is minutes in Java; months are 'M'
            sdfPattern = this.pattern.trim().replaceAll("m", "M");

            // Years are expected as lowercase 'y'
            sdfPattern = sdfPattern.replaceAll("Y", "y");

            // Day of month is expected as lowercase 'd' ('D' is day of year in Java)
            sdfPattern = sdfPattern.replaceAll("D", "d");
        }

        // Create the date format for this object

        final SimpleDateFormat sdf;

        try
        {
            // SimpleDateFormat throws IllegalArgumentException for a pattern letter it does not
            // know.
            sdf = new SimpleDateFormat(sdfPattern);
        }
        catch (final Exception e)
        {
            logger.error("Invalid date format: {}", this.pattern);
            // FormatException is checked and render() declares nothing. sneakyThrow therefore
            // rethrows it unwrapped, so callers must catch Exception to see it.
            throw sneakyThrow(new FormatException(this.pattern + " is not a valid date format.", e));
        }

        // Calculate the date to work with

        final Calendar cal = Calendar.getInstance();

        // The order matters at month ends: days come off first, then months, then years. Example:
        // on 31 March with one day and one month, the result is 30 March, then 28 or 29 February,
        // because Calendar clamps the day to the month length. In the other order, the result
        // would be the 27th or 28th.
        if (this.daysOffset != 0)
            cal.add(Calendar.DAY_OF_MONTH, -this.daysOffset);

        if (this.monthsOffset != 0)
            cal.add(Calendar.MONTH, -this.monthsOffset);

        if (this.yearsOffset != 0)
            cal.add(Calendar.YEAR, -this.yearsOffset);

        // The date comes from the JVM's default time zone at the moment render is called, so
        // renders on either side of midnight differ.
        return sdf.format(cal.getTime());
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj)
    {
        // Equality uses pattern and position only; the three offsets are not compared.
        if (!(obj instanceof DatePart))
            return false;

        final DatePart other = (DatePart) obj;

        if (this.pattern == null ? other.pattern != null : !this.pattern.equals(other.pattern))
            return false;

        return super.equals(obj);
    }

    // -----------------------------------------------------------------------------------------------------------------

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original checked exception is thrown as-is.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
