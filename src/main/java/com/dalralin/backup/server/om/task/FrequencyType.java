package com.dalralin.backup.server.om.task;

public enum FrequencyType {
    NOW, MINUTELY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY;

    /** the crontab of a task that runs on demand */
    public static String getNOWCrontabString() {
        return "* * * ? * ? *";
    }
}
