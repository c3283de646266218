/*
 * Builds a modal form that creates a task or edits an existing one, and writes the result through
 * TaskManager for the current user. Both public entry points share showTaskWindow, where a null
 * task means add. The type selector decides which fields apply: "Business" uses deadline and
 * priority, and "Other" uses date, hour and repeat days. A listener hides the fields that do not
 * apply and resets them to defaults. Save runs validateInputs, then handleSave, then closes the
 * window and runs the caller's refresh callback.
 */
package com.example.taskmanagement.views;

import com.example.taskmanagement.models.Task;
import com.example.taskmanagement.utils.TaskManager;
import com.example.taskmanagement.utils.UserManager;

import java.time.LocalDate;
import java.time.LocalDateTime;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class TaskManagementWindow {

    private final TaskManager taskManager;

    public TaskManagementWindow(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    /**
     * No task is passed, so every field starts from its default and saving creates a new Task.
     */
    public void showAddTaskWindow(Runnable refreshCallback) {
        showTaskWindow("Add Task", null, refreshCallback);
    }

    /**
     * The given Task fills the form, and on save it is updated in place rather than replaced.
     */
    public void showEditTaskWindow(Task task, Runnable refreshCallback) {
        showTaskWindow("Edit Task", task, refreshCallback);
    }

    private void showTaskWindow(String title, Task task, Runnable refreshCallback) {
        Stage stage = new Stage();
        stage.setTitle(title);
        stage.initModality(Modality.APPLICATION_MODAL);

        TextField titleField = new TextField(task != null ? task.getTitle() : "");
        TextArea descriptionField = new TextArea(task != null ? task.getDescription() : "");
        // Both pickers keep only the date part of the stored LocalDateTime; saving turns it back
        // into midnight of that day.
        DatePicker dateField = new DatePicker(task != null ? task.getDate().toLocalDate() : LocalDate.now());
        DatePicker deadlinePicker = new DatePicker(task != null ? task.getDeadline().toLocalDate() : LocalDate.now());
        // The spinner accepts whole hours from 1 to 24.
        Spinner<Integer> durationSpinner = new Spinner<>(1, 24, task != null ? task.getDuration() : 1);

        ComboBox<String> priorityBox = new ComboBox<>();
        priorityBox.getItems().addAll("High", "Medium", "Low");
        // The stored number is turned back into its label; any number outside 1 to 3 is shown as
        // Medium.
        priorityBox.setValue(task != null ? getPriorityString(task.getPriority()) : "Medium");

        ComboBox<String> typeBox = new ComboBox<>();
        typeBox.getItems().addAll("Business", "Other");
        typeBox.setValue(task != null ? task.getType() : "Business");
        // The starting type sets which fields are visible at first; the listener below handles
        // later changes.
        deadlinePicker.setVisible("Business".equals(typeBox.getValue()));
        dateField.setVisible("Other".equals(typeBox.getValue()));

        ComboBox<Integer> hourBox = new ComboBox<>();
        for (int i = 0; i < 24; i++) {
            hourBox.getItems().add(i);
        }
        hourBox.setVisible("Other".equals(typeBox.getValue()));
        hourBox.setValue(task != null ? task.getHourOfDay() : 0);

        ComboBox<Integer> repeatDaysBox = new ComboBox<>();
        for (int i = 0; i <= 31; i++) {
            repeatDaysBox.getItems().add(i);
        }
        repeatDaysBox.setVisible("Other".equals(typeBox.getValue()));
        repeatDaysBox.setValue(task != null ? task.getRepeatDays() : 0);
        priorityBox.setVisible("Business".equals(typeBox.getValue()));

        // Switching type also resets the fields that become hidden, so the saved task holds
        // defaults rather than old values. Switching to "Other" sets priority to an empty label,
        // which saves as 2, and sets the deadline to today. Switching to "Business" sets the date
        // to today and hour and repeat days to 0.
        typeBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            boolean isOther = "Other".equals(newValue);
            hourBox.setVisible(isOther);
            repeatDaysBox.setVisible(isOther);
            deadlinePicker.setVisible(!isOther);
            priorityBox.setVisible(!isOther);
            dateField.setVisible(isOther);

            if (isOther) {
                priorityBox.setValue("");
                deadlinePicker.setValue(LocalDate.now());
            }
            else
            {
                dateField.setValue(LocalDate.now());
                repeatDaysBox.setValue(0);
                hourBox.setValue(0);
            }
        });

        GridPane grid = new GridPane();
        grid.setPadding(new Insets(20));
        grid.setHgap(15);
        grid.setVgap(15);
        // Labels are always shown; only the input controls in column 1 are hidden by type.
        grid.add(new Label("Type:"), 0, 0);
        grid.add(typeBox, 1, 0);
        grid.add(new Label("Title:"), 0, 1);
        grid.add(titleField, 1, 1);
        grid.add(new Label("Description:"), 0, 2);
        grid.add(descriptionField, 1, 2);
        grid.add(new Label("Date:"), 0, 3);
        grid.add(dateField, 1, 3);
        grid.add(new Label("Deadline:"), 0, 4);
        grid.add(deadlinePicker, 1, 4);
        grid.add(new Label("Duration (hours):"), 0, 5);
        grid.add(durationSpinner, 1, 5);
        grid.add(new Label("Priority:"), 0, 6);
        grid.add(priorityBox, 1, 6);
        grid.add(new Label("Hour of Day:"), 0, 7);
        grid.add(hourBox, 1, 7);
        grid.add(new Label("Repeat Days:"), 0, 8);
        grid.add(repeatDaysBox, 1, 8);

        Button saveButton = new Button("Save");
        Button cancelButton = new Button("Cancel");

        saveButton.setOnAction(event -> {
            if (validateInputs(titleField, dateField, deadlinePicker, priorityBox, typeBox, hourBox, repeatDaysBox)) {
                // The pickers hold dates only, so each is widened to midnight of the chosen day;
                // an empty picker stays null.
                handleSave(task, titleField, descriptionField, dateField.getValue() == null ? null : dateField.getValue().atStartOfDay(), deadlinePicker.getValue() == null ? null : deadlinePicker.getValue().atStartOfDay(), durationSpinner.getValue(), priorityBox.getValue(), typeBox.getValue(), hourBox.getValue(), repeatDaysBox.getValue());
                // The window closes and the callback runs once handleSave returns.
                stage.close();
                if (refreshCallback != null) {
                    refreshCallback.run();
                }
            }
        });

        cancelButton.setOnAction(event -> stage.close());

        grid.add(saveButton, 0, 9);
        grid.add(cancelButton, 1, 9);

        Scene scene = new Scene(grid, 600, 500);
        stage.setScene(scene);
        stage.show();
    }

    private boolean validateInputs(TextField titleField, DatePicker dateField, DatePicker deadlinePicker,
                                   ComboBox<String> priorityBox, ComboBox<String> typeBox, ComboBox<Integer> hourBox, ComboBox<Integer> repeatDaysBox) {
        // Checks stop at the first failure, so a Save click shows at most one error dialog.
        if (titleField.getText().isEmpty()) {
            showError("Empty title");
            return false;
        }

        // Each type checks only its own fields; fields that belong to the other type are not
        // checked.
        if ("Other".equals(typeBox.getValue())) {
            if (hourBox.getValue() == null) {
                showError("Hour must be selected for 'Other' type tasks.");
                return false;
            }
            if (dateField.getValue() == null) {
                showError("Date must be specified for 'Other' type tasks.");
                return false;
            }
        } else if ("Business".equals(typeBox.getValue())) {
            if (deadlinePicker.getValue() == null || priorityBox.getValue() == null) {
                showError("Title, Date, Deadline, and Priority must all be filled out.");
                return false;
            }
        }
        return true;
    }

    private void handleSave(Task task, TextField titleField, TextArea descriptionField, LocalDateTime date,
                            LocalDateTime deadline, int duration, String priorityValue, String type, int hourOfDay, int repeatDays) {
        // Saving needs a logged-in user. For "Guest" or no user, nothing is stored and the error
        // is shown instead.
        String username = UserManager.getCurrentUser();
        if (username == null || username.equals("Guest")) {
            showError("You must be logged in to manage tasks.");
            return;
        }

        String title = titleField.getText();
        String description = descriptionField.getText();
        int priority = getPriorityValue(priorityValue);

        if (task != null) {
            task.setTitle(title);
            task.setDescription(description);
            task.setDate(date);
            task.setDeadline(deadline);
            task.setDuration(duration);
            task.setPriority(priority);
            task.setType(type);
            task.setHourOfDay(hourOfDay);
            task.setRepeatDays(repeatDays);
            // Task.counter is shared by every Task. Each save, whether add or edit, gives the task
            // an order value one above the counter's previous value.
            task.setOrder(++Task.counter);
            // The edited object is found in the manager's list with indexOf, which matches through
            // equals, and that position is passed to editTask.
            taskManager.editTask(username, taskManager.getTasks(username).indexOf(task), task);
        } else {
            // The current time is passed along with the form values, and the logged-in user name
            // is stored with the task.
            Task newTask = new Task(title, description, date, deadline, LocalDateTime.now(), priority, duration, username, type, hourOfDay, repeatDays);
            newTask.setOrder(++Task.counter);
            taskManager.addTask(username, newTask);
        }
    }

    /**
     * High, Medium and Low become 1, 2 and 3. Any other label, including the empty one set when
     * switching to "Other", becomes 2.
     */
    private int getPriorityValue(String priority) {
        switch (priority) {
            case "High":
                return 1;
            case "Medium":
                return 2;
            case "Low":
                return 3;
            default:
                return 2;
        }
    }

    /**
     * This undoes getPriorityValue for 1 to 3, so High makes the round trip 1 to "High" to 1; any
     * other number shows as Medium.
     */
    private String getPriorityString(int priority) {
        switch (priority) {
            case 1:
                return "High";
            case 2:
                return "Medium";
            case 3:
                return "Low";
            default:
                return "Medium";
        }
    }

    private void showError(String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText(null);
        alert.setContentText(message);
        // showAndWait blocks until the dialog is closed, so a failed validation returns only after
        // the user has seen the message.
        alert.showAndWait();
    }

}
