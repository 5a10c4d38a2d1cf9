/*
 * Robolectric tests that drive the main menu the way a player would, through the Play helper. Each
 * test starts the launcher activity, taps views by their resource id names, and then checks
 * several results: which ViewFlipper child is shown, the labels, the ad strip's vertical gravity,
 * the music and click sounds, and what was written to shared preferences. The page numbers the
 * tests rely on are 0 main, 1 help, 2 about, 5 game modes, 6 options, 7 language and 8 gallery,
 * and child 9 holds a loading label.
 */
package com.jalrora.dirtyjack.celparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bugsense.trace.BugSenseHandler;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdView;
import com.openfeint.api.ui.Dashboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * MusicPlayer and the leaderboard, achievement and dashboard records are static, so they must
     * be reset before every launch or state from an earlier test would leak into this one.
     */
    @Before
    public void setUp() {
        Play.prepare();
    }

    /**
     * The index of the displayed ViewFlipper child, which the tests treat as the menu's page
     * number.
     */
    private static int page(MenuActivity m) {
        return ((ViewFlipper) Play.view(m, "ViewFlipper01")).getDisplayedChild();
    }

    private static String text(Activity a, String id) {
        return ((TextView) Play.view(a, id)).getText().toString();
    }

    /**
     * Masking with VERTICAL_GRAVITY_MASK drops the horizontal bits, so for example BOTTOM |
     * CENTER_HORIZONTAL compares equal to Gravity.BOTTOM.
     */
    private static int adGravity(MenuActivity m) {
        return ((LinearLayout) Play.view(m, "adLayout")).getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }

    /**
     * Returns the resource id the background was inflated from, so tests compare it with
     * R.drawable ids rather than Drawable instances.
     */
    private static int background(Activity a, String id) {
        return Play.drawn(Play.view(a, id).getBackground());
    }

    @Test
    public void startShowsMainPageWithMusicAndAdStrip() {
        MenuActivity m = Play.launch();
        ViewFlipper flipper = Play.view(m, "ViewFlipper01");
        assertEquals(0, page(m));
        // Flipper child 9 is a container whose first child is the loading label.
        TextView loading = (TextView) ((ViewGroup) flipper.getChildAt(9)).getChildAt(0);
        assertEquals(m.getString(R.string.loading), loading.getText().toString());
        // Positions in menus_en used here are 0 start, 1 options, 2 help, 3 exit and 12 info;
        // index 4 belongs to the back buttons, so info sits at 12.
        String[] en = m.getResources().getStringArray(R.array.menus_en);
        assertEquals(en[0], text(m, "text_main_start"));
        assertEquals(en[1], text(m, "text_main_options"));
        assertEquals(en[2], text(m, "text_main_help"));
        assertEquals(en[12], text(m, "text_main_info"));
        assertEquals(en[3], text(m, "text_main_exit"));
        // The menu plays track 1; the arcade dance switches to track 4.
        assertEquals(1, MusicPlayer.track);
        assertTrue(MusicPlayer.player.isPlaying());
        assertTrue(Play.view(m, "adView").isShown());
        // The ad strip sits at the bottom on the main page, moves to the top on help and to the
        // centre on the game modes page.
        assertEquals(Gravity.BOTTOM, adGravity(m));
        assertEquals("YOUR_BUGSENSE_API_KEY", BugSenseHandler.apiKey);
    }

    @Test
    public void aConfigurationChangeRecreatesTheMenu() {
        // recreate replaces the activity as a configuration change would, and idle runs its posted
        // work before the new instance is read.
        ActivityController<? extends Activity> c = Play.launcher();
        c.recreate();
        Play.idle();
        // After recreate, the controller holds the new instance, not the one first launched.
        MenuActivity m = (MenuActivity) c.get();
        assertEquals(0, page(m));
        assertEquals(1, MusicPlayer.track);
        assertTrue(MusicPlayer.player.isPlaying());
    }

    @Test
    public void helpShowsHelpTextAndBackReturns() {
        MenuActivity m = Play.launch();
        Play.tap(m, "btn_main_help");
        assertEquals(1, page(m));
        assertEquals(m.getString(R.string.help_txt), text(m, "text_help"));
        assertEquals("Help", text(m, "text_help_nagl"));
        assertEquals(Gravity.TOP, adGravity(m));
        Play.tap(m, "btn_help_back");
        assertEquals(0, page(m));
    }

    @Test
    public void aboutShowsCreditsAndBackReturns() {
        MenuActivity m = Play.launch();
        Play.tap(m, "btn_main_info");
        assertEquals(2, page(m));
        assertEquals("Back", text(m, "text_info_back"));
        Play.tap(m, "btn_info_back");
        assertEquals(0, page(m));
    }

    @Test
    public void volumesStepBetweenZeroAndFourAndAreReadBackOnNextStart() {
        MenuActivity m = Play.launch();
        Play.tap(m, "btn_main_options");
        assertEquals(6, page(m));
        // The level stays within 0..4, so five minus taps reach 0 from any start; at 0 the "sound"
        // flag is also saved as false.
        for (int i = 0; i < 5; i++) {
            Play.tap(m, "btn_minus_music");
        }
        assertEquals(R.drawable.vol_0, background(m, "image_options_music"));
        // The player's volume is level / 4, so level 0 gives 0f and level 1 gives 0.25f.
        assertEquals(0f, shadowOf(MusicPlayer.player).getLeftVolume(), 0f);
        assertFalse(Play.prefs("settings").getBoolean("sound", true));
        assertEquals(0, Play.prefs("settings").getInt("soundVol", -1));

        Play.tap(m, "btn_plus_music");
        assertEquals(R.drawable.vol_1, background(m, "image_options_music"));
        assertEquals(0.25f, shadowOf(MusicPlayer.player).getLeftVolume(), 0f);
        assertTrue(Play.prefs("settings").getBoolean("sound", false));

        // Effects start at level 4 (the click test gets 0.75 after one minus tap), so this plus
        // tap is held at the top of the range, and two minus taps then give 2.
        Play.tap(m, "btn_plus_fx");
        assertEquals(R.drawable.vol_4, background(m, "image_options_fx"));
        Play.tap(m, "btn_minus_fx");
        Play.tap(m, "btn_minus_fx");
        assertEquals(R.drawable.vol_2, background(m, "image_options_fx"));
        assertEquals(2, Play.prefs("settings").getInt("sfxVol", -1));

        // A second launch reads both levels back from the "settings" preferences and applies the
        // music level to the player again.
        MenuActivity again = Play.launch();
        assertEquals(R.drawable.vol_1, background(again, "image_options_music"));
        assertEquals(R.drawable.vol_2, background(again, "image_options_fx"));
        assertEquals(0.25f, shadowOf(MusicPlayer.player).getLeftVolume(), 0f);
    }

    @Test
    public void languageRelabelsEveryPageAndIsSaved() {
        MenuActivity m = Play.launch();
        Play.tap(m, "btn_main_options");
        Play.tap(m, "btn_options_lang");
        assertEquals(7, page(m));
        assertEquals(R.drawable.btn_en_2, background(m, "btn_lang_en"));

        Play.tap(m, "btn_lang_pl");
        String[] pl = m.getResources().getStringArray(R.array.menus_pl);
        String[] ids = { "text_main_start", "text_main_options", "text_main_help", "text_help_nagl",
            "text_main_exit", "text_options_back", "text_lang_back", "text_help_back", "text_info_back",
            "text_gmain_back", "text_gallery_back", "text_options_lang", "text_options_music",
            "text_options_fx", "text_gmain_story", "text_gmain_arcade", "text_gmain_gallery",
            "text_gallery_set", "text_main_info" };
        // Parallel to ids: index[i] is the position in menus_pl for the label ids[i]. All six back
        // labels share position 4, and the help heading shares 2 with the help button.
        int[] index = { 0, 1, 2, 2, 3, 4, 4, 4, 4, 4, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
        for (int i = 0; i < ids.length; i++) {
            // The id is passed as the message so that a failure names the label.
            assertEquals(ids[i], pl[index[i]], text(m, ids[i]));
        }
        // The help body text is also swapped for the chosen language; only its opening word is
        // checked.
        assertTrue(text(m, "text_help").startsWith("Historia"));
        // The selected language button shows its _2 drawable, and the button that was selected
        // before returns to its plain drawable.
        assertEquals(R.drawable.btn_pl_2, background(m, "btn_lang_pl"));
        assertEquals(R.drawable.btn_en, background(m, "btn_lang_en"));
        assertEquals("pl", Play.prefs("settings").getString("lang", null));

        Play.tap(m, "btn_lang_sp");
        // The Spanish button's id says sp, but the code stored in preferences is "es".
        assertEquals("es", Play.prefs("settings").getString("lang", null));
        assertEquals(R.drawable.btn_sp_2, background(m, "btn_lang_sp"));
        assertEquals(R.drawable.btn_pl, background(m, "btn_lang_pl"));

        MenuActivity again = Play.launch();
        // A fresh launch labels the menu from the saved language.
        assertEquals(m.getResources().getStringArray(R.array.menus_es)[0], text(again, "text_main_start"));
    }

    @Test
    public void startShowsTheGameModes() {
        MenuActivity m = Play.launch();
        Play.tap(m, "btn_main_start");
        assertEquals(5, page(m));
        String[] en = m.getResources().getStringArray(R.array.menus_en);
        assertEquals(en[8], text(m, "text_gmain_story"));
        assertEquals(en[9], text(m, "text_gmain_arcade"));
        assertEquals(en[10], text(m, "text_gmain_gallery"));
        assertEquals(en[4], text(m, "text_gmain_back"));
        assertEquals(Gravity.CENTER_VERTICAL, adGravity(m));
        Play.tap(m, "btn_gmain_back");
        assertEquals(0, page(m));
    }

    @Test
    public void galleryShowsEachUnlockedPictureAndSetsItAsWallpaper() throws Exception {
        // Each character of "which" unlocks one picture, so "abx" gives three: position 1 uses
        // small_b as its thumbnail and b as the full image.
        Play.prefs("wallpapers").edit().putString("which", "abx").commit();
        MenuActivity m = Play.launch();
        Play.tap(m, "btn_main_start");
        Play.tap(m, "btn_gmain_gallery");
        assertEquals(8, page(m));
        Gallery gallery = Play.view(m, "gallery");
        assertEquals(3, gallery.getAdapter().getCount());
        ImageView thumb = (ImageView) gallery.getAdapter().getView(1, null, gallery);
        assertEquals(R.drawable.small_b, Play.drawn(thumb.getDrawable()));

        // The selection listener runs from posted work, so the main looper must idle before
        // galleryImg is read.
        gallery.setSelection(1);
        Play.idle();
        assertEquals(R.drawable.b, Play.drawn(((ImageView) Play.view(m, "galleryImg")).getDrawable()));

        // Setting the wallpaper works off the main thread behind a progress dialog. The loop polls
        // up to 100 times at 50 ms, about 5 s in all, until the shadow wallpaper manager holds a
        // system bitmap.
        Play.tap(m, "btn_gallery_set");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        WallpaperManager wm = WallpaperManager.getInstance(m);
        for (int i = 0; i < 100 && shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) == null; i++) {
            Play.wait(50);
        }
        Bitmap wallpaper = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(480, wallpaper.getWidth());
        assertEquals(480, wallpaper.getHeight());
        // The progress dialog is dismissed by work posted after the bitmap is set, so the test
        // waits a further 200 ms, letting the main looper run.
        Play.wait(200);
        assertFalse(progress.isShowing());

        // Back from the gallery returns to the game modes page, 5, not to the main page.
        Play.tap(m, "btn_gallery_back");
        assertEquals(5, page(m));
    }

    @Test
    public void galleryCountsTheDefaultPicture() {
        MenuActivity m = Play.launch();
        Play.tap(m, "btn_main_start");
        Play.tap(m, "btn_gmain_gallery");
        Gallery gallery = Play.view(m, "gallery");
        // With no "which" preference only the default picture x is offered.
        assertEquals(1, gallery.getAdapter().getCount());
        assertEquals(R.drawable.x, Play.drawn(((ImageView) Play.view(m, "galleryImg")).getDrawable()));
    }

    @Test
    public void leaderboardsButtonOpensTheDashboard() {
        MenuActivity m = Play.launch();
        Play.tap(m, "btn_main_feint");
        // Dashboard.opened is a static flag that prepare clears before each test.
        assertTrue(Dashboard.opened);
    }

    @Test
    public void backWalksThePagesAndExitOnMainCloses() {
        MenuActivity m = Play.launch();
        // Each walk opens one page from the main page, and back must return to page 0.
        String[][] walks = { { "btn_main_help" }, { "btn_main_info" }, { "btn_main_start" },
            { "btn_main_options" } };
        for (String[] walk : walks) {
            Play.tap(m, walk[0]);
            m.onBackPressed();
            assertEquals(walk[0], 0, page(m));
        }
        Play.tap(m, "btn_main_options");
        Play.tap(m, "btn_options_lang");
        m.onBackPressed();
        // Back from the language page goes to options, 6, and back from the gallery goes to game
        // modes, 5, so back never skips a level.
        assertEquals(6, page(m));
        Play.tap(m, "btn_options_back");
        Play.tap(m, "btn_main_start");
        Play.tap(m, "btn_gmain_gallery");
        m.onBackPressed();
        assertEquals(5, page(m));
        // Back never finishes the activity; only the exit button on the main page finishes it and
        // kills the app's own process.
        assertFalse(m.isFinishing());

        Play.tap(m, "btn_gmain_back");
        Play.tap(m, "btn_main_exit");
        assertTrue(m.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void clickSoundPlaysAtEffectsVolumeUnlessTheRingerIsOff() {
        MenuActivity m = Play.launch();
        Play.tap(m, "btn_main_options");
        Play.tap(m, "btn_minus_fx");
        // The pool is read from the private soundPool field, and clearPlayed drops the playbacks
        // recorded so far so that only the next tap counts.
        ShadowSoundPool pool = shadowOf((SoundPool) Play.field(m, "soundPool"));
        pool.clearPlayed();
        Play.tap(m, "btn_options_back");
        assertEquals(1, pool.getResourcePlaybacks(R.raw.menu).size());
        // One minus tap takes effects from 4 to 3, so the click plays at 3 / 4 = 0.75.
        assertEquals(0.75f, pool.getResourcePlaybacks(R.raw.menu).get(0).leftVolume, 0f);

        AudioManager audio = m.getSystemService(AudioManager.class);
        // In both silent and vibrate ringer modes, the two taps play no click at all.
        for (int mode : new int[] { AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE }) {
            audio.setRingerMode(mode);
            pool.clearPlayed();
            Play.tap(m, "btn_main_help");
            Play.tap(m, "btn_help_back");
            assertTrue(pool.getResourcePlaybacks(R.raw.menu).isEmpty());
        }
    }

    @Test
    public void adsGoThroughTheStandIn() {
        MenuActivity m = Play.launch();
        IMAdView banner = Play.view(m, "adView");
        // The banner must carry the activity's own listener and a non-null request.
        assertSame(Play.field(m, "mIMAdListener"), Play.field(banner, "listener"));
        assertNotNull(Play.field(banner, "request"));
        // This call makes no assertion; the test only requires it to return without throwing.
        m.onRefreshAd(banner);

        IMAdInterstitial interstitial = Play.field(m, "mIMAdInterstitial");
        // Showing the interstitial before one has been fetched leaves it in INIT. After onGetInAd
        // it becomes READY, and showing it then opens a dialog and makes it ACTIVE. Dismissing
        // that dialog and idling returns it to INIT.
        m.onShowInAd(null);
        assertEquals(IMAdInterstitial.State.INIT, interstitial.getState());
        m.onGetInAd(null);
        assertEquals(IMAdInterstitial.State.READY, interstitial.getState());
        m.onShowInAd(null);
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen.isShowing());
        assertEquals(IMAdInterstitial.State.ACTIVE, interstitial.getState());
        screen.dismiss();
        Play.idle();
        assertEquals(IMAdInterstitial.State.INIT, interstitial.getState());
    }
}
