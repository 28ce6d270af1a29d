package ObreNor;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

class HorizonRenderer {
   public int topColor = 0;
   public int accentColor = 0;
   public int bottomColor = 0;
   
   private int arraySize;
   
   private int lastColor;
   public int columnStep = 4;
   
   public static final byte FLAG_LEFT = 1;
   public static final byte FLAG_RIGHT = 2;
   
   public SkyClock view;
   private int lastHeading = -1;
   public int shadeColor;
   public int lightColor;
   private static final int WHITE = 16777215;
   private static final int BLACK = 0;
   public static final int RED_TINT = 16715520;
   public static final int MASK_12BIT = 4095;
   private static final int TRACE_LIMIT = 20;
   private static final int TRACE_SHIFT = 8;
   private byte[] cellFlags;
   private int cellShift;
   private boolean[] columnDone;
   private int[] segTop;
   private int[] segMidA;
   private int[] segMidB;
   private int[] segMidC;
   private int[] segBottom;
   private int[] segHeightA;
   private int[] segHeightB;
   private int[] segHeightC;
   private int[] segHeightD;
   
   
   private int[] columnAngle;
   private int[] columnPosX;
   private int[] columnPosY;
   private int[] columnAltitude;
   private int[] columnDist;
   private int[] columnHeight;
   private int[] columnShade;
   private int[] columnMode;
   private int[] columnPhase;
   private boolean[] columnFront;
   private boolean[] columnMarked;
   private char[] columnEdge;
   
   private boolean[] robotHidden = new boolean[2];
   private int[] robotX = new int[2];
   private int[] robotY = new int[2];
   private int[] robotDeltaX = new int[2];
   private int[] robotDeltaY = new int[2];
   private int[] robotDepth = new int[2];
   private int[] robotSize = new int[2];
   private int[] robotColumn = new int[2];
   private int[] robotOrder = new int[2];
   private boolean[] robotVisible = {true, true};
   private int[] robotBlinkPhase = {0, 0};
   private boolean[] patternA = {true, true, true, true, false, false, false, false, false, false}; // Fill, fill, fill, fill, Hollow, hollow, hollow, hollow, hollow, hollow
   private boolean[] patternB = {true, true, false, false, false, false, false, false, false, true};
   private boolean[] patternC = {true, false, false, false, false, false, false, true, true, true};
   private int robotCount = 2;
   
   private int[] horizonTable;
   private int lastScreenY;
   private boolean flatMode;
   private int screenSpan;
   private int width;
   private int height;
   private int heightFixed;
   private int halfHeightFixed;
   private int maxColumn;
   private int maxRow;
   private int halfWidth;
   private int halfWidthFixed;
   private int horizonY;
   private int horizonBand;
   private int centerColumn;
   private int horizonMinus;
   private int baseScore;
   private int cellMaxX;
   private int cellMaxY;
   private int cellFixedX;
   private int cellFixedY;
   private int cellCountX;
   private int cellCountY;
   private int cellSize;
   private int cellHalfFixed;
   private int cellMargin;
   private int cellMarginMax;
   private int angleScale;
   private int[] columnTarget;
   private boolean ready;
   private int viewX;
   private int viewY;
   private int viewFixedX;
   private int viewFixedY;
   private int viewCellX;
   private int viewCellY;
   private int viewCellLeft;
   private int viewCellRight;
   private int viewCellTop;
   private int viewCellBottom;
   private int columnSlope;
   private int columnSkew;
   private int columnWarp;
   private int farLimit = 0;
   private int noHitAngle = 0;
   private int negLimit = 0;
   private int hitA = 0;
   private int hitB = 0;
   private int hitPosX = 0;
   private int hitCellX = 0;
   private int hitCellY = 0;
   private int hitPosY = 0;
   private int hitFracX = 0;
   private int hitFracY = 0;
   private static final int SHIFT_A = 16;
   private static final int SHIFT_B = 16;
   
   public HorizonRenderer(boolean flatMode, int screenSpan) {
      this.flatMode = flatMode;
      this.screenSpan = screenSpan;
   }

   public final void release() {
      this.horizonTable = null;
      this.view = null;
      this.cellFlags = null;
   }

   public final void setWidth(int width) {
      this.width = width;
      this.maxColumn = this.width - 1;
      this.halfWidth = this.width / 2;
      this.halfWidthFixed = this.halfWidth << 16;
      this.centerColumn = this.halfWidth - 1;
      int count = this.width + 8;
      this.columnAngle = new int[this.width];
      this.columnPosX = new int[this.width];
      this.columnPosY = new int[this.width];
      this.columnAltitude = new int[this.width];
      this.columnDist = new int[count];
      this.columnHeight = new int[count];
      this.columnShade = new int[count];
      this.columnMode = new int[this.width];
      this.columnPhase = new int[this.width];
      this.columnFront = new boolean[this.width];
      this.columnMarked = new boolean[this.width];
      this.columnEdge = new char[this.width];
   }

