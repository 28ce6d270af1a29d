/*
 * Carves a random maze into a byte grid, then moves two walkers through it one cell per call.
 * generateMaze frames the grid and walks from a random cell into unvisited neighbours, knocking
 * down walls as it goes. When the walk is stuck, it resumes from a random earlier cell, and it
 * stops once the visited count reaches the number of interior cells or no earlier cell is left. It
 * then opens an entrance pocket next to [1][1] and an exit pocket whose position it stores. The
 * walkers read that grid and exit, so generateMaze must run first, and the caller places each
 * walker.
 */
package ObreNor;

import java.util.Random;

class Maze {
   /**
    * Indexed grid[x][y], with x running 0..width+1 and y running 0..height+1 for the sizes passed
    * to generateMaze; the interior is 1..width by 1..height. Bit 1 of a cell is its wall toward
    * [x][y-1], and bit 2 is its wall toward [x-1][y].
    */
   public byte[][] grid;

   /**
    * Set by the caller: row is the grid's first index, col is its second, and the direction is one
    * of DIR_LEFT..DIR_UP.
    */
   public int walkerOneRow;
   public int walkerOneCol;
   public int walkerOneDir;
   public boolean walkerOneDone = false;
   public boolean walkerOneBlocked = false;

   public int walkerTwoRow;
   public int walkerTwoCol;
   public int walkerTwoDir;
   public boolean walkerTwoDone = false;
   public boolean walkerTwoBlocked = false;

   private Random random = new Random();

   private static final byte DIR_LEFT = 0;
   private static final byte DIR_DOWN = 1;
   private static final byte DIR_RIGHT = 2;
   private static final byte DIR_UP = 3;

   private int exitRow;
   private int exitCol;

   /**
    * Bits 1 and 2 are the two walls each cell owns. Bit 8 marks a cell the carving walk may not
    * enter. Bit 4 is set on frame cells and on cells the walk resumes from. NOT_NORTH and NOT_WEST
    * each clear one wall bit, and the frame values 12, 13 and 14 all include 8.
    */
   private static final byte WALL_NORTH = 1;
   private static final byte WALL_WEST = 2;
   private static final byte WALL_SOUTH = 4;
   private static final byte VISITED = 8;
   private static final byte NOT_NORTH = 14;
   private static final byte NOT_WEST = 13;
   private static final byte NOT_WEST_EDGE = 13;
   private static final byte NOT_NORTH_EDGE = 14;
   private static final byte OPEN_CELL = 15;
   private static final byte NORTH_WEST_WALLS = 3;
   private static final byte BORDER_CELL = 12;

   private static final int BIT_NORTH = 1;
   private static final int BIT_WEST = 2;
   private static final int BIT_SOUTH = 4;
   private static final int BIT_EAST = 8;

   public static final int MOVE_NORTH = 0;
   public static final int MOVE_NORTHEAST = 1;
   public static final int MOVE_EAST = 2;
   public static final int MOVE_SOUTHEAST = 3;
   public static final int MOVE_SOUTH = 4;
   public static final int MOVE_SOUTHWEST = 5;
   public static final int MOVE_WEST = 6;
   public static final int MOVE_NORTHWEST = 7;

