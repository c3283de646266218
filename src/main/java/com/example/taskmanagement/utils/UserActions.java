/*
 * Shows modal JavaFX dialogs and passes their input to UserManager. Each handler first calls
 * askCredentials, which blocks in showAndWait and returns null unless OK was pressed; on null, the
 * handler returns with no change and no alert. handleCreateProfile rejects empty fields before
 * calling UserManager.createProfile. handleLogin refreshes the calendar only on a successful
 * login. Alerts also block until dismissed.
 */
package com.example.taskmanagement.utils;

import com.example.taskmanagement.components.CalendarView;

import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * The dialogs behind the User menu. The caller reads the outcome back from UserManager.
 */
public class UserActions {

    public static void handleCreateProfile() {
        String[] credentials = askCredentials("Create Profile");
        if (credentials == null) {
            return;
        }
        // Only zero-length text counts as empty, so a username made only of spaces passes this
        // check.
        if (credentials[0].isEmpty() || credentials[1].isEmpty()) {
            showAlert(Alert.AlertType.ERROR, "Error", "Username and password must not be empty.");
        } else if (!UserManager.createProfile(credentials[0], credentials[1])) {
            showAlert(Alert.AlertType.ERROR, "Error", "Username already exists.");
        } else {
            showAlert(Alert.AlertType.INFORMATION, "Information", "Profile created successfully. You can now log in.");
        }
    }

    /**
     * On success the calendar refreshes, so a selected day lists the new user's tasks. The schedule
     * already holds every user's tasks.
     */
    public static void handleLogin(Schedule schedule, CalendarView calendarView) {
        String[] credentials = askCredentials("Login");
        if (credentials == null) {
            return;
        }
        // A failed login keeps the previous user current, so the caller's later status update
        // still names that user.
        if (UserManager.login(credentials[0], credentials[1])) {
            calendarView.refresh();
        } else {
            showAlert(Alert.AlertType.ERROR, "Error", "Invalid username or password.");
        }
    }

    public static void handleLogout() {
        UserManager.logout();
    }

    /**
     * Returns username and password, or null when the dialog is cancelled.
     */
    private static String[] askCredentials(String title) {
        TextField usernameField = new TextField();
        PasswordField passwordField = new PasswordField();
        GridPane grid = new GridPane();
        grid.setPadding(new Insets(20));
        grid.setHgap(15);
        grid.setVgap(15);
        grid.add(new Label("Username:"), 0, 0);
        grid.add(usernameField, 1, 0);
        grid.add(new Label("Password:"), 0, 1);
        grid.add(passwordField, 1, 1);

        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle(title);
        dialog.getDialogPane().setContent(grid);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        Optional<ButtonType> result = dialog.showAndWait();
        // Any result other than OK, an empty one included, counts as a cancel.
        if (result.isEmpty() || result.get() != ButtonType.OK) {
            return null;
        }
        // Index 0 is the username and index 1 the password; both handlers read them by position.
        return new String[] {usernameField.getText(), passwordField.getText()};
    }

    private static void showAlert(Alert.AlertType type, String title, String message) {
        Alert alert = new Alert(type);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }
}
