import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Displayable game front-end.
public final class GameCanvas
    extends FullCanvas
    implements CanvasHost
{
  // Receiver of events.
  private GameLoop    controller = null;

  public GameCanvas()
  {
    // Sets display lights to level 100 as soon as the canvas is created.
    DeviceControl.setLights(0, 100);
  }
  public final Canvas getCanvas()
  {
    return this;
  }
  public final void setListener(GameLoop listener)
  {
    controller = listener;
  }
  /**
   * Null check covers notifications that arrive before setListener.
   */
  public final void hideNotify()
  {
    if (controller != null)
    {
      // Call event handler
      controller.pause();
    }
  }
  public final void showNotify()
  {
    if (controller != null)
    {
      // Call event handler
      controller.resume();
    }
  }
  /**
   * Key handlers assume a listener is set. setKey must run first so the event carries gameCode
   * before it is posted.
   */
  public final void keyPressed(int keyCode)
  {
    // Get an event object from the controller
    final KeyInput event = controller.obtainEvent();
    // Fill the data
    event.setKey(keyCode, this);
    // Mark event type
    event.eventType = KeyInput.EVENT_PRESSED;
    // Pass the event to the controller
    controller.postEvent(event);
  }
  public final void keyRepeated(int keyCode)
  {
    // Get an event object from the controller
    final KeyInput event = controller.obtainEvent();
    // Fill the data
    event.setKey(keyCode, this);
    // Mark event type
    event.eventType = KeyInput.EVENT_REPEATED;
    // Pass the event to the controller
    controller.postEvent(event);
  }
  public final void keyReleased(int keyCode)
  {
    // Get an event object from the controller
    final KeyInput event = controller.obtainEvent();
    // Fill the data
    event.setKey(keyCode, this);
    // Mark event type
    event.eventType = KeyInput.EVENT_RELEASED;
    // Pass the event to the controller
    controller.postEvent(event);
  }
  public final void paint(Graphics graphics)
  {
    // All drawing is delegated to the loop's current scene.
    controller.paintScene(graphics);
  }
}
