package com.jalrora.dirtyjack.celparty;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;

/**
 * A sprite whose frames are cut from one texture (addFrameParams) or are one texture each
 * (addResIdFrame, when resId is 0). Animations are runs of frames played at fps frames a second.
 */
public class GLSprite extends GLNode {

	private final int resId;
	private final int width, height;
	private final float fps;
	private final ArrayList<int[]> frames;
	private final ArrayList<Integer> resIdFrames;
	private final ArrayList<int[]> animations;

	public float scaleX = 1f, scaleY = 1f;
	/** Fall speed in pixels a second, applied by the game loop. */
	public float velocityY = 0;
	/** When an animation ends, loop animation 0 rather than stop on the last frame. */
	public boolean repeateFirstAnim = true;

	private boolean bAnimate = true;
	private boolean bPlaying = true;
	private int anim = 0, frame = 0;
	private float time = 0;

	public GLSprite(int resId, int frames, int animations, int width, int height, int fps) {
		this.resId = resId;
		this.width = width;
		this.height = height;
		this.fps = fps;
		this.frames = new ArrayList<int[]>(frames);
		this.resIdFrames = new ArrayList<Integer>(frames);
		this.animations = new ArrayList<int[]>(animations);
	}

	public void addFrameParams(int fx, int fy, int fw, int fh) {
		frames.add(new int[] { fx, fy, fw, fh });
	}

	public void addResIdFrame(int frameResId) {
		resIdFrames.add(frameResId);
	}

	public void setScale(float sx, float sy) {
		scaleX = sx;
		scaleY = sy;
	}

	/** Adds an animation of count frames from first. */
	public void setAnimation(int first, int count) {
		animations.add(new int[] { first, count });
	}

	/** Plays animation index from its first frame; show makes the sprite visible or hides it. */
	public void playAnimation(int index, boolean show) {
		anim = index;
		frame = animations.get(index)[0];
		time = 0;
		bPlaying = true;
		bVisible = show;
	}

	/** false holds the current frame. */
	public void setAnimate(boolean animate) {
		bAnimate = animate;
	}

	public int getAnimation() {
		return anim;
	}

	public boolean isPlaying() {
		return bPlaying;
	}

	public void setFrame(int f) {
		frame = f;
	}

	public int getFrame() {
		return frame;
	}

	public float getWidth() {
		return width * scaleX;
	}

	public float getHeight() {
		return height * scaleY;
	}

	@Override
	public void update(float dt) {
		if (!bAnimate || !bPlaying || animations.isEmpty() || fps <= 0) {
			return;
		}
		time += dt;
		while (bPlaying && time >= 1f / fps) {
			time -= 1f / fps;
			int[] a = animations.get(anim);
			if (frame < a[0] + a[1] - 1) {
				frame++;
			} else if (repeateFirstAnim) {
				anim = 0;
				frame = animations.get(0)[0];
			} else {
				bPlaying = false;
			}
		}
	}

	@Override
	public void draw(GL10 gl, Context context) {
		if (!resIdFrames.isEmpty()) {
			int[] tex = TextureManager.getTexture(gl, context, resIdFrames.get(frame));
			drawQuad(gl, tex[0], x, y, getWidth(), getHeight(), 0, 0, 1, 1);
		} else {
			int[] f = frames.get(frame);
			int[] tex = TextureManager.getTexture(gl, context, resId);
			drawQuad(gl, tex[0], x, y, f[2] * scaleX, f[3] * scaleY, f[0] / (float) tex[1],
					f[1] / (float) tex[2], (f[0] + f[2]) / (float) tex[1], (f[1] + f[3]) / (float) tex[2]);
		}
	}
}
