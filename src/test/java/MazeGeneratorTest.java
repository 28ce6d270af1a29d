/*
 * Checks MazeGenerator's grid: its entry and exit walls must be open, and a flood fill from cell
 * (1, 1) must reach every cell. It also checks the two wall-following walkers, advanced by
 * stepPrimary and stepSecondary. Each walker either stays put or crosses an open wall, and both
 * must end on the cell just outside the exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MazeGeneratorTest {
    /**
     * The sizes are pairs of columns and rows, including a one-column maze. Cells 0 and cols + 1
     * lie outside the maze, which is why the grid is larger.
     */
    private static final int[][] SIZES = { { 2, 3 }, { 9, 6 }, { 40, 30 }, { 1, 9 } };

    /** grid[x][y]: bit 1 walls cell (x, y) off from (x, y - 1), bit 2 from (x - 1, y). */
    static boolean open(byte[][] grid, int x, int y, int toX, int toY) {
        // Only the cell with the larger coordinate holds the shared wall. For example, from (3, 4)
        // to (3, 5) the code reads bit 1 of grid[3][5].
        if (toX == x) {
            return (grid[x][Math.max(y, toY)] & 1) == 0;
        }
        return (grid[Math.max(x, toX)][y] & 2) == 0;
    }

    @Test
    public void theMazeHasItsEntryAndExitOpenAndEveryCellReachable() throws InterruptedException {
        for (int run = 0; run < 30; run++) {
            Thread.sleep(2); // each maze gets its own seed, the clock
            int[] size = SIZES[run % SIZES.length];
            int cols = size[0];
            int rows = size[1];
            MazeGenerator maze = new MazeGenerator();
            maze.generate(cols, rows);
            // The entry joins (0, 1) to (1, 1), and the exit joins (cols, rows) to (cols + 1,
            // rows).
            assertTrue(open(maze.grid, 0, 1, 1, 1));
            assertTrue(open(maze.grid, cols, rows, cols + 1, rows));
            boolean[][] seen = new boolean[cols + 2][rows + 2];
            // seen stops any cell from being pushed twice, so cols * rows + 1 slots always
            // suffice.
            int[] stack = new int[cols * rows + 1];
            int top = 0;
            int reached = 1;
            seen[1][1] = true;
            // A cell is packed as x << 8 | y. Every size here keeps x and y below 256, so the
            // fields cannot overlap.
            stack[top++] = (1 << 8) | 1;
            int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
            while (top > 0) {
                int cell = stack[--top];
                int x = cell >> 8;
                int y = cell & 255;
                for (int[] step : steps) {
                    int toX = x + step[0];
                    int toY = y + step[1];
                    // The bounds keep the fill inside the maze, so the open entry and exit never
                    // carry it onto border cells.
                    if (toX >= 1 && toX <= cols && toY >= 1 && toY <= rows && !seen[toX][toY] && open(maze.grid, x, y, toX, toY)) {
                        seen[toX][toY] = true;
                        reached++;
                        stack[top++] = (toX << 8) | toY;
                    }
                }
            }
            assertEquals(cols * rows, reached);
        }
    }

    @Test
    public void bothWalkersFollowTheWallsToTheExit() {
        for (int[] size : SIZES) {
            MazeGenerator maze = new MazeGenerator();
            maze.generate(size[0], size[1]);
            // Both walkers start on the entry cell. As the checks below use them, row holds the x
            // coordinate and col holds the y coordinate.
            maze.row = maze.col = maze.altRow = maze.altCol = 1;
            // The limit of 16 steps per cell turns a walker that never finishes into a failed
            // assertion instead of an endless loop.
            for (int i = 0; i < 16 * size[0] * size[1] && !(maze.finished && maze.altFinished); i++) {
                int x = maze.row;
                int y = maze.col;
                int altX = maze.altRow;
                int altY = maze.altCol;
                maze.stepPrimary();
                maze.stepSecondary();
                // open only tests the wall between neighbours, so this assumes each step moves at
                // most one cell.
                assertTrue(x == maze.row && y == maze.col || open(maze.grid, x, y, maze.row, maze.col));
                assertTrue(altX == maze.altRow && altY == maze.altCol || open(maze.grid, altX, altY, maze.altRow, maze.altCol));
            }
            assertTrue(maze.finished && maze.altFinished);
            // Both walkers end at (cols + 1, rows), the cell beyond the exit.
            assertEquals(size[0] + 1, maze.row);
            assertEquals(size[1], maze.col);
            assertEquals(size[0] + 1, maze.altRow);
            assertEquals(size[1], maze.altCol);
        }
    }
}
