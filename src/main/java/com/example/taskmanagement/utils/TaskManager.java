/*
 * Keeps each user's task list in memory and writes the whole map to tasks.json through Gson, with
 * a LocalDateTime adapter, after every change. Adding, editing and deleting also tell the linked
 * Schedule to rebuild and the linked CalendarView to refresh, but only once those have been set
 * through the setters. loadTasks merges the file's contents into the map, and Schedule reads that
 * same map when it rebuilds.
 */
package com.example.taskmanagement.utils;

import com.example.taskmanagement.components.CalendarView;
import com.example.taskmanagement.models.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskManager {
    /**
     * The key is the username, and each list keeps its tasks in insertion order, so editTask and
     * deleteTask indexes refer to positions in this list.
     */
    private final Map<String, List<Task>> userTasks = new HashMap<>();
    private Schedule schedule;
    private CalendarView calendarView;

    /**
     * Returns the live map, not a copy, and Schedule.rescheduleAll flattens its values into one
     * list.
     */
    public Map<String, List<Task>> getAllTasks() {
        return userTasks;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setCalendarView(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    public void addTask(String username, Task task) {
        userTasks.computeIfAbsent(username, k -> new ArrayList<>()).add(task);
        saveTasks();
        // Saving comes first and rescheduling second, so the calendar refresh that follows shows
        // the rebuilt schedule.
        if (schedule != null) {
            schedule.onTaskChanged();
        }
        if (calendarView != null) {
            calendarView.refresh();
        }
    }

    public void editTask(String username, int taskIndex, Task updatedTask) {
        List<Task> tasks = userTasks.get(username);
        // An unknown user or an index out of range does nothing at all: nothing is saved,
        // rescheduled or refreshed.
        if (tasks != null && taskIndex >= 0 && taskIndex < tasks.size()) {
            tasks.set(taskIndex, updatedTask);
            saveTasks();
            if (schedule != null) {
                schedule.onTaskChanged();
            }
            if (calendarView != null) {
                calendarView.refresh();
            }
        }
    }

    public void deleteTask(String username, int taskIndex) {
        List<Task> tasks = userTasks.get(username);
        if (tasks != null && taskIndex >= 0 && taskIndex < tasks.size()) {
            tasks.remove(taskIndex);
            saveTasks();
            if (schedule != null) {
                schedule.onTaskChanged();
            }
            if (calendarView != null) {
                calendarView.refresh();
            }
        }
    }

    public List<Task> getTasks(String username) {
        // For an unknown user this returns a new empty list that is never stored, so adding to it
        // changes neither the map nor the file.
        return userTasks.getOrDefault(username, new ArrayList<>());
    }

    public void clearTasks(String username) {
        userTasks.remove(username);
        saveTasks();
    }

    private void saveTasks() {
        // Each call rewrites the whole file. An IOException is only logged, and the in-memory
        // tasks stay as they are.
        try (Writer writer = new FileWriter("tasks.json")) {
            Gson gson = new GsonBuilder().registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter()).create();
            gson.toJson(userTasks, writer);
        } catch (IOException e) {
            System.err.println("Error saving tasks: " + e.getMessage());
        }
    }

    public void loadTasks() {
        File file = new File("tasks.json");

        // Periksa ukuran file
        if (file.exists() && file.length() != 0) {
            try (Reader reader = new FileReader("tasks.json")) {
                Gson gson = new GsonBuilder().registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter()).create();
                Type type = new TypeToken<Map<String, List<Task>>>() {}.getType();
                Map<String, List<Task>> loadedTasks = gson.fromJson(reader, type);

                // Validasi sebelum menggabungkan
                if (loadedTasks != null) {
                    // putAll replaces the lists of any users found in the file and keeps other
                    // users already in memory.
                    userTasks.putAll(loadedTasks);
                } else {
                    System.out.println("No tasks loaded. The file might be empty or improperly formatted.");
                }
            } catch (IOException e) {
                System.err.println("Error loading tasks: " + e.getMessage());
            } catch (JsonSyntaxException e) {
                System.err.println("Error parsing tasks.json: " + e.getMessage());
                // After the broken file is deleted, the next saveTasks call writes a new one from
                // memory.
                resetTasksFile(); // Hapus file yang rusak
            }
        } else {
            System.out.println("No tasks to load or file is empty.");
        }
    }

    private void resetTasksFile() {
        File file = new File("tasks.json");
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                System.out.println("Corrupted tasks.json file deleted. A new file will be created.");
            }
        }
    }
}
