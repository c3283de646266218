/*
 * Checks that data survives a restart. Profiles are checked by a separate JVM that can see only
 * users.json. Tasks must come back in the table and in schedule_output.txt after a fresh App
 * start. A truncated tasks.json must be removed without stopping startup. LocalDateTime fields, a
 * null one included, must round-trip through TaskManager's save and load.
 */
package com.example.taskmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.taskmanagement.models.Task;
import com.example.taskmanagement.utils.TaskManager;
import com.example.taskmanagement.utils.UserManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

import javafx.scene.control.TableView;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RestartTest {

    @BeforeEach
    void clean() throws Exception {
        // UserManager state is static and outlives a single test, so every test first drops the
        // files and the logged-in user.
        Ui.deleteFiles();
        UserManager.logout();
    }

    /** Run in a new JVM: loads the profiles from users.json and prints whether the login passes. */
    public static void main(String[] args) {
        // Prints the result as "true" or "false", which loginInNewJvm returns to the caller.
        System.out.print(UserManager.login(args[0], args[1]));
    }

    private static String loginInNewJvm(String user, String password) throws Exception {
        // Runs the same java binary with this test's classpath. The child JVM has its own
        // UserManager with nothing in memory, so a successful login proves that the profile was
        // read from users.json.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), RestartTest.class.getName(), user, password).start();
        // The output is read to end-of-stream before waitFor, so the child can finish writing
        // before the parent waits on it.
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }

    @Test
    void profilesAndTasksAreBackAfterRestart() throws Exception {
        Stage main = Ui.start();
        Ui.createProfile(main, "erin", "pw");
        Ui.login(main, "erin", "pw");
        Ui.addTask(main, "Business", "Keep me", 2, "Medium", 0, 0);
        // Logging out means the second App starts as a guest and the login below is a real one.
        UserManager.logout();

        assertEquals("true", loginInNewJvm("erin", "pw"));
        // The wrong password has to fail as well, which shows that the stored password is checked
        // and not just the user name.
        assertEquals("false", loginInNewJvm("erin", "wrong"));
        main = Ui.start();
        Ui.login(main, "erin", "pw");
        Ui.menu(main, "My Tasks");
        TableView<Task> table = Ui.find(Ui.top(), TableView.class).get(0);
        assertEquals("Keep me", table.getItems().get(0).getTitle());
        assertTrue(Files.readString(Path.of("schedule_output.txt")).contains("User: erin, Task: Keep me"));
    }

    @Test
    void corruptTasksFileIsRemovedAndTheProgramStarts() throws Exception {
        // The JSON is cut off in the middle of an object, so parsing it fails.
        Files.writeString(Path.of("tasks.json"), "{\"erin\": [{\"title\": ");
        Stage main = Ui.start();
        assertTrue(main.isShowing());
        assertFalse(Files.exists(Path.of("tasks.json")));
    }

    @Test
    void dateTimesRoundTripThroughTasksJsonNullIncluded() {
        LocalDateTime deadline = LocalDateTime.of(2030, 5, 1, 14, 30);
        // One TaskManager writes the task and a second one loads it, so the values checked below
        // can only have come from tasks.json. The date is null on purpose, to check that the
        // adapter writes and reads null.
        new TaskManager().addTask("erin", new Task("Call", "d", null, deadline, deadline.minusDays(2), 1, 2, "erin", "Business", 0, 0));
        TaskManager reloaded = new TaskManager();
        reloaded.loadTasks();
        Task task = reloaded.getTasks("erin").get(0);
        assertNull(task.getDate());
        assertEquals(deadline, task.getDeadline());
        assertEquals(deadline.minusDays(2), task.getArrivalTime());
    }
}
