/*
 * Renders a grid-based first-person view. init sizes the wall grid and the per-column buffers
 * around a HorizonView camera, and markWall sets wall bits. update casts one ray per step-wide
 * column against the grid and projects two robot markers. paint(Graphics) then draws walls,
 * skyline and markers from the arrays update filled, so calls run as init, buildSkyline, then
 * update before each paint. advance and refresh bracket a move so that a blocked move restores the
 * saved camera state, and the other paint overload hands a band of rows to the view.
 */
import javax.microedition.lcdui.Graphics;

class PlayField {
    /**
     * A shift by 8 turns a coordinate into a cell index, so a cell spans 256 units in the casts.
     * init sets rowShift one lower, giving the wall grid a row stride of 128.
     */
    private static final int defaultShift = 8;

    /**
     * One byte per cell, row-major with stride 1 << rowShift. Bit 1 marks a wall on the cell's
     * horizontal grid line and bit 2 a wall on its vertical one, as update tests them.
     */
    private byte[] walls;
    private int bufferSize;
    private int rowShift;
    /**
     * Marks which projected wall heights already have their row geometry cached in topY through
     * gapEnd. It is indexed by height in whole pixels and cleared only by init.
     */
    private boolean[] filledFlags;
    /**
     * Per-height cache written by paint: wall top and bottom rows, the quarter, half and
     * three-quarter rows, and the spans between them.
     */
    private int[] topY;
    private int[] edgeTop;
    private int[] edgeMid;
    private int[] edgeLow;
    private int[] bottomY;
    private int[] gapTop;
    private int[] gapMid;
    private int[] gapLow;
    private int[] gapBottom;
    private int[] gapEnd;
    /**
     * Per-column trig from HorizonView.computeTrig, filled at every step-th column and reused
     * while the heading is unchanged.
     */
    private int[] columnAngle;
    private int[] columnSin;
    private int[] columnCos;
    private int[] columnTan;
    private int[] columnCot;
    /**
     * Per-column ray distance. update writes every step-th entry and paint copies it into the
     * columns in between, which is why the array has 8 spare slots at the end.
     */
    private int[] distances;
    /**
     * Projected wall height in 16.16 fixed point; zero when neither cast hit anything.
     */
    private int[] wallHeights;
    private int[] auxDistances;
    /**
     * Holds 0 for a wall hit and -1 when no hit was found; paint treats a -1 column as sky down to
     * the middle row.
     */
    private int[] kinds;
    /**
     * Hit position along the wall, 0..255, shifted left by 16.
     */
    private int[] wallOffsets;
    /**
     * True when the nearer hit came from the horizontal-line cast.
     */
    private boolean[] horizontalHits;
    /**
     * A value of 1 marks a depth jump on the left side of a step-wide column and 2 on its right;
     * paint draws a black vertical line there.
     */
    private char[] edgeMarks;
    /**
     * Robot state for two markers, indexed 0 and 1. update sets robotDepth to infLimit for a
     * hidden one.
     */
    private boolean[] robotHidden = new boolean[2];
    private int[] robotX = new int[2];
    private int[] robotY = new int[2];
    private int[] deltaX   = new int[2];
    private int[] deltaY   = new int[2];
    private int[] robotDepth = new int[2];
    private int[] robotSize = new int[2];
    private int[] robotColumn = new int[2];
    /**
     * order[0] holds the nearer robot and order[1] the farther; both loops walk it from index 1
     * down.
     */
    private int[] order     = new int[2];

    private boolean[] activeFlags   = { true, true };
    /**
     * Per-robot index into the 10-entry pattern arrays. It advances by one on each paint and wraps
     * from 9 to 0.
     */
    private int[] phaseCounters = { 0, 0 };
    /**
     * Dash patterns for marker columns: true draws a black column, false a white or tinted one
     * with black end pixels.
     */
    private boolean[] patternA = { true,  true,  true,  true,  false, false, false, false, false, false };
    private boolean[] patternB = { true,  true,  false, false, false, false, false, false, false, true  };
    private boolean[] patternC = { true,  false, false, false, false, false, false, true,  true,  true  };
    private int robotCount = 2;
    public HorizonView view;
    public int skyColor = 0;
    public int shadeColor  = 0;
    public int groundColor = 0;
    /**
     * Starts at -1 so the first update always computes trig.
     */
    private int lastHeading = -1;
    private int skyline[];
    private int skylineScale;
    private boolean colorDisplay;
    private int colorCount;
    public int lightColor;
    public int darkColor;
    private int columnCount;
    private int lastColumn;
    private int midColumn;
    private int midScaled;
    private int midColumnMinus;
    private int rowCount;
    private int rowScale;
    private int halfScale;
    private int lastRow;
    private int midRow;
    private int midRowMinus;
    private int baseLevel;
    private int lastMark;
    private int extentX;
    private int extentY;
    private int extentXFixed;
    private int extentYFixed;
    private int maxX;
    private int maxY;
    private int tileSize;
    private int tileSizeFixed;
    private int quarter;
    private int threeQuarter;
    private int angleScale;
    private int[] limitTable;
    /**
     * infLimit serves as the no-hit distance and as the unbounded cast limit. zeroLimit is
     * compared against tangent and cotangent values from computeTrig to pick special offsets.
     */
    private int infLimit = 0;
    private int zeroLimit = 0;
    /**
     * Column stride for ray casting and painting; paint's distance copy covers strides up to 8.
     */
    public int step = 4;
    /**
     * Markers at or below this pixel height get a 3-column body; taller ones get 5 columns.
     */
    private int shortThreshold;

