/*
 * SurfaceView that registers itself as its own holder callback. Creating the surface sets
 * finishedInit and wakes threads waiting on this view, and each surface size change goes to an
 * optional CanvasSizeChangedListener.
 */
package com.dorridex.utils.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class FutureGameCanvas extends SurfaceView implements
		SurfaceHolder.Callback {

	private int width;
	private int height;
	private Bitmap bitmap;
	private SurfaceHolder sh;

	/**
	 * Set once the surface exists; a thread can wait on this view until then, since surfaceCreated
	 * notifies under its lock.
	 */
	private boolean finishedInit;

	private CanvasSizeChangedListener sizeChangedListener;

	public FutureGameCanvas(Context context) {
		super(context);
		init();
	}

	public FutureGameCanvas(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FutureGameCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		finishedInit = false;
		// Display size read once at construction; the surface's own size arrives later through
		// surfaceChanged.
		Display display = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		sh = getHolder();
		sh.addCallback(this);
	}

	public Bitmap getGraphics() {
		return bitmap;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		sh = holder;

		// Only a listener already set at this point receives the size; earlier changes are not
		// replayed.
		if (sizeChangedListener != null) {
			sizeChangedListener.sizeChanged(width, height);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {

		synchronized (this) {
			sh = holder;
			finishedInit = true;
			notifyAll();
		}

	}

	public boolean isFinishedInit() {
		return finishedInit;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void setSizeChangedListener(
			CanvasSizeChangedListener sizeChangedListener) {
		this.sizeChangedListener = sizeChangedListener;
	}
}