   public final void setHeight(int height) {
      this.height = height;
      this.heightFixed = this.height << 16;
      this.halfHeightFixed = this.heightFixed >> 1;
      this.maxRow = height - 1;
      this.horizonY = this.height >> 1;
      this.horizonBand = this.horizonY >> 1;
      this.horizonBand += this.horizonBand >> 1;
      this.horizonMinus = this.horizonY - 1;
      this.arraySize = this.height * 3;
      this.columnDone = new boolean[this.arraySize];
      int index = this.arraySize;
      while(--index >= 0) {
         this.columnDone[index] = false;
      }
      this.segTop = new int[this.arraySize];
      this.segMidA = new int[this.arraySize];
      this.segMidB = new int[this.arraySize];
      this.segMidC = new int[this.arraySize];
      this.segBottom = new int[this.arraySize];
      this.segHeightA = new int[this.arraySize];
      this.segHeightB = new int[this.arraySize];
      this.segHeightC = new int[this.arraySize];
      this.segHeightD = new int[this.arraySize];
   }

   public final void setupGrid(int cellsX, int cellsY, int cellSize, int extra) {
      this.cellShift = 7;
      this.cellFlags = new byte[(cellsY + 1) << this.cellShift];
      this.cellSize = cellSize;
      this.cellHalfFixed = this.cellSize << 16;
      this.cellMargin = this.cellSize >> 2;
      this.cellMarginMax = this.cellSize - this.cellMargin;
      this.cellMaxX = this.cellSize * cellsX;
      this.cellMaxY = this.cellSize * cellsY;
      this.cellFixedX = this.cellMaxX << 16;
      this.cellFixedY = this.cellMaxY << 16;
      this.cellCountX = this.cellMaxX / this.cellSize;
      this.cellCountY = this.cellMaxY / this.cellSize;
      this.farLimit = 2097152000;
      this.noHitAngle = 524288000;
      this.negLimit = -524288000;
      this.view = new SkyClock();
      this.view.stepSize = this.cellSize / 8;
      this.view.setup(this.cellSize * 3, this.cellSize * 3, 0);
      this.view.setTileSize(this.cellSize);
      this.view.setWidth(this.width);
      this.view.setZoom(this.height);
      this.angleScale = fixedDiv(this.halfWidthFixed, this.view.getCurve());
      this.ready = false;
   }

   public final void setRobotVisible(int index, boolean visible) {
      if (index < this.robotCount) {
         this.robotHidden[index] = !visible;
      }

   }

   public final void setRobotPosition(int index, int x, int y) {
      if (index < this.robotCount) {
         this.robotX[index] = x;
         this.robotY[index] = y;
      }

   }

   public final int getRobotX(int index) {
      if (index < this.robotCount) {
         return this.robotX[index];
      } else {
         return -1;
      }

   }

   public final int getRobotY(int index) {
      if (index < this.robotCount) {
         return this.robotY[index];
      } else {
         return -1;
      }

   }

   public final void setCellFlag(int x, int y, byte flag) {
      int index = (y << this.cellShift) + x;
      this.cellFlags[index] = (byte)(this.cellFlags[index] | flag);
   }

   public final void prepareProjection() {
      this.baseScore = fixedMul(this.cellHalfFixed >> 1, this.heightFixed);
      this.computeLimits();
      this.ready = true;
   }

   private final void computeLimits() {
      this.columnTarget = new int[this.width];
      int heightScaled = this.height << 16;

      for(int col = 0; col < this.width; ++col) {
         int projected = this.view.projectAngle(col);
         int wrapped = this.view.normalizeAngle(projected - this.view.heading);
         this.view.computeTrig(wrapped);
         int cosValue = this.view.getCos();
         this.columnTarget[col] = cosValue;
      }

   }

