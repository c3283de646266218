package com.example.taskmanagement;

import com.example.taskmanagement.components.CalendarView;
import com.example.taskmanagement.components.MenuBarComponent;
import com.example.taskmanagement.components.StatusBar;
import com.example.taskmanagement.components.TaskListPane;
import com.example.taskmanagement.utils.Schedule;
import com.example.taskmanagement.utils.TaskManager;
import com.example.taskmanagement.utils.UserActions;
import com.example.taskmanagement.utils.UserManager;
import com.example.taskmanagement.views.MyTasksWindow;
import com.example.taskmanagement.views.TaskManagementWindow;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * JavaFX entry class. Everything is built in start, and the menu handlers at the end drive the
 * login state.
 * Main window: a calendar in the centre, the task list on the right, and the menu on top. Along
 * the bottom sit the status bar and the scheduling algorithm selector.
 */
public class App extends Application {

    private StatusBar statusBar;
    private MenuBarComponent menuBarComponent;
    private TaskManager taskManager;

    @Override
    public void start(Stage primaryStage) {
        primaryStage.setTitle("Task Management Application");

        // Initialize TaskManager, Schedule, and CalendarView
        taskManager = new TaskManager();
        // Tasks are loaded before the Schedule is built from this manager.
        // Tasks are loaded before the schedule exists, so the first calendar fill already sees
        // them.
        taskManager.loadTasks();

        // Initialize Schedule
        Schedule schedule = new Schedule(taskManager);
        // Linking is two-way. CalendarView takes the schedule and pane in its constructor, so the
        // back-links can only be set with setters afterwards.
        taskManager.setSchedule(schedule); // Link schedule to taskManager

        // Initialize CalendarView and TaskListPane
        TaskListPane taskListPane = new TaskListPane();
        CalendarView calendarView = new CalendarView(schedule, taskListPane);
        taskManager.setCalendarView(calendarView); // Link calendarView to taskManager
        schedule.setCalendarView(calendarView); // Link calendarView to schedule
        schedule.setTaskListPane(taskListPane);

        // Initialize Task Management Windows
        TaskManagementWindow taskManagementWindow = new TaskManagementWindow(taskManager);
        MyTasksWindow myTasksWindow = new MyTasksWindow(taskManager);

        // Create the main layout
        BorderPane mainLayout = new BorderPane();
        mainLayout.setCenter(calendarView.getView());
        mainLayout.setRight(taskListPane.getPane());

        // Initialize MenuBarComponent and StatusBar
        menuBarComponent = new MenuBarComponent();
        statusBar = new StatusBar();

        // Set the MenuBar at the top
        mainLayout.setTop(menuBarComponent.getMenuBar());

        // Create components for the bottom layout
        Label algorithmDescription = new Label("Processes tasks in order of shortest duration first, minimizing waiting time for shorter tasks.");
        // This text matches the "Shortest Job" case. The listener is attached only after setValue,
        // so it never runs for the initial value.
        algorithmDescription.setStyle("-fx-padding: 10; -fx-text-fill: #666;");

        ChoiceBox<String> algorithmSelector = new ChoiceBox<>();
        algorithmSelector.getItems().addAll("Shortest Job", "Least Laxity", "Cyclic");
        algorithmSelector.setValue("Shortest Job");

        // The selector is enabled by the login handler and disabled again by the logout handler.
        algorithmSelector.setDisable(true); // Initially disabled

        // Set up listener for algorithm selection
        algorithmSelector.getSelectionModel().selectedItemProperty().addListener(
                (obs, oldVal, newVal) -> {
                    // This assumes a non-null selection; a switch on a null String throws
                    // NullPointerException.
                    switch (newVal) {
                        case "Shortest Job" -> algorithmDescription.setText("Processes tasks in order of shortest duration first, minimizing waiting time for shorter tasks.");
                        case "Least Laxity" -> algorithmDescription.setText("Prioritizes tasks based on their urgency, calculating the laxity as deadline minus remaining work.");
                        case "Cyclic" -> algorithmDescription.setText("Cycles through tasks evenly, giving each task a fair share of time in short bursts.");
                    }
                    // The displayed item text is the algorithm name handed to Schedule, so
                    // renaming an item changes the value Schedule receives.
                    schedule.setSchedulingAlgorithm(newVal);
                    // Redraws the month and reloads the selected day's list under the new
                    // algorithm.
                    calendarView.refresh();
                }
        );

        // Create the bottom layout
        VBox bottomLayout = new VBox(10, algorithmDescription, statusBar.getLabel(), algorithmSelector);
        bottomLayout.setStyle("-fx-padding: 10;");
        mainLayout.setBottom(bottomLayout);

        // Create the scene
        Scene scene = new Scene(mainLayout, 800, 600);
        primaryStage.setScene(scene);
        primaryStage.show();

        // Initialize menu items
        updateMenuItems();

        // Set up event handlers
        menuBarComponent.getLoginMenuItem().setOnAction(e -> {
            // Status and menu states are read back from UserManager after the login attempt, so a
            // failed login still leaves the UI consistent with the guest state.
            UserActions.handleLogin(schedule, calendarView);
            // Reads the user after handleLogin, so the status bar and menu reflect its outcome.
            statusBar.updateStatus(UserManager.getCurrentUser());
            updateMenuItems();
            algorithmSelector.setDisable(UserManager.isGuest());
        });

        menuBarComponent.getLogoutMenuItem().setOnAction(e -> {
            UserActions.handleLogout();
            // Clears the list so the previous user's tasks stay off screen; the next day click
            // refills it.
            calendarView.getTaskListPane().clearTaskList();
            statusBar.updateStatus(UserManager.getCurrentUser());
            updateMenuItems();
            algorithmSelector.setDisable(true);
        });

        menuBarComponent.getCreateProfileMenuItem().setOnAction(e -> {
            UserActions.handleCreateProfile();
        });

        menuBarComponent.getNewTaskMenuItem().setOnAction(e -> {
            taskManagementWindow.showAddTaskWindow(null); // Show the Add Task window
        });

        menuBarComponent.getMyTasksMenuItem().setOnAction(e -> {
            myTasksWindow.show(); // Show the My Tasks window
        });
    }

    private void updateMenuItems() {
        // "Logged in" means anything other than the guest user.
        // Any non-guest user counts as logged in.
        boolean isLoggedIn = !UserManager.isGuest();
        menuBarComponent.updateUserMenuItems(isLoggedIn);
    }

    public static void main(String[] args) {
        launch(args);
    }
}
