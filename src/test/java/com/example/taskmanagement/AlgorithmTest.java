/*
 * Writes two tasks for one user straight into tasks.json, then logs in through the menus and opens
 * today's day list. It switches the algorithm selector through its choices and checks three things
 * for each: the order and times of the listed slots, the description label, and the text written
 * to schedule_output.txt. The list is expected to be in shortest-job order before any choice is
 * made.
 */
package com.example.taskmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.taskmanagement.models.ScheduledTask;
import com.example.taskmanagement.models.Task;
import com.example.taskmanagement.utils.LocalDateTimeAdapter;
import com.example.taskmanagement.utils.UserManager;
import com.google.gson.GsonBuilder;

import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListView;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

class AlgorithmTest {

    /**
     * Builds a task dated today whose deadline is deadlineHour:00 and whose arrival is
     * 08:arrivalMinute, with every other constructor argument fixed. For example, task("Urgent",
     * 3, 13, 30) gives a 3 h task due at 13:00 that arrives at 08:30.
     */
    private static Task task(String title, int hours, int deadlineHour, int arrivalMinute) {
        LocalDate today = LocalDate.now();
        return new Task(title, "", today.atStartOfDay(), today.atTime(deadlineHour, 0), today.atTime(8, arrivalMinute),
                2, hours, "dana", "Business", 0, 0);
    }

    /**
     * "Short" (1 h, due 23:00) is the shorter job; "Urgent" (3 h, due 13:00) has the least laxity.
     * The form saves deadlines at 00:00, so the tasks are written to tasks.json as a user could.
     */
    @Test
    void eachSelectorChoiceSchedulesByItsOwnAlgorithm() throws Exception {
        Ui.deleteFiles();
        // The file has to exist before Ui.start so that the app loads these tasks at startup. Gson
        // gets the LocalDateTime adapter so the times are written in the form the app reads back,
        // and the map key is the owning user.
        try (Writer writer = new FileWriter("tasks.json")) {
            new GsonBuilder().registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter()).create()
                    .toJson(Map.of("dana", List.of(task("Short", 1, 23, 0), task("Urgent", 3, 13, 30))), writer);
        }
        UserManager.createProfile("dana", "pw");
        Stage main = Ui.start();
        Ui.login(main, "dana", "pw");
        Ui.clickDay(main, LocalDate.now().getDayOfMonth());
        ChoiceBox<String> selector = Ui.find(main, ChoiceBox.class).get(0);
        ListView<ScheduledTask> list = Ui.find(main, ListView.class).get(0);

        // Shortest job puts the 1 h task first at 09:00-10:00, and Urgent's 3 h follow it until
        // 13:00.
        assertEquals("[Short 09:00-10:00, Urgent 10:00-13:00]", slots(list));
        Ui.fx(() -> selector.setValue("Least Laxity"));
        // Laxity is deadline minus duration. Urgent gives 13:00 - 3 h = 10:00 and Short gives
        // 23:00 - 1 h = 22:00, so Urgent runs first from 09:00 to 12:00.
        assertEquals("[Urgent 09:00-12:00, Short 12:00-13:00]", slots(list));
        assertTrue(Ui.text(main, "Prioritizes tasks based on their urgency") != null);
        assertTrue(Files.readString(Path.of("schedule_output.txt")).contains("Task: Urgent [Start: 09:00, End: 12:00"));
        Ui.fx(() -> selector.setValue("Cyclic"));
        // Cyclic hands out one-hour slices in turn. Short is done after its single slice, so
        // Urgent's three slices then run back to back until 13:00.
        assertEquals("[Short 09:00-10:00, Urgent 10:00-11:00, Urgent 11:00-12:00, Urgent 12:00-13:00]", slots(list));
        assertTrue(Ui.text(main, "Cycles through tasks evenly") != null);
        assertTrue(Files.readString(Path.of("schedule_output.txt")).contains("Task: Urgent [Start: 11:00, End: 12:00"));
        Ui.fx(() -> selector.setValue("Shortest Job"));
        assertEquals("[Short 09:00-10:00, Urgent 10:00-13:00]", slots(list));
        assertTrue(Ui.text(main, "Processes tasks in order of shortest duration") != null);
    }

    /**
     * ListView items are read on the FX thread through Ui.get and formatted as "title start-end"
     * so that one string comparison checks both order and times.
     */
    private static String slots(ListView<ScheduledTask> list) throws Exception {
        return Ui.get(() -> list.getItems().stream()
                .map(t -> t.getTask().getTitle() + " " + t.getStartTime() + "-" + t.getEndTime()).toList().toString());
    }
}
