import javax.microedition.lcdui.Graphics;

/**
 * A chain of 37 segments led by a 38 head, which grows out of a 36 origin.
 */
public final class FlagSpreadTile extends Tile
{
  public FlagSpreadTile(int type, int flags)
  {
    super(type, flags);
  }

  // recursive shift-forward of a chain of tile-37 segments
  private void spread(TileBoard board, int x, int y, int dir)
  {
    boolean isFlagHead;
    // store the new direction in the current cell
    byte ndata = board.getData(x, y);
    // Bits 1-2 hold a direction of 0, 2, 4 or 6. XOR with 4 reverses it, so 2 becomes 6 and 0
    // becomes 4.
    int pdir = ndata & (2 | 4);
    board.setData(dir, x, y);
    board.markTileAt(x, y, dir);
    // step one cell backwards (opposite the previous direction)
    x += Board.dirX(pdir ^ 4);
    y += Board.dirY(pdir ^ 4);
    // check if the cell behind also holds a segment (tile 37)
    isFlagHead = board.getTileId(x, y) == 37;
    // Recursion depth equals the chain length, and cells are shifted from the tail forward.
    if (isFlagHead)
    {
      // chain continues - recurse to make room first
      spread(board, x, y, pdir);
      return;
    }
    // terminal case: place a fresh segment in the cell behind
    board.placeTile((byte) 37, x, y);
    // The new tail segment keeps the old direction, so it points at the cell ahead.
    board.setData(pdir, x, y);
    board.spawnTile(x, y, pdir, 64);
  }

  // reverse splice: pull a chain of segments back by one cell
  private void retreat(TileBoard board, int x, int y)
  {
    // direction of this segment
    int pdir = board.getData(x, y) & (2 | 4);
    // locate the cell behind (in the opposite direction)
    int bx = x + Board.dirX(pdir ^ 4);
    int by = y + Board.dirY(pdir ^ 4);
    // read the direction stored in the cell behind
    int qdir = board.getData(bx, by) & (2 | 4);
    // check whether the cell behind is a segment
    boolean isFlagHead = board.getTileId(bx, by) == 37;
    // The tail moves first. Every segment then takes the direction of the one behind it.
    if (!isFlagHead)
    {
      board.spawnTile(x, y, pdir ^ 4, 32);

      // When the head itself has no segment behind, the data of the cell behind is cleared.
      if (board.getTileId(x, y) == 38)
      {
        board.setData(0, bx, by);
      }
      return;
    }
    // cell behind is a segment too - recurse further back first
    retreat(board, bx, by);
    board.updateData(6, qdir, x, y);
    board.markTileAt(x, y, pdir ^ 4);
  }

  public final void applyVisitor(TileBoard board, Board p)
  {

    int x = p.x;
    int y = p.y;
    // stored data of this cell; bits 1-2 hold the direction
    byte ndata = board.getData(x, y);
    switch (variant)
    {
      case 36:
      {
        // Bit 0x10, set by clearCell, stops an origin from sprouting again.
        if ((ndata & 0x10) == 0)
        {
          int rn = TextTable.random.nextInt() & 3; // random order start value
          // check each of the 4 neighbours for a free cell
          for (int s = 0; s < 4; s++)
          {
            // Yields directions 0, 2, 4, 6, starting from a random one so no exit is favoured.
            int dir = ((rn + s) % 4) << 1;
            if (Tile.isEmptyAt(board, p.neighbourX(dir), p.neighbourY(dir)))
            {
              // found a free exit - turn this cell into tile 38
              board.placeTile((byte) 38, x, y);
              board.setData(dir, x, y);
              board.spawnTile(x, y, dir, 64);
              return;
            }
          }
        }
        break;
      }
      case 38:
      {
        int pdir = ndata & (2 | 4);
        // bit 0 signals "forward path is blocked"
        if ((ndata & 1) != 0)
        {
          retreat(board, x, y);
          return;
        }
        // candidate directions for this heading
        int[] order = DirectedTile.shuffledDirections(pdir);
        // try each of the three candidate neighbours
        for (int i = 0; i < 3; i++)
        {
          int nx = p.neighbourX(order[i]);
          int ny = p.neighbourY(order[i]);
          // skip cells with flag 0x80
          if (board.hasFlag(0x80, nx, ny))
            continue;
          // read the tile occupying the target cell
          byte tile = board.getTileId(nx, ny);
          switch (tile)
          {
            case 0:
            case 48:
            case 58:
            case 59:
            case 60:
              // target cell is usable - extend the chain
              spread(board, x, y, order[i]);
              return;
          }
        }
        // With no usable neighbour, the head is flagged so later visits go straight to retreat.
        board.setData(pdir | 1, x, y); // set blocked flag
        retreat(board, x, y);
        break;
      }
    }
  }

  public final void clearCell(TileBoard board, int x, int y)
  {
    board.placeTile((byte) 36, x, y);
    // 1 << 4 is the 0x10 bit checked by variant 36.
    board.setData(1 << 4, x, y);
  }

  public final void drawTile(Graphics graphics, int x, int y, int frame, int cellFlags, int cellData)
  {
    drawTypeAt(graphics, 0, x, y);
  }
  public final void markTile(TileBoard board, int anX, int anY)
  {
    board.placeTile((byte) TileUnit.LAVA, anX, anY);
  }
}
