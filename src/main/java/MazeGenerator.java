/*
 * Builds a random maze in a byte grid and moves two walkers through it one cell per call. generate
 * surrounds the interior with a ring of pre-visited border cells and carves passages by a random
 * walk that restarts from earlier cells when stuck. It then opens an entrance pocket in row 0
 * beside cell (1,1) and an exit pocket below the far corner. stepPrimary and stepSecondary only
 * read the grid, so generate must run and the walker positions and directions must be set before
 * stepping. Once a walker lands on the exit cell, further calls for it do nothing.
 */
import java.util.Random;

class MazeGenerator {
  /**
   * One flag byte per cell, indexed [row][col]. WALL_LEFT marks a wall toward col-1, WALL_BOTTOM a
   * wall toward row-1, and VISITED marks a cell the carver may not enter.
   */
  public byte[][] grid;
  /**
   * Position and direction code (0 to 3) of the first walker; dir chooses which neighbours
   * stepPrimary checks.
   */
  public int row, col, dir;
  public boolean finished = false;
  /**
   * Set right after a side step, so the next call moves ahead or rotates instead of taking a side
   * opening again; cleared once the side is walled.
   */
  public boolean turning = false;
  /**
   * The same state for the second walker, read and written only by stepSecondary.
   */
  public int altRow, altCol, altDir;
  public boolean altFinished = false;
  public boolean altTurning = false;
  private Random random = new Random();
  private static final byte DIR_NORTH = 0;
  private static final byte DIR_EAST = 1;
  private static final byte DIR_SOUTH = 2;
  private static final byte DIR_WEST = 3;
  /**
   * Exit cell set by generate: one row below the last interior row, under the last interior
   * column.
   */
  private int exitRow, exitCol;

  private static final byte WALL_LEFT = 1;
  private static final byte WALL_BOTTOM = 2;
  private static final byte WALL_RIGHT = 4;
  private static final byte VISITED = 8;
  /**
   * Flag combinations used by generate to seed border and interior cells.
   */
  private static final byte CORNER_MASK = WALL_BOTTOM | WALL_RIGHT | VISITED;
  private static final byte RIGHT_EDGE_MASK = WALL_LEFT | WALL_RIGHT | VISITED;
  private static final byte BOTTOM_EDGE_MASK = WALL_LEFT | WALL_RIGHT | VISITED;
  private static final byte INNER_MASK = WALL_BOTTOM | WALL_RIGHT | VISITED;
  private static final byte OUTER_MASK = WALL_LEFT | WALL_BOTTOM | WALL_RIGHT | VISITED;
  private static final byte EDGE_MARK = WALL_LEFT | WALL_BOTTOM;
  private static final byte BORDER_MARK = WALL_RIGHT | VISITED;
  private static final int WALL_BIT = 1;
  private static final int PATH_BIT = 2;
  private static final int TURN_BIT = 4;
  private static final int VISIT_BIT = 8;
  public static final int MODE_NONE = 0;
  public static final int MODE_SOLVE = 1;
  public static final int MODE_WALL = 2;
  public static final int MODE_START = 3;
  public static final int MODE_END = 4;
  public static final int MODE_PATH = 5;
  public static final int MODE_FOUND = 6;
  public static final int MODE_BOUNDARY = 7;

  public MazeGenerator() {
  }

