/*
 * Checks that start-up loads the texts and the tileset, and that a background task that throws
 * ends in a failed state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheMenuBarWithTheTextsLoaded() {
        Phone phone = Phone.start();
        MainMenuScreen menu = phone.menu();
        assertEquals(0, Phone.field(menu, "state"));
        assertEquals("Exit", TextTable.text(3));
        // Start-up must yield 31 texts with "Exit" at index 3, and a loading screen in state 3
        // with its tileset image.
        assertEquals(31, TextTable.texts.length);
        LoadingScreen loaded = (LoadingScreen) Phone.field(menu, "game");
        assertEquals(3, loaded.state);
        assertNotNull(loaded.tilesetImage);
    }

    @Test
    public void aLoadThatThrowsEndsAsFailedInsteadOfRunning() {
        TaskThread task = new TaskThread() {
            public void work() {
                throw new IllegalStateException();
            }
        };
        task.start();
        // Polls for up to a second until the state reaches 3 or more; a work() that throws must
        // end at 5, not 3.
        for (int i = 0; i < 100 && task.state < 3; ++i) {
            Phone.sleep(10);
        }
        assertEquals(5, task.state);
    }
}