    /**
     * Only stores display settings. init must run before update or paint, since the view and all
     * buffers are created there.
     */
    public PlayField(boolean colorDisplay, int colorCount) {
        this.colorDisplay = colorDisplay;
        this.colorCount = colorCount;
    }

    /**
     * Drops the wall grid, view and skyline; init and buildSkyline recreate them before the next
     * use.
     */
    public final void release() {
        skyline = null;
        view = null;
        walls = null;
    }

    public final void init(int cellsX, int cellsY, int tileSize, int viewport, int screenW, int screenH) {
        HorizonView oldView = view;
        // The row stride is 128, so column indices must stay below 128. The extra row from cellsY
        // + 1 lets casts read tile row maxY, which equals cellsY.
        rowShift = defaultShift - 1;
        walls = new byte[(cellsY + 1) << rowShift];
        this.tileSize = tileSize;
        tileSizeFixed = tileSize << 16;
        // These margins, a quarter and three quarters of a tile, are passed to view.tryMove.
        quarter = tileSize >> 2;
        threeQuarter = tileSize - quarter;
        extentX = tileSize * cellsX;
        extentY = tileSize * cellsY;
        extentXFixed = extentX << 16;
        extentYFixed = extentY << 16;
        // maxX and maxY equal cellsX and cellsY, and the casts accept tile indices up to and
        // including them.
        maxX = extentX / tileSize;
        maxY = extentY / tileSize;
        infLimit = 2097152000;
        zeroLimit = 524288000;

        view = new HorizonView();
        view.step = tileSize / 8;
        // Starts the camera three tiles in on each axis with heading 0.
        view.reset(tileSize * 3, tileSize * 3, 0);
        view.setTileSize(tileSize);

        columnCount = screenW;
        lastColumn = screenW - 1;
        midColumn = columnCount / 2;
        midScaled = midColumn << 16;
        midColumnMinus = midColumn - 1;
        view.setWidth(columnCount);
        view.setZoom(screenH);
        // angleScale converts a lateral-to-depth ratio into columns from the centre. It depends on
        // setWidth and setZoom having run first.
        angleScale = HorizonView.divFixed(midScaled, view.getCurve());
        columnAngle = new int[screenW];
        columnSin = new int[screenW];
        columnCos = new int[screenW];
        columnTan = new int[screenW];
        columnCot = new int[screenW];
        // The eight extra slots absorb paint's copy of each sampled distance into the columns
        // after it.
        distances = new int[columnCount + 8];
        wallHeights = new int[columnCount + 8];
        auxDistances = new int[columnCount + 8];
        kinds = new int[columnCount];
        wallOffsets = new int[columnCount];
        horizontalHits = new boolean[columnCount];
        edgeMarks = new char[columnCount];
        rowCount = screenH;
        rowScale = rowCount << 16;
        halfScale = rowScale >> 1;
        lastRow = screenH - 1;
        midRow = rowCount >> 1;
        // shortThreshold is three quarters of half the screen height. For 128 rows, midRow is 64,
        // halving gives 32, and adding half of that gives 48.
        shortThreshold = midRow >> 1;
        shortThreshold = shortThreshold + (shortThreshold >> 1);
        midRowMinus = midRow - 1;
        // The height cache covers heights up to three times the screen height; paint clamps taller
        // walls to the last slot.
        bufferSize = rowCount * 3;
        filledFlags = new boolean[bufferSize];

        // Reset all filled flags
        for (int i = bufferSize; --i >= 0;) {
            filledFlags[i] = false;
        }

        topY = new int[bufferSize];
        edgeTop = new int[bufferSize];
        edgeMid = new int[bufferSize];
        edgeLow = new int[bufferSize];
        bottomY = new int[bufferSize];
        gapTop = new int[bufferSize];
        gapMid = new int[bufferSize];
        gapLow = new int[bufferSize];
        gapBottom = new int[bufferSize];
        gapEnd = new int[bufferSize];
        // Must follow the setting of rowScale and the view's width and zoom, since computeLimits
        // reads both.
        computeLimits();
    }

    /**
     * Indices at or above robotCount are ignored. A hidden robot gets depth infLimit in update and
     * is then skipped by paint.
     */
    public final void setRobotVisible(int index, boolean visible) {
        if (index < robotCount) {
            robotHidden[index] = !visible;
        }
    }

    public final void setRobotPosition(int index, int x, int y)
    {
        if (index < robotCount) {
            robotX[index] = x;
            robotY[index] = y;
        }
    }

    /**
     * Returns -1 for an index at or above robotCount.
     */
    public final int getRobotX(int index) {
        return index < robotCount ? robotX[index] : -1;
    }

    public final int getRobotY(int index) {
        return index < robotCount ? robotY[index] : -1;
    }

