/*
 * Builds a CrontabEntry from a seven-field cron string made from a frequency and its chosen
 * minutes, hours, days or months. Each static factory makes a fresh builder, fills only the fields
 * its frequency reads, sets the frequency type and calls getCrontabEntry. That method dispatches
 * on the type to one per-frequency method. Each of those methods formats CRON_FORMAT_STRING with
 * the first field fixed at 0 and the last at *, and passes any set of values through
 * condenseValues. The on-demand entry is parsed once and shared.
 */
package com.dalralin.backup.server.om.util;

import com.dalralin.backup.server.om.entity.CrontabEntry;
import com.dalralin.backup.server.om.task.FrequencyType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CrontabEntryBuilder {
	
	/**
	 * The slots are filled in this order: seconds (always 0), minutes, hours, day of month, month,
	 * day of week, and year (always *).
	 */
	static final String CRON_FORMAT_STRING = "%s %s %s %s %s %s %s";
	static CrontabEntry ON_DEMAND_CRONTAB_ENTRY;
	static {
		try {
			// This is parsed once when the class loads, so a ParseException here surfaces as an
			// ExceptionInInitializerError and the class cannot be used.
			ON_DEMAND_CRONTAB_ENTRY = new CrontabEntry("* * * ? * ? *");
		}
		catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * Every call returns the same shared instance, as the NOW case in getCrontabEntry does.
	 */
	public static CrontabEntry getOnDemandEntry() {
		return ON_DEMAND_CRONTAB_ENTRY;
	}
	
	/**
	 * Only minutelyValue is read for this frequency; for example, 15 yields "0 0/15 * ? * ? *".
	 */
	public static CrontabEntry getMinutelyEntry(Integer minutelyValue) {
		CrontabEntryBuilder ceb = new CrontabEntryBuilder();
		ceb.minutelyValue = minutelyValue;
		ceb.setFrequencyType(FrequencyType.MINUTELY);
		
		return ceb.getCrontabEntry();
	}
	
	public static CrontabEntry getHourlyEntry(Integer startingMinute) {
		CrontabEntryBuilder ceb = new CrontabEntryBuilder();
		ceb.startingMinute = startingMinute;
		ceb.setFrequencyType(FrequencyType.HOURLY);
		
		return ceb.getCrontabEntry();
	}
	
	/**
	 * hoursOfDay must be non-null because the daily method calls toArray on it; an empty set
	 * becomes * in the hours field.
	 */
	public static CrontabEntry getDailyEntry(Integer startingMinute, Set<Integer> hoursOfDay) {
		CrontabEntryBuilder ceb = new CrontabEntryBuilder();
		ceb.startingMinute = startingMinute;
		ceb.hoursOfDay = hoursOfDay;
		ceb.setFrequencyType(FrequencyType.DAILY);
		
		return ceb.getCrontabEntry();
	}
	
	public static CrontabEntry getWeeklyEntry(Integer startingMinute, Integer startingHour, Set<Integer> daysOfWeek) {
		CrontabEntryBuilder ceb = new CrontabEntryBuilder();
		ceb.startingMinute = startingMinute;
		ceb.startingHour = startingHour;
		ceb.daysOfWeek = daysOfWeek;
		ceb.setFrequencyType(FrequencyType.WEEKLY);
		
		return ceb.getCrontabEntry();
	}
	
	public static CrontabEntry getMonthlyEntry(Integer startingMinute, Integer startingHour, Set<Integer> daysOfMonth) {
		CrontabEntryBuilder ceb = new CrontabEntryBuilder();
		ceb.startingMinute = startingMinute;
		ceb.startingHour = startingHour;
		ceb.daysOfMonth = daysOfMonth;
		
		ceb.setFrequencyType(FrequencyType.MONTHLY);
		
		return ceb.getCrontabEntry();
	}
	
	/**
	 * Unlike the monthly factory's set, this takes a single day of month, while the months go
	 * through condenseValues.
	 */
	public static CrontabEntry getYearlyEntry(Integer startingMinute, Integer startingHour, 
			Integer dayOfMonth, Set<Integer> monthsOfYear) {
		
		CrontabEntryBuilder ceb = new CrontabEntryBuilder();
		ceb.startingMinute = startingMinute;
		ceb.startingHour = startingHour;
		ceb.dayOfMonth = dayOfMonth;
		ceb.monthsOfYear = monthsOfYear;
		
		ceb.setFrequencyType(FrequencyType.YEARLY);
		
		return ceb.getCrontabEntry();
	}

	protected FrequencyType frequencyType;

	protected Integer minutelyValue;
	protected Integer startingMinute;
	protected Integer startingHour;
	protected Integer dayOfMonth;
	
	protected Set<Integer> hoursOfDay;
	protected Set<Integer> daysOfWeek;
	protected Set<Integer> daysOfMonth;
	protected Set<Integer> monthsOfYear;

	public FrequencyType getFrequencyType() {
		return frequencyType;
	}

	public void setFrequencyType(FrequencyType frequencyType) {
		this.frequencyType = frequencyType;
	}

	public Integer getMinutelyValue() {
		return minutelyValue;
	}

	public void setMinutelyValue(Integer minutelyValue) {
		this.minutelyValue = minutelyValue;
	}
	
	public Integer getStartingMinute() {
		return startingMinute;
	}
	
	public void setStartingMinute(Integer startingMinute) {
		this.startingMinute = startingMinute;
	}
	
	public Integer getStartingHour() {
		return startingHour;
	}

	public void setStartingHour(Integer startingHour) {
		this.startingHour = startingHour;
	}

	public Set<Integer> getHoursOfDay() {
		return hoursOfDay;
	}
	public void setHoursOfDay(Set<Integer> hoursOfDay) {
		this.hoursOfDay = hoursOfDay;
	}
	public Set<Integer> getDaysOfWeek() {
		return daysOfWeek;
	}
	public void setDaysOfWeek(Set<Integer> daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}
	public Set<Integer> getDaysOfMonth() {
		return daysOfMonth;
	}
	public void setDaysOfMonth(Set<Integer> daysOfMonth) {
		this.daysOfMonth = daysOfMonth;
	}
	public Integer getDayOfMonth() {
		return dayOfMonth;
	}
	public void setDayOfMonth(Integer dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}
	public Set<Integer> getMonthsOfYear() {
		return monthsOfYear;
	}
	public void setMonthsOfYear(Set<Integer> monthsOfYear) {
		this.monthsOfYear = monthsOfYear;
	}
	
	public CrontabEntry getCrontabEntry() {
		try {
			// A null frequencyType throws NullPointerException at this switch, so the default
			// branch is reached only for constants not listed here.
			switch (frequencyType) {
				case NOW:
					return ON_DEMAND_CRONTAB_ENTRY;
				case MINUTELY:
					return getMinutelyCrontabEntry();
				case HOURLY:
					return getHourlyCrontabEntry();
				case DAILY:
					return getDailyCrontabEntry();
				case WEEKLY:
					return getWeeklyCrontabEntry();
				case MONTHLY:
					return getMonthlyCrontabEntry();
				case YEARLY:
					return getYearlyCrontabEntry();
				default:
					throw new IllegalStateException("Frequency type has not been set");
			}
			
		}
		catch (ParseException e) {
			// Wraps the checked ParseException so neither callers nor the static factories need a
			// throws clause.
			throw new RuntimeException(e);
		}
		
	}

	protected CrontabEntry getMinutelyCrontabEntry() throws ParseException {
		return new CrontabEntry(String.format(CRON_FORMAT_STRING
				,0
				,"0/" + minutelyValue
				,"*"
				,"?"
				,"*"
				,"?"
				,"*"));
	}
	
	/**
	 * For example, startingMinute 30 gives "0 30 * ? * ? *", which fires once an hour at that
	 * minute.
	 */
	protected CrontabEntry getHourlyCrontabEntry() throws ParseException {
		return new CrontabEntry(String.format(CRON_FORMAT_STRING
				, 0
				, this.startingMinute
				, "*"
				, "?"
				, "*"
				, "?"
				, "*"));
	}
	
	/**
	 * For example, minute 5 and hours {9,10,11,17} give "0 5 9-11,17 ? * ? *".
	 */
	protected CrontabEntry getDailyCrontabEntry() throws ParseException {
		return new CrontabEntry(String.format(CRON_FORMAT_STRING
				, 0
				, this.startingMinute
				, condenseValues(hoursOfDay.toArray(new Integer[]{}))
				, "?"
				, "*"
				, "?"
				, "*"));
	}
	
	/**
	 * For example, minute 0, hour 2 and days {2,6} give "0 0 2 ? * 2,6 *", with day of month set
	 * to ?.
	 */
	protected CrontabEntry getWeeklyCrontabEntry() throws ParseException {
		return new CrontabEntry(String.format(CRON_FORMAT_STRING
				, 0
				, this.startingMinute
				, this.startingHour
				, "?"
				, "*"
				, condenseValues(daysOfWeek.toArray(new Integer[]{}))
				, "*"));
	}
	
	/**
	 * For example, minute 30, hour 1 and days {1,15} give "0 30 1 1,15 * ? *", with day of week
	 * set to ?.
	 */
	protected CrontabEntry getMonthlyCrontabEntry() throws ParseException {
		return new CrontabEntry(String.format(CRON_FORMAT_STRING
				, 0
				, this.startingMinute
				, this.startingHour
				, condenseValues(daysOfMonth.toArray(new Integer[]{}))
				, "*"
				, "?"
				, "*"));
	}
	
	protected CrontabEntry getYearlyCrontabEntry() throws ParseException {
		return new CrontabEntry(String.format(CRON_FORMAT_STRING
				, 0
				, this.startingMinute
				, this.startingHour
				, this.dayOfMonth
				, condenseValues(monthsOfYear.toArray(new Integer[]{}))
				, "?"
				, "*"));
	}
	
	/*
	 * Sorts the values and joins runs of consecutive numbers into ranges,
	 * e.g. 1,2,3,5 becomes "1-3,5". No values gives "*".
	 */
	protected String condenseValues(Integer[] values) {
		List<Integer> intList = new ArrayList<Integer>();
		for (int i = 0; i < values.length; i++) {
			intList.add(values[i]);
		}
		
		if (intList.isEmpty()) {
			return "*";
		}
		
		// A Set gives no order, and the run detection below needs the values in ascending order.
		Collections.sort(intList);
		
		Integer rangeStart = null;
		Integer rangeEnd = null;
		
		List<String> ranges = new ArrayList<String>();
		
		for (Integer i = 0; i < intList.size(); i++) {
			
			// The first value opens a run that starts and ends at itself.
			if (rangeStart == null) {
				rangeStart = intList.get(i);
				rangeEnd = intList.get(i);
			}
			else if (intList.get(i) == rangeEnd + 1) {
				// This value is exactly one above rangeEnd, so the open run grows instead of being
				// emitted.
				rangeEnd = intList.get(i);
			}
			else {
				// A gap closes the run, which is written as start-end or as a single number, and
				// then the current value opens a new run; for [3,4,7], the value 7 closes "3-4".
				if (rangeStart != rangeEnd) {
					ranges.add(rangeStart + "-" + rangeEnd);
				}
				else {
					ranges.add(rangeStart.toString());
				}
				rangeStart = intList.get(i);
				rangeEnd = intList.get(i);
			}
		}
		
		// The last run is never closed inside the loop, so it is emitted here; rangeStart is
		// non-null because the empty case has already returned, and for [3,4,7] this adds "7".
		if (rangeStart != rangeEnd) {
			ranges.add(rangeStart + "-" + rangeEnd);
		}
		else {
			ranges.add(rangeStart.toString());
		}
		
		Iterator<String> rangesIter = ranges.iterator();
		StringBuffer answer = new StringBuffer();
		// Commas go only between ranges, giving "3-4,7".
		while (rangesIter.hasNext()) {
			answer.append(rangesIter.next());
			if (rangesIter.hasNext()) {
				answer.append(",");
			}
		}
		
		return answer.toString();
	}	
}
