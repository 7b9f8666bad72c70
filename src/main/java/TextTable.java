/*
 * Holds shared static data: one Random used by tile code, the string table read by index through
 * text, and a table of tile behaviours. texts must be assigned before text is called, and an index
 * outside that array throws ArrayIndexOutOfBoundsException.
 */
import java.util.Random;

public final class TextTable
{
  public static final Random random = new Random();
  public static String[] texts;
  /**
   * Entries are looked up by their position in this array, and null slots hold no behaviour. The
   * first constructor argument is not the position; slot 16, for example, holds JumpOp(8, 2304).
   */
  public static final Tile[] opTable = {
    new Tile(0, 0),
    new Tile(1, 8192),
    new Tile(2, 2048),
    new Tile(3, 1024),
    new Tile(4, 1024),
    new Tile(5, 1024),
    null,   null,   null,   null,   null,   null,
    new Tile(52, 16896),
    null,   null,   null,
    new JumpOp(8, 2304),
    new JumpOp(10, 2560),
    new JumpOp(11, 2560),
    new JumpOp(9, 2560),
    new BombTile(12, 18688),
    new BombTile(14, 18688),
    null,   null,   null,   null,   null,   null,
    new TileUnit(16, 8192),
    new TileUnit(17, 8192),
    null,   null,
    new FlagSpreadTile(26, 0),
    new FlagSpreadTile(27, 0),
    new FlagSpreadTile(28, 0),
    new FlagSpreadTile(29, 0),
    new FlagSpreadTile(29, 0),
    new FlagSpreadTile(30, 0),
    new FlagSpreadTile(30, 0),
    null,
    new MarkTile(18, 0),
    new MarkTile(20, 1),
    new JumpOp(22, 0),
    null,
    new Tile(new int[] { 6, 7 }, 8193),
    null,   null,   null,
    new Unit(32, 4096),
    new TileUnit(53, 0),
    null,   new Tile(38, 512),
    new BombTile(13, 2048),
    new BombTile(15, 2048),
    null,    null,   new JumpOp(31, 2304),
    new DirectedTile(40, 16384),
    new DirectedTile(44, 16384),
    new DirectedTile(50, 4096),
    new DirectedTile(48, 4096),
    null, null,
    new TileUnit(23, 0),
  };

  public static final String text(int code) {
    return texts[code];
  }
}
