/*
 * Holds a rule for when a new file should be started (never, at a fixed time each day, or after a
 * fixed interval) and turns it into a checker object. Settings come from the factory methods or
 * from fromPrefs parsing text such as "DAILY 06:30:00", and toPrefs writes them back in that form.
 * createFileChangeChecker hands out a checker that must be armed with startChecking before
 * isNewFileNeeded is polled; each true result re-arms it for the next change.
 */
package de.galrivio.sopas.terminalfx.internal.common;

import java.text.MessageFormat;
import java.util.Calendar;

public class FileChangeSetting {
    public static enum Mode {
        NEVER, DAILY, EVERY;
    }

    public static interface IFileChangeChecker {
        void startChecking();

        boolean isNewFileNeeded();
    }

    private static final class NoFilechangeChecker implements IFileChangeChecker {
        @Override
        public void startChecking() {
        }

        @Override
        public boolean isNewFileNeeded() {
            return false;
        }
    }

    /**
     * Fires once the interval since the last arming has passed; the next deadline is measured from
     * the poll that fired, not from the old deadline, so late polls shift the schedule.
     */
    private static final class IntervalChecker implements IFileChangeChecker {
        private long m_nextEvent;

        private final long m_intervalInMillis;

        IntervalChecker(int hours, int minutes, int seconds) {
            // Long arithmetic keeps large values from overflowing int, e.g. 1 h 30 min 0 s gives
            // (60 + 30) * 60 * 1000 = 5,400,000 ms.
            m_intervalInMillis = ((hours * 60L + minutes) * 60L + seconds) * 1000L;
        }

        @Override
        public void startChecking() {
            m_nextEvent = m_intervalInMillis + System.currentTimeMillis();
        }

        @Override
        public boolean isNewFileNeeded() {
            // Strictly greater, so a poll landing exactly on the deadline still returns false.
            if (System.currentTimeMillis() > m_nextEvent) {
                startChecking();
                return true;
            } else
                return false;
        }
    }

    private static class TimeOfDayChecker implements IFileChangeChecker {
        private final int m_hours;
        private final int m_minutes;
        private final int m_seconds;
        /**
         * Stays null until startChecking sets it, which is why a checker must be armed before
         * polling.
         */
        private Calendar m_nextFileChange;

        public TimeOfDayChecker(int hours, int minutes, int seconds) {
            m_hours = hours;
            m_minutes = minutes;
            m_seconds = seconds;
        }

        @Override
        public void startChecking() {
            Calendar now = Calendar.getInstance();
            m_nextFileChange = (Calendar) now.clone();
            // Lenient mode lets an hour of 24 or more, or a day past the month's end, roll into
            // the next day or month instead of failing; the milliseconds of the current time are
            // kept.
            m_nextFileChange.setLenient(true);
            m_nextFileChange.set(Calendar.HOUR_OF_DAY, m_hours);
            m_nextFileChange.set(Calendar.MINUTE, m_minutes);
            m_nextFileChange.set(Calendar.SECOND, m_seconds);

            int hours = now.get(Calendar.HOUR_OF_DAY);
            int minutes = now.get(Calendar.MINUTE);
            int seconds = now.get(Calendar.SECOND);

            // Compares wall-clock fields: at 14:00:00 with a target of 06:30:00 the target has
            // already passed, so it moves to tomorrow; an exactly equal time also counts as
            // passed.
            final boolean isToday = hours < m_hours || (hours == m_hours && minutes < m_minutes)
                    || (hours == m_hours && minutes == m_minutes && seconds < m_seconds);

            if (!isToday) {
                moveNextFileChangeToTomorrow();
            }
        }

        @Override
        public boolean isNewFileNeeded() {
            Calendar now = Calendar.getInstance();
            if (now.after(m_nextFileChange)) {
                moveNextFileChangeToTomorrow();
                return true;
            } else
                return false;
        }

        /**
         * Adds one day through DAY_OF_MONTH; with leniency, 31 January plus one becomes 1
         * February.
         */
        private void moveNextFileChangeToTomorrow() {
            int day = m_nextFileChange.get(Calendar.DAY_OF_MONTH);
            m_nextFileChange.set(Calendar.DAY_OF_MONTH, day + 1);
        }
    }

