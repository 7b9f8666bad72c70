/**
 * Shared counters; Unit and TileUnit change tokens, lives and cols directly.
 */
public final class Tally {

    public Unit owner;
    public int gold, capacity, tokens, turns, lives, cols, rows, gameTimeLimit;
    public String title;

}
