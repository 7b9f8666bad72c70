/*
 * Runs the title menu. It loads saved settings and best scores from record 1, builds the settings
 * column, the menu bar and the level chooser, and switches among menu, sub-view, level intro and
 * story through the state field. onEvent routes keys by state, update advances the story, and
 * paint does a full redraw only when dirty or forced, plus per-call menu bar and prompt drawing.
 * loadLevel builds the story and the GameScreen from resources through the shared game.reader, and
 * dispose saves settings and scores back.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Menu scene. state 0 is the menu bar, 1 a sub-view (settings, help, scores), 2 the level intro
 * card and 3 a running StoryView. State 4 paints like 0.
 */
public final class MainMenuScreen implements Scene, ActionListener
{
  private int state;
  /**
   * loadLevel treats choice index 1 of these labels as animation on.
   */
  private static final String[] onOffNames = {
    TextTable.text(21), TextTable.text(20)
  };
  private final GameLoop host;
  private LoadingScreen game;
  private Navigable currentView;
  private ItemColumn settingsList;
  private ChoiceItem levelList, animationList, viewSizeList;
  private ScrollList menuBar;
  private String[] keyLabels;
  /**
   * Set whenever the visible content changes; paint clears it when it does its full redraw.
   */
  private boolean dirty;
  private StoryView storyView;
  private GameScreen levelScreen;
  /**
   * Holds one best score for each level, 0 to 4, where -1 marks a locked level and 0 or more an
   * unlocked one.
   */
  private int[] bestScores;
  /**
   * Set in init to the screen height minus 8; sub-views, the intro card and the story are sized
   * from it.
   */
  private int viewHeight;

  public MainMenuScreen(GameLoop host, LoadingScreen game) {
    this.host = host;
    this.game = game;

    bestScores = new int[5];
    bestScores[0] = 0;
    for (int i = 1; i < bestScores.length; ++i) {
      bestScores[i] = -1;
    }

    // These defaults apply when record 1 is missing or unreadable, or when its first int does not
    // match: level 0, animation choice 1 and view size 3.
    int level = 0, animation = 1, viewSize = 3;

    // Record 1 layout: magic, level, view size, animation, five scores. saveRecord writes the same
    // order, so the two must change together.
    try {
      // The record bytes are copied into the shared reader, which is rewound to 0 before reading.
      // Any exception keeps the values read so far, so bestScores can end up only partly
      // overwritten if reading stops midway.
      byte[] b = game.recordStore.getRecord(1);
      game.reader.reset();
      game.reader.writeBytes(b);
      game.reader.seek(0);
      if (game.reader.readInt() == 388446023) {
        level = game.reader.readInt();
        viewSize = game.reader.readInt();
        animation = game.reader.readInt();
        for (int i = 0; i < 5; ++i) {
          bestScores[i] = game.reader.readInt();
        }
      }
    } catch (Exception e) { }

    settingsList = new ItemColumn(true, 4);
    // margin2 leaves room at both sides for the focus arrows that ItemColumn draws.
    settingsList.margin2 = Theme.offsetX
      + Theme.largeFont.getHeight() / 3;

    animationList = new ChoiceItem(TextTable.text(18) + ": ", Theme.boldFont, 0);
    animationList.setItems(animation, onOffNames, null);

    settingsList.addItem(animationList);
    viewSizeList = new ChoiceItem(TextTable.text(19) + ": ", Theme.boldFont, 0);
    // The view size choice is given the range 1 to 5, starting at the saved value.
    viewSizeList.setRange(viewSize, 1, 5);
    settingsList.addItem(viewSizeList);
    // The listener codes 0 to 5 given here and below match the cases of setMode.
    settingsList.addItem(new ComboComponent(TextTable.text(1), Theme.boldFont, this, 0));

    menuBar = new ScrollList(game.screenWidth, 33);
    levelList = new ChoiceItem(null, null, 0);
    // Fills the chooser from the unlocked levels, with the saved level selected; saveRecord and
    // loadLevel later read this selection.
    populateLevelList(level);
    levelList.setListener(this, 1);
    levelList.align = 1;
    menuBar.addItem(ComboComponent.createImageComponent(game.panelImage, 0, 20, 22, 26, 0)
                      .setListener(levelList));
    menuBar.addItem(ComboComponent.createImageComponent(game.panelImage, 0, 46, 22, 20, 0)
                      .setListener(new ComboComponent(TextTable.text(9), null, this, 2)));
    menuBar.addItem(ComboComponent.createImageComponent(game.panelImage, 0, 66, 22, 20, 0)
                      .setListener(new ComboComponent(TextTable.text(10), null, this, 3)));
    menuBar.addItem(ComboComponent.createImageComponent(game.panelImage, 0, 86, 22, 20, 0)
                      .setListener(new ComboComponent(TextTable.text(11), null, this, 4)));
    menuBar.addItem(ComboComponent.createImageComponent(game.panelImage, 0, 0, 22, 20, 0)
                      .setListener(new ComboComponent(TextTable.text(3), null, this, 5)));

    currentView = null;
    // These key names fill the placeholders of the help text and are passed to StoryView.
    Canvas screen = host.canvas.getCanvas();
    keyLabels = new String[4];
    keyLabels[0] = screen.getKeyName(screen.getKeyCode(Canvas.GAME_A));
    keyLabels[1] = screen.getKeyName(screen.getKeyCode(Canvas.FIRE));
    keyLabels[2] = TextTable.text(5);
    keyLabels[3] = "nokia-mini-1.0.6-d";
  }

