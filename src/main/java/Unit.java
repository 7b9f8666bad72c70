/*
 * Player piece. handleKey turns game keys into action codes on a queue, and applyVisitor drains
 * that queue on each board pass. Codes 8 and 9 switch into dig mode or mine mode. A movement code
 * is then resolved by mode: a plain move, push or pickup; a dig via processCell; or placing a mine
 * for a token. Pickups and mines change the shared Tally, and drawTile picks a frame from
 * direction, cell flags and a running push.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Unit extends Tile {

    /**
     * Counts push attempts in consecutive passes; the third attempt completes the push.
     */
    private int combo;
    public boolean active;
    public final IntQueue queue;
    /**
     * Overwritten with the cell position at the start of each applyVisitor, so it must not be null
     * by then.
     */
    public Board origin;
    public Tally stats;
    public int direction;
    /**
     * With an empty queue, a set pending flag makes the last movement code repeat.
     */
    public boolean pending;
    public int lastCode;
    /**
     * 0 is plain movement, 1 is dig mode after FIRE, and 2 is mine mode after GAME_A.
     */
    public int phase;

    public Unit(int type, int flags) {
        super(type, flags);
        combo = 0;
        queue = new IntQueue(4);
    }

    /**
     * Clears the mode and any queued actions.
     */
    public final void reset() {
        phase = 0;
        queue.clear();
    }

    public final boolean handleKey(int event) {
        // Game actions are queued as movement codes (0, 2, 4, 6) or mode switches (8, 9)
        switch (event) {
            case Canvas.UP:
                queue.push(0);
                return true;
            case Canvas.LEFT:
                queue.push(6);
                return true;
            case Canvas.RIGHT:
                queue.push(2);
                return true;
            case Canvas.DOWN:
                queue.push(4);
                return true;
            case Canvas.FIRE:
                queue.push(8);
                return true;
            case Canvas.GAME_A:
                queue.push(9);
                return true;
            default:
                return false;
        }
    }

    public final void drawTile(Graphics g, int x, int y, int frame, int cellFlags, int cellData) {
        // Groups 0x00 and 0x50 show frame 0 while no combo is running.
        switch (cellFlags & 0x70) {
            case 0:
            case 0x50:
                if (combo == 0) {
                    drawTypeAt(g, 0, x, y);
                    return;
                }
                break;
        }
        // Bits 1-2 of cellFlags pick a base frame, direction shifts frames 0 and 2 by 2, and bit 7 of
        // frame adds 1; e.g. direction 1, cellFlags 0, frame 128 gives 4 + 1 = 5.
        int idx = (cellFlags & 0x6) >> 1;
        idx = ((new int[] {(2 + this.direction * 2), 2, (2 + this.direction * 2), 4})[idx]) + ((frame >> 7) & 1);
        drawTypeAt(g, idx, x, y);
    }

    public final void applyVisitor(TileBoard board, Board tile) {
        boolean comboFound = false;
        active = true;
        origin.x = tile.x;
        origin.y = tile.y;
        if (queue.size() == 0 && pending && lastCode < 8) {
            queue.push(lastCode);
        }
        // Mode codes and blocked moves continue with the next queued code. The first move that
        // acts leaves through the break after the switch, so at most one move happens per pass.
        while (queue.size() > 0) {
            lastCode = queue.pop();
            int key;
            if (lastCode >= 8) {
                if (lastCode == 9) {
                    // Code 9 turns mine mode off, or on only while a token remains.
                    if (phase == 2) {
                        phase = 0;
                        continue;
                    }
                    if (stats.tokens > 0) {
                        phase = 2;
                    }
                    continue;
                }
                // Code 8 toggles dig mode.
                if (phase == 1) {
                    phase = 0;
                    continue;
                }
                phase = 1;
                continue;
            } else if ((key = lastCode) == 2) {
                direction = 0;
            } else if (key == 6) {
                direction = 1;
            }
            switch (phase) {
                case 1:
                    processCell(board, tile, key);
                    break;
                case 2:
                    // Mine mode lasts one attempt. The target cell must be empty and a token must
                    // remain.
                    phase = 0;
                    if (!Tile.isEmptyAt(board, (origin.neighbourX(key)), (origin.neighbourY(key))) || stats.tokens <= 0) {
                        continue;
                    }
                    stats.tokens--;
                    board.placeTileDirected((byte) TileUnit.MINE, origin.x, origin.y, key);
                    break;
                default:
                    // Flag 128 on the target cell blocks movement.
                    if (board.hasFlag(128, origin.neighbourX(key), origin.neighbourY(key))) {
                        continue;
                    }
                    switch (board.getAdjacentTileId(origin.x, origin.y, key, 1)) {
                        case 0:
                            board.markTile(origin, key);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            board.markTile(origin, key);
                            break;
                        case 44:
                            // Ids 44 and 29 both spawn with value 32, and 29 also sets the outcome
                            // to 2.
                            board.spawnTile(origin.x, origin.y, key, 32);
                            break;
                        case 29:
                            board.spawnTile(origin.x, origin.y, key, 32);
                            GameScreen.game.outcome = 2;
                            break;

                        default:
                            Tile n = board.getNeighbor(origin, key, 1);
                            // (key & 3) == 2 matches codes 2 and 6, so only horizontal pushes of
                            // tiles with flag 256 count. They also need the cell two steps away to
                            // be empty.
                            if ((key & 3) == 2 && n.hasFlag(256)) {
                                if (Tile.isEmptyAt(board, origin.x + Board.dirX(key) * 2, origin.y)) {
                                    combo++;
                                    comboFound = true;
                                    // On the third consecutive attempt, both the pushed tile and
                                    // the unit are marked toward key and the count restarts.
                                    if (combo == 3) {
                                        board.markTileAt(origin.neighbourX(key), origin.y, key);
                                        board.markTileAt(origin.x, origin.y, key);
                                        combo = 0;
                                        break;
                                    }
                                    board.setFlags(7, key, origin.x, origin.y);
                                } else {
                                    continue;
                                }
                            } else if (n.hasFlag(512)) {
                                addBonus(n.variant);
                                board.markTile(origin, key);
                            } else {
                                continue;
                            }
                            break;
                    }
                    break;
            }
            break;
        }
        // Any pass without a push attempt resets the count, so pushes must come in consecutive
        // passes.
        if (!comboFound) {
            combo = 0;
        }
    }

    /**
     * Dig action: ends dig mode, clears ids 3 to 5 by placing 0 toward direction, and also
     * collects bonus ids. Flag 128 on the target cell stops it.
     */
    private void processCell(TileBoard board, Board tile, int direction) {
        phase = 0;
        if (board.hasFlag(128, tile.neighbourX(direction), tile.neighbourY(direction))) {
            return;
        }
        int id;
        switch (id = board.getAdjacentTileId(tile.x, tile.y, direction, 1)) {
            case 3:
            case 4:
            case 5:
                board.placeTileDirected((byte) 0, tile.x, tile.y, direction);
                break;
            case 12:
            case 17:
            case 18:
            case 19:
            case 51:
                addBonus(id);
                board.placeTileDirected((byte) 0, tile.x, tile.y, direction);
                break;
        }
    }

    /**
     * Id 12 adds a token; 17, 18, 19 and 51 add 1, 3, 10 and 30 to collected; other ids change nothing.
     */
    private void addBonus(int bonus) {
        switch (bonus) {
            case 12:
                stats.tokens++;
                break;
            case 17:
                stats.collected++;
                break;
            case 18:
                stats.collected += 3;
                break;
            case 19:
                stats.collected += 10;
                break;
            case 51:
                stats.collected += 30;
                break;
        }
    }

    /**
     * Marking a unit explodes its neighbours using sideMasks.
     */
    public final void markTile(TileBoard board, int x, int y) {
        BombTile.explodeNeighbours(board, x, y, DirectedTile.sideMasks);
    }

}
