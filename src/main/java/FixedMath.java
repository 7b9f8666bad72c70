/**
 * Fixed-point arithmetic on plain ints, using one static count of fractional bits that is set to
 * 13 when the class loads. setPrecision derives from that count the values one and half, the
 * fraction mask, and coefficient tables rescaled from 16 fractional bits. toFixed, toInt and
 * multiply all read shift and the mask, so any change of precision affects every caller at once.
 */
public abstract class FixedMath
{
  public static int shift = 0;
  private static int fracMask = 0;
  private static int scale = 1;
  public static int one;
  public static int half;
  public static int pi;

  private static final int[] seriesCoeffs = {
    43690,
    26214,
    18724,
    14563,
    11916,
    10036,
    9698,
  };

  private static int[] scaledSeries = new int[seriesCoeffs.length];

  private static final int[] tableCoeffs = {
    10922,
    -182,
    4,
  };

  private static int[] scaledTable = new int[tableCoeffs.length];

  static
    {
      for (int i = 0; i < 4; ++i) scale *= 10;
      // After this call one is 8192 and half is 4096, and each table entry is shifted down by 3
      // bits, e.g. 43690 becomes 5461.
      setPrecision(13);
    }

  public static int toFixed(int i) {
    // Shifting the magnitude and then negating rounds toward zero: with 13 bits, toInt(-1) gives
    // 0, where -1 >> 13 would give -1.
    if (i < 0) {
      return -(-i << shift);
    } else {
      return i << shift;
    }
  }

  public static int toInt(int n) {
    if (n < 0) {
      return -(-n >> shift);
    } else {
      return n >> shift;
    }
  }

  private static void setPrecision(int bits) {
    if (bits > 13 || bits < 0) {
      return;
    }
    shift = bits;
    pi = 205887 >> (16 - bits);
    one = 1 << bits;
    half = (bits > 0) ? 1 << (bits - 1) : 0;
    for (int i = 0; i < seriesCoeffs.length; ++i) {
      scaledSeries[i] = seriesCoeffs[i] >> (16 - bits);
    }
    for (int i = 0; i < tableCoeffs.length; ++i) {
      scaledTable[i] = tableCoeffs[i] >> (16 - bits);
    }
    fracMask = one - 1;
  }

  public static int multiply(int x, int y) {
    if (x == 0 || y == 0) {
      return 0;
    }
    boolean negX = false;
    boolean negY = false;
    if (x < 0) {
      negX = true;
      x = -x;
    }
    if (y < 0) {
      negY = true;
      y = -y;
    }
    // Each factor is split into an integer part and a fraction part, so no partial product grows
    // as large as the full x*y. At 13 bits, 1.5 (12288) times 2 (16384) gives 16384 + 8192 + 0 + 0
    // = 24576, which is 3.0.
    int result = ((x >> shift) * (y >> shift) << shift)
      + (x & fracMask) * (y >> shift)
      + (x >> shift) * (y & fracMask)
      + ((x & fracMask) * (y & fracMask) >> shift);
    if (negX ^ negY) {
      result = -result;
    }
    return result;
  }
}
