/*
 * Pairs a ScheduledTask with an owner and a calendar day, since ScheduledTask itself carries only
 * times of day. All three fields are final and set once by the constructor.
 */
package com.example.taskmanagement.utils;

import com.example.taskmanagement.models.ScheduledTask;

import java.time.LocalDate;

/**
 * One line of schedule_output.txt: whose slot it is and on which day.
 */
public class ScheduledTaskWithUser {
    private final String username;
    private final LocalDate date;
    private final ScheduledTask scheduledTask;

    public ScheduledTaskWithUser(String username, LocalDate date, ScheduledTask scheduledTask) {
        this.username = username;
        this.date = date;
        this.scheduledTask = scheduledTask;
    }

    public String getUsername() {
        return username;
    }

    public LocalDate getDate() {
        return date;
    }

    public ScheduledTask getScheduledTask() {
        return scheduledTask;
    }
}
