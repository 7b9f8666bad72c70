/*
 * Plays level 1 from a fresh start through Phone key presses and checks each way a level can end.
 * awaitEnd polls GameScreen.game.outcome every 50 ms for up to 15 seconds. Each test then reads
 * the menu's private fields to see which state and card it returns to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PlayTest {

    /** From a fresh start, skips the prologue and level 1's story with the left soft key. */
    private static GameScreen playLevelOne(Phone phone) {
        phone.menu();
        phone.press(Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        return phone.await(GameScreen.class);
    }

    private static void awaitEnd(int outcome) {
        for (int i = 0; i < 300 && GameScreen.game.outcome != outcome; ++i) {
            Phone.sleep(50);
        }
        assertEquals(outcome, GameScreen.game.outcome);
    }

    @Test
    public void reachingTheOpenExitWinsRecordsTheScoreAndOpensTheNextCard() {
        Phone phone = Phone.start();
        playLevelOne(phone);
        // Fourteen RIGHT and six DOWN presses walk level 1 to the open exit, winning with outcome
        // 2 and 15 collected.
        for (int i = 0; i < 14; ++i) {
            phone.press(Phone.RIGHT);
        }
        for (int i = 0; i < 6; ++i) {
            phone.press(Phone.DOWN);
        }
        awaitEnd(2);
        assertEquals(15, GameScreen.game.collected);
        phone.press(Phone.FIRE);
        MainMenuScreen menu = phone.menu();
        int[] best = (int[]) Phone.field(menu, "bestScores");
        // Level 1's best becomes 15, and the menu comes back in state 2 with a story and the next
        // level's card.
        assertEquals(15, best[1]);
        assertEquals(0, best[2]);
        assertEquals(2, Phone.field(menu, "state"));
        assertNotNull(Phone.field(menu, "storyView"));
        Component[][] card = (Component[][]) Phone.field(Phone.field(menu, "currentView"), "cells");
        assertEquals("Level 2", card[0][0].toString());
        assertEquals("Bombs below", card[0][2].toString());
    }

    @Test
    public void fallingIntoTheHoleLosesAndRetriesWithoutTheStory() {
        Phone phone = Phone.start();
        GameScreen first = playLevelOne(phone);
        // A single DOWN from the start loses with outcome 1. The retry card has no story, and FIRE
        // builds a new GameScreen.
        phone.press(Phone.DOWN);
        awaitEnd(1);
        phone.press(Phone.FIRE);
        MainMenuScreen menu = phone.menu();
        assertEquals(2, Phone.field(menu, "state"));
        assertNull(Phone.field(menu, "storyView"));
        phone.press(Phone.FIRE);
        assertNotSame(first, phone.await(GameScreen.class));
    }

    @Test
    public void timeRunningOutBlowsThePlayerUpAndFireReturnsToTheMenu() {
        Phone phone = Phone.start();
        GameScreen screen = playLevelOne(phone);
        assertEquals(90, GameScreen.game.gameTimeLimit);
        // With the loop paused, update runs only from this call. A time 90 000 ms after startTime,
        // the 90-second limit, sets outcome 4.
        phone.midlet.controller.pause();
        Phone.sleep(100);
        screen.update((Long) Phone.field(screen, "startTime") + 90000);
        assertEquals(4, GameScreen.game.outcome);
        phone.midlet.controller.resume();
        Phone.sleep(600);
        assertFalse(GameScreen.game.player.active);
        phone.press(Phone.FIRE);
        assertEquals(0, Phone.field(phone.menu(), "state"));
    }

    @Test
    public void rightSoftKeyLeavesTheLevelAtOnce() {
        Phone phone = Phone.start();
        playLevelOne(phone);
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, Phone.field(phone.menu(), "state"));
    }

    @Test
    public void theChosenSettingsAreTheOnesTheNextLevelIsBuiltWith() {
        Phone phone = Phone.start();
        phone.menu();
        // Changes both settings and backs out. The final LEFT puts the bar back on Prologue before
        // playLevelOne presses FIRE.
        phone.press(Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.DOWN, Phone.RIGHT, Phone.SOFT_RIGHT, Phone.LEFT);
        GameScreen screen = playLevelOne(phone);
        assertEquals(false, Phone.field(screen, "animated"));
        assertEquals(true, Phone.field(screen, "compact"));
    }
}
