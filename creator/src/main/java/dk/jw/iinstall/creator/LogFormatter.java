/*
 * Formats each log record as one line: the record's time as year-month-day hour:minute:second, a
 * comma, the level, a colon, the message and a newline.
 */
package dk.jw.iinstall.creator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

//
// Class for formatting Logger output
//
final class LogFormatter extends Formatter {

	//
	// Constructor
	//
	LogFormatter(@SuppressWarnings("unused") iinstcrt creator) {
		super();
	}

	// Custom format for log-entries
	public final String format(final LogRecord record) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(record.getMillis());
		// The record's raw message is used, so any log parameters are not filled in.
		return format.format(cal.getTime()) + ", " + record.getLevel() + ": " + record.getMessage() + "\n";
	}
}