    private static final IFileChangeChecker NO_FILECHANGE_CHECKER = new NoFilechangeChecker();

    /**
     * NEVER ignores the time fields, so one shared instance serves as both the empty setting and
     * DEFAULT.
     */
    private static final FileChangeSetting NO_FILECHANGE_SETTING = new FileChangeSetting(Mode.NEVER, 0, 0, 0);

    public static final FileChangeSetting DEFAULT = NO_FILECHANGE_SETTING;

    public static FileChangeSetting createNoFileChange() {
        return NO_FILECHANGE_SETTING;
    }

    public static FileChangeSetting createDailyFileChange(int hours, int minutes, int seconds) {
        return new FileChangeSetting(Mode.DAILY, hours, minutes, seconds);
    }

    public static FileChangeSetting createIntervalFileChange(int hours, int minutes, int seconds) {
        return new FileChangeSetting(Mode.EVERY, hours, minutes, seconds);
    }

    private final Mode m_mode;
    private final int m_hours;
    private final int m_minutes;
    private final int m_seconds;

    /**
     * Carries surplus seconds into minutes and minutes into hours, leaving hours uncapped: (1, 59,
     * 75) becomes seconds 15, minutes 0, hours 2.
     */
    private FileChangeSetting(Mode mode, int hours, int minutes, int seconds) {
        m_mode = mode;
        m_seconds = seconds % 60;
        int mins = minutes + seconds / 60;
        m_minutes = mins % 60;
        m_hours = hours + mins / 60;
    }

    public Mode getMode() {
        return m_mode;
    }

    public int getHours() {
        return m_hours;
    }

    public int getMinutes() {
        return m_minutes;
    }

    public int getSeconds() {
        return m_seconds;
    }

    /**
     * DAILY and EVERY get a new checker per call because checkers hold their own deadline; NEVER
     * reuses the stateless shared checker.
     */
    public IFileChangeChecker createFileChangeChecker() {
        switch (m_mode) {
            case DAILY:
                return new TimeOfDayChecker(m_hours, m_minutes, m_seconds);
            case EVERY:
                return new IntervalChecker(m_hours, m_minutes, m_seconds);
            default:
                return NO_FILECHANGE_CHECKER;
        }
    }

    /**
     * "EVERY 01:00:00" splits on space and colon into four parts; extra parts are ignored, while
     * an unknown mode or a non-numeric field throws IllegalArgumentException
     * (NumberFormatException included) and falls back to DEFAULT.
     */
    public static FileChangeSetting fromPrefs(String string) {
        if (string == null)
            return DEFAULT;
        String[] split = string.split("[ :]");
        try {
            final Mode mode = Mode.valueOf(split[0]);
            if (mode == Mode.NEVER)
                return NO_FILECHANGE_SETTING;
            if (split.length < 4)
                return DEFAULT;
            final int hours = Integer.parseInt(split[1]);
            final int minutes = Integer.parseInt(split[2]);
            final int seconds = Integer.parseInt(split[3]);
            return new FileChangeSetting(mode, hours, minutes, seconds);
        } catch (IllegalArgumentException e) {
            return DEFAULT;
        }
    }

    public String toPrefs() {
        final StringBuilder prefs = new StringBuilder(m_mode.name());
        if (m_mode != Mode.NEVER) {
            // Pads each field to two digits, so hours 2, minutes 5, seconds 0 give " 02:05:00",
            // which fromPrefs reads back.
            final String timeInfo = MessageFormat.format(" {0,number,00}:{1,number,00}:{2,number,00}", m_hours, m_minutes, m_seconds);
            prefs.append(timeInfo);
        }
        return prefs.toString();
    }

    /**
     * Uses the normalized fields, so (0, 0, 90) and (0, 1, 30) hash and compare as equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + m_hours;
        result = prime * result + m_minutes;
        result = prime * result + (m_mode == null ? 0 : m_mode.hashCode());
        result = prime * result + m_seconds;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FileChangeSetting other = (FileChangeSetting) obj;
        if (m_hours != other.m_hours)
            return false;
        if (m_minutes != other.m_minutes)
            return false;
        if (m_mode == null) {
            if (other.m_mode != null)
                return false;
        } else if (!m_mode.equals(other.m_mode))
            return false;
        if (m_seconds != other.m_seconds)
            return false;
        return true;
    }
}
