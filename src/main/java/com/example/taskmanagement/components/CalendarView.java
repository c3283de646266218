package com.example.taskmanagement.components;

import com.example.taskmanagement.models.ScheduledTask;
import com.example.taskmanagement.utils.Schedule;
import com.example.taskmanagement.utils.UserManager;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Month grid with a weekday header row and one cell per day. Clicking a day lists that day's tasks
 * created by the current user.
 */
public class CalendarView {
    private final GridPane calendarGrid;
    private Label monthLabel;
    private YearMonth currentMonth;
    private final Schedule schedule;
    private final TaskListPane taskListPane;
    private LocalDate selectedDay;

    public CalendarView(Schedule schedule, TaskListPane taskListPane) {
        this.schedule = schedule;
        this.taskListPane = taskListPane;

        currentMonth = YearMonth.now();
        calendarGrid = new GridPane();
        calendarGrid.setHgap(10);
        calendarGrid.setVgap(10);
        calendarGrid.setPadding(new Insets(10));
    }

    /**
     * monthLabel exists only after this runs, and updateCalendar and refresh depend on it. The
     * grid instance is shared across calls.
     * Each call builds a new navigation bar and reassigns monthLabel, but it reuses the same
     * calendarGrid node.
     */
    public VBox getView() {
        VBox calendarLayout = new VBox(10);
        calendarLayout.setStyle("-fx-padding: 10;");
        calendarLayout.setAlignment(Pos.TOP_CENTER); // Center the VBox content

        HBox navigationBar = createNavigationBar();
        navigationBar.setAlignment(Pos.CENTER); // Center the navigation buttons and label
        navigationBar.setPadding(new Insets(10, 0, 10, 0));

        populateCalendar(currentMonth);

        calendarLayout.getChildren().addAll(navigationBar, calendarGrid);
        return calendarLayout;
    }

    private HBox createNavigationBar() {
        HBox navigationBar = new HBox(10);
        Button prevButton = new Button("<");
        prevButton.setOnAction(e -> updateCalendar(currentMonth.minusMonths(1)));
        Button nextButton = new Button(">");
        nextButton.setOnAction(e -> updateCalendar(currentMonth.plusMonths(1)));

        monthLabel = new Label(getMonthYearString(currentMonth));
        monthLabel.setStyle("-fx-font-size: 24px; -fx-font-weight: bold;");

        navigationBar.getChildren().addAll(prevButton, monthLabel, nextButton);
        return navigationBar;
    }

    /**
     * Keeps the label and the grid on the same month.
     * monthLabel is set only by createNavigationBar, so this depends on getView having run. The
     * buttons that call it exist only after that.
     */
    private void updateCalendar(YearMonth newMonth) {
        currentMonth = newMonth;
        monthLabel.setText(getMonthYearString(currentMonth));
        populateCalendar(currentMonth);
    }

    private void populateCalendar(YearMonth month) {
        // Cells are rebuilt on every call, so old ones must be removed first.
        // This also removes the header row, which is why the headers are re-added on every fill.
        calendarGrid.getChildren().clear();
        String[] daysOfWeek = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

        for (int i = 0; i < daysOfWeek.length; i++) {
            Label dayLabel = new Label(daysOfWeek[i]);
            dayLabel.setStyle("-fx-font-weight: bold; -fx-alignment: center; -fx-padding: 13");
            GridPane.setHgrow(dayLabel, Priority.ALWAYS); // Allow day labels to grow horizontally
            calendarGrid.add(dayLabel, i, 0);
        }

        LocalDate firstDayOfMonth = month.atDay(1);
        // Sunday-first column index (Monday=1 ... Sunday=7 -> 0)
        // getValue gives Monday=1 through Sunday=7. Taking it modulo 7 maps Sunday to 0, matching
        // the Sun-first header. A month starting on Wednesday (3) begins in column 3; one starting
        // on Sunday (7) begins in column 0.
        int dayOfWeekOffset = firstDayOfMonth.getDayOfWeek().getValue() % 7;
        int daysInMonth = month.lengthOfMonth();

        // Example: a month starting on Wednesday (value 3) begins in column 3, and one starting on
        // Sunday (7) begins in column 0.
        // Row 0 holds the weekday headers, so dates start at row 1.
        int row = 1;
        int col = dayOfWeekOffset;

        // Rows start at 1 below the header. A 31-day month starting on Saturday needs rows 1 to 6.
        for (int day = 1; day <= daysInMonth; day++) {
            LocalDate currentDate = month.atDay(day);
            Label dayLabel = new Label(String.valueOf(day));
            dayLabel.setStyle("-fx-background-color: #ffffff; -fx-border-color: #ccc; -fx-alignment: center; -fx-font-size: 16px;");
            // currentDate is a fresh variable per iteration, so each cell captures its own date.
            // selectedDay lets refresh redisplay the same day.
            dayLabel.setOnMouseClicked(e -> {
                selectedDay = currentDate;
                // This is copied into an ArrayList because Stream.toList is unmodifiable and
                // updateTaskList sorts in place.
                taskListPane.updateTaskList(new ArrayList<>(schedule.getTasksForDay(currentDate).stream()
                        .filter(t -> t.getTask().getCreator().equals(UserManager.getCurrentUser()))
                        .toList()));
            });
            dayLabel.setMinSize(50, 50); // Set minimum size
            dayLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE); // Allow maximum size to expand
            GridPane.setHgrow(dayLabel, Priority.ALWAYS); // Allow day cells to grow horizontally
            GridPane.setVgrow(dayLabel, Priority.ALWAYS); // Allow day cells to grow vertically

            calendarGrid.add(dayLabel, col, row);
            // Wraps after Saturday (column 6). A 31-day month starting on Saturday fills rows 1
            // through 6.
            if (++col > 6) {
                col = 0;
                row++;
            }
        }
    }

    private String getMonthYearString(YearMonth month) {
        // Month names are always English, whatever the default locale.
        return month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + month.getYear();
    }

    /**
     * Keeps the shown month. It clears the list when no day has been clicked yet.
     * The grid shows currentMonth, but the list is re-queried for selectedDay, even when that day
     * lies in a different month.
     */
    public void refresh() {
        populateCalendar(currentMonth);
        // Refresh the task list pane if a day is selected
        if (selectedDay != null) {
            List<ScheduledTask> tasksForDay = new ArrayList<>(schedule.getTasksForDay(selectedDay).stream()
                    .filter(t -> t.getTask().getCreator().equals(UserManager.getCurrentUser()))
                    .toList());
            taskListPane.updateTaskList(tasksForDay);
        } else {
            taskListPane.clearTaskList();
        }
    }

    public TaskListPane getTaskListPane() {
        return taskListPane;
    }

}
