package com.example.taskmanagement;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.application.Platform;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;

/** Platform.exit ends the toolkit for the whole JVM; surefire gives each test class its own. */
class ExitTest {

    @Test
    void exitClosesTheProgram() throws Exception {
        Ui.deleteFiles();
        Stage main = Ui.start();
        MenuItem exit = Ui.menuItem(main, "Exit");
        Platform.runLater(exit::fire);
        for (int i = 0; i < 50 && main.isShowing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(!main.isShowing() && Window.getWindows().isEmpty());
    }
}
