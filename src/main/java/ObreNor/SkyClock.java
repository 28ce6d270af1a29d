/*
 * Keeps a position and heading and moves and turns them using integer 16.16 fixed-point
 * arithmetic. computeTrig folds a heading into one quadrant, reads sine and cosine from SIN_TABLE
 * and stores them with a tangent for the getters; moveForward calls it and rounds each step to
 * whole units. setWidth splits the span set by setup into per-column angles, and projectAngle
 * spreads these around the heading. getCurve reads the half span through a series tangent. setup
 * must run before setWidth, because setWidth divides the span.
 */
package ObreNor;

class SkyClock {
   public int posX;
   public int posY;
   public int heading;
   public int span;
   public int halfSpan;

   private int halfSpanFixed;
   private static final int FRAC_BITS = 16;
   private static final int ONE_BITS = 16;
   private static final int HALF_TURN_FP = 10800 << FRAC_BITS;
   private static final int TABLE_SHIFT = 19;
   public int stepSize;
   public int savedX;
   public int savedY;
   private int savedHeading;
   private int tileSize;
   private int width;
   private int zoom;
   private int anglePerColumn;
   /**
    * Results of the last computeTrig call in 16.16; the getters return them as stored, so
    * computeTrig must run first.
    */
   private int sinValue = 0;
   private int cosValue = 0;
   private int tanValue = 0;

   private static final int PI_FP = 205887;

   private static final int ONE_FP = 65536;

   private static final int TAN_COEF_A = 13323;

   private static final int TAN_COEF_B = 20810;