  // Carves a random maze; when a walk gets stuck it resumes from a random earlier cell.
  public final void generate(int rows, int cols) {
    int gridHeight;
    int gridWidth;
    int cellCount;
    int cellCol;
    int cellRow;
    int stackSize;
    int[] directionBuffer = new int[4];
    int directionCount = 0;
    random.setSeed(System.currentTimeMillis());
    gridHeight = rows + 1;
    gridWidth = cols + 1;
    // The array is (rows+2) by (cols+2), with interior cells at 1..rows and 1..cols inside a
    // border ring. For rows = cols = 3 it is 5 by 5 and cellCount is 9.
    this.grid = new byte[gridHeight + 1][gridWidth + 1];
    stackSize = 0;
    cellCount = (gridHeight - 1) * (gridWidth - 1);
    // Each carved step pushes one entry, and at most cellCount - 1 steps carve, so cellCount + 1
    // slots are enough.
    int[] stackRows = new int[cellCount + 1];
    int[] stackCols = new int[cellCount + 1];
    for (int r = 0; r <= gridHeight; r++) {
      int flags;
      // In the last row, cells carry WALL_BOTTOM, which closes them off from the last interior
      // row, and VISITED, so the carver never enters them.
      if (r == gridHeight) {
        for (int c = 0; c < gridWidth; c++) {
          if (r == 0 || c == 0 || r == gridHeight) {
            flags = (r == 0 || c == 0) ? BORDER_MARK : CORNER_MASK;
            this.grid[r][c] = (byte) flags;
          } else {
            this.grid[r][c] = WALL_BOTTOM;
          }
          this.grid[r][gridWidth] = BORDER_MARK;
        }
        continue;
      }
      int c;
      for (c = 0; c < gridWidth; c++) {
        if (r == 0 || c == 0 || r == gridHeight) {
          flags = (r == 0 || c == 0) ? BORDER_MARK : OUTER_MASK;
          this.grid[r][c] = (byte) flags;
        } else {
          // Interior cells start with both stored walls up and not visited.
          this.grid[r][c] = EDGE_MARK;
        }
      }
      // After the loop c equals gridWidth, so only r decides. The right border column gets
      // VISITED, plus WALL_LEFT to close the last interior column, except in row 0.
      if (r == 0 || c == 0) {
        this.grid[r][gridWidth] = BORDER_MARK;
      } else {
        this.grid[r][gridWidth] = RIGHT_EDGE_MASK;
      }
    }
    // The random magnitude is scaled by its 23-bit range: for rows = 10 and magnitude 2^22, 2^22 *
    // 10 >> 23 is 5, so the start row is 6.
    cellRow = (int) ((long) Math.abs(this.random.nextInt() >> 8) * (gridHeight - 1) >> 23) + 1;
    cellCol = (int) ((long) Math.abs(this.random.nextInt() >> 8) * (gridWidth - 1) >> 23) + 1;
    int cellsVisited = 1;
    boolean shouldContinue = true;
    while (shouldContinue) {
      int i;
      try {
        // Marks the start of this walk as visited.
        this.grid[cellRow][cellCol] = (byte) (this.grid[cellRow][cellCol] | VISITED | WALL_RIGHT);
        boolean seeking = true;
        while (seeking) {
          // Collects the unvisited neighbours. The four codes are flag values reused only as
          // distinct tags, for col-1, row-1, row+1 and col+1 in that order.
          directionCount = 0;
          if ((this.grid[cellRow][cellCol - 1] & VISITED) != VISITED) {
            directionBuffer[directionCount++] = WALL_LEFT;
          }
          if ((this.grid[cellRow - 1][cellCol] & VISITED) != VISITED) {
            directionBuffer[directionCount++] = WALL_BOTTOM;
          }
          if ((this.grid[cellRow + 1][cellCol] & VISITED) != VISITED) {
            directionBuffer[directionCount++] = WALL_RIGHT;
          }
          if ((this.grid[cellRow][cellCol + 1] & VISITED) != VISITED) {
            directionBuffer[directionCount++] = VISITED;
          }
          // Dead end: leave the inner loop so the walk restarts elsewhere.
          if (directionCount == 0) {
            seeking = false;
            continue;
          }
          int chosen = directionBuffer[(Math.abs(this.random.nextInt() >> 8) * directionCount >> 23)];
          // The current cell is pushed before moving, so the walk can later resume from it.
          stackRows[stackSize] = cellRow;
          stackCols[stackSize] = cellCol;
          stackSize++;
          // Each case clears the one wall between the old and new cell. Walls are stored on the
          // higher-index cell, so a move toward a lower index clears the old cell's flag and a
          // move toward a higher index clears the new cell's flag.
          switch (chosen) {
            case WALL_LEFT:
              cellCol--;
              this.grid[cellRow][cellCol + 1] = (byte) (this.grid[cellRow][cellCol + 1] & ~WALL_LEFT);
              break;
            case WALL_BOTTOM:
              cellRow--;
              this.grid[cellRow + 1][cellCol] = (byte) (this.grid[cellRow + 1][cellCol] & ~WALL_BOTTOM);
              break;
            case WALL_RIGHT:
              cellRow++;
              this.grid[cellRow][cellCol] = (byte) (this.grid[cellRow][cellCol] & ~WALL_BOTTOM);
              break;
            case VISITED:
              cellCol++;
              this.grid[cellRow][cellCol] = (byte) (this.grid[cellRow][cellCol] & ~WALL_LEFT);
              break;
          }
          this.grid[cellRow][cellCol] = (byte) (this.grid[cellRow][cellCol] | VISITED);
          cellsVisited++;
        }
      } catch (Exception e) {
      }
      // cellsVisited grows only when an unvisited cell is entered, so reaching rows*cols means
      // every interior cell has been joined.
      if (cellsVisited >= cellCount) {
        shouldContinue = false;
        continue;
      }
      if (stackSize == 0) {
        shouldContinue = false;
        continue;
      }
      try {
        // Resumes from a random stacked cell and removes it by moving the last entry into its
        // slot. With stackSize 5 and i = 1, slot 1 takes slot 4's cell and the size drops to 4.
        i = (int) ((long) Math.abs(this.random.nextInt() >> 8) * stackSize >> 23);
        if (i < 0) {
          i = 0;
        }
        if (i > cellCount) {
          i = cellCount;
        }
        cellRow = stackRows[i];
        cellCol = stackCols[i];
        stackRows[i] = stackRows[stackSize - 1];
        stackCols[i] = stackCols[stackSize - 1];
        stackSize--;
      } catch (Exception e) {
      }
    }
    // Opens the entrance between (1,1) and (0,1), then walls (0,1) on its left, its row-1 side and
    // toward (0,2), so it forms a pocket.
    this.grid[1][1] = (byte) (this.grid[1][1] & ~WALL_BOTTOM);
    this.grid[0][1] = (byte) (this.grid[0][1] | WALL_LEFT | WALL_BOTTOM);
    this.grid[0][2] = (byte) (this.grid[0][2] | WALL_LEFT);
    // Opens the exit between the corner cell (rows, cols) and (rows+1, cols), then walls the
    // pocket cell on its left and right.
    this.grid[gridHeight][gridWidth - 1] = (byte) (this.grid[gridHeight][gridWidth - 1] & ~WALL_BOTTOM);
    this.grid[gridHeight][gridWidth - 1] = (byte) (this.grid[gridHeight][gridWidth - 1] | WALL_LEFT);
    this.grid[gridHeight][gridWidth] = (byte) (this.grid[gridHeight][gridWidth] | WALL_LEFT);
    this.exitRow = gridHeight;
    this.exitCol = gridWidth - 1;
  }