  /**
   * Item 0 gets a fixed label and every other item a prefix plus its level number; when the last
   * unlocked level is 4 it gets its own label instead. The Integer values let getSelectedValue
   * return the level index, e.g. scores {0, 12, 0, -1, -1} give values 0, 1 and 2.
   */
  private void populateLevelList(int current) {
    Integer[] levels = unlockedLevels();
    String[] items = new String[levels.length];
    items[0] = TextTable.text(22);
    for (int i = 1; i < levels.length; ++i) {
      items[i] = TextTable.text(6) + " " + levels[i];
    }
    if (levels[levels.length - 1].intValue() == 4) {
      items[levels.length - 1] = TextTable.text(24);
    }
    levelList.setItems(current, items, levels);
  }

  /**
   * Two passes are used, one to count and one to fill, so the array has the exact size. The values
   * come out as level indices in ascending order.
   */
  private Integer[] unlockedLevels() {
    int count = 0;
    for (int i = 0; i < bestScores.length; ++i) {
      if (bestScores[i] >= 0) {
        ++count;
      }
    }
    Integer[] list = new Integer[count];
    int j = 0;
    for (int i = 0; i < bestScores.length; ++i) {
      if (bestScores[i] >= 0) {
        list[j++] = new Integer(i);
      }
    }
    return list;
  }

  public final void init() {
    // The screen size is read again from the canvas on every init, so later layouts follow any
    // change in it.
    game.screenWidth = host.canvas.getWidth();
    game.screenHeight = host.canvas.getHeight();
    viewHeight = game.screenHeight - 8;
    dirty = true;
  }

  public final void dispose() {
    // Leaving the scene writes settings and scores to the record store.
    saveRecord();
  }

  public final void enter(Object param) {
    dirty = true;
    currentView = null;
    levelScreen = null;
    // Any sub-view or level screen left over from an earlier visit is dropped, so the scene always
    // reopens on the menu bar.
    state = 0;
    // A non-null Boolean starts the selected level at once. true skips the story and keeps
    // only the level.
    Boolean play = (Boolean)param;
    if (play != null) {
      loadLevel(play.booleanValue());
    }
  }

  public final void onEvent(KeyInput key) {
    // A press of key code -65535 leaves the scene from the menu bar; from any other state it
    // returns to the menu bar.
    if (key.eventType == KeyInput.EVENT_PRESSED
        && key.gameCode == -65535) {
      if (state == 0) {
        host.popScene();
      } else {
        setMode(0);
      }
      return;
    }
    switch (state) {
    case 0:
      menuBar.handleKey(key);
      break;
    case 1:
      // The sub-view gets each key first, and FIRE closes the sub-view only when the view did not
      // consume it.
      if (currentView.handleKey(key)) {
        this.dirty = true;
        return;
      }
      if (key.eventType == KeyInput.EVENT_PRESSED
          && key.gameCode == Canvas.FIRE) {
        setMode(0);
        return;
      }
      break;
    case 2:
      // -65536 drops the story and falls through to the level. FIRE opens the story if
      // one was loaded, otherwise it also falls through.
      if (key.eventType == KeyInput.EVENT_PRESSED
          && key.gameCode == -65536) {
        storyView = null;
      } else if (key.eventType != KeyInput.EVENT_PRESSED
                 || key.gameCode != Canvas.FIRE) {
        return;
      }
      if (storyView != null) {
        currentView = storyView;
        state = 3;
        return;
      }
      // falls through
    case 3:
      // Keys go to the story until it finishes. Then the level is pushed if present; otherwise the
      // next level is unlocked and loaded, and past the last level the menu returns.
      if (storyView != null) {
        storyView.handleKey(key);
       if (!storyView.isFinished()) {
         return;
       }
      }
      if (levelScreen != null) {
        host.pushScene(levelScreen);
        return;
      }
      // showLevel selects the new level in the chooser, which is where loadLevel reads the level
      // number from.
      if (showLevel(((Integer)levelList.getSelectedValue())
                      .intValue() + 1)) {
        loadLevel(false);
        return;
      } else {
        state = 0;
        this.dirty = true;
      }
      break;
    default:
      break;
    }
  }