   private static final int[] SIN_TABLE = {
           0,
           229,
           458,
           686,
           915,
           1144,
           1372,
           1601,
           1830,
           2059,
           2287,
           2516,
           2744,
           2973,
           3201,
           3430,
           3658,
           3887,
           4115,
           4343,
           4572,
           4800,
           5028,
           5256,
           5484,
           5712,
           5940,
           6167,
           6395,
           6623,
           6850,
           7078,
           7305,
           7533,
           7760,
           7987,
           8214,
           8441,
           8668,
           8894,
           9121,
           9347,
           9574,
           9800,
           10026,
           10252,
           10478,
           10704,
           10929,
           11155,
           11380,
           11605,
           11831,
           12055,
           12280,
           12505,
           12729,
           12954,
           13178,
           13402,
           13626,
           13849,
           14073,
           14296,
           14519,
           14742,
           14965,
           15188,
           15410,
           15633,
           15855,
           16076,
           16298,
           16520,
           16741,
           16962,
           17183,
           17403,
           17624,
           17844,
           18064,
           18284,
           18504,
           18723,
           18942,
           19161,
           19380,
           19598,
           19816,
           20034,
           20252,
           20469,
           20686,
           20903,
           21120,
           21336,
           21553,
           21769,
           21984,
           22200,
           22415,
           22629,
           22844,
           23058,
           23272,
           23486,
           23699,
           23913,
           24125,
           24338,
           24550,
           24762,
           24974,
           25185,
           25396,
           25607,
           25817,
           26027,
           26237,
           26447,
           26656,
           26865,
           27073,
           27281,
           27489,
           27697,
           27904,
           28111,
           28317,
           28523,
           28729,
           28935,
           29140,
           29344,
           29549,
           29753,
           29956,
           30160,
           30363,
           30565,
           30767,
           30969,
           31171,
           31372,
           31572,
           31772,
           31972,
           32172,
           32371,
           32570,
           32768,
           32966,
           33163,
           33361,
           33557,
           33754,
           33949,
           34145,
           34340,
           34535,
           34729,
           34923,
           35116,
           35309,
           35501,
           35693,
           35885,
           36076,
           36267,
           36457,
           36647,
           36837,
           37026,
           37214,
           37402,
           37590,
           37777,
           37964,
           38150,
           38336,
           38521,
           38706,
           38890,
           39074,
           39258,
           39441,
           39623,
           39805,
           39986,
           40167,
           40348,
           40528,
           40708,
           40887,
           41065,
           41243,
           41421,
           41598,
           41774,
           41950,
           42126,
           42301,
           42475,
           42649,
           42823,
           42995,
           43168,
           43340,
           43511,
           43682,
           43852,
           44022,
           44191,
           44360,
           44528,
           44695,
           44862,
           45029,
           45195,
           45360,
           45525,
           45689,
           45853,
           46016,
           46179,
           46341,
           46502,
           46663,
           46824,
           46983,
           47143,
           47301,
           47459,
           47617,
           47774,
           47930,
           48086,
           48241,
           48395,
           48549,
           48703,
           48856,
           49008,
           49159,
           49310,
           49461,
           49610,
           49760,
           49908,
           50056,
           50203,
           50350,
           50496,
           50642,
           50787,
           50931,
           51075,
           51218,
           51360,
           51502,
           51643,
           51784,
           51923,
           52063,
           52201,
           52339,
           52477,
           52613,
           52750,
           52885,
           53020,
           53154,
           53287,
           53420,
           53552,
           53684,
           53815,
           53945,
           54075,
           54204,
           54332,
           54459,
           54586,
           54713,
           54838,
           54963,
           55087,
           55211,
           55334,
           55456,
           55578,
           55699,
           55819,
           55938,
           56057,
           56175,
           56293,
           56410,
           56526,
           56641,
           56756,
           56870,
           56983,
           57096,
           57208,
           57319,
           57430,
           57539,
           57649,
           57757,
           57865,
           57972,
           58078,
           58184,
           58289,
           58393,
           58497,
           58599,
           58701,
           58803,
           58903,
           59003,
           59102,
           59201,
           59299,
           59396,
           59492,
           59588,
           59683,
           59777,
           59870,
           59963,
           60055,
           60146,
           60236,
           60326,
           60415,
           60504,
           60591,
           60678,
           60764,
           60849,
           60934,
           61018,
           61101,
           61183,
           61265,
           61346,
           61426,
           61505,
           61584,
           61662,
           61739,
           61815,
           61891,
           61966,
           62040,
           62113,
           62186,
           62257,
           62328,
           62399,
           62468,
           62537,
           62605,
           62672,
           62739,
           62805,
           62870,
           62934,
           62997,
           63060,
           63122,
           63183,
           63243,
           63303,
           63362,
           63420,
           63477,
           63534,
           63589,
           63644,
           63698,
           63752,
           63804,
           63856,
           63907,
           63958,
           64007,
           64056,
           64104,
           64151,
           64197,
           64243,
           64288,
           64332,
           64375,
           64418,
           64459,
           64500,
           64540,
           64580,
           64618,
           64656,
           64693,
           64729,
           64765,
           64799,
           64833,
           64866,
           64898,
           64930,
           64960,
           64990,
           65019,
           65048,
           65075,
           65102,
           65128,
           65153,
           65177,
           65201,
           65223,
           65245,
           65266,
           65287,
           65306,
           65325,
           65343,
           65360,
           65376,
           65392,
           65407,
           65421,
           65434,
           65446,
           65458,
           65469,
           65479,
           65488,
           65496,
           65504,
           65510,
           65516,
           65522,
           65526,
           65530,
           65532,
           65534,
           65536,
           65536 };


   /**
    * Angles run 0..21600 units per full turn, so 10800 is half a turn and 5400 is a quarter.
    * halfSpanFixed holds halfSpan in 16.16 fixed point.
    */
   public final void setup(int px, int py, int facing) {
      this.posX = px;
      this.posY = py;
      this.heading = normalizeAngle(facing);
      // 2880 of 21600 units is 48 degrees, split evenly on either side of the heading.
      this.span = 2880;
      this.halfSpan = 1440;
      this.stepSize = 32;
      // halfSpanFixed is derived only here, so a later change to the public halfSpan reaches
      // getCurve only after setup runs again.
      this.halfSpanFixed = halfSpan << FRAC_BITS;
   }

   /**
    * Turns halfSpanFixed into radians, halfSpanFixed/10800 times pi (16.16), and takes the
    * approximate tangent. The return value is halfWidth / (halfWidth / tan), which is tan again
    * after two rounded divisions. The result depends on setWidth having been called.
    */
   public final int getCurve() {
      // With halfSpan 1440, fixedDiv takes its whole-divisor path: 5898240 / 10800 = 546, giving
      // 8736. Multiplied by PI_FP that becomes 27444, about 0.419.
      int halfAngle = fixedMul(fixedDiv(halfSpanFixed, HALF_TURN_FP), PI_FP);
      int tangent = approximateTangent(halfAngle);
      int halfWidth = (width >> 1) << FRAC_BITS;
      int distance = fixedDiv(halfWidth, tangent);
      return fixedDiv(halfWidth, distance);
   }