   public final void updateColumns() {
      int[] columnDist = this.columnDist;
      int[] columnShade = this.columnShade;
      int lastH = this.farLimit;
      int lastV = this.farLimit;
      int limit = this.farLimit;
      
      try {
      
         if (!this.ready) {
            this.prepareProjection();
         }
   
         this.viewX = this.view.posX;
         this.viewY = this.view.posY;
         this.viewFixedX = this.viewX << 16;
         this.viewFixedY = this.viewY << 16;
         this.viewCellX = this.viewX >> 8;
         this.viewCellY = this.viewY >> 8;
         this.viewCellLeft = this.viewCellX << 8;
         this.viewCellRight = this.viewCellX + 1 << 8;
         this.viewCellTop = this.viewCellY << 8;
         this.viewCellBottom = this.viewCellY + 1 << 8;
         int heading = this.view.heading;
         int sameHeading = this.lastHeading == heading ? 1 : 0;
         this.lastHeading = heading;
         int centerPosX;
         int centerPosY;
         if (sameHeading != 0) {
            centerPosX = this.columnPosX[this.centerColumn];
            centerPosY = this.columnPosY[this.centerColumn];
         } else {
            this.view.computeTrig(heading);
            this.columnPosX[this.centerColumn] = centerPosX = this.view.getSin();
            this.columnPosY[this.centerColumn] = centerPosY = this.view.getCos();
            this.columnAltitude[this.centerColumn] = this.view.getTan();
         }
   
         for(int col = 0; col <= this.maxColumn; col += this.columnStep) {
            int angle = this.view.projectAngle(col);
            this.columnAngle[col] = angle;
            if (sameHeading != 0) {
               this.columnWarp = this.columnPosX[col];
               this.columnSkew = this.columnPosY[col];
               this.columnSlope = this.columnAltitude[col];
            } else {
               this.view.computeTrig(angle);
               this.columnPosX[col] = this.columnWarp = this.view.getSin();
               this.columnPosY[col] = this.columnSkew = this.view.getCos();
               this.columnAltitude[col] = this.columnSlope = this.view.getTan();
            }
   
            int horizontalHit;
            int verticalHit;
            if (col == 0) {
               horizontalHit = this.traceHorizontal(angle, this.farLimit);
               verticalHit = this.traceVertical(angle, this.farLimit);
            } else if (lastH <= lastV) {
               horizontalHit = this.traceHorizontal(angle, this.farLimit);
               verticalHit = this.traceVertical(angle, horizontalHit);
            } else {
               verticalHit = this.traceVertical(angle, this.farLimit);
               horizontalHit = this.traceHorizontal(angle, verticalHit);
            }
   
            lastH = horizontalHit;
            lastV = verticalHit;
            if (horizontalHit < 0) {
               horizontalHit = this.farLimit;
            }
   
            if (verticalHit < 0) {
               verticalHit = this.farLimit;
            }
   
            if (horizontalHit <= verticalHit) {
               columnDist[col] = horizontalHit;
               this.columnMode[col] = this.hitA;
               this.columnPhase[col] = this.hitFracX;
               this.columnFront[col] = true;
            } else {
               columnDist[col] = verticalHit;
               this.columnMode[col] = this.hitB;
               this.columnPhase[col] = this.hitFracY;
               this.columnFront[col] = false;
            }
   
            this.columnMarked[col] = false;
            if (this.hitA == -1 && this.hitB == -1) {
               this.columnHeight[col] = 0;
            } else {
               columnDist[col] = fixedMul(this.columnTarget[col], columnDist[col]);
               if (columnDist[col] != 0) {
                  this.columnHeight[col] = fixedDiv(this.baseScore, columnDist[col]);
               }
            }
         }
   
         int edgeThreshold = this.columnStep << 1 << 16;
   
         for(int edgeCol = this.columnStep; edgeCol <= this.maxColumn - this.columnStep; edgeCol += this.columnStep) {
            this.columnEdge[edgeCol] = 0;
            int phaseHi = this.columnPhase[edgeCol] >> 16;
            if (phaseHi < 32 || phaseHi > 224) {
               if (Math.abs(this.columnHeight[edgeCol] - this.columnHeight[edgeCol - this.columnStep]) > edgeThreshold && (this.columnHeight[edgeCol] <= this.halfHeightFixed || this.columnHeight[edgeCol - this.columnStep] <= this.halfHeightFixed)) {
                  this.columnEdge[edgeCol] = '\u0001';
               }
   
               if (Math.abs(this.columnHeight[edgeCol] - this.columnHeight[edgeCol + this.columnStep]) > edgeThreshold && (this.columnHeight[edgeCol] <= this.halfHeightFixed || this.columnHeight[edgeCol + this.columnStep] <= this.halfHeightFixed)) {
                  this.columnEdge[edgeCol] = '\u0002';
               }
            }
         }
   
         int idx = this.robotCount;
   
         while(--idx >= 0) {
            if (this.robotHidden[idx]) {
               this.robotDepth[idx] = this.farLimit;
            } else {
               int dx = this.robotX[idx] - this.viewX << 16;
               int dy = this.viewY - this.robotY[idx] << 16;
               int score = fixedMul(dx, centerPosX) + fixedMul(dy, centerPosY);
               this.robotDepth[idx] = score;
               this.robotDeltaX[idx] = dx;
               this.robotDeltaY[idx] = dy;
            }
         }
   
         if (this.robotDepth[0] < this.robotDepth[1]) {
            this.robotOrder[0] = 0;
            this.robotOrder[1] = 1;
         } else {
            this.robotOrder[0] = 1;
            this.robotOrder[1] = 0;
         }
   
         idx = this.robotCount;
   
         while(--idx >= 0) {
            int i = this.robotOrder[idx];
            int score = this.robotDepth[i];
            int sx = this.robotDeltaX[i];
            int sy = this.robotDeltaY[i];
            if (score > 0 && score < this.farLimit) {
               int diff = fixedMul(sx, centerPosY) - fixedMul(sy, centerPosX);
               this.robotColumn[i] = this.halfWidth + (fixedMul(fixedDiv(diff, score), this.angleScale) >> 16);
               this.robotSize[i] = fixedDiv(this.baseScore, score) >> 16;
            }
         }
         
      } catch (Exception ex) {
         
      }
   }