  // Moves the first walker one step, following a wall until it reaches the exit.
  public final void stepPrimary() {
    int nextRow;
    int nextCol;
    int blocked;
    int cornerRow;
    int cornerCol;
    int cornerBlocked;

    blocked = 0;
    cornerBlocked = 0;

    if (!this.finished) {
      nextRow = this.row;
      nextCol = this.col;

      // First checks the side neighbour for dir: 0 is col-1, 1 is row+1, 2 is col+1 and 3 is
      // row-1. A wall toward a higher index is read from the neighbour's flags.
      switch (this.dir) {
        case 0: {
          blocked = (this.grid[this.row][this.col] & WALL_LEFT) == WALL_LEFT ? 1 : 0;
          if (blocked == 0)
            nextCol = this.col - 1;
          break;
        }
        case 1: {
          blocked = (this.grid[this.row + 1][this.col] & WALL_BOTTOM) == WALL_BOTTOM ? 1 : 0;
          if (blocked == 0)
            nextRow = this.row + 1;
          break;
        }
        case 2: {
          blocked = (this.grid[this.row][this.col + 1] & WALL_LEFT) == WALL_LEFT ? 1 : 0;
          if (blocked == 0)
            nextCol = this.col + 1;
          break;
        }
        case 3: {
          blocked = (this.grid[this.row][this.col] & WALL_BOTTOM) == WALL_BOTTOM ? 1 : 0;
          if (blocked == 0)
            nextRow = this.row - 1;
          break;
        }
      }

      if (blocked != 0 && this.turning)
        this.turning = false;

      // The side is open and no turn is pending, so the walker steps there and dir becomes its
      // opposite (0 and 2 swap, 1 and 3 swap).
      if (blocked == 0 && !this.turning) {
        this.row = nextRow;
        this.col = nextCol;
        if (this.dir > 1)
          this.dir -= 2;
        else if (this.dir == 1)
          this.dir = 3;
        else if (this.dir == 0)
          this.dir = 2;
        this.turning = true;
      } else {
        // Otherwise it tries the cell ahead for dir: 0 is row+1, 1 is col+1, 2 is row-1 and 3 is
        // col-1.
        cornerRow = this.row;
        cornerCol = this.col;
        switch (this.dir) {
          case 0: {
            cornerBlocked = (this.grid[this.row + 1][this.col] & WALL_BOTTOM) == WALL_BOTTOM ? 1 : 0;
            if (cornerBlocked == 0)
              cornerRow = this.row + 1;
            break;
          }
          case 1: {
            cornerBlocked = (this.grid[this.row][this.col + 1] & WALL_LEFT) == WALL_LEFT ? 1 : 0;
            if (cornerBlocked == 0)
              cornerCol = this.col + 1;
            break;
          }
          case 2: {
            cornerBlocked = (this.grid[this.row][this.col] & WALL_BOTTOM) == WALL_BOTTOM ? 1 : 0;
            if (cornerBlocked == 0)
              cornerRow = this.row - 1;
            break;
          }
          case 3: {
            cornerBlocked = (this.grid[this.row][this.col] & WALL_LEFT) == WALL_LEFT ? 1 : 0;
            if (cornerBlocked == 0)
              cornerCol = this.col - 1;
            break;
          }
        }

        // If ahead is walled, dir rotates up by one, wrapping 3 to 0, without moving. For example,
        // with dir 1 and both row+1 and col+1 walled, the walker stays put and dir becomes 2.
        if (cornerBlocked != 0) {
          if (this.dir == 3)
            this.dir = 0;
          else
            this.dir++;
        } else {
          this.row = cornerRow;
          this.col = cornerCol;
        }
      }

      // Checked after every step, so a later call leaves a finished walker alone.
      if (this.row == this.exitRow && this.col == this.exitCol)
        this.finished = true;
    }
  }

