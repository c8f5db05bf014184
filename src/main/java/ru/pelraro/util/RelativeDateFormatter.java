package ru.pelraro.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.my.mail.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared singleton holding two mutable calendars; formatRelative reuses them, so concurrent
 * callers can overwrite each other's values.
 */
public class RelativeDateFormatter {
    private static volatile RelativeDateFormatter instance;
    private GregorianCalendar nowCalendar = new GregorianCalendar();
    private GregorianCalendar messageCalendar = new GregorianCalendar();

    private RelativeDateFormatter() {
    }

    public static RelativeDateFormatter getInstance() {
        if (instance == null) {
            synchronized (RelativeDateFormatter.class) {
                if (instance == null) {
                    instance = new RelativeDateFormatter();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing if no instance exists yet; a new instance picks up the default time zone when
     * its calendars are created.
     */
    public static void resetTimeZones() {
        synchronized (RelativeDateFormatter.class) {
            if (instance == null) {
                return;
            }
            RelativeDateFormatter.getInstance().updateTimeZones();
        }
    }

    private void updateTimeZones() {
        nowCalendar.setTimeZone(TimeZone.getDefault());
        messageCalendar.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Formats time to short format, defined by:
     * Show separate locale strings: am/pm.
     *
     * @param calendar {@link GregorianCalendar} instance
     * @return Time in format either <i>24 hours</i> mode or <i>am/pm</i> mode,
     * depended on current locale
     */
    private static String formatTime(GregorianCalendar calendar, Context context) {
        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    /**
     * Formats day of month followed by the month name.
     *
     * @param calendar  {@link GregorianCalendar} instance
     * @param shortDate Date in short form
     * @return Date in format either short or long
     */
    private static String formatDayMonth(GregorianCalendar calendar, boolean shortDate, Context context) {
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        StringBuffer result = new StringBuffer();
        // A short date selects LENGTH_LONG and a long date LENGTH_MEDIUM; the flag is only used on
        // the non-short branch.
        int dateFlags = shortDate ? DateUtils.LENGTH_LONG : DateUtils.LENGTH_MEDIUM;
        result.append(dayOfMonth).append(' ');
        if (!shortDate) {
            result.append(DateUtils.getMonthString(month, dateFlags));
        } else {
            result.append(context.getResources().getStringArray(R.array.entryvalues_months_format_date)[month]);
        }

        return result.toString();
    }

    /**
     * Formats date to it's standard local representation
     *
     * @param calendar {@link GregorianCalendar} instance
     * @return Date in local format
     */
    private static String formatDate(GregorianCalendar calendar, Context context) {
        return DateFormat.getDateFormat(context).format(calendar.getTime());
    }

    public String formatDateTime(long millis, Context context) {
        // Zero and negative timestamps format as an empty string instead of a date.
        if (millis <= 0) {
            return "";
        }
        int dateFlags = android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_SHOW_DATE;
        return android.text.format.DateUtils.formatDateTime(context, millis, dateFlags);
    }

    /**
     * Formats message date relatively, depending on when the message was sent:
     * <ul>
     * <li>if message sent today, time in (<i>24 hours</i> mode) or <i>am/pm</i> mode will be shown</li>
     * <li>if message sent on another day of the current year, day and month will be shown</li>
     * <li>otherwise the date in local format will be shown</li>
     * </ul>
     *
     * @param messageTimeMillis Message time in milliseconds
     * @return Time or Date string depending on time/date difference in current time
     */
    public String formatRelative(long messageTimeMillis, Context context) {
        messageCalendar.setTimeInMillis(messageTimeMillis);
        nowCalendar.setTimeInMillis(System.currentTimeMillis());

        // Year is compared first, so the day-of-year check below only ever compares days within
        // the same year.
        if (messageCalendar.get(Calendar.YEAR) != nowCalendar.get(Calendar.YEAR)) {
            return formatDate(messageCalendar, context);
        } else {
            if (messageCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
                return formatTime(messageCalendar, context);
            }

            // Passes shortDate=false, which takes the DateUtils month name branch and never
            // touches the null context.
            return formatDayMonth(messageCalendar, false, null);
        }
    }

    public static String formatFullDate(long dateMillis) {
        SimpleDateFormat format;
        // Only the exact ru_RU locale gets the 24-hour pattern with the year suffix; other locales
        // get the 12-hour KK:mma pattern.
        if (Locale.getDefault().equals(new Locale("ru", "RU"))) {
            format = new SimpleDateFormat("EEEE, dd MMMM yyyy'г.', HH:mm ZZZZZ", Locale.getDefault());
        } else {
            format = new SimpleDateFormat("EEEE, dd MMMM yyyy, KK:mma ZZZZZ", Locale.getDefault());
        }
        // A new SimpleDateFormat is built per call because instances are not thread-safe.
        return format.format(dateMillis);
    }
}