   public final void drawBackground(Graphics graphics, int screenY) {
      try {
         int horizonPx = screenY - this.horizonY;
         graphics.setColor(this.flatMode ? this.topColor : 16777215);
         graphics.fillRect(0, 0, this.width, horizonPx);
         graphics.setColor(this.flatMode ? this.bottomColor : 16777215);
         graphics.fillRect(0, horizonPx, this.width, horizonPx);
         graphics.setColor(0);
         if (!this.flatMode) {
            horizonPx--;
            graphics.drawLine(0, horizonPx, this.width, horizonPx);
         }
      } catch (Exception ex) {
         
      }
   }

   public final void drawScene(Graphics graphics) {
      int[] columnDist = this.columnDist;
      int[] columnShade = this.columnShade;
      boolean[] patternA = this.patternA;
      boolean[] patternB = this.patternB;
      boolean[] patternC = this.patternC;
      int maxColumn = this.maxColumn;
      int columnStep = this.columnStep;
      int[] columnAngle = this.columnAngle;
      int[] columnHeight = this.columnHeight;
      int[] columnMode = this.columnMode;
      int[] columnPhase = this.columnPhase;
      boolean[] columnFront = this.columnFront;
      boolean[] columnMarked = this.columnMarked;
      char[] columnEdge = this.columnEdge;
      int robotCount = this.robotCount;
      int[] robotOrder = this.robotOrder;
      int[] robotDepth = this.robotDepth;
      int[] robotSize = this.robotSize;
      int[] robotColumn = this.robotColumn;
      int[] robotBlinkPhase = this.robotBlinkPhase;
      int farLimit = this.farLimit;
      int horizonBand = this.horizonBand;
      int width = this.width;
      int horizonY = this.horizonY;
      int maxRow = this.maxRow;

      try {
         this.lastColor = this.flatMode ? -1 : this.shadeColor;
         graphics.setColor(0);

         for(int col = 0; col <= maxColumn; col += columnStep) {
            this.drawColumn(graphics, col, columnAngle[col], columnDist[col], columnHeight[col], columnMode[col], columnPhase[col], columnFront[col], columnMarked[col], columnEdge[col]);
            // Copy the sampled distance into the skipped columns
            int fill = col;
            if (columnStep > 1) {
               ++fill;
               columnDist[fill] = columnDist[col];
            }

            if (columnStep > 2) {
               ++fill;
               columnDist[fill] = columnDist[col];
               ++fill;
               columnDist[fill] = columnDist[col];
            }

            if (columnStep > 4) {
               ++fill;
               columnDist[fill] = columnDist[col];
               ++fill;
               columnDist[fill] = columnDist[col];
            }

            if (columnStep > 6) {
               ++fill;
               columnDist[fill] = columnDist[col];
               ++fill;
               columnDist[fill] = columnDist[col];
            }
         }

         int idx = robotCount;

         while(--idx >= 0) {
            int robot = robotOrder[idx];
            int score = robotDepth[robot];
            int drawHeight = robotSize[robot];
            int center = robotColumn[robot];
            int phase = robotBlinkPhase[robot];
            if (score > 0 && score < farLimit && drawHeight > 0) {
               int halfHeight = drawHeight >> 1;
               int halfSpan;
               int pattern;
               if (drawHeight <= horizonBand) {
                  halfSpan = 1;
                  pattern = 1;
               } else {
                  halfSpan = 2;
                  pattern = 0;
               }

               int left = center - halfSpan;
               int right = center + halfSpan;
               if (right >= 0 && left < width) {
                  if (left < 0) {
                     left = 0;
                  }

                  if (right > maxColumn) {
                     right = maxColumn;
                  }

                  int top = horizonY - halfHeight;
                  int bottom = horizonY + halfHeight;
                  if (top < 0) {
                     top = 0;
                  }

                  if (bottom > maxRow) {
                     bottom = maxRow;
                  }

                  int x = left;
                  while (x <= right) {
                     // Only draw where the robot is nearer than the wall in this column
                     if (columnDist[x] > score) {
                        boolean solid = true;
                        if (pattern == 1) {
                           solid = patternA[phase];
                        }

                        if (pattern == 2) {
                           solid = patternB[phase];
                        }

                        if (pattern == 3) {
                           solid = patternC[phase];
                        }

                        int color = 16777215;
                        graphics.setColor(color);
                        if (solid) {
                           color = 0;
                           graphics.setColor(color);
                        } else if (this.flatMode) {
                           if (robot == 0) {
                              graphics.setColor(255, 127, 0);
                           } else {
                              graphics.setColor(0, 127, 255);
                           }
                        }

                        graphics.drawLine(x, top, x, bottom);
                        if (color != 0) {
                           graphics.setColor(0);
                           graphics.drawLine(x, top, x, top);
                           int tip = bottom;
                           if (x == center) {
                              tip++;
                           }

                           graphics.drawLine(x, bottom, x, tip);
                        }
                     }

                     x++;
                     pattern++;
                  }
               }
            }

            if (++phase > 9) {
               phase = 0;
            }

            robotBlinkPhase[robot] = phase;
         }
      } catch (Exception ex) {
         ;
      }

   }

