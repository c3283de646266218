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
 * Right-hand panel listing the scheduled tasks of one day, ordered by start time.
 */
public class TaskListPane {
    private final VBox taskListPane = new VBox(); // The main container for the task list pane
    private final ListView<ScheduledTask> taskListView; // The ListView that displays the tasks

    public TaskListPane() {
        taskListPane.setSpacing(10); // Set spacing between elements in the VBox

        // Create and add a title label
        Label titleLabel = new Label("Tasks");
        titleLabel.setStyle("-fx-font-size: 18px; -fx-font-weight: bold; -fx-padding: 10; -fx-alignment: center");

        // Initialize the ListView and set its cell factory
        taskListView = new ListView<>();
        taskListView.setCellFactory(new TaskCellFactory()); // Assign a cell factory to customize cell display
        taskListPane.getChildren().addAll(titleLabel, taskListView); // Add title and ListView to the VBox
    }

    // Return the main task list pane container
    public VBox getPane() {
        return taskListPane;
    }

    // Update the task list with the tasks for a specific day
    public void updateTaskList(List<ScheduledTask> tasksForDay) {
        // Clearing first stops repeated updates from piling up duplicates.
        taskListView.getItems().clear(); // Clear existing items in the ListView
        // Sorts the caller's list in place, so it must be mutable. Every task needs a non-null
        // start time, or the comparison throws.
        tasksForDay.sort((t1, t2) -> t1.getStartTime().compareTo(t2.getStartTime())); // Sort tasks by their start time
        taskListView.getItems().addAll(tasksForDay); // Add the sorted tasks to the ListView
    }

    // Clear all items from the task list view
    public void clearTaskList() {
        taskListView.getItems().clear();
    }

    // Custom cell factory to create custom cells for the ListView
    private static class TaskCellFactory implements Callback<ListView<ScheduledTask>, ListCell<ScheduledTask>> {
        @Override
        public ListCell<ScheduledTask> call(ListView<ScheduledTask> listView) {
            return new TaskCell(); // Return an instance of TaskCell for each cell in the ListView
        }
    }

    // Custom ListCell to customize how each task is displayed
    private static class TaskCell extends ListCell<ScheduledTask> {
        @Override
        protected void updateItem(ScheduledTask task, boolean empty) {
            super.updateItem(task, empty); // Call the superclass method to ensure proper behavior
            // ListView reuses cells, so both text and graphic must be reset. Otherwise an empty
            // cell would keep showing an earlier task.
            if (empty || task == null) {
                setText(null); // Clear text if the cell is empty or the item is null
                setGraphic(null); // Clear graphic if the cell is empty or the item is null
            } else {
                // A fresh VBox and labels are built on every update.
                VBox cellContent = new VBox(5); // Create a VBox to hold the task details
                cellContent.setStyle("-fx-padding: 10; -fx-border-color: #ccc; -fx-border-width: 0 0 1 0;"); // Apply styling to the VBox

                // Format task information for display
                String taskInfo = String.format("Title: %s\nStart: %s\nEnd: %s", task.getTask().getTitle(), task.getStartTime(), task.getEndTime());
                // getDeadline() must not be null, or format throws. %d needs an integral priority,
                // or String.format throws.
                String taskDetails = String.format("Creator: %s\nPriority: %d\nDeadline: %s", task.getTask().getCreator(), task.getTask().getPriority(), task.getTask().getDeadline().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))); // Format deadline in "yyyy-MM-dd HH:mm" format

                // Create a line to separate tasks visually
                Line separator = new Line(0, 0, 400, 0);
                separator.setStyle("-fx-stroke: #ccc; -fx-stroke-width: 1;"); // Style the line with a light gray color and 1px stroke width

                // Add labels and separator to the cell's content VBox
                cellContent.getChildren().addAll(new Label(taskInfo), new Label(taskDetails), separator);
                setGraphic(cellContent); // Set the custom content as the graphic of the cell
            }
        }
    }
}
