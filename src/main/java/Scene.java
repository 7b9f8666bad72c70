import javax.microedition.lcdui.Graphics;

/**
 * init runs on push, enter when uncovered, and dispose before pop.
 */
public interface Scene {

    void init();

    void dispose();

    void enter(Object overlay);

    void onEvent(KeyInput event);

    void update(long time);

    void paint(Graphics g, boolean changed);

}