   /**
    * Folds the angle into one quadrant of 0..5400, looks up sin and cos, and then sets their signs.
    * cosPositive and sinPositive set to 0 mean a negative cos or sin.
    */
   public final void computeTrig(int direction) {
      int tableIndex;
      int v;
      int angle;
      byte cosPositive = 1;
      byte sinPositive = 1;

      // For example, 7200 takes the second branch, giving angle 3600 with a negative cos. 12000
      // gives 1200 with both signs negative, and 20000 gives 1600 with a negative sin.
      if (direction <= 5400) {
         angle = direction;
      } else if (direction <= 10800) {
         angle = 10800 - direction;
         cosPositive = 0;
      } else if (direction <= 16200) {
         angle = direction - 10800;
         cosPositive = 0;
         sinPositive = 0;
      } else {
         angle = 21600 - direction;
         sinPositive = 0;
      }

      // The table has one entry per 12 units: 5400/12 = 450, so there are 451 entries in
      // 16.16 with the last equal to 1.0. The remainder v is not used, so there is no
      // interpolation.
      tableIndex = angle / 12;

      if (tableIndex * 12 != angle) {
         v = angle % 12;
      }

      sinValue = SIN_TABLE[tableIndex];

      if (sinPositive == 0) {
         sinValue = -sinValue;
      }

      // The cosine of the folded angle is the sine of its complement, read from the same table;
      // for 3600 that is index 1800 / 12 = 150.
      angle = 5400 - angle;
      tableIndex = angle / 12;

      if (tableIndex * 12 != angle) {
         v = angle % 12;
      }

      cosValue = SIN_TABLE[tableIndex];

      if (cosPositive == 0) {
         cosValue = -cosValue;
      }

      if (cosValue != 0) {
         // Within 30 units of a quarter or three-quarter turn, and whenever cos is 0, tan is
         // pinned to 524288000 instead of dividing by a zero or tiny cos.
         if (direction > 5400 - 30 && direction < 5400 + 30 || direction > 16200 - 30 && direction < 16200 + 30) {
            tanValue = 524288000;
         } else {
            tanValue = fixedDiv(sinValue, cosValue);
         }
      } else {
         tanValue = 524288000;
      }

   }

   public final int getSin() {
      return this.sinValue;
   }

   public final int getCos() {
      return this.cosValue;
   }

   public final int getTan() {
      return this.tanValue;
   }

   public final void saveState() {
      savedX = posX;
      savedY = posY;
      savedHeading = heading;
   }

   /**
    * Replaces only the saved position, so the next restoreState moves to (x, y).
    */
   public final void setSavedPosition(int x, int y) {
      savedX = x;
      savedY = y;
   }

   /**
    * Only position is restored; savedHeading is overwritten with the current heading instead of being
    * put back.
    */
   public final void restoreState() {
      posX = savedX;
      posY = savedY;
      savedHeading = heading;
   }

   public final void setTileSize(int scale) {
      tileSize = scale;
   }

   public final void setWidth(int unit) {
      width = unit;
      // Integer division: width 176 gives 2880 / 176 = 16 units per column. unit must not be zero.
      anglePerColumn = span / unit;
   }

   public final void setZoom(int factor) {
      zoom = factor;
   }

   public final int projectAngle(int offset) {
      // Offset 0 maps to heading - 1440, so with heading 0 that is -1440, wrapped to 20160. Offset
      // 176 at 16 units per column gives 2816 - 1440 = 1376.
      return normalizeAngle(anglePerColumn * offset - halfSpan + heading);
   }

   /**
    * A zero amount means stepSize. x moves by amount*sin and y by -amount*cos, each rounded to
    * whole units. For example, at heading 0 sin is 0 and cos is 1.0, so y decreases by 32.
    */
   public final void moveForward(int moveAmt) {
      if (moveAmt == 0) {
         moveAmt = stepSize;
      }

      computeTrig(heading);

      // The int product of a whole amount and a 16.16 value fits only while |moveAmt| stays below
      // 32768.
      int delta = fixedRound(moveAmt * getSin()) >> FRAC_BITS;

      posX += delta;

      delta = fixedRound(-moveAmt * getCos()) >> FRAC_BITS;

      posY += delta;
   }

