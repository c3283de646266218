package com.example.taskmanagement.models;

import java.time.Duration;
import java.time.LocalTime;

/**
 * A task placed in one time slot of a day.
 */
public class ScheduledTask {
    private final Task task;
    private final LocalTime startTime;
    private final LocalTime endTime;

    public ScheduledTask(Task task, LocalTime startTime, LocalTime endTime) {
        this.task = task;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Task getTask() {
        return task;
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    /**
     * Whole hours of the slot. LocalTime wraps at midnight, so a slot from 20:00 to 02:00 is 6
     * hours and one that ends at its own start is 24.
     */
    public int getDuration() {
        int hours = (int) Duration.between(startTime, endTime).toHours();
        return hours > 0 ? hours : hours + 24;
    }
}
