package com.jalrora.dirtyjack.celparty;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

/** Loads each drawable into a GL texture once and hands out its name and size. */
public class TextureManager {

	/** Drawable id to { texture name, width, height }. */
	private static final HashMap<Integer, int[]> textures = new HashMap<Integer, int[]>();
	private static GL10 lastGl;

	public static synchronized int[] getTexture(GL10 gl, Context context, int resId) {
		int[] t = textures.get(resId);
		if (t == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId, opts);
			int[] name = new int[1];
			gl.glGenTextures(1, name, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			t = new int[] { name[0], bmp.getWidth(), bmp.getHeight() };
			bmp.recycle();
			textures.put(resId, t);
			lastGl = gl;
		}
		return t;
	}

	/** Frees the textures in GL; they stay listed until clear(). */
	public static synchronized void deleteTextures() {
		if (lastGl != null) {
			for (int[] t : textures.values()) {
				lastGl.glDeleteTextures(1, t, 0);
			}
		}
	}

	/** Forgets every texture, as after the GL context was lost. */
	public static synchronized void clear() {
		textures.clear();
		lastGl = null;
	}
}
