/*
 * Starts the app with no data files and checks what a guest sees: the window title, the menu
 * order, the current month header, the task list header, the guest label, the disabled algorithm
 * selector, and that schedule_output.txt exists. Further tests step the calendar forward and back,
 * check that its grid starts the week on Sunday, and check the About alert.
 */
package com.example.taskmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.Locale;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MainWindowTest {
    /**
     * A fresh stage is assigned before each test, because start() deletes the data files and
     * launches a new App.
     */
    private Stage main;

    @BeforeEach
    void start() throws Exception {
        Ui.deleteFiles();
        main = Ui.start();
    }

    /**
     * Builds the header text as the English month name followed by the year, which is the form the
     * calendar label is matched against.
     */
    private static String monthName(YearMonth month) {
        return month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + month.getYear();
    }

    @Test
    void startShowsCalendarTaskListMenusAndDisabledSelector() throws Exception {
        assertEquals("Task Management Application", main.getTitle());
        MenuBar bar = Ui.find(main, MenuBar.class).get(0);
        assertEquals("Help", bar.getMenus().get(2).getText());
        assertEquals("User", bar.getMenus().get(1).getText());
        assertEquals(monthName(YearMonth.now()), Ui.text(main, monthName(YearMonth.now())));
        assertEquals("Tasks", Ui.text(main, "Tasks"));
        assertEquals("Current user: Guest", Ui.text(main, "Current user"));
        assertTrue(Ui.text(main, "Processes tasks in order of shortest duration").length() > 0);
        assertTrue(Ui.find(main, ChoiceBox.class).get(0).isDisable());
        // The file exists even though nobody is logged in, so startup writes it without waiting
        // for any user action.
        assertTrue(Files.exists(Path.of("schedule_output.txt")));
    }

    @Test
    void nextAndPreviousChangeMonthAndSundayFirstGrid() throws Exception {
        Ui.press(main, ">");
        YearMonth next = YearMonth.now().plusMonths(1);
        assertEquals(monthName(next), Ui.text(main, monthName(next)));
        Label first = Ui.find(main, Label.class).stream()
                .filter(l -> "1".equals(l.getText()) && l.getParent() instanceof GridPane).findFirst().orElseThrow();
        // DayOfWeek values run from Monday = 1 to Sunday = 7, and taking them modulo 7 sends
        // Sunday to column 0 and Saturday to column 6. Day 1 is expected on row 1, the first row
        // that Ui.clickDay also treats as day cells.
        assertEquals(next.atDay(1).getDayOfWeek().getValue() % 7, GridPane.getColumnIndex(first));
        assertEquals(1, GridPane.getRowIndex(first));
        // Two presses are needed: the first goes back to the current month and the second reaches
        // the previous one.
        Ui.press(main, "<");
        Ui.press(main, "<");
        YearMonth previous = YearMonth.now().minusMonths(1);
        assertEquals(monthName(previous), Ui.text(main, monthName(previous)));
    }

    @Test
    void aboutNamesTheProgram() throws Exception {
        Ui.menu(main, "About");
        assertTrue(Ui.closeAlert().startsWith("Task Management Application"));
        // Once the alert is closed, the main window must again be the newest showing stage.
        assertEquals(main, Ui.top());
    }
}
