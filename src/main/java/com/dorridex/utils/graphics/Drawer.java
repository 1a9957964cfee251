/*
 * Background render thread that repeatedly paints a list of Paintable objects on a SurfaceHolder's
 * canvas, then advances a list of Updateable objects by the elapsed time. Each list lives in a
 * Vector that the synchronized add and remove methods edit, and every edit copies it into a fixed
 * array that the loop reads. Constructing a Drawer starts its thread, which sleeps until
 * startDrawing is called with a holder set; endDrawing pauses after the current frame, and exit
 * ends the thread. Drawing is scaled from a fixed 480 by 800 layout to the surface.
 */
package com.dorridex.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import com.dorridex.utils.Updateable;

import java.util.Vector;

public class Drawer implements Runnable, PaintablesModel,
		CanvasSizeChangedListener {

	/**
	 * Capacity of each snapshot array; a list longer than this makes copyInto throw
	 * IndexOutOfBoundsException.
	 */
	private static final int MAX_DRAWABLES = 1000;
	private Vector container;
	private int drawingArraySize;
	private Object[] drawingArray;
	private Vector containerUpd;
	private int updatingArraySize;
	private Object[] updatingArray;
	private Canvas canvas;
	private SurfaceHolder surfaceHolder;
	private Thread drawerThread;
	private boolean running;
	private boolean alive;
	/**
	 * Size of the background rectangle; it stays 0 by 0, so nothing is filled, until setDimension
	 * or sizeChanged runs.
	 */
	private int width, height;
	private Paint paint;
	private int frames;
	private long lastFrameTime;
	private long time;
	private FutureGameCanvas gameCanvas;

	public Drawer(Bitmap canvas) {
		container = new Vector();
		drawingArray = new Object[MAX_DRAWABLES];

		containerUpd = new Vector();
		updatingArray = new Object[MAX_DRAWABLES];

		this.canvas = null;
		surfaceHolder = null;

		drawerThread = new Thread(this);

		running = false;
		alive = true;
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		// The thread starts here but blocks in run until startDrawing sets running.
		drawerThread.start();
	}

	public Drawer(FutureGameCanvas canvas) {
		this.gameCanvas = canvas;
		container = new Vector();
		drawingArray = new Object[MAX_DRAWABLES];

		containerUpd = new Vector();
		updatingArray = new Object[MAX_DRAWABLES];

		this.canvas = null;
		surfaceHolder = null;

		drawerThread = new Thread(this);

		running = false;
		alive = true;
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		drawerThread.start();
	}

	/**
	 * Nulls the old entries first so removed objects are not kept by the array, then copies in
	 * Vector order, which is the paint order: later entries draw on top.
	 */
	private synchronized void updateDrawerArray() {
		int oldSize = drawingArraySize;
		drawingArraySize = 0;

		for (int i = 0; i < oldSize; i++) {
			drawingArray[i] = null;
		}

		drawingArraySize = container.size();
		container.copyInto(drawingArray);
	}

	private synchronized void updateUpdaterArray() {
		int oldSize = updatingArraySize;
		updatingArraySize = 0;

		for (int i = 0; i < oldSize; i++) {
			updatingArray[i] = null;
		}

		updatingArraySize = containerUpd.size();
		containerUpd.copyInto(updatingArray);
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public void setDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public synchronized void addPaintable(Paintable o) {
		container.addElement(o);
		updateDrawerArray();
	}

	/**
	 * An index beyond the current size makes insertElementAt throw.
	 */
	public synchronized void addPaintable(Paintable o, int index) {
		container.insertElementAt(o, index);
		updateDrawerArray();
	}

	public synchronized void removePaintable(Paintable o) {
		container.removeElement(o);
		updateDrawerArray();
	}

	/**
	 * Returns the live Vector; direct edits to it reach the loop only after the next call that
	 * rebuilds the snapshot.
	 */
	public synchronized Vector getContainer() {
		return container;
	}

	public synchronized void setContainer(Vector container) {
		this.container = container;
		updateDrawerArray();
	}

	public synchronized void removeAll() {
		container.removeAllElements();
		updateDrawerArray();
	}

	public synchronized void addUpdateable(Updateable o) {
		containerUpd.addElement(o);
		updateUpdaterArray();
	}

	public synchronized void addUpdateable(Updateable o, int index) {
		containerUpd.insertElementAt(o, index);
		updateUpdaterArray();
	}

	public synchronized void removeUpdateable(Updateable o) {
		containerUpd.removeElement(o);
		updateUpdaterArray();
	}

	public synchronized Vector getUpdateablesContainer() {
		return containerUpd;
	}

	public synchronized void setUpdateablesContainer(Vector container) {
		this.containerUpd = container;
		updateUpdaterArray();
	}

	public synchronized void removeAllUpdateables() {
		containerUpd.removeAllElements();
		updateUpdaterArray();
	}

	/**
	 * Resetting lastFrameTime keeps the paused time out of the first delta after resuming.
	 */
	public synchronized void startDrawing() {
		if (surfaceHolder == null) {
			throw new IllegalStateException("SurfaceHolder cannot be null");
		}

		running = true;
		notify();
		lastFrameTime = System.currentTimeMillis();
	}

	public synchronized void endDrawing() {
		running = false;
	}

	/**
	 * notify wakes a thread waiting for startDrawing, so it sees alive is false and ends.
	 */
	public synchronized void exit() {
		alive = false;
		endDrawing();
		notify();
	}

	public synchronized void clear() {
		// Its own canvas, so the render loop's locked canvas is still posted.
		Canvas canvas = null;
		try {
			canvas = surfaceHolder.lockCanvas();

			if (canvas != null) {
				canvas.drawRect(0, 0, width, height, paint);
			}
		} finally {
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void run() {
		while (alive) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			synchronized (this) {
				// An interrupt or a wake while still paused just loops back here and waits again.
				if (!running) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			Matrix matrix = new Matrix();
			while (running) {
				try {
					canvas = surfaceHolder.lockCanvas(null);

					// No canvas means the frame is skipped, but updates still run.
					if (canvas != null) {
						// scale the fixed 480x800 layout to the actual surface
						matrix.setScale(canvas.getWidth() / 480f,
								canvas.getHeight() / 800f);
						canvas.setMatrix(matrix);
						canvas.drawRect(0, 0, width, height, paint);
						for (int i = 0; i < drawingArraySize; i++) {
							Paintable o = (Paintable) drawingArray[i];

							if (o != null) {
								o.paint(canvas);
							}
						}
					}
				} finally {
					// Posting in finally releases the surface even when a Paintable throws.
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}

					canvas = null;
				}

				long now = System.currentTimeMillis();
				// Milliseconds since the previous frame, covering painting, updates and the wait,
				// passed in seconds; for example, 26 ms becomes 0.026.
				int delta = (int) (now - lastFrameTime);

				for (int i = 0; i < updatingArraySize; i++) {
					Updateable u = (Updateable) updatingArray[i];
					if (u != null) {
						u.update(((float) delta) / 1000);
					}
				}

				frames++;
				lastFrameTime = now;

				synchronized (this) {
					try {
						// The wait releases the lock for about 10 ms, so edits and endDrawing can
						// run; a notify from startDrawing or exit ends it early.
						wait(10);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	public void startMessureFPS() {
		time = System.currentTimeMillis();
		frames = 0;
	}

	public synchronized void sizeChanged(int w, int h) {
		setDimension(w, h);
	}
}
