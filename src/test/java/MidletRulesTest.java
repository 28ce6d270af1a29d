/*
 * Checks the rules the jobs depend on: how loadStrings splits the text table, and the warning
 * given for a stored record of the wrong length. It also covers the packSettings/unpackSettings
 * round trip with its mode check, and robots reaching the exit first, which replays the same
 * level. The MIDlet runs headless through MidletHarness, with private fields read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The rules of the MIDlet and its game canvas that the jobs rest on. */
public class MidletRulesTest extends MidletHarness {

    @Test
    public void loadStringsSplitsTheTableAtCrLf() throws Exception {
        start();
        // No entry may keep a CR or an LF, so each must be one whole line of the table.
        for (String text : midlet.strings) {
            assertFalse(text, text.indexOf('\r') >= 0 || text.indexOf('\n') >= 0);
        }
        assertEquals("Start", midlet.strings[0]);
        assertEquals("Level ", midlet.strings[11]);
        assertEquals("Invalid activation code.", midlet.strings[67]);
        // Entry 69 is empty, so the default table has no text there.
        assertEquals("", midlet.strings[69]);
        midlet.strings = new String[60]; // a table with more lines than entries
        // loadStrings fills the given number of entries, and in both cases the table's first line
        // still lands in entry 0.
        midlet.loadStrings(60);
        assertEquals("Start", midlet.strings[0]);
        midlet.strings = new String[80]; // and with fewer: the rest are empty
        midlet.loadStrings(80);
        assertEquals("", midlet.strings[79]);
    }

    @Test
    public void aStoreThatCannotBeReadGivesTheWarning() throws Exception {
        start();
        // The record is added before the intro is left, because leaving the intro is when the
        // MIDlet reads the store.
        RecordStore store = RecordStore.openRecordStore("D", true);
        store.addRecord(new byte[32], 0, 32); // longer than the 16 bytes the MIDlet reads
        store.closeRecordStore();
        leaveIntro();
        // The Warning alert, showing string 51, appears in place of the main menu.
        Alert alert = (Alert) current();
        assertEquals("Warning", alert.getTitle());
        assertEquals(midlet.strings[51], alert.getString());
    }

    @Test
    public void settingsRecordRoundTripKeepsTheTrialFlagOnlyInMode2() throws Exception {
        toMenu();
        List speed = (List) field(midlet, "cruiseControlList");
        List size = (List) field(midlet, "graphicsList");
        // Distinct values are packed, then overwritten, and unpack must bring each one back.
        midlet.unlockedLevel = 37;
        midlet.currentLevel = 35;
        speed.setSelectedIndex(1, true);
        size.setSelectedIndex(4, true);
        midlet.packSettings(true);
        midlet.unlockedLevel = 1;
        midlet.currentLevel = 1;
        speed.setSelectedIndex(0, true);
        size.setSelectedIndex(0, true);
        midlet.unpackSettings();
        assertEquals(37, midlet.unlockedLevel);
        assertEquals(35, midlet.currentLevel);
        assertEquals(1, speed.getSelectedIndex());
        assertEquals(4, size.getSelectedIndex());
        assertTrue(midlet.unlocked);
        // The test name ties the kept flag to mode 2. With mode 1, unpacking must clear unlocked.
        midlet.mode = 1;
        midlet.unpackSettings();
        assertFalse(midlet.unlocked);
    }

    @Test
    public void robotsAtTheExitFirstKeepTheLevel() throws Exception {
        final MazeCanvas game = newGame();
        key('4');
        PlayField world = (PlayField) field(game, "playField");
        int exitX = (intField(game, "startCol") << 8) + 192;
        int exitY = (intField(game, "startRow") << 8) + 128;
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        // Positions are set while the game is paused, so no frame runs between the robot and
        // player moves.
        host.pauseApp();
        Thread.sleep(50); // the frame under way ends
        // Both robots and the player are placed on the exit point that
        // reachingTheExitBeforeTheRobotsRaisesTheLevel also uses.
        world.setRobotPosition(0, exitX, exitY);
        world.setRobotPosition(1, exitX, exitY);
        world.view.posX = exitX;
        world.view.posY = exitY;
        host.startApp();
        // needsRestart together with a new splash means the same maze is played again: the level
        // stays 1 and nothing is unlocked.
        waitFor("the next maze", () -> (Boolean) field(game, "needsRestart") && game.splashing);
        assertFalse((Boolean) field(game, "solvedFlag"));
        assertEquals(1, game.level);
        assertEquals(1, midlet.unlockedLevel);
    }
}
