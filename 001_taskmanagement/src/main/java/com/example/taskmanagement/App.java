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
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

/**
 * Main window: a calendar in the centre, the task list on the right, and the menu on top. Along
 * the bottom sit the status bar and the scheduling algorithm selector.
 */
public class App extends Application {
    private StatusBar statusBar;
    private MenuBarComponent menuBarComponent;
    private TaskManager taskManager;

    /**
     * Builds and wires every component. The schedule and calendar must both be fully linked before
     * getView runs at 53.
     */
    @Override
    public void start(Stage primaryStage) {
        primaryStage.setTitle("Task Management Application");

        // Initialize TaskManager
        taskManager = new TaskManager();
        // Tasks are loaded before the schedule exists, so the first calendar fill already sees
        // them.
        taskManager.loadTasks();

        // Initialize Schedule
        Schedule schedule = new Schedule(taskManager);
        taskManager.setSchedule(schedule);

        // Initialize CalendarView and TaskListPane
        TaskListPane taskListPane = new TaskListPane();
        // This one TaskListPane instance is shared by the calendar, the schedule and the layout at
        // 54.
        CalendarView calendarView = new CalendarView(schedule, taskListPane);
        taskManager.setCalendarView(calendarView);
        schedule.setCalendarView(calendarView);
        schedule.setTaskListPane(taskListPane);

        // Initialize TaskManagementWindow
        TaskManagementWindow taskManagementWindow = new TaskManagementWindow(taskManager);

        MyTasksWindow myTasksWindow = new MyTasksWindow(taskManager);

        // Create layout
        BorderPane mainLayout = new BorderPane();
        // getView fills the grid at once by querying the schedule for each day, so the setters at
        // 42-44 must run first.
        mainLayout.setCenter(calendarView.getView());
        mainLayout.setRight(taskListPane.getPane());

        // Initialize MenuBarComponent and StatusBar
        menuBarComponent = new MenuBarComponent();
        statusBar = new StatusBar();
        mainLayout.setTop(menuBarComponent.getMenuBar());

        // Add algorithm selection ChoiceBox
        ChoiceBox<String> algorithmSelector = new ChoiceBox<>();
        algorithmSelector.getItems().addAll("SJN", "LLF", "RR");
        algorithmSelector.setValue("SJN"); // Default value
        // Stays disabled until login enables it at 90; logout disables it again at 97.
        algorithmSelector.setDisable(true);

        // Set up listener for algorithm selection
        algorithmSelector.getSelectionModel().selectedItemProperty().addListener((obs, oldVal, newVal) -> {
            // Runs only when the selection changes. The default set at 64 is applied before this
            // listener is attached, so it never reaches setSchedulingAlgorithm.
            schedule.setSchedulingAlgorithm(newVal);
            calendarView.refresh(); // Refresh the calendar view after changing the scheduling algorithm
        });

        HBox bottomPane = new HBox(10, statusBar.getLabel(), algorithmSelector); // Status bar and algorithm selector
        bottomPane.setStyle("-fx-padding: 10;");
        mainLayout.setBottom(bottomPane);

        // Set up the scene
        Scene scene = new Scene(mainLayout, 800, 600);
        primaryStage.setScene(scene);
        primaryStage.show();

        // Initial menu setup
        updateMenuItems();

        // Set up event handlers
        menuBarComponent.getLoginMenuItem().setOnAction(e -> {
            UserActions.handleLogin();
            // Reads the user after handleLogin, so the status bar and menu reflect its outcome.
            statusBar.updateStatus(UserManager.getCurrentUser());
            updateMenuItems();
            algorithmSelector.setDisable(false);
        });

        menuBarComponent.getLogoutMenuItem().setOnAction(e -> {
            UserActions.handleLogout();
            statusBar.updateStatus(UserManager.getCurrentUser());
            updateMenuItems();
            algorithmSelector.setDisable(true);
        });

        menuBarComponent.getCreateProfileMenuItem().setOnAction(e -> UserActions.handleCreateProfile());
        menuBarComponent.getNewTaskMenuItem().setOnAction(e -> taskManagementWindow.showAddTaskWindow(null));
        menuBarComponent.getMyTasksMenuItem().setOnAction(e -> myTasksWindow.show());
    }

    private void updateMenuItems() {
        // Any non-guest user counts as logged in.
        boolean isLoggedIn = !UserManager.isGuest();
        menuBarComponent.updateUserMenuItems(isLoggedIn);
    }

    public static void main(String[] args) {
        launch(args);
    }
}
