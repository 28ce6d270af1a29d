import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MazeCanvas extends Canvas implements Runnable {
    private boolean gameOver = false;
    private boolean commandAdded = false;
    private CanvasBuffer splash;
    public boolean pendingRedraw = false;
    public boolean cleared = false;
    public StrangeMaze maze;
    public boolean paused = false;

    public boolean splashing = false;

    public boolean maxLevel = false;
    public boolean advancedMode = false;
    public boolean tutorialMode = false;

    private boolean finishing = false;
    public boolean hasPlayer = true;
    public int difficulty = 0;
    public int difficultySetting = 0;
    public boolean lockedRotation = false;

    private int idleTicks = 0;
    private boolean doubleBuffered;

    private boolean needsClear = true;
    private boolean dirty = true;
    public boolean needsFullRedraw = true;
    public boolean boardDrawn = false;
    public boolean pieceDrawn = false;
    private long frameDelay = 100L;

    private long now;
    private boolean solved = false;
    private boolean solvedFlag = false;
    private static final byte DIR_NORTH = 0;
    private static final byte DIR_EAST = 1;
    private static final byte DIR_SOUTH = 2;
    private static final byte DIR_WEST = 3;
    private int[] speedTable = new int[5];
    private int moveSpeed = 1;
    private int turnSpeed = 300;
    private int targetX;
    private int targetY;
    private int spinX;
    private int spinY;
    private int lookX;
    private int lookY;
    private int velX;
    private int velY;
    private boolean needsRestart = false;
    private long lastTime = 0L;
    private long deadline;

    // level
    public int level;
    private int cols;
    private int rows;
    private int startCol = -1;
    private int startRow = -1;
    private int moveCount = 0;
    private int bonus = 0;
    private int hintCount = 0;
    private int score = 0;
    private boolean showingMenu = false;

    private boolean invert;
    private int mazeType;
    private PlayField pieceWorld;
    private MazeGenerator grid;
    private Image logoImage = null;
    private Image backgroundImage = null;
    private Image titleImage;
    private Random rng = new Random();
    public int width;
    public int height;
    private int panelWidth;
    private int panelHeight;
    private int panelY = 0;
    private int panelX = 0;
    private int turnDir2 = 0;
    private int turnDir = 0;
    private boolean running = false;
    private static final int BOARD_MARGIN = 20;
    private static final byte WALL_EAST = 1;
    private static final byte WALL_SOUTH = 2;

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    private int[] keyCodes = new int[] { 50, 56, 52, 54, 53 };
    private int keyCount = keyCodes.length;
    private boolean[] keyPressedFlags = new boolean[keyCount];
    private boolean[] keyReleasedFlags = new boolean[keyCount];

    public MazeCanvas(boolean invert, int type) {
        this.invert = invert;
        mazeType = type;
        doubleBuffered = isDoubleBuffered();
    }

    public final void start2() {
        int speed = 8;
        for (int i = 0; i < speedTable.length; ++i) {
            speedTable[i] = speed;
            speed <<= 1;
        }

        setupLevel();
        deadline = System.currentTimeMillis() + (tutorialMode ? 2000L : 0L);
        launchThread();
    }

    public final void stopGame() {
        try {
            paused = true;
            splashing = true;
            running = false;
            Thread.yield();
        } catch (Exception exception) {
        }
    }

    public final synchronized void paint(Graphics graphics) {
        if (!running) {
            return;
        }
        try {
            splash.setTarget(graphics);
            if (splash.isDoubleBuffered()) {
                drawFrame(splash.graphics);
            }
            splash.flush();
            return;
        } catch (Exception exception) {
            return;
        }
    }

    private final synchronized void drawFrame(Graphics graphics) {
        int canvasWidth = width;
        int canvasHeight = height;
        boolean showNotice = false;
        String text = "";
        int colorWhite = 0xFFFFFF;
        int colorBlack = 0x000000;
        PlayField world = pieceWorld;
        if (!running) {
            return;
        }
        try {
            if (needsFullRedraw) {
                graphics.setColor(colorWhite);
                graphics.fillRect(0, 0, width, height);
                graphics.setColor(colorBlack);
                needsFullRedraw = false;
                pieceDrawn = false;
                boardDrawn = false;
            }
            if (splashing) {
                if (now < deadline + 1000L) {
                    if (tutorialMode) {
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        if (needsClear) {
                            graphics.setColor(colorWhite);
                            graphics.fillRect(0, 0, panelWidth, panelHeight);
                            needsClear = false;
                        }
                        graphics.setColor(colorBlack);
                        int fontHeight = graphics.getFont().getHeight();
                        if (logoImage == null) {
                            try {
                                if (invert) {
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
                        if (backgroundImage != null) {
                            for (int x = 0; x < width; x += 32) {
                                for (int y = 0; y < height; y += 32) {
                                    graphics.drawImage(backgroundImage, x, y, 20);
                                }
                            }
                        } else {
                            graphics.setColor(Integer.parseInt(maze.strings[55]));
                            graphics.fillRect(0, 0, width, height);
                        }
                        graphics.setColor(colorBlack);
                        int logoTop;
                        if (logoImage != null) {
                            int logoX = (panelWidth - logoImage.getWidth()) / 2;
                            logoTop = (panelHeight - (logoImage.getHeight() + 2)) / 2;
                            graphics.drawImage(logoImage, logoX, logoTop, 20);
                        } else {
                            int logoX = (panelWidth - 61) / 2;
                            logoTop = (panelHeight - (25 + fontHeight + 2)) / 2;
                        }
                        int textY = logoTop + 29;
                    } else {
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        if (now >= deadline || needsClear) {
                            graphics.setColor(colorWhite);
                            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                            needsClear = false;
                        }
                        graphics.setColor(colorBlack);
                        if (titleImage != null) {
                            graphics.drawImage(titleImage, 0, 0, 20);
                            graphics.drawImage(titleImage, canvasWidth - titleImage.getWidth() - 1, 0, 20);
                            graphics.drawImage(titleImage, 0, canvasHeight - titleImage.getHeight() - 1, 20);
                            graphics.drawImage(titleImage, canvasWidth - titleImage.getWidth() - 1, canvasHeight - titleImage.getHeight() - 1, 20);
                        }
                        Font bodyFont = graphics.getFont();
                        int fontHeight = bodyFont.getHeight();
                        int startY = canvasHeight - (fontHeight * 2 + 3) >> 1;
                        if (now < deadline) {
                            String line;
                            if (hasPlayer || advancedMode) {
                                line = solvedFlag ? maze.strings[5] : maze.strings[8];
                            } else {
                                line = maze.strings[7];
                            }
                            drawCenteredText(graphics, bodyFont, line, startY);
                            startY += fontHeight + 3;
                            line = solvedFlag ? maze.strings[6] : maze.strings[9];
                            drawCenteredText(graphics, bodyFont, line, startY);
                            startY += fontHeight + 3;
                        } else {
                            String line;
                            idleTicks++;
                            line = maze.strings[12];
                            drawCenteredText(graphics, bodyFont, new StringBuffer().append(line).append(level).toString(), startY);
                            startY += fontHeight + 3;
                            line = hasPlayer ? maze.strings[27] : maze.strings[28];
                            drawCenteredText(graphics, bodyFont, line, startY);
                        }
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                    }
                } else {
                    splashing = false;
                    if (tutorialMode) {
                        finishing = true;
                    }
                }
            }
            if (splashing && !finishing) {
                return;
            }
            if (showingMenu) {
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                world.paint(graphics, canvasHeight);
                graphics.translate(panelX - graphics.getTranslateX(), panelY - graphics.getTranslateY());
                world.paint(graphics);
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            } else {
                if (!pieceDrawn) {
                    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                    world.paint(graphics, canvasHeight);
                    graphics.translate(panelX - graphics.getTranslateX(), panelY - graphics.getTranslateY());
                    world.paint(graphics);
                    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                    pieceDrawn = true;
                }
                if (!tutorialMode) {
                    drawBoard(graphics, cols, rows, grid.grid);
                }
            }
            if (tutorialMode) {
                text = maze.strings[56];
                showNotice = true;
            }
            if (showNotice) {
                graphics.translate(-graphics.getTranslateX(), graphics.getTranslateY());
                Font textFont = graphics.getFont();
                int textHeight = textFont.getHeight() + 2;
                int textWidth = textFont.stringWidth(text) + 2;
                graphics.setColor(colorBlack);
                graphics.drawString(text, (panelWidth - textWidth >> 1) + 1, 1, 20);
                if (invert) {
                    graphics.setColor(colorWhite);
                    graphics.drawString(text, panelWidth - textWidth >> 1, 0, 20);
                }
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            }
            return;
        } catch (Exception exception) {
            return;
        }
    }

    private final void drawCenteredText(Graphics graphics, Font font, String text, int y) {
        int textWidth = font.stringWidth(text) + 2;
        graphics.drawString(text, (panelWidth - textWidth >> 1) + 1, y, 20);
    }

    private final void launchThread() {
        splash = new CanvasBuffer(this);
        now = System.currentTimeMillis();
        Thread.currentThread().setPriority(1);
        running = true;
        new Thread(this).start();
    }

    private final void setupLevel() {
        if (level == 0) {
            level = 1;
        }
        if (level > 100) {
            level = 100;
        }
        grid = null;
        if (pieceWorld != null) {
            pieceWorld.release();
        }
        pieceWorld = null;
        titleImage = null;
        System.gc();
        try {
            titleImage = Image.createImage("/s.png");
        } catch (Exception exception) {
        }
        splashing = true;
        panelWidth = width = getWidth();
        panelHeight = height = getHeight();
        if (advancedMode) {
            showingMenu = true;
        }
        panelWidth = width;
        panelHeight = panelWidth * 10 / 12;
        if (panelHeight > height) {
            panelHeight = height;
        }
        if (panelHeight > 250) {
            panelHeight = 250;
        }
        panelX = 0;
        panelY = height - panelHeight;
        cols = 1;
        rows = 2;
        boolean colCapped = false;
        boolean rowCapped = false;
        boolean colLimited = false;
        boolean rowLimited = false;
        // grow the maze by one column or row per level until the screen limits are reached
        int step = 1;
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
        pieceWorld = new PlayField(invert, mazeType);
        if (difficultySetting == 0) {
            pieceWorld.step = 8;
        }
        if (difficultySetting == 1) {
            pieceWorld.step = 6;
        }
        if (difficultySetting == 2) {
            pieceWorld.step = 4;
        }
        if (difficultySetting == 3) {
            pieceWorld.step = 2;
        }
        if (difficultySetting == 4) {
            pieceWorld.step = 1;
        }
        if ((cols + 3) * 3 > panelWidth) {
            cols = panelWidth / 3 - 3;
        }
        if ((rows + 1) * 3 > panelHeight) {
            rows = panelHeight / 3 - 1;
        }
        pieceWorld.init(cols + 2, rows + 2, 256, 196, panelWidth, panelHeight);
        grid = new MazeGenerator();
        grid.generate(cols, rows);
        if (tutorialMode) {
            grid.grid[0][1] = 1;
        }
        setupPieces(cols, rows, grid.grid);
        startCol = cols + 1;
        startRow = rows;
        int key = 0;
        while (key < keyCount) {
            keyPressedFlags[key] = false;
            keyReleasedFlags[key] = true;
            ++key;
        }
        solved = false;
        moveSpeed = speedTable[1];
        difficulty = 0;
        if (level >= 10) {
            difficulty = 1;
        }
        if (level >= 20) {
            difficulty = 2;
        }
        if (level >= 30) {
            difficulty = 3;
        }
        int baseSpeed = moveSpeed = speedTable[difficulty];
        if (difficulty < 3) {
            baseSpeed = speedTable[3];
        }
        grid.row = 1;
        grid.col = 1;
        targetX = (grid.row << 8) + 128;
        targetY = (grid.col << 8) + 64;
        grid.dir = 0;
        if (hasPlayer) {
            spinX = baseSpeed;
        } else {
            spinX = 0;
        }
        spinY = 0;
        grid.finished = false;
        grid.turning = false;
        if (hasPlayer) {
            pieceWorld.setRange(0, (grid.row - 1 << 8) + 128, (grid.col << 8) + 64);
        } else {
            pieceWorld.setRange(0, 0, 0);
        }
        grid.altRow = advancedMode ? 0 : 1;
        grid.altCol = 1;
        lookX = (grid.altRow << 8) + 128;
        lookY = (grid.altCol << 8) + (advancedMode ? 128 : 192);
        grid.altDir = 0;
        if (hasPlayer) {
            velX = baseSpeed;
        } else {
            velX = 0;
        }
        velY = 0;
        grid.altFinished = false;
        grid.altTurning = false;
        if (hasPlayer) {
            pieceWorld.setRange(1, (grid.altRow - 1 << 8) + 128, (grid.altCol << 8) + (advancedMode ? 128 : 192));
        } else {
            pieceWorld.setRange(1, 0, 0);
        }
        pieceWorld.buildTable();
        pieceWorld.buffer.heading = 5400;
        if (advancedMode) {
            pieceWorld.buffer.posX = 128;
        } else {
            pieceWorld.buffer.posX = 64;
        }
        pieceWorld.buffer.posY = 384;
        pieceWorld.update();
    }

    private final void drawBoard(Graphics graphics, int cols, int rows, byte[][] walls) {
        int accentColor = 16715520;
        int lightAccent = 4095;
        int colorWhite = 0xFFFFFF;
        int colorBlack = 0x000000;
        int gridWidth = cols + 1;
        int gridHeight = rows + 1;
        int scaleShift = 0;
        if ((this.cols + 2) * 3 < width >> 1 && (this.rows + 1) * 3 < height >> 1) {
            scaleShift = 1;
        }
        if (!boardDrawn) {
            graphics.setColor(colorWhite);
            graphics.fillRect(0, 0, gridWidth * 3 + 6 << scaleShift, gridHeight * 3 << scaleShift);
            graphics.setColor(colorBlack);
            int cx = 0;
            while (cx <= gridWidth) {
                for (int cy = 0; cy <= gridHeight; ++cy) {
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
            boardDrawn = true;
        }
        boolean blink = (now >> 9) % 2L == 0L;
        if (hasPlayer) {
            for (int i = 0; i < 2; ++i) {
                int rangeStart = pieceWorld.getRangeStart(i);
                int rangeEnd = pieceWorld.getRangeEnd(i);
                int colCell = rangeStart >> 8;
                int rowCell = rangeEnd >> 8;
                int dotX = colCell * 3 + 2 << scaleShift;
                int dotY;
                int dotOffset;
                if (i == 0) {
                    dotY = rowCell * 3 - 1 << scaleShift;
                    dotOffset = -scaleShift;
                    if (blink) {
                        graphics.setColor(invert ? accentColor : colorBlack);
                    } else {
                        graphics.setColor(colorWhite);
                    }
                } else {
                    dotY = rowCell * 3 << scaleShift;
                    dotOffset = 0;
                    if (blink) {
                        graphics.setColor(invert ? lightAccent : colorBlack);
                    } else {
                        graphics.setColor(colorWhite);
                    }
                }
                graphics.fillRect(dotX - scaleShift, dotY + dotOffset, 1 + scaleShift, 1 + scaleShift);
            }
        }
        graphics.setColor(blink ? colorBlack : colorWhite);
        int playerX = pieceWorld.buffer.posX;
        int playerY = pieceWorld.buffer.posY;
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

    private final void setupPieces(int cols, int rows, byte[][] walls) {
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
        rng.setSeed(System.currentTimeMillis());
        if (invert) {
            int pick = Math.abs(rng.nextInt()) % 6;
            if (pick > 4) {
                pick = 0;
            }
            if (level == 1 && advancedMode || level == 3 && !advancedMode) {
                pick = 0;
                pieceWorld.lightColor = 11927552;
                pieceWorld.darkColor = 16767744;
            } else if (level == 1 && !advancedMode || level == 3 && advancedMode) {
                pick = 2;
                pieceWorld.lightColor = 28159;
                pieceWorld.darkColor = 9568256;
            } else if (level == 2) {
                pick = 1;
                pieceWorld.lightColor = 9596342;
                pieceWorld.darkColor = 7162258;
            } else {
                try {
                    red1 = red2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                    green1 = green2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                    blue1 = blue2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                } catch (Exception exception) {
                }
                pieceWorld.darkColor = pieceWorld.lightColor = (red1 << 16 | green1 << 8) | blue1;
                while (Math.abs(red1 - red2) < 2 || Math.abs(green1 - green2) < 2 || Math.abs(blue1 - blue2) < 2) {
                    try {
                        red2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                        green2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                        blue2 = shades[Math.abs(rng.nextInt()) % shadeCount];
                    } catch (Exception exception) {
                    }
                    pieceWorld.darkColor = (red2 << 16 | green2 << 8) | blue2;
                }
            }
            pieceWorld.offsetX = primaryColors[pick];
            pieceWorld.shadeColor = secondaryColors[pick];
            pieceWorld.offsetY = tertiaryColors[pick];
        } else {
            pieceWorld.offsetX = colorWhite;
            pieceWorld.shadeColor = colorWhite;
            pieceWorld.offsetY = colorWhite;
            pieceWorld.lightColor = colorWhite;
            pieceWorld.darkColor = colorBlack;
        }
        int cx = 0;
        while (cx <= gridWidth) {
            for (int cy = 0; cy <= gridHeight; ++cy) {
                if ((walls[cx][cy] & 1) == 1) {
                    pieceWorld.markPixel(cx, cy, (byte)edgeMarkA);
                }
                if ((walls[cx][cy] & 2) != 2) continue;
                pieceWorld.markPixel(cx, cy, (byte)edgeMarkB);
            }
            ++cx;
        }
    }

    private final synchronized void updateKeyState() {
        boolean[] pressed = keyPressedFlags;
        boolean[] released = keyReleasedFlags;
        if (!lockedRotation) {
            turnDir = 0;
            if (pressed[0]) {
                turnDir = 2;
                pressed[0] = !released[0];
            }
            if (pressed[1]) {
                turnDir = -2;
                pressed[1] = !released[1];
            }
        }
        turnDir2 = 0;
        if (pressed[2]) {
            turnDir2 = -2;
            pressed[2] = !released[2];
        }
        if (pressed[3]) {
            turnDir2 = 2;
            pressed[3] = !released[3];
        }
    }

    protected final synchronized void keyPressed(int key) {
        boolean[] pressed = keyPressedFlags;
        boolean[] released = keyReleasedFlags;
        int[] codes = keyCodes;
        StrangeMaze maze = this.maze;
        int prevDir = 0;
        try {
            if (finishing) {
                maze.commandAction(maze.titleCommand, null);
                return;
            }
            if (!tutorialMode && maze.expired || level > maze.unlockedLevel && hasPlayer || !tutorialMode && maze.unlocked && level > 2) {
                maze.commandAction(maze.startCommand, null);
                return;
            }
            if (key == codes[0]) {
                if (!showingMenu) {
                    showingMenu = true;
                }
                clearKeys();
                pressed[0] = true;
                prevDir = 1;
                released[0] = false;
                if (lockedRotation && turnDir < 2) {
                    ++turnDir;
                }
            }
            if (key == codes[1]) {
                if (!showingMenu) {
                    showingMenu = true;
                }
                clearKeys();
                pressed[1] = true;
                prevDir = 1;
                released[1] = false;
                if (lockedRotation && turnDir > -2) {
                    --turnDir;
                }
            }
            if (key == codes[2]) {
                if (!showingMenu) {
                    showingMenu = true;
                }
                clearKeys();
                pressed[2] = true;
                prevDir = 1;
                released[2] = false;
            }
            if (key == codes[3]) {
                if (!showingMenu) {
                    showingMenu = true;
                }
                clearKeys();
                pressed[3] = true;
                prevDir = 1;
                released[3] = false;
            }
            if (key == codes[4]) {
                clearKeys();
                pressed[4] = true;
                prevDir = 1;
                released[4] = false;
                turnDir2 = 0;
                turnDir = 0;
                if (showingMenu) {
                    showingMenu = false;
                    boardDrawn = false;
                } else {
                    showingMenu = true;
                }
            }
            if (prevDir != 0) return;
            switch (getGameAction(key)) {
                case UP: {
                    if (!showingMenu) {
                        showingMenu = true;
                    }
                    clearKeys();
                    pressed[0] = true;
                    released[0] = false;
                    if (!lockedRotation || turnDir >= 2) break;
                    ++turnDir;
                    break;
                }
                case LEFT: {
                    if (!showingMenu) {
                        showingMenu = true;
                    }
                    clearKeys();
                    pressed[2] = true;
                    released[2] = false;
                    break;
                }
                case RIGHT: {
                    if (!showingMenu) {
                        showingMenu = true;
                    }
                    clearKeys();
                    pressed[3] = true;
                    released[3] = false;
                    break;
                }
                case DOWN: {
                    if (!showingMenu) {
                        showingMenu = true;
                    }
                    clearKeys();
                    pressed[1] = true;
                    prevDir = 1;
                    released[1] = false;
                    if (!lockedRotation || turnDir <= -2) break;
                    --turnDir;
                    break;
                }
                case FIRE: {
                    clearKeys();
                    pressed[4] = true;
                    released[4] = false;
                    turnDir2 = 0;
                    turnDir = 0;
                    if (showingMenu) {
                        showingMenu = false;
                        boardDrawn = false;
                        break;
                    }
                    showingMenu = true;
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

    protected final synchronized void keyReleased(int key) {
        boolean[] pressed = keyPressedFlags;
        boolean[] released = keyReleasedFlags;
        int[] codes = keyCodes;
        int prevDir = 1;
        if (key == codes[0]) {
            released[0] = true;
            prevDir = 1;
        }
        if (key == codes[1]) {
            released[1] = true;
            prevDir = 1;
        }
        if (key == codes[2]) {
            released[2] = true;
            prevDir = 1;
        }
        if (key == codes[3]) {
            released[3] = true;
            prevDir = 1;
        }
        if (key == codes[4]) {
            released[4] = true;
            prevDir = 1;
        }
        if (prevDir != 0) {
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

    @Override
    public final void run() {
        boolean firstFrame = true;
        PlayField world = pieceWorld;
        int moveStep = moveSpeed;
        int turnRate = turnSpeed;
        int curTargetX = targetX;
        int curTargetY = targetY;
        int curSpinX = spinX;
        int curSpinY = spinY;
        int curLookX = lookX;
        int curLookY = lookY;
        int curVelX = velX;
        int curVelY = velY;
        boolean advancedMode = this.advancedMode;
        boolean hasPlayer = this.hasPlayer;
        int currentLevel = level;
        StrangeMaze maze = this.maze;
        MazeGenerator gen = grid;
        int canvasW = width;
        int canvasH = height;
        int frameCap = maze.versionCode;
        long accumulated = 0L;
        int warmup = 31;
        Thread.currentThread().setPriority(10);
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
                    Thread.sleep(frameCap >= 200 ? 20L : 1L);
                    if (!splashing && advancedMode) {
                        if (clock < deadline + 4000L) {
                            showingMenu = false;
                        } else {
                            showingMenu = true;
                        }
                    }
                    if (finishing) {
                        showingMenu = true;
                    }
                    if ((!splashing || finishing) && showingMenu) {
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
                        if (pieceWorld != null) {
                            world = pieceWorld;
                        }
                        if (world != null && world.buffer != null) {
                            HorizonView horizon = world.buffer;
                            if (advancedMode) {
                                world.setMask(1, false);
                                horizon.posX = world.getRangeStart(1);
                                horizon.posY = world.getRangeEnd(1);
                                int heading = horizon.heading;
                                int targetHeading = heading;
                                if (horizon.posX < curLookX) {
                                    targetHeading = 5400;
                                }
                                if (horizon.posX > curLookX) {
                                    targetHeading = 16200;
                                }
                                if (horizon.posY < curLookY) {
                                    targetHeading = 10800;
                                }
                                if (horizon.posY > curLookY) {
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
                                if (turnDir != 0) {
                                    world.advance();
                                }
                                if (turnDir > 0) {
                                    horizon.move(turnDir * moveAmount);
                                }
                                if (turnDir < 0) {
                                    horizon.moveHalfTurn(-turnDir * moveAmount);
                                }
                                if (turnDir2 > 0) {
                                    horizon.turnRight(turnDir2 * turnAngle);
                                }
                                if (turnDir2 < 0) {
                                    horizon.turnLeft(-turnDir2 * turnAngle);
                                }
                                if (turnDir != 0) {
                                    world.refresh();
                                }
                            }
                            if (hasPlayer) {
                                int rangeX = world.getRangeStart(0);
                                int rangeY = world.getRangeEnd(0);
                                if (rangeX == curTargetX && rangeY == curTargetY) {
                                    if (!gen.finished) {
                                        int oldRow = gen.row;
                                        int oldCol = gen.col;
                                        int oldDir = gen.dir;
                                        gen.stepPrimary();
                                        if (oldRow == gen.row && oldCol == gen.col) {
                                            curSpinY = 0;
                                            curSpinX = 0;
                                        } else {
                                            curTargetX = (gen.row << 8) + 128;
                                            curTargetY = (gen.col << 8) + 64;
                                            curSpinX = curSpinY = 0;
                                            if (gen.row > oldRow) {
                                                curSpinX = moveSpeed;
                                            }
                                            if (gen.row < oldRow) {
                                                curSpinX = -moveSpeed;
                                            }
                                            if (gen.col > oldCol) {
                                                curSpinY = moveSpeed;
                                            }
                                            if (gen.col < oldCol) {
                                                curSpinY = -moveSpeed;
                                            }
                                            if (gen.finished) {
                                                curTargetX = rangeX + 512;
                                                curTargetY = rangeY;
                                                curSpinX = moveSpeed;
                                                curSpinY = 0;
                                            }
                                        }
                                    } else {
                                        curSpinY = curSpinX = 0;
                                        curTargetX -= 256;
                                    }
                                }
                                world.setRange(0, rangeX + curSpinX, rangeY + curSpinY);
                                int rangeX1 = world.getRangeStart(1);
                                int rangeY1 = world.getRangeEnd(1);
                                if (tutorialMode && !maze.hasRegistration) {
                                    accumulated += elapsed;
                                    if (warmup == 0) {
                                        long avg = accumulated >> 5;
                                        maze.hasRegistration = true;
                                        maze.versionCode = avg > 10L ? (int)(10000L / avg) : 1000;
                                        frameCap = maze.versionCode;
                                        maze.gridWidth = width;
                                        maze.gridHeight = height;
                                    } else {
                                        --warmup;
                                    }
                                }
                                if (rangeX1 == curLookX && rangeY1 == curLookY) {
                                    if (!gen.altFinished) {
                                        int oldAltRow = gen.altRow;
                                        int oldAltCol = gen.altCol;
                                        int oldAltDir = gen.altDir;
                                        gen.stepSecondary();
                                        if (oldAltRow == gen.altRow && oldAltCol == gen.altCol) {
                                            curVelX = 0;
                                            curVelY = 0;
                                        } else {
                                            curLookX = (gen.altRow << 8) + 128;
                                            curLookY = (gen.altCol << 8) + (advancedMode ? 128 : 192);
                                            curVelX = 0;
                                            curVelY = 0;
                                            if (gen.altRow > oldAltRow) {
                                                curVelX = moveSpeed;
                                            }
                                            if (gen.altRow < oldAltRow) {
                                                curVelX = -moveSpeed;
                                            }
                                            if (gen.altCol > oldAltCol) {
                                                curVelY = moveSpeed;
                                            }
                                            if (gen.altCol < oldAltCol) {
                                                curVelY = -moveSpeed;
                                            }
                                            if (gen.altFinished) {
                                                curLookX = rangeX1 + 512;
                                                curLookY = rangeY1;
                                                curVelX = moveStep;
                                                curVelY = 0;
                                            }
                                        }
                                    } else {
                                        curVelY = curVelX = 0;
                                        curLookX -= 256;
                                    }
                                }
                                world.setRange(1, rangeX1 + curVelX, rangeY1 + curVelY);
                            }
                            int playerCol = horizon.posX >> 8;
                            int playerRow = horizon.posY >> 8;
                            if (playerCol == startCol && playerRow == startRow && horizon.posX - (playerCol << 8) > 128) {
                                gen.finished = false;
                                gen.altFinished = false;
                                int unusedCol = world.getRangeStart(0) >> 8;
                                gen.finished = world.getRangeEnd(0) >> 8 == startRow && world.getRangeStart(0) > (startCol << 8) + 128;
                                int unusedRow = world.getRangeStart(1) >> 8;
                                gen.altFinished = world.getRangeEnd(1) >> 8 == startRow && world.getRangeStart(1) > (startCol << 8) + 128;
                                solved = advancedMode ? !gen.finished : !gen.finished && !gen.altFinished;
                                solvedFlag = solved;
                                if (tutorialMode) {
                                    finishing = false;
                                }
                                if (solved) {
                                    int newLevel = ++level;
                                    if (advancedMode && newLevel > 1000) {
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
                                    if (!tutorialMode) {
                                        if (maze.unlockedLevel < newLevel && hasPlayer && !advancedMode) {
                                            maze.unlockedLevel = newLevel > 100 ? 100 : newLevel;
                                        }
                                        if (hasPlayer) {
                                            maze.currentLevel = newLevel > 100 ? 100 : newLevel;
                                        }
                                    }
                                }
                                moveCount = 0;
                                bonus = 0;
                                idleTicks = 0;
                                turnDir = 0;
                                turnDir2 = 0;
                                setupLevel();
                                gen = grid;
                                moveStep = moveSpeed;
                                turnRate = turnSpeed;
                                curTargetX = targetX;
                                curTargetY = targetY;
                                curSpinX = spinX;
                                curSpinY = spinY;
                                curLookX = lookX;
                                curLookY = lookY;
                                curVelX = velX;
                                curVelY = velY;
                                clock = now = System.currentTimeMillis();
                                deadline = clock + 2000L;
                                needsRestart = true;
                                splashing = true;
                                if (!advancedMode) {
                                    showingMenu = false;
                                }
                                if (tutorialMode) {
                                    needsFullRedraw = true;
                                }
                                pieceDrawn = false;
                                boardDrawn = false;
                            }
                        }
                    }
                    if (!splashing || finishing) {
                        if (showingMenu) {
                            world.update();
                        } else if (!pieceDrawn) {
                            world.update();
                        }
                    }
                    if (!splash.isDoubleBuffered()) {
                        drawFrame(splash.graphics);
                    }
                    splash.requestRepaint(this, !paused);
                    if (!commandAdded && (!tutorialMode && firstFrame || finishing)) {
                        if (!tutorialMode && maze.altSoftKeys) {
                            addCommand(maze.blankCommand);
                        }
                        addCommand(tutorialMode ? maze.titleCommand : maze.startCommand);
                        Thread.sleep(1L);
                        Thread.yield();
                        commandAdded = true;
                    }
                    if (!firstFrame) continue;
                    firstFrame = false;
                    continue;
                }
                Thread.sleep(1L);
            }
            return;
        } catch (Exception exception) {
            return;
        }
    }

    public void release() {
        try {
            logoImage = null;
            if (pieceWorld != null) {
                pieceWorld.release();
            }
            pieceWorld = null;
            maze = null;
            if (splash != null) {
                splash.release();
            }
            splash = null;
            setCommandListener(null);
            return;
        } catch (Exception exception) {
            return;
        }
    }
}
