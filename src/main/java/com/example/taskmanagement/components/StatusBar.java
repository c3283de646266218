package com.example.taskmanagement.components;

import com.example.taskmanagement.utils.UserManager;

import javafx.scene.control.Label;

/**
 * One line at the bottom of the main window naming the current user.
 */
public class StatusBar {
    private final Label label = new Label();

    public StatusBar() {
        updateStatus(UserManager.getCurrentUser());
    }

    public Label getLabel() {
        return label;
    }

    public void updateStatus(String user) {
        label.setText("Current user: " + user);
    }
}
