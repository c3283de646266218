/*
 * Test helper that starts App through TestFX on the toolkit's primary stage and works its windows
 * the way a user would. It finds controls by walking the scene graph from the root, fires menu
 * items and buttons, fills dialogs and the task form, clicks calendar days, and reads labels and
 * alert text. Queries run on the FX thread and block until they return. Actions are queued with
 * runLater and then waited on, so an action that opens a modal window still returns control to the
 * test. Most dialog helpers reach their window through top(), the newest showing stage.
 */
package com.example.taskmanagement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Test helper: starts App on the toolkit's stage and works its windows as a user would, by firing
 * menu items and buttons. Modal windows block the FX thread's caller, so actions go through runLater.
 */
final class Ui {
    /**
     * These are the files the app keeps in the working directory, and deleteFiles removes each of
     * them so a test starts with no saved state.
     */
    static final String[] FILES = {"tasks.json", "users.json", "schedule_output.txt"};

    static Stage start() throws Exception {
        // Every call builds a new App on the same registered stage, so tests prepare or delete
        // files before calling start.
        Stage stage = FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(App::new);
        return stage;
    }

    static void deleteFiles() throws Exception {
        for (String file : FILES) {
            Files.deleteIfExists(Path.of(file));
        }
    }

    static void fx(Runnable action) {
        Platform.runLater(action);
        // waitForFxEvents lets the action, and the events it queues, run before the test goes on.
        // Because runLater returns at once, a modal showAndWait inside the action does not block
        // the test thread.
        WaitForAsyncUtils.waitForFxEvents();
    }

    static <T> T get(Callable<T> query) throws Exception {
        // asyncFx runs the query on the FX thread, and get blocks until it returns. A failure in
        // the query surfaces from get as an exception.
        return WaitForAsyncUtils.asyncFx(query).get();
    }

    /** The newest window that is showing: a dialog, alert or form above the main window. */
    static Stage top() throws Exception {
        return get(() -> {
            // Window.getWindows is copied before filtering, and the last remaining entry is taken
            // as the newest. If no stage is showing, get(-1) throws.
            List<Window> windows = new ArrayList<>(Window.getWindows());
            windows.removeIf(w -> !w.isShowing() || !(w instanceof Stage));
            return (Stage) windows.get(windows.size() - 1);
        });
    }

    static <T extends Node> List<T> find(Window window, Class<T> type) throws Exception {
        return get(() -> {
            List<T> found = new ArrayList<>();
            // The walk is depth-first from the scene root, so results come in tree order and index
            // 0 is the first match. Menu items are not nodes, which is why menuItem searches
            // through MenuBar instead.
            collect(window.getScene().getRoot(), type, found);
            return found;
        });
    }

    private static <T extends Node> void collect(Node node, Class<T> type, List<T> found) {
        if (type.isInstance(node)) {
            found.add(type.cast(node));
        }
        // getChildrenUnmodifiable includes a control's skin children, which lets the walk reach
        // nodes inside controls such as an alert's DialogPane.
        if (node instanceof Parent parent) {
            for (Node child : parent.getChildrenUnmodifiable()) {
                collect(child, type, found);
            }
        }
    }

    static MenuItem menuItem(Stage main, String text) throws Exception {
        MenuBar bar = find(main, MenuBar.class).get(0);
        // Only the direct items of each menu are searched, and the first item whose text matches
        // exactly is returned. If none matches, orElseThrow throws NoSuchElementException.
        return get(() -> bar.getMenus().stream().flatMap(m -> m.getItems().stream())
                .filter(i -> text.equals(i.getText())).findFirst().orElseThrow());
    }

    static void menu(Stage main, String text) throws Exception {
        MenuItem item = menuItem(main, text);
        fx(item::fire);
    }