  public final void update(long when) {
    // The story advances only in state 3. A repaint is requested whenever it has changed.
    if (state == 3) {
      // storyView cannot be null here, because state 3 is only entered from state 2 after a null
      // check.
      storyView.step();
      if (storyView.hasChanged()) {
        dirty = true;
      }
    }
  }

  public final void paint(Graphics g, boolean force) {
    // force asks for a full repaint even when nothing changed.
    if (dirty || force) {
      dirty = false;
      GraphicsUtil.fillClip(g, 0x552244);
      switch (state) {
      case 0: case 4:
        // The title image's position is worked out from the screen width and from the height left
        // over the menu bar, using the half ratio.
        int y = GraphicsUtil.scaleByRatio(game.screenHeight
                                          - menuBar.getHeight(),
                                          game.fontImage.getHeight(),
                                          FixedMath.half);
        int x = GraphicsUtil.scaleByRatio(game.screenWidth,
                                          game.fontImage.getWidth(), FixedMath.half);
        g.drawImage(game.fontImage, x, y, 0);
        GraphicsUtil.drawImageAligned(g,
                                      game.buttonImage, -Theme.offsetY,
                                      0, game.screenWidth,
                                      0, Graphics.RIGHT);
        g.setFont(Theme.smallFont);
        GraphicsUtil.drawShadowText(g, "nokia-mini-1.0.6-d", 0,
                                    0, 0, 1);
        GraphicsUtil.drawShadowText(g, "DEMO", 0, 0,
                                    Theme.smallFont.getHeight(),
                                    1);
        break;
      case 1:
        GraphicsUtil.drawComponentAt(g, currentView, 0L,
                                     1, 0, 0,
                                     game.screenWidth, viewHeight,
                                     Graphics.HCENTER | Graphics.VCENTER);
        break;
      case 2:
      case 3:
        GraphicsUtil.drawComponentAt(g, currentView, 0L,
                                     1, 0, 0,
                                     game.screenWidth, viewHeight,
                                     Graphics.HCENTER | Graphics.VCENTER);
        if (!BaseMidlet.isDemo()) {
          GraphicsUtil.drawComponentAt(g, game.skipLabel, 0L,
                                       0, Theme.offsetY, 0,
                                       game.screenWidth, game.screenHeight,
                                       Graphics.LEFT | Graphics.BOTTOM);
        }
        break;
      }
    }
    if (state == 0) {
      // While state is 0, the menu bar is painted on every call, not only when dirty, and gets the
      // current time. Its area is first cleared to the background, then the clip is reset to the
      // full screen before drawing.
      if (GraphicsUtil.clipIfVisible(g, menuBar, 0, -2, game.screenWidth,
                                 game.screenHeight, Graphics.LEFT | Graphics.BOTTOM)) {
        GraphicsUtil.fillClip(g, 0x552244);
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        GraphicsUtil.drawComponentAt(g, menuBar, System.currentTimeMillis(),
                                     0, 0, -2, game.screenWidth,
                                     game.screenHeight,
                                     Graphics.LEFT | Graphics.BOTTOM);
      }
      if (!BaseMidlet.isDemo()) {
        GraphicsUtil.drawComponentAt(g, game.selectLabel, 0L,
                                     0, Theme.offsetY, 0, game.screenWidth,
                                     game.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
      }
    }
    if (state == 2 || state == 3) {
      // Bit 0x100 of the millisecond clock flips every 256 ms, so the fire prompt blinks. In state
      // 3 it stays shown while the story reports it is not ready.
      if ((System.currentTimeMillis() & 0x100L) != 0L
          || (state == 3 && !storyView.isReady())) {
        GraphicsUtil.drawComponentAt(g, game.firePrompt, 0L,
                                     0, 0, 0, game.screenWidth, game.screenHeight,
                                     Graphics.HCENTER | Graphics.BOTTOM);
      } else {
        // In the off phase only the prompt's area is cleared to the background, and then the clip
        // is reset to the full screen.
        GraphicsUtil.clipComponent(g, game.firePrompt, 0, 0, game.screenWidth, game.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
        GraphicsUtil.fillClip(g, 0x552244);
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
      }
    }
    if (!BaseMidlet.isDemo()) {
      GraphicsUtil.drawComponentAt(g, game.backLabel, 0L,
                                   0, -Theme.offsetY, 0, game.screenWidth, game.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }
  }

  public final void setMode(int mode) {
    switch (mode) {
    case 0:
      currentView = null;
      dirty = true;
      state = 0;
      if (BaseMidlet.isDemo()) {
        return;
      }
      break;
    case 1:
      // Code 1 comes from the level chooser and opens the intro card of the selected level.
      loadLevel(false);
      return;
    case 2:
      currentView = settingsList;
      state = 1;
      dirty = true;
      if (BaseMidlet.isDemo()) {
        return;
      }
      break;
    case 3:
      StringBuffer helpText = new StringBuffer(TextTable.text(29));
      StringUtil.fillPlaceholders(helpText, keyLabels);
      TextBlock text = new TextBlock(helpText.toString(),
                                     game.screenWidth - 4 * Theme.offsetX, 0);
      currentView = new ScrollPane(text, game.screenWidth,
                                   viewHeight, Theme.offsetX, Theme.offsetX,
                                   Theme.boldFont.getHeight() * 2);
      dirty = true;
      state = 1;
      if (BaseMidlet.isDemo()) {
        return;
      }
      break;
    case 4:
      // The grid has three columns: icon, label and value. Row 0 shows the total of all positive
      // scores, row 1 is a spacer, and rows 2 to 4 show levels 1 to 3, with locked levels shown as
      // 0. For scores {0, 12, 7, -1, -1} the total is 19 and the rows show 12, 7 and 0; level 4
      // counts toward the total but has no row of its own.
      GridLayout grid1 = new GridLayout(3, 5, 0);
      grid1.columnGap = Theme.offsetY;
      grid1.columnAlign[1] = 0;
      grid1.columnAlign[2] = FixedMath.one;
      grid1.setRowAlign(FixedMath.half);
      grid1.setCell(game.gemIcon, 0, 0);
      grid1.setCell(new ComboComponent(TextTable.text(8) + " :", null),
                    1, 0);
      int sum = 0;
      for (int i = 0; i < bestScores.length; ++i) {
        if (bestScores[i] > 0) {
          sum += bestScores[i];
        }
      }
      grid1.setCell(new ComboComponent(Integer.toString(sum), null),
                    2, 0);
      grid1.setCell(new ComboComponent(0, Theme.offsetX, Theme.offsetX,
                                       Theme.offsetX, 0), 0, 1);
      for (int i = 1; i < 4; ++i) {
        int score = (bestScores[i] == -1 ? 0 : bestScores[i]);
        grid1.setCell(game.gemIcon, 0, i + 1);
        grid1.setCell(new ComboComponent(TextTable.text(7) + " "
                                         + i + " :", null), 1, i + 1);
        grid1.setCell(new ComboComponent(Integer.toString(score), null),
                      2, i + 1);
      }
      // A single column holds the title, a spacer and the scrollable scores grid. The grid's pane
      // height is what remains of viewHeight after the height grid2 reports at this point, and the
      // cell holding the pane is the one selected.
      GridLayout grid2 = new GridLayout(1, 3, Theme.offsetY);
      grid2.columnAlign[0] = FixedMath.half;
      grid2.setCell(new ComboComponent(TextTable.text(11), null), 0, 0);
      grid2.setCell(new ComboComponent(0, Theme.offsetX, Theme.offsetX,
                                       Theme.offsetX, 0), 0, 1);
      grid2.setCell(new ScrollPane(grid1, game.screenWidth, viewHeight
                                   - grid2.getHeight(), Theme.offsetX,
                                   Theme.offsetX, Theme.boldFont.getHeight() * 2),
                    0, 2);
      grid2.selectCell(0, 2);
      currentView = grid2;
      state = 1;
      dirty = true;
      if (BaseMidlet.isDemo()) {
        return;
      }
      break;
    case 5:
      // Code 5 leaves the menu scene.
      host.popScene();
      break;
    }
  }

  public final void recordScore(int level, int score) {
    // Keeps the higher of the two scores; level must lie between 0 and 4. A locked level at -1
    // becomes unlocked by any score of 0 or more.
    if (score > bestScores[level]) {
      bestScores[level] = score;
    }
  }

  public final boolean showLevel(int level) {
    // Past level 4 this returns false and changes nothing. Otherwise it unlocks the level, keeps
    // any existing score, and rebuilds the chooser with that level selected.
    if (level >= bestScores.length) {
      return false;
    }
    if (bestScores[level] == -1) {
      bestScores[level] = 0;
    }
    populateLevelList(level);
    return true;
  }

  private final void loadLevel(boolean skipStory) {
    // The chooser's value is the level index that populateLevelList stored.
    int level = ((Integer)levelList.getSelectedValue()).intValue();
    storyView = null;
    InputStream in;
    // "/s"+level holds the level's story. When it is missing or fails to load, storyView stays
    // null.
    if (!skipStory && (in = getClass()
                    .getResourceAsStream("/s" + level)) != null) {
      try {
        game.reader.load(in);
        storyView = new StoryView(game.screenWidth - Theme.offsetY * 2,
                                viewHeight - Theme.offsetY * 2,
                                game.cursorImage, game.reader, game.tileData, keyLabels);
      } catch (Exception err) {
      }
    }
    levelScreen = null;
    // The same reader is reloaded with "/m"+level after the story is built. A missing map leaves
    // levelScreen null.
    if ((in = getClass().getResourceAsStream("/m" + level)) != null) {
      try {
        // The settings are read when a level loads, so changes made in the settings view apply to
        // the next level loaded.
        boolean animated = animationList.selected == 1;
        int viewSize = ((Integer)viewSizeList.getSelectedItem()).intValue();
        game.reader.load(in);
        levelScreen = new GameScreen(host, game, this, game.reader,
                                    level, animated, viewSize);
      } catch (Exception err) {
      }
    }
    GridLayout view;
    // Levels 0 and 4 get only a title card. Others show the title, needed, best score and, when
    // positive, the time limit.
    if (level != 0 && level != 4) {
      view = new GridLayout(1, 5, 0);
      view.setCell(new ComboComponent(TextTable.text(7) + ' ' + level, null),
                   0, 0);
      view.setCell(new ComboComponent(0, 1, Theme.offsetY, 0, 0), 0, 1);
      // The small font is used when the title is as wide as the screen or wider in the large font.
      Font titleFont = (Theme.largeFont.stringWidth(GameScreen.game.title)
                        >= game.screenWidth) ? Theme.smallFont : Theme.largeFont;
      view.setCell(new ComboComponent(GameScreen.game.title, titleFont), 0, 2);
      view.setCell(new ComboComponent(0, 1, Theme.offsetY * 2, 0, 0), 0, 3);
      GridLayout infoGrid = new GridLayout(3, 3, 0);
      infoGrid.columnGap = Theme.offsetY;
      infoGrid.setRowAlign(FixedMath.half);
      infoGrid.setCell(game.gemIcon, 0, 0);
      infoGrid.setCell(game.gemIcon, 0, 1);
      infoGrid.setCell(new ComboComponent(TextTable.text(25), null), 1, 0);
      infoGrid.setCell(new ComboComponent(TextTable.text(27), null), 1, 1);
      infoGrid.setCell(new ComboComponent(Integer.toString(GameScreen.game.needed), null), 2, 0);
      infoGrid.setCell(new ComboComponent(Integer.toString(bestScores[level]), null), 2, 1);
      if (GameScreen.game.gameTimeLimit > 0) {
        infoGrid.setCell(game.clockIcon, 0, 2);
        infoGrid.setCell(new ComboComponent(TextTable.text(26), null), 1, 2);
        infoGrid.setCell(new ComboComponent(Integer.toString(GameScreen.game.gameTimeLimit), null), 2, 2);
      }
      view.setCell(infoGrid, 0, 4);
    } else {
      view = new GridLayout(1, 1, 0);
      view.setCell(new ComboComponent
                  (level == 0 ? TextTable.text(23) : TextTable.text(24),
                   Theme.largeFont), 0, 0);
    }
    view.setColumnAlign(FixedMath.half);
    dirty = true;
    state = 2;
    currentView = view;
  }

  public final void saveRecord() {
    // It writes the same field order the constructor reads. When the store is empty it adds a new
    // record; otherwise it overwrites record 1. Any error is ignored.
    if (game.recordStore == null)  {
      return;
    }
    System.gc();
    try {
      game.reader.reset();
      game.reader.writeInt(388446023);
      game.reader.writeInt(((Integer)levelList.getSelectedValue()).intValue());
      game.reader.writeInt(viewSizeList.selected);
      game.reader.writeInt(animationList.selected);
      for (int i = 0; i < 5; ++i) {
        game.reader.writeInt(bestScores[i]);
      }
      if (game.recordStore.getNumRecords() == 0) {
        game.recordStore.addRecord(game.reader.buffer, 0, game.reader.length);
      } else {
        game.recordStore.setRecord(1, game.reader.buffer, 0, game.reader.length);
      }
    } catch (Throwable err) {
    }
  }
}
