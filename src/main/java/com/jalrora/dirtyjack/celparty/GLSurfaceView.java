package com.jalrora.dirtyjack.celparty;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dance's drawing surface. It joins the game loop to the renderer, so that the loop
 * animates the nodes that the renderer draws.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	private Context context;
	private GameLoop gameLoop;
	private GLRenderer renderer;

	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setGameLoop(GameLoop gameLoop) {
		this.gameLoop = gameLoop;
	}

	@Override
	public void setRenderer(Renderer r) {
		super.setRenderer(r);
		renderer = (GLRenderer) r;
		gameLoop.setNodes(renderer.getNodes());
	}

	/** Draws nothing more; the surface stays. */
	public void stopDrawing() {
		renderer.bDraw = false;
	}
}