   private final void drawColumn(Graphics graphics, int column, int angle, int dist, int height, int mode, int phase, boolean front, boolean marked, char edge) {
      int xEnd = this.columnStep;
      int xLast = column + xEnd - 1;
      int light = this.lightColor;
      int shade = this.shadeColor;
      int prevColor = this.lastColor;

      try {
         int cursor = column;
         ++cursor;
         ++cursor;
         ++cursor;
         int oddColumn = column % 2 == 1 ? 1 : 0;
         int yTop;
         int yBottom;
         int rowLimit;
         if (mode != -1) {
            int phaseBand = phase >> 16 >> 2;
            int heightRow = height >> 16;
            if (heightRow >= this.arraySize) {
               heightRow = this.arraySize - 1;
            }

            if (heightRow < 0) {
               heightRow = 0;
            }

            int segStart;
            int segEnd;
            // Segment boundaries are cached per wall height
            if (!this.columnDone[heightRow]) {
               int halfGap = this.heightFixed - height >> 1;
               if (heightRow > this.height) {
                  segStart = halfGap >> 16;
                  segEnd = this.maxRow - segStart;
               } else {
                  segStart = halfGap >> 16;
                  segEnd = this.maxRow - segStart;
               }

               int quarter = height >> 2;
               int half = height >> 1;
               int threeQuarter = half + quarter;
               int quarterOffset = quarter + halfGap;
               int halfOffset = half + halfGap;
               int threeQuarterOffset = threeQuarter + halfGap;
               int rowA = quarterOffset >> 16;
               int rowB = halfOffset >> 16;
               int rowC = threeQuarterOffset >> 16;
               this.segTop[heightRow] = segStart;
               this.segMidA[heightRow] = rowA;
               this.segMidB[heightRow] = rowB;
               this.segMidC[heightRow] = rowC;
               this.segBottom[heightRow] = segEnd;
               this.segHeightA[heightRow] = rowA - segStart;
               this.segHeightB[heightRow] = rowB - rowA;
               this.segHeightC[heightRow] = rowC - rowB;
               this.segHeightD[heightRow] = segEnd - rowC + 1;
               this.columnDone[heightRow] = true;
            } else {
               segStart = this.segTop[heightRow];
               segEnd = this.segBottom[heightRow];
            }

            yTop = 0;
            yBottom = segStart - 1;
            if (phaseBand >= 16 && (phaseBand <= 32 || phaseBand >= 48)) {
               if (prevColor != light) {
                  graphics.setColor(light);
                  graphics.fillRect(column, this.segMidA[heightRow], xEnd, this.segHeightB[heightRow]);
                  graphics.fillRect(column, this.segMidC[heightRow], xEnd, this.segHeightD[heightRow]);
               }

               if (prevColor != shade) {
                  graphics.setColor(shade);
                  graphics.fillRect(column, segStart, xEnd, this.segHeightA[heightRow]);
                  graphics.fillRect(column, this.segMidB[heightRow], xEnd, this.segHeightC[heightRow]);
               }
            } else {
               if (prevColor != shade) {
                  graphics.setColor(shade);
                  graphics.fillRect(column, this.segMidA[heightRow], xEnd, this.segHeightB[heightRow]);
                  graphics.fillRect(column, this.segMidC[heightRow], xEnd, this.segHeightD[heightRow]);
               }

               if (prevColor != light) {
                  graphics.setColor(light);
                  graphics.fillRect(column, segStart, xEnd, this.segHeightA[heightRow]);
                  graphics.fillRect(column, this.segMidB[heightRow], xEnd, this.segHeightC[heightRow]);
               }
            }

            graphics.setColor(0);
            if (edge == 1) {
               graphics.drawLine(column, segStart, column, segEnd);
            }

            if (edge == 2) {
               graphics.drawLine(xLast, segStart, xLast, segEnd);
            }

            if (segStart != 0) {
               graphics.drawLine(column, segStart, xLast, segStart);
               graphics.drawLine(column, segEnd, xLast, segEnd);
            }

            rowLimit = segEnd + 1;
            rowLimit = this.maxRow;
         } else {
            int phaseBand = 0;
            yTop = 0;
            yBottom = this.horizonMinus;
            rowLimit = this.horizonY;
            rowLimit = this.maxRow;
         }

         if (!this.flatMode && prevColor != this.accentColor) {
            graphics.setColor(this.accentColor);
            graphics.fillRect(column, yTop, xEnd, yBottom - yTop + 1);
         }

         graphics.setColor(this.flatMode ? this.accentColor : 0);

         for(int sub = 0; sub < (this.flatMode ? 1 : xEnd); ++sub) {
            int tableIndex = this.view.projectAngle(column + sub) * 128 / 21600;
            int sampleY = this.horizonTable[tableIndex];
            int sampleX = column + sub;
            if (sampleY >= yTop && sampleY <= yBottom) {
               if (this.flatMode) {
                  graphics.fillRect(sampleX, sampleY, xEnd, yBottom - sampleY + 1);
                  int lastIndex = tableIndex + (xEnd - 1);
               } else if (sampleX == 0) {
                  graphics.drawLine(sampleX, sampleY, sampleX, sampleY);
               } else if (this.lastScreenY >= yTop && this.lastScreenY <= yBottom) {
                  graphics.drawLine(sampleX, sampleY, sampleX, this.lastScreenY);
               } else {
                  graphics.drawLine(sampleX, sampleY, sampleX, sampleY);
               }
            }

            this.lastScreenY = sampleY;
         }

         graphics.setColor(0);
      } catch (Exception ex) {
         ;
      }

   }