   public final void generateMaze(int mazeWidth, int mazeHeight) {
      int[] available = new int[4];

      random.setSeed(System.currentTimeMillis());

      // For generateMaze(3, 3) both sizes become 4, the grid is 5 by 5, and cellCount is 9, the
      // number of interior cells.
      mazeWidth += 1;
      mazeHeight += 1;
      this.grid = new byte[mazeWidth + 1][mazeHeight + 1];

      int stackSize = 0;
      int mazeNotDone = 1;

      int cellCount = (mazeWidth - 1) * (mazeHeight - 1);

      int[] stackX = new int[cellCount + 1];
      int[] stackY = new int[cellCount + 1];

      int cellX;
      int cellY;
      // Column 0 and row 0 get BORDER_CELL. The last column gets NOT_NORTH_EDGE (west wall kept),
      // with BORDER_CELL at both ends, and the last row of every other column gets NOT_WEST_EDGE
      // (north wall kept). Interior cells start with both walls and no visited bit.
      for(cellX = 0; cellX <= mazeWidth; ++cellX) {
         if (cellX == mazeWidth) {
            for(cellY = 0; cellY < mazeHeight; ++cellY) {
               if (cellX != 0 && cellY != 0 && cellX != mazeWidth) {
                  this.grid[cellX][cellY] = WALL_WEST;
               } else if (cellX != 0 && cellY != 0) {
                  this.grid[cellX][cellY] = NOT_NORTH_EDGE;
               } else {
                  this.grid[cellX][cellY] = BORDER_CELL;
               }

               this.grid[cellX][mazeHeight] = BORDER_CELL;
            }
         } else {
            for(cellY = 0; cellY < mazeHeight; ++cellY) {
               if (cellX != 0 && cellY != 0 && cellX != mazeWidth) {
                  this.grid[cellX][cellY] = NORTH_WEST_WALLS;
               } else if (cellX != 0 && cellY != 0) {
                  this.grid[cellX][cellY] = OPEN_CELL;
               } else {
                  this.grid[cellX][cellY] = BORDER_CELL;
               }
            }

            // cellY equals mazeHeight here because the inner loop has just finished, so this test
            // only checks cellX.
            if (cellX != 0 && cellY != 0) {
               this.grid[cellX][mazeHeight] = NOT_WEST_EDGE;
            } else {
               this.grid[cellX][mazeHeight] = BORDER_CELL;
            }
         }
      }

      // Math.abs(nextInt() >> 8) is a 23-bit value, so multiplying by the interior width and
      // shifting right 23 scales it to a column offset. For example, 2^22 with mazeWidth 4 gives
      // 2^22 * 3 >> 23 = 1, so cellX = 2.
      cellX = (int) ((long) Math.abs(random.nextInt() >> 8) * (mazeWidth - 1) >> 23) + 1;
      cellY = (int) ((long) Math.abs(random.nextInt() >> 8) * (mazeHeight - 1) >> 23) + 1;
      int visitedCount = 1;

      while(mazeNotDone == 1) {
         try {
            this.grid[cellX][cellY] = (byte)(this.grid[cellX][cellY] | VISITED | WALL_SOUTH);
            boolean tunnelWorking = true;

            while(tunnelWorking) {
               int availablePosCount = 0;
               // BIT_EAST equals VISITED, so a neighbour is open when bit 8 is clear. Frame cells
               // always carry it, which keeps the walk inside the interior and keeps every ±1
               // index within the array.
               if ((this.grid[cellX][cellY - 1] & BIT_EAST) != BIT_EAST) {
                  available[availablePosCount] = BIT_NORTH;
                  ++availablePosCount;
               }

               if ((this.grid[cellX - 1][cellY] & BIT_EAST) != BIT_EAST) {
                  available[availablePosCount] = BIT_WEST;
                  ++availablePosCount;
               }

               if ((this.grid[cellX + 1][cellY] & BIT_EAST) != BIT_EAST) {
                  available[availablePosCount] = BIT_SOUTH;
                  ++availablePosCount;
               }

               if ((this.grid[cellX][cellY + 1] & BIT_EAST) != BIT_EAST) {
                  available[availablePosCount] = BIT_EAST;
                  ++availablePosCount;
               }

               if (availablePosCount == 0) {
                  tunnelWorking = false;
               } else {
                  // Uses the same 23-bit scaling as the start cell, here over the
                  // availablePosCount directions collected above.
                  int chosen = available[Math.abs(random.nextInt() >> 8) * availablePosCount >> 23];
                  // Every cell the walk leaves is pushed so the walk can later branch from it again.
                  stackX[stackSize] = cellX;
                  stackY[stackSize] = cellY;
                  ++stackSize;
                  // Each move clears the one wall bit between the old and new cell. North and west
                  // moves clear it on the old cell, while south and east moves clear it on the new
                  // cell, because a cell owns only its north and west walls.
                  switch(chosen) {
                  case BIT_NORTH:
                     --cellY;
                     this.grid[cellX][cellY + 1] = (byte)(this.grid[cellX][cellY + 1] & NOT_NORTH);
                     break;
                  case BIT_WEST:
                     --cellX;
                     this.grid[cellX + 1][cellY] = (byte)(this.grid[cellX + 1][cellY] & NOT_WEST);
                     break;
                  case BIT_SOUTH:
                     ++cellX;
                     this.grid[cellX][cellY] = (byte)(this.grid[cellX][cellY] & NOT_WEST);
                     break;
                  case BIT_EAST:
                     ++cellY;
                     this.grid[cellX][cellY] = (byte)(this.grid[cellX][cellY] & NOT_NORTH);
                     break;
                  default:
                     break;
                  }

                  this.grid[cellX][cellY] = (byte)(this.grid[cellX][cellY] | VISITED);
                  ++visitedCount;
               }
            }
         } catch (Exception e) {
         }

         // The walk has stalled, so it either ends or resumes from a random stacked cell.
         if (visitedCount >= cellCount) {
            mazeNotDone = 0;
         } else if (stackSize == 0) {
            mazeNotDone = 0;
         } else {
            try {
               // Picks a random slot, fills it with the last entry and shrinks the stack, which
               // removes the pick in constant time; with A,B,C and posIdx 0 the stack becomes C,B.
               int posIdx = (int) ((long) Math.abs(random.nextInt() >> 8) * stackSize >> 23);
               if (posIdx < 0) {
                  posIdx = 0;
               }

               if (posIdx > cellCount) {
                  posIdx = cellCount;
               }

               cellX = stackX[posIdx];
               cellY = stackY[posIdx];
               stackX[posIdx] = stackX[stackSize - 1];
               stackY[posIdx] = stackY[stackSize - 1];
               --stackSize;
            } catch (Exception e) {
            }
         }
      }

      // Frame cell [0][1] becomes a pocket that opens only into [1][1], walled from [0][0] and
      // [0][2]. Likewise [mazeWidth][mazeHeight-1] opens only toward [mazeWidth-1][mazeHeight-1];
      // for generateMaze(3, 3) that exit is [4][3].
      this.grid[1][1] = (byte)(this.grid[1][1] & NOT_WEST);
      this.grid[0][1] = (byte)(this.grid[0][1] | WALL_NORTH | WALL_WEST);
      this.grid[0][2] = (byte)(this.grid[0][2] | WALL_NORTH);
      this.grid[mazeWidth][mazeHeight - 1] = (byte)(this.grid[mazeWidth][mazeHeight - 1] & NOT_WEST);
      this.grid[mazeWidth][mazeHeight - 1] = (byte)(this.grid[mazeWidth][mazeHeight - 1] | WALL_NORTH);
      this.grid[mazeWidth][mazeHeight] = (byte)(this.grid[mazeWidth][mazeHeight] | WALL_NORTH);
      this.exitRow = mazeWidth;
      this.exitCol = mazeHeight - 1;
   }

