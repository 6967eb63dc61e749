package com.dalralin.backup.server.om.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.quartz.CronExpression;

/**
 * A schedule in the 7-field cron form (seconds minutes hours day-of-month month day-of-week year).
 * '?' in both day fields means any day.
 */
@Embeddable
public class CrontabEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "CRONTAB")
    private String crontab;

    protected CrontabEntry() {
    }

    public CrontabEntry(String crontab) throws ParseException {
        toCronExpression(crontab);
        this.crontab = crontab;
    }

    private static CronExpression toCronExpression(String crontab) throws ParseException {
        String[] fields = crontab.trim().split("\\s+");
        if (fields.length != 7) {
            throw new ParseException("Crontab entry needs 7 fields: " + crontab, 0);
        }
        if (fields[3].equals("?") && fields[5].equals("?")) {
            fields[3] = "*";
        }
        return new CronExpression(String.join(" ", fields));
    }

    /** the first time after the given one that the schedule names, or null when there is none */
    public Date getNextTimeAfter(Date date) {
        try {
            return toCronExpression(crontab).getNextValidTimeAfter(date);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return crontab;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CrontabEntry && crontab.equals(((CrontabEntry) o).crontab);
    }

    @Override
    public int hashCode() {
        return crontab.hashCode();
    }
}