    /**
     * ORs the bits in, so marks accumulate and are never cleared here.
     */
    public final void markWall(int col, int row, byte mark) {
        int rowIndex = (row << rowShift) + col;
        walls[rowIndex] = (byte) (walls[rowIndex] | mark);
    }

    private final void computeLimits() {
        // baseLevel is half a tile times the screen height in 16.16; update and paint divide it by
        // a distance to get a projected height.
        baseLevel = (tileSize >> 1) * rowScale;
        limitTable = new int[columnCount];
        // limitTable receives a per-column factor from the view, and update multiplies each hit
        // distance by it.
        view.fillProjection(limitTable);
    }

    /**
     * Casts a ray per step-th column against both kinds of grid line and keeps the nearer hit as a
     * height. It then marks depth edges and places the two robots. Any exception ends the update
     * silently with the arrays partly refreshed.
     */
    public final void update() {
        int distH = 0;
        int distV = 0;

        int[] distances = this.distances;
        int[] auxDistances = this.auxDistances;

        int infLimit = this.infLimit;
        int zeroLimit = this.zeroLimit;
        int prevH = infLimit;
        int prevV = infLimit;

        int[] kinds = this.kinds;
        int[] wallOffsets = this.wallOffsets;
        boolean[] horizontalHits = this.horizontalHits;
        int[] wallHeights = this.wallHeights;

        int step = this.step;
        int baseLevel = this.baseLevel;

        HorizonView view = this.view;

        int[] limitTable = this.limitTable;
        char[] edgeMarks = this.edgeMarks;

        // Edge marking compares each column with both neighbours, so it stops one step short of
        // the last column.
        int lastInner = lastColumn - step;
        int maskH = 1;
        int maskV = 2;

        byte[] walls = this.walls;

        int extentX = this.extentX;
        int extentY = this.extentY;
        int maxX = this.maxX;
        int maxY = this.maxY;
        int rowShift = this.rowShift;
        int tileSize = this.tileSize;
        int halfScale = this.halfScale;
        int midColumnMinus = this.midColumnMinus;
        int shift = defaultShift;

        int[] columnAngle = this.columnAngle;
        int[] columnSin = this.columnSin;
        int[] columnCos = this.columnCos;
        int[] columnTan = this.columnTan;
        int[] columnCot = this.columnCot;

        int[] robotDepth = this.robotDepth;
        int robotCount = this.robotCount;
        try {
            int posX = view.posX;
            int posY = view.posY;
            int posXFixed = posX << 16;
            int posYFixed = posY << 16;
            // These are the current cell and its bounding grid lines; each cast starts from one of
            // these lines.
            int cellX = posX >> shift;
            int cellY = posY >> shift;
            int cellLeft = cellX << shift;
            int cellRight = cellX + 1 << shift;
            int cellTop = cellY << shift;
            int cellBottom = cellY + 1 << shift;

            int heading = view.heading;
            // Trig values per column are reused while the heading is unchanged
            int cached = lastHeading == heading ? 1 : 0;
            lastHeading = heading;
            int viewSin;
            int viewCos;
            // On a repeated heading the view's sine and cosine are read from the midColumnMinus
            // slots. Otherwise computeTrig refreshes them, and the loop below refills every
            // sampled column.
            if (cached != 0) {
                viewSin = columnSin[midColumnMinus];
                viewCos = columnCos[midColumnMinus];
            } else {
                this.view.computeTrig(heading);
                columnSin[midColumnMinus] = viewSin = view.sinValue;
                columnCos[midColumnMinus] = viewCos = view.cosValue;
                columnTan[midColumnMinus] = view.tanValue;
                columnCot[midColumnMinus] = view.cotValue;
            }

            int hitDist = 0;
            int kindH = 0;
            int codeH = 0;
            int kindV = 0;
            int codeV = 0;
            for (int col = 0; col <= lastColumn; col += step) {
                // projectAngle gives this screen column's ray angle.
                int angle = view.projectAngle(col);
                columnAngle[col] = angle;
                int colSin;
                int colCos;
                int colTan;
                int colCot;
                if (cached != 0) {
                    colSin = columnSin[col];
                    colCos = columnCos[col];
                    colTan = columnTan[col];
                    colCot = columnCot[col];
                } else {
                    view.computeTrig(angle);
                    columnSin[col] = colSin = view.sinValue;
                    columnCos[col] = colCos = view.cosValue;
                    columnTan[col] = colTan = view.tanValue;
                    columnCot[col] = colCot = view.cotValue;
                }

                // After the first column, the axis whose distance was shorter in the previous
                // column is cast first with no limit, and the other cast is bounded by that
                // result. For example, prevH 3.0 and prevV 5.0 put the horizontal cast first, and
                // limitV then becomes the new distH.
                int horizontalFirst = 1;
                int limitH = infLimit;
                int limitV = infLimit;
                if (col != 0) {
                    if (prevH <= prevV) {
                        limitV = -1;
                    } else {
                        limitH = -1;
                        horizontalFirst = 0;
                    }
                }

                // There are two passes, pass 1 then pass 0, and each runs one of the two casts.
                int pass = 2;
                while (--pass >= 0) {
                    // Cast against horizontal grid lines
                    if (pass == 1 && horizontalFirst != 0 || pass == 0 && horizontalFirst == 0) {
                        // A limit still at infLimit stays unbounded, while the -1 marker is
                        // replaced by the other cast's distance.
                        limitH = limitH == infLimit ? infLimit : distV;
                        int result;
                        // At these two angles the cast reports no hit and returns infLimit.
                        if (angle != 5400 && angle != 16200) {
                            kindH = -1;
                            codeH = 0;
                            int flipped = 0;
                            int start;
                            int end;
                            int delta;
                            // Angles from 5400 to 16200 step down one tile per line toward
                            // extentY. All others step up from the current cell's top line toward
                            // 0 and set flipped.
                            if (angle <= 16200 && angle >= 5400) {
                                if (angle >= 16200 && angle <= 5400) {
                                    start = 1;
                                    end = 0;
                                    delta = 1;
                                } else {
                                    start = cellBottom;
                                    end = extentY;
                                    delta = tileSize;
                                }
                            } else {
                                start = cellTop;
                                end = 0;
                                delta = -tileSize;
                                flipped = 1;
                            }

                            // slope times (dist >> 10) forms a 16.16 product. For example, tangent
                            // 1.0 (65536 >> 6 = 1024) and dist 2.0 (131072 >> 10 = 128) give
                            // 131072, an offset of 2.0.
                            int slope = colTan >> 6;
                            int lineY = start;
                            // At most 30 grid lines are visited per cast.
                            for (int tries = 0; tries < 30; tries++) {
                                // dist is the signed Y offset from the camera to this line in
                                // 16.16; the cast stops once it exceeds the limit.
                                int dist = posY - lineY << 16;
                                if (dist > limitH) {
                                    break;
                                }
                                int offset;
                                // A tangent equal to zeroLimit sets the offset to infLimit, which
                                // ends the cast unless the limit is unbounded.
                                if (colTan == zeroLimit) {
                                    offset = infLimit;
                                } else {
                                    offset = slope * (dist >> 10);
                                }
                                if (offset > limitH) {
                                    break;
                                }
                                // hitX is the rounded X, in whole units, where the ray meets this
                                // line; leaving 0..extentX ends the cast.
                                int hitX = HorizonView.roundFixed(posXFixed + offset) >> 16;
                                if (hitX < 0 || hitX > extentX) {
                                    break;
                                }
                                int tileX = hitX >> 8;
                                int tileY = lineY >> 8;
                                if (tileX >= 0 && tileX <= maxX && tileY >= 0 && tileY <= maxY) {
                                    if ((walls[(tileY << rowShift) + tileX] & maskH) == maskH) {
                                        // The hit's position inside the tile, 0..255, becomes the
                                        // code in the upper 16 bits. When stepping upward it is
                                        // mirrored to 255 minus that position.
                                        if (flipped != 0) {
                                            codeH = 255 - (hitX - (tileX << 8)) << 16;
                                        } else {
                                            codeH = hitX - (tileX << 8) << 16;
                                        }
                                        kindH = 0;
                                    } else {
                                        kindH = -1;
                                    }
                                } else {
                                    kindH = -1;
                                }
                                // A hit exactly on a tile border also checks the tile to the left
                                if (kindH == -1 && hitX - (tileX - 1 << 8) == 256 && tileX > 0) {
                                    if (--tileX >= 0 && tileX <= maxX && tileY >= 0 && tileY <= maxY) {
                                        if ((walls[(tileY << rowShift) + tileX] & maskH) == maskH) {
                                            if (flipped != 0) {
                                                codeH = 255 - (hitX - (tileX << 8)) << 16;
                                            } else {
                                                codeH = hitX - (tileX << 8) << 16;
                                            }
                                            kindH = 0;
                                        } else {
                                            kindH = -1;
                                        }
                                    } else {
                                        kindH = -1;
                                    }
                                }
                                if (kindH != -1) {
                                    // Dividing the Y offset by the cosine gives the distance along
                                    // the ray; a zero cosine keeps the raw offset.
                                    if (colCos != 0) {
                                        hitDist = HorizonView.divFixed(dist, colCos);
                                    } else {
                                        hitDist = dist;
                                    }
                                    break;
                                }
                                // Reaching the end line without a hit stops the walk.
                                if (lineY == end) {
                                    break;
                                }
                                lineY += delta;
                            }

                            // No hit yields infLimit as this cast's distance.
                            if (kindH != -1) {
                                result = hitDist;
                            } else {
                                if (lineY < start || lineY > end) {
                                    int previous = lineY - delta;
                                }
                                result = infLimit;
                            }
                        } else {
                            result = infLimit;
                        }
                        distH = result;
                    }

                    // Cast against vertical grid lines
                    if (pass == 1 && horizontalFirst == 0 || pass == 0 && horizontalFirst != 0) {
                        // Mirrors the horizontal cast along X. It is skipped at angles 0 and
                        // 10800, steps right toward extentX for angles strictly between them and
                        // left toward 0 otherwise, and tests bit 2 of the wall byte.
                        limitV = limitV == infLimit ? infLimit : distH;
                        int result;
                        if (angle != 0 && angle != 10800) {
                            kindV = -1;
                            codeV = 0;
                            int flipped = 0;
                            int start;
                            int end;
                            int delta;
                            if (angle >= 0 && angle <= 10800) {
                                if (angle > 0 && angle < 10800) {
                                    start = cellRight;
                                    end = extentX;
                                    delta = tileSize;
                                } else {
                                    start = 1;
                                    end = 0;
                                    delta = 1;
                                }
                            } else {
                                start = cellLeft;
                                end = 0;
                                delta = -tileSize;
                                flipped = 1;
                            }

                            // Here the cotangent, rather than the tangent, scales the offset, this
                            // time along Y.
                            int slope = colCot >> 6;
                            int lineX = start;
                            for (int tries = 0; tries < 30; tries++) {
                                int dist = posX - lineX << 16;
                                if (dist > limitV) {
                                    break;
                                }
                                int offset;
                                // A zero tangent, or a cotangent equal to zeroLimit, sets the
                                // offset to infLimit. A tangent equal to zeroLimit keeps the hit
                                // on the camera's Y.
                                if (colTan != 0 && colCot != zeroLimit) {
                                    if (colTan == zeroLimit) {
                                        offset = 0;
                                    } else {
                                        offset = slope * (dist >> 10);
                                    }
                                } else {
                                    offset = infLimit;
                                }
                                if (offset > limitV) {
                                    break;
                                }
                                int hitY = HorizonView.roundFixed(posYFixed + offset) >> 16;
                                if (hitY < 0 || hitY > extentY) {
                                    break;
                                }
                                int tileX = lineX >> 8;
                                int tileY = hitY >> 8;
                                if (tileX >= 0 && tileX <= maxX && tileY >= 0 && tileY <= maxY) {
                                    if ((walls[(tileY << rowShift) + tileX] & maskV) == maskV) {
                                        // In this cast the code is mirrored for rightward steps
                                        // instead of leftward ones.
                                        if (flipped != 0) {
                                            codeV = hitY - (tileY << 8) << 16;
                                        } else {
                                            codeV = 255 - (hitY - (tileY << 8)) << 16;
                                        }
                                        kindV = 0;
                                    } else {
                                        kindV = -1;
                                    }
                                } else {
                                    kindV = -1;
                                }
                                // A hit exactly on a tile border also checks the tile above
                                if (kindV == -1 && hitY - (tileY - 1 << 8) == 256 && tileY > 0) {
                                    tileY--;
                                    if ((walls[(tileY << rowShift) + tileX] & maskV) == maskV) {
                                        if (flipped != 0) {
                                            codeV = hitY - (tileY << 8) << 16;
                                        } else {
                                            codeV = 255 - (hitY - (tileY << 8)) << 16;
                                        }
                                        kindV = 0;
                                    } else {
                                        kindV = -1;
                                    }
                                }
                                if (kindV != -1) {
                                    // The negated X offset divided by the sine gives the ray
                                    // distance; a zero sine keeps the raw offset.
                                    if (colSin != 0) {
                                        hitDist = HorizonView.divFixed(-dist, colSin);
                                    } else {
                                        hitDist = dist;
                                    }
                                    break;
                                }
                                if (lineX == end) {
                                    break;
                                }
                                lineX += delta;
                            }

                            if (kindV != -1) {
                                result = hitDist;
                            } else {
                                if (lineX < start || lineX > end) {
                                    int previous = lineX - delta;
                                }
                                result = infLimit;
                            }
                        } else {
                            result = infLimit;
                        }
                        distV = result;
                    }
                }

                // prevH and prevV keep the raw results, negative ones included, for choosing the
                // next column's cast order.
                prevH = distH;
                prevV = distV;
                // Negative distances count as no hit before the two casts are compared.
                if (distH < 0) {
                    distH = infLimit;
                }
                if (distV < 0) {
                    distV = infLimit;
                }
                // Ties go to the horizontal hit.
                if (distH <= distV) {
                    distances[col] = distH;
                    kinds[col] = kindH;
                    wallOffsets[col] = codeH;
                    horizontalHits[col] = true;
                } else {
                    distances[col] = distV;
                    kinds[col] = kindV;
                    wallOffsets[col] = codeV;
                    horizontalHits[col] = false;
                }

                // With no hit, the column keeps its unscaled distance and a zero height.
                if (kindH == -1 && kindV == -1) {
                    wallHeights[col] = 0;
                } else {
                    // The chosen distance is scaled by this column's projection factor, and the
                    // height is baseLevel divided by the result. A zero product skips the
                    // division.
                    distances[col] = (limitTable[col] >> 6) * (distances[col] >> 10);
                    if (distances[col] != 0) {
                        wallHeights[col] = HorizonView.divFixed(baseLevel, distances[col]);
                    }
                }
            }

            // step << 17 is twice the step in 16.16, so with step 4 a height jump of more than 8
            // pixels is an edge.
            int edgeThreshold = step << 17;
            for (int col = step; col <= lastInner; col += step) {
                edgeMarks[col] = '\0';
                int texel = wallOffsets[col] >> 16;
                // Only hits within 32 units of a tile's end qualify, and the jump must involve at
                // least one wall no taller than half the screen. A right-side jump overwrites a
                // left-side mark.
                if (texel < 32 || texel > 224) {
                    if (Math.abs(wallHeights[col] - wallHeights[col - step]) > edgeThreshold
                            && (wallHeights[col] <= halfScale || wallHeights[col - step] <= halfScale)) {
                        edgeMarks[col] = '\001';
                    }
                    if (Math.abs(wallHeights[col] - wallHeights[col + step]) > edgeThreshold
                            && (wallHeights[col] <= halfScale || wallHeights[col + step] <= halfScale)) {
                        edgeMarks[col] = '\002';
                    }
                }
            }

            int channel = robotCount;
            while (--channel >= 0) {
                if (robotHidden[channel]) {
                    robotDepth[channel] = infLimit;
                    continue;
                }
                // Robot offset from the camera in 16.16, with Y taken as camera minus robot, the
                // same sign the casts use.
                int dx = robotX[channel] - posX << 16;
                int dy = posY - robotY[channel] << 16;
                // Depth is the offset projected onto the view direction; the shifts by 10 and 6
                // keep each product in 16.16.
                robotDepth[channel] = (dx >> 10) * (viewSin >> 6) + (dy >> 10) * (viewCos >> 6);
                deltaX[channel] = dx;
                deltaY[channel] = dy;
            }

            // Equal depths put robot 1 in the first slot.
            if (robotDepth[0] < robotDepth[1]) {
                order[0] = 0;
                order[1] = 1;
            } else {
                order[0] = 1;
                order[1] = 0;
            }

            int index = robotCount;
            while (--index >= 0) {
                int slot = order[index];
                int depth = robotDepth[slot];
                int dx = deltaX[slot];
                int dy = deltaY[slot];
                // Only robots in front of the camera and not hidden are projected; others keep
                // their previous column and size.
                if (depth > 0 && depth < infLimit) {
                    // The lateral offset divided by depth, times angleScale, is shifted to whole
                    // columns and added to the centre column.
                    robotColumn[slot] = midColumn + ((HorizonView.divFixed((dx >> 10) * (viewCos >> 6) - (dy >> 10) * (viewSin >> 6), depth) >> 10) * (angleScale >> 6)
                            >> 16);
                    // Marker height in pixels follows the same rule as wall height: baseLevel over
                    // depth.
                    robotSize[slot] = HorizonView.divFixed(baseLevel, depth) >> 16;
                }
            }
            return;
        }
        catch(Exception e) { }
    }

