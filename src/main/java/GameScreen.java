/*
 * Plays one level. The constructor reads the map and its header fields from a BitReader into a new
 * TileBoard and Tally, then sizes the bars and the board area. update takes the clock in
 * milliseconds, counts down the time limit, runs the board rules once per step, detects the end of
 * the round and moves the camera toward the player. paint draws what update prepared and does
 * nothing until update has set dirty, while onEvent turns keys into player input or leaves the
 * scene through the host GameLoop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scene that plays one level. It publishes its Tally in the static field game, and end states are
 * kept in game.outcome: 0 running, 1 player gone, 2 or 3 finished, 4 timed out.
 */
public final class GameScreen implements Scene
{
  private TileBoard  board  = null;
  /**
   * cursorPoint is the camera target from the player's offset and pointerPoint the camera eased
   * toward it, both fixed point; drawPoint is the integer position given to board.paint.
   */
  private final Board cursorPoint = new Board();
  private final Board pointerPoint = new Board();
  private final Board displayPoint = new Board();
  private final Board drawPoint = new Board();

  private final GameLoop appWindow;
  private final LoadingScreen gameStrings;
  private final MainMenuScreen    scoreStore;
  private int          width;
  private int          height;
  private final boolean         animated;

  /**
   * Each update adds 32, and a board step runs once the value passes stepLength, then restarts at
   * 32: 64, 96 and so on up to 288, so one step every 8 updates; starting at 16 also puts the
   * first step on the 8th update.
   */
  private int                   frameTick = 16;
  /**
   * frameTick when animated, otherwise always stepLength, so computeOffset and board.paint then
   * always get a whole step.
   */
  private int                   animProgress;
  private long                  startTime;
  /**
   * Whole seconds left as drawn in the top bar; it changes at most once per second, and each
   * change asks for a full repaint.
   */
  private long                  remainingSeconds;

  private Boolean               destination;

  /**
   * dirty gates all of paint; fullRepaint also redraws background, bars and counters, and stays
   * set through a skipped paint so the request is not lost.
   */
  private boolean               dirty;
  private boolean               fullRepaint;

  /**
   * Clip for board painting and the box in which the end-of-round message is centred.
   */
  private final ClipState            messageArea;
  private boolean               compact;
  private int                   topBarHeight;
  private int                   bottomBarHeight;
  private int                   infoY;
  private ClipState                  infoArea     = new ClipState();

  public static Tally      game;

  /**
   * Ticks in one board step: frameTick runs up to it between two passes of the board rules.
   */
  public static final int stepLength = 256;

  private static final int[] GRADIENT_COLORS = {0x663344, 0x441122, 0x552233};

  public GameScreen(GameLoop host, LoadingScreen strings,
      MainMenuScreen scores, BitReader dis, int level,
      boolean animationEnabled, int scaleMode)
      throws IOException
  {
    this.appWindow = host;
    this.gameStrings = strings;
    this.scoreStore = scores;
    this.animated = animationEnabled;
    this.width = host.canvas.getWidth();
    this.height = host.canvas.getHeight();

    game = new Tally();
    game.level = level;
    // The board reads its map from dis first; title, needed count, next level and time limit
    // follow in the stream and must be read after it, in this order.
    this.board = new TileBoard(dis, TextTable.opTable,
        strings.mapData);
    // read scalar fields from the map header
    game.title = dis.readString(gameStrings.tileData);
    game.needed = dis.readByte();
    game.nextLevel = dis.readByte();
    // Stored in tens of seconds: a byte of 6 gives a 60 second limit, and 0 turns the countdown
    // and clock icon off.
    game.gameTimeLimit = dis.readByte() * 10;

    game.player = (Unit) TextTable.opTable[48];
    game.player.reset();
    game.player.origin = board.findTile(48); // locate tile 48 on the board
    game.player.stats = game;
    // Starting the eased camera at the player's start offset, scaled to fixed point, stops it
    // sliding in from 0,0.
    board.computeOffset(pointerPoint, game.player.origin, 0, 0);
    pointerPoint.x *= FixedMath.one;
    pointerPoint.y *= FixedMath.one;

    // Bar height follows the bold font but never drops below 15; when raised to 15, infoY moves
    // the text down to stay centred.
    topBarHeight = Theme.boldFont.getBaselinePosition() + 1 + 2 * Theme.offsetX;
    infoY = Theme.offsetX;
    if (topBarHeight < 15)
    {
      topBarHeight = 15;
      infoY += (15 - 2 * Theme.boldFont.getHeight() + Theme.boldFont.getBaselinePosition()) / 2;
    }
    bottomBarHeight = 15;

    messageArea = new ClipState();
    // Mode 5 gives the board the whole screen without bars; other modes take scaleMode quarters of
    // the width and of the height between the bars, centred. Example: 176x208 screen, 15 pixel
    // bars, mode 2 gives 88x89 at x 44, y 15 + 44 = 59.
    if (scaleMode == 5)
    {
      compact = true;
      messageArea.clipWidth = width;
      messageArea.clipHeight = height;
    }
    else
    {
      int usableH = height - topBarHeight - bottomBarHeight;
      messageArea.clipWidth = width * scaleMode / 4;
      messageArea.clipHeight = usableH * scaleMode / 4;
      messageArea.clipX = (host.canvas.getWidth() - messageArea.clipWidth) / 2;
      messageArea.clipY = topBarHeight + (usableH - messageArea.clipHeight) / 2;
    }
  }

