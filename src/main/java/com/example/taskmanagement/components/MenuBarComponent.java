/*
 * Builds a menu bar with Task, User and Help menus and keeps its items in fields so a caller can
 * attach handlers and toggle them. getMenuBar must run first, since it creates the items; before
 * that the getters return null and updateUserMenuItems throws. The caller then flips items between
 * the logged-out and logged-in states with updateUserMenuItems.
 */
package com.example.taskmanagement.components;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;

public class MenuBarComponent {

    private MenuItem loginMenuItem;
    private MenuItem logoutMenuItem;
    private MenuItem createProfileMenuItem;
    private MenuItem newTaskMenuItem;
    private MenuItem myTasksMenuItem;

    /**
     * Calling this again replaces every stored item, and handlers attached to the earlier items do
     * not carry over.
     */
    public MenuBar getMenuBar() {
        MenuBar menuBar = new MenuBar();

        // Task Menu
        Menu taskMenu = new Menu("\u03a4ask");
        // New Task and My Tasks stay disabled until updateUserMenuItems(true) runs.
        newTaskMenuItem = new MenuItem("New Task");
        newTaskMenuItem.setDisable(true); // Initially disabled
        myTasksMenuItem = new MenuItem("My Tasks");
        myTasksMenuItem.setDisable(true); // Initially disabled
        MenuItem exit = new MenuItem("Exit");
        exit.setOnAction(e -> handleExit());
        taskMenu.getItems().addAll(newTaskMenuItem, myTasksMenuItem, exit);

        // User Menu
        Menu userMenu = new Menu("User");
        loginMenuItem = new MenuItem("Login");
        logoutMenuItem = new MenuItem("Logout");
        createProfileMenuItem = new MenuItem("Create Profile");
        // These starting states match what updateUserMenuItems(false) would set.
        logoutMenuItem.setDisable(true); // Initially disabled
        userMenu.getItems().addAll(loginMenuItem, logoutMenuItem, createProfileMenuItem);

        // Help Menu
        Menu helpMenu = new Menu("Help");
        MenuItem about = new MenuItem("About");
        about.setOnAction(e -> handleAbout());
        helpMenu.getItems().add(about);

        // Add menus to the menu bar
        menuBar.getMenus().addAll(taskMenu, userMenu, helpMenu);

        return menuBar;
    }

    public MenuItem getLoginMenuItem() {
        return loginMenuItem;
    }

    public MenuItem getLogoutMenuItem() {
        return logoutMenuItem;
    }

    public MenuItem getCreateProfileMenuItem() {
        return createProfileMenuItem;
    }

    public MenuItem getNewTaskMenuItem() {
        return newTaskMenuItem;
    }

    public MenuItem getMyTasksMenuItem() {
        return myTasksMenuItem;
    }

    /**
     * The two groups are always opposite: true disables Login and Create Profile and enables
     * Logout, New Task and My Tasks; false does the reverse.
     */
    public void updateUserMenuItems(boolean isLoggedIn) {
        loginMenuItem.setDisable(isLoggedIn);
        createProfileMenuItem.setDisable(isLoggedIn);
        logoutMenuItem.setDisable(!isLoggedIn);
        newTaskMenuItem.setDisable(!isLoggedIn);
        myTasksMenuItem.setDisable(!isLoggedIn);
    }

    private void handleExit() {
        // Asks the JavaFX runtime to shut down.
        Platform.exit();
    }

    private void handleAbout() {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("About");
        alert.setHeaderText(null);
        alert.setContentText("Task Management Application\nPlan your tasks on a month calendar and let the scheduler place them into your days.");
        // showAndWait blocks this handler until the dialog is closed.
        alert.showAndWait();
    }
}
