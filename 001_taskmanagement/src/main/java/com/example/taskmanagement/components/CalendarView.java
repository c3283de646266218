package com.example.taskmanagement.components;

import com.example.taskmanagement.models.ScheduledTask;
import com.example.taskmanagement.utils.Schedule;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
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
        this.currentMonth = YearMonth.now();
        this.calendarGrid = new GridPane();
        this.calendarGrid.setHgap(10);
        this.calendarGrid.setVgap(10);
        this.calendarGrid.setPadding(new Insets(10));
    }

    /**
     * Each call builds a new navigation bar and reassigns monthLabel, but it reuses the same
     * calendarGrid node.
     */
    public VBox getView() {
        VBox calendarLayout = new VBox(10);
        calendarLayout.setStyle("-fx-padding: 10;");
        calendarLayout.setAlignment(Pos.TOP_CENTER);

        HBox navigationBar = createNavigationBar();
        navigationBar.setAlignment(Pos.CENTER);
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
     * monthLabel is set only by createNavigationBar, so this depends on getView having run. The
     * buttons that call it exist only after that.
     */
    private void updateCalendar(YearMonth newMonth) {
        currentMonth = newMonth;
        monthLabel.setText(getMonthYearString(currentMonth));
        populateCalendar(currentMonth);
    }

    private void populateCalendar(YearMonth month) {
        // This also removes the header row, which is why the headers are re-added on every fill.
        calendarGrid.getChildren().clear();

        String[] daysOfWeek = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        for (int i = 0; i < daysOfWeek.length; i++) {
            Label dayLabel = new Label(daysOfWeek[i]);
            dayLabel.setStyle("-fx-font-weight: bold; -fx-alignment: center; -fx-padding: 13");
            GridPane.setHgrow(dayLabel, Priority.ALWAYS);
            calendarGrid.add(dayLabel, i, 0);
        }

        LocalDate firstDayOfMonth = month.atDay(1);
        // getValue gives Monday=1 through Sunday=7. Taking it modulo 7 maps Sunday to 0, matching
        // the Sun-first header. A month starting on Wednesday (3) begins in column 3; one starting
        // on Sunday (7) begins in column 0.
        int dayOfWeekOffset = firstDayOfMonth.getDayOfWeek().getValue() % 7;
        int daysInMonth = month.lengthOfMonth();
        // Row 0 holds the weekday headers, so dates start at row 1.
        int row = 1;
        int col = dayOfWeekOffset;

        for (int day = 1; day <= daysInMonth; day++) {
            LocalDate currentDate = month.atDay(day);
            // The click handler keeps this list as fetched during the fill. New data shows only
            // after refresh or a month change rebuilds the grid. updateTaskList also sorts this
            // list in place.
            List<ScheduledTask> tasksForDay = schedule.getTasksForDay(currentDate);
            Label dayLabel = new Label(String.valueOf(day));
            dayLabel.setStyle("-fx-background-color: #ffffff; -fx-border-color: #ccc; -fx-alignment: center; -fx-font-size: 16px;");

            dayLabel.setOnMouseClicked(e -> {
                selectedDay = currentDate;
                taskListPane.updateTaskList(tasksForDay);
            });

            dayLabel.setMinSize(50, 50);
            dayLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
            GridPane.setHgrow(dayLabel, Priority.ALWAYS);
            GridPane.setVgrow(dayLabel, Priority.ALWAYS);
            calendarGrid.add(dayLabel, col, row);
            col++;

            // Wraps after Saturday (column 6). A 31-day month starting on Saturday fills rows 1
            // through 6.
            if (col > 6) {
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
     * The grid shows currentMonth, but the list is re-queried for selectedDay, even when that day
     * lies in a different month.
     */
    public void refresh() {
        populateCalendar(currentMonth); // Refresh the calendar grid

        // Refresh the task list pane if a day is selected
        if (selectedDay != null) {
            List<ScheduledTask> tasksForDay = schedule.getTasksForDay(selectedDay);
            taskListPane.updateTaskList(tasksForDay);
        } else {
            taskListPane.clearTaskList(); // Clear the task list if no day is selected
        }
    }
}
