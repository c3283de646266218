/*
 * Drives Schedule directly through a TaskManager, without any window, adding tasks for two users
 * and reading back each day's slots. Checks that each user's day holds eight hours starting at
 * 09:00 and that the remaining hours move to the following days. Also checks that long slots keep
 * all their hours and that Cyclic gives each task its own number of one-hour slices.
 */
package com.example.taskmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.taskmanagement.models.Task;
import com.example.taskmanagement.utils.Schedule;
import com.example.taskmanagement.utils.TaskManager;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScheduleTest {
    /**
     * A fixed day keeps the expected slots apart from today in the tests that use it.
     */
    private static final LocalDate DAY = LocalDate.of(2030, 1, 7);
    private TaskManager taskManager;
    private Schedule schedule;

    @BeforeEach
    void setUp() throws Exception {
        Ui.deleteFiles();
        taskManager = new TaskManager();
        // Schedule takes the TaskManager and is then set back into it, and this must happen before
        // any addTask so that adding a task reschedules.
        schedule = new Schedule(taskManager);
        taskManager.setSchedule(schedule);
    }

    private void add(String user, String title, int hours, int arrivalHour) {
        // The date and deadline are both midnight of DAY, and the arrival is arrivalHour on that
        // day.
        LocalDateTime deadline = DAY.atStartOfDay();
        taskManager.addTask(user, new Task(title, "", deadline, deadline, deadline.withHour(arrivalHour), 2, hours, user, "Business", 0, 0));
    }

    private String slots(LocalDate day) {
        // Formats each slot as "creator start-end" and sorts the strings, so the result does not
        // depend on list order.
        return schedule.getTasksForDay(day).stream()
                .map(t -> t.getTask().getCreator() + " " + t.getStartTime() + "-" + t.getEndTime()).sorted().toList().toString();
    }

    @Test
    void eachUsersDayHoldsEightHoursAndTheRestSpillsToTheNextDay() {
        add("fay", "Long", 10, 8);
        add("gus", "Other user", 2, 8);
        // Fay's 10 h fill 09:00-17:00 and gus's 2 h run 09:00-11:00 beside them, which shows that
        // each user has their own eight hours.
        assertEquals("[fay 09:00-17:00, gus 09:00-11:00]", slots(DAY));
        // Fay's remaining 2 h move to the next day at 09:00-11:00.
        assertEquals("[fay 09:00-11:00]", slots(DAY.plusDays(1)));
    }

    @Test
    void slotsPastMidnightOrOfTwentyFourHoursKeepAllTheirHours() {
        add("fay", "Evening", 6, 20); // Shortest job places it 20:00-02:00
        add("gus", "Whole day", 24, 8); // and this one 09:00-09:00
        // Fay's 6 h fit inside one day at 09:00-15:00. Gus's 24 h are split 8 + 8 + 8 over three
        // days.
        assertEquals("[fay 09:00-15:00, gus 09:00-17:00]", slots(DAY));
        assertEquals("[gus 09:00-17:00]", slots(DAY.plusDays(1)));
        assertEquals("[gus 09:00-17:00]", slots(DAY.plusDays(2)));
    }

    @Test
    void cyclicKeepsEachTasksHoursAndMovesSlicesPastMidnightToTheNextDay() throws Exception {
        // Unlike the other tests, Cyclic's slices are expected on the current day, so this test
        // reads the slots for today.
        LocalDate today = LocalDate.now();
        add("fay", "Report", 3, 9);
        add("gus", "Report", 2, 10); // Same title, own hours
        schedule.setSchedulingAlgorithm("Cyclic");
        // Both tasks share a title, yet fay gets 3 slices and gus 2, so the slices follow each
        // task's own hours.
        assertEquals("[fay 09:00-10:00, fay 10:00-11:00, fay 11:00-12:00, gus 09:00-10:00, gus 10:00-11:00]", slots(today));

        // Calling setUp again clears the files and builds a new manager and schedule for the
        // second case.
        setUp();
        add("fay", "Day", 8, 9);
        add("fay", "Late", 1, 23); // Its slice would run 23:00-00:00
        schedule.setSchedulingAlgorithm("Cyclic");
        // The 8 h task fills all eight of today's slots, so Late's one slice moves to the next day
        // at 09:00-10:00.
        assertEquals(8, schedule.getTasksForDay(today).size());
        assertEquals("[fay 09:00-10:00]", slots(today.plusDays(1)));
    }
}
