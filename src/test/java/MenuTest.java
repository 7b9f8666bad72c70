/*
 * Drives the menus of the running MIDlet through Phone key presses and checks each result by
 * reading private fields through reflection, so renaming any field named here breaks these tests.
 * label turns the menu bar's selected entry into a text or a ChoiceItem value. Most tests begin
 * with Phone.start, which gives an empty record store. A few build ItemColumn, ScrollPane and
 * ScrollList directly to check key handling and sizing. The last test stops and resumes the loop
 * while the story view is writing out a page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {

    private static ScrollList menuBar(MainMenuScreen menu) {
        return (ScrollList) Phone.field(menu, "menuBar");
    }

    /** The label shown above the icons: the selected entry's listener. */
    private static Object label(MainMenuScreen menu) {
        ScrollList bar = menuBar(menu);
        java.util.Vector items = (java.util.Vector) Phone.field(bar, "items");
        ComboComponent entry = (ComboComponent) items.elementAt((Integer) Phone.field(bar, "selected"));
        Object label = entry.listener;
        // An entry whose listener is a ChoiceItem, such as a setting, is read through its current
        // choice; any other listener is read by its text.
        return label instanceof ChoiceItem ? ((ChoiceItem) label).getSelectedItem() : label.toString();
    }

    @Test
    public void menuBarCyclesItsFiveEntriesBothWays() {
        Phone phone = Phone.start();
        MainMenuScreen menu = phone.menu();
        // The bar opens on Prologue. Five RIGHT presses pass Settings, Help, Scores and Exit and
        // wrap back to it, and one LEFT from there wraps to Exit.
        assertEquals("Prologue", label(menu));
        String[] labels = {"Settings", "Help", "Scores", "Exit", "Prologue"};
        for (String expected : labels) {
            phone.press(Phone.RIGHT);
            assertEquals(expected, label(menu));
        }
        phone.press(Phone.LEFT);
        assertEquals("Exit", label(menu));
    }

    @Test
    public void levelChooserOffersOnlyUnlockedLevelsAndOpensTheCard() {
        Phone phone = Phone.start();
        MainMenuScreen menu = phone.menu();
        // UP then DOWN leaves the bar on Prologue. FIRE then sets state 2 and shows a card whose
        // first cell names the first level.
        phone.press(Phone.UP, Phone.DOWN);
        assertEquals("Prologue", label(menu));
        phone.press(Phone.FIRE);
        assertEquals(2, Phone.field(menu, "state"));
        GridLayout card = (GridLayout) Phone.field(menu, "currentView");
        Component[][] cells = (Component[][]) Phone.field(card, "cells");
        assertEquals("Down the hole", cells[0][0].toString());
    }

    @Test
    public void settingsChangeWithinTheirRangeAndBackReturns() {
        Phone phone = Phone.start();
        MainMenuScreen menu = phone.menu();
        // RIGHT then FIRE opens Settings in state 1. LEFT on the first row changes the animation
        // choice, and RIGHT on the second row changes the view size.
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(1, Phone.field(menu, "state"));
        ChoiceItem animation = (ChoiceItem) Phone.field(menu, "animationList");
        ChoiceItem viewSize = (ChoiceItem) Phone.field(menu, "viewSizeList");
        phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals("Off", animation.getSelectedItem());
        phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        // Three RIGHT presses stop at 5. The save test below reads 4 when no valid record exists,
        // so the extra press is held at the top of the range.
        assertEquals(5, viewSize.getSelectedItem());
        phone.press(Phone.UP, Phone.UP, Phone.RIGHT);
        assertEquals("On", animation.getSelectedItem());
        // FIRE on a choice row keeps state 1. Three DOWN presses and FIRE reach the back entry and
        // return to state 0.
        phone.press(Phone.FIRE);
        assertEquals(1, Phone.field(menu, "state"));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(0, Phone.field(menu, "state"));
        // Opening Settings again and pressing the right soft key also returns to state 0 with the
        // menu still on top, unlike the same key on the bar, which exits.
        phone.press(Phone.FIRE, Phone.SOFT_RIGHT);
        assertEquals(0, Phone.field(menu, "state"));
        assertEquals(MainMenuScreen.class, phone.scene().getClass());
    }

    @Test
    public void helpFillsInTheKeyNamesAndScrolls() {
        Phone phone = Phone.start();
        MainMenuScreen menu = phone.menu();
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        ScrollPane pane = (ScrollPane) Phone.field(menu, "currentView");
        String[] lines = (String[]) Phone.field(Phone.field(pane, "content"), "lines");
        String text = String.join(" ", lines);
        Canvas canvas = phone.midlet.canvas.getCanvas();
        // The text must contain the FIRE key's name as the canvas reports it, and no % placeholder
        // may be left in it.
        assertTrue(text, text.contains(canvas.getKeyName(canvas.getKeyCode(Canvas.FIRE))));
        assertTrue(text, text.contains("the arrow keys") && text.contains("nokia-mini-1.0.6-d"));
        assertFalse(text, text.contains("%"));
        // UP at the top keeps scrollY at 0, DOWN raises it, and FIRE closes Help.
        phone.press(Phone.UP);
        assertEquals(0, Phone.field(pane, "scrollY"));
        phone.press(Phone.DOWN);
        assertTrue((Integer) Phone.field(pane, "scrollY") > 0);
        phone.press(Phone.FIRE);
        assertEquals(0, Phone.field(menu, "state"));
    }

    @Test
    public void aColumnWithNothingToFocusLeavesTheKeysAlone() {
        ItemColumn column = new ItemColumn(true, 4);
        column.addItem(new Widget() {
            public void paintContent(Graphics g, int w, int h, long time, int focus) {
            }
        });
        KeyInput key = new KeyInput();
        key.eventType = KeyInput.EVENT_PRESSED;
        key.gameCode = Canvas.FIRE;
        // With nothing it can focus, the column consumes neither the press nor the release of
        // FIRE.
        assertFalse(column.handleKey(key));
        key.eventType = KeyInput.EVENT_RELEASED;
        assertFalse(column.handleKey(key));
    }

    @Test
    public void aPaneSizedFromItsContentShowsAllOfItBesideTheBar() {
        Phone.start().menu();
        ComboComponent content = new ComboComponent(0, 50, 100, 0, 0);
        ScrollPane pane = new ScrollPane(content, 0, 40, 0, 0, 16);
        // A width of 0 makes the pane use the content's width, 50, as its view and add Theme.scale
        // for the bar. A height of 0 likewise takes the content's 100.
        assertEquals(50 + Theme.scale, pane.getWidth());
        assertEquals(50, Phone.field(pane, "viewWidth"));
        assertEquals(40, Phone.field(pane, "viewHeight"));
        pane = new ScrollPane(content, 60, 0, 0, 0, 16);
        assertEquals(100, Phone.field(pane, "viewHeight"));
    }

    @Test
    public void theMenuBarIsAsTallAsItsTallestLabelAndTallestItem() {
        ScrollList bar = new ScrollList(100, 33);
        bar.addItem(new ComboComponent(0, 22, 26, 0, 0).setListener(new ComboComponent(0, 40, 13, 0, 0)));
        bar.addItem(new ComboComponent(0, 22, 30, 0, 0));
        // The height is the tallest item plus the tallest label: 30 + 13 = 43, and after a 20-tall
        // label is added, 30 + 20 = 50.
        assertEquals(43, bar.getHeight());
        bar.addItem(new ComboComponent(0, 22, 20, 0, 0).setListener(new ComboComponent(0, 40, 20, 0, 0)));
        assertEquals(50, bar.getHeight());
    }

    @Test
    public void scoresShowTheTotalAndLockedLevelsAsZero() {
        Phone phone = Phone.start();
        MainMenuScreen menu = phone.menu();
        // Two LEFT presses from Prologue reach Scores. In the table, the first index picks labels
        // (1) or values (2), and the second picks the row: 0 for the total, 4 for level 3.
        phone.press(Phone.LEFT, Phone.LEFT, Phone.FIRE);
        GridLayout view = (GridLayout) Phone.field(menu, "currentView");
        ScrollPane pane = (ScrollPane) ((Component[][]) Phone.field(view, "cells"))[0][2];
        Component[][] table = (Component[][]) Phone.field(Phone.field(pane, "content"), "cells");
        assertEquals("Total :", table[1][0].toString());
        assertEquals("0", table[2][0].toString());
        assertEquals("Level 3 :", table[1][4].toString());
        assertEquals("0", table[2][4].toString());
        phone.press(Phone.FIRE);
        assertEquals(0, Phone.field(menu, "state"));
    }

    @Test
    public void exitEntryShowsTheClosingMessageThenEndsTheMidlet() {
        Phone phone = Phone.start();
        phone.menu();
        phone.press(Phone.LEFT, Phone.FIRE);
        // LEFT then FIRE picks Exit. A GameScene in phase 4 stays on top for at least a second;
        // after 2.8 s in all the scene stack is empty and the MIDlet is no longer current.
        GameScene scene = phone.await(GameScene.class);
        assertEquals(4, Phone.field(scene, "phase"));
        Phone.sleep(1000);
        assertEquals(scene, phone.scene());
        Phone.sleep(1800);
        assertNull(phone.scene());
        assertNotSame(phone.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void rightSoftKeyOnTheMenuBarExits() {
        Phone phone = Phone.start();
        phone.menu();
        phone.press(Phone.SOFT_RIGHT);
        // The right soft key on the bar leads to the same phase-4 scene as the Exit entry.
        assertEquals(4, Phone.field(phone.await(GameScene.class), "phase"));
    }

    @Test
    public void progressIsSavedOnLeavingAndReadAtTheNextStartUnlessTheMagicDiffers() throws Exception {
        Phone phone = Phone.start();
        phone.menu();
        // Sets both settings to new values and backs out, then visits the level chooser and leaves
        // with the soft keys, ending on the exit scene.
        phone.press(Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.DOWN, Phone.RIGHT, Phone.SOFT_RIGHT);
        phone.press(Phone.LEFT, Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        phone.await(GameScene.class);

        // A restart in the same emulator reads back the changed settings, the selected level and
        // level 1's best score of 0.
        MainMenuScreen menu = Phone.restart().menu();
        assertEquals("Off", ((ChoiceItem) Phone.field(menu, "animationList")).getSelectedItem());
        assertEquals(5, ((ChoiceItem) Phone.field(menu, "viewSizeList")).getSelectedItem());
        assertEquals(1, ((ChoiceItem) Phone.field(menu, "levelList")).getSelectedValue());
        assertEquals(0, ((int[]) Phone.field(menu, "bestScores"))[1]);

        // The loop is closed before the store is opened. Bumping the first byte of record 1 in
        // store "r" makes the next start ignore the record, so On and 4 come back and level 1's
        // best reads -1.
        Phone.last.close();
        RecordStore store = RecordStore.openRecordStore("r", false);
        byte[] record = store.getRecord(1);
        record[0]++;
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
        menu = Phone.restart().menu();
        assertEquals("On", ((ChoiceItem) Phone.field(menu, "animationList")).getSelectedItem());
        assertEquals(4, ((ChoiceItem) Phone.field(menu, "viewSizeList")).getSelectedItem());
        assertEquals(-1, ((int[]) Phone.field(menu, "bestScores"))[1]);
    }

    @Test
    public void hidingPausesTheUpdatesAndShowingResumesWithoutCatchingUp() {
        Phone phone = Phone.start();
        MainMenuScreen menu = phone.menu();
        phone.press(Phone.FIRE, Phone.FIRE);
        StoryView story = (StoryView) Phone.field(menu, "storyView");
        GameCanvas canvas = (GameCanvas) phone.midlet.canvas;
        // After a 100 ms wait for any update already under way, the shown count must stay put for
        // the next 700 ms while hidden.
        canvas.hideNotify();
        Phone.sleep(100);
        int shown = (Integer) Phone.field(story, "shown");
        Phone.sleep(700);
        assertEquals(shown, Phone.field(story, "shown"));
        canvas.showNotify();
        assertTrue(resumesSmoothly(story, shown));

        phone.midlet.pauseApp();
        Phone.sleep(100);
        shown = (Integer) Phone.field(story, "shown");
        Phone.sleep(700);
        assertEquals(shown, Phone.field(story, "shown"));
        // pauseApp and startApp must stop and resume the updates the same way as hideNotify and
        // showNotify.
        phone.midlet.startApp();
        assertTrue(resumesSmoothly(story, shown));
    }

    /** The first updates after a resume come one at a time, not as a burst of catch-up updates. */
    private static boolean resumesSmoothly(StoryView story, int shown) {
        // Polls for up to a second in 5 ms steps. The first change must be at most two characters,
        // and no change at all counts as failure.
        for (int i = 0; i < 200; ++i) {
            int now = (Integer) Phone.field(story, "shown");
            if (now != shown) {
                return now - shown <= 2;
            }
            Phone.sleep(5);
        }
        return false;
    }
}