    /**
     * Hands a band of rows to the view's sky and ground drawing; any exception is swallowed.
     */
    public final void paint(Graphics g, int band)
    {
        try
        {
            view.drawBand(g, band, rowCount, midRow, colorDisplay, skyColor, groundColor);
        }
        catch(Exception _ex) { }
    }

    /**
     * Draws each step-wide column from left to right: the wall slab from cached geometry and its
     * edge lines, then the sky area above with the skyline outline. It then copies the column's
     * distance across the step for marker occlusion and finally draws the markers. Relies on
     * update having filled the per-column arrays, and an exception stops drawing silently.
     */
    public final void paint(Graphics g)
    {
        int y0 = 0;
        int primary      = darkColor;
        int selectColor  = lightColor;
        int prevMark     = lastMark;
        int curDistance = 0, curHeight = 0;
        int curKind      = 0, curCode  = 0, prevY = 0;
        int scanY        = 0;
        int phase        = step;
        boolean colorDisplay = this.colorDisplay;
        int prevPx       = 0;

        HorizonView view = this.view;

        int white        = 0xFFFFFF;
        int black        = 0;
        int muteRed      = 0xFF0F00;
        int muteGreen    = 0x0FFF;

        int[] distances  = this.distances;
        int[] topY       = this.topY;
        int[] edgeTop    = this.edgeTop;
        int[] edgeMid    = this.edgeMid;
        int[] edgeLow    = this.edgeLow;
        int[] bottomY    = this.bottomY;
        int[] gapTop     = this.gapTop;
        int[] gapMid     = this.gapMid;
        int[] gapLow     = this.gapLow;
        int[] gapBottom  = this.gapBottom;
        int[] gapEnd     = this.gapEnd;
        boolean[] filled = this.filledFlags;
        int skylineScale = this.skylineScale;
        int[] skyline    = this.skyline;
        int maxCol       = this.lastColumn;
        int bufLen       = this.bufferSize;
        int rowScale     = this.rowScale;
        int[] wallHeights = this.wallHeights;
        int[] kinds      = this.kinds;
        int[] offsets    = this.wallOffsets;
        boolean[] horizontal = this.horizontalHits;
        char[] marks     = this.edgeMarks;
        int[] robotDepths = this.robotDepth;

        int cur, x, j;

        try
        {
            // Monochrome uses lightColor as the current mark and color uses -1. The sky fill below
            // happens only in monochrome when this mark differs from shadeColor.
            int curMark = this.lastMark = colorDisplay ? -1 : lightColor;

            g.setColor(black);
            for (cur = 0; cur <= maxCol; cur += phase) {
                curDistance = distances[cur];
                curHeight = wallHeights[cur];
                curKind  = kinds[cur];
                curCode  = offsets[cur];
                boolean hit = horizontal[cur];
                char edge = marks[cur];
                x = cur + phase - 1;

                int topRow, bottomRow;
                // A column with no hit treats rows 0..midRowMinus as sky.
                if (curKind == -1) {
                    topRow = 0;
                    bottomRow = midRowMinus;
                } else {
                    // shade is the texel shifted down by 2, giving 0..63. idx is the height in
                    // whole pixels, clamped into the cache.
                    int shade = curCode >> 18;
                    int idx = curHeight >> 16;

                    if (idx >= bufLen) idx = bufLen - 1;
                    if (idx < 0) idx = 0;

                    int y, wallBottom;
                    // Wall geometry is cached per projected height
                    if (!filled[idx])
                    {
                        // With 128 rows and height 64 << 16: base1 is 32 << 16, so y is 32 and
                        // wallBottom is 95. The quarter lines fall at 48, 64 and 80, giving
                        // gapTop, gapMid and gapLow of 16, gapBottom 96 - 80 = 16 and gapEnd 96 -
                        // 48 = 48.
                        int base1 = (rowScale - curHeight) >> 1;
                        y = base1 >> 16;
                        topY[idx] = y;
                        wallBottom = lastRow - y;
                        bottomY[idx] = wallBottom;

                        int q = curHeight >> 2;
                        int half = curHeight >> 1;
                        int q3 = half + q;

                        int gA = q + base1;
                        int gB = half + base1;
                        int gC = q3 + base1;

                        gA >>= 16; gB >>= 16; gC >>= 16;

                        edgeTop[idx]   = gA;
                        edgeMid[idx]   = gB;
                        edgeLow[idx]   = gC;
                        gapTop[idx]    = gA - y;
                        gapMid[idx]    = gB - gA;
                        gapLow[idx]    = gC - gB;
                        gapBottom[idx] = (wallBottom + 1) - gC;
                        gapEnd[idx]    = (wallBottom + 1) - gA;
                        filled[idx] = true;
                    } else {
                        y = topY[idx];
                        wallBottom = bottomY[idx];
                    }

                    topRow = 0;
                    bottomRow = y - 1;

                    // Texels 64..131 and 192..255 (shade 16..32 or 48 and up) use one colour
                    // scheme, and the rest use the swapped scheme. On color the span from the
                    // quarter line to the bottom is filled first, then the top quarter and third
                    // quarter are painted over in the other colour.
                    if (shade >= 16 && (shade <= 32 || shade >= 48)) {
                        if (colorDisplay)
                        {
                            g.setColor(primary);
                            g.fillRect(cur, edgeTop[idx], phase, gapEnd[idx]);
                            g.setColor(selectColor);
                            g.fillRect(cur, y, phase, gapTop[idx]);
                            g.fillRect(cur, edgeMid[idx], phase, gapLow[idx]);
                        } else
                        {
                            g.setColor(primary);
                            g.fillRect(cur, edgeTop[idx], phase, gapMid[idx]);
                            g.fillRect(cur, edgeLow[idx], phase, gapBottom[idx]);
                        }
                    } else if (colorDisplay)
                    {
                        g.setColor(selectColor);
                        g.fillRect(cur, edgeTop[idx], phase, gapEnd[idx]);
                        g.setColor(primary);
                        g.fillRect(cur, y, phase, gapTop[idx]);
                        g.fillRect(cur, edgeMid[idx], phase, gapLow[idx]);
                    } else
                    {
                        g.setColor(primary);
                        g.fillRect(cur, y, phase, gapTop[idx]);
                        g.fillRect(cur, edgeMid[idx], phase, gapLow[idx]);
                    }

                    g.setColor(black);
                    if (edge == '\001') g.drawLine(cur, y, cur, wallBottom);
                    if (edge == '\002') g.drawLine(x, y, x, wallBottom);
                    // Top and bottom outlines are drawn only when the wall does not reach row 0.
                    if (y != 0) {
                        g.drawLine(cur, y, x, y);
                        g.drawLine(cur, wallBottom, x, wallBottom);
                    }
                    prevY = wallBottom + 1;
                    scanY = lastRow;
                }

                if (!colorDisplay && curMark != shadeColor)
                {
                    g.setColor(shadeColor);
                    g.fillRect(cur, topRow, phase, bottomRow - topRow + 1);
                }
                g.setColor(colorDisplay ? shadeColor : black);
                // Color samples the skyline once per step and fills from the sample down to the
                // bottom of the sky area. Monochrome samples every pixel column and joins each
                // point to the previous one with a vertical line, so the outline stays connected.
                for (j = 0; j < (colorDisplay ? 1 : phase); j++) {
                    // The view's angle for this pixel column, times skylineScale and shifted down
                    // by 16, picks a skyline entry.
                    int entry = (view.projectAngle(cur + j) * skylineScale) >> 16;
                    y0 = skyline[entry];
                    int base = cur + j;
                    if (y0 >= topRow && y0 <= bottomRow) {
                        if (colorDisplay) {
                            g.fillRect(base, y0, phase, bottomRow - y0 + 1);
                        } else {
                            if (base == 0) {
                                g.drawLine(base, y0, base, y0);
                            } else {
                                if (prevPx >= topRow && prevPx <= bottomRow) {
                                    g.drawLine(base, y0, base, prevPx);
                                } else {
                                    g.drawLine(base, y0, base, y0);
                                }
                            }
                        }
                    }
                    // prevPx carries the sample into the next pixel column, including across step
                    // boundaries.
                    prevPx = y0;
                }
                g.setColor(black);

                // Copy the level to the other columns covered by this step
                int fill = cur;
                // These copies fill the following columns for strides up to 8: a stride of 2
                // writes one, 3 or 4 write three, 5 or 6 write five, and 7 or 8 write seven.
                if (phase > 1) {
                    fill++;
                    distances[fill] = distances[cur];
                }
                if (phase > 2) {
                    fill++;
                    distances[fill] = distances[cur];
                    fill++;
                    distances[fill] = distances[cur];
                }
                if (phase > 4) {
                    fill++;
                    distances[fill] = distances[cur];
                    fill++;
                    distances[fill] = distances[cur];
                }
                if (phase > 6) {
                    fill++;
                    distances[fill] = distances[cur];
                    fill++;
                    distances[fill] = distances[cur];
                }
            }

            // Draw the channel markers, farthest first
            int channel = robotCount;
            while (--channel >= 0)
            {
                int slot = order[channel];
                int depth = robotDepths[slot];
                int pWidth = robotSize[slot];
                int centre = robotColumn[slot];
                int steps  = phaseCounters[slot];

                // Only projected markers with a positive size are drawn; the pattern counter
                // advances either way.
                if (depth > 0 && depth < infLimit && pWidth > 0) {
                    int half = pWidth >> 1;
                    int radius, type;
                    if (pWidth <= shortThreshold) { radius = 1; type = 1; }
                     else { radius = 2; type = 0; }

                    // The body spans centre ± radius columns clipped to the screen, and pWidth
                    // rows centred on midRow clipped to 0..lastRow.
                    int dBegin = centre - radius;
                    int dEnd = centre + radius;
                    if (dEnd >= 0 && dBegin < columnCount) {
                        if (dBegin < 0) dBegin = 0;
                        if (dEnd > lastColumn) dEnd = lastColumn;

                        int yBegin = midRow - half;
                        int yEnd = midRow + half;

                        if (yBegin < 0) yBegin = 0;
                        if (yEnd   > lastRow) yEnd = lastRow;

                        int absX = dBegin;
                        while (absX <= dEnd)
                        {
                            // A column is drawn only where the wall there is farther away than the
                            // marker, using the distances copied in the column loop.
                            if (distances[absX] > depth) {
                                // type starts at 1 or 0 and rises by one per column, drawn or not.
                                // A 3-column body therefore uses patternA, patternB and patternC,
                                // while a 5-column body is solid at both ends with A, B and C
                                // between.
                                boolean p1 = true;
                                if (type == 1) p1 = patternA[steps];
                                if (type == 2) p1 = patternB[steps];
                                if (type == 3) p1 = patternC[steps];
                                int c = white;
                                g.setColor(c);
                                if (p1) {
                                    c = black;
                                    g.setColor(c);
                                } else if (colorDisplay) {
                                    g.setColor(slot == 0 ? muteRed : muteGreen);
                                }
                                g.drawLine(absX, yBegin, absX, yEnd);
                                // A non-black column gets black pixels at both ends; at the centre
                                // column the bottom one reaches a row lower.
                                if (c != black) {
                                    g.setColor(black);
                                    g.drawLine(absX, yBegin, absX, yBegin);
                                    int y2 = yEnd;
                                    if (absX == centre) y2++;
                                    g.drawLine(absX, yEnd, absX, y2);
                                }
                            }
                            type++; absX++;
                        }
                    }
                }
                if (++steps > 9) steps = 0;
                phaseCounters[slot] = steps;
            }
            return;
        }
        catch(Exception e) { }
    }

    /**
     * Allocates 129 entries and fills 128 of them starting at index 1 through the view. paint
     * reads skyline, so this must run after init and before the first paint; exceptions are
     * swallowed.
     */
    public final void buildSkyline()
    {
        try
        {
            int start = 1;
            int count = 128;
            skyline = new int[count + 1];
            skylineScale = HorizonView.divFixed(8388608, 1415577600);
            view.generateHeights(skyline, start, count);
            return;
        }
        catch(Exception _ex) { }
    }

    /**
     * Saves the camera state; call it before moving the view so that refresh can roll the move
     * back.
     */
    public final void advance() {
        view.saveState();
    }

    /**
     * Keeps the move if tryMove accepts it; otherwise restores the state saved by advance.
     */
    public final void refresh() {
        if (!tryMove())
            view.restoreState();
    }

    /**
     * Passes the wall grid, its row shift, the quarter-tile margins and the world extent to the
     * view's collision check.
     */
    private final boolean tryMove() {
        return view.tryMove(walls, rowShift, quarter, threeQuarter, extentX, extentY);
    }
}
