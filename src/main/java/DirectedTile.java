/*
 * Gives four tile variants their behaviour, chosen by variant (the index TileBoard assigns to each
 * type) or by the id on the board. Drawing picks an animation frame, markTile sets off explosions,
 * and applyVisitor takes one step of movement per board update. A direction is kept in the low
 * three bits of a cell's data or flags. Movers claim a neighbour through TileBoard.markTile and
 * only step into cells without flag 128.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Tiles that move, turn or explode depending on their direction and on
 * their surrounding tiles.
 */

public final class DirectedTile extends Tile {
	public static final byte[] sideMasks = { 1 | 16, 1 | 16, 1 | 16, 1 | 16, 2 | 16, 1 | 16, 1 | 16, 1 | 16,
		1 | 16 };

	public DirectedTile(int type, int flags) {
		super(type, flags);
	}

	/**
	 * Picks the animation frame from the tick, the direction flags or at random.
	 */
	public void drawTile(Graphics g, int x, int y, int frame, int cellFlags, int cellData) {
		switch (variant) {
			case 60 :
				// Bit 7 of frame switches between two frames.
				drawTypeAt(g, frame >> 7 & 1, x, y);
				break;
			case 58 :
				// Direction 0, 2, 4 or 6 becomes frame 0 to 3.
				drawTypeAt(g, (cellFlags & 7) >> 1, x, y);
				break;
			case 57 :
				// Directions 4 to 7 pick the second pair of frames, and bit 7 of frame picks the
				// frame within the pair.
				drawTypeAt(g, ((cellFlags & 7) >> 1 & 2) + (frame >> 7 & 1), x, y);
				break;
			case 59 :
				drawTypeAt(g, TextTable.random.nextInt() & 1, x, y);
				break;
			default :
				super.drawTile(g, x, y, frame, cellFlags, cellData);
		}
	}

	public void markTile(TileBoard b, int x, int y) {
		switch (b.getTileId(x, y)) {
			case 57 :
				BombTile.explodeNeighbours(b, x, y, sideMasks);
				break;
			case 58 :
			case 60 :
				BombTile.explodeNeighbours(b, x, y, BombTile.ZERO_FLAGS);
				break;
			default :
				super.markTile(b, x, y);
		}
	}

	public void applyVisitor(TileBoard b, Board p) {
		byte steps;
		switch (variant) {
			case 57 :
			case 60 :
				boolean turnExplodeGap = variant == 60;
				for (int side = 0; side < 8; side += 2) {
					switch (b.getAdjacentTileId(p.x, p.y, side, 1)) {
						case 40 :
						case 48 :
							BombTile.explodeNeighbours(b, p.x, p.y, turnExplodeGap ? BombTile.ZERO_FLAGS : sideMasks);
							return;
					}
				}
				// Variant 57 turns by 2 and variant 60 by 6. While data bit 16 is set, the tile
				// first tries the turned direction; when it cannot step forward, it stores
				// alternative ^ 4, the opposite turn. For 57 facing 0 the alternative is 2, so a
				// blocked tile ends facing 6.
				int axis = turnExplodeGap ? 6 : 2;
				byte main = (byte) (b.getData(p.x, p.y) & 7);
				boolean needAlternative = (b.getData(p.x, p.y) & 16) != 0;
				byte alternative = (byte) ((main + axis) & 7);
				if (needAlternative && isEmptyAt(b, p.neighbourX(alternative), p.neighbourY(alternative))) {
					b.setData(alternative, p.x, p.y);
					return;
				}
				if (!b.hasFlag(128, p.neighbourX(main), p.neighbourY(main)))
					switch (b.getTileId(p.neighbourX(main), p.neighbourY(main))) {
						case 0 :
						case 48 :
							b.markTile(p, main);
							b.setData(main | 16, p.x, p.y);
							return;
					}
				b.setData(alternative ^ 4, p.x, p.y);
				return;
			case 59 :
				// The data counts waiting updates; at zero a random even direction is tried, and a
				// successful step waits 4 updates.
				if ((steps = b.getData(p.x, p.y)) > 0) {
					b.setData(steps - 1, p.x, p.y);
					return;
				}
				int dir = TextTable.random.nextInt() & 6;
				if (!b.hasFlag(128, p.neighbourX(dir), p.neighbourY(dir)))
					switch (b.getTileId(p.neighbourX(dir), p.neighbourY(dir))) {
						case 0 :
						case 48 :
							b.markTile(p, dir);
							b.setData(4, p.x, p.y);
					}
				return;
			case 58 :
				// the high nibble of the data counts down before the next move
				int countdown;
				if ((countdown = b.getData(p.x, p.y) >>> 4) > 0) {
					b.updateData(240, (countdown - 1) << 4, p.x, p.y);
					return;
				}
				// Empty cells and tiles 4, 40, 48 and 59 are accepted, and the latter four leave a
				// countdown of 4 in the high nibble. Only the current heading (i == 0) is stepped
				// into; an accepted side only turns the tile, and when no side is accepted the
				// tile faces dirs[2].
				int [] dirs = shuffledDirections(b.getFlags(p.x, p.y) & 7);
				int waitData = 0;
				dir = 0;
				for (int i = 0; i < 3; i++) {
					dir = dirs[i];
					int tile = b.getTileId(p.neighbourX(dir), p.neighbourY(dir));
					switch (tile) {
						case 0 :
							break;
						case 4 :
						case 40 :
						case 48 :
						case 59 :
							waitData = 64;
							break;
						default :
							continue;
					}
					b.setData(waitData, p.x, p.y);
					if (i == 0 && !b.hasFlag(128, p.neighbourX(dir), p.neighbourY(dir))) {
						b.markTile(p, dir);
						return;
					}
					b.setFlags(7, dir, p.x, p.y);
					break;
				}
				b.setFlags(7, dir, p.x, p.y);
				return;
		}
	}

	public static int[] shuffledDirections(int firstDirIndex) {
		// Gives the heading, a random side, the other side, then the reverse: for 2 the result is
		// 2, 0, 4, 6 or 2, 4, 0, 6.
		int [] dirs = { firstDirIndex, 2 + (TextTable.random.nextInt() & 4), 0, firstDirIndex ^ 4, };
		dirs[1] = (dirs[1] + dirs[0]) & 7;
		dirs[2] = dirs[1] ^ 4;
		return dirs;
	}
}
