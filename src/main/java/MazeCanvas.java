/*
 * Runs a MIDP maze game on a Canvas with its own game thread. start() fills the speed table and
 * calls setupLevel, which sizes the maze from the level and the screen, builds a MazeGenerator
 * grid and a PlayField, and places two robots and the viewer; launchThread then creates the
 * CanvasBuffer and starts run(). Each turn of run() turns the key flags written by keyPressed and
 * keyReleased into motion, or steers the camera along robot 1. It also steps both robots between
 * waypoints picked by the generator and, when the viewer reaches the exit cell, raises level and
 * calls setupLevel again. drawFrame paints the splash, the 3D view and an overhead map from this
 * shared state; paint() calls it when the buffer is double buffered and run() calls it otherwise.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * run() holds no lock of its own, so it serialises with the UI thread's paint and key callbacks
 * only through the synchronized helpers it calls, updateKeyState and drawFrame.
 */
class MazeCanvas extends Canvas implements Runnable {
    private boolean gameOver = false;
    /**
     * Set once run() has added the soft-key commands, so they are added at most once for this
     * canvas.
     */
    private boolean commandAdded = false;
    /**
     * Created in launchThread; paint() and run() both draw through it, so start() has to run
     * before either needs it.
     */
    private CanvasBuffer canvasBuffer;
    public boolean fastMode = false;
    public boolean hintsEnabled = false;
    public StrangeMaze midlet;
    /**
     * While true, run() does no game work and only sleeps 1 ms per loop turn; stopGame sets it.
     */
    public boolean paused = false;

    /**
     * True while a level splash is shown; drawFrame clears it once now passes deadline + 1000 ms,
     * and run() sets it again on each level change.
     */
    public boolean splashing = false;

    public boolean maxLevel = false;
    /**
     * When set, the view rides robot 1 instead of following player input, and the map is shown for
     * the first seconds of each level.
     */
    public boolean robotCamera = false;
    /**
     * In intro mode the splash shows logo images, the map is not drawn, a notice string is
     * overlaid on the view, and run() times frames to set midlet.fpsTimesTen.
     */
    public boolean introMode = false;

    /**
     * Set when an intro splash ends; it keeps the 3D view forced on and makes the next key press
     * send titleCommand.
     */
    private boolean finishing = false;
    /**
     * When true the two robots move through the maze and appear on the map; when false they are
     * placed at 0,0 with zero step and run() leaves them alone.
     */
    public boolean racing = true;
    /**
     * Index into speedTable chosen from level in setupLevel: 0 below level 10, 1 from 10, 2 from
     * 20, 3 from 30.
     */
    public int speedTier = 0;
    /**
     * Values 0 to 4 are mapped in setupLevel to PlayField.step 8, 6, 4, 2 and 1; any other value
     * leaves step unchanged.
     */
    public int graphicsSetting = 0;
    /**
     * When set, the forward and back keys nudge moveDir by one within -2..2, and updateKeyState
     * stops resetting it, so motion carries on without a key held.
     */
    public boolean cruiseControl = false;

    /**
     * Counts frames on which drawFrame shows the level banner; run() clears it on each level
     * change.
     */
    private int idleTicks = 0;
    private boolean doubleBuffered;

    /**
     * Makes the splash code clear the panel once; setupLevel sets it for every new level.
     */
    private boolean needsClear = true;
    private boolean dirty = true;
    /**
     * Consumed by drawFrame: when set, the whole canvas is painted white and both viewDrawn and
     * mapDrawn are reset.
     */
    public boolean needsFullRedraw = true;
    /**
     * True once drawMap has painted the static walls; clearing it makes the next drawMap call
     * repaint the whole map.
     */
    public boolean mapDrawn = false;
    /**
     * True once the 3D view has been painted while the map is showing, so that view is drawn only
     * once until this is reset.
     */
    public boolean viewDrawn = false;
    private long frameDelay = 100L;

    /**
     * Current time in ms, written by run() each frame and by launchThread, and read by drawFrame
     * for splash timing and the map blink.
     */
    private long now;
    private boolean solved = false;
    /**
     * Keeps the outcome of the last finished level so the next splash can pick its message.
     */
    private boolean solvedFlag = false;
    private static final byte DIR_NORTH = 0;
    private static final byte DIR_EAST = 1;
    private static final byte DIR_SOUTH = 2;
    private static final byte DIR_WEST = 3;
    /**
     * Filled in start() with 8, 16, 32, 64, 128; every entry divides 256, the size of one cell in
     * position units.
     */
    private int[] speedTable = new int[5];
    /**
     * Robot step per frame in position units, taken from speedTable by setupLevel.
     */
    private int moveSpeed = 1;
    /**
     * Heading change per frame when the camera follows robot 1.
     */
    private int turnSpeed = 300;
    /**
     * Robot 0's next waypoint and per-frame step, in the same 256-per-cell units as robot
     * positions; run() copies them into locals and reloads them after each setupLevel.
     */
    private int robotTargetX;
    private int robotTargetY;
    private int robotStepX;
    private int robotStepY;
    /**
     * The same waypoint and step for robot 1.
     */
    private int altRobotTargetX;
    private int altRobotTargetY;
    private int altRobotStepX;
    private int altRobotStepY;
    private boolean needsRestart = false;
    private long lastTime = 0L;
    /**
     * Time in ms at which the splash switches from the result message to the level banner;
     * drawFrame ends the splash one second after it.
     */
    private long deadline;

    // level
    public int level;
    /**
     * Maze size in cells as given to the generator; the PlayField grid is two cells larger in each
     * direction.
     */
    private int cols;
    private int rows;
    /**
     * The cell run() tests to end the level, set in setupLevel to column cols + 1 and row rows.
     */
    private int startCol = -1;
    private int startRow = -1;
    private int moveCount = 0;
    private int bonus = 0;
    private int hintCount = 0;
    private int score = 0;
    /**
     * True repaints the 3D view on every frame; false paints the view once and draws the overhead
     * map over it each frame.
     */
    private boolean viewActive = false;

    /**
     * Chooses colour images and palettes; colorCount is only passed on to PlayField.
     */
    private boolean colorDisplay;
    private int colorCount;
    /**
     * Rebuilt by each setupLevel, which releases the previous one first.
     */
    private PlayField playField;
    /**
     * Holds the maze grid and both robots' cell positions and finish and turn state; replaced on
     * each setupLevel.
     */
    private MazeGenerator generator;
    private Image logoImage = null;
    private Image backgroundImage = null;
    /**
     * Corner decoration for the level splash, reloaded per level; stays null if loading fails, and
     * the splash then skips it.
     */
    private Image titleImage;
    private Random rng = new Random();
    public int width;
    public int height;
    /**
     * Area of the 3D view: full width, height width * 10 / 12 capped at the screen height and at
     * 250, placed at the bottom of the screen.
     */
    private int panelWidth;
    private int panelHeight;
    private int panelY = 0;
    private int panelX = 0;
    /**
     * Signed input intent from -2 to 2, positive meaning forward or right; run() multiplies it by
     * the frame's move or turn amount.
     */
    private int turnDir = 0;
    private int moveDir = 0;
    /**
     * Loop flag for run(); paint and drawFrame do nothing while it is false.
     */
    private boolean running = false;
    private static final int BOARD_MARGIN = 20;
    private static final byte WALL_EAST = 1;
    private static final byte WALL_SOUTH = 2;

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    /**
     * Raw key codes for forward, back, turn left, turn right and view toggle, in that index order;
     * the two flag arrays below use the same indices.
     */
    private int[] keyCodes = new int[] { 50, 56, 52, 54, 53 };
    private int keyCount = keyCodes.length;
    /**
     * pressed[i] asks updateKeyState to act on key i, and released[i] says the key is up; after
     * one frame of action a released key's pressed flag clears while a held one stays set.
     */
    private boolean[] keyPressedFlags = new boolean[keyCount];
    private boolean[] keyReleasedFlags = new boolean[keyCount];

