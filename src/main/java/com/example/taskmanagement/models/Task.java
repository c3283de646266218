/*
 * Holds one task's fields as plain mutable state. The constructor sets every field except order,
 * which stays 0 until setOrder assigns it. creator and arrivalTime have no setter, so they are
 * fixed once the task is built. Readers such as TaskListPane pick fields by type: when getType()
 * equals "Business", priority and deadline are shown; any other type shows repeat days and hour of
 * day.
 */
package com.example.taskmanagement.models;

import java.time.LocalDateTime;

/**
 * One task of one user. "Business" tasks use deadline and priority; "Other" tasks use date, hour
 * of day and repeat days. Saved to tasks.json field by field.
 */
public class Task {
    /**
     * Last order handed out; the form pre-increments it for each saved task.
     */
    public static int counter = 0;

    private String title;
    private String description;
    private LocalDateTime date;
    private LocalDateTime deadline;
    private LocalDateTime arrivalTime;
    private int priority;
    private int duration; // Hours
    private String creator;
    /**
     * TaskListPane compares this with equals against "Business", so spelling and case decide the
     * branch, and a null type throws there.
     */
    private String type;
    private int hourOfDay;
    private int repeatDays;
    /**
     * Left at 0 by the constructor; only setOrder changes it.
     */
    private int order;

    /**
     * Three LocalDateTimes and four ints sit side by side here, so swapped arguments still
     * compile. deadline may be null for non-Business tasks, but TaskListPane formats it for
     * Business ones.
     */
    public Task(String title, String description, LocalDateTime date, LocalDateTime deadline, LocalDateTime arrivalTime,
                int priority, int duration, String creator, String type, int hourOfDay, int repeatDays) {
        this.title = title;
        this.description = description;
        this.date = date;
        this.deadline = deadline;
        this.arrivalTime = arrivalTime;
        this.priority = priority;
        this.duration = duration;
        this.creator = creator;
        this.type = type;
        this.hourOfDay = hourOfDay;
        this.repeatDays = repeatDays;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public void setDate(LocalDateTime date) {
        this.date = date;
    }

    public LocalDateTime getDeadline() {
        return deadline;
    }

    public void setDeadline(LocalDateTime deadline) {
        this.deadline = deadline;
    }

    public LocalDateTime getArrivalTime() {
        return arrivalTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCreator() {
        return creator;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(int repeatDays) {
        this.repeatDays = repeatDays;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
