/*
 * Checks HorizonView's fixed-point helpers, in which 65536 stands for 1.0. It also checks its
 * sine, cosine and tangent in each quadrant, how angles wrap, and how tryMove and the
 * saveState/restoreState pair together keep the viewer out of a wall.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HorizonViewTest {

    @Test
    public void fixedPointMultiplyDivideAndRound() {
        // 3 << 15 is 1.5 and 2 << 16 is 2.0, so the product must be 3.0.
        assertEquals(3 << 16, HorizonView.mulFixed(3 << 15, 2 << 16));
        assertEquals(-(1 << 15), HorizonView.mulFixed(-(1 << 16), 1 << 15));
        // 3.0 / 2.0 gives 1.5, which is 3 << 15.
        assertEquals(3 << 15, HorizonView.divFixed(3 << 16, 2 << 16));
        assertEquals(-(3 << 16), HorizonView.divFixed(-(3 << 16), 1 << 16));
        // any divisor, a small and a large dividend: within 0.1 %
        assertEquals(-306783, HorizonView.divFixed(-(5 << 16), 70000), 307);
        // 1000 << 16 shifted a further 16 bits exceeds an int, yet the result must still reach
        // 1000.0 / 3.0024, about 333.06.
        assertEquals(21827570, HorizonView.divFixed(1000 << 16, 196768), 21828);
        // 1.5 rounds up to 2.0 and just under 1.5 rounds down, while -1.5 goes to -2.0, so halves
        // round away from zero.
        assertEquals(2 << 16, HorizonView.roundFixed(0x18000));
        assertEquals(1 << 16, HorizonView.roundFixed(0x17fff));
        assertEquals(-(2 << 16), HorizonView.roundFixed(-0x18000));
    }

    @Test
    public void trigSignsFollowTheQuadrantAndAnglesWrap() {
        HorizonView view = new HorizonView();
        // normalizeAngle(-300) returning 21300 makes a full turn 21600 units, so each angle lies
        // mid-quadrant and 46341 is about 65536 / sqrt 2.
        int[][] quadrants = { { 2700, 1, 1 }, { 8100, 1, -1 }, { 13500, -1, -1 }, { 18900, -1, 1 } };
        for (int[] quadrant : quadrants) {
            view.computeTrig(quadrant[0]);
            assertEquals(quadrant[1] * 46341, view.sinValue, 200);
            assertEquals(quadrant[2] * 46341, view.cosValue, 200);
            assertEquals(quadrant[1] * quadrant[2] * 65536, view.tanValue, 100);
        }
        // -300 + 21600 = 21300, 21900 - 21600 = 300, and 500 is already in range.
        assertEquals(21300, view.normalizeAngle(-300));
        assertEquals(300, view.normalizeAngle(21900));
        assertEquals(500, view.normalizeAngle(500));
    }

    /** Moves as PlayField.refresh does: a move that tryMove refuses ends where it sets. */
    private static boolean move(HorizonView view, byte[] walls, int x, int y) {
        // The state is saved first so that a refused move can be undone.
        view.saveState();
        view.posX = x;
        view.posY = y;
        boolean free = view.tryMove(walls, 7, 64, 192, 1280, 1280);
        if (!free) {
            view.restoreState();
        }
        return free;
    }

    @Test
    public void aWallStopsAMoveThatSlidesAlongIt() {
        // Rows are 128 bytes, indexed (row << 7) + column. With 256-unit tiles, x 440 lies in cell
        // 1 and x 520 in cell 2.
        byte[] walls = new byte[8 << 7];
        walls[(1 << 7) + 2] = 2; // wall between cells (1, 1) and (2, 1)
        HorizonView view = new HorizonView();
        view.setTileSize(256);
        view.posX = 440;
        view.posY = 384;

        // This move crosses the marked wall, so it is refused and nothing changes.
        assertFalse(move(view, walls, 520, 384));
        assertEquals(440, view.posX);
        assertEquals(384, view.posY);

        // The x part crosses the wall and is dropped, while the y part along it stays, leaving the
        // view at (440, 420).
        assertFalse(move(view, walls, 520, 420));
        assertEquals(440, view.posX);
        assertEquals(420, view.posY);

        assertTrue(move(view, walls, 440, 530)); // into cell (1, 2): open
        assertEquals(530, view.posY);
    }
}
