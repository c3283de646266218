package com.example.taskmanagement.components;

import com.example.taskmanagement.models.ScheduledTask;

import java.time.format.DateTimeFormatter;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.util.Callback;

/**
 * Right-hand pane: a title over a list of scheduled tasks rendered by TaskCell.
 * Right-hand panel listing the scheduled tasks of one day, ordered by start time.
 */
public class TaskListPane {
    private final VBox taskListPane;
    private final ListView<ScheduledTask> taskListView;

    public TaskListPane() {
        taskListPane = new VBox();
        taskListPane.setSpacing(10);
        // Create and add a title label
        Label titleLabel = new Label("Tasks");
        titleLabel.setStyle("-fx-font-size: 18px; -fx-font-weight: bold; -fx-padding: 10; -fx-alignment: center");
        // Initialize the ListView and set its cell factory
        taskListView = new ListView<>();
        taskListView.setCellFactory(new TaskCellFactory());
        taskListPane.getChildren().addAll(titleLabel, taskListView);
    }

    // Return the main task list pane container
    public VBox getPane() {
        return taskListPane;
    }

    // Update the task list with the tasks for a specific day
    /**
     * Sorts the caller's list in place by start time, so it must be mutable. An empty list just
     * leaves the view empty.
     */
    public void updateTaskList(List<ScheduledTask> tasksForDay) {
        // Clearing first stops repeated updates from piling up duplicates.
        taskListView.getItems().clear();
        // Sorts the caller's list in place, so it must be mutable. Every task needs a non-null
        // start time, or the comparison throws.
        // List.sort is stable, so tasks with equal start times keep their incoming order.
        tasksForDay.sort((t1, t2) -> t1.getStartTime().compareTo(t2.getStartTime()));
        taskListView.getItems().addAll(tasksForDay);
    }

    // Clear all items from the task list view
    public void clearTaskList() {
        taskListView.getItems().clear();
    }

    // Custom cell factory to create custom cells for the ListView
    private static class TaskCellFactory implements Callback<ListView<ScheduledTask>, ListCell<ScheduledTask>> {
        @Override
        public ListCell<ScheduledTask> call(ListView<ScheduledTask> listView) {
            return new TaskCell();
        }
    }

    // Custom ListCell to customize how each task is displayed
    /**
     * ListView reuses cells, so the empty branch must clear both text and graphic or stale content
     * would remain.
     */
    private static class TaskCell extends ListCell<ScheduledTask> {
        @Override
        protected void updateItem(ScheduledTask task, boolean empty) {
            super.updateItem(task, empty);
            // ListView reuses cells, so both text and graphic must be reset. Otherwise an empty
            // cell would keep showing an earlier task.
            if (empty || task == null) {
                setText(null);
                setGraphic(null);
            } else {
                // A fresh VBox and labels are built on every update.
                VBox cellContent = new VBox(5);
                cellContent.setStyle("-fx-padding: 10; -fx-border-color: #ccc; -fx-border-width: 0 0 1 0;");

                // Format task information for display
                String taskInfo = String.format("Title: %s\nStart: %s\nEnd: %s",
                        task.getTask().getTitle(), task.getStartTime(), task.getEndTime());

                String taskDetails;
                // Only the type "Business" shows priority and deadline. Every other type shows
                // repeat days and hour.
                if (task.getTask().getType().equals("Business")) {
                    // Deadline uses 24-hour time, for example 14:05 rather than 2:05 PM.
                    // getDeadline() must not be null, or format throws. %d needs an integral priority,
                    // or String.format throws.
                    taskDetails = String.format("Creator: %s\nPriority: %d\nDeadline: %s",
                            task.getTask().getCreator(), task.getTask().getPriority(),
                            task.getTask().getDeadline().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                } else {
                    taskDetails = String.format("Creator: %s\nRepeat: %d\nHour: %s",
                            task.getTask().getCreator(), task.getTask().getRepeatDays(), task.getTask().getHourOfDay());
                }

                // Create a line to separate tasks visually
                // Fixed 400-pixel width that does not follow the pane width.
                Line separator = new Line(0, 0, 400, 0);
                separator.setStyle("-fx-stroke: #ccc; -fx-stroke-width: 1;");

                // Add labels and separator to the cell's content VBox
                cellContent.getChildren().addAll(new Label(taskInfo), new Label(taskDetails), separator);
                setGraphic(cellContent);
            }
        }
    }
}