  // Moves the second walker one step, following the opposite wall until it reaches the exit.
  public final void stepSecondary() {
    int nextRow;
    int nextCol;
    int blocked;
    int cornerRow;
    int cornerCol;
    int cornerBlocked;

    blocked = 0;
    cornerBlocked = 0;

    if (!this.altFinished) {
      nextRow = this.altRow;
      nextCol = this.altCol;

      // The side mapping mirrors stepPrimary: 0 is col+1, 1 is row-1, 2 is col-1 and 3 is row+1.
      switch (this.altDir) {
        case 0: {
          blocked = (this.grid[this.altRow][this.altCol + 1] & WALL_LEFT) == WALL_LEFT ? 1 : 0;
          if (blocked == 0)
            nextCol = this.altCol + 1;
          break;
        }
        case 1: {
          blocked = (this.grid[this.altRow][this.altCol] & WALL_BOTTOM) == WALL_BOTTOM ? 1 : 0;
          if (blocked == 0)
            nextRow = this.altRow - 1;
          break;
        }
        case 2: {
          blocked = (this.grid[this.altRow][this.altCol] & WALL_LEFT) == WALL_LEFT ? 1 : 0;
          if (blocked == 0)
            nextCol = this.altCol - 1;
          break;
        }
        case 3: {
          blocked = (this.grid[this.altRow + 1][this.altCol] & WALL_BOTTOM) == WALL_BOTTOM ? 1 : 0;
          if (blocked == 0)
            nextRow = this.altRow + 1;
          break;
        }
      }

      if (blocked != 0 && this.altTurning)
        this.altTurning = false;

      if (blocked == 0 && !this.altTurning) {
        this.altRow = nextRow;
        this.altCol = nextCol;
        // The same opposite-direction swap and turn flag as in stepPrimary.
        if (this.altDir > 1)
          this.altDir -= 2;
        else if (this.altDir == 1)
          this.altDir = 3;
        else if (this.altDir == 0)
          this.altDir = 2;
        this.altTurning = true;
      } else {
        cornerRow = this.altRow;
        cornerCol = this.altCol;
        // The ahead mapping is the same as in stepPrimary.
        switch (this.altDir) {
          case 0: {
            cornerBlocked = (this.grid[this.altRow + 1][this.altCol] & WALL_BOTTOM) == WALL_BOTTOM ? 1 : 0;
            if (cornerBlocked == 0)
              cornerRow = this.altRow + 1;
            break;
          }
          case 1: {
            cornerBlocked = (this.grid[this.altRow][this.altCol + 1] & WALL_LEFT) == WALL_LEFT ? 1 : 0;
            if (cornerBlocked == 0)
              cornerCol = this.altCol + 1;
            break;
          }
          case 2: {
            cornerBlocked = (this.grid[this.altRow][this.altCol] & WALL_BOTTOM) == WALL_BOTTOM ? 1 : 0;
            if (cornerBlocked == 0)
              cornerRow = this.altRow - 1;
            break;
          }
          case 3: {
            cornerBlocked = (this.grid[this.altRow][this.altCol] & WALL_LEFT) == WALL_LEFT ? 1 : 0;
            if (cornerBlocked == 0)
              cornerCol = this.altCol - 1;
            break;
          }
        }

        // If ahead is walled, altDir rotates down by one instead, wrapping 0 to 3. For example,
        // altDir 0 becomes 3.
        if (cornerBlocked != 0) {
          if (this.altDir == 0)
            this.altDir = 3;
          else
            this.altDir--;
        } else {
          this.altRow = cornerRow;
          this.altCol = cornerCol;
        }
      }

      if (this.altRow == this.exitRow && this.altCol == this.exitCol)
        this.altFinished = true;
    }
  }
}
