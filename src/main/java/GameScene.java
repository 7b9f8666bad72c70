/*
 * Loading scene. init computes the Theme offsets and starts a LoadingScreen. update then polls it:
 * once its background image exists the image is shown, and once its state reaches 3 and 2 s have
 * passed, the loader's menu is pushed over this scene. When that menu is popped, enter switches to
 * a text message that stays about 2 s before the scene pops itself. Painting redraws the backdrop
 * only when something changed, while the progress bar is drawn every frame outside the message
 * phase.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene implements Scene {

    private LoadingScreen stage;
    private GameLoop engine;
    /**
     * phase 0 waits for the backdrop, 1 and 2 wait for the menu, and 4 shows the message.
     */
    private int phase, frame;
    private long phaseDeadline;
    private TextBlock message;
    private Image backdrop;
    private boolean dirty;

    public GameScene(GameLoop engine) {
        phase = 0;
        this.engine = engine;
    }

    public final void init() {
        // The offsets depend on screen size and are set before loading starts.
        Theme.offsetX = Theme.scaleX(engine.width, engine.height);
        Theme.offsetY = Theme.scaleY(engine.width, engine.height);

        stage = new LoadingScreen(engine);
        stage.start();

        phase = 0;
        dirty = true;
    }

    public final void dispose() {
        stage.reset();
    }

    public final void enter(Object overlay) {
        message = new TextBlock(TextTable.text(28), engine.width, 0);
        message.alignment = FixedMath.half;
        phase = 4;
        // Zero makes the next update set the deadline to its time plus 2000, so the message shows
        // for about 2 s.
        phaseDeadline = 0;
        backdrop = null;
        frame = 0;
        dirty = true;
    }

    public final void onEvent(KeyInput event) {
        // Game scene doesn't handle input directly
    }

    public final void update(long time) {
        // Zero marks an unset deadline.
        if (phaseDeadline == 0) {
            phaseDeadline = time + 2000;
        }
        switch (phase) {
            case 0:
                if (stage.backgroundImage != null) {
                    backdrop = stage.backgroundImage;
                    frame = 0;
                    phase = 1;
                    phaseDeadline = time + 2000;
                    dirty = true;
                    return;
                }
                break;
            case 1:
            case 2:
                // Waits both for loader state 3 and for 2 s after the backdrop appeared. The
                // pushed menu covers this scene until it is popped, which calls enter.
                if (stage.state == 3 && time > phaseDeadline) {
                    engine.pushScene(stage.menu);
                    return;
                }
                break;
            case 4: // Message shown
                if (time > phaseDeadline) {
                    // Disposes this scene and uncovers the one below; if none is left, the loop
                    // ends.
                    engine.popScene();
                }
                break;
        }
    }

    public final void paint(Graphics g, boolean force) {
        // A full redraw happens only after a change, or when the loop forces it after a resume.
        if (dirty || force) {
            GraphicsUtil.fillClip(g, frame);
            if (backdrop != null) {
                GraphicsUtil.drawImageAligned(g, backdrop, 0, 0, engine.width, engine.height, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (phase == 4) {
                GraphicsUtil.drawComponentAt(g, message, 0, 1, 0, 0, engine.width, engine.height, Graphics.HCENTER | Graphics.VCENTER);
            }
            dirty = false;
        }
        if (phase != 4) {
            // Drawn outside the dirty check, so the bar advances without a full redraw.
            GraphicsUtil.drawProgressBar(g, stage.code, engine.height, engine.width, 2, 0xff0000, 0x2222, 6);
        }
    }

}
