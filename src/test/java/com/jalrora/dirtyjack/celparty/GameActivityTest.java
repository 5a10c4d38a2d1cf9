/*
 * Tests the story screen from the menu onward: each test reaches GameActivity through story(),
 * moves through the scenario with go and goTo, and checks the current record number, the texts
 * typed in, the pictures, the music track, what is saved and the hand-off to and from the dance
 * activity. setUp loads the teksty array, so expected texts are looked up by index. Every
 * controller a test follows is kept in started and destroyed after it. The record numbers, text
 * indexes and counts checked are values of the scenario data.
 */
package com.jalrora.dirtyjack.celparty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.openfeint.api.resource.Achievement;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * dance and backToStory take index 0 to be the story screen, which story() adds first.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private String[] teksty;

    @Before
    public void setUp() {
        Play.prepare();
        teksty = Play.app().getResources().getStringArray(R.array.teksty);
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : started) {
            c.destroy();
        }
    }

    /** Menu > start > story. */
    private GameActivity story() {
        MenuActivity menu = Play.launch();
        Play.tap(menu, "btn_main_start");
        Play.tap(menu, "btn_gmain_story");
        ActivityController<? extends Activity> c = Play.follow(menu);
        started.add(c);
        return (GameActivity) c.get();
    }

    private static int frame(GameActivity g) {
        // Record numbers from numerKlatki, not scenario map keys; recordsAreParsedIntoTheirFields
        // shows they differ by one, since key 5 holds record 6.
        return ((ScenarioFrame) Play.field(g, "aktScFrame")).numerKlatki;
    }

    private static TextView tv(GameActivity g, String id) {
        return Play.view(g, id);
    }

    /** Waits for the typed text to be whole. */
    private static String typed(GameActivity g) throws InterruptedException {
        Play.wait(3000);
        return tv(g, "text1Tv").getText().toString();
    }

    /** A tap on the dialog, or on the first choice while choices show. */
    private static void go(GameActivity g) {
        // While a second choice line shows, choices are open, so go takes the first choice rather
        // than tapping the dialog.
        Play.touch(tv(g, "text2Tv").isShown() ? tv(g, "text1Tv") : Play.view(g, "dilaogTab"));
    }

    private static void goTo(GameActivity g, int record) {
        // Capped at 200 steps so an unreachable record fails the assertion below instead of
        // looping without end. Because go always takes the first choice, goTo follows only the
        // first-choice path.
        for (int i = 0; i < 200 && frame(g) != record; i++) {
            go(g);
        }
        assertEquals(record, frame(g));
    }

    @Test
    public void storyStartsAtTheFirstFrameAndTypesItsTextOut() throws Exception {
        GameActivity g = story();
        assertEquals(1, frame(g));
        assertEquals(R.drawable.a, Play.drawn(((ImageView) Play.field(g, "obrazek")).getDrawable()));
        assertFalse(Play.view(g, "ikona").isShown());
        assertEquals(R.drawable.button_cont_n, Play.drawn(Play.view(g, "btnCont").getBackground()));
        assertEquals(R.drawable.shape_dialog2, Play.drawn(Play.view(g, "dilaogTab").getBackground()));
        assertSame(Play.field(g, "mIMAdListener"), Play.field(Play.view(g, "adView"), "listener"));
        // After 300 ms only a leading part of text 1 should be there, which shows the text is
        // typed in over time; the partial text is the failure message.
        Play.wait(300);
        String part = tv(g, "text1Tv").getText().toString();
        assertTrue(part, part.length() > 0 && part.length() < teksty[1].length() && teksty[1].startsWith(part));
        Play.wait(4000);
        assertEquals(teksty[1], tv(g, "text1Tv").getText().toString());
    }

    @Test
    public void tapsGoFromQuestionToAnswerToNextFrameSkippingEmptyTexts() throws Exception {
        GameActivity g = story();
        go(g);
        assertEquals(1, frame(g));
        assertEquals(teksty[2], typed(g));
        // The continue button goes on from record 1's answer to record 2.
        Play.tap(g, "btnCont");
        // record 2 has an empty question: its answer shows at once, with speaker b
        assertEquals(2, frame(g));
        assertEquals(teksty[3], typed(g));
        assertEquals(R.drawable.b_1, Play.drawn(Play.view(g, "ikona2").getBackground()));
        go(g);
        assertEquals(3, frame(g));
        go(g);
        go(g);
        // record 4 has an empty answer: one tap leads on to record 6
        assertEquals(4, frame(g));
        go(g);
        assertEquals(6, frame(g));
    }

    @Test
    public void choicesShowWithTheClockAndWhenItRunsOutChoiceOneIsTaken() throws Exception {
        GameActivity g = story();
        goTo(g, 3);
        assertEquals(teksty[5], tv(g, "text1Tv").getText().toString());
        assertEquals(teksty[7], tv(g, "text2Tv").getText().toString());
        assertFalse(tv(g, "text3Tv").isShown());
        assertTrue(Play.view(g, "imageTime").isShown());
        assertTrue(((MediaPlayer) Play.field(g, "clockMp")).isPlaying());
        assertEquals(R.drawable.c_1, Play.drawn(Play.view(g, "ikona").getBackground()));
        ImageView clock = Play.view(g, "imageTime");
        assertEquals(R.drawable.czas1, Play.drawn(clock.getDrawable()));
        // After 1.6 s the record is still 3, but the clock picture has moved on from czas1.
        Play.wait(1600);
        assertEquals(3, frame(g));
        assertTrue(Play.drawn(clock.getDrawable()) != R.drawable.czas1);
        // Another 8 s lets the clock run out. wybRef[2] is the choice kept for record 3, index
        // being record minus one, and it holds 1.
        Play.wait(8000);
        assertEquals(1, ((int[]) Play.field(g, "wybRef"))[2]);
        assertEquals(teksty[8], typed(g));
        assertFalse(((MediaPlayer) Play.field(g, "clockMp")).isPlaying());
    }

    @Test
    public void eachChoiceJumpsToItsFrameAndAnRFrameShowsThePairAfterTheChoice() throws Exception {
        GameActivity g = story();
        goTo(g, 3);
        // Touching text2Tv takes choice 2, whose answer is text 9, not the text 8 that choice 1
        // leads to.
        Play.touch(tv(g, "text2Tv"));
        assertEquals(teksty[9], typed(g));
        go(g);
        assertEquals(5, frame(g));
        go(g);
        go(g);
        // record 6 refers to record 3, where choice 2 was taken: it shows pair 3
        assertEquals(6, frame(g));
        assertEquals(teksty[11], tv(g, "text1Tv").getText().toString());
        assertTrue(Play.view(g, "ikona").isShown());
        go(g);
        assertEquals(teksty[4], typed(g));
        go(g);
        // record 7: three choices without the clock; the third leads to record 10
        assertEquals(7, frame(g));
        assertTrue(tv(g, "text3Tv").isShown());
        assertFalse(tv(g, "text4Tv").isShown());
        assertFalse(Play.view(g, "imageTime").isShown());
        Play.touch(tv(g, "text3Tv"));
        go(g);
        assertEquals(10, frame(g));
    }

    @Test
    public void fourChoicesShowAllFourAndAnAnswerWithTheClockStopsTheQuestionsClock() throws Exception {
        GameActivity g = story();
        goTo(g, 8);
        for (int i = 1; i <= 4; i++) {
            // The four choice texts are 17, 19, 20 and 21, not a run of indexes, so they are
            // listed.
            assertEquals(teksty[new int[] { 17, 19, 20, 21 }[i - 1]], tv(g, "text" + i + "Tv").getText().toString());
        }
        // Taken before the touch, so the check below concerns the thread that ran while the
        // question was open.
        Thread questionClock = Play.field(g, "thread");
        Play.touch(tv(g, "text4Tv"));
        // wybRef[7] is the choice kept for record 8: the fourth.
        assertEquals(4, ((int[]) Play.field(g, "wybRef"))[7]);
        assertTrue(Play.view(g, "imageTime").isShown());
        Play.wait(1000);
        assertFalse(questionClock.isAlive());
    }

    @Test
    public void newPicturesChangeTheMusicFillTheGalleryAndUnlockAchievements() {
        GameActivity g = story();
        // Pairs of record and the track expected once it is reached; for example, record 11 plays
        // track 5.
        int[][] tracks = { { 6, 6 }, { 11, 5 }, { 14, 1 }, { 26, 7 } };
        for (int[] t : tracks) {
            goTo(g, t[0]);
            assertEquals("record " + t[0], t[1], MusicPlayer.track);
            assertTrue(MusicPlayer.player.isPlaying());
        }
        // By record 26 these picture letters are stored, in this order, under which in the
        // wallpapers preferences.
        assertEquals("bcdfghijlmnoprstuwxyz", Play.prefs("wallpapers").getString("which", ""));
        for (String id : new String[] { GameActivity.FIVE_BY_FIVE, GameActivity.DECIMATED, GameActivity.TOTAL_RECALL,
            GameActivity.LOVE_FOR_SAIL, GameActivity.SCANDALOUS_, GameActivity.POOL_OF_LOVE, GameActivity.DIRTY_JACK }) {
            assertTrue(id, Achievement.unlocked.contains(id));
        }
    }

    @Test
    public void inGameMenuIsLabelledInTheChosenLanguageAndExitSavesTheChoices() throws Exception {
        MenuActivity menu = Play.launch();
        // German is picked in the options before the story opens, so the in-game labels below come
        // from menus_de.
        Play.tap(menu, "btn_main_options");
        Play.tap(menu, "btn_options_lang");
        Play.tap(menu, "btn_lang_de");
        GameActivity g = story();
        go(g);
        go(g);
        View layer = Play.view(g, "playLayout");
        assertFalse(layer.isShown());
        Play.tap(g, "menuBtn");
        assertTrue(layer.isShown());
        String[] de = g.getResources().getStringArray(R.array.menus_de);
        assertEquals(de[3], tv(g, "text_game_exit").getText().toString());
        assertEquals(de[4], tv(g, "text_game_back").getText().toString());
        Play.tap(g, "btn_game_back");
        assertFalse(layer.isShown());
        // With the menu layer hidden, back shows it instead of leaving the activity.
        g.onBackPressed();
        assertTrue(layer.isShown());
        assertFalse(g.isFinishing());
        Play.tap(g, "btn_game_exit");
        assertTrue(g.isFinishing());
        // The buffer holds more than the save. The 108 bytes read match the record count asserted
        // in recordsAreParsedIntoTheirFields, with the first byte 1 and the second -1.
        byte[] saved = new byte[200];
        int n;
        try (FileInputStream in = g.openFileInput("save_game")) {
            n = in.read(saved);
        }
        assertEquals(108, n);
        assertEquals(1, saved[0]);
        assertEquals(-1, saved[1]);
        // 0 rather than the -1 default shows the frame preference was written on exit.
        assertEquals(0, Play.prefs("save").getInt("frame", -1));
    }

    @Test
    public void recordsAreParsedIntoTheirFields() {
        GameActivity g = story();
        HashMap<Integer, ScenarioFrame> scenario = Play.field(g, "scenariusz");
        // Keys start at 0: get(5) is record 6, and get(29) is record 30, where the dance starts.
        assertEquals(108, scenario.size());
        ScenarioFrame r = scenario.get(5);
        assertEquals(6, r.numerKlatki);
        assertEquals('f', r.obrazek);
        assertEquals('r', r.typKlatki);
        assertEquals(3, r.numerRef);
        assertEquals(3, r.iloscWyb);
        assertArrayEquals("a@b@a@".toCharArray(), r.ikony);
        assertArrayEquals(new int[] { 7, 7, 7 }, r.skoki);
        // Two text indexes for each of the three choices, against one jump per choice.
        assertArrayEquals(new int[] { 12, 4, 10, 8, 11, 4 }, r.numerTekstu);
        ScenarioFrame dance = scenario.get(29);
        assertEquals('a', dance.typKlatki);
        assertArrayEquals(new int[] { -1 }, dance.skoki);
    }

    /** Plays to the dance, which starts in story mode while the story stops; returns the dance. */
    private ModulActivity dance(GameActivity g) {
        // Record 30 hides the dialog and sets from_story, and the next activity followed must be
        // the dance.
        goTo(g, 30);
        assertFalse(Play.view(g, "dilaogTab").isShown());
        assertTrue(Play.prefs("game").getBoolean("from_story", false));
        ActivityController<? extends Activity> m = Play.follow(g);
        assertTrue(m.get() instanceof ModulActivity);
        started.add(m);
        // The story is paused and stopped as it would be behind the dance, so backToStory can
        // restart and resume it.
        started.get(0).pause().stop();
        return (ModulActivity) m.get();
    }

    /** Back from the dance to the story. */
    private void backToStory() {
        started.get(0).restart().resume();
        Play.idle();
    }

    @Test
    public void aWonDanceGoesOnAtRecord37AndEndsWithTheWonLabel() throws Exception {
        GameActivity g = story();
        // Calling wygralem on the dance counts it as won without playing a step.
        dance(g).wygralem();
        backToStory();
        assertEquals(37, frame(g));
        assertEquals(teksty[25], typed(g));
        go(g);
        go(g);
        // Two taps from record 37 reach record 108; its continue button carries the won label and
        // finishes the story.
        assertEquals(108, frame(g));
        Button cont = Play.view(g, "btnCont");
        assertEquals(g.getString(R.string.won), cont.getText().toString());
        Play.tap(cont);
        assertTrue(g.isFinishing());
    }

    @Test
    public void aLostDanceGoesOnAtRecord41AndEndsWithTheLoseLabel() throws Exception {
        GameActivity g = story();
        ModulActivity m = dance(g);
        // Back on the dance finishes it without a win, so the story resumes at record 41, not 37.
        m.onBackPressed();
        assertTrue(m.isFinishing());
        backToStory();
        assertEquals(41, frame(g));
        assertEquals(R.drawable.k, Play.drawn(((ImageView) Play.field(g, "obrazek")).getDrawable()));
        assertEquals(6, MusicPlayer.track);
        goTo(g, 43);
        assertEquals(g.getString(R.string.lose), ((Button) Play.view(g, "btnCont")).getText().toString());
        go(g);
        assertTrue(g.isFinishing());
        // The modul flag is left false, not its true default, once the lost ending is tapped
        // through.
        assertFalse(Play.prefs("game").getBoolean("modul", true));
    }
}