   /**
    * Makes at most one move per call. It first tests the current direction (LEFT lowers col, DOWN
    * raises row, RIGHT raises col, UP lowers row). If that side is open and walkerOneBlocked is
    * false, it moves, reverses direction and sets walkerOneBlocked. Otherwise it tests the next
    * direction in the cycle LEFT, DOWN, RIGHT, UP: if that side is open, it moves that way and
    * keeps its direction; if walled, it only advances the direction by one. A wall found by the
    * first test clears walkerOneBlocked.
    */
   public final void stepFirstWalker() {
      boolean blocked = false;
      boolean aheadBlocked = false;
      if (!this.walkerOneDone) {
         int nextRow = this.walkerOneRow;
         int nextCol = this.walkerOneCol;
         switch(this.walkerOneDir) {
         case DIR_LEFT:
            blocked = (this.grid[this.walkerOneRow][this.walkerOneCol] & WALL_NORTH) == WALL_NORTH;
            if (!blocked) {
               --nextCol;
            }
            break;
         case DIR_DOWN:
            blocked = (this.grid[this.walkerOneRow + 1][this.walkerOneCol] & WALL_WEST) == WALL_WEST;
            if (!blocked) {
               ++nextRow;
            }
            break;
         case DIR_RIGHT:
            blocked = (this.grid[this.walkerOneRow][this.walkerOneCol + 1] & WALL_NORTH) == WALL_NORTH;
            if (!blocked) {
               ++nextCol;
            }
            break;
         case DIR_UP:
            blocked = (this.grid[this.walkerOneRow][this.walkerOneCol] & WALL_WEST) == WALL_WEST;
            if (!blocked) {
               --nextRow;
            }
         }

         if (blocked && this.walkerOneBlocked) {
            this.walkerOneBlocked = false;
         }

         if (!blocked && !this.walkerOneBlocked) {
            this.walkerOneRow = nextRow;
            this.walkerOneCol = nextCol;
            // Reverses the direction: 3 becomes 1, 2 becomes 0, 1 becomes 3 and 0 becomes 2.
            if (this.walkerOneDir > DIR_DOWN) {
               this.walkerOneDir -= DIR_RIGHT;
            } else if (this.walkerOneDir == DIR_DOWN) {
               this.walkerOneDir = DIR_UP;
            } else if (this.walkerOneDir == DIR_LEFT) {
               this.walkerOneDir = DIR_RIGHT;
            }

            this.walkerOneBlocked = true;
         } else {
            aheadBlocked = false;
            nextRow = this.walkerOneRow;
            nextCol = this.walkerOneCol;
            switch(this.walkerOneDir) {
            case DIR_LEFT:
               aheadBlocked = (this.grid[this.walkerOneRow + 1][this.walkerOneCol] & WALL_WEST) == WALL_WEST;
               if (!aheadBlocked) {
                  ++nextRow;
               }
               break;
            case DIR_DOWN:
               aheadBlocked = (this.grid[this.walkerOneRow][this.walkerOneCol + 1] & WALL_NORTH) == WALL_NORTH;
               if (!aheadBlocked) {
                  ++nextCol;
               }
               break;
            case DIR_RIGHT:
               aheadBlocked = (this.grid[this.walkerOneRow][this.walkerOneCol] & WALL_WEST) == WALL_WEST;
               if (!aheadBlocked) {
                  --nextRow;
               }
               break;
            case DIR_UP:
               aheadBlocked = (this.grid[this.walkerOneRow][this.walkerOneCol] & WALL_NORTH) == WALL_NORTH;
               if (!aheadBlocked) {
                  --nextCol;
               }
            }

            if (aheadBlocked) {
               if (this.walkerOneDir == DIR_UP) {
                  this.walkerOneDir = DIR_LEFT;
               } else {
                  ++this.walkerOneDir;
               }
            } else {
               this.walkerOneRow = nextRow;
               this.walkerOneCol = nextCol;
            }
         }

         if (this.walkerOneRow == this.exitRow && this.walkerOneCol == this.exitCol) {
            this.walkerOneDone = true;
         }
      }

   }

