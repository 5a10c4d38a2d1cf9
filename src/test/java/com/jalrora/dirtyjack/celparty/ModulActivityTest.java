/*
 * Robolectric tests for the dance game, reached either from the menu's arcade button or as a story
 * dance, which is started by an intent after "from_story" is set in the "game" preferences. Every
 * start passes through held, which stops the activity's GameLoop thread and records the controller
 * so that tearDown destroys it. From then on the test moves the game itself with 0.05 s step
 * calls, which keeps timing repeatable. Steps are read from the foots1..foots4 lane maps, a tap
 * lands on a lane's bottom strip, and level-end dialogs are answered through ShadowAlertDialog.
 */
package com.jalrora.dirtyjack.celparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

import com.openfeint.api.resource.Leaderboard;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ModulActivityTest {

    /**
     * Every controller a test starts is kept here so that tearDown can destroy it, and so no
     * activity outlives its test.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        Play.prepare();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : started) {
            c.destroy();
        }
    }

    /** Menu > start > arcade. The test steps the loop itself. */
    private ModulActivity arcade() throws InterruptedException {
        MenuActivity menu = Play.launch();
        Play.tap(menu, "btn_main_start");
        Play.tap(menu, "btn_gmain_arcade");
        // follow starts whatever activity the menu's tap asked for last.
        return held(Play.follow(menu));
    }

    /** The dance as the story's 'a' frame starts it. */
    private ModulActivity storyDance() throws InterruptedException {
        Play.launch();
        // The menu is launched first, and the flag is written before the dance starts so that the
        // dance sees it when it starts.
        Play.prefs("game").edit().putBoolean("from_story", true).commit();
        return held(Play.start(new Intent("com.jalrora.dirtyjack.celparty.ModulActivity")));
    }

    private ModulActivity held(ActivityController<? extends Activity> c) throws InterruptedException {
        started.add(c);
        ModulActivity m = (ModulActivity) c.get();
        // The loop's own thread is told to finish and is joined for up to one second; after that,
        // only the test's step calls advance the game.
        loop(m).finish();
        loop(m).join(1000);
        return m;
    }

    private static GameLoop loop(ModulActivity m) {
        return Play.field(m, "mGameLoop");
    }

    private static void loaderTime() {
        // Moves the main looper's clock forward 5 s, so that the loader's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static void run(ModulActivity m, float seconds) {
        // This takes about seconds / 0.05 steps; float error in t can add one more, so run(m, 1f)
        // takes 20 or 21 steps.
        for (float t = 0; t < seconds; t += 0.05f) {
            loop(m).step(0.05f);
        }
    }

    private static HashMap<Integer, GLSprite> lane(ModulActivity m, int lane) {
        // Lanes 0..3 map to the fields foots1..foots4, which are maps of step sprites.
        return Play.field(m, "foots" + (lane + 1));
    }

    /** A finger put down on the lane's strip at the bottom of the screen. */
    private static void tapLane(ModulActivity m, int lane) {
        DisplayMetrics dm = m.getResources().getDisplayMetrics();
        // Lanes are 80 units wide and x is the lane's centre scaled by propW; for example lane 2
        // gives 200 * propW. The finger goes down 5 px above the screen's bottom edge.
        float x = (lane * 80 + 40) * ModulActivity.propW;
        long now = SystemClock.uptimeMillis();
        m.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, dm.heightPixels - 5, 0));
        Play.idle();
    }

    private static int inZone(ModulActivity m) {
        for (int lane = 0; lane < 4; lane++) {
            for (GLSprite s : lane(m, lane).values()) {
                // A step is in the strip when it is visible and its y is under 80 * propW.
                // Lower-numbered lanes are checked first, and the first match wins.
                if (s.bVisible && s.y < 80 * ModulActivity.propW) {
                    return lane;
                }
            }
        }
        return -1;
    }

    /** Steps the loop until a step is in the strip and taps its lane; returns false if none came. */
    private static boolean hit(ModulActivity m) {
        // This allows up to 400 steps, or 20 s of game time, for a step to arrive.
        for (int i = 0; i < 400 && inZone(m) < 0; i++) {
            loop(m).step(0.05f);
        }
        if (inZone(m) < 0) {
            return false;
        }
        tapLane(m, inZone(m));
        return true;
    }

    /** Lets every step of the level fall untouched. */
    private static void miss(ModulActivity m) {
        // This runs up to 2000 steps, or 100 s, and stops as soon as any alert dialog exists.
        // Tests call ShadowAlertDialog.reset before a second miss, because otherwise the earlier
        // dialog would end this loop at once.
        for (int i = 0; i < 2000 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            loop(m).step(0.05f);
        }
    }

    private static int stars(ModulActivity m) {
        int lit = 0;
        // Counts the star sprites that are lit, one for each hit made so far in the level.
        for (GLSprite s : ((HashMap<Integer, GLSprite>) Play.field(m, "stars")).values()) {
            lit += s.bVisible ? 1 : 0;
        }
        return lit;
    }

    /** A tap on a button of the dialog that shows. */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Play.idle();
    }

    private static void countdown(ModulActivity m) {
        run(m, 1.6f);
        // 1.6 s is enough for the countdown timer to hide, which starts play.
        assertFalse(loop(m).timer.bVisible);
    }

    @Test
    public void arcadeShowsTheLoaderThenCountsDownAndAHitScores() throws Exception {
        ModulActivity m = arcade();
        // The arcade start leaves "from_story" false, so a story run earlier cannot carry over.
        assertFalse(Play.prefs("game").getBoolean("from_story", true));
        assertEquals(4, MusicPlayer.track);
        assertTrue(Play.view(m, "loaderLayout").isShown());
        assertFalse(Play.view(m, "loaderTv").isShown());
        loaderTime();
        assertFalse(Play.view(m, "loaderLayout").isShown());
        GameLoop loop = loop(m);
        // Timer animation 1 is the running countdown; in a story dance it stays at 0 until OK is
        // tapped.
        assertEquals(1, loop.timer.getAnimation());
        assertTrue(loop.timer.isPlaying());
        int held = loop.danceCouple.getFrame();
        // During the countdown, touch is disabled, no step reaches the strip and the dancers'
        // frame does not change.
        run(m, 1f);
        assertTrue(m.bDisableTouch);
        assertTrue(loop.timer.bVisible);
        assertEquals(-1, inZone(m));
        assertEquals(held, loop.danceCouple.getFrame());
        countdown(m);
        assertFalse(m.bDisableTouch);
        run(m, 0.5f);
        assertFalse(held == loop.danceCouple.getFrame());

        // A tap with no step in the strip scores nothing.
        tapLane(m, 0);
        assertEquals(0, loop.score);
        assertTrue(hit(m));
        // The first hit scores 10, shows on scoreTv and lights one star.
        assertEquals(10, loop.score);
        assertEquals("10", ((TextView) Play.view(m, "scoreTv")).getText().toString());
        assertEquals(1, stars(m));
        // the burst moved from off screen to the step's middle, in the strip at most half a step off
        GLNode burst = Play.field(loop, "particle");
        assertTrue(burst.x > 0 && burst.y > -32 * ModulActivity.propW && burst.y < 112 * ModulActivity.propW);
    }

    @Test
    public void hitsInARowRaiseTheMultiplierAndAMissSetsItBack() throws Exception {
        ModulActivity m = arcade();
        loaderTime();
        countdown(m);
        GameLoop loop = loop(m);
        // Cumulative scores: hits 1 to 5 add 10 each and hits 6 to 10 add 20 each. After the tenth
        // hit the multiplier is 4, so the eleventh adds 40 (150 to 190).
        int[] scores = { 10, 20, 30, 40, 50, 70, 90, 110, 130, 150 };
        for (int i = 0; i < scores.length; i++) {
            assertTrue(hit(m));
            assertEquals("hit " + (i + 1), scores[i], loop.score);
        }
        assertEquals(4, loop.multiplier);
        // Frame 1 of spMod shows the raised multiplier, and it is fully opaque by half a FADE.
        assertEquals(1, loop.spMod.getFrame());
        run(m, GameLoop.FADE / 2);
        assertEquals(1f, loop.spMod.opacity, 0.05f);
        assertTrue(hit(m));
        assertEquals(190, loop.score);
        // Six seconds without a tap lets steps pass untouched, which sets the multiplier back to
        // 1.
        run(m, 6f);
        assertEquals(1, loop.multiplier);
    }

    @Test
    public void seventeenStarsWinTheLevelAndTheNextOneCountsDownFaster() throws Exception {
        ModulActivity m = arcade();
        loaderTime();
        countdown(m);
        GameLoop loop = loop(m);
        // Each hit lights one star, so STARS - 1 hits leave 16 lit and the next hit completes the
        // level.
        for (int i = 0; i < GameLoop.STARS - 1; i++) {
            assertTrue(hit(m));
        }
        assertEquals(16, stars(m));
        assertTrue(hit(m));
        // Completing a level raises the level, clears the stars and the falling steps, and
        // restarts the countdown with touch disabled.
        assertEquals(2, loop.level);
        assertEquals(0, stars(m));
        assertEquals(-1, inZone(m));
        assertTrue(loop.timer.bVisible);
        assertTrue(m.bDisableTouch);
        run(m, GameLoop.FADE / 2);
        // Half a FADE into the new level, the level sprite shows frame 2 and is fully opaque.
        assertEquals(2, loop.levelSprite2.getFrame());
        assertEquals(1f, loop.levelSprite1.opacity, 0.05f);
        countdown(m);
        assertTrue(hit(m));
        // A level-2 step falls at roughly twice the base 120 * propH; the tolerance of 0.76 times
        // the base allows about 1.24 to 2.76 times the base.
        assertEquals(2 * 120f * ModulActivity.propH, visibleStep(m).velocityY + 0.0001f, 120f * ModulActivity.propH * 0.76f);
    }

    /**
     * Steps the game up to 400 times until some lane holds a visible step, and fails the test if
     * none ever appears.
     */
    private static GLSprite visibleStep(ModulActivity m) {
        for (int i = 0; i < 400; i++) {
            for (int lane = 0; lane < 4; lane++) {
                for (GLSprite s : lane(m, lane).values()) {
                    if (s.bVisible) {
                        return s;
                    }
                }
            }
            loop(m).step(0.05f);
        }
        throw new AssertionError("no step");
    }

    @Test
    public void aLostArcadeLevelAsksToTryAgainAndSubmitsTheScore() throws Exception {
        ModulActivity m = arcade();
        loaderTime();
        countdown(m);
        assertTrue(hit(m));
        miss(m);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A lost arcade level asks try_again. The positive answer submits the score of 10 under
        // leaderboardsId, resets score and level to 0 and 1, and restarts the countdown.
        assertEquals(m.getString(R.string.try_again), shadowOf(dialog).getTitle().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[10]", Leaderboard.scores.get(ModulActivity.leaderboardsId).toString());
        GameLoop loop = loop(m);
        assertEquals(0, loop.score);
        assertEquals(1, loop.level);
        assertEquals("0", ((TextView) Play.view(m, "scoreTv")).getText().toString());
        assertTrue(loop.timer.isPlaying());

        countdown(m);
        assertTrue(hit(m));
        assertTrue(hit(m));
        // The old dialog is cleared so that miss waits for the new one.
        ShadowAlertDialog.reset();
        miss(m);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The negative answer submits again, so both scores are kept in order, then finishes the
        // activity and saves the last score, 20, in the "score" preferences.
        assertEquals("[10, 20]", Leaderboard.scores.get(ModulActivity.leaderboardsId).toString());
        assertTrue(m.isFinishing());
        assertEquals(20, Play.prefs("score").getInt("score", -1));
    }

    @Test
    public void storyDanceWaitsForOkAndAWinAfterThreeLevelsIsRecorded() throws Exception {
        ModulActivity m = storyDance();
        // In a story dance the loader shows its text and stays up after loading until btnOk is
        // tapped; only then does the countdown, animation 1, begin.
        assertTrue(Play.view(m, "loaderTv").isShown());
        loaderTime();
        assertFalse(Play.view(m, "loaderTl").isShown());
        assertTrue(Play.view(m, "loaderLayout").isShown());
        assertEquals(0, loop(m).timer.getAnimation());
        Play.tap(m, "btnOk");
        assertFalse(Play.view(m, "loaderLayout").isShown());
        assertEquals(1, loop(m).timer.getAnimation());

        // The test plays STORY_LEVELS levels of STARS hits each; after the last win the level
        // stays at STORY_LEVELS instead of advancing.
        for (int level = 1; level <= GameLoop.STORY_LEVELS; level++) {
            countdown(m);
            for (int i = 0; i < GameLoop.STARS; i++) {
                assertTrue(hit(m));
            }
        }
        assertEquals(GameLoop.STORY_LEVELS, loop(m).level);
        // The winner sprite fades in over FADE, so it is fully opaque just after that time.
        run(m, GameLoop.FADE + 0.1f);
        assertEquals(1f, loop(m).spWinner.opacity, 0f);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GREAT DANCE!!!", shadowOf(dialog).getMessage().toString());
        // The neutral answer finishes the activity and records in "game" that the dance was played
        // and was won.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(m.isFinishing());
        assertTrue(Play.prefs("game").getBoolean("modul", false));
        assertTrue(Play.prefs("game").getBoolean("win_lose", false));
    }

    @Test
    public void aLostStoryDanceCanBeTriedAgainOrRecordedAsALoss() throws Exception {
        ModulActivity m = storyDance();
        loaderTime();
        Play.tap(m, "btnOk");
        countdown(m);
        miss(m);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(loop(m).timer.isPlaying());
        // A lost story dance that is tried again submits no leaderboard score.
        assertNull(Leaderboard.scores.get(ModulActivity.leaderboardsId));
        countdown(m);
        ShadowAlertDialog.reset();
        miss(m);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(m.isFinishing());
        assertTrue(Play.prefs("game").getBoolean("modul", false));
        // Declining the retry records the dance as played but lost.
        assertFalse(Play.prefs("game").getBoolean("win_lose", true));
    }

    @Test
    public void leavingPausesAndComingBackShowsTheLoaderAgain() throws Exception {
        ModulActivity m = arcade();
        ActivityController<? extends Activity> c = started.get(0);
        loaderTime();
        // bPause is the loop's private pause flag, read here by reflection.
        assertFalse((boolean) Play.field(loop(m), "bPause"));
        c.pause();
        assertTrue((boolean) Play.field(loop(m), "bPause"));
        // Pausing the activity pauses both the loop and the music. After resume the music plays
        // again, but the loop stays paused behind the loader until loading time has passed.
        assertFalse(MusicPlayer.player.isPlaying());
        c.resume();
        assertTrue(Play.view(m, "loaderLayout").isShown());
        assertTrue((boolean) Play.field(loop(m), "bPause"));
        assertTrue(MusicPlayer.player.isPlaying());
        loaderTime();
        assertFalse(Play.view(m, "loaderLayout").isShown());
        assertFalse((boolean) Play.field(loop(m), "bPause"));
    }

    @Test
    public void leavingAStoryDancePausesItToo() throws Exception {
        ModulActivity m = storyDance();
        loaderTime();
        Play.tap(m, "btnOk");
        assertFalse((boolean) Play.field(loop(m), "bPause"));
        started.get(0).pause();
        // A story dance that has passed its OK screen pauses the loop in the same way.
        assertTrue((boolean) Play.field(loop(m), "bPause"));
    }

    @Test
    public void theRendererDrawsEveryVisibleNodeAtItsFrameAndOpacity() throws Exception {
        ModulActivity m = arcade();
        GLRenderer renderer = Play.field(m, "spriteRenderer");
        List<String> calls = new ArrayList<>();
        List<float[]> coords = new ArrayList<>();
        // The proxy records the GL calls the renderer makes. glGenTextures hands back the id
        // calls.size() + 1, glTexCoordPointer copies eight floats, glColor4f logs its alpha and
        // glDrawArrays logs a draw.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> {
                if (method.getName().equals("glGenTextures")) {
                    ((int[]) args[1])[0] = calls.size() + 1;
                }
                if (method.getName().equals("glTexCoordPointer")) {
                    // Reading a duplicate leaves the renderer's own buffer position untouched.
                    FloatBuffer b = ((FloatBuffer) args[3]).duplicate();
                    float[] f = new float[8];
                    b.get(f);
                    coords.add(f);
                }
                if (method.getName().startsWith("glColor4f")) {
                    calls.add("color " + args[3]);
                }
                if (method.getName().equals("glDrawArrays")) {
                    calls.add("draw");
                }
                return null;
            });
        // The surface callbacks are called directly on the test thread, with a 320 x 480 surface.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 320, 480);
        renderer.onDrawFrame(gl);
        int visible = 0;
        for (GLNode node : (GLNode[]) Play.field(renderer, "nodes")) {
            visible += node.bVisible && node.opacity > 0 && !(node instanceof ParticleSystem) ? 1 : 0;
        }
        // The frame issues exactly twelve more draws than there are visible, non-transparent,
        // non-particle nodes.
        assertEquals(visible, calls.stream().filter(s -> s.equals("draw")).count() - 12);
        // The first colour call sets alpha to 1.0.
        assertEquals("color 1.0", calls.get(0));
        // the background: frame 1,1,480,480 of a 512 x 512 texture, its top row at v0
        assertEquals(1 / 512f, coords.get(0)[0], 1e-6);
        // For frame x = 1, y = 1, size 480 in a 512 texture, u starts at 1/512 and the first
        // vertex's v is (1 + 480) / 512 = 481/512, while element 5 is 1/512.
        assertEquals(481 / 512f, coords.get(0)[1], 1e-6);
        assertEquals(1 / 512f, coords.get(0)[5], 1e-6);

        ((GLSurfaceView) Play.view(m, "GLSurfaceView")).stopDrawing();
        // Once drawing is stopped, a frame makes no GL calls at all.
        calls.clear();
        renderer.onDrawFrame(gl);
        assertTrue(calls.isEmpty());
    }
}
