/*
 * Random behaviour for two tile ids, picked by the id in the cell: 40 flickers and copies itself
 * into an empty or id-4 neighbour, while 41 counts visits during which the cell above holds a
 * listed tile and now and then places id 42 in an empty neighbour. drawTile shows one data bit as
 * the frame, and markTile turns either tile into lava.
 */
import javax.microedition.lcdui.Graphics;

public final class MarkTile extends Tile
{
  public MarkTile(int type, int flags)
  {
    super(type, flags);
  }

  public final void applyVisitor(TileBoard board, Board p)
  {
    int x = p.x;
    int y = p.y;
    switch (board.getTileId(x, y))
    {
      case 40:
      {
        // act on one call in eight
        if (Math.abs(TextTable.random.nextInt()) % 8 != 0)
        {
          break;
        }
        // toggle bit 0 of the cell data
        board.setData(board.getData(x, y) ^ 1, x, y);
        // pick a random direction
        int dir = TextTable.random.nextInt() & (2 | 4);
        if (board.hasFlag(0x80, p.neighbourX(dir), p.neighbourY(dir)))
        {
          break;
        }
        byte adjacent = board.getAdjacentTileId(x, y, dir, 1);
        switch (adjacent)
        {
          case 0:
          case 4:
            // copy this tile into the neighbour cell
            board.placeTileWithFlags((byte) 40, p.neighbourX(dir), p.neighbourY(dir), (byte) dir);
            break;
          default:
            break;
        }
        break;
      }

      case 41:
      {
        // count up while the cell above holds one of these tiles
        switch (board.getTileId(x, y - 1))
        {
          case 16:
          case 17:
          case 18:
          case 20:
          case 21:
          case 48:
          case 56:
          {
            int data = board.getData(x, y);
            final int counter = data & 0x7f;
            // The counter in bits 0-6 climbs to 8 over eight matching visits; the ninth calls
            // spawnTile on the cell above and restarts it at 0. A tile not in the list above
            // clears all data, bit 7 included.
            if (counter >= 8)
            {
              board.spawnTile(x, y - 1, 4, 32);
              data &= ~0x7f;
            }
            else
            {
              data = (data & ~0x7f) | (counter + 1);
            }
            board.setData(data, x, y);
            break;
          }
          default:
          {
            board.setData(0, x, y);
          }
        }
        if (Math.abs(TextTable.random.nextInt()) % 10 != 0)
        {
          break;
        }
        // toggle bit 7 of the cell data
        board.setData(board.getData(x, y) ^ 0x80, x, y);
        // Gives 2, 4 or 6, never 0, and only an empty (id 0) neighbour takes the new tile.
        int dir2 = (Math.abs(TextTable.random.nextInt()) % 3) * 2 + 2;
        if (board.hasFlag(0x80, p.neighbourX(dir2), p.neighbourY(dir2)))
        {
          break;
        }
        byte adjacent = board.getAdjacentTileId(x, y, dir2, 1);
        switch (adjacent)
        {
          case 0:
            board.placeTileWithFlags((byte) 42, p.neighbourX(dir2), p.neighbourY(dir2), (byte) dir2);
            break;
          default:
            break;
        }
        break;
      }
    }
  }

  public final void drawTile(Graphics graphics, int x, int y, int frame, int cellFlags, int cellData)
  {
    switch (variant)
    {
      case 40:
        drawTypeAt(graphics, cellData & 1, x, y);
        break;
      case 41:
        // Variant 41 shows bit 7 of the cell data, and 40 bit 0.
        drawTypeAt(graphics, (cellData >> 7) & 1, x, y);
        break;
    }
  }
  public final void markTile(TileBoard board, int anX, int anY)
  {
    board.placeTile((byte) TileUnit.LAVA, anX, anY);
  }
}
