/*
 * Drives the StrangeMaze MIDlet end to end through MidletHarness, with one test for each job: the
 * intro and main menu, play, level progress, level choice, settings, instructions, about,
 * activation, saving on exit, and pause. Each test starts a fresh headless emulator. It moves
 * between screens by firing the MIDlet's own commands or list selections, then polls with waitFor,
 * because screens and game state change asynchronously. Private fields of the MIDlet and canvas
 * are read by reflection through field and intField, so renaming any of them breaks these tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** One test for each job of shared/JOBS.md, through the MIDlet as MicroEmulator runs it. */
public class JobsTest extends MidletHarness {

    /**
     * Copies each entry's text in list order so that a whole menu can be compared at once.
     */
    static String[] items(List list) {
        String[] texts = new String[list.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = list.getString(i);
        }
        return texts;
    }

    /**
     * Joins the texts of every item in order. Each item is cast to StringItem, so a form holding
     * any other kind of item throws ClassCastException.
     */
    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void startShowsTheIntroThenTheMainMenu() throws Exception {
        start();
        final MazeCanvas intro = canvas();
        assertTrue(intro.introMode && intro.racing && intro.robotCamera);
        // Painting is checked only once the intro has added its command and the MIDlet reports its
        // benchmark done.
        waitFor("the demo", () -> (Boolean) field(intro, "commandAdded") && midlet.benchmarked);
        // the title, drawn in white, over the coloured 3D view
        Image frame = Image.createImage(intro.getWidth(), intro.getHeight());
        intro.paint(frame.getGraphics());
        // Samples a band at the top of the frame one default-font line high. The 0xFFFFFF mask
        // ignores alpha, so only pure white counts.
        int[] top = new int[intro.getWidth() * Font.getDefaultFont().getHeight()];
        frame.getRGB(top, 0, intro.getWidth(), 0, 0, intro.getWidth(), top.length / intro.getWidth());
        int white = 0;
        for (int pixel : top) {
            white += (pixel & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        assertTrue("title pixels", white > 20);

        List menu = leaveIntro();
        assertSame(menu, current());
        assertEquals("StrangeMaze 3D", menu.getTitle());
        assertArrayEquals(new String[] { "New game", "Level", "Settings", "Instructions", "About", "Activate" }, items(menu));
        // Because the store is opened without create, leaving the intro must already have written
        // store "D" with exactly one record.
        RecordStore store = RecordStore.openRecordStore("D", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void newGameMovesTurnsShowsTheMapAndQuits() throws Exception {
        final MazeCanvas game = newGame();
        assertFalse(game.introMode);
        assertEquals(1, game.level);
        final PlayField world = (PlayField) field(game, "playField");
        final HorizonView view = world.view;
        // These are snapshots taken before any key, and each waitFor below compares against them.
        final int x = view.posX;
        final int heading = view.heading;
        final int robot = world.getRobotX(0);
        final int otherRobot = world.getRobotX(1);
        key('2'); // forward, kept by cruise control
        waitFor("the player to move", () -> view.posX > x);
        // Per the instructions screen, '6' turns right and '5' shows the map and stops.
        key('6');
        waitFor("the player to turn", () -> view.heading != heading);
        waitFor("the robots to walk", () -> world.getRobotX(0) != robot && world.getRobotX(1) != otherRobot);
        key('5');
        // viewActive turning false means the map has replaced the 3D view.
        waitFor("the map", () -> !(Boolean) field(game, "viewActive"));

        // Starting from the map must stop the game and show string 64 of the table, and that
        // form's back command must lead to the main menu.
        Form trialNotice = (Form) command("startCommand");
        assertFalse((Boolean) field(game, "running"));
        assertEquals(midlet.strings[64], text(trialNotice));
        assertSame(field(midlet, "mainMenu"), command("infoBackCommand"));
    }

    @Test
    public void reachingTheExitBeforeTheRobotsRaisesTheLevel() throws Exception {
        final MazeCanvas game = newGame();
        key('4'); // the game starts moving
        HorizonView view = ((PlayField) field(game, "playField")).view;
        // With 256-unit tiles, this point lies a quarter-tile (64 units) short of the far x edge
        // and half-way down cell (startCol, startRow). The robots test treats the same point as
        // the exit.
        view.posY = (intField(game, "startRow") << 8) + 128;
        view.posX = (intField(game, "startCol") << 8) + 192;
        // Reaching the exit first must raise the level and both stored levels to 2 and show the
        // next splash.
        waitFor("the next maze", () -> game.level == 2 && game.splashing);
        assertTrue((Boolean) field(game, "solvedFlag"));
        assertEquals(2, midlet.unlockedLevel);
        assertEquals(2, midlet.currentLevel);
    }

    @Test
    public void choosingALevelStartsItAndTheTrialEndsItAboveLevelTwo() throws Exception {
        toMenu();
        // Ten groups of ten levels. On a fresh store the first group carries the star and the last
        // does not.
        List groups = (List) select(1);
        assertEquals("Level", groups.getTitle());
        assertEquals(10, groups.size());
        assertEquals("Level 1-10 *", groups.getString(0));
        assertEquals("Level 91-100", groups.getString(9));
        // Group index 1 lists levels 11 to 20, so item 4 below starts level 15.
        List levels = (List) select(1);
        assertEquals("Level 11", levels.getString(0));
        assertEquals("Level 20", levels.getString(9));
        select(4);
        MazeCanvas game = canvas();
        assertEquals(15, game.level);
        key('2');
        waitFor("the trial notice", () -> current() instanceof Form);
        assertEquals(midlet.strings[64], text((Form) current()));
    }

    /**
     * Opens one setting, picks a choice and checks the confirming Alert. The alert is never
     * dismissed, so it must return to the settings list by itself before waitFor gives up.
     */
    void pick(int setting, int choice, String title, String confirmation) throws Exception {
        final List settings = (List) current();
        select(setting);
        Alert alert = (Alert) select(choice);
        assertEquals(title, alert.getTitle());
        assertEquals(confirmation, alert.getString());
        waitFor("the settings list", () -> current() == settings);
    }

    @Test
    public void settingsAreConfirmedKeptAndUsedByTheNextGame() throws Exception {
        toMenu();
        List settings = (List) select(2);
        assertArrayEquals(new String[] { "Cruise control", "Game mode", "Graphics" }, items(settings));
        pick(0, 1, "Cruise control", "Setting: Off\nselected.");
        pick(1, 1, "Game mode", "Setting: Practice\nselected.");
        pick(2, 4, "Graphics", "Setting: 5 Highest\nselected.");
        // A pause and resume, as the host would send them.
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        host.pauseApp();
        host.startApp(); // a resume keeps the last kept choice
        List graphics = (List) select(2);
        // An unconfirmed selection followed by back must be undone, restoring index 4, the last
        // confirmed choice.
        graphics.setSelectedIndex(0, true);
        command("graphicsBackCommand");
        assertEquals(4, graphics.getSelectedIndex());

        command("settingsBackCommand");
        // The new game must use all three choices: cruise control Off, Practice (racing false),
        // and step 1 for the highest graphics.
        select(0);
        MazeCanvas game = canvas();
        assertFalse(game.cruiseControl);
        assertFalse(game.racing);
        assertEquals(1, ((PlayField) field(game, "playField")).step);
    }

    @Test
    public void instructionsListTheKeys() throws Exception {
        toMenu();
        Form form = (Form) select(3);
        assertEquals("Instructions", form.getTitle());
        // The text must match exactly, including the final newline.
        assertEquals("2 forward+faster\n8 reverse+faster\n4 left\n6 right\n5 map+stop\n"
                + "Race to maze exit.\nBeat robots to progress to next level.\n", text(form));
    }

    @Test
    public void aboutShowsVersionAndTheIntrosBenchmark() throws Exception {
        start();
        waitFor("the benchmark", () -> midlet.benchmarked);
        leaveIntro();
        Form form = (Form) select(4);
        assertEquals("About", form.getTitle());
        String text = text(form);
        assertTrue(text, text.startsWith("StrangeMaze 3D\nv1.1.2\nDeveloped by gamestudio.example\n"
                + "Race two robots through 100 mazes.\n(c) 2003 Sample Studio\n"));
        // (?s) lets . span newlines. The benchmark block must end the text, with a whole-number
        // FPS, a size of 176x176 and a final N.
        assertTrue(text, text.matches("(?s).*\nBenchmark\nFPS = [0-9]+\nSize = 176x176\nN"));
    }

    @Test
    public void activationRefusesAnEmptyOrWrongCode() throws Exception {
        List menu = toMenu();
        // Each code needs the text box reopened, because the dismissed alert returns to the main
        // menu.
        for (String code : new String[] { "", "0123456789" }) {
            TextBox box = (TextBox) select(5);
            assertEquals("Activation code", box.getTitle());
            box.setString(code);
            Alert alert = (Alert) command("activateCommand");
            assertEquals("StrangeMaze 3D", alert.getTitle());
            assertEquals("Invalid activation code.", alert.getString());
            host().commandAction(Alert.DISMISS_COMMAND, alert);
            waitFor("the menu", () -> current() == menu);
        }
        assertTrue(midlet.unlocked);
    }

    @Test
    public void exitSavesWhatTheNextStartRestores() throws Exception {
        List menu = toMenu();
        select(2);
        pick(0, 1, "Cruise control", "Setting: Off\nselected.");
        command("settingsBackCommand");
        midlet.unlockedLevel = 12; // as if played that far
        midlet.currentLevel = 14;
        final StrangeMaze first = midlet;
        // Exit is fired on the menu, and the wait lasts until the bridge no longer reports this
        // instance.
        host().commandAction((javax.microedition.lcdui.Command) field(midlet, "exitCommand"), menu);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != first);

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = (StrangeMaze) MIDletBridge.getCurrentMIDlet();
        assertNotEquals(first, midlet);
        leaveIntro();
        assertEquals(12, midlet.unlockedLevel);
        assertEquals(14, midlet.currentLevel);
        // The changed cruise setting comes back as 1, while the untouched game mode and graphics
        // keep their defaults, 0 and 2.
        assertEquals(1, ((List) field(midlet, "cruiseControlList")).getSelectedIndex());
        assertEquals(0, ((List) field(midlet, "gameModeList")).getSelectedIndex());
        assertEquals(2, ((List) field(midlet, "graphicsList")).getSelectedIndex());
        assertTrue(midlet.unlocked);
        // With unlockedLevel 12 the star moves to the group for levels 11 to 20.
        assertEquals("Level 11-20 *", ((List) field(midlet, "groupList")).getString(1));
    }

    @Test
    public void pauseStopsTheGameAndResumeGoesOn() throws Exception {
        MazeCanvas game = newGame();
        key('4');
        final PlayField world = (PlayField) field(game, "playField");
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        host.pauseApp();
        // The first sleep lets a frame already under way finish. After that, the robots must not
        // move for 300 ms.
        Thread.sleep(100);
        final int x = world.getRobotX(0);
        final int y = world.getRobotY(0);
        Thread.sleep(300);
        assertEquals(x, world.getRobotX(0));
        assertEquals(y, world.getRobotY(0));
        host.startApp();
        // After resume, either coordinate changing shows the robots walk on.
        waitFor("the robots to walk on", () -> world.getRobotX(0) != x || world.getRobotY(0) != y);
    }
}
