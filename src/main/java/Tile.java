/*
 * A tile type drawn from a shared static atlas image: setAtlas sets the atlas and a square tile
 * size that is a power of two, and drawing picks an atlas cell from a tile id. A tile has either
 * one fixed type or an array of types that it cycles through by frame. Drawing saves and restores
 * the caller's clip through one shared static ClipState, and the instance methods work on a
 * TileBoard's tiles, flags and data grids.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Tile {
	public static ClipState clipState = new ClipState();
	public static int shift;
	public static int tileSize;
	public static int mask;
	public static Image atlas;
	public final int type;
	public final int[] types;
	public final int flags;
	public int variant;

	public static void setAtlas(int shift, Image atlas) {
		Tile.atlas = atlas;
		Tile.shift = shift;
		tileSize = 1 << shift;
		mask = tileSize - 1;
	}

	/**
	 * A cell counts as empty only when its tile id is 0 and flag 128 is not set.
	 */
	public static final boolean isEmptyAt(TileBoard board, int x, int y) {
		return board.getTileId(x, y) == 0 && !board.hasFlag(128, x, y);
	}

	public Tile(int type, int flags) {
		this.type = type;
		this.flags = flags;
		this.types = null;
	}

	public void markTile(TileBoard board, int x, int y) {
		board.placeTile((byte) TileUnit.LAVA, x, y);
	}

	public Tile(int[] types, int flags) {
		this.type = 0;
		this.flags = flags;
		this.types = types;
	}

	public final boolean hasFlag(int flag) {
		return (this.flags & flag) != 0;
	}

	public void drawTile(Graphics graphics, int x, int y, int frame, int cellFlags, int cellData) {
		clipState.saveClip(graphics);
		graphics.clipRect(x, y, tileSize, tileSize);
		if (graphics.getClipHeight() > 0 && graphics.getClipWidth() > 0) {
			if (this.types == null) {
				drawAtlasTile(graphics, x, y, this.type);
			} else {
				// animated tiles cycle through their types over 256 frames
				int index = frame % 256 * this.types.length / 256;
				drawAtlasTile(graphics, x, y, this.types[index]);
			}
		}

		clipState.restoreClip(graphics);
	}

	public final void drawTypeAt(Graphics graphics, int offset, int x, int y) {
		drawTileStatic(graphics, this.type, offset, x, y);
	}

	public static final void drawTileStatic(Graphics graphics, int baseId, int offset, int x, int y) {
		clipState.saveClip(graphics);
		// Returns early when y is at or below the clip's bottom edge; in that case the clip has
		// only been read, not changed.
		if (y >= clipState.clipY + clipState.clipHeight) {
			return;
		} else {
			// The clip is restored only in this branch, the only place where it is narrowed.
			if (graphics.getClipHeight() > 0 && graphics.getClipWidth() > 0) {
				graphics.clipRect(x, y, tileSize, tileSize);
				drawAtlasTile(graphics, x, y, baseId + offset);
				clipState.restoreClip(graphics);
			}

		}
	}

	public static final void drawAtlasTile(Graphics graphics, int x, int y, int id) {
		// id / 14 picks the atlas column and id % 14 the row. For example, id 17 with 16-pixel
		// tiles gives column 1 and row 3, so the atlas is shifted left 16 and up 48 to bring that
		// cell to (x, y).
		graphics.drawImage(atlas, x - id / 14 * tileSize, y - id % 14 * tileSize, 0);
	}

	public void applyVisitor(TileBoard board, Board target) {
	}

	public void clearCell(TileBoard board, int x, int y) {
		// The grids are indexed [y][x], and all three are reset to 0 for the cell.
		board.tiles[y][x] = 0;
		board.flags[y][x] = 0;
		board.data[y][x] = 0;
	}
}
