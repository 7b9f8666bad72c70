/*
 * Drawable item that reports its size and paints either at a point or into a given rectangle, with
 * a time value and flags.
 */
import javax.microedition.lcdui.Graphics;

public interface Component {
  public int getWidth();
  public int getHeight();
  public void paintSimple(Graphics g, int x, int y,
                          long at, int flags);
  public void paintClipped(Graphics g, int x, int y,
                           int w, int h, long at, int flags);
}
