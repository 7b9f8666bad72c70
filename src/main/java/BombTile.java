/**
 * Bomb tiles: markTile primes an idle bomb by turning id 20 into 52 and id 21 into 53, and a
 * primed bomb (variant 52 or 53) explodes when visited, rewriting its 3x3 block through
 * explodeNeighbours; other variants keep the JumpOp behaviour.
 */
public final class BombTile extends JumpOp
{
  // data applied to normal (non-bomb) neighbours when a bomb explodes
  public static final byte[]    ZERO_FLAGS = new byte[]
                                              { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  public BombTile(int type, int flags)
  {
    super(type, flags);
  }

  public final void markTile(TileBoard board, int anX, int anY)
  {
    byte id = board.getTileId(anX, anY);
    switch (id)
    {
      case 20:
        board.placeTile((byte) 52, anX, anY);
        return;
      case 21:
        board.placeTile((byte) 53, anX, anY);
        return;
    }
    throw new Error("Not a bomb");
  }

  public static void explodeNeighbours(TileBoard board, int anX, int anY,
      byte[] flags)
  {

    int index = -1;
    for (int y = -1; y < 2; y++)
    {
      for (int x = -1; x < 2; x++)
      {
        // Advanced before the skip so it always equals the row-major position, 0 top-left to 8
        // bottom-right, that picks flags[index].
        index++;
        // process neighbour
        Tile tile = board.getTile(anX + x, anY + y);
        if (tile.hasFlag(0x2000))
          continue; // skip tiles with flag 0x2000
        byte data = 0;
        int msgTile;

        // Idle bombs in the blast are primed rather than burned, so they can explode on a later
        // visit; any other cell becomes lava with its flags entry as data.
        switch (tile.variant) // check for another bomb nearby
        {
          case 20:
            msgTile = 52;
            break;
          case 21:
            msgTile = 53;
            break;
          default:
            msgTile = TileUnit.LAVA;
            data = flags[index];
            break;
        }
        board.placeTile((byte) msgTile, anX + x, anY + y);
        board.setData(data, anX + x, anY + y);
        board.setFlags(0x70, 0, anX + x, anY + y);
      }
    }
  }

  public final void applyVisitor(TileBoard board, Board p)
  {
    switch (variant)
    {
      case 52:
      case 53:
        explodeNeighbours(board, p.x, p.y, ZERO_FLAGS);
        break;
      default:
        super.applyVisitor(board, p);
        break;
    }
  }
}
