package com.jalrora.dirtyjack.celparty;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;

/**
 * What the renderer draws: a position in screen pixels with y up (x, y is the bottom left
 * corner), whether it shows, and its opacity.
 */
public abstract class GLNode {

	public float x = 0, y = 0;
	public boolean bVisible = true;
	public float opacity = 1f;

	private static final FloatBuffer vertices = buffer();
	private static final FloatBuffer texCoords = buffer();

	/** Advances the node's animation by dt seconds. */
	public abstract void update(float dt);

	/** Draws the node; called on the GL thread with the colour already set to its opacity. */
	public abstract void draw(GL10 gl, Context context);

	private static FloatBuffer buffer() {
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Draws part (u0, v0)-(u1, v1) of a texture as a w x h quad whose bottom left is at px, py. */
	protected static void drawQuad(GL10 gl, int texture, float px, float py, float w, float h,
			float u0, float v0, float u1, float v1) {
		vertices.clear();
		vertices.put(new float[] { px, py, px + w, py, px, py + h, px + w, py + h }).position(0);
		texCoords.clear();
		texCoords.put(new float[] { u0, v1, u1, v1, u0, v0, u1, v0 }).position(0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
