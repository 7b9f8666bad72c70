/**
 * A cell of the board. Directions run 0..7 clockwise from up, so the even ones are up, right, down
 * and left, and the odd ones the diagonals between.
 */
public final class Board {

    public static final byte[][] DIRECTIONS = {
        {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}
    };

    public int x, y;

    public static int dirX(int direction) {
        return DIRECTIONS[direction][0];
    }

    public static int dirY(int direction) {
        return DIRECTIONS[direction][1];
    }

    public int neighbourX(int direction) {
        return x + dirX(direction);
    }

    public int neighbourY(int direction) {
        return y + dirY(direction);
    }
}
