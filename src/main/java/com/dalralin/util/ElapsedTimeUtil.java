/*
 * Formats a millisecond duration as a short string of day, hour, minute and second counts. Unit
 * labels come from Msg.createMsg, with defaults taken from the annotations. For example, 3,723,456
 * ms gives 0 days, 1 hour, 2 minutes and 3 seconds, printed as "1h 2m 3s".
 */
package com.dalralin.util;

import mazz.i18n.Msg;
import mazz.i18n.annotation.I18NMessage;

public class ElapsedTimeUtil {
	@I18NMessage("d")
	public static final String DAYS_ABBRV = "Labels.UI.days-abbrv";
	@I18NMessage("h")
	public static final String HOURS_ABBRV = "Labels.UI.hours-abbrv";
	@I18NMessage("m")
	public static final String MINUTES_ABBRV = "Labels.UI.minutes-abbrv";
	@I18NMessage("s")
	public static final String SECONDS_ABBRV = "Labels.UI.seconds-abbrv";

	protected static final long MILLIS_IN_DAY = 86400000L;
	protected static final long MILLIS_IN_HOUR = 3600000L;
	protected static final long MILLIS_IN_MINUTE = 60000L;
	protected static final long MILLIS_IN_SECOND = 1000L;

	public static String getElapsedTimeString(final Long elapsedMillis) {
		// A null duration gives an empty string, not a "0s" label.
		if (elapsedMillis == null) {
			return "";
		}
		// Each step takes off whole units and passes the remainder down to the next smaller unit.
		final Long days = (elapsedMillis - elapsedMillis % MILLIS_IN_DAY) / MILLIS_IN_DAY;
		final Long afterDays = elapsedMillis - days * MILLIS_IN_DAY;
		final Long hours = (afterDays - afterDays % MILLIS_IN_HOUR) / MILLIS_IN_HOUR;
		final Long afterHours = afterDays - hours * MILLIS_IN_HOUR;
		final Long minutes = (afterHours - afterHours % MILLIS_IN_MINUTE) / MILLIS_IN_MINUTE;
		final Long afterMinutes = afterHours - minutes * MILLIS_IN_MINUTE;
		final Long seconds = afterMinutes / MILLIS_IN_SECOND;
		final Long afterSeconds = afterMinutes - seconds * MILLIS_IN_SECOND;
		final StringBuilder sb = new StringBuilder("");
		if (days > 0L) {
			sb.append(days).append(Msg.createMsg(ElapsedTimeUtil.DAYS_ABBRV, new Object[0]).toString()).append(" ");
		}
		// Once a larger unit is shown, smaller units print even when zero: 1 day plus 5 s gives
		// "1d 0h 0m 5s".
		if (days > 0L || hours > 0L) {
			sb.append(hours).append(Msg.createMsg(ElapsedTimeUtil.HOURS_ABBRV, new Object[0]).toString()).append(" ");
		}
		if (days > 0L || hours > 0L || minutes > 0L) {
			sb.append(minutes).append(Msg.createMsg(ElapsedTimeUtil.MINUTES_ABBRV, new Object[0]).toString()).append(" ");
		}
		sb.append(seconds);
		// Milliseconds are printed only when the duration is under a minute, padded to three
		// digits: 5,007 ms gives "5.007s".
		if (days == 0L && hours == 0L && minutes == 0L) {
			sb.append(".").append(String.format("%03d", afterSeconds));
		}
		sb.append(Msg.createMsg(ElapsedTimeUtil.SECONDS_ABBRV, new Object[0]).toString());
		return sb.toString();
	}
}
