import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs StrangeMaze in MicroEmulator inside the test JVM and drives it as a person does. */
abstract class MidletHarness {
    StrangeMaze midlet;

    /** The host starts the MIDlet: a new emulator with an empty memory record store. */
    void start() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "StrangeMaze" });
        midlet = (StrangeMaze) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and takes the intro's command once the demo shows it. */
    List toMenu() throws Exception {
        start();
        return leaveIntro();
    }

    List leaveIntro() throws Exception {
        final MazeCanvas intro = canvas();
        waitFor("the intro's command", () -> (Boolean) field(intro, "commandAdded"));
        command("titleCommand");
        return (List) field(midlet, "mainMenu");
    }

    /** Starts a new game and waits until its "Level 1" splash is over. */
    MazeCanvas newGame() throws Exception {
        toMenu();
        select(0);
        final MazeCanvas game = canvas();
        waitFor("the level splash to end", () -> !game.splashing);
        return game;
    }

    @After
    public void stop() {
        if (midlet != null) {
            midlet.destroyApp(true);
        }
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    MazeCanvas canvas() throws Exception {
        waitFor("the game canvas", () -> current() instanceof MazeCanvas);
        return (MazeCanvas) current();
    }

    DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Fires one of the MIDlet's own commands on the current screen; returns the next screen. */
    Displayable command(String name) throws Exception {
        return act((Command) field(midlet, name), current());
    }

    /** Picks an item of the current list; returns the next screen. */
    Displayable select(int index) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        return act(List.SELECT_COMMAND, list);
    }

    private Displayable act(Command command, final Displayable screen) throws Exception {
        host().commandAction(command, screen);
        waitFor("the next screen", () -> current() != screen);
        return current();
    }

    void key(int code) {
        host().keyPressed(code);
        host().keyReleased(code);
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int intField(Object owner, String name) throws Exception {
        return (Integer) field(owner, name);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
