/*
 * Supplies the Graphics a frame is drawn on. When the platform does not double buffer the canvas,
 * activeGraphics is an off-screen image sized to the canvas, and flushBuffer copies that image
 * onto the Graphics passed to setTarget. Otherwise activeGraphics is that target itself, so it
 * stays null until setTarget runs.
 */
package ObreNor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class CanvasBuffer {

	//-------------------------------------------------------------------------
	// class variables
	//

	public static String label = "Generic";

	public static final int MODE_NONE = 0;
	public static final int MODE_NORMAL = 0;
	private static final int ANCHOR = Graphics.LEFT | Graphics.TOP;

	public static String prefix = "";

	private boolean doubleBuffered;

	private Image bufferImage;

	private Graphics bufferGraphics;

	private Graphics targetGraphics;

	public Graphics activeGraphics;

	public CanvasBuffer(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		this.doubleBuffered = canvas.isDoubleBuffered();

		try {
			if (!this.doubleBuffered) {
				int w = width;
				int h = height;

				// Rounds each side up to a multiple of 8; a width of 170 becomes 170 + (8 - 2) =
				// 176.
				if (width % 8 != 0) {
					w = width + (8 - (width % 8));
				}

				if (height % 8 != 0) {
					h = height + (8 - (height % 8));
				}

				this.bufferImage = Image.createImage(w, h);
				this.bufferGraphics = this.bufferImage.getGraphics();
				this.activeGraphics = this.bufferGraphics;
			}
		} catch (Exception e) {
			// If the image cannot be created, drawing falls back to the target given to setTarget.
			this.doubleBuffered = true;
		}
	}

	public final void release() {
		this.bufferGraphics = null;
		this.targetGraphics = null;
		this.activeGraphics = null;

		this.bufferImage = null;
	}

	public boolean isDoubleBuffered() {
		return this.doubleBuffered;
	}

	public final void setTarget(Graphics graphics) {
		this.targetGraphics = graphics;

		if (doubleBuffered) {
			activeGraphics = this.targetGraphics;
		}
	}

	public final void flushBuffer() {
		if (!this.doubleBuffered) {
			// Needs setTarget first, or targetGraphics is null.
			this.targetGraphics.drawImage(this.bufferImage, 0, 0, ANCHOR);
		}
	}

	public final void repaintAndYield(Canvas canvas, boolean flushNow) {
		canvas.repaint();
		// repaint only queues a paint; yielding gives the painting thread a chance to run.
		Thread.yield();
	}
}
