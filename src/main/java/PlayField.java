import javax.microedition.lcdui.Graphics;

class PlayField {
    private static final int defaultShift = 8;

    private byte[] pixelMask;
    private int bufferSize;
    private int rowShift;
    private boolean[] filledFlags;
    private int[] topY;
    private int[] edgeTop;
    private int[] edgeMid;
    private int[] edgeLow;
    private int[] heightTop;
    private int[] gapTop;
    private int[] gapMid;
    private int[] gapLow;
    private int[] gapBottom;
    private int[] gapEnd;
    private int[] columnValue;
    private int[] columnDepthA;
    private int[] columnDepthB;
    private int[] columnFlagA;
    private int[] columnFlagB;
    private int[] levels;
    private int[] traces;
    private int[] auxLevels;
    private int[] kinds;
    private int[] valueCodes;
    private boolean[] visibleFlags;
    private char[] edgeMarks;
    private boolean[] maskEnabled = new boolean[2];
    private int[] rangeStart = new int[2];
    private int[] rangeEnd   = new int[2];
    private int[] deltaX   = new int[2];
    private int[] deltaY   = new int[2];
    private int[] score = new int[2];
    private int[] span  = new int[2];
    private int[] centerX   = new int[2];
    private int[] order     = new int[2];

    private boolean[] activeFlags   = { true, true };
    private int[] phaseCounters = { 0, 0 };
    private boolean[] patternA = { true,  true,  true,  true,  false, false, false, false, false, false };
    private boolean[] patternB = { true,  true,  false, false, false, false, false, false, false, true  };
    private boolean[] patternC = { true,  false, false, false, false, false, false, true,  true,  true  };
    private int channelCount = 2;
    public HorizonView buffer;
    public int offsetX = 0;
    public int shadeColor  = 0;
    public int offsetY = 0;
    private int lastBufferId = -1;
    private int tableValues[];
    private int scaleFactor;
    private boolean invertMode;
    private int sampleRate;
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
    private int scaledHeight;
    private int scaledWidth;
    private int heightFixed;
    private int widthFixed;
    private int maxX;
    private int maxY;
    private int pixelWidth;
    private int pixelScale;
    private int quarter;
    private int threeQuarter;
    private int angleScale;
    private int[] limitTable;
    private int infLimit = 0;
    private int zeroLimit = 0;
    public int step = 4;
    private int shortThreshold;

    public PlayField(boolean invertMode, int rate) {
        this.invertMode = invertMode;
        sampleRate      = rate;
    }

    public final void release() {
        tableValues = null;
        buffer = null;
        pixelMask = null;
    }

    public final void init(int tiles, int cols, int pixelSize, int viewport, int screenW, int screenH) {
        HorizonView oldBuffer = buffer;
        rowShift = defaultShift - 1;
        pixelMask = new byte[(cols + 1) << rowShift];
        pixelWidth = pixelSize;
        pixelScale = pixelSize << 16;
        quarter = pixelWidth >> 2;
        threeQuarter = pixelWidth - quarter;
        scaledHeight = pixelWidth * tiles;
        scaledWidth = pixelWidth * cols;
        heightFixed = scaledHeight << 16;
        widthFixed = scaledWidth << 16;
        maxX = scaledHeight / pixelWidth;
        maxY = scaledWidth / pixelWidth;
        infLimit = 2097152000;
        zeroLimit = 524288000;

        buffer = new HorizonView();
        buffer.step = pixelWidth / 8;
        buffer.reset(pixelWidth * 3, pixelWidth * 3, 0);
        buffer.setTileSize(pixelWidth);

        columnCount = screenW;
        lastColumn = screenW - 1;
        midColumn = columnCount / 2;
        midScaled = midColumn << 16;
        midColumnMinus = midColumn - 1;
        buffer.setWidth(columnCount);
        buffer.setZoom(screenH);
        angleScale = HorizonView.divFixed(midScaled, buffer.getCurve());
        columnValue = new int[screenW];
        columnDepthA = new int[screenW];
        columnDepthB = new int[screenW];
        columnFlagA = new int[screenW];
        columnFlagB = new int[screenW];
        levels = new int[columnCount + 8];
        traces = new int[columnCount + 8];
        auxLevels = new int[columnCount + 8];
        kinds = new int[columnCount];
        valueCodes = new int[columnCount];
        visibleFlags = new boolean[columnCount];
        edgeMarks = new char[columnCount];
        rowCount = screenH;
        rowScale = rowCount << 16;
        halfScale = rowScale >> 1;
        lastRow = screenH - 1;
        midRow = rowCount >> 1;
        shortThreshold = midRow >> 1;
        shortThreshold = shortThreshold + (shortThreshold >> 1);
        midRowMinus = midRow - 1;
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
        heightTop = new int[bufferSize];
        gapTop = new int[bufferSize];
        gapMid = new int[bufferSize];
        gapLow = new int[bufferSize];
        gapBottom = new int[bufferSize];
        gapEnd = new int[bufferSize];
        computeLimits();
    }