   public final void moveOpposite(int amount) {
      if (amount == 0) {
         amount = stepSize;
      }

      int previousHeading = heading;

      // Stepping forward along the reversed heading moves backward. The heading is put back
      // afterwards, so only the position changes.
      heading -= 10800;
      heading = normalizeAngle(heading);
      moveForward(amount);
      heading = previousHeading;
   }

   public final void turnLeft(int amount) {
      if (amount == 0) {
         // A zero amount turns by 300 units, one seventy-second of a turn.
         amount = 300;
      }

      heading -= amount;
      heading = normalizeAngle(heading);
   }

   public final void turnRight(int amount) {
      if (amount == 0) {
         amount = 300;
      }

      heading += amount;
      heading = normalizeAngle(heading);
   }

   /**
    * Adds or subtracts one full turn at most once, so only inputs from -21600 to 43200 land in
    * 0..21600. 21600 itself is returned as is rather than as 0.
    */
   public final int normalizeAngle(int angle) {
      if (angle < 0) {
         angle = 21600 + angle;
      }

      if (angle > 21600) {
         angle -= 21600;
      }

      return angle;
   }

   /**
    * Multiplies two 16.16 values through a long so the full product cannot overflow before the
    * shift. The arithmetic shift rounds toward negative infinity.
    */
   public static final int fixedMul(int left, int right) {
      return (int) (((long) left * right) >> ONE_BITS);
   }

   /**
    * Divides two 16.16 values in int arithmetic. Both are shifted down to 12 fraction bits, the
    * quotient is formed with 12 fraction bits and shifted back up by 4, so the low 4 bits of every
    * result are zero.
    */
   private static final int fixedDiv(int dividend, int divisor) {
      int n = dividend >> 4;
      int d = divisor >> 4;
      boolean negative = false;

      // Fast paths: a divisor of exactly 1.0 returns the dividend with its low 4 bits cleared. A
      // divisor with no fraction bits uses plain integer division; for 3.0 / 2.0, 12288 / 2 =
      // 6144, shifted to 98304, which is 1.5.
      if (1 << 12 == d) {
         return n << 4;
      }

      if ((d & 0x0FFF) == 0) {
         return (n / (d >> 12)) << 4;
      }

      // The general path works on magnitudes and restores the sign at the end.
      if (n < 0) {
         n = -n;
         negative = true;
      }

      if (d < 0) {
         d = -d;
         negative = !negative;
      }

      byte shift = 0;

      // shift grows with n so that n << (12 - shift) stays within int range. The divisor drops the
      // same number of bits, which keeps the quotient at 12 fraction bits.
      if (n > 413695) {
         shift = 3;
      }

      if (n > 4100095) {
         shift = 4;
      }

      if (n > 8257535) {
         shift = 6;
      }

      if (n > 32833535) {
         shift = 8;
      }

      if (n > 132120575) {
         shift = 10;
      }

      if (shift > 0) {
         int round = 2 << (shift - 1);

         n += round;
         d += round;
      }

      int result = (n << (12 - shift)) / (d >> shift);

      if (negative) {
         result = -result;
      }

      return result << 4;
   }

   /**
    * Rounds a 16.16 value to a whole number, still in 16.16, with halves going away from zero; bit
    * 15 is the 0.5 bit. For example, 1.5 (98304) becomes 2.0 (131072) and 1.25 becomes 1.0.
    * Negatives are rounded as magnitudes and negated back, so -1.5 becomes -2.0.
    */
   public static final int fixedRound(int f) {
      if (f > 0) {
         if ((f & 0x8000) != 0) {
            f += 1 << 16;
            f >>= 16;
            f <<= 16;
         } else {
            f >>= 16;
            f <<= 16;
         }
      } else {
         f = -f;

         if ((f & 0x8000) != 0) {
            f += 1 << 16;
            f >>= 16;
            f <<= 16;
         } else {
            f >>= 16;
            f <<= 16;
         }

         f = -f;
      }

      return f;
   }

   // tangent series evaluated in 16.16 fixed point
   private static final int approximateTangent(int angle) {
      // Evaluates angle * (1 + B*x^2 + A*x^4), where x is the angle in 16.16, by applying Horner's
      // rule to the square.
      int square = fixedMul(angle, angle);
      int series = fixedMul(fixedMul(TAN_COEF_A, square) + TAN_COEF_B, square) + ONE_FP;

      return fixedMul(series, angle);
   }
}
