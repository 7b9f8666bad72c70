import javax.microedition.lcdui.Canvas;

public final class KeyInput
{
  public int eventType;
  public int gameCode;

  public final void setKey(int keyCode, Canvas src)
  {
    // map raw keycode to the portable gameCode used by all game logic
    try
    {
      this.gameCode = src.getGameAction(keyCode);
    }
    catch (IllegalArgumentException ea)
    {
      // some keys have no game action — leave gameCode as-is
    }
    // Soft keys override any game action. -6 becomes -0x10000, which GameScreen checks as -65536.
    switch (keyCode)
    {
      // soft keys get their own codes
      case -7:
        gameCode = -0xFFFF;
        break;
      case -6:
        gameCode = -0x010000;
        return;
    }
  }

  public final boolean toDirection(Board p)
  {
    p.y = 0;
    p.x = 0;
    // Types above EVENT_REPEATED, such as 5, never give a direction. Released events still map to
    // one.
    if (eventType > KeyInput.EVENT_REPEATED)
    {
      return false;
    }
    switch (gameCode)
    {
      case Canvas.LEFT:
        p.x = -1;
        return true;
      case Canvas.UP:
        p.y = -1;
        return true;
      case Canvas.RIGHT:
        p.x = 1;
        return true;
      case Canvas.DOWN:
        p.y = 1;
        return true;
    }
    return false;
  }
  public static final int EVENT_PRESSED  = 1;
  public static final int EVENT_RELEASED = 2;
  public static final int EVENT_REPEATED = 3;
}