   private final int traceHorizontal(int angle, int maxDist) {
      int hitX = 0;
      int result = 0;
      int reversed = 0;
      byte[] cellFlags = this.cellFlags;

      try {
         if (angle != 5400 && angle != 16200) {
            this.hitA = -1;
            this.hitPosX = 0;
            this.hitCellX = 0;
            int start;
            int end;
            int step;
            if (angle <= 16200 && angle >= 5400) {
               if (angle >= 16200 && angle <= 5400) {
                  start = 1;
                  end = 0;
                  step = 1;
               } else {
                  start = this.viewCellBottom;
                  end = this.cellMaxY;
                  step = this.cellSize;
               }
            } else {
               start = this.viewCellTop;
               end = 0;
               step = -this.cellSize;
               reversed = 1;
            }

            int row = start;

            for(int iteration = 0; iteration < 30; ++iteration) {
               int dy = this.viewY - row;
               int dyFixed = dy << 16;
               if (dyFixed > maxDist) {
                  break;
               }

               int offset;
               if (this.columnSlope == this.noHitAngle) {
                  offset = this.farLimit;
               } else {
                  offset = fixedMul(this.columnSlope, dyFixed);
               }

               if (offset > maxDist) {
                  break;
               }

               hitX = this.viewFixedX + offset >> 16;
               if (hitX < 0 || hitX > this.cellMaxX) {
                  break;
               }

               int cellX = hitX >> 8;
               int cellY = row >> 8;
               if (cellX >= 0 && cellX <= this.cellCountX && cellY >= 0 && cellY <= this.cellCountY) {
                  if ((cellFlags[(cellY << this.cellShift) + cellX] & 1) == 1) {
                     if (reversed != 0) {
                        this.hitFracX = 255 - (hitX - (cellX << 8)) << 16;
                     } else {
                        this.hitFracX = hitX - (cellX << 8) << 16;
                     }

                     this.hitA = 0;
                  } else {
                     this.hitA = -1;
                  }
               } else {
                  this.hitA = -1;
               }

               if (this.hitA != -1) {
                  if (this.columnSkew != 0) {
                     result = fixedDiv(dy << 16, this.columnSkew);
                  } else {
                     result = dy << 16;
                  }
                  break;
               }

               if (row == end) {
                  break;
               }

               row += step;
            }

            this.hitPosX = hitX;
            if (this.hitA != -1) {
               this.hitCellX = row;
               return result;
            }

            if (row < start || row > end) {
               row -= step;
            }

            this.hitCellX = row;
            this.hitPosX = this.farLimit;
            return this.farLimit;
         } else {
            return this.farLimit;
         }
      } catch (Exception ex) {
         return this.farLimit;
      }
   }

   private final int traceVertical(int angle, int maxDist) {
      int hitY = 0;
      int result = 0;
      int reversed = 0;
      byte[] cellFlags = this.cellFlags;

      try {
         if (angle != 0 && angle != 10800) {
            this.hitB = -1;
            this.hitCellY = 0;
            this.hitPosY = 0;
            int start;
            int end;
            int step;
            if (angle >= 0 && angle <= 10800) {
               if (angle > 0 && angle < 10800) {
                  start = this.viewCellRight;
                  end = this.cellMaxX;
                  step = this.cellSize;
               } else {
                  start = 1;
                  end = 0;
                  step = 1;
               }
            } else {
               start = this.viewCellLeft;
               end = 0;
               step = -this.cellSize;
               reversed = 1;
            }

            int col = start;

            for(int iteration = 0; iteration < 30; ++iteration) {
               int dx = this.viewX - col;
               int dxFixed = dx << 16;
               if (dxFixed > maxDist) {
                  break;
               }

               int offset;
               if (this.columnSlope != 0) {
                  if (this.columnSlope == this.noHitAngle) {
                     offset = 0;
                  } else {
                     offset = fixedDiv(dxFixed, this.columnSlope);
                  }
               } else {
                  offset = this.farLimit;
               }

               if (offset > maxDist) {
                  break;
               }

               hitY = this.viewFixedY + offset >> 16;
               if (hitY < 0 || hitY > this.cellMaxY) {
                  break;
               }

               int cellX = col >> 8;
               int cellY = hitY >> 8;
               if (cellX >= 0 && cellX <= this.cellCountX && cellY >= 0 && cellY <= this.cellCountY) {
                  if ((cellFlags[(cellY << this.cellShift) + cellX] & 2) == 2) {
                     if (reversed != 0) {
                        this.hitFracY = hitY - (cellY << 8) << 16;
                     } else {
                        this.hitFracY = 255 - (hitY - (cellY << 8)) << 16;
                     }

                     this.hitB = 0;
                  } else {
                     this.hitB = -1;
                  }
               } else {
                  this.hitB = -1;
               }

               if (this.hitB != -1) {
                  if (this.columnWarp != 0) {
                     result = fixedDiv(-dx << 16, this.columnWarp);
                  } else {
                     result = dx << 16;
                  }
                  break;
               }

               if (col == end) {
                  break;
               }

               col += step;
            }

            this.hitPosY = hitY;
            if (this.hitB != -1) {
               this.hitCellY = col;
               return result;
            }

            if (col < start || col > end) {
               col -= step;
            }

            this.hitCellY = col;
            return this.farLimit;
         } else {
            return this.farLimit;
         }
      } catch (Exception ex) {
         return this.farLimit;
      }
   }

