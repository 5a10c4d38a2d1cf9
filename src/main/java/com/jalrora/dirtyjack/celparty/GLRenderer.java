/*
 * Sets GL state up once per surface, fits a one-pixel-per-unit projection to each new size, and
 * each frame clears the screen before drawing the node array in order with each node's opacity as
 * the colour alpha. A new surface also empties the texture cache, since none of the old texture
 * names survive in its context. Clearing bDraw still clears frames but skips all nodes.
 */
package com.jalrora.dirtyjack.celparty;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;

/** Draws every visible node, in order, in a pixel view with y up. */
public class GLRenderer implements android.opengl.GLSurfaceView.Renderer {

	private final Context context;
	private GLNode[] nodes = new GLNode[0];
	/**
	 * Volatile so a change made on another thread is seen by onDrawFrame on the GL thread.
	 */
	volatile boolean bDraw = true;

	public GLRenderer(Context context) {
		this.context = context;
	}

	public void setNodes(GLNode[] nodes) {
		this.nodes = nodes;
	}

	GLNode[] getNodes() {
		return nodes;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface has a new GL context, so textures loaded before are gone.
		TextureManager.clear();
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Origin at the bottom left with y growing up: a 480x800 surface spans x 0..480 and y
		// 0..800.
		gl.glOrthof(0, width, 0, height, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (!bDraw) {
			return;
		}
		for (GLNode node : nodes) {
			if (node != null && node.bVisible && node.opacity > 0) {
				// Texturing uses this colour's alpha, so a node at opacity 0.5 draws at half
				// strength.
				gl.glColor4f(1f, 1f, 1f, node.opacity);
				node.draw(gl, context);
			}
		}
	}
}
