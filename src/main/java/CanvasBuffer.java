/*
 * Gives drawing code one Graphics to paint on, backed by an off-screen image when the canvas is
 * not double buffered, or by the canvas's own Graphics otherwise. The caller passes the paint
 * Graphics to setTarget, draws through graphics, then calls flush, which copies the image onto
 * that target.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class CanvasBuffer {

  public static String marker = "N";
  public static final boolean FORCE_OFFSCREEN = false;
  public static final int ANCHOR_V = 2;
  public static final int ORIGIN = 0;
  private static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
  public static String text = "";
  private boolean doubleBuffered;
  private Image buffer;
  private Graphics bufferGraphics;
  private Graphics target;
  public Graphics graphics;

  public CanvasBuffer(Canvas canvas) {
    int width = canvas.getWidth();
    int height = canvas.getHeight();
    this.doubleBuffered = canvas.isDoubleBuffered();

    try {
      if (!this.doubleBuffered) {
        // Off-screen image size is rounded up to a multiple of 8
        if ((width % 8) != 0) {
          // For width 170, 170 % 8 is 2, so 6 is added, giving 176.
          width += 8 - (width % 8);
        }
        if ((height % 8) != 0) {
          height += 8 - (height % 8);
        }
        this.buffer = Image.createImage(width, height);
        this.bufferGraphics = this.buffer.getGraphics();
        this.graphics = this.bufferGraphics;
      }
    } catch (Exception e) {
      // Image creation failed, so drawing falls back to the target passed to setTarget, and
      // graphics stays null until then.
      this.doubleBuffered = true;
    }
  }

  public final void release() {
    this.bufferGraphics = null;
    this.target = null;
    this.graphics = null;
    this.buffer = null;
  }

  public boolean isDoubleBuffered() {
    return this.doubleBuffered;
  }

  public final void setTarget(Graphics g) {
    this.target = g;
    // Only when there is no off-screen image does drawing go straight to g.
    if (this.doubleBuffered) {
      this.graphics = g;
    }
  }

  public final void flush() {
    if (!this.doubleBuffered) {
      // setTarget must be called first; the image is anchored at 0,0 by its top-left corner.
      this.target.drawImage(this.buffer, 0, 0, ANCHOR_TOP_LEFT);
    }
  }

  public final void requestRepaint(Canvas canvas, boolean immediate) {
    canvas.repaint();
    Thread.yield();
  }
}