    static void press(Window window, String text) throws Exception {
        // Takes the first button in tree order whose text equals the given text exactly, and
        // throws if there is none.
        ButtonBase button = find(window, ButtonBase.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
        fx(button::fire);
    }

    /** Fills the top dialog's text fields in order and presses OK. */
    static void answer(String... values) throws Exception {
        Stage dialog = top();
        // Values are matched to the text fields by tree order. Passing more values than there are
        // fields throws IndexOutOfBoundsException.
        List<TextInputControl> fields = find(dialog, TextInputControl.class);
        fx(() -> {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
        press(dialog, "OK");
    }

    /** Reads the top alert's message and closes it. */
    static String closeAlert() throws Exception {
        Stage alert = top();
        DialogPane pane = find(alert, DialogPane.class).get(0);
        // The message is read before OK is pressed, while the alert is still showing.
        String text = get(pane::getContentText);
        press(alert, "OK");
        return text;
    }

    static void login(Stage main, String user, String password) throws Exception {
        menu(main, "Login");
        answer(user, password);
    }

    static void createProfile(Stage main, String user, String password) throws Exception {
        menu(main, "Create Profile");
        answer(user, password);
        // Creating a profile shows a confirmation alert, and it has to be closed before the next
        // action.
        closeAlert();
    }

    /** Fills the open task form; hour and repeat days apply to "Other", priority to "Business". */
    static void fillForm(String type, String title, int hours, String priority, int hour, int repeatDays) throws Exception {
        // The rows of the form grid are: 0 type, 1 title, 5 duration, 6 priority, 7 hour, 8
        // repeat. Date and deadline are in rows 3 and 4, which tests reach through formField.
        Stage form = top();
        ComboBox<String> typeBox = formField(form, 0);
        TextField titleField = formField(form, 1);
        Spinner<Integer> duration = formField(form, 5);
        ComboBox<String> priorityBox = formField(form, 6);
        ComboBox<Integer> hourBox = formField(form, 7);
        ComboBox<Integer> repeatBox = formField(form, 8);
        fx(() -> {
            typeBox.setValue(type);
            titleField.setText(title);
            duration.getValueFactory().setValue(hours);
            // Only the fields that apply to the chosen type are set, and the rest keep whatever
            // the form already holds.
            if ("Business".equals(type)) {
                priorityBox.setValue(priority);
            } else {
                hourBox.setValue(hour);
                repeatBox.setValue(repeatDays);
            }
        });
    }

    static void addTask(Stage main, String type, String title, int hours, String priority, int hour, int repeatDays) throws Exception {
        menu(main, "New Task");
        fillForm(type, title, hours, priority, hour, repeatDays);
        // Right after filling, top() is still the form, so Save is pressed on it.
        press(top(), "Save");
    }

    /** Clicks a day of the shown month in the calendar. */
    static void clickDay(Stage main, int day) throws Exception {
        Label cell = find(main, Label.class).stream()
                .filter(l -> String.valueOf(day).equals(l.getText()) && l.getParent() instanceof GridPane && GridPane.getRowIndex(l) > 0)
                .findFirst().orElseThrow();
        // A synthetic MOUSE_CLICKED event with the primary button and a click count of 1 is fired
        // straight at the label, so its click handler runs without moving a real pointer.
        fx(() -> Event.fireEvent(cell, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null)));
    }

    /** The control in column 1 of the given row of a form laid out on a GridPane. */
    @SuppressWarnings("unchecked")
    static <T extends Node> T formField(Stage form, int row) throws Exception {
        // The form's scene root is cast to GridPane, so this only works for forms laid out that
        // way. It returns the child in column 1 of the given row.
        GridPane grid = (GridPane) form.getScene().getRoot();
        return (T) get(() -> grid.getChildren().stream()
                .filter(n -> GridPane.getColumnIndex(n) == 1 && GridPane.getRowIndex(n) == row)
                .findFirst().orElseThrow());
    }

    static String text(Window window, String prefix) throws Exception {
        // Returns the first labeled text that starts with the prefix, or null when none does, so
        // callers check for null to test whether a label is present.
        return find(window, Labeled.class).stream().map(Labeled::getText)
                .filter(t -> t != null && t.startsWith(prefix)).findFirst().orElse(null);
    }

    static boolean disabled(Stage main, String item) throws Exception {
        // Returns whether the named menu item is disabled, the state UserTest checks for guest and
        // logged-in users.
        return menuItem(main, item).isDisable();
    }

    private Ui() {
    }
}
