/*
 * Checks the board's tile rules on small maps built from text rows. load turns each character into
 * a tile id through the CHARS and IDS pair and codes each id with the prefix tree from the /md
 * resource. It adds the width and height in front and hands the bytes to TileBoard, then points
 * the shared player tile at opTable[48] at the new board and Tally. step runs the two board phases
 * in order, and the tests read cells back by id through at and count. The @Before hook puts a
 * fresh Tally into GameScreen.game and seeds TextTable.random, so random-driven moves repeat on
 * each run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The board's rules, each on a small board loaded through TileBoard in the map format. */
public class BoardTest {

    /**
     * Each character stands for the id at the same index in IDS, so 'O' (index 6) gives 16, 'A'
     * (index 16) gives 48 and a space gives 0. Both arrays must stay the same length and in step.
     */
    private static final String CHARS = " #W.:tOgbcExnSdHABm?><L";
    private static final int[] IDS = {0, 1, 2, 3, 4, 12, 16, 17, 20, 21, 28, 29, 36, 40, 41, 44, 48, 51,
        58, 59, 57, 60, 63};

    private Tally tally;
    private Unit player;
    private TileBoard board;

    @Before
    public void newGame() {
        tally = new Tally();
        // A fresh Tally per test keeps counters such as collected, tokens and outcome from
        // carrying over from one test to the next.
        GameScreen.game = tally;
        // A fixed seed makes draws from TextTable.random the same on every run, which keeps the
        // bounded loops in the tests below repeatable.
        TextTable.random.setSeed(7);
    }

    /** The player is one shared tile: leave it with no key held for the games after. */
    @After
    public void releaseKeys() {
        ((Unit) TextTable.opTable[48]).pending = false;
    }