    /**
     * Only records the display abilities; sizes, maze and thread are set up later by start().
     */
    public MazeCanvas(boolean colorDisplay, int colorCount) {
        this.colorDisplay = colorDisplay;
        this.colorCount = colorCount;
        doubleBuffered = isDoubleBuffered();
    }

    /**
     * Builds the speed table, the first level and the splash deadline, then starts the game
     * thread. Outside intro mode the deadline equals the current time, so the splash goes straight
     * to the level banner for one second; intro mode gets 2 extra seconds.
     */
    public final void start() {
        // Doubling from 8 gives 8, 16, 32, 64, 128 across the five entries.
        int speed = 8;
        for (int i = 0; i < speedTable.length; ++i) {
            speedTable[i] = speed;
            speed <<= 1;
        }

        setupLevel();
        deadline = System.currentTimeMillis() + (introMode ? 2000L : 0L);
        launchThread();
    }

    /**
     * Clearing running makes run() leave at its next loop test; paint and drawFrame then return at
     * once, and paused keeps a turn already under way from doing game work.
     */
    public final void stopGame() {
        try {
            paused = true;
            splashing = true;
            running = false;
            Thread.yield();
        } catch (Exception exception) {
        }
    }

    /**
     * Called on the UI thread. canvasBuffer.isDoubleBuffered() decides where drawing happens: when
     * true the frame is drawn here into canvasBuffer.graphics, when false run() draws it itself;
     * flush() follows in both cases. Exceptions end this paint quietly.
     */
    public final synchronized void paint(Graphics graphics) {
        if (!running) {
            return;
        }
        try {
            canvasBuffer.setTarget(graphics);
            if (canvasBuffer.isDoubleBuffered()) {
                drawFrame(canvasBuffer.graphics);
            }
            canvasBuffer.flush();
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Draws one frame in stages: an optional full clear, the splash while splashing, then the 3D
     * view and the map, then the intro notice. It returns after the splash stage unless the splash
     * has just ended or finishing is set.
     */
    private final synchronized void drawFrame(Graphics graphics) {
        int canvasWidth = width;
        int canvasHeight = height;
        boolean showNotice = false;
        String text = "";
        int colorWhite = 0xFFFFFF;
        int colorBlack = 0x000000;
        PlayField world = playField;
        if (!running) {
            return;
        }
        try {
            // Wipes the whole canvas and forces both the view and the map to be repainted later in
            // this same call.
            if (needsFullRedraw) {
                graphics.setColor(colorWhite);
                graphics.fillRect(0, 0, width, height);
                graphics.setColor(colorBlack);
                needsFullRedraw = false;
                viewDrawn = false;
                mapDrawn = false;
            }
            if (splashing) {
                // The splash lasts until one second past deadline; after that splashing is cleared
                // and the game view is drawn below in the same call, with intro mode moving to
                // finishing.
                if (now < deadline + 1000L) {
                    if (introMode) {
                        // Drops any translation left from earlier drawing so splash coordinates
                        // are absolute.
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        if (needsClear) {
                            graphics.setColor(colorWhite);
                            graphics.fillRect(0, 0, panelWidth, panelHeight);
                            needsClear = false;
                        }
                        graphics.setColor(colorBlack);
                        int fontHeight = graphics.getFont().getHeight();
                        // Logo and background are loaded once and then kept; colour screens pick a
                        // logo by panel width (below 116, below 145, or wider), mono screens use
                        // one fixed image, and a second image is tried if the logo still failed to
                        // load.
                        if (logoImage == null) {
                            try {
                                if (colorDisplay) {
                                    if (panelWidth < 145) {
                                        logoImage = Image.createImage(panelWidth < 116 ? "/v96.png" : "/v116.png");
                                    } else {
                                        logoImage = Image.createImage("/v145.png");
                                    }
                                } else {
                                    logoImage = Image.createImage("/v86m.png");
                                }
                                backgroundImage = Image.createImage("/b.png");
                            } catch (Exception exception) {
                            }
                            if (logoImage == null) {
                                try {
                                    logoImage = Image.createImage("/l.png");
                                } catch (Exception exception) {
                                }
                            }
                        }
                        // The background image is tiled in 32-pixel steps over the screen; without
                        // it the screen is filled with a colour parsed from a midlet string.
                        if (backgroundImage != null) {
                            for (int x = 0; x < width; x += 32) {
                                for (int y = 0; y < height; y += 32) {
                                    graphics.drawImage(backgroundImage, x, y, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        } else {
                            graphics.setColor(Integer.parseInt(midlet.strings[55]));
                            graphics.fillRect(0, 0, width, height);
                        }
                        graphics.setColor(colorBlack);
                        int logoTop;
                        // Centres the logo in the panel with 2 spare pixels; e.g. panelHeight 100
                        // and a 40-pixel logo give logoTop (100 - 42) / 2 = 29.
                        if (logoImage != null) {
                            int logoX = (panelWidth - logoImage.getWidth()) / 2;
                            logoTop = (panelHeight - (logoImage.getHeight() + 2)) / 2;
                            graphics.drawImage(logoImage, logoX, logoTop, Graphics.TOP | Graphics.LEFT);
                        } else {
                            int logoX = (panelWidth - 61) / 2;
                            logoTop = (panelHeight - (25 + fontHeight + 2)) / 2;
                        }
                        int textY = logoTop + 29;
                    } else {
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        // Outside intro mode the screen is cleared on every frame once now reaches
                        // deadline, and once before that.
                        if (now >= deadline || needsClear) {
                            graphics.setColor(colorWhite);
                            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                            needsClear = false;
                        }
                        graphics.setColor(colorBlack);
                        // Stamps the title image in all four corners, inset one pixel from the
                        // right and bottom edges.
                        if (titleImage != null) {
                            graphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(titleImage, canvasWidth - titleImage.getWidth() - 1, 0, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(titleImage, 0, canvasHeight - titleImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(titleImage, canvasWidth - titleImage.getWidth() - 1, canvasHeight - titleImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
                        }
                        Font bodyFont = graphics.getFont();
                        int fontHeight = bodyFont.getHeight();
                        // Centres two text lines with a 3-pixel gap; >> binds looser than -, so
                        // the whole difference is halved, e.g. height 200 and font height 14 give
                        // (200 - 31) >> 1 = 84.
                        int startY = canvasHeight - (fontHeight * 2 + 3) >> 1;
                        // Before deadline the outcome of the previous level is shown, picked by
                        // solvedFlag and the mode; after it, the level number and a racing or
                        // non-racing line are shown.
                        if (now < deadline) {
                            String line;
                            if (racing || robotCamera) {
                                line = solvedFlag ? midlet.strings[5] : midlet.strings[8];
                            } else {
                                line = midlet.strings[7];
                            }
                            drawCenteredText(graphics, bodyFont, line, startY);
                            startY += fontHeight + 3;
                            line = solvedFlag ? midlet.strings[6] : midlet.strings[9];
                            drawCenteredText(graphics, bodyFont, line, startY);
                            startY += fontHeight + 3;
                        } else {
                            String line;
                            idleTicks++;
                            line = midlet.strings[12];
                            drawCenteredText(graphics, bodyFont, new StringBuffer().append(line).append(level).toString(), startY);
                            startY += fontHeight + 3;
                            line = racing ? midlet.strings[27] : midlet.strings[28];
                            drawCenteredText(graphics, bodyFont, line, startY);
                        }
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                    }
                } else {
                    // The splash is over; in intro mode finishing keeps the view forced on from
                    // here.
                    splashing = false;
                    if (introMode) {
                        finishing = true;
                    }
                }
            }
            // While the splash is still up nothing else is drawn, unless finishing lets the view
            // through.
            if (splashing && !finishing) {
                return;
            }
            // paint(graphics, canvasHeight) runs at the screen origin and paint(graphics) at the
            // panel origin (panelX, panelY); each translate subtracts the current translation so
            // its target is absolute.
            if (viewActive) {
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                world.paint(graphics, canvasHeight);
                graphics.translate(panelX - graphics.getTranslateX(), panelY - graphics.getTranslateY());
                world.paint(graphics);
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            } else {
                // With the map showing, the 3D view is painted only once and the map is drawn over
                // it every frame; intro mode draws no map.
                if (!viewDrawn) {
                    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                    world.paint(graphics, canvasHeight);
                    graphics.translate(panelX - graphics.getTranslateX(), panelY - graphics.getTranslateY());
                    world.paint(graphics);
                    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                    viewDrawn = true;
                }
                if (!introMode) {
                    drawMap(graphics, cols, rows, generator.grid);
                }
            }
            if (introMode) {
                text = midlet.strings[56];
                showNotice = true;
            }
            // The notice is drawn in black one pixel down and right, then in white on colour
            // screens, giving a shadowed line centred in the panel width.
            if (showNotice) {
                graphics.translate(-graphics.getTranslateX(), graphics.getTranslateY());
                Font textFont = graphics.getFont();
                int textHeight = textFont.getHeight() + 2;
                int textWidth = textFont.stringWidth(text) + 2;
                graphics.setColor(colorBlack);
                graphics.drawString(text, (panelWidth - textWidth >> 1) + 1, 1, Graphics.TOP | Graphics.LEFT);
                if (colorDisplay) {
                    graphics.setColor(colorWhite);
                    graphics.drawString(text, panelWidth - textWidth >> 1, 0, Graphics.TOP | Graphics.LEFT);
                }
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            }
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Centres text in the panel using the same +2 and +1 as the notice, e.g. panelWidth 128 and a
     * 40-pixel text give (128 - 42) >> 1 + 1 = 44.
     */
    private final void drawCenteredText(Graphics graphics, Font font, String text, int y) {
        int textWidth = font.stringWidth(text) + 2;
        graphics.drawString(text, (panelWidth - textWidth >> 1) + 1, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The buffer is created before running is set, so paint never reaches a null buffer once
     * running is true; the calling thread drops to minimum priority and run() raises its own
     * thread to maximum.
     */
    private final void launchThread() {
        canvasBuffer = new CanvasBuffer(this);
        now = System.currentTimeMillis();
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        running = true;
        new Thread(this).start();
    }

    /**
     * Rebuilds everything for the current level: clamps level to 1..100, frees the old field,
     * sizes the maze from level and screen, builds generator and PlayField, copies walls and
     * colours, and places both robots and the viewer. Each object and start value is new
     * afterwards, so run() reloads its cached locals after calling this.
     */
    private final void setupLevel() {
        if (level == 0) {
            level = 1;
        }
        if (level > 100) {
            level = 100;
        }
        // References to the previous level's objects are dropped before System.gc() so that memory
        // can be reclaimed before new images and arrays are allocated.
        generator = null;
        if (playField != null) {
            playField.release();
        }
        playField = null;
        titleImage = null;
        System.gc();
        try {
            titleImage = Image.createImage("/s.png");
        } catch (Exception exception) {
        }
        splashing = true;
        // width and height keep the full canvas size; panelWidth and panelHeight are recomputed
        // just below.
        panelWidth = width = getWidth();
        panelHeight = height = getHeight();
        if (robotCamera) {
            viewActive = true;
        }
        panelWidth = width;
        // e.g. width 176 gives panelHeight 176 * 10 / 12 = 146, then capped at the screen height
        // and at 250.
        panelHeight = panelWidth * 10 / 12;
        if (panelHeight > height) {
            panelHeight = height;
        }
        if (panelHeight > 250) {
            panelHeight = 250;
        }
        panelX = 0;
        panelY = height - panelHeight;
        // Growth starts from 1 column and 2 rows; each pass of the loop adds one cell to a
        // dimension, so larger levels get larger mazes until the screen limits are met.
        cols = 1;
        rows = 2;
        boolean colCapped = false;
        boolean rowCapped = false;
        boolean colLimited = false;
        boolean rowLimited = false;
        // grow the maze by one column or row per level until the screen limits are reached
        int step = 1;
        // Capped flags mark a dimension that reached the half-screen size used for the doubled
        // map; Limited flags mark one that no longer fits at 3 pixels per cell. While neither or
        // both dimensions are capped, odd steps add a column and even steps a row; e.g. width 176
        // gives cols 2, rows 2 at level 1 and cols 3, rows 3 at level 3.
        while (step <= level) {
            if (rowCapped && colCapped) {
                if (!rowLimited && !colLimited) {
                    if (step % 2 == 1) {
                        ++cols;
                    } else {
                        ++rows;
                    }
                } else if (rowLimited) {
                    ++cols;
                } else {
                    ++rows;
                }
            } else if (!rowCapped && !colCapped) {
                if (step % 2 == 1) {
                    ++cols;
                } else {
                    ++rows;
                }
            } else if (rowCapped) {
                ++cols;
            } else {
                ++rows;
            }
            // When columns hit the half-screen size first, the column just added is handed to
            // rows; e.g. width 176 reaches (28 + 2) * 3 = 90 >= 88 at cols 28, which becomes cols
            // 27 with one more row.
            if (!colCapped && (cols + 2) * 3 >= width >> 1) {
                if (!rowCapped) {
                    --cols;
                    ++rows;
                }
                colCapped = true;
            }
            if (!rowCapped && (rows + 1) * 3 >= height >> 1) {
                if (!colCapped) {
                    --rows;
                    ++cols;
                }
                rowCapped = true;
            }
            // The same trade at the full screen size: past this point one more column would not
            // fit even at 3 pixels per cell.
            if (!colLimited && (cols + 2) * 3 > width) {
                if (!rowLimited) {
                    --cols;
                    ++rows;
                }
                colLimited = true;
            }
            if (!rowLimited && (rows + 1) * 3 > height) {
                if (!colLimited) {
                    --rows;
                    ++cols;
                }
                rowLimited = true;
            }
            ++step;
        }
        needsClear = true;
        dirty = true;
        playField = new PlayField(colorDisplay, colorCount);
        if (graphicsSetting == 0) {
            playField.step = 8;
        }
        if (graphicsSetting == 1) {
            playField.step = 6;
        }
        if (graphicsSetting == 2) {
            playField.step = 4;
        }
        if (graphicsSetting == 3) {
            playField.step = 2;
        }
        if (graphicsSetting == 4) {
            playField.step = 1;
        }
        // Final clamp so the field fits the panel at 3 pixels per cell, e.g. panelWidth 176 allows
        // at most 176 / 3 - 3 = 55 columns.
        if ((cols + 3) * 3 > panelWidth) {
            cols = panelWidth / 3 - 3;
        }
        if ((rows + 1) * 3 > panelHeight) {
            rows = panelHeight / 3 - 1;
        }
        // The field grid is two cells larger than the maze in each direction, giving a ring of
        // border cells around it.
        playField.init(cols + 2, rows + 2, 256, 196, panelWidth, panelHeight);
        generator = new MazeGenerator();
        generator.generate(cols, rows);
        if (introMode) {
            generator.grid[0][1] = 1;
        }
        setupField(cols, rows, generator.grid);
        // Column cols + 1 is the last index of the field grid, which is cols + 2 wide.
        startCol = cols + 1;
        startRow = rows;
        int key = 0;
        // All keys start not pressed and released, so input from the previous level does not carry
        // over.
        while (key < keyCount) {
            keyPressedFlags[key] = false;
            keyReleasedFlags[key] = true;
            ++key;
        }
        solved = false;
        // e.g. level 12 gives tier 1 and moveSpeed 16, while the first leg below tier 3 uses
        // baseSpeed speedTable[3] = 64.
        moveSpeed = speedTable[1];
        speedTier = 0;
        if (level >= 10) {
            speedTier = 1;
        }
        if (level >= 20) {
            speedTier = 2;
        }
        if (level >= 30) {
            speedTier = 3;
        }
        int baseSpeed = moveSpeed = speedTable[speedTier];
        if (speedTier < 3) {
            baseSpeed = speedTable[3];
        }
        generator.row = 1;
        generator.col = 1;
        // Robot 0 aims at the middle of its first cell in x (row * 256 + 128) and 64 into it in y;
        // robot 1 uses 192, or 128 when the camera rides it, so the two robots use different
        // offsets within a cell.
        robotTargetX = (generator.row << 8) + 128;
        robotTargetY = (generator.col << 8) + 64;
        generator.dir = 0;
        if (racing) {
            robotStepX = baseSpeed;
        } else {
            robotStepX = 0;
        }
        robotStepY = 0;
        generator.finished = false;
        generator.turning = false;
        if (racing) {
            // Robot 0 starts one cell before its first target (row - 1), so its first leg is
            // exactly 256 units; with racing off both robots sit at 0,0 with zero step.
            playField.setRobotPosition(0, (generator.row - 1 << 8) + 128, (generator.col << 8) + 64);
        } else {
            playField.setRobotPosition(0, 0, 0);
        }
        // With the camera on robot 1 it starts one row further back, at altRow 0, and runs in the
        // middle of its cell.
        generator.altRow = robotCamera ? 0 : 1;
        generator.altCol = 1;
        altRobotTargetX = (generator.altRow << 8) + 128;
        altRobotTargetY = (generator.altCol << 8) + (robotCamera ? 128 : 192);
        generator.altDir = 0;
        if (racing) {
            altRobotStepX = baseSpeed;
        } else {
            altRobotStepX = 0;
        }
        altRobotStepY = 0;
        generator.altFinished = false;
        generator.altTurning = false;
        if (racing) {
            playField.setRobotPosition(1, (generator.altRow - 1 << 8) + 128, (generator.altCol << 8) + (robotCamera ? 128 : 192));
        } else {
            playField.setRobotPosition(1, 0, 0);
        }
        // The viewer starts at heading 5400 at y 384, which is cell 1, and x 64 or 128, which is
        // cell 0.
        playField.buildSkyline();
        playField.view.heading = 5400;
        if (robotCamera) {
            playField.view.posX = 128;
        } else {
            playField.view.posX = 64;
        }
        playField.view.posY = 384;
        playField.update();
    }

    /**
     * Draws the overhead map at 3 pixels per cell, doubled when both dimensions fit in half the
     * screen. Walls are drawn only when mapDrawn is false; robot and player dots are drawn on
     * every call and blink, toggling every 512 ms.
     */
    private final void drawMap(Graphics graphics, int cols, int rows, byte[][] walls) {
        int accentColor = 16715520;
        int lightAccent = 4095;
        int colorWhite = 0xFFFFFF;
        int colorBlack = 0x000000;
        int gridWidth = cols + 1;
        int gridHeight = rows + 1;
        int scaleShift = 0;
        // This uses the same half-screen test as the Capped limits in setupLevel, so the maze size
        // that stops growing there is the largest one drawn at double scale.
        if ((this.cols + 2) * 3 < width >> 1 && (this.rows + 1) * 3 < height >> 1) {
            scaleShift = 1;
        }
        if (!mapDrawn) {
            graphics.setColor(colorWhite);
            // Clears the map area: 3 pixels per cell plus 6 across, doubled when scaleShift is 1.
            graphics.fillRect(0, 0, gridWidth * 3 + 6 << scaleShift, gridHeight * 3 << scaleShift);
            graphics.setColor(colorBlack);
            int cx = 0;
            while (cx <= gridWidth) {
                for (int cy = 0; cy <= gridHeight; ++cy) {
                    // Bit 1 draws a 3-pixel horizontal wall at the top of the cell and bit 2 a
                    // vertical one at its left; e.g. cx 2, cy 1 at scale 0 start at (7, 1).
                    int px = cx * 3 + 1 << scaleShift;
                    int py = cy * 3 - 2 << scaleShift;
                    if ((walls[cx][cy] & 1) == 1) {
                        graphics.drawLine(px, py, px + (3 << scaleShift), py);
                    }
                    if ((walls[cx][cy] & 2) == 2) {
                        graphics.drawLine(px, py, px, py + (3 << scaleShift));
                    }
                }
                ++cx;
            }
            mapDrawn = true;
        }
        // now >> 9 changes every 512 ms, so blink alternates between drawing the dots in colour
        // and in white.
        boolean blink = (now >> 9) % 2L == 0L;
        if (racing) {
            for (int i = 0; i < 2; ++i) {
                // Robot positions become cells through >> 8; robot 0 is drawn one pixel above
                // robot 1 (three at double scale), so both show when they share a cell.
                int robotX = playField.getRobotX(i);
                int robotY = playField.getRobotY(i);
                int colCell = robotX >> 8;
                int rowCell = robotY >> 8;
                int dotX = colCell * 3 + 2 << scaleShift;
                int dotY;
                int dotOffset;
                if (i == 0) {
                    dotY = rowCell * 3 - 1 << scaleShift;
                    dotOffset = -scaleShift;
                    if (blink) {
                        graphics.setColor(colorDisplay ? accentColor : colorBlack);
                    } else {
                        graphics.setColor(colorWhite);
                    }
                } else {
                    dotY = rowCell * 3 << scaleShift;
                    dotOffset = 0;
                    if (blink) {
                        graphics.setColor(colorDisplay ? lightAccent : colorBlack);
                    } else {
                        graphics.setColor(colorWhite);
                    }
                }
                graphics.fillRect(dotX - scaleShift, dotY + dotOffset, 1 + scaleShift, 1 + scaleShift);
            }
        }
        graphics.setColor(blink ? colorBlack : colorWhite);
        // The player's cell is drawn as a 2 by 2 dot, or 3 by 3 at double scale.
        int playerX = playField.view.posX;
        int playerY = playField.view.posY;
        int pCol = playerX >> 8;
        int pRow = playerY >> 8;
        int px = pCol * 3 + 2 << scaleShift;
        int py = pRow * 3 - 1 << scaleShift;
        if (0 == scaleShift) {
            graphics.fillRect(px, py, 2, 2);
        } else {
            graphics.fillRect(px, py, 3, 3);
        }
        graphics.setColor(colorBlack);
    }

    /**
     * Chooses the level's colours and copies the generator's wall bits into the PlayField. Colour
     * screens get fixed palettes on levels 1 to 3 and random ones otherwise; mono screens use
     * white everywhere except a black darkColor.
     */
    private final void setupField(int cols, int rows, byte[][] walls) {
        int[] shades = new int[] { 0, 36, 73, 109, 146, 182, 219, 255 };
        int red1 = 0;
        int green1 = 0;
        int blue1 = 0;
        int red2 = 0;
        int green2 = 0;
        int blue2 = 0;
        int shadeCount = shades.length;
        int spare = 0;
        int[] primaryColors = new int[] { 255, 7171510, 14380288, 36, 9568256 };
        int[] secondaryColors = new int[] { 16730368, 9587017, 11946313, 9289, 11946240 };
        int[] tertiaryColors = new int[] { 27904, 4802962, 2387236, 4802925, 14380288 };
        int edgeMarkA = 1;
        int edgeMarkB = 2;
        int colorWhite = 0xFFFFFF;
        int colorBlack = 0x000000;
        int gridWidth = cols + 1;
        int gridHeight = rows + 1;
        // Seeded from the clock, so the random palettes differ from run to run.
        rng.setSeed(System.currentTimeMillis());
        if (colorDisplay) {
            // A roll of 5 is folded to 0, so palette 0 comes up twice as often as each of the
            // others.
            int pick = Math.abs(rng.nextInt()) % 6;
            if (pick > 4) {
                pick = 0;
            }
            // Levels 1 and 3 swap palettes 0 and 2 depending on robotCamera; level 2 always uses
            // palette 1.
            if (level == 1 && robotCamera || level == 3 && !robotCamera) {
                pick = 0;
                playField.lightColor = 11927552;
                playField.darkColor = 16767744;
            } else if (level == 1 && !robotCamera || level == 3 && robotCamera) {
                pick = 2;
                playField.lightColor = 28159;
                playField.darkColor = 9568256;
            } else if (level == 2) {
                pick = 1;
                playField.lightColor = 9596342;
                playField.darkColor = 7162258;
            } else {
                try {
                    // Otherwise lightColor is a random colour with 8 levels per channel, and
                    // darkColor starts equal to it.
                    red1 = red2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                    green1 = green2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                    blue1 = blue2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                } catch (Exception exception) {
                }
                // Packs the channels as 0xRRGGBB; e.g. 36, 109, 255 give 0x246DFF.
                playField.darkColor = playField.lightColor = (red1 << 16 | green1 << 8) | blue1;
                // The shade values are at least 36 apart, so a gap below 2 means equal; darkColor
                // is drawn again until all three channels differ from lightColor.
                while (Math.abs(red1 - red2) < 2 || Math.abs(green1 - green2) < 2 || Math.abs(blue1 - blue2) < 2) {
                    try {
                        red2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                        green2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                        blue2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                    } catch (Exception exception) {
                    }
                    playField.darkColor = (red2 << 16 | green2 << 8) | blue2;
                }
            }
            // pick indexes the three palette tables in parallel; in the random case it keeps the
            // value from the roll above.
            playField.skyColor = primaryColors[pick];
            playField.shadeColor = secondaryColors[pick];
            playField.groundColor = tertiaryColors[pick];
        } else {
            playField.skyColor = colorWhite;
            playField.shadeColor = colorWhite;
            playField.groundColor = colorWhite;
            playField.lightColor = colorWhite;
            playField.darkColor = colorBlack;
        }
        // Wall bits 1 and 2 are copied as marks 1 and 2 for every grid index from 0 to cols + 1
        // and 0 to rows + 1.
        int cx = 0;
        while (cx <= gridWidth) {
            for (int cy = 0; cy <= gridHeight; ++cy) {
                if ((walls[cx][cy] & 1) == 1) {
                    playField.markWall(cx, cy, (byte)edgeMarkA);
                }
                if ((walls[cx][cy] & 2) != 2) continue;
                playField.markWall(cx, cy, (byte)edgeMarkB);
            }
            ++cx;
        }
    }

    /**
     * Turns the key flags into moveDir and turnDir once per frame. A pressed flag survives only
     * while its key is still held (pressed = !released), so a tap acts for exactly one frame and a
     * held key keeps acting; if both keys of a pair are set, back beats forward and right beats
     * left.
     */
    private final synchronized void updateKeyState() {
        boolean[] pressed = keyPressedFlags;
        boolean[] released = keyReleasedFlags;
        // Under cruise control moveDir is left alone, so the speed set by keyPressed persists
        // between frames.
        if (!cruiseControl) {
            moveDir = 0;
            if (pressed[0]) {
                moveDir = 2;
                pressed[0] = !released[0];
            }
            if (pressed[1]) {
                moveDir = -2;
                pressed[1] = !released[1];
            }
        }
        turnDir = 0;
        if (pressed[2]) {
            turnDir = -2;
            pressed[2] = !released[2];
        }
        if (pressed[3]) {
            turnDir = 2;
            pressed[3] = !released[3];
        }
    }

    /**
     * Runs on the UI thread. Each recognised key first clears the four movement flags, so only one
     * direction is active, then marks its own flag pressed and not released. Raw key codes are
     * tried before game actions, and a matched raw code skips the game-action mapping.
     */
    protected final synchronized void keyPressed(int key) {
        boolean[] pressed = keyPressedFlags;
        boolean[] released = keyReleasedFlags;
        int[] codes = keyCodes;
        StrangeMaze midlet = this.midlet;
        int handled = 0;
        try {
            // After an intro has finished, any key sends titleCommand; when the midlet's expired,
            // unlockedLevel or unlocked conditions match, any key sends startCommand instead of
            // moving.
            if (finishing) {
                midlet.commandAction(midlet.titleCommand, null);
                return;
            }
            if (!introMode && midlet.expired || level > midlet.unlockedLevel && racing || !introMode && midlet.unlocked && level > 2) {
                midlet.commandAction(midlet.startCommand, null);
                return;
            }
            // Forward also switches from the map to the 3D view; under cruise control it raises
            // moveDir by one, up to 2.
            if (key == codes[0]) {
                if (!viewActive) {
                    viewActive = true;
                }
                clearKeys();
                pressed[0] = true;
                handled = 1;
                released[0] = false;
                if (cruiseControl && moveDir < 2) {
                    ++moveDir;
                }
            }
            if (key == codes[1]) {
                if (!viewActive) {
                    viewActive = true;
                }
                clearKeys();
                pressed[1] = true;
                handled = 1;
                released[1] = false;
                if (cruiseControl && moveDir > -2) {
                    --moveDir;
                }
            }
            if (key == codes[2]) {
                if (!viewActive) {
                    viewActive = true;
                }
                clearKeys();
                pressed[2] = true;
                handled = 1;
                released[2] = false;
            }
            if (key == codes[3]) {
                if (!viewActive) {
                    viewActive = true;
                }
                clearKeys();
                pressed[3] = true;
                handled = 1;
                released[3] = false;
            }
            // The toggle key switches between the 3D view and the map and stops all motion;
            // leaving the view clears mapDrawn so the map is repainted over it.
            if (key == codes[4]) {
                clearKeys();
                pressed[4] = true;
                handled = 1;
                released[4] = false;
                turnDir = 0;
                moveDir = 0;
                if (viewActive) {
                    viewActive = false;
                    mapDrawn = false;
                } else {
                    viewActive = true;
                }
            }
            if (handled != 0) return;
            switch (getGameAction(key)) {
                case UP: {
                    if (!viewActive) {
                        viewActive = true;
                    }
                    clearKeys();
                    pressed[0] = true;
                    released[0] = false;
                    if (!cruiseControl || moveDir >= 2) break;
                    ++moveDir;
                    break;
                }
                case LEFT: {
                    if (!viewActive) {
                        viewActive = true;
                    }
                    clearKeys();
                    pressed[2] = true;
                    released[2] = false;
                    break;
                }
                case RIGHT: {
                    if (!viewActive) {
                        viewActive = true;
                    }
                    clearKeys();
                    pressed[3] = true;
                    released[3] = false;
                    break;
                }
                case DOWN: {
                    if (!viewActive) {
                        viewActive = true;
                    }
                    clearKeys();
                    pressed[1] = true;
                    handled = 1;
                    released[1] = false;
                    if (!cruiseControl || moveDir <= -2) break;
                    --moveDir;
                    break;
                }
                case FIRE: {
                    clearKeys();
                    pressed[4] = true;
                    released[4] = false;
                    turnDir = 0;
                    moveDir = 0;
                    if (viewActive) {
                        viewActive = false;
                        mapDrawn = false;
                        break;
                    }
                    viewActive = true;
                    break;
                }
                default: {
                    break;
                }
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Sets only the released flag; updateKeyState clears the pressed flag on its next frame, so a
     * press shorter than a frame still acts once. handled starts at 1, so the game-action mapping
     * is applied to every released key, covering keys recognised only by action.
     */
    protected final synchronized void keyReleased(int key) {
        boolean[] pressed = keyPressedFlags;
        boolean[] released = keyReleasedFlags;
        int[] codes = keyCodes;
        int handled = 1;
        if (key == codes[0]) {
            released[0] = true;
            handled = 1;
        }
        if (key == codes[1]) {
            released[1] = true;
            handled = 1;
        }
        if (key == codes[2]) {
            released[2] = true;
            handled = 1;
        }
        if (key == codes[3]) {
            released[3] = true;
            handled = 1;
        }
        if (key == codes[4]) {
            released[4] = true;
            handled = 1;
        }
        if (handled != 0) {
            switch (getGameAction(key)) {
                case UP: {
                    released[0] = true;
                    break;
                }
                case LEFT: {
                    released[2] = true;
                    break;
                }
                case RIGHT: {
                    released[3] = true;
                    break;
                }
                case DOWN: {
                    released[1] = true;
                    break;
                }
                case FIRE: {
                    released[4] = true;
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Resets the four movement keys to not pressed and released; the toggle key at index 4 is left
     * as it is.
     */
    private final synchronized void clearKeys() {
        keyPressedFlags[0] = false;
        keyReleasedFlags[0] = true;
        keyPressedFlags[1] = false;
        keyReleasedFlags[1] = true;
        keyPressedFlags[2] = false;
        keyReleasedFlags[2] = true;
        keyPressedFlags[3] = false;
        keyReleasedFlags[3] = true;
    }

    /**
     * Game loop on its own thread. Each turn reads the time and sleeps briefly; when the view is
     * active it sizes this frame's move and turn from the last frame time, applies input or the
     * robot camera, advances both robots, and checks for the exit. It then updates the field,
     * draws when the buffer is single-buffered and requests a repaint.
     */
    @Override
    public final void run() {
        boolean firstFrame = true;
        // Often-used fields are cached in locals; setupLevel replaces the objects and start values
        // behind them, so the level-change branch reloads them.
        PlayField world = playField;
        int moveStep = moveSpeed;
        int turnRate = turnSpeed;
        int curRobotTargetX = robotTargetX;
        int curRobotTargetY = robotTargetY;
        int curRobotStepX = robotStepX;
        int curRobotStepY = robotStepY;
        int curAltRobotTargetX = altRobotTargetX;
        int curAltRobotTargetY = altRobotTargetY;
        int curAltRobotStepX = altRobotStepX;
        int curAltRobotStepY = altRobotStepY;
        // The mode flags are read once per thread, so changing robotCamera or racing takes effect
        // only on a new start().
        boolean robotCamera = this.robotCamera;
        boolean racing = this.racing;
        int currentLevel = level;
        StrangeMaze midlet = this.midlet;
        MazeGenerator gen = generator;
        int canvasW = width;
        int canvasH = height;
        // A rate of 200 or more selects a 20 ms sleep per frame, otherwise 1 ms.
        int fpsTimesTen = midlet.fpsTimesTen;
        long accumulated = 0L;
        // The intro benchmark counts down from 31, then averages on the next frame, so 32 frame
        // times are summed and divided by 32.
        int warmup = 31;
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        long clock = now = System.currentTimeMillis();
        int prevClock = 4;
        int lastFrameStart = 10;
        long elapsed = 1;
        try {
            while (running) {
                int spinLimit;
                int moveLimit;
                if (!paused) {
                    long frameStart = clock;
                    clock = now = System.currentTimeMillis();
                    elapsed = clock - frameStart;
                    Thread.sleep(fpsTimesTen >= 200 ? 20L : 1L);
                    // When following robot 1, the map is shown until 4 seconds after deadline and
                    // the 3D view after that.
                    if (!splashing && robotCamera) {
                        if (clock < deadline + 4000L) {
                            viewActive = false;
                        } else {
                            viewActive = true;
                        }
                    }
                    if (finishing) {
                        viewActive = true;
                    }
                    if ((!splashing || finishing) && viewActive) {
                        spinLimit = 70 - idleTicks;
                        if (spinLimit < 4) {
                            spinLimit = 4;
                        }
                        if (spinLimit > 16) {
                            spinLimit = 16;
                        }
                        moveLimit = 300 - (idleTicks << 1);
                        if (moveLimit < 80) {
                            moveLimit = 80;
                        }
                        if (moveLimit > 300) {
                            moveLimit = 300;
                        }
                        int turnAngle;
                        int moveAmount;
                        // elapsed >> 7 buckets the last frame time into 128 ms steps; each step
                        // adds 30 to the turn angle and 2 to the move amount, so slower frames
                        // move further. Frames of 1280 ms or more fall back to the bucket 7
                        // values; e.g. a 300 ms frame is bucket 2: turn 180, move 12.
                        switch ((int)(elapsed >> 7)) {
                            case 0: {
                                turnAngle = 120;
                                moveAmount = 8;
                                break;
                            }
                            case 1: {
                                turnAngle = 150;
                                moveAmount = 10;
                                break;
                            }
                            case 2: {
                                turnAngle = 180;
                                moveAmount = 12;
                                break;
                            }
                            case 3: {
                                turnAngle = 210;
                                moveAmount = 14;
                                break;
                            }
                            case 4: {
                                turnAngle = 240;
                                moveAmount = 16;
                                break;
                            }
                            case 5: {
                                turnAngle = 270;
                                moveAmount = 18;
                                break;
                            }
                            case 6: {
                                turnAngle = 300;
                                moveAmount = 20;
                                break;
                            }
                            case 7: {
                                turnAngle = 330;
                                moveAmount = 22;
                                break;
                            }
                            case 8: {
                                turnAngle = 360;
                                moveAmount = 24;
                                break;
                            }
                            case 9: {
                                turnAngle = 390;
                                moveAmount = 26;
                                break;
                            }
                            default: {
                                turnAngle = 330;
                                moveAmount = 22;
                            }
                        }
                        updateKeyState();
                        // Picks up a PlayField that setupLevel has replaced.
                        if (playField != null) {
                            world = playField;
                        }
                        if (world != null && world.view != null) {
                            HorizonView horizon = world.view;
                            // Camera mode hides robot 1, puts the view at its position and turns
                            // by turnRate per frame towards one of four target headings chosen
                            // from where its waypoint lies; a gap up to 10800 is turned directly,
                            // a larger one the other way round through normalizeAngle.
                            if (robotCamera) {
                                world.setRobotVisible(1, false);
                                horizon.posX = world.getRobotX(1);
                                horizon.posY = world.getRobotY(1);
                                int heading = horizon.heading;
                                int targetHeading = heading;
                                if (horizon.posX < curAltRobotTargetX) {
                                    targetHeading = 5400;
                                }
                                if (horizon.posX > curAltRobotTargetX) {
                                    targetHeading = 16200;
                                }
                                if (horizon.posY < curAltRobotTargetY) {
                                    targetHeading = 10800;
                                }
                                if (horizon.posY > curAltRobotTargetY) {
                                    targetHeading = 0;
                                }
                                if (targetHeading < horizon.heading) {
                                    if (horizon.heading - targetHeading <= 10800) {
                                        horizon.heading = horizon.normalizeAngle(horizon.heading - turnRate);
                                    } else {
                                        horizon.heading = horizon.normalizeAngle(horizon.heading + turnRate);
                                    }
                                }
                                if (heading < targetHeading) {
                                    if (targetHeading - heading <= 10800) {
                                        horizon.heading = horizon.normalizeAngle(horizon.heading + turnRate);
                                    } else {
                                        horizon.heading = horizon.normalizeAngle(horizon.heading - turnRate);
                                    }
                                }
                            } else {
                                // Player mode: forward uses move and backward moveHalfTurn, both
                                // scaled by this frame's move amount; advance and refresh bracket
                                // the motion only when moving.
                                if (moveDir != 0) {
                                    world.advance();
                                }
                                if (moveDir > 0) {
                                    horizon.move(moveDir * moveAmount);
                                }
                                if (moveDir < 0) {
                                    horizon.moveHalfTurn(-moveDir * moveAmount);
                                }
                                if (turnDir > 0) {
                                    horizon.turnRight(turnDir * turnAngle);
                                }
                                if (turnDir < 0) {
                                    horizon.turnLeft(-turnDir * turnAngle);
                                }
                                if (moveDir != 0) {
                                    world.refresh();
                                }
                            }
                            // Robot 0 moves by its step each frame and asks the generator for a
                            // new cell only when it sits exactly on its waypoint; steps along one
                            // axis from 8 to 128 all divide 256, so it lands on each waypoint
                            // exactly.
                            if (racing) {
                                int robotX = world.getRobotX(0);
                                int robotY = world.getRobotY(0);
                                if (robotX == curRobotTargetX && robotY == curRobotTargetY) {
                                    if (!gen.finished) {
                                        int oldRow = gen.row;
                                        int oldCol = gen.col;
                                        gen.stepPrimary();
                                        // No cell change means no move this turn; the robot stops
                                        // and retries from the same waypoint on the next frame.
                                        if (oldRow == gen.row && oldCol == gen.col) {
                                            curRobotStepY = 0;
                                            curRobotStepX = 0;
                                        } else {
                                            // The new waypoint is in the next cell, and the step
                                            // sign follows the direction of the cell change, with
                                            // generator row mapping to x and col to y.
                                            curRobotTargetX = (gen.row << 8) + 128;
                                            curRobotTargetY = (gen.col << 8) + 64;
                                            curRobotStepX = curRobotStepY = 0;
                                            if (gen.row > oldRow) {
                                                curRobotStepX = moveSpeed;
                                            }
                                            if (gen.row < oldRow) {
                                                curRobotStepX = -moveSpeed;
                                            }
                                            if (gen.col > oldCol) {
                                                curRobotStepY = moveSpeed;
                                            }
                                            if (gen.col < oldCol) {
                                                curRobotStepY = -moveSpeed;
                                            }
                                            // Once the generator reports the end, the robot heads
                                            // a further 512 units along x at moveSpeed.
                                            if (gen.finished) {
                                                curRobotTargetX = robotX + 512;
                                                curRobotTargetY = robotY;
                                                curRobotStepX = moveSpeed;
                                                curRobotStepY = 0;
                                            }
                                        }
                                    } else {
                                        // Finished and arrived: the robot stops and its target
                                        // moves 256 back, so it no longer matches and the robot
                                        // stays parked.
                                        curRobotStepY = curRobotStepX = 0;
                                        curRobotTargetX -= 256;
                                    }
                                }
                                world.setRobotPosition(0, robotX + curRobotStepX, robotY + curRobotStepY);
                                int altRobotX = world.getRobotX(1);
                                int altRobotY = world.getRobotY(1);
                                if (introMode && !midlet.benchmarked) {
                                    accumulated += elapsed;
                                    if (warmup == 0) {
                                        long avg = accumulated >> 5;
                                        midlet.benchmarked = true;
                                        // e.g. 32 frames totalling 1600 ms give avg 50 and
                                        // fpsTimesTen 10000 / 50 = 200; an average of 10 ms or
                                        // less is stored as 1000.
                                        midlet.fpsTimesTen = avg > 10L ? (int)(10000L / avg) : 1000;
                                        fpsTimesTen = midlet.fpsTimesTen;
                                        midlet.screenWidth = width;
                                        midlet.screenHeight = height;
                                    } else {
                                        --warmup;
                                    }
                                }
                                // Robot 1 follows the same rules through stepSecondary, using its
                                // own offsets and moveStep for its final run.
                                if (altRobotX == curAltRobotTargetX && altRobotY == curAltRobotTargetY) {
                                    if (!gen.altFinished) {
                                        int oldAltRow = gen.altRow;
                                        int oldAltCol = gen.altCol;
                                        gen.stepSecondary();
                                        if (oldAltRow == gen.altRow && oldAltCol == gen.altCol) {
                                            curAltRobotStepX = 0;
                                            curAltRobotStepY = 0;
                                        } else {
                                            curAltRobotTargetX = (gen.altRow << 8) + 128;
                                            curAltRobotTargetY = (gen.altCol << 8) + (robotCamera ? 128 : 192);
                                            curAltRobotStepX = 0;
                                            curAltRobotStepY = 0;
                                            if (gen.altRow > oldAltRow) {
                                                curAltRobotStepX = moveSpeed;
                                            }
                                            if (gen.altRow < oldAltRow) {
                                                curAltRobotStepX = -moveSpeed;
                                            }
                                            if (gen.altCol > oldAltCol) {
                                                curAltRobotStepY = moveSpeed;
                                            }
                                            if (gen.altCol < oldAltCol) {
                                                curAltRobotStepY = -moveSpeed;
                                            }
                                            if (gen.altFinished) {
                                                curAltRobotTargetX = altRobotX + 512;
                                                curAltRobotTargetY = altRobotY;
                                                curAltRobotStepX = moveStep;
                                                curAltRobotStepY = 0;
                                            }
                                        }
                                    } else {
                                        curAltRobotStepY = curAltRobotStepX = 0;
                                        curAltRobotTargetX -= 256;
                                    }
                                }
                                world.setRobotPosition(1, altRobotX + curAltRobotStepX, altRobotY + curAltRobotStepY);
                            }
                            int playerCol = horizon.posX >> 8;
                            int playerRow = horizon.posY >> 8;
                            // The level ends when the viewer is in the exit cell and past its
                            // middle in x, i.e. more than 128 units into it.
                            if (playerCol == startCol && playerRow == startRow && horizon.posX - (playerCol << 8) > 128) {
                                gen.finished = false;
                                gen.altFinished = false;
                                // A robot counts as finished only if it is already in the exit row
                                // and past the middle of the exit cell; the player solves the
                                // level by arriving before robot 0 in camera mode, or before both
                                // robots otherwise.
                                gen.finished = world.getRobotY(0) >> 8 == startRow && world.getRobotX(0) > (startCol << 8) + 128;
                                gen.altFinished = world.getRobotY(1) >> 8 == startRow && world.getRobotX(1) > (startCol << 8) + 128;
                                solved = robotCamera ? !gen.finished : !gen.finished && !gen.altFinished;
                                solvedFlag = solved;
                                if (introMode) {
                                    finishing = false;
                                }
                                if (solved) {
                                    int newLevel = ++level;
                                    if (robotCamera && newLevel > 1000) {
                                        level = 2;
                                        newLevel = 2;
                                        rows = 2;
                                        cols = 2;
                                    }
                                    if (newLevel % 10 < 5) {
                                        if (newLevel < 5) {
                                            ++cols;
                                            ++rows;
                                        } else {
                                            ++rows;
                                        }
                                    } else {
                                        ++cols;
                                    }
                                    // Progress is stored in the midlet capped at 100;
                                    // unlockedLevel only grows, and only from racing without the
                                    // camera.
                                    if (!introMode) {
                                        if (midlet.unlockedLevel < newLevel && racing && !robotCamera) {
                                            midlet.unlockedLevel = newLevel > 100 ? 100 : newLevel;
                                        }
                                        if (racing) {
                                            midlet.currentLevel = newLevel > 100 ? 100 : newLevel;
                                        }
                                    }
                                }
                                // Per-level counters and input are reset so no motion carries into
                                // the next level.
                                moveCount = 0;
                                bonus = 0;
                                idleTicks = 0;
                                moveDir = 0;
                                turnDir = 0;
                                setupLevel();
                                // setupLevel replaced the generator, speeds and robot waypoints,
                                // so every cached local is reloaded from the new values here.
                                gen = generator;
                                moveStep = moveSpeed;
                                turnRate = turnSpeed;
                                curRobotTargetX = robotTargetX;
                                curRobotTargetY = robotTargetY;
                                curRobotStepX = robotStepX;
                                curRobotStepY = robotStepY;
                                curAltRobotTargetX = altRobotTargetX;
                                curAltRobotTargetY = altRobotTargetY;
                                curAltRobotStepX = altRobotStepX;
                                curAltRobotStepY = altRobotStepY;
                                // The next splash shows the level's outcome for 2 seconds from
                                // now, then the level banner until one second after that.
                                clock = now = System.currentTimeMillis();
                                deadline = clock + 2000L;
                                needsRestart = true;
                                splashing = true;
                                if (!robotCamera) {
                                    viewActive = false;
                                }
                                if (introMode) {
                                    needsFullRedraw = true;
                                }
                                viewDrawn = false;
                                mapDrawn = false;
                            }
                        }
                    }
                    // In the 3D view the field is updated every frame; with the map showing it is
                    // updated until drawFrame sets viewDrawn.
                    if (!splashing || finishing) {
                        if (viewActive) {
                            world.update();
                        } else if (!viewDrawn) {
                            world.update();
                        }
                    }
                    // Single-buffered: the frame is drawn from this thread, since paint() draws
                    // only when the buffer is double buffered.
                    if (!canvasBuffer.isDoubleBuffered()) {
                        drawFrame(canvasBuffer.graphics);
                    }
                    canvasBuffer.requestRepaint(this, !paused);
                    // Commands are added once, on the first frame outside intro mode or when an
                    // intro finishes; the short sleep and yield give the UI thread a turn after
                    // addCommand.
                    if (!commandAdded && (!introMode && firstFrame || finishing)) {
                        if (!introMode && midlet.altSoftKeys) {
                            addCommand(midlet.blankCommand);
                        }
                        addCommand(introMode ? midlet.titleCommand : midlet.startCommand);
                        Thread.sleep(1L);
                        Thread.yield();
                        commandAdded = true;
                    }
                    if (!firstFrame) continue;
                    firstFrame = false;
                    continue;
                }
                // Paused: idle without updating or drawing.
                Thread.sleep(1L);
            }
            return;
        } catch (Exception exception) {
            // Any exception, including InterruptedException from a sleep, ends the game thread
            // without a report.
            return;
        }
    }

    /**
     * Drops the level objects, images, buffer and midlet reference and detaches the command
     * listener; if the game thread is still running, its next use of canvasBuffer throws, which
     * ends its loop.
     */
    public void release() {
        try {
            logoImage = null;
            if (playField != null) {
                playField.release();
            }
            playField = null;
            midlet = null;
            if (canvasBuffer != null) {
                canvasBuffer.release();
            }
            canvasBuffer = null;
            setCommandListener(null);
            return;
        } catch (Exception exception) {
            return;
        }
    }
}
