/*
 * Each test starts from empty files with profiles for alice and bob, alice logged in, and one
 * Business and one Other task added through the form. The tests cover the form's validation
 * messages and the guest refusal, and what saving does to tasks.json, schedule_output.txt and the
 * day list. They also cover the day list's per-user filter, its start-time order and type details,
 * the My Tasks table columns for each type, and editing and deleting through that table.
 */
package com.example.taskmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.taskmanagement.models.ScheduledTask;
import com.example.taskmanagement.models.Task;
import com.example.taskmanagement.utils.TaskManager;
import com.example.taskmanagement.utils.UserManager;
import com.example.taskmanagement.views.TaskManagementWindow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Logged in as alice with a Business task "Report" (3 h) and an Other task "Gym" (1 h, 07:00,
 * every 3 days), both added through the form.
 */
class TaskTest {
    /**
     * A new stage is set in start() before each test.
     */
    private Stage main;

    @BeforeEach
    void start() throws Exception {
        Ui.deleteFiles();
        UserManager.logout();
        // Both profiles are created through UserManager directly, before the App starts.
        UserManager.createProfile("alice", "pw");
        UserManager.createProfile("bob", "pw");
        main = Ui.start();
        Ui.login(main, "alice", "pw");
        Ui.addTask(main, "Business", "Report", 3, "High", 0, 0);
        // Priority is null because fillForm sets priority only for Business. Hour 7 and repeat 3
        // go into the Other fields.
        Ui.addTask(main, "Other", "Gym", 1, null, 7, 3);
    }

    private static String file(String name) throws Exception {
        return Files.readString(Path.of(name));
    }

    private List<ScheduledTask> dayList() throws Exception {
        ListView<ScheduledTask> list = Ui.find(main, ListView.class).get(0);
        // The items are copied on the FX thread, so the test holds a snapshot that later FX
        // changes cannot alter.
        return Ui.get(() -> List.copyOf(list.getItems()));
    }

    private Stage myTasks() throws Exception {
        Ui.menu(main, "My Tasks");
        // The My Tasks window is the newest showing stage right after the menu item fires.
        return Ui.top();
    }

    private static TableView<Task> table(Stage window) throws Exception {
        return Ui.find(window, TableView.class).get(0);
    }

    @Test
    void newTaskRefusesEmptyTitleAndSavesReschedulesAndRefreshes() throws Exception {
        // Selecting today first means the day list shows today's slots, which the count at the end
        // relies on.
        Ui.clickDay(main, LocalDate.now().getDayOfMonth());
        Ui.menu(main, "New Task");
        Stage form = Ui.top();
        Ui.press(form, "Save");
        assertEquals("Empty title", Ui.closeAlert());
        // The form stays open after the alert, so the same stage is filled again below.
        assertEquals(form, Ui.top());
        Ui.fillForm("Business", "Slides", 2, "Low", 0, 0);
        Ui.press(form, "Save");
        // A closed form means the save was accepted.
        assertFalse(form.isShowing());
        assertTrue(file("tasks.json").contains("\"Slides\""));
        // Gym is still in the file, so saving kept the tasks that were already there.
        assertTrue(file("tasks.json").contains("\"Gym\""));
        assertTrue(file("schedule_output.txt").contains("User: alice, Task: Slides"));
        // The count is 3: Report, Gym and the new Slides all show on today's list.
        assertEquals(3, dayList().size());
    }

    @Test
    void formValidationMessagesAndGuestCheck() throws Exception {
        Ui.menu(main, "New Task");
        Ui.fillForm("Other", "Swim", 1, null, 6, 0);
        // Row 3 of the form grid holds the date picker, and clearing it triggers the date rule for
        // Other tasks.
        DatePicker date = Ui.formField(Ui.top(), 3);
        Ui.fx(() -> date.setValue(null));
        Ui.press(Ui.top(), "Save");
        assertEquals("Date must be specified for 'Other' type tasks.", Ui.closeAlert());
        Ui.fillForm("Business", "Swim", 1, "Low", 0, 0);
        // Row 4 holds the deadline picker, and clearing it gives the combined message for Business
        // fields.
        DatePicker deadline = Ui.formField(Ui.top(), 4);
        Ui.fx(() -> deadline.setValue(null));
        Ui.press(Ui.top(), "Save");
        assertEquals("Title, Date, Deadline, and Priority must all be filled out.", Ui.closeAlert());
        // Cancel closes the form so the menu can be used again.
        Ui.press(Ui.top(), "Cancel");

        Ui.menu(main, "Logout");
        TaskManager manager = new TaskManager();
        // With nobody logged in, a window on its own TaskManager opens the form directly, without
        // the menu. Saving must be refused, and neither that manager nor tasks.json may get the
        // task.
        Ui.fx(() -> new TaskManagementWindow(manager).showAddTaskWindow(null));
        Ui.fillForm("Business", "Sneaky", 1, "Low", 0, 0);
        Ui.press(Ui.top(), "Save");
        assertEquals("You must be logged in to manage tasks.", Ui.closeAlert());
        assertTrue(manager.getAllTasks().isEmpty());
        assertFalse(file("tasks.json").contains("Sneaky"));
    }

