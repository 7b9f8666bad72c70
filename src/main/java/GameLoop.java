/*
 * Runs the game in fixed 33 ms steps on its own thread. Events posted from other threads collect
 * in activeEvents and go to the top scene at the start of each step, then the scene's update runs.
 * Delivered KeyInput objects are pooled for obtainEvent to reuse. Scenes live on a stack: a push
 * calls init, and a pop calls dispose and then enter on the uncovered scene. run only keeps going
 * while a scene exists, so a scene must be pushed before start, and the loop ends once the stack
 * empties or stop is called.
 */
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameLoop implements Runnable {

    /**
     * Held during update steps, paintScene and stop, so painting and disposing never overlap an
     * update.
     */
    private Object renderLock;
    public int width, height;
    public CanvasHost canvas;
    public BaseMidlet host;
    /**
     * run compares its own thread against this each pass; stop clears it to end the loop.
     */
    private volatile Thread thread = null;
    public boolean paused;
    /**
     * Pool of already dispatched events that obtainEvent hands out again instead of allocating.
     */
    private Stack pendingEvents = new Stack();
    private Stack sceneStack = new Stack();
    /**
     * Set by resume and passed to the scene's paint as the force flag, then cleared after one
     * paint.
     */
    private boolean needsRepaint;

    /**
     * Events posted since the last step; also the lock that guards pendingEvents.
     */
    private Vector activeEvents = new Vector();

    public GameLoop(CanvasHost c, BaseMidlet m) {
        renderLock = new Object();
        canvas = c;
        host = m;
        width = c.getWidth();
        height = c.getHeight();
    }

    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Disposes every scene under renderLock, so no update runs on a disposed scene; clearing
     * thread then makes run() exit.
     */
    public final void stop() {
        synchronized (renderLock) {
            while (sceneStack.size() > 0) {
                popScene();
            }
        }
        thread = null;
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
        needsRepaint = true;
        synchronized (activeEvents) {
            KeyInput ki = obtainEvent();
            // Queues an event of type 5 so the top scene hears of the resume on the next step.
            ki.eventType = 5;
            activeEvents.addElement(ki);
        }
    }

    public final void run() {
        Thread thisThread = Thread.currentThread();
        long nextFrame = System.currentTimeMillis();
        boolean paintNeeded = true;
        int simulationCount = 0;
        // An empty scene stack ends the loop as well, after which host.exit runs.
        while (thisThread == thread && currentScene() != null) {
            try {
                while (paused) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    // Restarting the schedule from now keeps time spent paused from being replayed
                    // as catch-up steps.
                    nextFrame = System.currentTimeMillis();
                }
                synchronized (renderLock) {
                    long currentFrame; 
                    // One step runs per elapsed 33 ms slot. For example, 100 ms behind gives four
                    // steps: nextFrame goes from -100 to -67, -34, -1 and 32 relative to now, and
                    // the last value is no longer due.
                    for (simulationCount = 0; nextFrame <= (currentFrame = System.currentTimeMillis()); simulationCount++) {
                        if (simulationCount >= 10) {
                            // After 10 steps in one pass the backlog is dropped and the next step
                            // is scheduled 33 ms out, so a long stall cannot keep the loop
                            // simulating without painting.
                            nextFrame = System.currentTimeMillis() + 33;
                            break;
                        }
                        // nextFrame moves forward before update, so update receives the end time
                        // of the step it runs.
                        nextFrame += 33;
                        synchronized (activeEvents) {
                            for (int j = 0; j < activeEvents.size(); j++) {
                                KeyInput event = (KeyInput) activeEvents.elementAt(j);
                                pendingEvents.push(event);
                                // Fetched again for each event, because a handler may push or pop
                                // scenes.
                                Scene currentScene = currentScene();
                                if (currentScene != null) {
                                    currentScene.onEvent(event);
                                }
                            }
                            activeEvents.removeAllElements();
                        }
                        Scene currentScene = currentScene();
                        if (currentScene != null) {
                            currentScene.update(nextFrame);
                        }
                        paintNeeded = true;
                    }
                }
                // Painting happens after renderLock is released, because paintScene takes that
                // lock itself.
                if (paintNeeded) {
                    canvas.getCanvas().repaint();
                    canvas.getCanvas().serviceRepaints();
                }
                paintNeeded = false;
                int sleepTime;
                // Sleeps only until the next step is due, and not at all when already late.
                if ((sleepTime = (int) (Math.max(0L, nextFrame) - System.currentTimeMillis())) > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (Throwable E) {
                // Any throwable ends the loop by clearing thisThread, and the host then exits.
                thisThread = null;
            }
        }
        host.exit();
    }

    public final void pushScene(Scene s) {
        synchronized (sceneStack) {
            sceneStack.push(s);
            // init runs on the new top while the stack lock is still held.
            currentScene().init();
        }
    }

    public final Scene popScene() {
        return popSceneWith(null);
    }

    /**
     * Needs a non-empty stack, since it disposes the current top before popping. It returns the
     * uncovered scene after passing o to its enter, or null when nothing is left.
     */
    public final Scene popSceneWith(Object o) {
        synchronized (sceneStack) {
            currentScene().dispose();
            sceneStack.pop();
            Scene s;
            if ((s = currentScene()) == null) {
                return null;
            }
            s.enter(o);
            return s;
        }
    }

    public final KeyInput obtainEvent() {
        synchronized (activeEvents) {
            if (pendingEvents.size() > 0) {
                return (KeyInput) pendingEvents.pop();
            }
        }
        // The pool is empty, so a new event is allocated.
        return new KeyInput();
    }

    public final void postEvent(KeyInput event) {
        synchronized (activeEvents) {
            activeEvents.addElement(event);
        }
    }

    public final void paintScene(Graphics g) {
        // The size is read again from the canvas on each paint, so a changed screen size takes
        // effect.
        width = canvas.getWidth();
        height = canvas.getHeight();
        final Scene cs = currentScene();
        if (cs == null) {
            return;
        }
        try {
            synchronized (renderLock) {
                // Resets any leftover translation and clips to the full screen before the scene
                // draws.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.setClip(0, 0, width, height);
                cs.paint(g, needsRepaint);
                needsRepaint = false;
            }
        } catch (Throwable E) {
            E.printStackTrace();
            // A paint failure is printed and then rethrown as an Error.
            throw new Error("Single buffer paint failed.");
        }
    }

    private Scene currentScene() {
        Scene s;
        synchronized (sceneStack) {
            s = sceneAt(0);
        }
        return s;
    }

    private Scene sceneAt(int i) {
        synchronized (sceneStack) {
            int j;
            // i counts down from the top. For example, size 3 with i 0 gives element 2; a negative
            // index means the stack is too short, and null is returned.
            if ((j = sceneStack.size() - i - 1) < 0) {
                return null;
            }
            return (Scene) sceneStack.elementAt(j);
        }
    }
}
