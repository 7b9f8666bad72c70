/*
 * Tests the story view in two ways: once driven from the main menu of the emulated phone, and once
 * built directly from the tile data and first story resource and fed hand-made key events. Helpers
 * read the view's pages and page fields through Phone.field, poll until a page is fully written,
 * and build pressed key events. The paint checks depend on step, handleKey and paintSimple being
 * called in this order on one view.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StoryViewTest {

    /**
     * Joins the current page's words with spaces, so a whole page can be checked by prefix or
     * suffix.
     */
    private static String page(StoryView story) {
        String[][] pages = (String[][]) Phone.field(story, "pages");
        return String.join(" ", pages[(Integer) Phone.field(story, "page")]);
    }

    /**
     * Polls up to 200 times at 50 ms each, about ten seconds, then fails if the page is still not
     * fully written.
     */
    private static void awaitReady(StoryView story) {
        for (int i = 0; i < 200 && !story.isReady(); ++i) {
            Phone.sleep(50);
        }
        assertTrue(story.isReady());
    }

    @Test
    public void theProloguesPagesAreWrittenOutAndThenLevelOnesCardShows() {
        Phone phone = Phone.start();
        MainMenuScreen menu = phone.menu();
        phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(3, Phone.field(menu, "state"));
        StoryView story = (StoryView) Phone.field(menu, "storyView");
        awaitReady(story);
        assertTrue(page(story), page(story).startsWith("Alice sat on the bank"));
        phone.press(Phone.FIRE);
        // Turning the page starts writing the next one, so the view is no longer ready.
        assertFalse(story.isReady());
        assertTrue(page(story), page(story).startsWith("Alice went down after it"));
        phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(story.isFinished());
        assertEquals(2, Phone.field(menu, "state"));
        assertEquals(1, ((ChoiceItem) Phone.field(menu, "levelList")).getSelectedValue());
        Component[][] card = (Component[][]) Phone.field(Phone.field(menu, "currentView"), "cells");
        assertEquals("Level 1", card[0][0].toString());
    }

    private static StoryView prologue() throws Exception {
        // A null text table is taken to mean the phone has not been started, and one start serves
        // every later prologue.
        if (TextTable.texts == null) {
            Phone.start().menu(); // the fonts need the emulator's device
        }
        BitReader reader = new BitReader();
        reader.loadResource(StoryViewTest.class, "/td");
        // Each tile entry is read as one short, so halving the length gives the entry count; for
        // example, a length of 100 gives 50 entries.
        int[] tileData = new int[reader.length / 2];
        for (int i = 0; i < tileData.length; ++i) {
            tileData[i] = reader.readShort();
        }
        reader.loadResource(StoryViewTest.class, "/s0");
        // These strings fill the page's placeholders, which is why the first page ends with "Press
        // Five to go on."
        return new StoryView(160, 180, null, reader, tileData, new String[] {"A", "Five", "arrows", "v1"});
    }

    private static KeyInput key(int gameCode) {
        KeyInput key = new KeyInput();
        key.eventType = KeyInput.EVENT_PRESSED;
        key.gameCode = gameCode;
        return key;
    }

    @Test
    public void fireCompletesAPageThenTurnsItAndTheLastTurnFinishes() throws Exception {
        StoryView story = prologue();
        story.step();
        assertFalse(story.isReady());
        assertFalse(story.handleKey(key(2)));
        // While the page is still being written, code 2 is refused, and -65536 finishes the page
        // at once.
        assertTrue(story.handleKey(key(-65536)));
        assertTrue(story.isReady());
        assertTrue(story.handleKey(key(8)));
        assertFalse(story.isReady());
        story.handleKey(key(8));
        story.handleKey(key(8));
        assertTrue(story.isFinished());
        // Once the story is finished, further keys are not taken.
        assertFalse(story.handleKey(key(8)));
    }

    @Test
    public void placeholdersAreFilledAndEachShownChangeAsksForAPaint() throws Exception {
        StoryView story = prologue();
        assertTrue(page(story), page(story).endsWith("Press Five to go on."));
        Graphics g = Image.createImage(176, 220).getGraphics();
        assertTrue(story.hasChanged());
        // Painting clears the changed flag, and a step that writes more text or a page turn sets
        // it again.
        story.paintSimple(g, 0, 0, 0, 0);
        assertFalse(story.hasChanged());
        story.step();
        assertTrue(story.hasChanged());
        story.paintSimple(g, 0, 0, 0, 0);
        story.handleKey(key(8));
        assertTrue(story.hasChanged());
        story.paintSimple(g, 0, 0, 0, 0);
        // This step is expected to show nothing new, so no repaint is asked for.
        story.step();
        assertFalse(story.hasChanged());
    }
}
