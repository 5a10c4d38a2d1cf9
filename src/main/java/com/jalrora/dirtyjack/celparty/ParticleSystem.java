package com.jalrora.dirtyjack.celparty;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;

/**
 * Small textured particles born around the node's position. Kind 1 is a burst of stars flying
 * out; kind 2 are notes that rise and drift left. Particles that die are born again while
 * bAutoRepeate is set.
 */
public class ParticleSystem extends GLNode {

	private static final int COUNT = 12;

	public boolean bAutoRepeate = true;

	private final int spreadW, spreadH, resId, kind;
	private final float sizeW, sizeH, lifeTime;
	private final float[] px = new float[COUNT], py = new float[COUNT];
	private final float[] vx = new float[COUNT], vy = new float[COUNT];
	private final float[] life = new float[COUNT];
	private final Random random = new Random();

	/** spreadW x spreadH is the area particles are born in, sizeW x sizeH the size drawn. */
	public ParticleSystem(int x, int y, int spreadW, int spreadH, int sizeW, int sizeH, int resId, int kind) {
		this.x = x;
		this.y = y;
		this.spreadW = spreadW;
		this.spreadH = spreadH;
		this.sizeW = sizeW;
		this.sizeH = sizeH;
		this.resId = resId;
		this.kind = kind;
		lifeTime = kind == 1 ? 0.6f : 3f;
		if (kind != 1) {
			for (int i = 0; i < COUNT; i++) {
				spawn(i);
				life[i] = random.nextFloat() * lifeTime;
			}
		}
	}

	/** Moves the system to sx, sy and gives birth to every particle there. */
	public void start(float sx, float sy) {
		x = sx;
		y = sy;
		for (int i = 0; i < COUNT; i++) {
			spawn(i);
		}
	}

	private void spawn(int i) {
		px[i] = x + (random.nextFloat() - 0.5f) * spreadW;
		py[i] = y + (random.nextFloat() - 0.5f) * spreadH;
		if (kind == 1) {
			double angle = random.nextFloat() * 2 * Math.PI;
			float speed = 60 + random.nextFloat() * 120;
			vx[i] = (float) Math.cos(angle) * speed;
			vy[i] = (float) Math.sin(angle) * speed;
		} else {
			vx[i] = -10 - random.nextFloat() * 30;
			vy[i] = 30 + random.nextFloat() * 40;
		}
		life[i] = lifeTime;
	}

	@Override
	public void update(float dt) {
		for (int i = 0; i < COUNT; i++) {
			if (life[i] > 0) {
				life[i] -= dt;
				px[i] += vx[i] * dt;
				py[i] += vy[i] * dt;
			} else if (bAutoRepeate) {
				spawn(i);
			}
		}
	}

	@Override
	public void draw(GL10 gl, Context context) {
		int[] tex = TextureManager.getTexture(gl, context, resId);
		for (int i = 0; i < COUNT; i++) {
			if (life[i] > 0) {
				gl.glColor4f(1f, 1f, 1f, opacity * life[i] / lifeTime);
				drawQuad(gl, tex[0], px[i] - sizeW / 2, py[i] - sizeH / 2, sizeW, sizeH, 0, 0, 1, 1);
			}
		}
	}
}
