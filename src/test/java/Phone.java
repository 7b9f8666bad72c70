import java.lang.reflect.Field;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts Alice as the phone does, through MicroEmulator's headless start, and presses the
 * emulator's key codes on its canvas.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
        SOFT_RIGHT = -7;

    final Alice midlet;
    static Phone last;

    private Phone(Alice midlet) {
        this.midlet = midlet;
    }

    /** A fresh start with an empty record store. */
    static Phone start() {
        if (last != null) {
            last.close();
        }
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Alice"});
        return started(before);
    }

    /** The next start in the same emulator, which keeps its record store. */
    static Phone restart() {
        last.close();
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return started(before);
    }

    private static Phone started(MIDlet before) {
        for (int i = 0; i < 200; ++i) {
            MIDlet now = MIDletBridge.getCurrentMIDlet();
            if (now != before && now instanceof Alice && ((Alice) now).controller != null) {
                return last = new Phone((Alice) now);
            }
            sleep(50);
        }
        throw new AssertionError("Alice did not start");
    }

    /** Ends the game's loop, as the phone does when it destroys the MIDlet, and waits for it. */
    void close() {
        midlet.controller.pause();
        sleep(100);
        midlet.controller.stop();
        midlet.controller.paused = false;
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(midlet) != null; ++i) {
            sleep(50);
        }
    }

    Scene scene() {
        Stack stack = (Stack) field(midlet.controller, "sceneStack");
        synchronized (stack) {
            return stack.isEmpty() ? null : (Scene) stack.peek();
        }
    }

    /** Waits up to ten seconds for a scene of the given class to be on top. */
    <T> T await(Class<T> type) {
        for (int i = 0; i < 200; ++i) {
            if (type.isInstance(scene())) {
                return type.cast(scene());
            }
            sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " on top, but " + scene());
    }

    MainMenuScreen menu() {
        return await(MainMenuScreen.class);
    }

    void press(int... keyCodes) {
        GameCanvas canvas = (GameCanvas) midlet.canvas;
        for (int keyCode : keyCodes) {
            canvas.keyPressed(keyCode);
            delivered();
            canvas.keyReleased(keyCode);
            delivered();
        }
    }

    /** Waits until the loop has handed the posted key events to the scene. */
    private void delivered() {
        Vector events = (Vector) field(midlet.controller, "activeEvents");
        for (int i = 0; i < 200 && !events.isEmpty(); ++i) {
            sleep(10);
        }
        sleep(20);
    }

    static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