    @Test
    void dayListShowsOnlyTheUsersTasksByStartTimeWithTypeDetails() throws Exception {
        Ui.menu(main, "Logout");
        Ui.login(main, "bob", "pw");
        // Bob adds a task for today, and the day list must leave it out once alice is back.
        Ui.addTask(main, "Business", "Bob's plan", 1, "Low", 0, 0);
        Ui.menu(main, "Logout");
        Ui.login(main, "alice", "pw");
        Ui.clickDay(main, LocalDate.now().getDayOfMonth());

        List<ScheduledTask> tasks = dayList();
        // Gym was given hour 7 and is expected before Report, which matches the start-time order
        // checked on the next line.
        assertEquals(List.of("Gym", "Report"), tasks.stream().map(t -> t.getTask().getTitle()).toList());
        assertTrue(tasks.get(0).getStartTime().isBefore(tasks.get(1).getStartTime()));
        // The detail text differs by type. Other shows repeat and hour, while Business shows
        // priority and a midnight deadline, and "High" from setUp shows as priority 1.
        assertTrue(Ui.text(main, "Creator: alice\nRepeat: 3\nHour: 7") != null);
        assertTrue(Ui.text(main, "Creator: alice\nPriority: 1\nDeadline: " + LocalDate.now() + " 00:00") != null);

        Ui.menu(main, "Logout");
        // After logout the list is expected to be empty.
        assertTrue(dayList().isEmpty());
    }

    @Test
    void myTasksFillsColumnsByType() throws Exception {
        TableView<Task> table = table(myTasks());
        List<? extends TableColumn<Task, ?>> columns = table.getColumns();
        // Null cells become "" so that both rows compare as plain lists. Report fills only the
        // Business columns and Gym only the Other ones.
        assertEquals(2, table.getItems().size());
        // Columns: title, type, description, deadline, priority, duration, date, hour, repeat.
        assertEquals(List.of("Report", "Business", "", LocalDate.now() + " 00:00", 1, 3, "", "", ""),
                columns.stream().map(c -> c.getCellData(0) == null ? "" : c.getCellData(0)).toList());
        assertEquals(List.of("Gym", "Other", "", "", "", 1, LocalDate.now().toString(), 7, 3),
                columns.stream().map(c -> c.getCellData(1) == null ? "" : c.getCellData(1)).toList());
    }

    @Test
    void editTaskUpdatesTableFileScheduleAndDayList() throws Exception {
        Ui.clickDay(main, LocalDate.now().getDayOfMonth());
        Stage window = myTasks();
        TableView<Task> table = table(window);
        // Row 0 is Report, the first task added in start().
        Ui.fx(() -> table.getSelectionModel().select(0));
        Ui.press(window, "Edit Task");
        Ui.fillForm("Business", "Final report", 5, "Low", 0, 0);
        Ui.press(Ui.top(), "Save");

        assertEquals("Final report", table.getItems().get(0).getTitle());
        // Column 5 is duration, so the new value of 5 h reached the table row.
        assertEquals(5, table.getColumns().get(5).getCellData(0));
        // The quotes make this match only the old title, not "Final report".
        assertFalse(file("tasks.json").contains("\"Report\""));
        assertTrue(file("schedule_output.txt").contains("Task: Final report"));
        // The edited task's slot must last the new 5 h.
        assertTrue(dayList().stream().anyMatch(t -> t.getTask().getTitle().equals("Final report")
                && t.getEndTime().equals(t.getStartTime().plusHours(5))));
    }

    @Test
    void deleteTaskRemovesItFromTableFileAndSchedule() throws Exception {
        Stage window = myTasks();
        TableView<Task> table = table(window);
        // Row 1 is Gym, which is deleted here while Report stays.
        Ui.fx(() -> table.getSelectionModel().select(1));
        Ui.press(window, "Delete Task");
        assertEquals("Task deleted successfully.", Ui.closeAlert());

        assertEquals(List.of("Report"), table.getItems().stream().map(Task::getTitle).toList());
        assertFalse(file("tasks.json").contains("Gym"));
        assertTrue(file("tasks.json").contains("Report"));
        assertFalse(file("schedule_output.txt").contains("Gym"));
        // No label in the main window may still start with "Title: Gym".
        assertNull(Ui.text(main, "Title: Gym"));
    }
}