  public final void init()
  {
    fullRepaint = true;
  }

  public final void dispose()
  {
  }
  public final void enter(Object data)
  {
  }

  public final void onEvent(KeyInput event)
  {
    switch (event.eventType)
    {
      case KeyInput.EVENT_PRESSED:
        // key press received
        if (event.gameCode == -0xFFFF)
        {
          // keyCode -7, mapped to -0xFFFF by setKey, leaves the level at any time, even mid-round.
          appWindow.popScene();
          return;
        }
        // -65536 is the code setKey gives keyCode -6. The destination passed on stays null unless
        // the round ended with outcome 1 or a new level was shown.
        if (game.outcome != 0)
        {
          if (event.gameCode == Canvas.FIRE || event.gameCode == -65536)
          {
            appWindow.popSceneWith(destination);
            return;
          }
        }
        // pending stays true from an accepted key until a release event clears it.
        if (game.player.handleKey(event.gameCode))
        {
          game.player.pending = true;
        }
        break;
      case KeyInput.EVENT_RELEASED:
      case 5:
        game.player.pending = false;
        break;
    }
  }
  public final void update(long timeMillis)
  {
    int prevOutcome = game.outcome;

    if (startTime == 0)
    {
      startTime = timeMillis;
    }

    // calculate time left
    int remaining;
    // Seconds round up: with a 60 second limit, 1500 ms elapsed gives (60000 - 1500 + 999) / 1000
    // = 59, and 0 appears only once all 60000 ms have passed. The block runs only when that value
    // changes.
    if (game.gameTimeLimit != 0 && game.outcome == 0 && 
        (remaining = (int) (game.gameTimeLimit * 1000 - timeMillis + startTime + 999) / 1000) != remainingSeconds)
    {

      // paint the screen when second changes
      if (remaining <= 0)
      {
        // timeout reached
        game.outcome = 4;
        remainingSeconds = 0;
        // On timeout the player's tile is marked in place.
        game.player.markTile(board, game.player.origin.x, game.player.origin.y);
      }
      else
      {
        // display time left on screen
        remainingSeconds = remaining;
        fullRepaint = true;
      }
    }

    frameTick += 32;
    if (frameTick > stepLength)
    {
      frameTick = 32;
      int prevPhase = game.player.phase;
      int prevCollected = game.collected;
      int prevTokens = game.tokens;
      board.applyTileRules();
      // Cleared before updateTiles. If no tile sets it again, the round ends with outcome 1.
      game.player.active = false;
      board.updateTiles();
      if (!game.player.active && game.outcome == 0)
      {
        // player no longer active: end the round
        game.outcome = 1;
        destination = new Boolean(true);
      }
      dirty = true;
      if (prevCollected != game.collected || prevTokens != game.tokens || prevPhase != game.player.phase)
      {
        // status changed, repaint the info bars
        fullRepaint = true;
      }
    }
    animProgress = animated ? frameTick : stepLength;

    if (game.outcome == 0)
    {
      // The target is only refreshed while running, so after the round ends the view settles where
      // the player last was.
      board.computeOffset(cursorPoint, game.player.origin, animProgress, 0);
      cursorPoint.x *= FixedMath.one;
      cursorPoint.y *= FixedMath.one;
    }
    // Animated mode eases pointerPoint toward the target with GraphicsUtil.stepToward and marks
    // every update dirty so the motion keeps being painted; otherwise the view jumps to the target
    // and repaints only on board steps.
    if (animated)
    {
      pointerPoint.x = GraphicsUtil.stepToward(pointerPoint.x, cursorPoint.x, FixedMath.one / 16,
          FixedMath.one * Tile.tileSize / 16);
      pointerPoint.y = GraphicsUtil.stepToward(pointerPoint.y, cursorPoint.y, FixedMath.one / 16,
          FixedMath.one * Tile.tileSize / 16);
      drawPoint.x = FixedMath.toInt(pointerPoint.x);
      drawPoint.y = FixedMath.toInt(pointerPoint.y);
      dirty = true;
    }
    else
    {
      drawPoint.x = FixedMath.toInt(cursorPoint.x);
      drawPoint.y = FixedMath.toInt(cursorPoint.y);
    }

    if (prevOutcome != game.outcome)
    {
      fullRepaint = true;
      // Score is recorded once, on the transition. Outcome 2 moves to level + 1, and outcome 3
      // moves to the level held in game.nextLevel.
      if (game.outcome == 2 || game.outcome == 3)
      {
        scoreStore.recordScore(game.level, game.collected);
        int nextMission = game.outcome == 2 ? game.level + 1 : game.nextLevel;
        if (scoreStore.showLevel(nextMission))
        {
          destination = new Boolean(false);
        }
        scoreStore.saveRecord();
      }
    }
  }
  public final void paint(Graphics graphics, boolean clear)
  {

    // Compact mode and any finished round redraw everything on each paint.
    if (clear || compact || game.outcome != 0)
    {
      fullRepaint = true;
    }

    if (!dirty)
      return;
    dirty = false;
    graphics.setFont(Theme.boldFont);
    if (fullRepaint)
    {
      GraphicsUtil.fillClip(graphics, 0xFF0000);
    }
    infoArea.saveClip(graphics);
    messageArea.restoreClip(graphics);
    board.paint(graphics, drawPoint, animProgress);
    infoArea.restoreClip(graphics);
    if (fullRepaint)
    {
      if (!compact)
      {
        // Rows 0 to topBarHeight - 2 are blended through GRADIENT_COLORS and row topBarHeight - 1
        // becomes a black separator; the bottom bar mirrors this with its separator on its first
        // row.
        for (int row = 0; row < topBarHeight - 1; row++)
        {
          graphics.setColor(GraphicsUtil.interpolateColor(GRADIENT_COLORS, row, topBarHeight - 1));
          graphics.drawLine(0, row, width, row);
        }
        graphics.setColor(0x000000);
        graphics.drawLine(0, topBarHeight - 1, width, topBarHeight - 1);
        graphics.drawLine(0, height - bottomBarHeight, width, height - bottomBarHeight);
        for (int row = 0; row < bottomBarHeight - 1; row++)
        {
          graphics.setColor(GraphicsUtil.interpolateColor(GRADIENT_COLORS, row, bottomBarHeight - 1));
          graphics.drawLine(0, height - bottomBarHeight + row + 1, width, height - bottomBarHeight + row + 1);
        }
      }
      GraphicsUtil.drawComponentAt(graphics, gameStrings.gemIcon, 0L, 0, Theme.offsetX, 0, width, topBarHeight,
          Graphics.LEFT | Graphics.VCENTER);
      GraphicsUtil.drawShadowText(graphics, game.collected + 
          " / " + game.needed, 0, 12 + 2 * Theme.offsetX, infoY, 1);

      if (game.gameTimeLimit != 0)
      {
        GraphicsUtil.drawComponentAt(graphics, gameStrings.clockIcon, 0L, 0, -Theme.offsetX, 0, width, topBarHeight,
            Graphics.RIGHT | Graphics.VCENTER);
        GraphicsUtil.drawShadowTextAligned(graphics, "" + remainingSeconds, 0, -12 - 2 * Theme.offsetX, infoY, width, height,
            Graphics.RIGHT | Graphics.TOP, 1);
      }
      if (!BaseMidlet.isDemo())
      {
        GraphicsUtil.drawComponentAt(graphics, gameStrings.backLabel, 0L, 0, -Theme.offsetY, 0, width, height,
            Graphics.RIGHT | Graphics.BOTTOM);
      }

      if (game.outcome != 0)
      {
        if (!BaseMidlet.isDemo())
        {
          GraphicsUtil.drawComponentAt(graphics, gameStrings.selectLabel, 0L, 0, Theme.offsetY, 0, gameStrings.screenWidth,
              gameStrings.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }

        // Bit 0x100 of the clock flips every 256 ms, so the fire prompt blinks at that rate on the
        // paints that run.
        if ((System.currentTimeMillis() & 0x100) != 0)
        {
          GraphicsUtil.drawComponentAt(graphics, gameStrings.firePrompt, 0L, 0, 0, 0, gameStrings.screenWidth, gameStrings.screenHeight,
              Graphics.HCENTER | Graphics.BOTTOM);
        }

      }

      int numTokens = game.tokens;
      if (numTokens > 8)
        numTokens = 8;
      for (int i = 0; i < numTokens; i++)
      {
        GraphicsUtil.drawComponentAt(graphics, gameStrings.tokenIcon, 0L, 0, 1 + i * 8, -1, width, height, Graphics.LEFT
            | Graphics.BOTTOM);
      }
    }

    if (game.player.phase != 0)
    {
      switch (game.player.phase)
      {
        case 1:
          Tile.drawTileStatic(graphics, 54, 0, (width - Tile.tileSize) / 2, height - Theme.offsetX - Tile.tileSize);
          break;
        case 2:
          Tile.drawTileStatic(graphics, 55, 0, (width - Tile.tileSize) / 2, height - Theme.offsetX - Tile.tileSize);
          break;
      }
    }

    String msg = null;
    switch (game.outcome)
    {
      case 1:
        msg = TextTable.text(13);
        break;
      case 2:
        msg = TextTable.text(15);
        break;
      case 3:
        msg = TextTable.text(16);
        break;
      case 4:
        msg = TextTable.text(14);
        break;
    }
    if (msg != null)
    {
      GraphicsUtil.drawShadowTextAligned(graphics, msg, 0, messageArea.clipX, messageArea.clipY, messageArea.clipWidth,
          messageArea.clipHeight, Graphics.HCENTER | Graphics.VCENTER, 1);
    }
    fullRepaint = false;
  }
}
