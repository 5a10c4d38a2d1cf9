package com.jalrora.dirtyjack.celparty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * The dance: steps fall in four lanes, and a tap on a lane's strip at the bottom hits the lowest
 * step there. A level lets STEPS steps fall; lighting all STARS stars wins it, running out of
 * steps first loses it.
 */
public class GameLoop extends Thread {

	static final int STEPS = 25;
	static final int STARS = 17;
	/** Story mode is won with this level. */
	static final int STORY_LEVELS = 3;
	/** Seconds a level or multiplier sprite takes to fade in and out again. */
	static final float FADE = 2f;

	private final ModulActivity activity;
	private final Random random = new Random();
	private final ArrayList<HashMap<Integer, GLSprite>> lanes = new ArrayList<HashMap<Integer, GLSprite>>();
	private HashMap<Integer, GLSprite> stars;
	private ParticleSystem particle;
	private GLNode[] nodes = new GLNode[0];
	private int viewHeight;
	private float baseSpeed;
	private volatile boolean bPause = false, bDone = false;

	public boolean bFromStory = false;
	public GLSprite timer, danceCouple, levelSprite1, levelSprite2, spMod, spWinner, tlo;

	int level = 1, score = 0, litStars = 0, multiplier = 1, hitsInRow = 0, stepsLeft = STEPS;
	private float sinceStep = 0, levelFade = FADE, modFade = 0, winnerTime = 0;
	private boolean bWon = false;

	public GameLoop(ModulActivity activity) {
		super("GameLoop");
		this.activity = activity;
	}

	public void setFoots1(HashMap<Integer, GLSprite> f1, HashMap<Integer, GLSprite> f2,
			HashMap<Integer, GLSprite> f3, HashMap<Integer, GLSprite> f4) {
		lanes.add(f1);
		lanes.add(f2);
		lanes.add(f3);
		lanes.add(f4);
		baseSpeed = f1.get(0).velocityY;
	}

	public void setStars(HashMap<Integer, GLSprite> stars) {
		this.stars = stars;
	}

	public void setParticle(ParticleSystem particle) {
		this.particle = particle;
	}

	void setNodes(GLNode[] nodes) {
		this.nodes = nodes;
	}

	/** Steps enter at the top of a view this high. */
	public void setViewSize(int width, int height) {
		viewHeight = height;
	}

	public void setPause(boolean pause) {
		bPause = pause;
	}

	/** Ends the thread. */
	public void finish() {
		bDone = true;
	}

	@Override
	public void run() {
		long last = System.nanoTime();
		while (!bDone) {
			long now = System.nanoTime();
			if (!bPause) {
				step(Math.min((now - last) / 1e9f, 0.1f));
			}
			last = now;
			try {
				sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One tick of dt seconds. */
	synchronized void step(float dt) {
		for (GLNode node : nodes) {
			if (node != null) {
				node.update(dt);
			}
		}
		levelFade = fade(levelSprite1, levelFade, dt);
		levelSprite2.opacity = levelSprite1.opacity;
		levelSprite2.setFrame(Math.min(level, 9));
		modFade = fade(spMod, modFade, dt);

		if (bWon) {
			winnerTime += dt;
			spWinner.opacity = Math.min(1f, 2 * winnerTime / FADE);
			if (winnerTime >= FADE) {
				bPause = true;
				showDialog(1);
			}
			return;
		}
		// The countdown shows until it has played through; steps fall only after it.
		if (timer.bVisible) {
			if (timer.getAnimation() != 1 || timer.isPlaying()) {
				hold();
				return;
			}
			timer.bVisible = false;
		}
		danceCouple.setAnimate(true);
		activity.bDisableTouch = false;

		sinceStep += dt;
		if (stepsLeft > 0 && sinceStep >= gap()) {
			sinceStep = 0;
			dropStep();
		}
		boolean falling = false;
		for (HashMap<Integer, GLSprite> lane : lanes) {
			for (GLSprite s : lane.values()) {
				if (s.bVisible) {
					s.y -= s.velocityY * dt;
					if (s.y + s.getHeight() < 0) {
						s.bVisible = false;
						multiplier = 1;
						hitsInRow = 0;
					} else {
						falling = true;
					}
				}
			}
		}
		if (stepsLeft == 0 && !falling) {
			bPause = true;
			hold();
			showDialog(bFromStory ? 3 : 0);
		}
	}

	/** Hits the lowest step of the lane that is inside the strip the lane's touch rect covers. */
	public synchronized void touchFoot(int lane) {
		if (activity.bDisableTouch) {
			return;
		}
		float zone = 80f * ModulActivity.propW;
		GLSprite hit = null;
		for (GLSprite s : lanes.get(lane).values()) {
			if (s.bVisible && s.y < zone && (hit == null || s.y < hit.y)) {
				hit = s;
			}
		}
		if (hit == null) {
			return;
		}
		hit.bVisible = false;
		particle.start(hit.x + hit.getWidth() / 2, hit.y + hit.getHeight() / 2);
		score += 10 * multiplier;
		hitsInRow++;
		if (hitsInRow == 5 || hitsInRow == 10) {
			multiplier *= 2;
			spMod.setFrame(multiplier == 2 ? 0 : 1);
			modFade = FADE;
		}
		stars.get(litStars++).bVisible = true;
		showScore();
		if (litStars == STARS) {
			if (bFromStory && level == STORY_LEVELS) {
				bWon = true;
				hold();
			} else {
				level++;
				startLevel();
			}
		}
	}

	/** Back to the first level with no score. */
	public synchronized void restart() {
		level = 1;
		score = 0;
		multiplier = 1;
		hitsInRow = 0;
		bWon = false;
		winnerTime = 0;
		spWinner.opacity = 0;
		startLevel();
		showScore();
	}

	private void startLevel() {
		litStars = 0;
		for (GLSprite star : stars.values()) {
			star.bVisible = false;
		}
		for (HashMap<Integer, GLSprite> lane : lanes) {
			for (GLSprite s : lane.values()) {
				s.bVisible = false;
			}
		}
		stepsLeft = STEPS;
		sinceStep = 0;
		levelFade = FADE;
		timer.playAnimation(1, true);
		hold();
	}

	private void dropStep() {
		for (GLSprite s : lanes.get(random.nextInt(lanes.size())).values()) {
			if (!s.bVisible) {
				s.y = viewHeight;
				s.velocityY = baseSpeed * speedUp();
				s.bVisible = true;
				stepsLeft--;
				return;
			}
		}
	}

	/** Each level up to 9 makes the steps a quarter faster and closer. */
	private float speedUp() {
		return 1f + 0.25f * (Math.min(level, 9) - 1);
	}

	private float gap() {
		return 1.2f / speedUp();
	}

	/** No step can be hit: the dancers stop and taps are held off. */
	private void hold() {
		danceCouple.setAnimate(false);
		activity.bDisableTouch = true;
	}

	/** Fades in over the first half of FADE and out over the second; returns the time left. */
	private float fade(GLSprite s, float left, float dt) {
		left = Math.max(0f, left - dt);
		s.opacity = left > 0 ? 1f - Math.abs(2 * left / FADE - 1f) : 0f;
		return left;
	}

	private void showScore() {
		final int s = score;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.setScore(s);
			}
		});
	}

	private void showDialog(final int id) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.showDialog(id);
			}
		});
	}
}
