/*
 * Lets a game loop register as listener on a canvas, and reads that canvas and its current size.
 */
import javax.microedition.lcdui.Canvas;

public interface CanvasHost {
  public void setListener(GameLoop listener);
  public Canvas getCanvas();
  public int getWidth();
  public int getHeight();
}
