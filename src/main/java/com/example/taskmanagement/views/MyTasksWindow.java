/*
 * Shows the current user's tasks in a modal table and lets them edit or delete the selected one.
 * show builds the window and fills the table from TaskManager for the user that UserManager
 * reports. Each column either reads a Task property by name or picks its value by whether the task
 * type is "Other". The Edit and Delete buttons are enabled only while a row is selected, and both
 * handlers check again for a non-guest user. Delete removes the task from TaskManager and from the
 * table, while Edit opens a TaskManagementWindow that calls refreshTableView after a save.
 */
package com.example.taskmanagement.views;

import com.example.taskmanagement.models.Task;
import com.example.taskmanagement.utils.TaskManager;
import com.example.taskmanagement.utils.UserManager;

import java.time.format.DateTimeFormatter;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class MyTasksWindow {

    private final TaskManager taskManager;
    /**
     * Assigned in show and read by the button handlers and refreshTableView, so those may only run
     * after show has built the table.
     */
    private TableView<Task> tableView;

    public MyTasksWindow(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public void show() {
        Stage stage = new Stage();
        stage.setTitle("My Tasks");
        // APPLICATION_MODAL blocks input to the application's other windows until this one is
        // closed.
        stage.initModality(Modality.APPLICATION_MODAL);

        tableView = new TableView<>();
        // The table gets its own list copied from the manager's tasks, so later changes reach it
        // only through the removal in handleDeleteTask or through refreshTableView.
        tableView.setItems(getTaskList());

        TableColumn<Task, String> typeColumn = new TableColumn<>("Type");
        // PropertyValueFactory finds the value by reflection, trying a typeProperty() method and
        // then getType(); if neither exists the cell stays empty instead of failing.
        typeColumn.setCellValueFactory(new PropertyValueFactory<>("type"));

        TableColumn<Task, String> titleColumn = new TableColumn<>("Title");
        titleColumn.setCellValueFactory(new PropertyValueFactory<>("title"));

        TableColumn<Task, String> descriptionColumn = new TableColumn<>("Description");
        descriptionColumn.setCellValueFactory(new PropertyValueFactory<>("description"));

        TableColumn<Task, String> deadlineColumn = new TableColumn<>("Deadline");
        // Deadlines apply only to non-"Other" tasks and are shown with hours and minutes, so a
        // deadline saved at midnight shows its date followed by 00:00.
        deadlineColumn.setCellValueFactory(cellData -> {
            if ("Other".equals(cellData.getValue().getType())) {
                return new SimpleStringProperty(""); // "Deadline" field is blank for "Other" type tasks
            } else if (cellData.getValue().getDeadline() != null) {
                String formattedDate = cellData.getValue().getDeadline().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                return new SimpleStringProperty(formattedDate);
            } else {
                return new SimpleStringProperty(""); // Return blank if no deadline is set
            }
        });

        TableColumn<Task, String> startDateColumn = new TableColumn<>("Date");
        // The reverse of the deadline column: only "Other" tasks show their date, and it is shown
        // without a time part.
        startDateColumn.setCellValueFactory(cellData -> {
            if ("Other".equals(cellData.getValue().getType())) {
                if (cellData.getValue().getDate() != null) {
                    String formattedDate = cellData.getValue().getDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    return new SimpleStringProperty(formattedDate);
                } else {
                    return new SimpleStringProperty("");
                }
            } else {
                return new SimpleStringProperty(""); // Return blank for non-"Other" tasks
            }
        });

        TableColumn<Task, Integer> priorityColumn = new TableColumn<>("Priority");
        priorityColumn.setCellValueFactory(cellData -> {
            if ("Other".equals(cellData.getValue().getType())) {
                // A property holding null renders as an empty cell, which is how these Integer
                // columns show blanks.
                return new SimpleObjectProperty<>(null); // "Priority" field is blank for "Other" type tasks
            } else {
                return new SimpleObjectProperty<>(cellData.getValue().getPriority());
            }
        });

        TableColumn<Task, Integer> durationColumn = new TableColumn<>("Duration");
        durationColumn.setCellValueFactory(new PropertyValueFactory<>("duration"));

        TableColumn<Task, Integer> repeatingDaysColumn = new TableColumn<>("Repeat every (days)");
        // Repeat days and hour of day are shown only for "Other" tasks, matching the fields the
        // edit form shows for that type.
        repeatingDaysColumn.setCellValueFactory(cellData -> {
            if ("Other".equals(cellData.getValue().getType())) {
                return new SimpleObjectProperty<>(cellData.getValue().getRepeatDays());
            }
            return new SimpleObjectProperty<>(null); // Blank for non-"Other" tasks
        });

        TableColumn<Task, Integer> hourColumn = new TableColumn<>("Hour");
        hourColumn.setCellValueFactory(cellData -> {
            if ("Other".equals(cellData.getValue().getType())) {
                return new SimpleObjectProperty<>(cellData.getValue().getHourOfDay());
            }
            return new SimpleObjectProperty<>(null); // Blank for non-"Other" tasks
        });

        // The columns appear on screen in the order of this call, not the order in which they were
        // created.
        tableView.getColumns().addAll(titleColumn, typeColumn, descriptionColumn, deadlineColumn, priorityColumn, durationColumn, startDateColumn, hourColumn, repeatingDaysColumn);

        Button deleteButton = new Button("Delete Task");
        deleteButton.setDisable(true);
        // Once bound, the disabled state follows the selection: the button is enabled while a row
        // is selected and disabled otherwise.
        deleteButton.disableProperty().bind(tableView.getSelectionModel().selectedItemProperty().isNull());
        deleteButton.setOnAction(event -> handleDeleteTask());

        Button editButton = new Button("Edit Task");
        editButton.setDisable(true);
        editButton.disableProperty().bind(tableView.getSelectionModel().selectedItemProperty().isNull());
        editButton.setOnAction(event -> handleEditTask());

        VBox layout = new VBox(10, tableView, editButton, deleteButton);
        layout.setSpacing(15);
        // An event filter sees each click inside the layout before the layout's children do. A
        // click away from the table clears the selection, and through the bindings this disables
        // both buttons.
        layout.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if (!tableView.isHover()) {
                tableView.getSelectionModel().clearSelection();
            }
        });

        Scene scene = new Scene(layout, 700, 500);
        stage.setScene(scene);
        stage.show();
    }

    private ObservableList<Task> getTaskList() {
        // The value can be null or "Guest"; the list is fetched for that value as it is, while the
        // handlers below refuse to change tasks in either case.
        String username = UserManager.getCurrentUser();
        return FXCollections.observableArrayList(taskManager.getTasks(username));
    }

    private void handleDeleteTask() {
        String username = UserManager.getCurrentUser();
        if (username == null || username.equals("Guest")) {
            showError("You must be logged in to manage tasks.");
            return;
        }

        Task selectedTask = tableView.getSelectionModel().getSelectedItem();
        if (selectedTask != null) {
            // The index is the row's position in the table's list, which keeps the order getTasks
            // returned. It must be read before the next line removes the row, because removal
            // shifts later rows up.
            taskManager.deleteTask(username, tableView.getItems().indexOf(selectedTask));
            tableView.getItems().remove(selectedTask);
            showInfo("Task deleted successfully.");
        }
    }

    private void handleEditTask() {
        String username = UserManager.getCurrentUser();
        if (username == null || username.equals("Guest")) {
            showError("You must be logged in to manage tasks.");
            return;
        }

        Task selectedTask = tableView.getSelectionModel().getSelectedItem();
        if (selectedTask != null) {
            TaskManagementWindow taskManagementWindow = new TaskManagementWindow(taskManager);
            // The edit form changes the selected Task itself and, after a save, calls back here to
            // reload the table.
            taskManagementWindow.showEditTaskWindow(selectedTask, this::refreshTableView);
        } else {
            showError("Please select a task to edit.");
        }
    }

    private void refreshTableView() {
        // Replacing the items picks up added or reordered tasks. refresh() then makes existing
        // cells read their values again, which is needed when the same Task objects were changed
        // in place.
        tableView.setItems(FXCollections.observableArrayList(taskManager.getTasks(UserManager.getCurrentUser())));
        tableView.refresh(); // Refresh the TableView to update the UI
    }

    private void showError(String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText(null);
        alert.setContentText(message);
        // showAndWait blocks until the user closes the dialog. The header is cleared so that only
        // the message is shown.
        alert.showAndWait();
    }

    private void showInfo(String message) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Information");
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }

}
