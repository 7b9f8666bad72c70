import javax.microedition.lcdui.Graphics;

public final class TileUnit extends Tile {

    public static final int MINE = 49;
    public static final int LAVA = 63;

    public TileUnit(int type, int flags) {
        super(type, flags);
    }

    public final void applyVisitor(TileBoard board, Board tile) {
        switch (variant) {
            // Tile 28 turns into 29 once collected reaches needed.
            case 28:
                Tally t = GameScreen.game;
                if (t.collected >= t.needed) {
                    board.placeTile((byte) 29, tile.x, tile.y);
                }
                break;
            // A mine counts its data byte up once per visit; starting from 0 it explodes on the
            // fifth visit.
            case MINE:
                byte c;
                if ((c = board.getData(tile.x, tile.y)) >= 4) {
                    BombTile.explodeNeighbours(board, tile.x, tile.y, BombTile.ZERO_FLAGS);
                } else {
                    board.setData(c + 1, tile.x, tile.y);
                }
                break;
            case LAVA:
                // Lava gives way to the tile that the blast left in its data byte.
                board.placeTile(board.getData(tile.x, tile.y), tile.x, tile.y);
                break;
        }
    }

    public final void drawTile(Graphics g, int x, int y, int frame, int cellFlags, int cellData) {
        switch (variant) {
            case MINE:
                // Bit 6 of frame alternates between frames 0 and -1.
                int index = (frame >> 6) & 1;
                drawTypeAt(g, -index, x, y);
                break;
            case LAVA:
                // frame modulo 256 spreads three frames evenly, e.g. 128 gives 128 * 3 / 256 =
                // frame 1.
                drawTypeAt(g, (frame % 256) * 3 / 256, x, y);
                break;
            default:
                super.drawTile(g, x, y, frame, cellFlags, cellData);
                break;
        }
    }

    /**
     * A marked cell becomes lava.
     */
    public final void markTile(TileBoard board, int x, int y) {
        board.placeTile((byte) LAVA, x, y);
    }

}
