/*
 * Keeps a grid of tile ids with flag and data bytes for each cell, loads it from a bit stream and
 * advances it in two passes per step. updateTiles lets each type with id 16 or more act through
 * applyVisitor and marks the cell with flag 8. applyTileRules then carries out the moves that
 * visitors requested through spawnTile and clears those marks. In a flags byte, bits 0 to 2 hold
 * an index into Board.DIRECTIONS, 8 is the pending mark, 0x70 is a group that picks what moveTile
 * does, and 128 claims a target cell.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TileBoard {
	public int width, height;
	public byte[][] tiles;
	public byte[][] flags;
	public byte[][] data;

	private Tile[] tileTypes;
	/**
	 * Shared cursor handed to every visitor by updateTiles; its x and y change as the scan
	 * proceeds.
	 */
	private Board p = new Board();
	private ClipState savedClip = new ClipState();

	public TileBoard(BitReader r, Tile[] tileTypes, int[] treeData) throws IOException {
		this.tileTypes = tileTypes;
		load(r, treeData);
	}

	/**
	 * Cells come row by row as tree-coded symbols; ids with no type become 0, and the reader is
	 * realigned so byte data can follow.
	 */
	private void load(BitReader r, int[] treeData) throws IOException {
		width = r.readShort();
		height = r.readShort();
		tiles = new byte[height][width];
		flags = new byte[height][width];
		data = new byte[height][width];
		for (int row = 0; row < height; row++)
			for (int col = 0; col < width; col++) {
				byte id = (byte) r.readSymbol(treeData);
				if (id >= tileTypes.length || tileTypes[id] == null)
					id = 0;
				tiles[row][col] = id;
			}
		r.alignToByte();
		assignTypeIndices();
	}

	/**
	 * Each type learns its own index, which DirectedTile switches on.
	 */
	private void assignTypeIndices() {
		for (int variant = 0; variant < tileTypes.length; variant++)
			if (tileTypes[variant] != null)
				tileTypes[variant].variant = variant;
	}

	public byte getTileId(int x, int y) {
		// Cells outside the grid read as id 0, so edges look empty; the setters below, except
		// setData, index the arrays directly and need in-range cells.
		if (y < 0 || x < 0 || x >= width || y >= height) return 0;
		return tiles[y][x];
	}

	public byte getAdjacentTileId(int x, int y, int direction, int distance) {
		return getTileId(x + distance * Board.DIRECTIONS[direction][0], y + distance * Board.DIRECTIONS[direction][1]);
	}

	public byte getFlags(int x, int y) {
		if (y < 0 || x < 0 || x >= width || y >= height) return 0;
		return flags[y][x];
	}

	public byte getData(int x, int y) {
		if (y < 0 || x < 0 || x >= width || y >= height) return 0;
		return data[y][x];
	}

	public Tile getTile(int x, int y) {
		return tileTypes[getTileId(x, y)];
	}

	public Tile getNeighbor(Board p, int direction, int distance) {
		return tileTypes[getTileId(p.x + distance * Board.DIRECTIONS[direction][0], p.y + distance * Board.DIRECTIONS[direction][1])];
	}

	public void setData(int data, int x, int y) {
		if (y < 0 || x < 0 || x >= width || y >= height) return;
		this.data[y][x] = (byte) data;
	}

	public void updateData(int mask, int valueBits, int x, int y) {
		data[y][x] &= ~mask;
		data[y][x] |= valueBits;
	}

	public void placeTile(byte id, int x, int y) {
		tiles[y][x] = id;
		// Flag 8 keeps the new tile from being visited by updateTiles in this step.
		flags[y][x] |= 8;
		data[y][x] = 0;
	}

	public void placeTileWithFlags(byte id, int x, int y, byte tileFlags) {
		tiles[y][x] = id;
		// 0x38 sets group 48 together with flag 8; moveTile later turns this into 0x50, and paint
		// draws it sliding in from one cell behind.
		flags[y][x] = (byte) (0x38 | tileFlags);
		data[y][x] = 0;
	}

	public void placeTileDirected(byte id, int x, int y, int direction) {
		tiles[y + Board.DIRECTIONS[direction][1]][x + Board.DIRECTIONS[direction][0]] = id;
		flags[y + Board.DIRECTIONS[direction][1]][x + Board.DIRECTIONS[direction][0]] |= 8;
		data[y + Board.DIRECTIONS[direction][1]][x + Board.DIRECTIONS[direction][0]] = 0;
	}

	private void addFlags(int flags, int x, int y) {
		this.flags[y][x] |= flags;
	}

	public void setFlags(int mask, int valueBits, int x, int y) {
		flags[y][x] &= ~mask;
		flags[y][x] |= valueBits;
	}

	public boolean hasFlag(int flags, int x, int y) {
		return (this.flags[y][x] & flags) != 0;
	}

	private int getFlagGroup(int x, int y) {
		return flags[y][x] & 0x70;
	}

	public void markTile(Board p, int direction) {
		markTileAt(p.x, p.y, direction);
	}

	public void markTileAt(int x, int y, int direction) {
		spawnTile(x, y, direction, 16);
	}

	public void spawnTile(int x, int y, int direction, int group) {
		byte dx = Board.DIRECTIONS[direction][0];
		byte dy = Board.DIRECTIONS[direction][1];
		// Mask 119 keeps flags 8 and 128 in the source, which then gets the mark, the group and
		// the direction. The target is claimed with 128 | 8, so DirectedTile movers skip it and
		// applyTileRules visits it.
		setFlags(119, 8 | group | direction, x, y);
		addFlags(136, x + dx, y + dy);
	}

	public void paint(Graphics g, Board center, int animationTick) {
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int aimX, aimY;
		// Keeps the centre in view, easing the scroll near the board edges
		if (clipWidth < width * Tile.tileSize) {
			aimX = center.x - (clipWidth - Tile.tileSize) / 2;
			int start = aimX;
			// Only a third of an overshoot past the near edge is kept, so a start of -30 gives an
			// aimX of -10. free is how far the view passes the far edge, and it is pulled back in
			// the same way.
			if (start < 0) aimX -= start * 2 / 3;
			int free = start + (clipWidth - width * Tile.tileSize);
			if (free > 0) aimX -= free * 2 / 3;
		} else
			aimX = (width * Tile.tileSize - clipWidth) / 2;

		if (clipHeight < height * Tile.tileSize) {
			aimY = center.y - (clipHeight - Tile.tileSize) / 2;
			int start = aimY;
			if (start < 0) aimY -= start * 2 / 3;
			int free = start + (clipHeight - height * Tile.tileSize);
			if (free > 0) aimY -= free * 2 / 3;
		} else
			aimY = (height * Tile.tileSize - clipHeight) / 2;

		// aimX is split into the pixel offset inside the first visible tile and that tile's
		// column, then reused as the screen position of that tile's left edge.
		int offsetX = aimX & Tile.mask;
		int offsetY = aimY & Tile.mask;
		int beginX = aimX >> Tile.shift;
		int beginY = aimY >> Tile.shift;
		aimX = g.getClipX() - offsetX;
		aimY = g.getClipY() - offsetY;

		GraphicsUtil.fillClip(g, 0);
		savedClip.saveClip(g);
		// Static tiles, and movable tiles that are not moving
		for (int row = 0; row * Tile.tileSize - offsetY < clipHeight; row++)
			for (int col = 0; col * Tile.tileSize - offsetX < clipWidth; col++) {
				byte id = getTileId(beginX + col, beginY + row);
				if (id == 0) continue;
				// Ids below 16 are static atlas images clipped to their cell; higher ids in groups
				// 16, 32 and 48 are left to the second pass.
				if (id < 16) {
					g.clipRect(col * Tile.tileSize + aimX, row * Tile.tileSize + aimY, Tile.tileSize, Tile.tileSize);
					Tile.drawAtlasTile(g, col * Tile.tileSize + aimX, row * Tile.tileSize + aimY, tileTypes[id].type);
					savedClip.restoreClip(g);
				} else {
					switch (getFlags(beginX + col, beginY + row) & 0x70) {
						case 16 :
						case 32 :
						case 48 :
							break;
						default :
							getTile(beginX + col, beginY + row).drawTile(g, col * Tile.tileSize + aimX,
								row * Tile.tileSize + aimY, animationTick, getFlags(beginX + col, beginY + row),
								getData(beginX + col, beginY + row));
					}
				}
			}
		savedClip.restoreClip(g);
		// Moving tiles, drawn shifted along their direction
		int fine = animationTick >> (8 - Tile.shift);
		// Starting one cell before the view and ending one after it catches tiles sliding in from
		// just outside.
		for (int row = -1; (row - 1) * Tile.tileSize - offsetY <= clipHeight; row++)
			for (int col = -1; (col - 1) * Tile.tileSize - offsetX <= clipWidth; col++) {
				byte id;
				if ((id = getTileId(beginX + col, beginY + row)) < 16) continue;
				byte tileFlags = getFlags(beginX + col, beginY + row);
				int lag = 0;
				int turn = 1;
				Tile tile = getTile(beginX + col, beginY + row);
				switch (tileFlags & 0x70) {
					case 16 :
					case 32 :
					case 64 :
						break;
					case 48 :
						// Group 48 is drawn one tile behind its cell and moving toward it, so the
						// cell behind is the one checked for redrawing.
						lag = -Tile.tileSize;
						turn = -1;
						break;
					default :
						continue;
				}
				int moveDir = tileFlags & 7;
				tile.drawTile(g, col * Tile.tileSize + aimX + Board.DIRECTIONS[moveDir][0] * (fine + lag),
					row * Tile.tileSize + aimY + Board.DIRECTIONS[moveDir][1] * (fine + lag), animationTick,
					getFlags(beginX + col, beginY + row), getData(beginX + col, beginY + row));
				int targetCol = col + turn * Board.DIRECTIONS[moveDir][0];
				int targetRow = row + turn * Board.DIRECTIONS[moveDir][1];
				// A neighbour whose type has flag 1 is drawn again on top of the sliding tile.
				if ((tile = getTile(beginX + targetCol, beginY + targetRow)).hasFlag(1))
					tile.drawTile(g, targetCol * Tile.tileSize + aimX, targetRow * Tile.tileSize + aimY,
						animationTick, getFlags(beginX + targetCol, beginY + targetRow),
						getData(beginX + targetCol, beginY + targetRow));
			}
	}

	public void computeOffset(Board p, Board model, int animationTick, int progress) {
		// Gives the pixel position of the model's cell, shifted by the slide of groups 16 and 32
		// and by progress: with progress at half of stepLength, half a tile further.
		p.x = model.x * Tile.tileSize;
		p.y = model.y * Tile.tileSize;
		byte thisFlags = getFlags(model.x, model.y);
		int fine = animationTick >> (8 - Tile.shift);
		int dir = thisFlags & 7;
		switch (thisFlags & 0x70) {
			case 16 :
			case 32 :
				p.x += fine * Board.DIRECTIONS[dir][0];
				p.y += fine * Board.DIRECTIONS[dir][1];
				break;
		}
		// Adds progress / GameScreen.stepLength of a tile along the flag direction.
		p.x += Board.DIRECTIONS[dir][0] * Tile.tileSize * progress / GameScreen.stepLength;
		p.y += Board.DIRECTIONS[dir][1] * Tile.tileSize * progress / GameScreen.stepLength;
	}

	public Board findTile(int tileId) {
		// Returns the first match in row order as a new Board, or null when the id is absent.
		Board p = new Board();
		while (p.y < height) {
			p.x = 0;
			while (p.x < width) {
				if (tiles[p.y][p.x] == tileId) return p;
				p.x++;
			}
			p.y++;
		}
		return null;
	}

	public void updateTiles() {
		p.y = 0;
		while (p.y < height) {
			p.x = 0;
			byte id;
			while (p.x < width) {
				// Skipping marked cells and setting 8 after each visit means a cell claimed by an
				// earlier visitor further along the scan is not visited in this pass.
				if ((flags[p.y][p.x] & 8) == 0 && (id = tiles[p.y][p.x]) >= 16) {
					tileTypes[id].applyVisitor(this, p);
					flags[p.y][p.x] |= 8;
				}
				p.x++;
			}
			p.y++;
		}
	}

	public void applyTileRules() {
		for (int t = 0; t < height; t++)
			for (int u = 0; u < width; u++) {
				byte b;
				// A cell already handled through moveTile's recursion no longer has flag 8 and is
				// skipped.
				if (((b = flags[t][u]) & 8) != 0) moveTile(b, u, t);
			}
	}

	private void moveTile(int b, int u, int t) {
		int group = getFlagGroup(u, t);
		switch (group) {
			case 16 :
			case 64 :
				int dir = b & 7;
				byte dx = Board.DIRECTIONS[dir][0], dy = Board.DIRECTIONS[dir][1];
				byte target;
				// the target cell is resolved first so that chains of moving tiles follow each other
				if (((target = flags[t + dy][u + dx]) & 8) != 0)
					moveTile(target, u + dx, t + dy);
				// The moved copy gets 0x50 without flag 8, so the scan does not move it again when
				// it reaches the target cell.
				tiles[t + dy][u + dx] = tiles[t][u];
				flags[t + dy][u + dx] = (byte) (0x50 | dir);
				data[t + dy][u + dx] = data[t][u];
				// Group 64 leaves the tile id in place for its type's clearCell and keeps only the
				// direction; group 16 empties the source.
				if (group == 64) {
					getTile(u, t).clearCell(this, u, t);
					flags[t][u] = (byte) dir;
				} else {
					tiles[t][u] = 0;
					flags[t][u] = 0;
					data[t][u] = 0;
				}
				break;
			case 32 :
				tiles[t][u] = 0;
				flags[t][u] = 0;
				data[t][u] = 0;
				break;
			case 48 :
				// Mask -8 keeps only the direction bits: group 48 becomes 0x50, and every other
				// group is cleared together with flags 8 and 128.
				setFlags(-8, 80, u, t);
				break;
			default :
				setFlags(-8, 0, u, t);
		}
	}
}