   public final void buildHeightTable() {

      try {
         int amplitude = 3000;
         Random random = new Random(System.currentTimeMillis());
         int bias = 4194304;
         int first = 1;
         int last = 128;
         this.horizonTable = new int[last + 1];
         boolean[] filled = new boolean[last + 1];
         int span = last - first + 1;
         int levels = 0;

         while (span > 1) {
            span >>= 1;
            levels++;
         }

         int stride = last;

         // Midpoint displacement: halve the stride and the amplitude on each level
         for(int level = 1; level <= levels; ++level) {
            stride >>= 1;
            amplitude >>= 1;

            for(int pos = first - 1; pos <= last; pos += stride) {
               if (pos > first && pos < last && pos % stride == 0 && !filled[pos]) {
                  int low;
                  if (pos == stride) {
                     low = this.horizonTable[pos - stride + 1];
                  } else {
                     low = this.horizonTable[pos - stride];
                  }

                  int high = this.horizonTable[pos + stride];
                  if (high < low) {
                     int swap = high;
                     high = low;
                     low = swap;
                  }

                  int offset = (int) ((long) (Math.abs(random.nextInt() >> 8) - bias) * amplitude >> 23);
                  this.horizonTable[pos] = low + (high - low >> 1) + offset;
                  if (pos == last >> 1) {
                     this.horizonTable[pos] = Math.abs(this.horizonTable[pos]);
                     if (this.horizonTable[pos] < 200) {
                        this.horizonTable[pos] += 200;
                     }
                  }

                  filled[pos] = true;
               }
            }
         }

         int peak = 0;

         for(int pos = 0; pos <= last; ++pos) {
            int value = this.horizonTable[pos];
            if (value > peak) {
               peak = value;
            }
         }

         int scale = this.width >> 2;

         for(int pos = 0; pos <= last; ++pos) {
            this.horizonTable[pos] = scale - this.horizonTable[pos] * scale / peak;
         }
      } catch (Exception ex) {
         ;
      }

   }

   public final void advance() {
      this.view.saveState();
   }

   public final void refresh() {
      if (!this.isPathClear()) {
         this.view.restoreState();
      }

   }

