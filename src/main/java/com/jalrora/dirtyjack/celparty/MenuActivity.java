/*
 * Drives the game's main menu: one ViewFlipper holds ten inflated screens (main, help, three info
 * pages, game mode, options, language, gallery, loading), button handlers switch between them by
 * child index, and the overridden finish turns Back into a step up that hierarchy. Settings such
 * as music and effects volume (0 to 4), language and flags live in the "settings" preferences;
 * loadPref reads them and applies the language through updateLang, which rewrites the menu labels
 * and then saves again. A SoundPool plays the click effect only while the ringer is in normal
 * mode, and MusicPlayer handles background music across pause and resume. The gallery lists
 * wallpapers named by the characters of a string stored in the "wallpapers" preferences, and a
 * worker thread scales the chosen one to 480×480 and sets it as the system wallpaper. SetAdDisplay
 * moves or hides the ad container for each screen.
 */
package com.jalrora.dirtyjack.celparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bugsense.trace.BugSenseHandler;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.openfeint.api.ui.Dashboard;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Cel Party
 */
public class MenuActivity extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Child indices used throughout: 0 main, 1 help, 2 to 4 info pages, 5 game mode, 6 options, 7
     * language, 8 gallery, 9 loading. finish relies on this order to pick the parent screen, so
     * inserting a view shifts every index.
     */
    private ViewFlipper vf;
    /**
     * Both flags are persisted by savePref and restored by loadPref. bSound is cleared when music
     * volume reaches 0 and set again by any press of music plus.
     */
    private boolean bSound = true, bDetail = true;
    AnimationDrawable anim;
    int rot = 1;
    /**
     * Volume steps from 0 to 4, also used as the suffix of the "vol_N" drawable. Dividing by 4.0f
     * turns a step into a player volume, so 3 becomes 0.75.
     */
    private int soundVol = 4, sfxVol = 4;
    /**
     * Created once by initSounds, released and nulled in onDestroy. playSound checks for null, so
     * clicks after release are silently skipped.
     */
    private SoundPool soundPool = null;
    /**
     * Maps the sound key passed to playSound to the SoundPool sample id. Only key 1, the menu
     * click, is registered.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    /**
     * onCreate clears this before its closing return, so it is already false when the first
     * onResume runs.
     */
    private boolean bFirstLaunch = true;
    private String lang;
    /**
     * Static so code outside this activity can read the last ringer check. It is refreshed in
     * onCreate, onPause and onResume.
     */
    public static boolean snd_stat = true;
    private IMAdInterstitial mIMAdInterstitial;
    private IMAdView mIMAdView;
    private IMAdRequest mAdRequest;
    Animation arrowAnim1, arrowAnim2;
    private ImageView mSwitcher;
    final String drawable = "drawable";
    final String pk = "com.jalrora.dirtyjack.celparty";
    /**
     * Index of the gallery item last selected in onItemSelected. The "set wallpaper" thread reads
     * it to pick the character, and therefore the drawable, to apply.
     */
    private int pos = 0;
    public static final String APP_ID = "YOUR_APP_ID";
    private LinearLayout adLayout;

    /**
     * Guarded by the null check, so repeated calls reuse the pool. The pool allows up to three
     * streams on the music stream type, and the menu click is loaded under key 1.
     */
    private void initSounds() {
        if (soundPool == null) {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            soundPoolMap = new HashMap<Integer, Integer>();
            soundPoolMap.put(1, soundPool.load(getBaseContext(), R.raw.menu, 1));
        }
    }

    /**
     * Plays only while the pool exists and the ringer is in normal mode. The looked-up key must be
     * registered in soundPoolMap, which currently holds only 1. Priority is 1, there is no loop,
     * and the rate is normal.
     */
    public void playSound(int sound) {
        if (soundPool != null && check_snd()) {
            // SoundPool expects volumes in 0..1, sfxVol is 0..4
            soundPool.play(soundPoolMap.get(sound), sfxVol / 4.0f, sfxVol / 4.0f, 1, 0, 1f);
        }
    }

    /**
     * Inflates every menu screen into the flipper, wires each button, then loads preferences and
     * starts music. Handlers can be attached to views in any page because all pages are already
     * children of the content view when findViewById runs. The loading page (9) is shown during
     * setup, and the main page (0) at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");
        

        adLayout = (LinearLayout)findViewById(R.id.adLayout);
        //set up inmobi ad view
        mIMAdView = (IMAdView) findViewById(R.id.adView);
        // One request object serves both the banner view and, in onGetInAd, the interstitial load.
        mAdRequest = new IMAdRequest();
        //test mode
        mAdRequest.setTestMode(false);
        mIMAdView.setIMAdRequest(mAdRequest);
        mIMAdView.setIMAdListener(mIMAdListener);

        //set up inmobi interstitial ads
        mIMAdInterstitial = new IMAdInterstitial(this, "YOUR_INMOBI_APP_ID");
        mIMAdInterstitial.setImAdInterstitialListener(mIMAdInListener);

        // Must run before any click handler can fire, because playSound needs the pool and map it
        // creates.
        initSounds();
        snd_stat = check_snd();


        vf = (ViewFlipper) findViewById(R.id.ViewFlipper01);
        vf.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        vf.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));

        View view;
        // The addView order below fixes the child indices that every setDisplayedChild call and
        // finish depend on.
        view = View.inflate(this, R.layout.menu_main, null);
        vf.addView(view);

        view = View.inflate(this, R.layout.menu_help, null);
        vf.addView(view);

        view = View.inflate(this, R.layout.menu_about_credits, null);
        vf.addView(view);

        view = View.inflate(this, R.layout.menu_about_credits, null);
        vf.addView(view);

        view = View.inflate(this, R.layout.menu_about_credits, null);
        vf.addView(view);

        view = View.inflate(this, R.layout.menu_game_mode, null);
        vf.addView(view);

        view = View.inflate(this, R.layout.menu_options, null);
        vf.addView(view);

        view = View.inflate(this, R.layout.menu_options_lang, null);
        vf.addView(view);

        view = View.inflate(this, R.layout.menu_gallery, null);
        vf.addView(view);

        view = View.inflate(this, R.layout.menu_loading, null);
        vf.addView(view);

        // Shows the loading page while the buttons are wired and preferences applied below.
        vf.setDisplayedChild(9);

        ImageButton main_feint = (ImageButton) findViewById(getId("btn_main_feint", "id"));
        main_feint.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                Dashboard.open();
            }
        });

        ImageButton main_exit = (ImageButton) findViewById(getId("btn_main_exit", "id"));
        main_exit.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                finish();
            }
        });

        ImageButton main_start = (ImageButton) findViewById(getId("btn_main_start", "id"));
        main_start.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                // Start opens the game-mode page (5) and centres the ad container vertically.
                vf.setDisplayedChild(5);
                SetAdDisplay(2);    

            }
        });

        ImageButton main_info = (ImageButton) findViewById(getId("btn_main_info", "id"));
        main_info.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                vf.setDisplayedChild(2);
                SetAdDisplay(1);   

            }
        });

        ImageButton main_options = (ImageButton) findViewById(getId("btn_main_options", "id"));
        main_options.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                vf.setDisplayedChild(6);
                SetAdDisplay(1);    

            }
        });

        ImageButton main_help = (ImageButton) findViewById(getId("btn_main_help", "id"));
        main_help.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                vf.setDisplayedChild(1);
                SetAdDisplay(1);    

            }
        });

        ImageButton info_back = (ImageButton) findViewById(getId("btn_info_back", "id"));
        info_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                vf.setDisplayedChild(0);
                SetAdDisplay(0);    

            }
        });

        ImageButton help_back = (ImageButton) findViewById(getId("btn_help_back", "id"));
        help_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                vf.setDisplayedChild(0);
                SetAdDisplay(0);    

            }
        });


        ImageButton options_back = (ImageButton) findViewById(getId("btn_options_back", "id"));
        options_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                vf.setDisplayedChild(0);
                SetAdDisplay(0);    

            }
        });

        // The language page (7) keeps the ad container where the options page put it, because this
        // handler leaves the ad layout alone.
        ImageButton options_lang = (ImageButton) findViewById(getId("btn_options_lang", "id"));
        options_lang.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                vf.setDisplayedChild(7);

            }
        });

        ImageButton options_music_minus = (ImageButton) findViewById(getId("btn_minus_music", "id"));
        options_music_minus.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                ImageView im = (ImageView) findViewById(getId("image_options_music", "id"));
                // The step is clamped at 0. The indicator image and player volume are refreshed
                // even when the step did not change.
                if (soundVol > 0)
                    soundVol--;
                im.setBackgroundResource(getId("vol_" + soundVol, "drawable"));
                // For example, step 2 sets music volume to 0.5.
                MusicPlayer.setVolume(soundVol / 4.0f);
                // At step 0 the sound flag is cleared. Only the plus button sets it again, and it
                // does so on any press.
                if (soundVol == 0)
                    bSound = false;
                savePref();
            }
        });

        ImageButton options_music_plus = (ImageButton) findViewById(getId("btn_plus_music", "id"));
        options_music_plus.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                ImageView im = (ImageView) findViewById(getId("image_options_music", "id"));
                if (soundVol < 4)
                    soundVol++;
                im.setBackgroundResource(getId("vol_" + soundVol, "drawable"));
                MusicPlayer.setVolume(soundVol / 4.0f);
                bSound = true;
                savePref();
            }
        });

        ImageButton options_fx_minus = (ImageButton) findViewById(getId("btn_minus_fx", "id"));
        options_fx_minus.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                ImageView im = (ImageView) findViewById(getId("image_options_fx", "id"));
                // The effects step is read on each playSound call, so the new volume applies to
                // the next click, including this button's own next press. Step 0 gives silent
                // clicks.
                if (sfxVol > 0)
                    sfxVol--;
                im.setBackgroundResource(getId("vol_" + sfxVol, "drawable"));
                savePref();
            }
        });

        ImageButton options_fx_plus = (ImageButton) findViewById(getId("btn_plus_fx", "id"));
        options_fx_plus.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                ImageView im = (ImageView) findViewById(getId("image_options_fx", "id"));
                if (sfxVol < 4)
                    sfxVol++;
                im.setBackgroundResource(getId("vol_" + sfxVol, "drawable"));
                savePref();

            }
        });

        ImageButton options_lang_back = (ImageButton) findViewById(getId("btn_lang_back", "id"));
        options_lang_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                vf.setDisplayedChild(6);

            }
        });

        ImageButton lang_pl = (ImageButton) findViewById(getId("btn_lang_pl", "id"));
        lang_pl.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                updateLang("pl");

            }
        });


        ImageButton lang_en = (ImageButton) findViewById(getId("btn_lang_en", "id"));
        lang_en.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                updateLang("en");

            }
        });

        ImageButton lang_ru = (ImageButton) findViewById(getId("btn_lang_ru", "id"));
        lang_ru.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                updateLang("ru");

            }
        });


        ImageButton lang_de = (ImageButton) findViewById(getId("btn_lang_de", "id"));
        lang_de.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                updateLang("de");

            }
        });

        ImageButton lang_it = (ImageButton) findViewById(getId("btn_lang_it", "id"));
        lang_it.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                updateLang("it");

            }
        });

        ImageButton lang_fr = (ImageButton) findViewById(getId("btn_lang_fr", "id"));
        lang_fr.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                updateLang("fr");

            }
        });

        ImageButton lang_sp = (ImageButton) findViewById(getId("btn_lang_sp", "id"));
        lang_sp.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                // The Spanish button stores the code "es", which updateLang matches to the btn_sp
                // images.
                updateLang("es");

            }
        });


        final ImageView imgArrow1 =
                (ImageView) findViewById(getId("arrowImg1", "id"));
        final ImageView imgArrow2 =
                (ImageView) findViewById(getId("arrowImg2", "id"));

        imgArrow1.setBackgroundResource(R.drawable.arrow_l);
        imgArrow2.setBackgroundResource(R.drawable.arrow_r);

        // Slides the left arrow 10 px right and back every 200 ms, with no end, until gallery_back
        // clears it.
        arrowAnim1 = new TranslateAnimation(0, 10, 0, 0);
        arrowAnim1.setDuration(200);
        arrowAnim1.setRepeatMode(Animation.REVERSE);
        arrowAnim1.setRepeatCount(Animation.INFINITE);

        // The right arrow moves 10 px left from the view's current left offset, read at setup
        // time, and reverses the same way.
        arrowAnim2 = new TranslateAnimation(imgArrow2.getLeft(), imgArrow2.getLeft() - 10, 0, 0);
        arrowAnim2.setDuration(200);
        arrowAnim2.setRepeatMode(Animation.REVERSE);
        arrowAnim2.setRepeatCount(Animation.INFINITE);



        // Opening the gallery hides the ads, builds a fresh adapter over the stored wallpaper
        // string, and starts the arrow animations before switching to page 8.
        ImageButton gallery = (ImageButton) findViewById(getId("btn_gmain_gallery", "id"));
        gallery.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                SetAdDisplay(3);
                // The preview view is looked up here so that onItemSelected has a target.
                // Selection callbacks come only after this adapter is attached.
                mSwitcher = (ImageView) findViewById(getId("galleryImg", "id"));
                Gallery g = (Gallery) findViewById(getId("gallery", "id"));
                // A new adapter on each visit re-reads the wallpaper string, so entries stored
                // since the last visit appear.
                g.setAdapter(new ImageAdapter(MenuActivity.this));
                g.setOnItemSelectedListener(MenuActivity.this);

                imgArrow1.startAnimation(arrowAnim1);
                imgArrow2.startAnimation(arrowAnim2);

                vf.setDisplayedChild(8);
            }
        });

        ImageButton gmain_back = (ImageButton) findViewById(getId("btn_gmain_back", "id"));
        gmain_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                vf.setDisplayedChild(0);
                SetAdDisplay(0);    

            }
        });


        ImageButton gmain_story = (ImageButton) findViewById(getId("btn_gmain_story", "id"));
        gmain_story.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                // Launches by action string, built from the package name plus the activity name,
                // rather than by class.
                startActivity(new Intent(getPackageName() + ".GameActivity"));

            }
        });

        ImageButton gmain_arcade = (ImageButton) findViewById(getId("btn_gmain_arcade", "id"));
        gmain_arcade.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                // The flag is committed before the next activity starts, so that activity sees
                // from_story false when it reads the "game" preferences.
                SharedPreferences pref = getSharedPreferences("game", MODE_PRIVATE);
                SharedPreferences.Editor e = pref.edit();
                e.putBoolean("from_story", false);
                e.commit();

                startActivity(new Intent(getPackageName() + ".ModulActivity"));

            }
        });


        ImageButton gallery_back = (ImageButton) findViewById(getId("btn_gallery_back", "id"));
        gallery_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                SetAdDisplay(2);
                imgArrow1.clearAnimation();
                imgArrow2.clearAnimation();

                imgArrow1.setBackgroundResource(R.drawable.arrow_l);
                imgArrow2.setBackgroundResource(R.drawable.arrow_r);

                vf.setDisplayedChild(5);
            }
        });

        ImageButton gallery_set = (ImageButton) findViewById(getId("btn_gallery_set", "id"));
        gallery_set.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                playSound(1);
                // An indeterminate dialog blocks the menu while the wallpaper is decoded and set
                // off the UI thread. The worker thread dismisses it.
                final ProgressDialog dialog = ProgressDialog.show(MenuActivity.this, "",
                        getString(R.string.loading), true);
                Thread th = new Thread("WallpaperThread") {

                    public void run() {
                        
                            SharedPreferences pref = getSharedPreferences("wallpapers", MODE_PRIVATE);
                        // Each character of this string names one wallpaper drawable. The default
                        // "x" gives a single entry.
                        String s = pref.getString("which", "x");

                            Log.i("walps", "" + s);

                            // Reads the character at the selected gallery index, for example index
                            // 2 of "abc" loads the drawable named "c".
                            Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
                                    getResId(s.substring(pos, pos + 1)));

                              int width = bitmapOrg.getWidth();
                              int height = bitmapOrg.getHeight();
                              // The target is fixed at 480×480 whatever the source size.
                              int newWidth = 480;
                              int newHeight = 480;

                              // calculate the scale
                              float scaleWidth = ((float) newWidth) / width;
                              // Width and height are scaled separately, so the aspect ratio is not
                              // kept. An 800×600 source gives factors 0.6 and 0.8.
                              float scaleHeight = ((float) newHeight) / height;

                              // create a matrix for the manipulation
                              Matrix matrix = new Matrix();
                              // resize the bit map
                              matrix.postScale(scaleWidth, scaleHeight);  

                              // recreate the new Bitmap
                              Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
                                                         width, height, matrix, true); 


                            // Both bitmaps are recycled only after setWallpaper returns. On an
                            // IOException the trace is printed and the thread goes on to dismiss
                            // the dialog.
                            try {
                                getBaseContext().setWallpaper(resizedBitmap);
                                bitmapOrg.recycle();
                                resizedBitmap.recycle();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            dialog.dismiss();

                    }
                };

                th.start();
                
            }
        });

        // Preferences are applied after every label view exists, because updateLang writes into
        // views on several pages.
        loadPref();
        MusicPlayer.init(this);       

        

       // Hides the ad container for the first display. onResume then shows it at the bottom.
       SetAdDisplay(3);


        bFirstLaunch = false;
        vf.setDisplayedChild(0);
    }


    /**
     * Places the ad container for the current screen. Mode 0 shows it at the bottom (main page), 1
     * at the top (help, info, options), and 2 centred (game mode). Any other value, such as 3 for
     * the gallery, removes it from layout with GONE.
     */
    private void SetAdDisplay(int mode) {

        if (mode == 0) {

            adLayout.setVisibility(View.VISIBLE);
            adLayout.setGravity(Gravity.BOTTOM);
        } else if (mode == 1) {
            adLayout.setVisibility(View.VISIBLE);
            adLayout.setGravity(Gravity.TOP);
            
        } else if (mode == 2) {
            adLayout.setVisibility(View.VISIBLE);
            adLayout.setGravity(Gravity.CENTER_VERTICAL);

        } else {

            adLayout.setVisibility(View.GONE);
            
        }

    }
  

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.px)
                        .setMessage(R.string.copyright)
                        .setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Writes all five settings at once with a synchronous commit, so the volume buttons and
     * updateLang each persist the whole state.
     */
    private void savePref() {
        SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean("sound", bSound);
        e.putInt("sfxVol", sfxVol);
        e.putBoolean("detail", bDetail);
        e.putInt("soundVol", soundVol);
        e.putString("lang", lang);
        e.commit();
    }

    /**
     * Restores settings with defaults of sound on, detail on, English and both volumes at 4.
     * Applying the language here also triggers savePref, so a load always writes the settings
     * straight back.
     */
    private void loadPref() {
        SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);
        bSound = pref.getBoolean("sound", true);
        bDetail = pref.getBoolean("detail", true);
        lang = pref.getString("lang", "en");
        soundVol = pref.getInt("soundVol", 4);
        sfxVol = pref.getInt("sfxVol", 4);

        // Runs before the volume indicators are set, and relabels every screen for the stored
        // language.
        updateLang(lang);

        ImageView im = (ImageView) findViewById(getId("image_options_fx", "id"));
        im.setBackgroundResource(getId("vol_" + sfxVol, "drawable"));

        im = (ImageView) findViewById(getId("image_options_music", "id"));
        im.setBackgroundResource(getId("vol_" + soundVol, "drawable"));

    }

    /**
     * Switches the process default locale and the base context's resource configuration, then
     * relabels each screen. Resource lookups made after this resolve against the new language. It
     * finishes by persisting the choice.
     */
    private void updateLang(String language) {
        lang = language;
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        TextView tv = (TextView) findViewById(getId("text_help", "id"));
        tv.setText(R.string.help_txt);

        // Labels come from an array named "menus_" plus the code, for example "menus_de". Indices
        // 0 to 12 are read below, so each such array needs at least 13 items.
        String[] tlum = getResources().getStringArray(getId("menus_" + lang, "array"));

        TextView labelTv = (TextView) findViewById(getId("text_main_start", "id"));
        labelTv.setText(tlum[0]);

        labelTv = (TextView) findViewById(getId("text_main_options", "id"));
        labelTv.setText(tlum[1]);

        labelTv = (TextView) findViewById(getId("text_main_help", "id"));
        labelTv.setText(tlum[2]);

        // The help page title reuses the main help label (index 2), and each back button shares
        // index 4.
        labelTv = (TextView) findViewById(getId("text_help_nagl", "id"));
        labelTv.setText(tlum[2]);

        labelTv = (TextView) findViewById(getId("text_main_info", "id"));
        labelTv.setText(tlum[12]);

        labelTv = (TextView) findViewById(getId("text_main_exit", "id"));
        labelTv.setText(tlum[3]);

        labelTv = (TextView) findViewById(getId("text_options_back", "id"));
        labelTv.setText(tlum[4]);

        labelTv = (TextView) findViewById(getId("text_lang_back", "id"));
        labelTv.setText(tlum[4]);

        labelTv = (TextView) findViewById(getId("text_help_back", "id"));
        labelTv.setText(tlum[4]);

        labelTv = (TextView) findViewById(getId("text_info_back", "id"));
        labelTv.setText(tlum[4]);

        labelTv = (TextView) findViewById(getId("text_gmain_back", "id"));
        labelTv.setText(tlum[4]);

        labelTv = (TextView) findViewById(getId("text_gallery_back", "id"));
        labelTv.setText(tlum[4]);


        labelTv = (TextView) findViewById(getId("text_options_lang", "id"));
        labelTv.setText(tlum[5]);

        labelTv = (TextView) findViewById(getId("text_options_music", "id"));
        labelTv.setText(tlum[6]);

        labelTv = (TextView) findViewById(getId("text_options_fx", "id"));
        labelTv.setText(tlum[7]);

        labelTv = (TextView) findViewById(getId("text_gmain_story", "id"));
        labelTv.setText(tlum[8]);

        labelTv = (TextView) findViewById(getId("text_gmain_arcade", "id"));
        labelTv.setText(tlum[9]);


        labelTv = (TextView) findViewById(getId("text_gmain_gallery", "id"));
        labelTv.setText(tlum[10]);

        labelTv = (TextView) findViewById(getId("text_gallery_set", "id"));
        labelTv.setText(tlum[11]);

        // Every language button is first reset to its normal image, then only the active one gets
        // its "_2" image. This removes the highlight from the previous choice.
        ImageButton enBtn = (ImageButton) findViewById(getId("btn_lang_en", "id"));
        ImageButton deBtn = (ImageButton) findViewById(getId("btn_lang_de", "id"));
        ImageButton plBtn = (ImageButton) findViewById(getId("btn_lang_pl", "id"));
        ImageButton ruBtn = (ImageButton) findViewById(getId("btn_lang_ru", "id"));
        ImageButton esBtn = (ImageButton) findViewById(getId("btn_lang_sp", "id"));
        ImageButton itBtn = (ImageButton) findViewById(getId("btn_lang_it", "id"));
        ImageButton frBtn = (ImageButton) findViewById(getId("btn_lang_fr", "id"));

        enBtn.setBackgroundResource(R.drawable.btn_en);
        deBtn.setBackgroundResource(R.drawable.btn_de);
        plBtn.setBackgroundResource(R.drawable.btn_pl);
        ruBtn.setBackgroundResource(R.drawable.btn_ru);
        esBtn.setBackgroundResource(R.drawable.btn_sp);
        itBtn.setBackgroundResource(R.drawable.btn_it);
        frBtn.setBackgroundResource(R.drawable.btn_fr);

        // A code not in this chain leaves all buttons unhighlighted.
        if (lang.compareTo("en") == 0) {
            enBtn.setBackgroundResource(R.drawable.btn_en_2);
        } else if (lang.compareTo("de") == 0) {
            deBtn.setBackgroundResource(R.drawable.btn_de_2);
        } else if (lang.compareTo("pl") == 0) {
            plBtn.setBackgroundResource(R.drawable.btn_pl_2);
        } else if (lang.compareTo("ru") == 0) {
            ruBtn.setBackgroundResource(R.drawable.btn_ru_2);
        } else if (lang.compareTo("es") == 0) {
            esBtn.setBackgroundResource(R.drawable.btn_sp_2);
        } else if (lang.compareTo("it") == 0) {
            itBtn.setBackgroundResource(R.drawable.btn_it_2);
        } else if (lang.compareTo("fr") == 0) {
            frBtn.setBackgroundResource(R.drawable.btn_fr_2);
        }


        savePref();

    }

    /**
     * Resolves a resource by name and type in this app's package. The platform returns 0 for an
     * unknown name, and set-background calls then receive 0.
     */
    private int getId(String s, String type) {
        return getResources().getIdentifier(s, type, getPackageName());
    }

    /**
     * Logs the vertical touch position and keeps the default handling and return value.
     */
    public boolean onTouchEvent(MotionEvent event) {


        Log.i("dsd", "dsd " + event.getY());
        return super.onTouchEvent(event);
    }

    

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Pauses music before the activity leaves the foreground and refreshes the ringer state for
     * snd_stat.
     */
    @Override
    protected void onPause() {
        MusicPlayer.pause();
        System.gc();
        snd_stat = check_snd();

        Log.v("MenuActivity", "onPause");
        super.onPause();
    }

    /**
     * Reloads settings that other screens may have changed, restores music volume, and restarts
     * music only when the ringer is in normal mode. The ad container goes back to the main-page
     * position.
     */
    @Override
    protected void onResume() {
        Log.v("MenuActivity", "onResume");
        loadPref();
        snd_stat = check_snd();



        // The volume is applied even when music does not restart, so a later resume plays at the
        // saved level.
        MusicPlayer.setVolume(soundVol / 4.0f);

        if (! bFirstLaunch) {
            if (check_snd())
            {
                MusicPlayer.playMusic(1, soundVol / 4.0f);
                MusicPlayer.resume();
            }
        }
        SetAdDisplay(0);        
        Log.v("", "activity onRestart");
        super.onResume();
    }


    /**
     * Normal ringer mode allows sound. Silent and vibrate both mute it, and any other value keeps
     * the default of true.
     */
    private boolean check_snd()
    {
        boolean stan = true;

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        switch (audio.getRingerMode()) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        stan = true;
                        break;
                    case AudioManager.RINGER_MODE_SILENT:
                        stan = false;
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        stan = false;
                        break;
                }
        return stan;
    }

    @Override
    protected void onDestroy() {

        MusicPlayer.release();

        // Nulling the pool after release makes playSound a no-op and lets initSounds create a new
        // pool.
        soundPool.release();
        soundPool = null;

        super.onDestroy();
        // Only a menu that is closing ends the process; one that the system recreates goes on.
        if (isFinishing())
            System.exit(1);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Back and the exit button both route here. On inner pages it moves up one level instead of
     * closing. Only the main page (0) or the loading page (9) really finishes the activity and
     * ends the process.
     */
    @Override
    public void finish() {
        int okno = vf.getDisplayedChild();

        // Help, the info pages, game mode and options (1 to 6) all return to the main page.
        switch (okno) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                vf.setDisplayedChild(0);
                break;

            // Language (7) returns to options (6).
            case 7:
                vf.setDisplayedChild(6);
                break;

            // Gallery (8) returns to game mode (5), but unlike gallery_back it does not stop the
            // arrow animations or reset the ads.
            case 8:
                vf.setDisplayedChild(5);
                break;

            default:
                super.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;

        }

    }

    /**
     * Looks up drawables in the fixed package held in pk rather than getPackageName(). Gallery and
     * wallpaper code use it with one-character names.
     */
    private int getResId(String name) {

        return getResources().getIdentifier(name, drawable, pk);
    }

    /**
     * Feeds the Gallery one thumbnail per character of the stored wallpaper string. getItem and
     * getItemId both return the position itself.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * The preferences are re-read on each call, so the count is the current string length; "x"
         * gives 1.
         */
        public int getCount() {
            SharedPreferences pref = getSharedPreferences("wallpapers", MODE_PRIVATE);
            String s = pref.getString("which", "x");
                        return s.length();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Creates a new ImageView for each position and shows the drawable "small_" plus that
         * position's character, for example "small_b" for character "b". Bounds adjust to the
         * image, and the size wraps its content.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;

            
                imageView = new ImageView(mContext);
           

            SharedPreferences pref = getSharedPreferences("wallpapers", MODE_PRIVATE);
            String s = pref.getString("which", "x");
            imageView.setImageResource(getResId("small_"+s.substring(position, position + 1)));
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return imageView;
        }
    }

    /**
     * Called for each Gallery selection. It stores the index for the "set wallpaper" button and
     * shows the full-size drawable for that character in the preview.
     */
    public void onItemSelected(AdapterView<?> parent, View v, final int position, long id) {

        pos = position;
        final Runnable runnable = new Runnable() {
            public void run() {

                SharedPreferences pref = getSharedPreferences("wallpapers", MODE_PRIVATE);
                String s = pref.getString("which", "x");

                mSwitcher.setImageResource(getResId(s.substring(position, position + 1)));
            }
        };

        // Posts the preview update to the UI thread. When this callback already runs there, it
        // executes at once.
        runOnUiThread(runnable);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    /*IM add*/
    public void onRefreshAd(View v) {
        // Requests a fresh banner for the view set up in onCreate. The View parameter matches the
        // signature Android requires for a layout onClick handler.
        mIMAdView.loadNewAd();
    }

    /**
     * Starts loading an interstitial with the shared request. Display is a separate step in
     * onShowInAd.
     */
    public void onGetInAd(View v) {
        mIMAdInterstitial.loadNewAd(mAdRequest);
    }

    public void onShowInAd(View v) {

        // The interstitial is shown only when its state is READY. Otherwise the call does nothing,
        // so onGetInAd must have completed a load first.
        if (mIMAdInterstitial.getState() == IMAdInterstitial.State.READY) {
            mIMAdInterstitial.show();
        }

    }

    /**
     * IM Add
     */
    private IMAdListener mIMAdListener = new IMAdListener() {
        public void onShowAdScreen(IMAdView adView) {
        }

        public void onDismissAdScreen(IMAdView adView) {
        }

        // A failed banner request is logged with its view and error code. The other callbacks take
        // no action.
        public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
            Log.e("INMOBI", "InMobiAdActivity-> onAdRequestFailed, adView: " + adView + " ,errorCode: " + errorCode);
        }

        public void onAdRequestCompleted(IMAdView adView) {
        }

        public void onLeaveApplication(IMAdView adView) {
        }
    };
    /**
     * Every interstitial callback is empty, so load results are seen only through the state check
     * in onShowInAd.
     */
    private IMAdInterstitialListener mIMAdInListener = new IMAdInterstitialListener() {

        public void onShowAdScreen(IMAdInterstitial adInterstitial) {
        }

        public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
        }

        public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode) {
        }

        public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
        }

        public void onLeaveApplication(IMAdInterstitial adInterstitial) {
        }
    };
    
}
