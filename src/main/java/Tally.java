/**
 * Shared counters; Unit and TileUnit change tokens, collected and outcome directly.
 */
public final class Tally {

    public Unit player;
    public int gold, needed, tokens, level, collected, outcome, nextLevel, gameTimeLimit;
    public String title;

}
