/*
 * Runs one dance-tapping game screen. onCreate builds every sprite and particle system from a
 * 320x480 base layout scaled to the screen, packs them into a fixed 72-slot array for GLRenderer,
 * and hands the footprint and star pools plus key sprites to a GameLoop that starts paused. Taps
 * in the bottom strip are mapped to one of four columns and sent to GameLoop.touchFoot. Each
 * resume shows a loader and starts a five-second Counter whose end hides it, which unpauses play
 * outside story mode or reveals an OK button in story mode. Results go to the "game" and "score"
 * preferences before closing, and bFinish tells finish() whether a result was already written.
 */
package com.jalrora.dirtyjack.celparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;

import java.util.HashMap;

public class ModulActivity extends Activity {
	
	 private GameLoop mGameLoop;
     private GLNode[] spriteArray;
     private GLRenderer spriteRenderer;
     private GLSurfaceView mGLSurfaceView;
     private DisplayMetrics dm;
     private TextView scoreTv;
     
     /**
      * Ten pooled sprites per column, keyed 0 to 9; the same objects go to GameLoop through
      * setFoots1 and into spriteArray slots 7 to 46, so a change made by one side shows in the
      * other.
      */
     private HashMap<Integer, GLSprite> foots1 = new HashMap<Integer, GLSprite>();
     private HashMap<Integer, GLSprite> foots2 = new HashMap<Integer, GLSprite>();
     private HashMap<Integer, GLSprite> foots3 = new HashMap<Integer, GLSprite>();
     private HashMap<Integer, GLSprite> foots4 = new HashMap<Integer, GLSprite>();
     
     /**
      * Seventeen sprites keyed 0 to 16, shared with GameLoop through setStars and also held in
      * spriteArray slots 48 to 64.
      */
     private HashMap<Integer, GLSprite> stars = new HashMap<Integer, GLSprite>();
     
     public boolean bLoading = true;
     public boolean bDisableTouch = false;
     /**
      * Scale factors from the 320x480 base layout, set in onCreate; for a 480x800 screen propW is
      * 1.5 and propH is about 1.667.
      */
     static float propW = 1.0f;
     static float propH = 1.0f;
     public int score = 0;
     
     /**
      * Type and package passed to getIdentifier by getResId so drawables can be looked up by name.
      */
     final String drawable = "drawable";
     final String pk = "com.jalrora.dirtyjack.celparty";
     
     /**
      * Touch zones for the four columns, built in onCreate in touch coordinates and tested in
      * onTouchEvent.
      */
     private Rect f1Rect;
     private Rect f2Rect;
     private Rect f3Rect;
     private Rect f4Rect;
     /**
      * Read from the "from_story" preference; switches the loader to the OK-button flow and makes
      * an unrecorded exit count as a loss.
      */
     private boolean bFromStory = false;
     
     private Typeface[] font = new Typeface[1];
     
     AnimationDrawable animLoader = null;
     AnimationDrawable animLoader2 = null;
     
     /**
      * Screen height in pixels, used to place sprites measured from the top edge.
      */
     static float viewHeight;
     
     /**
      * Leaderboard id that dialog 0 submits the score to.
      */
     final static String leaderboardsId = "709616";
     
     /**
      * Set true only on paths that have already written their own result; while false, finish()
      * writes a story-mode loss itself.
      */
     private boolean bFinish = false;
     
     /** The loader's countdown of the last resume; leaving cancels it. */
     private Counter counter;
     