   /**
    * Works like stepFirstWalker, with two differences. The first test looks the opposite way for
    * each direction (LEFT raises col, DOWN lowers row, RIGHT lowers col, UP raises row). When the
    * second test hits a wall, the direction steps back by one, and LEFT wraps to UP.
    */
   public final void stepSecondWalker() {
      boolean blocked = false;
      boolean aheadBlocked = false;
      if (!this.walkerTwoDone) {
         int nextRow = this.walkerTwoRow;
         int nextCol = this.walkerTwoCol;
         switch(this.walkerTwoDir) {
         case DIR_LEFT:
            blocked = (this.grid[this.walkerTwoRow][this.walkerTwoCol + 1] & WALL_NORTH) == WALL_NORTH;
            if (!blocked) {
               ++nextCol;
            }
            break;
         case DIR_DOWN:
            blocked = (this.grid[this.walkerTwoRow][this.walkerTwoCol] & WALL_WEST) == WALL_WEST;
            if (!blocked) {
               --nextRow;
            }
            break;
         case DIR_RIGHT:
            blocked = (this.grid[this.walkerTwoRow][this.walkerTwoCol] & WALL_NORTH) == WALL_NORTH;
            if (!blocked) {
               --nextCol;
            }
            break;
         case DIR_UP:
            blocked = (this.grid[this.walkerTwoRow + 1][this.walkerTwoCol] & WALL_WEST) == WALL_WEST;
            if (!blocked) {
               ++nextRow;
            }
         }

         if (blocked && this.walkerTwoBlocked) {
            this.walkerTwoBlocked = false;
         }

         if (!blocked && !this.walkerTwoBlocked) {
            this.walkerTwoRow = nextRow;
            this.walkerTwoCol = nextCol;
            if (this.walkerTwoDir > DIR_DOWN) {
               this.walkerTwoDir -= DIR_RIGHT;
            } else if (this.walkerTwoDir == DIR_DOWN) {
               this.walkerTwoDir = DIR_UP;
            } else if (this.walkerTwoDir == DIR_LEFT) {
               this.walkerTwoDir = DIR_RIGHT;
            }

            this.walkerTwoBlocked = true;
         } else {
            aheadBlocked = false;
            nextRow = this.walkerTwoRow;
            nextCol = this.walkerTwoCol;
            switch(this.walkerTwoDir) {
            case DIR_LEFT:
               aheadBlocked = (this.grid[this.walkerTwoRow + 1][this.walkerTwoCol] & WALL_WEST) == WALL_WEST;
               if (!aheadBlocked) {
                  ++nextRow;
               }
               break;
            case DIR_DOWN:
               aheadBlocked = (this.grid[this.walkerTwoRow][this.walkerTwoCol + 1] & WALL_NORTH) == WALL_NORTH;
               if (!aheadBlocked) {
                  ++nextCol;
               }
               break;
            case DIR_RIGHT:
               aheadBlocked = (this.grid[this.walkerTwoRow][this.walkerTwoCol] & WALL_WEST) == WALL_WEST;
               if (!aheadBlocked) {
                  --nextRow;
               }
               break;
            case DIR_UP:
               aheadBlocked = (this.grid[this.walkerTwoRow][this.walkerTwoCol] & WALL_NORTH) == WALL_NORTH;
               if (!aheadBlocked) {
                  --nextCol;
               }
            }

            if (aheadBlocked) {
               if (this.walkerTwoDir == DIR_LEFT) {
                  this.walkerTwoDir = DIR_UP;
               } else {
                  --this.walkerTwoDir;
               }
            } else {
               this.walkerTwoRow = nextRow;
               this.walkerTwoCol = nextCol;
            }
         }

         if (this.walkerTwoRow == this.exitRow && this.walkerTwoCol == this.exitCol) {
            this.walkerTwoDone = true;
         }
      }

   }
}
