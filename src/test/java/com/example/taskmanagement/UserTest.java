/*
 * Checks profile creation, login and logout through the menus, including the messages for empty
 * fields, taken names and wrong credentials. It also checks how the current-user label, the menu
 * items and the algorithm selector change between guest and logged-in states. The data files are
 * cleared once per class and each test uses its own user name, so profiles made by one test do not
 * clash with another's.
 */
package com.example.taskmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.taskmanagement.utils.UserManager;

import javafx.scene.control.ChoiceBox;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UserTest {
    private Stage main;

    /**
     * The files are deleted once for the whole class, so users.json builds up across tests, which
     * is why each test uses a different name.
     */
    @BeforeAll
    static void clean() throws Exception {
        Ui.deleteFiles();
    }

    @BeforeEach
    void start() throws Exception {
        // UserManager state is static, so a user left logged in by the previous test is logged out
        // before the new App starts.
        UserManager.logout();
        main = Ui.start();
    }

    private boolean selectorDisabled() throws Exception {
        // The first ChoiceBox in the main window is the algorithm selector.
        return Ui.find(main, ChoiceBox.class).get(0).isDisable();
    }

    @Test
    void createProfileRefusesEmptyFieldsAndTakenNames() throws Exception {
        Ui.menu(main, "Create Profile");
        // An empty name is refused, and on the next attempt so is an empty password.
        Ui.answer("", "secret");
        assertEquals("Username and password must not be empty.", Ui.closeAlert());
        Ui.menu(main, "Create Profile");
        Ui.answer("carol", "");
        assertEquals("Username and password must not be empty.", Ui.closeAlert());
        Ui.menu(main, "Create Profile");
        Ui.answer("carol", "secret");
        assertTrue(Ui.closeAlert().startsWith("Profile created"));
        // Creating a profile does not log the user in.
        assertTrue(UserManager.isGuest());
        Ui.menu(main, "Create Profile");
        Ui.answer("carol", "other");
        // The repeated name is refused, and the login with the refused password then fails, so the
        // first password stays stored.
        assertEquals("Username already exists.", Ui.closeAlert());
        Ui.login(main, "carol", "other");
        assertEquals("Invalid username or password.", Ui.closeAlert());
    }

    @Test
    void loginRefusesWrongCredentialsThenEnablesUserMenus() throws Exception {
        Ui.createProfile(main, "alice", "secret");
        Ui.login(main, "alice", "wrong");
        assertEquals("Invalid username or password.", Ui.closeAlert());
        Ui.login(main, "nobody", "secret");
        assertEquals("Invalid username or password.", Ui.closeAlert());
        // Failed logins leave the guest label, the disabled selector and the disabled New Task
        // item in place.
        assertEquals("Current user: Guest", Ui.text(main, "Current user"));
        assertTrue(selectorDisabled());
        assertTrue(Ui.disabled(main, "New Task"));

        Ui.login(main, "alice", "secret");
        assertEquals("Current user: alice", Ui.text(main, "Current user"));
        // After a successful login, Login and Create Profile turn off while Logout, New Task, My
        // Tasks and the selector turn on.
        assertTrue(Ui.disabled(main, "Login"));
        assertTrue(Ui.disabled(main, "Create Profile"));
        assertFalse(Ui.disabled(main, "Logout"));
        assertFalse(Ui.disabled(main, "New Task"));
        assertFalse(Ui.disabled(main, "My Tasks"));
        assertFalse(selectorDisabled());
    }

    @Test
    void logoutReturnsToGuest() throws Exception {
        Ui.createProfile(main, "bob", "pw");
        Ui.login(main, "bob", "pw");
        Ui.menu(main, "Logout");
        assertEquals("Current user: Guest", Ui.text(main, "Current user"));
        assertTrue(UserManager.isGuest());
        // Logging out reverses the menu states set at login.
        assertFalse(Ui.disabled(main, "Login"));
        assertTrue(Ui.disabled(main, "Logout"));
        assertTrue(Ui.disabled(main, "My Tasks"));
        assertTrue(selectorDisabled());
    }
}
