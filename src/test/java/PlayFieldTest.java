import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayFieldTest {

    @Test
    public void aWallAheadIsNearerAfterAStepTowardIt() throws Exception {
        PlayField field = new PlayField(false, 2);
        field.init(7, 4, 256, 196, 176, 146);
        field.markWall(5, 1, (byte) 2); // wall between cells (4, 1) and (5, 1)
        HorizonView view = field.view;
        view.posX = 384;
        view.posY = 384;
        view.heading = 5400; // east, along row 1
        int[] levels = (int[]) MidletHarness.field(field, "distances");
        field.update();
        int far = levels[88];
        view.posX += 256;
        field.update();
        int near = levels[88];
        assertTrue(far + " then " + near, near > 0 && near < far && far < 2097152000);
    }

    @Test
    public void aRayNearlyAlongAGridLineMeetsNoWallBehindTheViewer() throws Exception {
        PlayField field = new PlayField(false, 2);
        field.init(4, 12, 256, 196, 176, 146);
        field.markWall(2, 9, (byte) 2); // wall on the line x = 512 in row 9, the viewer is in row 3
        HorizonView view = field.view;
        view.posX = 504;
        view.posY = 1000;
        view.heading = 59; // the middle column looks 27' east of north, just short of that line
        int[] levels = (int[]) MidletHarness.field(field, "distances");
        field.update();
        assertEquals(2097152000, levels[88]); // nothing in sight
    }
}