    /** Writes the rows as a map, ids coded with the /md tree, and loads it as GameScreen does. */
    private TileBoard load(String... rows) throws IOException {
        BitReader reader = new BitReader();
        reader.loadResource(BoardTest.class, "/md");
        // The bytes of /md are the tree's pairs, read one by one into tree for code to walk and
        // for TileBoard to decode with.
        int[] tree = new int[reader.length];
        for (int i = 0; i < tree.length; ++i) {
            tree[i] = reader.readByte();
        }
        StringBuilder bits = new StringBuilder();
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                // Leaves hold ~id, so the leaf searched for id 16 is -17 and the one for a space,
                // id 0, is -1.
                bits.append(code(tree, 0, ~IDS[CHARS.indexOf(c)]));
            }
        }
        // Pads with zeros to a whole number of bytes, so 13 bits get three more and the 8-bit
        // slices below never run past the end.
        while (bits.length() % 8 != 0) {
            bits.append('0');
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header: the width, then the height, each as a 0 high byte and a low byte. The width
        // comes from the first row only, so every row needs that same length.
        out.write(new byte[] {0, (byte) rows[0].length(), 0, (byte) rows.length});
        for (int i = 0; i < bits.length(); i += 8) {
            // Each 8-character slice is parsed as a base-2 number and written as one byte.
            out.write(Integer.parseInt(bits.substring(i, i + 8), 2));
        }
        reader.load(new ByteArrayInputStream(out.toByteArray()));
        board = new TileBoard(reader, TextTable.opTable, tree);
        // The player is the shared object at opTable[48], not a new one. Each load therefore
        // resets it, releases its key and binds it to this board's 48 tile and this Tally.
        player = (Unit) TextTable.opTable[48];
        player.reset();
        player.pending = false;
        player.origin = board.findTile(48);
        player.stats = tally;
        return board;
    }

    /** The bits that lead readSymbol from the pair at index to the leaf, or null. */
    private static String code(int[] tree, int index, int leaf) {
        // index and index + 1 are the 0 and 1 branches. An entry equal to leaf ends the path, any
        // other non-negative entry is the index of a child pair, and any other negative entry is a
        // different leaf and so a dead end.
        for (int bit = 0; bit < 2; ++bit) {
            int entry = tree[index + bit];
            String rest = entry == leaf ? "" : entry >= 0 ? code(tree, entry, leaf) : null;
            if (rest != null) {
                // The branch bit goes in front of the rest of the path, so a leaf reached by 1 and
                // then 0 yields "10".
                return bit + rest;
            }
        }
        return null;
    }

    /** One pass of the board's rules, as GameScreen runs every eight updates. */
    private void step(int times) {
        for (int i = 0; i < times; ++i) {
            // Rules run before the tiles update in each pass, and every step count asserted below
            // is a number of these passes.
            board.applyTileRules();
            board.updateTiles();
        }
    }

    private int at(int x, int y) {
        return board.getTileId(x, y);
    }

    private int count(int id) {
        int n = 0;
        for (int y = 0; y < board.height; ++y) {
            for (int x = 0; x < board.width; ++x) {
                n += at(x, y) == id ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void bouldersFallRollOffEachOtherAndCrushThePlayer() throws IOException {
        load("#####",
             "# O #",
             "#   #",
             "# O #",
             "#####");
        step(12);
        // The two cells above the lower boulder must add up to 0, the id written for a space.
        assertEquals(0, at(2, 1) + at(2, 2));
        assertEquals(16, at(2, 3));
        // One boulder stays at (2,3). The one that rolled off may land on either side, so the
        // larger of the two side cells must be 16.
        assertEquals(16, Math.max(at(1, 3), at(3, 3)));

        load("#####",
             "# O #",
             "#   #",
             "# A #",
             "#:::#",
             "#####");
        step(6);
        // The player 'A' under the falling boulder is gone after six passes, and the ':' cell
        // below it (id 4) now holds 17.
        assertNull(board.findTile(48));
        assertEquals(17, at(2, 4));
    }

    @Test
    public void holdingAgainstABoulderPushesItOnTheThirdStepUnlessItIsBlocked() throws IOException {
        load("######",
             "#AO  #",
             "######");
        player.handleKey(5);
        player.pending = true;
        // handleKey(5) with pending set holds the key. After two passes the boulder has not moved;
        // after four, the player has its cell and the boulder is one further right.
        step(2);
        assertEquals(16, at(2, 1));
        step(2);
        assertEquals(48, at(2, 1));
        assertEquals(16, at(3, 1));

        load("#####",
             "#AOW#",
             "#####");
        player.handleKey(5);
        player.pending = true;
        // With the wall 'W' behind the boulder, six passes of holding change neither cell.
        step(6);
        assertEquals(48, at(1, 1));
        assertEquals(16, at(2, 1));
    }

    @Test
    public void aBombGoesOffWhenItLandsAndItsBlastSetsOffTheNextBomb() throws IOException {
        load("#######",
             "# b   #",
             "#     #",
             "#.:c  #",
             "#:::::#",
             "#######");
        // In three passes 'b' (id 20) drops from (2,1) to (2,3), which then reads 63, and the 'c'
        // beside it (id 21) reads 53. One pass later (3,3) and (4,4) read 63, while (1,4) keeps
        // its 4.
        step(3);
        assertEquals(63, at(2, 3));
        assertEquals(53, at(3, 3));
        step(1);
        assertEquals(63, at(3, 3));
        assertEquals(63, at(4, 4));
        assertEquals(4, at(1, 4));
        assertEquals(0, at(5, 3));
        assertEquals(0, at(1, 3));
    }

    @Test
    public void theExitOpensAtCapacityAndWalkingInWins() throws IOException {
        load("#####",
             "#A E#",
             "#####");
        // With 2 needed and 1 collected, the 'E' cell keeps id 28. Once collected reaches 2, it
        // reads 29 after the next two passes.
        tally.needed = 2;
        tally.collected = 1;
        step(2);
        assertEquals(28, at(3, 1));
        tally.collected = 2;
        player.handleKey(5);
        step(2);
        assertEquals(29, at(3, 1));
        player.handleKey(5);
        step(2);
        // Walking onto the 29 cell sets outcome 2 in the Tally and removes the player tile.
        assertEquals(2, tally.outcome);
        assertNull(board.findTile(48));
    }

    @Test
    public void theWallFollowerTurnsOnItsOwnSideAndMovesOn() throws IOException {
        load("#####",
             "#   #",
             "# > #",
             "#   #",
             "#####");
        step(2);
        // After two passes '>' (id 57) is in the cell above with data 2, the index of {1, 0} in
        // Board.DIRECTIONS. Two passes later it is at (3,1), one cell that way.
        assertEquals(57, at(2, 1));
        assertEquals(2, board.getData(2, 1));
        step(2);
        assertEquals(57, at(3, 1));

        load("#####",
             "# < #",
             "#   #",
             "#####");
        step(1);
        // '<' (id 60), starting against the top wall, also ends its first pass with data 2.
        assertEquals(2, board.getData(2, 1));
    }

    @Test
    public void theFollowersBlowUpBesideThePlayer() throws IOException {
        load("######",
             "#>A  #",
             "#::::#",
             "######");
        // After one pass next to '>', the player is gone and (1,1) reads 63. After one more, (1,1)
        // reads 18 and its space and earth neighbours read 17, while the wall at (0,1) stays 1.
        step(1);
        assertNull(board.findTile(48));
        assertEquals(63, at(1, 1));
        step(1);
        assertEquals(18, at(1, 1));
        assertEquals(17, at(2, 1));
        assertEquals(17, at(1, 2));
        assertEquals(1, at(0, 1));

        load("######",
             "#  A<#",
             "######");
        step(1);
        // '<' at (4,1) does the same from the player's right side.
        assertNull(board.findTile(48));
        assertEquals(63, at(4, 1));
    }

    @Test
    public void theWandererTurnsToAnOpeningAndMovesOn() throws IOException {
        load("#####",
             "#m  #",
             "#####");
        step(1);
        // The low three bits of the flags read 2 after one pass, the DIRECTIONS index of {1, 0},
        // which points at the only open neighbour. The tile (id 58) is in (2,1) two passes later.
        assertEquals(2, board.getFlags(1, 1) & 7);
        step(2);
        assertEquals(58, at(2, 1));
    }

    @Test
    public void theRandomWalkerStepsIntoTheOnlyOpeningAndThenWaits() throws IOException {
        load("####",
             "#? #",
             "####");
        // The loop ends once the walker (id 59) reaches the one open cell, which with the seed
        // above happens within 40 passes.
        for (int i = 0; i < 40 && at(2, 1) != 59; ++i) {
            step(1);
        }
        // On arrival the cell's data is 3, and three more passes leave the walker where it is.
        assertEquals(3, board.getData(2, 1));
        step(3);
        assertEquals(59, at(2, 1));
    }

    @Test
    public void theSpreadingGrowsIntoSoftEarthAndSpaceOnly() throws IOException {
        load("#####",
             "#:S #",
             "#...#",
             "#####");
        // Over 200 passes 'S' (id 40) takes the ':' cell and the space, yet all three '.' cells
        // (id 3) remain.
        step(200);
        assertEquals(40, at(1, 1));
        assertEquals(40, at(3, 1));
        assertEquals(3, count(3));
    }

    @Test
    public void theDropperSwallowsWhatRestsOnItAndDropsNewDroppers() throws IOException {
        load("#####",
             "# O #",
             "# d #",
             "#   #",
             "#####");
        // After twelve passes the boulder resting on 'd' (id 41) is gone. After 100 more there is
        // more than one 41 on the board.
        step(12);
        assertEquals(0, at(2, 1));
        step(100);
        assertTrue(count(41) > 1);
    }

    @Test
    public void theSnakeGrowsFromItsNestAndPullsBackWhenBlocked() throws IOException {
        load("#######",
             "#n    #",
             "#######");
        int longest = 0;
        // Each pass records the number of 37 cells until the 38 tile reaches (5,1) at the
        // corridor's end, and that number never goes above three.
        for (int i = 0; i < 20 && at(5, 1) != 38; ++i) {
            step(1);
            longest = Math.max(longest, count(37));
        }
        assertEquals(38, at(5, 1));
        assertEquals(3, longest);
        // The snake is then run until no 37 remains. The 38 tile is back at (2,1) and the nest
        // cell's data is 0, and two passes later a 37 is at (1,1) again.
        for (int i = 0; i < 20 && count(37) > 0; ++i) {
            step(1);
        }
        assertEquals(38, at(2, 1));
        assertEquals(0, board.getData(1, 1));
        step(2);
        assertEquals(38, at(2, 1));
        assertEquals(37, at(1, 1));
    }

    @Test
    public void fireTakesANeighbourWithoutMovingAndGameALaysAMineThatGoesOff() throws IOException {
        load("##########",
             "#:gA  t  #",
             "##########");
        // Keys 8 then 2 take the 'g' (id 17) at (2,1) and raise collected to 1 without moving the
        // player from (3,1). Keys 9 then 2 then move the player into the freed cell.
        player.handleKey(8);
        player.handleKey(2);
        step(2);
        assertEquals(48, at(3, 1));
        assertEquals(0, at(2, 1));
        assertEquals(1, tally.collected);
        player.handleKey(9);
        player.handleKey(2);
        step(2);
        assertEquals(48, at(2, 1));

        for (int i = 0; i < 4; ++i) {
            // Four presses of 5 over five passes carry the player onto 't' (id 12) at (6,1), which
            // raises tokens to 1.
            player.handleKey(5);
        }
        step(5);
        assertEquals(1, tally.tokens);
        player.handleKey(9);
        player.handleKey(2);
        // Keys 9 then 2 now leave a 49 at (5,1) and use up the token. After two presses of 5 and
        // four passes, (5,1) and (4,1) read 63 and the player tile is still there.
        step(2);
        assertEquals(49, at(5, 1));
        assertEquals(0, tally.tokens);
        player.handleKey(5);
        player.handleKey(5);
        step(4);
        assertEquals(63, at(5, 1));
        assertEquals(63, at(4, 1));
        assertNotNull(board.findTile(48));
    }
}