     /**
      * Set by showLoader and cleared by hideLoader outside story mode; Counter hides the loader
      * only while this is true.
      */
     static boolean paused = false;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modul);
        
        
        // Volume defaults to 4 and is divided by 4, so 4 plays at 1.0 and 2 at 0.5; music is
        // started only when check_snd reports a normal ringer mode.
        SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE); 
		int vol  = pref.getInt("soundVol",4);
		if(check_snd()){
			MusicPlayer.playMusic(4, vol/4.0f);
		}
		
		// A saved volume of 0 pauses the player even when check_snd allowed it to start.
		if(vol > 0)
			MusicPlayer.resume();
		else
			MusicPlayer.pause();
		
		pref = getSharedPreferences("game", MODE_PRIVATE); 
		bFromStory = pref.getBoolean("from_story", false);
		
		// In story mode the OK button does what hideLoader does outside story mode: hide the
		// loader, stop its animation, unpause the loop and play timer animation 1.
		if(bFromStory)
		{
			final TextView loaderTv = (TextView) findViewById(R.id.loaderTv);
			loaderTv.setVisibility(View.VISIBLE);
			
			
			Button btnOk = (Button) findViewById(R.id.btnOk);
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FrameLayout loader = (FrameLayout)findViewById(R.id.loaderLayout);
		            loader.setVisibility(View.GONE);
		            animLoader2.stop();
				
					mGameLoop.setPause(false);
					mGameLoop.timer.playAnimation(1, true);
				}
			});
		}
		
		// animLoader2 is assigned here, ahead of any use by the OK button, hideLoader or
		// onWindowFocusChanged.
		ImageView imgLoader2 = (ImageView) findViewById(R.id.imgLoader2);
		imgLoader2.setBackgroundResource(R.anim.anim_load);
		animLoader2 = (AnimationDrawable) imgLoader2.getBackground();
		
		
        mGLSurfaceView = (GLSurfaceView) findViewById(R.id.GLSurfaceView);
        mGLSurfaceView.setContext(this);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        
        viewHeight = dm.heightPixels;
        
        font[0] = Typeface.createFromAsset(getAssets(), "BD_Cartoon_Shout.ttf");
        scoreTv = (TextView) findViewById(R.id.scoreTv);
        scoreTv.setTypeface(font[0]);
        
        // Example: a 480x800 screen gives propW = 480/320 = 1.5 and propH = 800/480 ≈ 1.667.
        propW = (float) dm.widthPixels / 320;
    	propH = (float) dm.heightPixels / 480;
        
        // Each zone is 80 base units wide and 80*propW tall along the bottom edge; with propW 1.5
        // on an 800-high screen, f1Rect spans (0,680) to (120,800).
        f1Rect  = new Rect(0, (int)(dm.heightPixels-(80f*propW)), (int)(80f*propW), dm.heightPixels); 
        f2Rect  = new Rect((int)(80f*propW), (int)(dm.heightPixels-(80f*propW)), (int)(160f*propW), dm.heightPixels);
        f3Rect  = new Rect((int)(160f*propW), (int)(dm.heightPixels-(80f*propW)), (int)(240f*propW), dm.heightPixels);
        f4Rect  = new Rect((int)(240f*propW), (int)(dm.heightPixels-(80f*propW)), (int)(320f*propW), dm.heightPixels);
        
        // The background is scaled by propW across and propH down, unlike most sprites here, which
        // use propW on both axes, and is shifted left by 80 base units.
        GLSprite tlo = new GLSprite(R.drawable.e, 1 ,0 , 480, 480, 0);
        tlo.addFrameParams(1, 1, 480, 480);
        tlo.x = -(80f*propW);
        tlo.y = 0;
        tlo.setScale(propW, propH);
        
        Log.i("load", " bg");
        
        GLSprite spBass = new GLSprite(R.drawable.px, 3 ,1 , 1, 1, 8);
        spBass.addFrameParams(0, 0, 1, 1);
        spBass.addFrameParams(0, 0, 1, 1);
        spBass.addFrameParams(0, 0, 1, 1);
        spBass.setScale(propW, propW);
        spBass.x = 218f*propW;
        spBass.y = 218f*propW;
        spBass.setAnimation(0, 3);
        spBass.bVisible = false;
        
        Log.i("load", " bas");
        
        GLSprite spLight1 = new GLSprite(R.drawable.px, 4 ,1 , 1, 1, 4);
        spLight1.addFrameParams(0, 0, 1, 1);
        spLight1.addFrameParams(0, 0, 1, 1);
        spLight1.addFrameParams(0, 0, 1, 1);
        spLight1.addFrameParams(0, 0, 1, 1);
        spLight1.setScale(propW * 1.45f, propW * 1.45f);
        spLight1.x = 0;
        spLight1.y = viewHeight - 340f*propW*1.45f;
        spLight1.setAnimation(0, 4);
        spLight1.bVisible = false;
        
        Log.i("load", " lit1");
        
        GLSprite spLight2 = new GLSprite(R.drawable.light2, 3 ,1 , 170, 181, 6);
        spLight2.addFrameParams(0, 0, 170, 181);
        spLight2.addFrameParams(170, 0, 170, 181);
        spLight2.addFrameParams(340, 0, 170, 181);
        spLight2.setScale(propW * 1.88f, propW * 1.88f);
        // Right-aligns the light: x is the 320-unit right edge minus its scaled width; with propW
        // 1.5 the width is 170*1.5*1.88 = 479.4, so x = 480 - 479.4 = 0.6, and y puts its top edge
        // at viewHeight.
        spLight2.x = (320f*propW) - (170f*propW*1.88f);
        spLight2.y = (viewHeight - 181f*propW*1.88f);
        spLight2.setAnimation(0, 3);
        
        Log.i("load", " lit2");
        
        // The 18 frames run d6 down to d1, up to d10 and back to d7, so looping returns to d6
        // without a jump; the frame count passed to the constructor matches the 18 frames added.
        GLSprite danceCouple = new GLSprite(0, 18 ,1 , 103, 256, 10);
        danceCouple.addResIdFrame(getResId("d6"));
        danceCouple.addResIdFrame(getResId("d5"));
        danceCouple.addResIdFrame(getResId("d4"));
        danceCouple.addResIdFrame(getResId("d3"));
        danceCouple.addResIdFrame(getResId("d2"));
        danceCouple.addResIdFrame(getResId("d1"));
        danceCouple.addResIdFrame(getResId("d2"));
        danceCouple.addResIdFrame(getResId("d3"));
        danceCouple.addResIdFrame(getResId("d4"));
        danceCouple.addResIdFrame(getResId("d5"));
        danceCouple.addResIdFrame(getResId("d6"));
        danceCouple.addResIdFrame(getResId("d7"));
        danceCouple.addResIdFrame(getResId("d8"));
        danceCouple.addResIdFrame(getResId("d9"));
        danceCouple.addResIdFrame(getResId("d10"));
        danceCouple.addResIdFrame(getResId("d9"));
        danceCouple.addResIdFrame(getResId("d8"));
        danceCouple.addResIdFrame(getResId("d7"));
        
        danceCouple.setScale(propW * 1.2f, propW * 1.2f);
        danceCouple.x = 115f*propW;
        danceCouple.y = propH * 70f;
        danceCouple.setAnimation(0, 18);
        danceCouple.repeateFirstAnim = true;
        // Created still; GameLoop receives the sprite as danceCouple.
        danceCouple.setAnimate(false);
        
        Log.i("load", " dance");
        
        
        // Sprite y is measured up from the bottom (the bottom bar sits at y 0), so height minus
        // 30*propW puts this 30-unit bar at the top.
        GLSprite spTopBar = new GLSprite(R.drawable.sprites1, 1 ,0 , 320, 30, 0);
        spTopBar.addFrameParams(1, 1, 320, 30);
        spTopBar.x = 0;
        spTopBar.y = dm.heightPixels-(30f*propW);
        spTopBar.setScale(propW, propW);
        
        Log.i("load", " tb");
        
        GLSprite spTopBar2 = new GLSprite(R.drawable.sprites1, 1 ,0 , 320, 90, 0);
        spTopBar2.addFrameParams(1, 32, 320, 90);
        spTopBar2.x = 0;
        // Sits 60 base units below the top edge, counting its own 90-unit height.
        spTopBar2.y = dm.heightPixels-(90f*propW)-(60f*propW);
        spTopBar2.setScale(propW, propW);
        
        Log.i("load", " tb2");
        
        GLSprite spBottomBar = new GLSprite(R.drawable.sprites1, 1 ,0 , 320, 76, 0);
        spBottomBar.addFrameParams(1, 124, 320, 76);
        spBottomBar.x = 0;
        spBottomBar.y = 0;
        spBottomBar.setScale(propW, propW);
        
        Log.i("load", " bb");
        
        // Each pool sprite starts hidden at its column's x, with velocityY scaled by propH so
        // speed follows screen height.
        for(int i = 0; i < 10; i++)
        {
        	GLSprite spFoot1 = new GLSprite(R.drawable.sprites1, 1 ,0 ,64, 43, 0);
        	spFoot1.addFrameParams(388, 66, 64, 43);
        	spFoot1.velocityY = 120f*propH;
        	spFoot1.x = 22f*propW;
        	spFoot1.bVisible = false;
        	spFoot1.setScale(propW, propW);
        	foots1.put(i, spFoot1);
        }
        
        for(int i = 0; i < 10; i++)
        {
        	GLSprite spFoot2 = new GLSprite(R.drawable.sprites1, 1 ,0 ,43, 64, 0);
        	spFoot2.addFrameParams(367, 1, 43, 64);
        	spFoot2.velocityY = 120f*propH;
        	spFoot2.x = 107f*propW;
        	spFoot2.bVisible = false;
        	spFoot2.setScale(propW, propW);
        	foots2.put(i, spFoot2);
        }
        
        for(int i = 0; i < 10; i++)
        {
        	GLSprite spFoot3 = new GLSprite(R.drawable.sprites1, 1 ,0 ,43, 64, 0);
        	spFoot3.addFrameParams(322, 1, 43, 64);
        	spFoot3.velocityY = 120f*propH;
        	spFoot3.x = 170f*propW;
        	spFoot3.bVisible = false;
        	spFoot3.setScale(propW, propW);
        	foots3.put(i, spFoot3);
        }
        
        for(int i = 0; i < 10; i++)
        {
        	GLSprite spFoot4 = new GLSprite(R.drawable.sprites1, 1 ,0 ,64, 43, 0);
        	spFoot4.addFrameParams(322, 66, 64, 43);
        	spFoot4.velocityY = 120f*propH;
        	spFoot4.x = 236f*propW;
        	spFoot4.bVisible = false;
        	spFoot4.setScale(propW, propW);
        	foots4.put(i, spFoot4);
        }
        
        for(int i = 0; i < 17; i++)
        {
        	GLSprite spStar1 = new GLSprite(R.drawable.sprites1, 1 ,0 ,18, 18, 0);
        	spStar1.addFrameParams(322, 110, 18, 18);
        	// Stars step 18 base units from x 7, so the last (i = 16) starts at 295 and ends at
        	// 313, inside the 320-unit width.
        	spStar1.x = (7f*propW)+(i * 18 * propW);
        	
        	spStar1.y = dm.heightPixels - (25f*propW);

        	spStar1.bVisible = false;
        	spStar1.setScale(propW, propW);
        	stars.put(i, spStar1);
        }
        
        // pSys starts off screen at (-100,-100) without auto-repeat and goes to GameLoop through
        // setParticle; pSys2 is only drawn.
        ParticleSystem pSys = new ParticleSystem(-100, -100, 32, 32, (int)(40*propW), (int)(40*propW), R.drawable.stars, 1);
        pSys.bAutoRepeate = false;
        ParticleSystem pSys2 = new ParticleSystem((int)(320*propW), (int)(240*propW), 32, 32, (int)(32*propW), (int)(32*propW), R.drawable.nuta, 2);
        
        // Twelve frames of 69x91: seven from the first row at y 0 and five from the second row at
        // y 91.
        GLSprite spTimer = new GLSprite(R.drawable.count, 12 ,2 ,69, 91, 8);
        for(int i = 0; i < 7; i++)
        	spTimer.addFrameParams(i * 69, 0, 69, 91);
        for(int i = 0; i < 5; i++)
        	spTimer.addFrameParams(i * 69, 91, 69, 91);
        
        spTimer.x = (160f*propW)-(51f*propW/2f);
        spTimer.y = viewHeight/2f-(39f*propW/2f);
        spTimer.setScale(propW, propW);
        spTimer.setAnimation(0, 1);
        spTimer.setAnimation(0, 12);
        spTimer.repeateFirstAnim = false;
        
        // On 240-pixel-wide screens the lights, bass sprite and both particle systems are hidden.
        if(dm.widthPixels == 240)
        {
        	spLight1.bVisible = false;
            spLight2.bVisible = false;
            spBass.bVisible = false;
            pSys.bVisible = false;
            pSys2.bVisible = false;
        }
        
    	// Slot layout: 0-6 background and bars, 7-46 footprints, 47 top bar, 48-64 stars, 65
    	// spLevel, 66 timer, 67-68 particles, 69-71 spMod, spLevel2 and spWinner; adding a sprite
    	// means enlarging this array.
    	spriteArray = new GLNode[72];
        spriteArray[0] = tlo;
        spriteArray[1] = spBass;
        spriteArray[2] = danceCouple;
        spriteArray[3] = spLight1;
        spriteArray[4] = spLight2;
        spriteArray[5] = spTopBar2;
        spriteArray[6] = spBottomBar;
        
        // Each loop reads keys 0 to 9 (i - 7); the +10, +20 and +30 offsets place columns two to
        // four at slots 17-26, 27-36 and 37-46.
        for(int i = 7; i < 17; i++)
        	spriteArray[i] = foots1.get(i-7);
        for(int i = 7; i < 17; i++)
        	spriteArray[i+10] = foots2.get(i-7);
        for(int i = 7; i < 17; i++)
        	spriteArray[i+20] = foots3.get(i-7);
        for(int i = 7; i < 17; i++)
        	spriteArray[i+30] = foots4.get(i-7);
        
        spriteArray[47] = spTopBar;
        
        for(int i = 48; i < 65; i++)
        	spriteArray[i] = stars.get(i-48);
        
        // Ten 38x34 frames taken from the row at y 204; opacity 0 keeps it invisible until
        // changed.
        GLSprite spLevel = new GLSprite(R.drawable.sprites1, 10 ,0 ,38, 34, 0);
        for(int i = 0; i < 10; i++)
        	spLevel.addFrameParams(i * 38, 204, 38, 34);
        spLevel.setScale(propW, propW);
        spLevel.x = 141f*propW;
        spLevel.y = (dm.heightPixels/2f)-(45f*propW);
        spLevel.opacity = 0;
        spriteArray[65] = spLevel;
        
        spriteArray[66] = spTimer;
        spriteArray[67] = pSys;
        spriteArray[68] = pSys2;
        
        GLSprite spMod = new GLSprite(0, 2 ,0 ,62, 46, 0);
        spMod.addResIdFrame(R.drawable.mod2);
        spMod.addResIdFrame(R.drawable.mod4);
        spMod.setScale(propW, propW);
        spMod.x = 129f*propW;
        spMod.y = (viewHeight/2f)-(46f*propW/2f);
        spMod.opacity = 0;
        spriteArray[69] = spMod;
        
        GLSprite spLevel2 = new GLSprite(0, 1 ,0 ,81, 29, 0);
        spLevel2.addResIdFrame(R.drawable.level);
        spLevel2.setScale(propW, propW);
        spLevel2.x = 120f*propW;
        spLevel2.y = (viewHeight/2f)-(15f*propW);
        spLevel2.opacity = 0;
        spriteArray[70] = spLevel2;
        
        GLSprite spWinner = new GLSprite(0, 1 ,0 ,175, 50, 0);
        spWinner.addResIdFrame(R.drawable.winner);
        spWinner.setScale(propW, propW);
        spWinner.x = 74f*propW;
        spWinner.y = (viewHeight/2f)-(50f*propW/2f);
        spWinner.opacity = 0;
        spriteArray[71] = spWinner;
        
        spriteRenderer = new GLRenderer(this);
        
        // GameLoop receives every shared sprite and is paused before start(), so it waits for
        // hideLoader or the OK button.
        mGameLoop = new GameLoop(this);
        mGameLoop.bFromStory = bFromStory;
        mGameLoop.setFoots1(foots1, foots2, foots3, foots4);
        mGameLoop.setStars(stars);
        mGameLoop.setParticle(pSys);
        mGameLoop.timer = spTimer;
        mGameLoop.danceCouple = danceCouple;
        mGameLoop.levelSprite1 = spLevel2;
        mGameLoop.levelSprite2 = spLevel;
        mGameLoop.spMod = spMod;
        mGameLoop.spWinner = spWinner;
        mGameLoop.tlo = tlo;
        mGameLoop.setViewSize(dm.widthPixels, dm.heightPixels);
        mGameLoop.setPause(true);
        
        mGLSurfaceView.setGameLoop(mGameLoop);
        
        // Nodes are set on the renderer before it is attached to the surface view, and the loop
        // starts only after both are wired.
        spriteRenderer.setNodes(spriteArray);
        mGLSurfaceView.setRenderer(spriteRenderer);
        mGameLoop.start();
    }
    
    /**
     * Keeps the score field and the on-screen text in step.
     */
    public void setScore(int score_)
    {
    	this.score = score_;
    	scoreTv.setText(""+score);
    }
    
    /**
     * getIdentifier returns 0 when no drawable has that name.
     */
    private int getResId(String name)
	{
		return getResources().getIdentifier(name, drawable, pk);
	}
    
    /**
     * Called from onResume, so every resume shows the loader table, hides OK and pauses the loop.
     */
    public void showLoader()
    {
    	FrameLayout loader = (FrameLayout)findViewById(R.id.loaderLayout);
        loader.setVisibility(View.VISIBLE);
        
        TableLayout tb = (TableLayout)findViewById(R.id.loaderTl);
    	tb.setVisibility(View.VISIBLE);
    	
    	Button b = (Button) findViewById(R.id.btnOk);
    	b.setVisibility(View.GONE);
    	
    	mGameLoop.setPause(true);
    	paused = true;
    }
    
    /**
     * Outside story mode this ends the loader and resumes play; in story mode it only swaps the
     * table for the OK button, leaving the loop paused until OK is tapped.
     */
    public void hideLoader()
    {
    	if(!bFromStory)
    	{
	    	FrameLayout loader = (FrameLayout)findViewById(R.id.loaderLayout);
	        loader.setVisibility(View.GONE);
	        animLoader2.stop();
	        
	        mGameLoop.setPause(false);
	        mGameLoop.timer.playAnimation(1, true);
	        
	        paused = false;
    	}
    	else
    	{
        	TableLayout tb = (TableLayout)findViewById(R.id.loaderTl);
        	tb.setVisibility(View.GONE);
        	
        	Button b = (Button) findViewById(R.id.btnOk);
        	b.setVisibility(View.VISIBLE);	
    	}
    }
    
    /**
     * Records a win ("modul" and "win_lose" both true) and sets bFinish so finish() will not
     * overwrite it with a loss.
     */
    public void wygralem()
    {
    	SharedPreferences pref;
    	pref = getSharedPreferences("game", MODE_PRIVATE); 
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean("modul", true);
		e.putBoolean("win_lose", true);
		e.commit();
		
		bFinish = true;
    	finish();
    }
    
    /**
     * Id 1 records a win on OK or cancel; id 0 submits the score on yes or no, restarting on yes
     * and closing on no without writing "game"; id 3 restarts on yes and records a loss on no or
     * cancel; any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	switch(id) {
    	
    	case 1	:
    		return new AlertDialog.Builder(ModulActivity.this)
			.setIcon(R.drawable.px)
			.setTitle("")
			.setMessage("GREAT DANCE!!!")
			
			 
			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                	SharedPreferences pref;
            		pref = getSharedPreferences("game", MODE_PRIVATE); 
            		SharedPreferences.Editor e = pref.edit();
            		e.putBoolean("modul", true);
            		e.putBoolean("win_lose", true);
            		e.commit();
            		
            		bFinish = true;
                	finish();
                }
            })
			
			.setOnCancelListener(new DialogInterface.OnCancelListener() { 
			     public void onCancel(DialogInterface dialog) 
			     {  
			    	 	SharedPreferences pref;
	            		pref = getSharedPreferences("game", MODE_PRIVATE); 
	            		SharedPreferences.Editor e = pref.edit();
	            		e.putBoolean("modul", true);
	            		e.putBoolean("win_lose", true);
	            		e.commit();
	            		
	            		bFinish = true;
	                	finish();
			     } 
			   })		 
			  .create();
    	
    	case 0	: 
    		
    		return new AlertDialog.Builder(ModulActivity.this)
            .setIcon(R.drawable.px)
            .setTitle(getString(R.string.try_again))

            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The score is submitted before restart() and the reset to 0, so the finished
                    // round's score is what gets sent; the callback ignores the result.
                    Score s = new Score(score, null);
                    Leaderboard l = new Leaderboard(leaderboardsId);
                    	 s.submitTo(l, new Score.SubmitToCB() {

                         	@Override
                         	public void onSuccess(boolean newHighScore) {
                         		
                         	}
                          });
                	
                    mGameLoop.restart();
                    score = 0;
                    mGameLoop.setPause(false);
                }
            })

            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    	
                        Score s = new Score(score, null);
                        Leaderboard l = new Leaderboard(leaderboardsId);
                        	 s.submitTo(l, new Score.SubmitToCB() {

                             	@Override
                             	public void onSuccess(boolean newHighScore) {
                             		
                             	}
                              });
    				
                    	bFinish = true;
                    	finish();
                }
            })
            
            .setOnCancelListener(new DialogInterface.OnCancelListener() { 
			     // Cancelling dialog 0 closes without submitting the score or writing "game",
			     // since bFinish skips the story-mode loss.
			     public void onCancel(DialogInterface dialog) 
			     {
                    	bFinish = true;
                    	finish();
			     } 
			   })
 
			  .create();
			
       case 3:
    	   return new AlertDialog.Builder(ModulActivity.this)
           .setIcon(R.drawable.px)
           .setTitle(getString(R.string.try_again))

           .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
           		{
               public void onClick(DialogInterface dialog, int whichButton) {

                   mGameLoop.restart();
                   score = 0;
                   mGameLoop.setPause(false);
               }
           })

           .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {

                	    SharedPreferences pref = getSharedPreferences("game", MODE_PRIVATE); 
    					SharedPreferences.Editor e = pref.edit();
    					e.putBoolean("modul", true);
    					e.putBoolean("win_lose", false);
    					e.commit();
    						
                   	bFinish = true;
                   	finish();
               }
           })
           
           .setOnCancelListener(new DialogInterface.OnCancelListener() { 
			     public void onCancel(DialogInterface dialog) 
			     {
			    	 	SharedPreferences pref = getSharedPreferences("game", MODE_PRIVATE); 
    					SharedPreferences.Editor e = pref.edit();
    					e.putBoolean("modul", true);
    					e.putBoolean("win_lose", false);
    					e.commit();
    						
                   	bFinish = true;
                   	finish();
			     } 
			   })

		  .create();
    	}
    	return null;
    } 
    
    /**
     * Routes back through finish() with bFinish false, so in story mode leaving this way records a
     * loss.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The current score is saved to "score" on every call. When bFinish is false in story mode a
     * loss is written first; e.g. back pressed in story mode gives "modul" true and "win_lose"
     * false.
     */
    @Override
	public void finish()
	{
    	SharedPreferences prefScore = getSharedPreferences("score", MODE_PRIVATE); 
		SharedPreferences.Editor eScore = prefScore.edit();
		eScore.putInt("score", score);
		eScore.commit();
		
		if(bFinish)
			super.finish();
		else
		{
			if(bFromStory)
			{
				SharedPreferences pref = getSharedPreferences("game", MODE_PRIVATE); 
				SharedPreferences.Editor e = pref.edit();
				e.putBoolean("modul", true);
				e.putBoolean("win_lose", false);
				e.commit();
			}
			
			super.finish();
		}
	}	 
    
    /**
     * The loader animation runs only while the window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
        	animLoader2.start();
		} else {
			animLoader2.stop();
		}

    }
    
    /**
     * Cancels the countdown from the last onResume so it cannot hide the loader while paused, then
     * pauses the GL view and the loop.
     */
    protected void onPause()
    {
    	MusicPlayer.pause();
    	counter.cancel();
    	
    	mGLSurfaceView.onPause();
    	mGameLoop.setPause(true);
    	
    	super.onPause();
    }
    
    /**
     * True for the normal ringer mode, false for silent and vibrate; any other mode keeps the
     * default true.
     */
    private boolean check_snd()
	{
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

		boolean stan = true;

		switch (am.getRingerMode())
		{
		case AudioManager.RINGER_MODE_SILENT:
			stan = false;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			stan = true;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			stan = false;
			break;
		}
		
		return stan;
	}
    
    /**
     * After showLoader pauses play, a 5000 ms countdown with 1000 ms ticks hides the loader when
     * it ends, if paused is still set.
     */
    @Override
    protected void onResume()
    {
    	MusicPlayer.resume();
    	mGLSurfaceView.onResume();
    	
    	showLoader();
    	
    	super.onResume();
    	
    	counter = new Counter(5000, 1000, 1);
    	counter.start();
    }
    
    /**
     * Drawing is stopped before textures are deleted and the manager cleared, and the loop is
     * finished last.
     */
    @Override
    protected void onDestroy()
    {
    	mGLSurfaceView.stopDrawing();
    	TextureManager.deleteTextures();
    	TextureManager.clear();
    	mGameLoop.finish();
    	super.onDestroy();
    }
    
    /**
     * Only ACTION_DOWN is tested, and the else-if chain sends at most one column per tap.
     * Rect.contains includes left and excludes right, so with propW 1.5 a tap at x 120 goes to
     * column 1, not 0.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	float x = event.getX();
    	float y = event.getY();

    	if(event.getAction() == MotionEvent.ACTION_DOWN)
    	if (f1Rect.contains((int)x, (int)y)) 
    	{
    		mGameLoop.touchFoot(0);
    	}else
    	
		if (f2Rect.contains((int)x, (int)y)) 
    	{
    		mGameLoop.touchFoot(1);
    	}else
    	
		if (f3Rect.contains((int)x, (int)y)) 
    	{
    		mGameLoop.touchFoot(2);
    	}else
    	
		if (f4Rect.contains((int)x, (int)y)) 
    	{
    		mGameLoop.touchFoot(3);
    	}

		
    	// The parent result is returned whether or not a column was hit.
    	return super.onTouchEvent(event);
    }
    
    public class Counter extends CountDownTimer
	{
		int what;
		public Counter(long millisInFuture, long countDownInterval, int _what) {
			super(millisInFuture, countDownInterval);
			what = _what;
		}

		@Override
		public void onFinish() {
			Log.i("end", "count");
			
			// The check lets the countdown leave the loader alone if it is already down.
			if(paused)
				hideLoader();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			
		}
	}
}
