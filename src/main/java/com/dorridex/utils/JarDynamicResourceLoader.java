/*
 * Finds resources by name and decodes images from them. getResource opens the raw resource a name
 * maps to when a context is set, else falls back to the class path; load, shared by getImage and
 * getAbsoluteImage, decodes the stream, scales it from the 480x800 design size for getImage, and
 * keeps the result in one static cache. setContentMapping and setDimension empty that cache
 * because its images depend on them, but setContext leaves it, so images fetched before a context
 * was set stay as the class path gave them.
 */
package com.dorridex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads resources by file name: a name in the content mapping through the context's resources,
 * any other name from the class path (the "Jar").
 */
public class JarDynamicResourceLoader {

	/**
	 * The size the images are drawn for.
	 */
	private static final int DESIGN_WIDTH = 480;
	private static final int DESIGN_HEIGHT = 800;

	private static Context context;
	/**
	 * The given table itself is kept, not copied, so later changes to it take effect at once.
	 */
	private static Hashtable<String, Integer> contentMapping = new Hashtable<String, Integer>();
	private static Hashtable<String, Bitmap> cache = new Hashtable<String, Bitmap>();
	private static int width = DESIGN_WIDTH;
	private static int height = DESIGN_HEIGHT;

	private JarDynamicResourceLoader() {
	}

	public static void setContext(Context context) {
		JarDynamicResourceLoader.context = context;
	}

	public static void setContentMapping(Hashtable<String, Integer> mapping) {
		contentMapping = mapping;
		cache.clear();
	}

	/**
	 * The screen size that getImage scales to.
	 */
	public static void setDimension(int w, int h) {
		width = w;
		height = h;
		cache.clear();
	}

	/**
	 * @return the resource's stream, or null when neither the mapping nor the class path has it
	 */
	public static InputStream getResource(String name) {
		Integer id = contentMapping.get(name);
		if (id != null && context != null) {
			return context.getResources().openRawResource(id);
		}
		// The leading slash makes the name absolute from the class path root rather than relative
		// to this class's package.
		return JarDynamicResourceLoader.class.getResourceAsStream("/" + name);
	}

	public static Bitmap getAbsoluteImage(String name) {
		return getAbsoluteImage(name, true);
	}

	/**
	 * Decodes the image at its own size.
	 * 
	 * @param cached
	 *            keeps the image for later calls; false for large images used once
	 */
	public static Bitmap getAbsoluteImage(String name, boolean cached) {
		return load(name, cached, false);
	}

	public static Bitmap getImage(String name) {
		return getImage(name, true);
	}

	/**
	 * Decodes the image and scales it from the design size to the size given to setDimension.
	 */
	public static Bitmap getImage(String name, boolean cached) {
		return load(name, cached, true);
	}

	private static Bitmap load(String name, boolean cached, boolean scaled) {
		// The prefix keeps a file's scaled and unscaled bitmaps apart in the one cache.
		String key = (scaled ? "s:" : "a:") + name;
		Bitmap image = cache.get(key);
		if (image != null) {
			return image;
		}
		InputStream in = getResource(name);
		if (in == null) {
			return null;
		}
		image = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (Exception e) {
		}
		if (image != null && scaled && (width != DESIGN_WIDTH || height != DESIGN_HEIGHT)) {
			// Multiplying before dividing keeps precision: on a 720x1200 screen a 100x50 image
			// becomes 150x75, and Math.max keeps a 1-pixel image at 1 rather than 0 when shrinking
			// to 240 wide.
			image = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() * width / DESIGN_WIDTH),
					Math.max(1, image.getHeight() * height / DESIGN_HEIGHT), true);
		}
		if (image != null && cached) {
			cache.put(key, image);
		}
		return image;
	}
}
