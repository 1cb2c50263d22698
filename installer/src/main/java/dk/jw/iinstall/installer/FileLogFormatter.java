/*
 * Renders each record written to the install log file as one newline-terminated line of timestamp,
 * level and message, in the same layout the console formatter uses.
 */
package dk.jw.iinstall.installer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

final class FileLogFormatter extends Formatter {

    /**
     * Nothing is taken from the listener passed in.
     */
    FileLogFormatter(final NextButtonListener parent) {
        // Empty
    }

    public final String format(final LogRecord record) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Calendar calendar = new GregorianCalendar();

        // The record's epoch milliseconds go into a calendar in the default time zone, so the
        // logged time is local time.
        calendar.setTimeInMillis(record.getMillis());

        return dateFormat.format(calendar.getTime()) + ", " + record.getLevel() + ": " + record.getMessage() + "\n";
    }

}