   private final boolean isPathClear() {
      int crossX = -1;
      int crossY = -1;
      int wallX = -1;
      int wallY = -1;
      int pushX = 0;
      int pushY = 0;
      byte[] flags = this.cellFlags;
      int shift = this.cellShift;
      int newX = this.view.posX;
      int newY = this.view.posY;
      int oldX = this.view.savedX;
      int oldY = this.view.savedY;
      boolean inBounds = true;
      if (newX < this.cellMargin) {
         newX = this.cellMargin;
         inBounds = false;
      } else if (newX > this.cellMaxX - this.cellMargin) {
         newX = this.cellMaxX - this.cellMargin;
         inBounds = false;
      }

      if (newY < this.cellMargin) {
         newY = this.cellMargin;
         inBounds = false;
      } else if (newY > this.cellMaxY - this.cellMargin) {
         newY = this.cellMaxY - this.cellMargin;
         inBounds = false;
      }

      int oldCellX = oldX >> 8;
      int oldCellY = oldY >> 8;
      int newCellX = newX >> 8;
      int newCellY = newY >> 8;
      if (oldCellX != newCellX) {
         if (oldCellX > newCellX) {
            crossX = oldCellX;
         } else {
            crossX = newCellX;
         }
      }

      if (oldCellY != newCellY) {
         if (oldCellY > newCellY) {
            crossY = oldCellY;
         } else {
            crossY = newCellY;
         }
      }

      // A diagonal move may not slip through a corner where two walls meet
      boolean cornerClear = true;
      if (crossX != -1 && crossY != -1) {
         if ((oldCellX < newCellX && oldCellY > newCellY || oldCellX > newCellX && oldCellY < newCellY) && ((flags[((crossY - 1) << shift) + crossX] & 2) == 2 && (flags[(crossY << shift) + crossX] & 1) == 1 || (flags[(crossY << shift) + crossX] & 2) == 2 && (flags[(crossY << shift) + (crossX - 1)] & 1) == 1)) {
            cornerClear = false;
         }

         if ((oldCellX < newCellX && oldCellY < newCellY || oldCellX > newCellX && oldCellY > newCellY) && ((flags[((crossY - 1) << shift) + crossX] & 2) == 2 && (flags[(crossY << shift) + (crossX - 1)] & 1) == 1 || (flags[(crossY << shift) + crossX] & 2) == 2 && (flags[(crossY << shift) + crossX] & 1) == 1)) {
            cornerClear = false;
         }
      }

      if (!cornerClear) {
         newX = oldX;
         newY = oldY;
         newCellX = oldX >> 8;
         newCellY = oldY >> 8;
      }

      boolean wallClear = true;
      if (cornerClear) {
         if (crossX != -1) {
            if (crossY == -1) {
               wallX = (flags[(oldCellY << shift) + crossX] & 2) == 2 ? 0 : -1;
            } else if ((flags[(oldCellY << shift) + crossX] & 2) == 2 && (flags[(newCellY << shift) + crossX] & 2) == 2) {
               wallX = 0;
            }

            if (wallX != -1) {
               wallClear = false;
            }
         }

         if (crossY != -1) {
            if (crossX == -1) {
               wallY = (flags[(crossY << shift) + oldCellX] & 1) == 1 ? 0 : -1;
            } else if ((flags[(crossY << shift) + oldCellX] & 1) == 1 && (flags[(crossY << shift) + newCellX] & 1) == 1) {
               wallY = 0;
            }

            if (wallY != -1) {
               wallClear = false;
            }
         }

         // Slide along the wall that was hit
         if (wallY != -1 && wallX == -1) {
            oldX = newX;
         }

         if (wallX != -1 && wallY == -1) {
            oldY = newY;
         }

         if (!wallClear) {
            newX = oldX;
            newY = oldY;
            newCellX = oldX >> 8;
            newCellY = oldY >> 8;
         }
      }

      // Keep a margin from the walls of the current cell
      boolean marginClear = true;
      int offsetX = newX % this.cellSize;
      int offsetY = newY % this.cellSize;
      if (offsetX < this.cellMargin) {
         if ((flags[(newCellY << shift) + newCellX] & 2) == 2) {
            pushX = this.cellMargin - offsetX;
         }
      } else if (offsetX > this.cellMarginMax && (flags[(newCellY << shift) + (newCellX + 1)] & 2) == 2) {
         pushX = this.cellMarginMax - offsetX;
      }

      if (offsetY < this.cellMargin) {
         if ((flags[(newCellY << shift) + newCellX] & 1) == 1) {
            pushY = this.cellMargin - offsetY;
         }
      } else if (offsetY > this.cellMarginMax && (flags[((newCellY + 1) << shift) + newCellX] & 1) == 1) {
         pushY = this.cellMarginMax - offsetY;
      }

      if (pushX != 0) {
         newX += pushX;
         marginClear = false;
      }

      if (pushY != 0) {
         newY += pushY;
         marginClear = false;
      }

      boolean clear = cornerClear && wallClear && marginClear && inBounds;
      if (!clear) {
         this.view.setSavedPosition(newX, newY);
      }

      return clear;
   }

   // 16.16 fixed-point multiplication
   private static final int fixedMul(int a, int b) {
      return (int)(((long)a * (long)b) >> 16);
   }

   // 16.16 fixed-point division with pre-scaling to limit overflow
   private static final int fixedDiv(int numerator, int denominator) {
      numerator >>= 4;
      denominator >>= 4;
      if (4096 == denominator) {
         return numerator << 4;
      } else if ((denominator & 0xfff) == 0) {
         return numerator / (denominator >> 12) << 4;
      } else {
         boolean negative = false;
         if (numerator < 0) {
            numerator = -numerator;
            negative = true;
         }

         if (denominator < 0) {
            denominator = -denominator;
            negative = !negative;
         }

         byte scaleShift = 0;
         if (numerator > 413695) {
            scaleShift = 3;
         }

         if (numerator > 4100095) {
            scaleShift = 4;
         }

         if (numerator > 8257535) {
            scaleShift = 6;
         }

         if (numerator > 32833535) {
            scaleShift = 8;
         }

         if (numerator > 132120575) {
            scaleShift = 10;
         }

         if (scaleShift > 0) {
            int rounding = 2 << scaleShift - 1;
            numerator += rounding;
            denominator += rounding;
         }

         numerator = (numerator << 12 - scaleShift) / (denominator >> scaleShift);
         return (negative ? -numerator : numerator) << 4;
      }
   }
}