    public final void setMask(int index, boolean enabled) {
        if (index < channelCount) {
            maskEnabled[index] = !enabled;
        }
    }

    public final void setRange(int index, int startX, int endY)
    {
        if (index < channelCount) {
            rangeStart[index] = startX;
            rangeEnd[index] = endY;
        }
    }

    public final int getRangeStart(int index) {
        return index < channelCount ? rangeStart[index] : -1;
    }

    public final int getRangeEnd(int index) {
        return index < channelCount ? rangeEnd[index] : -1;
    }

    public final void markPixel(int col, int row, byte mark) {
        int rowIndex = (row << rowShift) + col;
        pixelMask[rowIndex] = (byte) (pixelMask[rowIndex] | mark);
    }

    private final void computeLimits() {
        baseLevel = (pixelWidth >> 1) * rowScale;
        limitTable = new int[columnCount];
        buffer.fillProjection(limitTable);
    }

    public final void update() {
        int distH = 0;
        int distV = 0;

        int[] levels = this.levels;
        int[] auxLevels = this.auxLevels;

        int infLimit = this.infLimit;
        int zeroLimit = this.zeroLimit;
        int prevH = infLimit;
        int prevV = infLimit;

        int[] kinds = this.kinds;
        int[] valueCodes = this.valueCodes;
        boolean[] visibleFlags = this.visibleFlags;
        int[] traces = this.traces;

        int step = this.step;
        int baseLevel = this.baseLevel;

        HorizonView buffer = this.buffer;

        int[] limitTable = this.limitTable;
        char[] edgeMarks = this.edgeMarks;

        int lastInner = lastColumn - step;
        int maskH = 1;
        int maskV = 2;

        byte[] pixelMask = this.pixelMask;

        int scaledHeight = this.scaledHeight;
        int scaledWidth = this.scaledWidth;
        int maxX = this.maxX;
        int maxY = this.maxY;
        int rowShift = this.rowShift;
        int pixelWidth = this.pixelWidth;
        int halfScale = this.halfScale;
        int midColumnMinus = this.midColumnMinus;
        int shift = defaultShift;

        int[] columnValue = this.columnValue;
        int[] columnDepthA = this.columnDepthA;
        int[] columnDepthB = this.columnDepthB;
        int[] columnFlagA = this.columnFlagA;
        int[] columnFlagB = this.columnFlagB;

        int[] score = this.score;
        int channelCount = this.channelCount;
        try {
            int posX = buffer.posX;
            int posY = buffer.posY;
            int posXFixed = posX << 16;
            int posYFixed = posY << 16;
            int cellX = posX >> shift;
            int cellY = posY >> shift;
            int cellLeft = cellX << shift;
            int cellRight = cellX + 1 << shift;
            int cellTop = cellY << shift;
            int cellBottom = cellY + 1 << shift;

            int heading = buffer.heading;
            // Trig values per column are reused while the heading is unchanged
            int cached = lastBufferId == heading ? 1 : 0;
            lastBufferId = heading;
            int viewSin;
            int viewCos;
            if (cached != 0) {
                viewSin = columnDepthA[midColumnMinus];
                viewCos = columnDepthB[midColumnMinus];
            } else {
                this.buffer.computeTrig(heading);
                columnDepthA[midColumnMinus] = viewSin = buffer.sinValue;
                columnDepthB[midColumnMinus] = viewCos = buffer.cosValue;
                columnFlagA[midColumnMinus] = buffer.sinCosFactor;
                columnFlagB[midColumnMinus] = buffer.cosSinFactor;
            }

            int hitDist = 0;
            int kindH = 0;
            int codeH = 0;
            int kindV = 0;
            int codeV = 0;
            for (int col = 0; col <= lastColumn; col += step) {
                int angle = buffer.projectAngle(col);
                columnValue[col] = angle;
                int colSin;
                int colCos;
                int colSinFactor;
                int colCosFactor;
                if (cached != 0) {
                    colSin = columnDepthA[col];
                    colCos = columnDepthB[col];
                    colSinFactor = columnFlagA[col];
                    colCosFactor = columnFlagB[col];
                } else {
                    buffer.computeTrig(angle);
                    columnDepthA[col] = colSin = buffer.sinValue;
                    columnDepthB[col] = colCos = buffer.cosValue;
                    columnFlagA[col] = colSinFactor = buffer.sinCosFactor;
                    columnFlagB[col] = colCosFactor = buffer.cosSinFactor;
                }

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

                int pass = 2;
                while (--pass >= 0) {
                    // Cast against horizontal grid lines
                    if (pass == 1 && horizontalFirst != 0 || pass == 0 && horizontalFirst == 0) {
                        limitH = limitH == infLimit ? infLimit : distV;
                        int result;
                        if (angle != 5400 && angle != 16200) {
                            kindH = -1;
                            codeH = 0;
                            int flipped = 0;
                            int start;
                            int end;
                            int delta;
                            if (angle <= 16200 && angle >= 5400) {
                                if (angle >= 16200 && angle <= 5400) {
                                    start = 1;
                                    end = 0;
                                    delta = 1;
                                } else {
                                    start = cellBottom;
                                    end = scaledWidth;
                                    delta = pixelWidth;
                                }
                            } else {
                                start = cellTop;
                                end = 0;
                                delta = -pixelWidth;
                                flipped = 1;
                            }

                            int slope = colSinFactor >> 6;
                            int lineY = start;
                            for (int tries = 0; tries < 30; tries++) {
                                int dist = posY - lineY << 16;
                                if (dist > limitH) {
                                    break;
                                }
                                int offset;
                                if (colSinFactor == zeroLimit) {
                                    offset = infLimit;
                                } else {
                                    offset = slope * (dist >> 10);
                                }
                                if (offset > limitH) {
                                    break;
                                }
                                int hitX = HorizonView.roundFixed(posXFixed + offset) >> 16;
                                if (hitX < 0 || hitX > scaledHeight) {
                                    break;
                                }
                                int tileX = hitX >> 8;
                                int tileY = lineY >> 8;
                                if (tileX >= 0 && tileX <= maxX && tileY >= 0 && tileY <= maxY) {
                                    if ((pixelMask[(tileY << rowShift) + tileX] & maskH) == maskH) {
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
                                        if ((pixelMask[(tileY << rowShift) + tileX] & maskH) == maskH) {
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
                                    if (colCos != 0) {
                                        hitDist = HorizonView.divFixed(dist, colCos);
                                    } else {
                                        hitDist = dist;
                                    }
                                    break;
                                }
                                if (lineY == end) {
                                    break;
                                }
                                lineY += delta;
                            }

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
                                    end = scaledHeight;
                                    delta = pixelWidth;
                                } else {
                                    start = 1;
                                    end = 0;
                                    delta = 1;
                                }
                            } else {
                                start = cellLeft;
                                end = 0;
                                delta = -pixelWidth;
                                flipped = 1;
                            }

                            int slope = colCosFactor >> 6;
                            int lineX = start;
                            for (int tries = 0; tries < 30; tries++) {
                                int dist = posX - lineX << 16;
                                if (dist > limitV) {
                                    break;
                                }
                                int offset;
                                if (colSinFactor != 0 && colCosFactor != zeroLimit) {
                                    if (colSinFactor == zeroLimit) {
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
                                if (hitY < 0 || hitY > scaledWidth) {
                                    break;
                                }
                                int tileX = lineX >> 8;
                                int tileY = hitY >> 8;
                                if (tileX >= 0 && tileX <= maxX && tileY >= 0 && tileY <= maxY) {
                                    if ((pixelMask[(tileY << rowShift) + tileX] & maskV) == maskV) {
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
                                    if ((pixelMask[(tileY << rowShift) + tileX] & maskV) == maskV) {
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

                prevH = distH;
                prevV = distV;
                if (distH < 0) {
                    distH = infLimit;
                }
                if (distV < 0) {
                    distV = infLimit;
                }
                if (distH <= distV) {
                    levels[col] = distH;
                    kinds[col] = kindH;
                    valueCodes[col] = codeH;
                    visibleFlags[col] = true;
                } else {
                    levels[col] = distV;
                    kinds[col] = kindV;
                    valueCodes[col] = codeV;
                    visibleFlags[col] = false;
                }

                if (kindH == -1 && kindV == -1) {
                    traces[col] = 0;
                } else {
                    levels[col] = (limitTable[col] >> 6) * (levels[col] >> 10);
                    if (levels[col] != 0) {
                        traces[col] = HorizonView.divFixed(baseLevel, levels[col]);
                    }
                }
            }

            int edgeThreshold = step << 17;
            for (int col = step; col <= lastInner; col += step) {
                edgeMarks[col] = '\0';
                int texel = valueCodes[col] >> 16;
                if (texel < 32 || texel > 224) {
                    if (Math.abs(traces[col] - traces[col - step]) > edgeThreshold
                            && (traces[col] <= halfScale || traces[col - step] <= halfScale)) {
                        edgeMarks[col] = '\001';
                    }
                    if (Math.abs(traces[col] - traces[col + step]) > edgeThreshold
                            && (traces[col] <= halfScale || traces[col + step] <= halfScale)) {
                        edgeMarks[col] = '\002';
                    }
                }
            }

            int channel = channelCount;
            while (--channel >= 0) {
                if (maskEnabled[channel]) {
                    score[channel] = infLimit;
                    continue;
                }
                int dx = rangeStart[channel] - posX << 16;
                int dy = posY - rangeEnd[channel] << 16;
                score[channel] = (dx >> 10) * (viewSin >> 6) + (dy >> 10) * (viewCos >> 6);
                deltaX[channel] = dx;
                deltaY[channel] = dy;
            }

            if (score[0] < score[1]) {
                order[0] = 0;
                order[1] = 1;
            } else {
                order[0] = 1;
                order[1] = 0;
            }

            int index = channelCount;
            while (--index >= 0) {
                int slot = order[index];
                int depth = score[slot];
                int dx = deltaX[slot];
                int dy = deltaY[slot];
                if (depth > 0 && depth < infLimit) {
                    centerX[slot] = midColumn + ((HorizonView.divFixed((dx >> 10) * (viewCos >> 6) - (dy >> 10) * (viewSin >> 6), depth) >> 10) * (angleScale >> 6)
                            >> 16);
                    span[slot] = HorizonView.divFixed(baseLevel, depth) >> 16;
                }
            }
            return;
        }
        catch(Exception e) { }
    }

    public final void paint(Graphics g, int band)
    {
        try
        {
            buffer.drawBand(g, band, rowCount, midRow, invertMode, offsetX, offsetY);
        }
        catch(Exception _ex) { }
    }

    public final void paint(Graphics g)
    {
        int y0 = 0;
        int primary      = darkColor;
        int selectColor  = lightColor;
        int prevMark     = lastMark;
        int curLevel = 0, curTrace = 0;
        int curKind      = 0, curCode  = 0, prevY = 0;
        int scanY        = 0;
        int phase        = step;
        boolean invert   = invertMode;
        int prevPx       = 0;

        HorizonView buffer = this.buffer;

        int white        = 0xFFFFFF;
        int black        = 0;
        int muteRed      = 0xFF0F00;
        int muteGreen    = 0x0FFF;

        int[] levels     = this.levels;
        int[] topY       = this.topY;
        int[] edgeTop    = this.edgeTop;
        int[] edgeMid    = this.edgeMid;
        int[] edgeLow    = this.edgeLow;
        int[] heightTop  = this.heightTop;
        int[] gapTop     = this.gapTop;
        int[] gapMid     = this.gapMid;
        int[] gapLow     = this.gapLow;
        int[] gapBottom  = this.gapBottom;
        int[] gapEnd     = this.gapEnd;
        boolean[] filled = this.filledFlags;
        int scale        = this.scaleFactor;
        int[] lut        = this.tableValues;
        int maxCol       = this.lastColumn;
        int bufLen       = this.bufferSize;
        int halfH        = this.rowScale;
        int[] traces     = this.traces;
        int[] kinds      = this.kinds;
        int[] codes      = this.valueCodes;
        boolean[] visible= this.visibleFlags;
        char[] marks     = this.edgeMarks;
        int[] scores     = this.score;

        int cur, x, j;

        try
        {
            int curMark = this.lastMark = invert ? -1 : lightColor;

            g.setColor(black);
            for (cur = 0; cur <= maxCol; cur += phase) {
                curLevel = levels[cur];
                curTrace = traces[cur];
                curKind  = kinds[cur];
                curCode  = codes[cur];
                boolean hit = visible[cur];
                char edge = marks[cur];
                x = cur + phase - 1;

                int topRow, bottomRow;
                if (curKind == -1) {
                    topRow = 0;
                    bottomRow = midRowMinus;
                } else {
                    int shade = curCode >> 18;
                    int idx = curTrace >> 16;

                    if (idx >= bufLen) idx = bufLen - 1;
                    if (idx < 0) idx = 0;

                    int y, wallBottom;
                    // Wall geometry is cached per projected height
                    if (!filled[idx])
                    {
                        int base1 = (halfH - curTrace) >> 1;
                        y = base1 >> 16;
                        topY[idx] = y;
                        wallBottom = lastRow - y;
                        heightTop[idx] = wallBottom;

                        int q = curTrace >> 2;
                        int half = curTrace >> 1;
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
                        wallBottom = heightTop[idx];
                    }

                    topRow = 0;
                    bottomRow = y - 1;

                    if (shade >= 16 && (shade <= 32 || shade >= 48)) {
                        if (invert)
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
                    } else if (invert)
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
                    if (y != 0) {
                        g.drawLine(cur, y, x, y);
                        g.drawLine(cur, wallBottom, x, wallBottom);
                    }
                    prevY = wallBottom + 1;
                    scanY = lastRow;
                }

                if (!invert && curMark != shadeColor)
                {
                    g.setColor(shadeColor);
                    g.fillRect(cur, topRow, phase, bottomRow - topRow + 1);
                }
                g.setColor(invert ? shadeColor : black);
                for (j = 0; j < (invert ? 1 : phase); j++) {
                    int entry = (buffer.projectAngle(cur + j) * scale) >> 16;
                    y0 = lut[entry];
                    int base = cur + j;
                    if (y0 >= topRow && y0 <= bottomRow) {
                        if (invert) {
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
                    prevPx = y0;
                }
                g.setColor(black);

                // Copy the level to the other columns covered by this step
                int fill = cur;
                if (phase > 1) {
                    fill++;
                    levels[fill] = levels[cur];
                }
                if (phase > 2) {
                    fill++;
                    levels[fill] = levels[cur];
                    fill++;
                    levels[fill] = levels[cur];
                }
                if (phase > 4) {
                    fill++;
                    levels[fill] = levels[cur];
                    fill++;
                    levels[fill] = levels[cur];
                }
                if (phase > 6) {
                    fill++;
                    levels[fill] = levels[cur];
                    fill++;
                    levels[fill] = levels[cur];
                }
            }

            // Draw the channel markers, farthest first
            int channel = channelCount;
            while (--channel >= 0)
            {
                int slot = order[channel];
                int depth = scores[slot];
                int pWidth = span[slot];
                int centre = centerX[slot];
                int steps  = phaseCounters[slot];

                if (depth > 0 && depth < infLimit && pWidth > 0) {
                    int half = pWidth >> 1;
                    int radius, type;
                    if (pWidth <= shortThreshold) { radius = 1; type = 1; }
                     else { radius = 2; type = 0; }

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
                            if (levels[absX] > depth) {
                                boolean p1 = true;
                                if (type == 1) p1 = patternA[steps];
                                if (type == 2) p1 = patternB[steps];
                                if (type == 3) p1 = patternC[steps];
                                int c = white;
                                g.setColor(c);
                                if (p1) {
                                    c = black;
                                    g.setColor(c);
                                } else if (invert) {
                                    g.setColor(slot == 0 ? muteRed : muteGreen);
                                }
                                g.drawLine(absX, yBegin, absX, yEnd);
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

    public final void buildTable()
    {
        try
        {
            int start = 1;
            int count = 128;
            tableValues = new int[count + 1];
            scaleFactor = HorizonView.divFixed(8388608, 1415577600);
            buffer.generateHeights(tableValues, start, count);
            return;
        }
        catch(Exception _ex) { }
    }

    public final void advance() {
        buffer.saveState();
    }

    public final void refresh() {
        if (!hasBuffer())
            buffer.restoreState();
    }

    private final boolean hasBuffer() {
        return buffer.tryMove(pixelMask, rowShift, quarter, threeQuarter, scaledHeight, scaledWidth);
    }
}
