import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Midlet main class.
public abstract class BaseMidlet extends MIDlet
{
  public          GameLoop    controller;
  public CanvasHost canvas;

  public final void startApp()
  {
    // Get Display object
    final Display display = Display.getDisplay(this);
    // Only the first call builds the canvas and loop. Later calls resume after pauseApp.
    if (controller == null)
    {
      // First run
      if (canvas == null)
        canvas = new GameCanvas();
      controller = new GameLoop(canvas, this);
      canvas.setListener(controller);
      // Start application
      display.setCurrent(canvas.getCanvas());
      // initGame runs after the canvas is shown but before the loop starts.
      initGame(controller);
      // Start the controller
      controller.start();
    }
    else
    { // Resume from pause. Setting the canvas that is already current would make the emulator
      // send it a hideNotify after the showNotify, and pause the loop again.
      if (display.getCurrent() != canvas.getCanvas())
        display.setCurrent(canvas.getCanvas());
      controller.resume();
    }
  }
  public abstract void initGame(GameLoop controller);

  public final void pauseApp()
  {
    if (controller != null)
    {
      controller.pause();
    }
  }
  public final void destroyApp(boolean unconditional)
  {
    if (controller != null)
      controller.stop();
    // Notifies the platform even when unconditional is false.
    notifyDestroyed();
  }
  public final void exit()
  {
    destroyApp(false);
  }
  public static final boolean isDemo()
  {
    return false;
  }
}
