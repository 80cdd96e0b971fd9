package gpstime;

import java.util.Locale;

/**
 * A helper class to convert a Unix time in milliseconds to GPS week time.
 */
public class GpsWeekTime {

    /**
     * Constructor that creates a new converter for a given time in milliseconds.
     *
     * @param timeMillisUtc Time from {@link System#currentTimeMillis()}
     */
    public GpsWeekTime(long timeMillisUtc) {
        // Fields are set only here, so an instance stays fixed at the time it was built.
        updateFromMillis(timeMillisUtc);
    }

    private int weekRound; // GPS round value (number of times GPS week numbers roll over after 1024 weeks)
    private int weekNumber; // GPS week number within the current round
    private int weekSecond; // Seconds after 00:00:00.0 on the first day in a GPS week
    private long totalSeconds; // Total seconds after 00:00:00.0 Jan 6, 1980

    /**
     * Order matters: every week field is derived from totalSeconds, which must be set first. The
     * millisecond part is dropped by the division. For example, totalSeconds 1000000 gives week 1,
     * weekSecond 395200, weekNumber 1 and weekRound 0.
     */
    private void updateFromMillis(long timeMillisUtc) {
        // Convert to GPS time

        // Number of seconds between January 6th, 1980 and January 1st, 1970 in UNIX time.
        final long GPS_EPOCH_SECONDS = 315964800;

        // GPS time does not observe leap seconds, so a fixed offset from UTC is added.
        final int GPS_LEAP_SECONDS = 18;

        // Total number of seconds since January 6th, 1980 to present.
        totalSeconds = GPS_LEAP_SECONDS + (timeMillisUtc / 1000L) - GPS_EPOCH_SECONDS;

        // Number of seconds in a week.
        final long SECONDS_IN_WEEK = 604800;

        // Total number of GPS weeks since January 6th, 1980 to present.
        final int gpsWeeks = (int)(totalSeconds / SECONDS_IN_WEEK);

        // Total number of seconds in the current GPS week.
        weekSecond = (int)(totalSeconds % SECONDS_IN_WEEK);

        // Number of weeks into the current GPS week round.
        weekNumber = (gpsWeeks % 1024);

        // Current GPS week round.
        weekRound = gpsWeeks / 1024;
    }

    /**
     * @return The GPS week number within the current round (range 0-1023)
     */
    public int getWeekNumber() {
        return weekNumber;
    }

    /**
     * @return The GPS round value, i.e. number of times GPS week numbers roll over after 1024 weeks
     */
    public int getWeekRound() {
        return weekRound;
    }

    /**
     * @return The total elapsed seconds after January 6, 1980, 00:00:00.0 (includes leap second correction)
     */
    public long getTotalSeconds() {
        return totalSeconds;
    }

    /**
     * @return The number of seconds after the week start in the current GPS week
     */
    public int getWeekSecond() {
        return weekSecond;
    }

    /**
     * Rounds weekSecond down to a whole day. For example, 395200 gives 345600, the start of day 4.
     */
    public int getDayStartSecond() {
        final int secondsInDay = 86400; // 24 hours * 60 minutes * 60 seconds

        // Number of seconds at the start of the current GPS day
        int dayStartSeconds = (weekSecond / secondsInDay) * secondsInDay;
        return dayStartSeconds;
    }

    @Override
    public String toString() {
        // A fixed locale keeps the digits ASCII whatever the device's default locale is.
        return String.format(Locale.ENGLISH, "weekRound: %d weekNumber = %d weekSecond: %d",
                weekRound,
                weekNumber,
                weekSecond);
    }
}
