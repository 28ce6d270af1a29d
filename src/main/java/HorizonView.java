/*
 * Tracks a viewer's position and heading in arcminutes, moves and turns it with table-based 16.16
 * trigonometry, checks each step against a grid of wall bits, and builds and draws a horizon.
 * computeTrig writes its four results into public fields, and move and fillProjection read them
 * right after calling it. A step is expected to run as saveState, then move or moveHalfTurn, then
 * tryMove, with restoreState applied when tryMove returns false. reset must run before setWidth,
 * because setWidth divides the span that reset sets, and setWidth must run before the width-based
 * methods.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Angles are in arcminutes (21600 per full turn); math is 16.16 fixed point.
class HorizonView
{
  /**
   * World coordinates; tryMove treats each grid cell as 256 units wide, using a shift by 8.
   */
  public int posX;
  public int posY;
  /**
   * Heading in arcminutes. A heading of 0 has a sine of 0, so move goes straight toward smaller
   * posY.
   */
  public int heading;
  /**
   * Field of view: reset sets 2880 arcminutes (48 degrees) with halfSpan 1440. halfSpanFixed holds
   * the same half span in 16.16 for getCurve.
   */
  public int span;
  public int halfSpan;
  private int halfSpanFixed;
  /**
   * Equals 10800 << 16, so dividing halfSpanFixed by it gives the half span as a fraction of a
   * half turn.
   */
  private static final int HALF_TURN_FIXED = 707788800;
  /**
   * Distance used when move or moveHalfTurn is passed 0.
   */
  public int step;
  /**
   * Position before the latest step. tryMove reads it as the start point and overwrites it with
   * the corrected position when it rejects a step.
   */
  public int savedX;
  public int savedY;
  private int savedHeading;
  private int tileSize;
  private int width;
  private int zoom;
  /**
   * Arcminutes per screen column, set by setWidth.
   */
  private int anglePerColumn;

  /**
   * Outputs of computeTrig in 16.16. Every call overwrites all four, so a reader must use them
   * before the next call.
   */
  public int sinValue = 0;
  public int cosValue = 0;
  public int tanValue = 0;
  public int cotValue = 0;

  public final void reset(int x, int y, int facing)
  {
    posX = x;
    posY = y;
    heading = normalizeAngle(facing);
    span = 0xb40;
    halfSpan = 0x5a0;
    step = 32;
    halfSpanFixed = halfSpan << 16;
  }

  public final int getCurve()
  {
    // Example: 1440 / 10800 is about 0.1333; times pi that is about 0.419 radians (24 degrees),
    // whose tangent is about 0.445.
    int halfSpanRatio = divFixed(halfSpanFixed, HALF_TURN_FIXED);
    // 0x3243f is pi in 16.16
    int halfAngle = mulFixed(halfSpanRatio, 0x3243f);
    int tangent = approximateTangent(halfAngle);
    // halfWidth divided by the tangent is the distance to a screen plane with that half width.
    // Dividing halfWidth by that distance gives the tangent back within rounding. A width of 0
    // makes that distance 0, and divFixed then throws ArithmeticException.
    int halfWidth = (width >> 1) << 16;
    int distance = divFixed(halfWidth, tangent);
    return divFixed(halfWidth, distance);
  }

  /**
   * Folds an angle in 0..21600 into the first quadrant, reads sine from the table, and reads
   * cosine as the sine of the complement. It then applies each quadrant's signs and derives tan
   * and cot from the pair.
   */
  public final void computeTrig(int angle)
  {
    boolean sinPositive = true;
    boolean cosPositive = true;
    int reduced;
    // Example: 7200 (120 degrees) takes the second branch, giving reduced 3600 with a negative
    // cosine.
    if (angle <= 0x1518)
    {
      reduced = angle;
    }
    else if (angle <= 0x2a30)
    {
      reduced = 0x2a30 - angle;
      cosPositive = false;
    }
    else if (angle <= 0x3f48)
    {
      reduced = angle - 0x2a30;
      sinPositive = false;
      cosPositive = false;
    }
    else
    {
      reduced = 0x5460 - angle;
      sinPositive = false;
    }
    // table has one entry per 24 arcminutes
    int sinIndex = reduced / 24;
    int sinBase = sinIndex * 24;
    int sinRemainder = sinBase != reduced ? reduced % 24 : 0;
    sinValue = SIN_TABLE[sinIndex];
    if (!sinPositive)
    {
      sinValue = -sinValue;
    }
    int complement = 0x1518 - reduced;
    int cosIndex = complement / 24;
    int cosBase = cosIndex * 24;
    int cosRemainder = cosBase != complement ? complement % 24 : 0;
    cosValue = SIN_TABLE[cosIndex];
    if (!cosPositive)
    {
      cosValue = -cosValue;
    }
    // near 90 and 270 degrees the ratio is clamped to a large value
    if (cosValue != 0)
    {
      if ((angle <= 0x14fa || angle >= 0x1536) && (angle <= 0x3f2a || angle >= 0x3f66))
      {
        tanValue = divFixed(sinValue, cosValue);
      }
      else
      {
        tanValue = 8000 << 16;
      }
    }
    else
    {
      tanValue = 8000 << 16;
    }
    // The same windows are tested on 5400 minus the angle. For angles in 0..21600 this fires only
    // below 30; a zero sine at 0, 10800 or 21600 also clamps.
    int quarterOffset = 0x1518 - angle;
    if (sinValue != 0)
    {
      if ((quarterOffset <= 0x14fa || quarterOffset >= 0x1536) && (quarterOffset <= 0x3f2a || quarterOffset >= 0x3f66))
      {
        cotValue = divFixed(cosValue, sinValue);
      }
      else
      {
        cotValue = 8000 << 16;
      }
    }
    else
    {
      cotValue = 8000 << 16;
    }
  }

  public final void saveState()
  {
    savedX = posX;
    savedY = posY;
    savedHeading = heading;
  }

  public final void setSavedPosition(int x, int y)
  {
    savedX = x;
    savedY = y;
  }

  /**
   * Copies the saved position, which tryMove may have corrected, back into posX and posY.
   */
  public final void restoreState()
  {
    posX = savedX;
    posY = savedY;
    savedHeading = heading;
  }

  public final void setTileSize(int size)
  {
    tileSize = size;
  }

  /**
   * Example: 2880 / 240 gives 12 arcminutes per column. Any remainder is dropped, and a width of 0
   * throws ArithmeticException.
   */
  public final void setWidth(int newWidth)
  {
    width = newWidth;
    anglePerColumn = span / newWidth;
  }

  public final void setZoom(int newZoom)
  {
    zoom = newZoom;
  }

  public final int projectAngle(int column)
  {
    // With width 240, column 0 looks at heading minus 1440 and column 120 looks straight along
    // heading.
    return normalizeAngle(column * anglePerColumn - halfSpan + heading);
  }

  public final void move(int distance)
  {
    if (distance == 0)
    {
      distance = step;
    }
    computeTrig(heading);
    // The 16.16 sine times a whole distance is rounded to whole units. With a sine near 1, the
    // product overflows int once distance passes about 32767.
    int dx = roundFixed(sinValue * distance) >> 16;
    posX += dx;
    // The cosine is negated so that heading 0 moves toward smaller y.
    int dy = roundFixed(cosValue * -distance) >> 16;
    posY += dy;
  }

  public final void moveHalfTurn(int distance)
  {
    if (distance == 0)
    {
      distance = step;
    }
    // Steps backward by turning 10800 arcminutes for the move, then restores the heading.
    int previousHeading = heading;
    heading -= 0x2a30;
    heading = normalizeAngle(heading);
    move(distance);
    heading = previousHeading;
  }

  public final void turnLeft(int amount)
  {
    if (amount == 0)
    {
      // The default turn is 300 arcminutes, or 5 degrees.
      amount = 300;
    }
    heading -= amount;
    heading = normalizeAngle(heading);
  }

  public final void turnRight(int amount)
  {
    if (amount == 0)
    {
      amount = 300;
    }
    heading += amount;
    heading = normalizeAngle(heading);
  }

  /**
   * Wraps only once, so only inputs from -21600 to 43200 land in 0..21600. 21600 itself is kept,
   * not mapped to 0.
   */
  public final int normalizeAngle(int angle)
  {
    if (angle < 0)
    {
      angle = 0x5460 + angle;
    }
    if (angle > 0x5460)
    {
      angle -= 0x5460;
    }
    return angle;
  }

  public static final int mulFixed(int left, int right)
  {
    // The long product keeps the high bits before the shift. Example: 1.5 * 2.0 is 98304 * 131072
    // >> 16 = 196608, which is 3.0.
    return (int) ((long) left * right >> 16);
  }

  public static final int divFixed(int dividend, int divisor)
  {
    // Both operands drop to 12 fractional bits. A divisor of 0, or one whose magnitude is below
    // 16, leaves den at 0 and throws ArithmeticException.
    int num = dividend >> 4;
    int den = divisor >> 4;
    boolean negative = false;
    // Shortcut for a divisor of exactly 1.0, which becomes 4096 at 12 bits.
    if (4096 == den)
    {
      return num << 4;
    }
    else if ((den & 0xfff) == 0)
    {
      // Whole-number divisor. Example: 3.0 / 2.0 gives num 12288 and den 8192, so 12288 / 2 =
      // 6144, and shifting by 4 gives 98304, which is 1.5.
      int quotient = num / (den >> 12);
      return quotient << 4;
    }
    else
    {
      if (num < 0)
      {
        num = -num;
        negative = true;
      }
      if (den < 0)
      {
        den = -den;
        negative = !negative;
      }
      // drop precision on large dividends to avoid overflow
      int shift = 0;
      int rounding;
      // Each threshold keeps num << (12 - shift) below 2^31; for example 4100095 << 9 is about
      // 2.10e9. The quotient loses shift fractional bits. Example without a shift: 1.0 / 1.5 gives
      // 16777216 / 6144 = 2730, then 43680, about 0.6665.
      if (num > 413695)
      {
        shift = 3;
      }
      if (num > 4100095)
      {
        shift = 4;
      }
      if (num > 8257535)
      {
        shift = 6;
      }
      if (num > 32833535)
      {
        shift = 8;
      }
      if (num > 132120575)
      {
        shift = 10;
      }
      if (shift > 0)
      {
        rounding = 2 << shift - 1;
        num += rounding;
        den += rounding;
      }
      int numShift = 12 - shift;
      int scaledNum = num << numShift;
      int scaledDen = den >> shift;
      int quotient = scaledNum / scaledDen;
      if (negative)
      {
        quotient = -quotient;
      }
      return quotient << 4;
    }
  }

  public static final int roundFixed(int value)
  {
    // Rounds to the nearest whole 16.16 value, with halves going away from zero. 1.5 becomes 2.0,
    // -1.5 becomes -2.0, and 0 takes the else branch and stays 0.
    if (value > 0)
    {
      if ((value & 0x8000) != 0)
      {
        value += 0x10000;
      }
      value = value >> 16 << 16;
      return value;
    }
    else
    {
      value = -value;
      if ((value & 0x8000) != 0)
      {
        value += 0x10000;
      }
      value = value >> 16 << 16;
      value = -value;
      return value;
    }
  }

  // tangent series: x * (1 + x^2 * (b + a * x^2))
  private static final int approximateTangent(int value)
  {
    // The coefficients are about 0.203 and 0.318 in 16.16. Example: x = 0.419 gives x squared
    // 0.1755, inner 0.353, outer 1.062, and a result of 0.445.
    int quarticCoeff = 13323;
    int squareCoeff = 20810;
    int one = 0x10000;
    int square = mulFixed(value, value);
    int inner = mulFixed(quarticCoeff, square) + squareCoeff;
    int outer = mulFixed(inner, square) + one;
    return mulFixed(outer, value);
  }

  // midpoint displacement over heights[first..last], then scaled to a quarter of the width
  public final void generateHeights(int[] heights, int first, int last)
  {
    // Reads heights[1] and heights[last] as given and never writes them in the displacement pass.
    // Any exception, such as an index past the array or a zero maxHeight, ends the method silently
    // with heights partly updated.
    try
    {
      int amplitude = 3000;
      Random random = new Random(System.currentTimeMillis());
      int noiseCenter = 512 << 13;
      boolean[] done = new boolean[last + 1];
      int remaining = last - first + 1;
      int levels = 0;
      // levels is floor(log2) of the count. Example: first 1 and last 8 give 3 levels, with
      // strides 4, 2 and 1.
      while (remaining > 1)
      {
        remaining >>= 1;
        ++levels;
      }

      int stride = last;

      for (int level = 1; level <= levels; ++level)
      {
        stride >>= 1;
        amplitude >>= 1;

        // Trace for first 1 and last 8: stride 4 fills 4 from heights[1] and heights[8]. Stride 2
        // fills 2 and 6. Stride 1 fills 3, 5 and 7, each from its two neighbours.
        for (int index = first - 1; index <= last; index += stride)
        {
          if (index > first && index < last && index % stride == 0 && !done[index])
          {
            int low;
            if (index == stride)
            {
              low = heights[index - stride + 1];
            }
            else
            {
              low = heights[index - stride];
            }

            int high = heights[index + stride];
            if (high < low)
            {
              int swap = high;
              high = low;
              low = swap;
            }

            int half = high - low >> 1;
            int middle = low + half;
            // The shifted random value lies within plus or minus 2^23. Its absolute value minus
            // 2^22 lies within plus or minus 2^22, so the offset stays within half the amplitude.
            // The amplitude is 1500 at the first level and halves at each level after.
            int noise = Math.abs(random.nextInt() >> 8) - noiseCenter;
            int offset = (int) (((long) noise * amplitude) >> 23);
            heights[index] = middle + offset;
            // The middle index is forced non-negative and at least 200.
            if (index == last >> 1)
            {
              heights[index] = Math.abs(heights[index]);
              if (heights[index] < 200)
              {
                heights[index] += 200;
              }
            }

            done[index] = true;
          }
        }
      }

      // maxHeight starts at 0, so if every height is at most 0, the division below throws and the
      // scaling is skipped.
      int maxHeight = 0;

      for (int index = 0; index <= last; ++index)
      {
        int height = heights[index];
        if (height > maxHeight)
        {
          maxHeight = height;
        }
      }

      int scale = width >> 2;

      for (int index = 0; index <= last; ++index)
      {
        // The tallest point maps to 0 and a height of 0 maps to width/4. Example: width 240 and a
        // height half the maximum give 60 - 30 = 30.
        heights[index] = scale - heights[index] * scale / maxHeight;
      }

      return;
    }
    catch (Exception e)
    {
    }
  }

  // walls holds per cell bit 1 (horizontal wall) and bit 2 (vertical wall); rows are 1 << rowShift wide
  public final boolean tryMove(byte[] walls, int rowShift, int minOffset, int maxOffset, int areaWidth, int areaHeight)
  {
    // Treats savedX and savedY as the start and posX and posY as the target. Walls are read at
    // (row << rowShift) + col. Returns true only when the target passes unchanged. Otherwise it
    // stores the corrected position in savedX and savedY, leaving posX and posY untouched.
    int crossCol = -1;
    int crossRow = -1;
    boolean wallAlongX = false;
    boolean wallAlongY = false;
    int pushX = 0;
    int pushY = 0;
    int horizontalWall = 1;
    int verticalWall = 2;
    int tile = tileSize;
    int newX = posX;
    int newY = posY;
    int oldX = savedX;
    int fallbackX = oldX;
    int oldY = savedY;
    int fallbackY = oldY;
    boolean inBounds = true;
    // Clamping to the area bounds counts as a rejected step even when no wall is hit.
    if (newX < minOffset)
    {
      newX = minOffset;
      inBounds = false;
    }
    else if (newX > areaWidth - minOffset)
    {
      newX = areaWidth - minOffset;
      inBounds = false;
    }

    if (newY < minOffset)
    {
      newY = minOffset;
      inBounds = false;
    }
    else if (newY > areaHeight - minOffset)
    {
      newY = areaHeight - minOffset;
      inBounds = false;
    }

    int oldCol = oldX >> 8;
    int oldRow = oldY >> 8;
    int newCol = newX >> 8;
    int newRow = newY >> 8;
    // crossCol is the larger column, whose low-x edge lies between the two positions. A move from
    // column 1 to 2, or from 2 to 1, gives 2; crossRow works the same way.
    if (oldCol != newCol)
    {
      if (oldCol > newCol)
      {
        crossCol = oldCol;
      }
      else
      {
        crossCol = newCol;
      }
    }

    if (oldRow != newRow)
    {
      if (oldRow > newRow)
      {
        crossRow = oldRow;
      }
      else
      {
        crossRow = newRow;
      }
    }

    // diagonal moves must not pass through a wall corner
    boolean cornerFree = true;
    // On a diagonal step, either pairing of a vertical and a horizontal wall at the crossed corner
    // blocks the whole step and falls back to the saved position. crossRow is at least 1 here, so
    // crossRow - 1 stays in range.
    if (crossCol != -1 && crossRow != -1)
    {
      if (oldCol < newCol && oldRow > newRow || oldCol > newCol && oldRow < newRow)
      {
        if ((walls[(crossRow - 1 << rowShift) + crossCol] & verticalWall) == verticalWall
            && (walls[(crossRow << rowShift) + crossCol] & horizontalWall) == horizontalWall)
        {
          cornerFree = false;
        }

        if ((walls[(crossRow << rowShift) + crossCol] & verticalWall) == verticalWall
            && (walls[(crossRow << rowShift) + (crossCol - 1)] & horizontalWall) == horizontalWall)
        {
          cornerFree = false;
        }
      }
      else if (oldCol < newCol && oldRow < newRow || oldCol > newCol && oldRow > newRow)
      {
        if ((walls[(crossRow - 1 << rowShift) + crossCol] & verticalWall) == verticalWall
            && (walls[(crossRow << rowShift) + (crossCol - 1)] & horizontalWall) == horizontalWall)
        {
          cornerFree = false;
        }

        if ((walls[(crossRow << rowShift) + crossCol] & verticalWall) == verticalWall
            && (walls[(crossRow << rowShift) + crossCol] & horizontalWall) == horizontalWall)
        {
          cornerFree = false;
        }
      }
    }

    if (!cornerFree)
    {
      newX = fallbackX;
      newY = fallbackY;
      newCol = newX >> 8;
      newRow = newY >> 8;
    }

    boolean edgeFree = true;
    if (cornerFree)
    {
      // A pure column crossing is blocked by the crossed edge in the old row. A diagonal crossing
      // is blocked on x only when that edge holds a wall in both rows.
      if (crossCol != -1)
      {
        if (crossRow == -1)
        {
          wallAlongX = (walls[(oldRow << rowShift) + crossCol] & verticalWall) == verticalWall;
        }
        else if ((walls[(oldRow << rowShift) + crossCol] & verticalWall) == verticalWall
            && (walls[(newRow << rowShift) + crossCol] & verticalWall) == verticalWall)
        {
          wallAlongX = true;
        }

        if (wallAlongX)
        {
          edgeFree = false;
        }
      }

      if (crossRow != -1)
      {
        if (crossCol == -1)
        {
          wallAlongY = (walls[(crossRow << rowShift) + oldCol] & horizontalWall) == horizontalWall;
        }
        else if ((walls[(crossRow << rowShift) + oldCol] & horizontalWall) == horizontalWall
            && (walls[(crossRow << rowShift) + newCol] & horizontalWall) == horizontalWall)
        {
          wallAlongY = true;
        }

        if (wallAlongY)
        {
          edgeFree = false;
        }
      }

      // slide along the wall that was hit
      if (wallAlongY && !wallAlongX)
      {
        fallbackX = newX;
      }

      if (wallAlongX && !wallAlongY)
      {
        fallbackY = newY;
      }

      if (!edgeFree)
      {
        newX = fallbackX;
        newY = fallbackY;
        newCol = newX >> 8;
        newRow = newY >> 8;
      }
    }

    // keep a minimum distance from walls inside the tile
    boolean noPush = true;
    // Offsets within the cell use tileSize. A cell's own bits mark its low-side edges and the next
    // cell's bits mark its high-side edges. Example: minOffset 40, offsetX 25 and a wall on the
    // left edge push x by +15.
    int offsetX = newX % tile;
    int offsetY = newY % tile;
    if (offsetX < minOffset)
    {
      if ((walls[(newRow << rowShift) + newCol] & verticalWall) == verticalWall)
      {
        pushX = minOffset - offsetX;
      }
    }
    else if (offsetX > maxOffset && (walls[(newRow << rowShift) + (newCol + 1)] & verticalWall) == verticalWall)
    {
      pushX = maxOffset - offsetX;
    }

    if (offsetY < minOffset)
    {
      if ((walls[(newRow << rowShift) + newCol] & horizontalWall) == horizontalWall)
      {
        pushY = minOffset - offsetY;
      }
    }
    else if (offsetY > maxOffset && (walls[(newRow + 1 << rowShift) + newCol] & horizontalWall) == horizontalWall)
    {
      pushY = maxOffset - offsetY;
    }

    if (pushX != 0)
    {
      newX += pushX;
      noPush = false;
    }

    if (pushY != 0)
    {
      newY += pushY;
      noPush = false;
    }

    boolean moved = cornerFree && edgeFree && noPush && inBounds;
    if (!moved)
    {
      setSavedPosition(newX, newY);
    }

    return moved;
  }

  public final void fillProjection(int[] values)
  {
    // Fills values from width-1 down to 0 with the cosine of each column's angle from the view
    // centre, so values needs at least width entries. Example with width 240: column 0 has offset
    // -1440, which normalizes to 20160 and reads cosine from table index 165.
    int zoomFixed = zoom << 16;
    int column = width;

    while (true)
    {
      --column;
      if (column < 0)
      {
        return;
      }

      int angle = projectAngle(column);
      int relative = angle - heading;
      int normalized = normalizeAngle(relative);
      computeTrig(normalized);

      values[column] = cosValue;
    }
  }

  public final void drawBand(Graphics graphics, int height, int reserved, int offset, boolean filled, int skyColor, int groundColor)
  {
    int white = 0xffffff;
    int black = 0;

    try
    {
      // The lower rectangle starts at horizon and uses horizon as its height too. When not filled,
      // both areas are white and a black line is drawn just above the horizon. Any exception is
      // ignored.
      int horizon = height - offset;
      graphics.setColor(filled ? skyColor : white);
      graphics.fillRect(0, 0, width, horizon);
      graphics.setColor(filled ? groundColor : white);
      graphics.fillRect(0, horizon, width, horizon);
      graphics.setColor(black);
      if (!filled)
      {
        graphics.drawLine(0, horizon - 1, width, horizon - 1);
      }
    }
    catch (Exception e)
    {
    }
  }

  // sine of 0..90 degrees in 24 arcminute steps, 16.16 fixed point
  private static final int SIN_TABLE[] = {  0, 458, 915, 1372, 1830, 2287, 2744, 
                         3201, 3658, 4115, 4572, 5028, 5484, 5940, 6395, 
                         6850, 7305, 7760, 8214, 8668, 9121, 9574, 10026, 
                         10478, 10929, 11380, 11831, 12280, 12729, 13178, 
                         13626, 14073, 14519, 14965, 15410, 15855, 16298, 
                         16741, 17183, 17624, 18064, 18504, 18942, 19380, 
                         19816, 20252, 20686, 21120, 21553, 21984, 22415, 
                         22844, 23272, 23699, 24125, 24550, 24974, 25396, 
                         25817, 26237, 26656, 27073, 27489, 27904, 28317, 
                         28729, 29140, 29549, 29956, 30363, 30767, 31171, 
                         31572, 31972, 32371, 32768, 33163, 33557, 33949, 
                         34340, 34729, 35116, 35501, 35885, 36267, 36647, 
                         37026, 37402, 37777, 38150, 38521, 38890, 39258, 
                         39623, 39986, 40348, 40708, 41065, 41421, 41774, 
                         42126, 42475, 42823, 43168, 43511, 43852, 44191, 
                         44528, 44862, 45195, 45525, 45853, 46179, 46502, 
                         46824, 47143, 47459, 47774, 48086, 48395, 48703, 
                         49008, 49310, 49610, 49908, 50203, 50496, 50787, 
                         51075, 51360, 51643, 51923, 52201, 52477, 52750, 
                         53020, 53287, 53552, 53815, 54075, 54332, 54586, 
                         54838, 55087, 55334, 55578, 55819, 56057, 56293, 
                         56526, 56756, 56983, 57208, 57430, 57649, 57865, 
                         58078, 58289, 58497, 58701, 58903, 59102, 59299, 
                         59492, 59683, 59870, 60055, 60236, 60415, 60591, 
                         60764, 60934, 61101, 61265, 61426, 61584, 61739, 
                         61891, 62040, 62186, 62328, 62468, 62605, 62739, 
                         62870, 62997, 63122, 63243, 63362, 63477, 63589, 
                         63698, 63804, 63907, 64007, 64104, 64197, 64288, 
                         64375, 64459, 64540, 64618, 64693, 64765, 64833, 
                         64898, 64960, 65019, 65075, 65128, 65177, 65223, 
                         65266, 65306, 65343, 65376, 65407, 65434, 65458, 
                         65479, 65496, 65510, 65522, 65530, 65534, 65536, 
                         65536 };
}
