/**
 * Decides what the tile at cell (h.x, h.y) does, based mostly on the cell at h.y + 1. It reads the
 * cell's flags, id and data and the tile at h.y + 1, then takes exactly one action: mark the cell,
 * hand it to the lower tile, spawn, replace it, count up its data, or move sideways. canSlide
 * recursively clears a path through a chain of id-56 cells before such a cell moves.
 */
public class JumpOp extends Tile
{
  public JumpOp(int type, int flags) {
    super(type, flags);
  }

  public void applyVisitor(TileBoard board, Board h) {
    byte mask = board.getFlags(h.x, h.y);
    Tile tile = board.getTile(h.x, h.y + 1);
    byte tileId = board.getTileId(h.x, h.y);
    byte sub = board.getTileId(h.x, h.y + 1);
    // face holds when flag bit 0x10 or 0x40 is set and the low three bits equal 4; id 42 forces it
    // to true.
    boolean face = (mask & 0x50) != 0
      && (mask & 7) == 4;
    if (tileId == 42) {
      face = true;
    }
    // When flag 128 is set on the cell at h.y + 1, all of the id checks on that cell are skipped.
    if (!board.hasFlag(128, h.x, h.y + 1)) {
      switch (sub) {
      case 0:
        board.markTile(h, 4);
        return;
      case 20:
      case 21:
      case 48:
      case 57:
      case 58:
      case 60:
        if (face) {
          tile.markTile(board, h.x, h.y + 1);
          return;
        }
        break;

      case 41:
        if (tileId == 42) {
          board.spawnTile(h.x, h.y, 4, 32);
          return;
        }
        break;

      case 44: {
        board.spawnTile(h.x, h.y, 4, 32);
        return;
      }

      default:
        break;
      }
    }
    if (face) {
      if (tileId == 20) {
        markTile(board, h.x, h.y);
        return;
      }
      else if (board.getTile(h.x, h.y + 1).hasFlag(4096)) {
        board.markTile(h, 4);
        return;
      }
    }
    switch (tileId) {
    case 42:
      board.placeTile((byte) 41, h.x, h.y);
      return;
    case 56: {
      byte data = board.getData(h.x, h.y);
      // The data value counts up to 8 before a move is tried. A successful move resets it to 0;
      // otherwise it stays at 8 and the move is retried on the next call.
      if (data < 8) {
        board.setData(++data, h.x, h.y);
      } else {
        // nextInt() & 4 is either 0 or 4, so direction is 2 or 6, the two sideways values that
        // canSlide handles.
        int direction = ((TextTable.random.nextInt()
                          & 4)
                         + 2);
        if (canSlide(board, h.neighbourX(direction), h.y, direction)) {
          board.markTileAt(h.x, h.y, direction);
          board.setData(0, h.x, h.y);
        }
      }
      return;
    }
    default:
      // A random side is tried first and then the other one, since direction ^ 4 turns 6 into 2
      // and 2 into 6. The move needs an empty side cell with id 0 at the position h.y + 1 beside
      // it.
      if (!face && tile.hasFlag(2048)) {
        int direction = ((TextTable.random.nextInt() & 1) == 0
                          ? 6 : 2);
        for (int i = 0; i < 2; ++i) {
          if (Tile.isEmptyAt(board, h.neighbourX(direction), h.y)
              && board.getTileId(h.neighbourX(direction),
                                 h.y + 1) == 0) {
            board.markTile(h, direction);
            return;
          }
          direction ^= 4;
        }
      }
    }
  }

  /**
   * Returns true when (c, r) is empty or can be emptied. An id-56 cell there first tries to move
   * to r - 1 (direction 0), then onward in direction d, and each move is marked as the recursion
   * unwinds. Flag 128 or any other non-zero id blocks the move.
   */
  private boolean canSlide(TileBoard b, int c, int r, int d) {
    if (b.hasFlag(128, c, r)) {
      return false;
    }
    byte id = b.getTileId(c, r);
    if (id == 0) {
      return true;
    } else if (id != 56) {
      return false;
    }
    if (canSlide(b, c, r - 1, 0)) {
      b.markTileAt(c, r, 0);
      return true;
    }
    if (d == 6) {
      if (canSlide(b, c - 1, r, 6)) {
        b.markTileAt(c, r, 6);
        return true;
      }
    }
    else if (d == 2) {
      if (canSlide(b, c + 1, r, 2)) {
        b.markTileAt(c, r, 2);
        return true;
      }
    }
    return false;
  }

  public void markTile(TileBoard board, int col, int row) {
    board.placeTile((byte) TileUnit.LAVA, col, row);
  }
}
