/*
 * Runs the story screen of a branching dialogue game. A scenario string from resources is parsed
 * into frames keyed by their 0-based position, and each frame is drawn as a picture, a speaker
 * icon and one to four text choices. A tap, or the end of a countdown, picks an option. That
 * option is stored for the frame and decides both the answer shown and the next frame to jump to,
 * and 'r' frames later read the stored choice to branch. Two worker threads post to a main-thread
 * Handler: one ticks the countdown images and one reveals text character by character. Picture
 * letters seen are kept in preferences to unlock achievements, and choices are written to a file
 * when the screen really closes.
 */
package com.jalrora.dirtyjack.celparty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.openfeint.api.resource.Achievement;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

public class GameActivity extends Activity implements View.OnTouchListener{ 
	
	/**
	 * Screen size relative to 320x480, set in onCreate: a 480x800 display gives propW 1.5 and
	 * propH about 1.67.
	 */
	static float propW=1,propH=1;
	static final String leaderboardsId = "668156";
	/**
	 * Achievement identifiers handed to AddAchiv from nextFrame when the picture-letter conditions
	 * are met.
	 */
	static final String POOL_OF_LOVE = "895932";
	static final String LOVE_FOR_SAIL = "895952";
	static final String DECIMATED = "896172";
	static final String DIRTY_JACK = "895982";
	static final String TOTAL_RECALL = "896192";
	static final String SCANDALOUS_ = "895912";
	static final String FIVE_BY_FIVE = "896162";
	
	private IMAdView mIMAdView;
	private IMAdRequest mAdRequest;
	private IMAdInterstitial mIMAdInterstitial;

	/**
	 * Frames keyed by their 0-based order in the scenario string; a jump value j in a frame's
	 * skoki leads to key j-1.
	 */
	private HashMap <Integer, ScenarioFrame> scenariusz = new HashMap<Integer, ScenarioFrame>();
	/**
	 * ktorePyt is the 1-based option being shown or chosen. typRamki records which branch of
	 * showFrame ran last: 1 for 'd', 'c' and 'a', 2 for 'r', 3 for 'f'. nextAction1 relies on it.
	 */
	private int ktorePyt=1,typRamki=1;
	/**
	 * Only the first 'a' frame opens the separate module screen; later 'a' frames are shown as
	 * ordinary single-text frames.
	 */
	private boolean bFirstArcade=true;
	private ImageView obrazek,imgOdp,imageTime,ikona,ikona2;
	private HorizontalScrollView scrollImg;
	private TextView text1Tv,text2Tv,text3Tv,text4Tv;
	private TableLayout tl;
	private Button btnCont;
	/**
	 * True while a frame's question side is shown, and false once an option was taken and its
	 * answer side is shown. The tap and timer handlers use it to choose between nextAction1 and
	 * nextFrame.
	 */
	private boolean pytOdp=true;
	/**
	 * aktFrame holds the current frame's own number, not its map key; wybRef is indexed by frame
	 * number minus one and holds the 1-based option chosen there.
	 */
	private int aktFrame=0, wybRef[]; // wybRef - która opcja razu x z ramki w grach flirtowych
	private ScenarioFrame aktScFrame=null; //aktualna ramka, na której się znajdujemu
	private MediaPlayer clockMp = null; //plik dźwięku w odliczaniu czasu
	/**
	 * thread is the current countdown; a later launchTimer replaces it, and the older loop then
	 * exits at its identity check. threadText runs until onDestroy.
	 */
	private Thread thread =null, threadText;
	/**
	 * The 13 countdown images czas1 to czas13; the field frame selects which one is shown.
	 */
	ArrayList<Drawable> tla_list=new ArrayList<Drawable>();
	private Handler handler;
	/**
	 * Horizontal overflow of the square picture, whose side equals the screen height: on a 480x800
	 * portrait screen, 800-480 = 320 pixels can be scrolled.
	 */
	private int iShift=0;
	private boolean bSound = true;
	private int soundVol=4, sfxVol=4;
	/**
	 * Number of characters the typewriter reveals; it is reset to 0 for each new text and raised
	 * by one every 50 ms up to 260.
	 */
	private int textPos=0;
	private boolean mDoneText=false; 
	private boolean bGameOver=false, bLose2=false; //czy scena z Jackiem została przegrana
	/**
	 * steps counts nextFrame calls; score is reloaded from the "score" preferences in onResume.
	 */
	private int steps=1, score=0;
	boolean bLogin = false;
	String name = "Bad Girl";
	
	final String pkg="com.jalrora.dirtyjack.celparty";
	private String strLose2;
	private String[] teksty;
	private char aktObr='a';
	/**
	 * Index into tla_list, advanced by the clock thread from 0 to 12.
	 */
	private int frame = 0;
	/**
	 * True when no countdown is running or it must stop. It ends the clock loop and tells onResume
	 * whether to restart the tick sound.
	 */
	private boolean mDone = false; 
	/**
	 * Set in onPause and cleared in onResume, so the clock does not advance while the screen is
	 * away.
	 */
	private boolean mPause = false; 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game); 
		
		// The banner gets a live, non-test request; onGetInAd later reuses the same request for
		// the interstitial.
		mIMAdView = (IMAdView) findViewById(R.id.adView);
		mAdRequest = new IMAdRequest();
		mAdRequest.setTestMode(false);
		mIMAdView.setIMAdRequest(mAdRequest);
		
		mIMAdView.setIMAdListener(mIMAdListener);
		
        mIMAdInterstitial = new IMAdInterstitial(this, "YOUR_INMOBI_APP_ID");
        mIMAdInterstitial.setImAdInterstitialListener(mIMAdInListener);
       
		
		SharedPreferences pref;		
				
		pref = getSharedPreferences("save", MODE_PRIVATE);
		aktFrame = pref.getInt("frame", 0);
		aktFrame=0;
		
		strLose2 = getString(R.string.lose2);
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float ekranW = dm.widthPixels;
        float ekranH = dm.heightPixels;

        // Scale factors against a 320x480 base; the division is in float, so fractions are kept.
        propW = ekranW/320;
        propH = ekranH/480;
		
		// Integer overflow width used for all picture scrolling; the int casts drop fractions
		// before subtracting.
		iShift=(int)ekranH-(int)ekranW;
		
		tl = (TableLayout) findViewById(R.id.dilaogTab);
		tl.setOnTouchListener(this);
		scrollImg = (HorizontalScrollView)findViewById(R.id.ScrollView01);
		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout01);
		
		// Starts with the picture scrolled three quarters across, for example 320*3/4 = 240
		// pixels.
		scrollImg.smoothScrollTo(iShift*3/4, 0);
		obrazek=new ImageView(this);
		obrazek.setScaleType(ImageView.ScaleType.FIT_XY);
		// The picture is a square with the screen height as its side, which is what makes it wider
		// than a portrait screen.
		ll.addView(obrazek,(int)ekranH,(int)ekranH);
		
		FrameLayout fr = (FrameLayout)findViewById(R.id.playLayout);
		fr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				
			}
		});
		// Names czas1 to czas13 are built from the loop index and resolved through getId.
		for(int i=0;i<13;i++){
			tla_list.add(getResources().getDrawable(getId("czas"+(i+1),"drawable")));
		}
		
		// A Handler created in onCreate is bound to the main thread's looper, so the two worker
		// threads touch views only through its messages: 1 means the countdown ran out, 2 shows
		// the next clock image, and 10 redraws the typewriter text.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				 // When time runs out on the question side, option 1 is taken; on the answer side
				 // the story moves on.
				 if(msg.what==1) {
					 mDone = true; 
                	 if (pytOdp){
                 		pytOdp = false;
                 		ktorePyt=1;
                 		nextAction1();
                 	}else{ 
                 		nextFrame();
                 	} 
				}else if(msg.what==2){
					// frame is written by the clock thread; this reads its latest value.
					if(tla_list!=null){
						if(tla_list.size()>0){
							if(tla_list.get(frame)!=null)
							imageTime.setImageDrawable(tla_list.get(frame)); 
						}
					}
				}else if(msg.what==10){
					// For 'a' frames and single-option frames the question text numerTekstu[0] is
					// revealed. With several options nothing is retyped, so all the choices stay
					// as set.
					int iloscWyb=1;
					if(!bLose2){					
						if (pytOdp){
							if(aktScFrame.typKlatki != 'a'){
								iloscWyb= aktScFrame.iloscWyb;
							}
							if(iloscWyb ==1){ 
								// Example: with a 40-character text and textPos 12, the first 12
								// characters show; once textPos passes 40 the whole text stays
								// shown.
								if(teksty[(aktScFrame.numerTekstu[0])]!=null){ 
									if(textPos <=teksty[(aktScFrame.numerTekstu[0])].length()){
										text1Tv.setText(teksty[(aktScFrame.numerTekstu[0])].substring(0, textPos));
									}else{
										text1Tv.setText(teksty[(aktScFrame.numerTekstu[0])].substring(0, teksty[(aktScFrame.numerTekstu[0])].length()));
									}
								}
							}
						}else{
							// The answer for option k sits at numerTekstu[2k-1], so option 2 reads
							// index 3.
							if(textPos <=teksty[(aktScFrame.numerTekstu[2*ktorePyt-1])].length()){
								text1Tv.setText(teksty[(aktScFrame.numerTekstu[2*ktorePyt-1])].substring(0, textPos));
							}else{
								text1Tv.setText(teksty[(aktScFrame.numerTekstu[2*ktorePyt-1])].substring(0, teksty[(aktScFrame.numerTekstu[2*ktorePyt-1])].length()));
							}
						} 
 
					}else{//bLose2 
						// After a lost scene the fixed lose2 string is typed instead.
						if(textPos <=strLose2.length()){
							text1Tv.setText(strLose2.substring(0, textPos));
						}else{
							text1Tv.setText(strLose2.substring(0, strLose2.length()));
						}
					}
				}
				
				super.handleMessage(msg);
			}
		};
		SharedPreferences settings;
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		// Volumes are on a 0-4 scale and divided by 4 to give MediaPlayer's 0-1 range, so the
		// default 4 means full volume.
		bSound = settings.getBoolean("sound", false);
		soundVol = settings.getInt("soundVol", 4);
		sfxVol = settings.getInt("sfxVol", 4);
		MusicPlayer.resume();
		// The looping tick sound is started and paused at once; launchTimer and onResume start it
		// again.
		clockMp = MediaPlayer.create (getBaseContext(), R.raw.clock);
		clockMp.setLooping(true);
		clockMp.setVolume(sfxVol/4f, sfxVol/4f);
		clockMp.start();
		clockMp.pause();
		imgOdp = (ImageView)findViewById(R.id.imgOdp);
		text1Tv=(TextView)findViewById(R.id.text1Tv);
		text2Tv=(TextView)findViewById(R.id.text2Tv);
		text3Tv=(TextView)findViewById(R.id.text3Tv);
		text4Tv=(TextView)findViewById(R.id.text4Tv);
		
		ikona=(ImageView)findViewById(R.id.ikona);
		ikona2=(ImageView)findViewById(R.id.ikona2);
		
		btnCont=(Button)findViewById(R.id.btnCont);
		imageTime=(ImageView)findViewById(R.id.imageTime);
		
		
		text1Tv.setOnTouchListener(this);
		text2Tv.setOnTouchListener(this);
		text3Tv.setOnTouchListener(this);
		text4Tv.setOnTouchListener(this);
		
		// Before game over, Continue acts like a tap on the single text. After game over it makes
		// the menu layer visible first, so the overridden finish really closes the screen.
		btnCont.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!bGameOver){ 
					if (pytOdp){
						pytOdp = false;
						ktorePyt=1;
						nextAction1();
	             	}else{ 
	             		nextFrame();
	             	}
				}else{
					FrameLayout fr = (FrameLayout)findViewById(R.id.playLayout);
					fr.setVisibility(View.VISIBLE);
					finish();
				}
			}
		});
		 		
		// Prefixing "#_#" and taking one token with delimiter "#" switches the tokenizer to "#"
		// and drops the leading "_". Each later token is then one frame segment. The "_#_" prefix
		// below does the same for fields split on "_".
		StringTokenizer token = new StringTokenizer("#_#"+getString(R.string.scenariusz));
		token.nextToken("#");
		int skok[];
		char ikony[];
		
		int count=0,count2,countSkoki, countTekst, numerKlatki=0;
		// Field buffer reused for every segment; a segment may hold at most 30 fields.
		String ramka[] = new String[30];
		char obraz1 = '\0';
		char typBlok = '\0';
		int numerRef = 0;
		int iloscWyb = 0;
		ikony = null;
		skok = null;
		int numerTekstu[] = null;
		
		while (token.hasMoreTokens()) {
			StringTokenizer token2 = new StringTokenizer("_#_"+(String) token.nextElement());
			token2.nextToken("_");
			countSkoki = countTekst = 0;
			count2=0;
			
			while (token2.hasMoreTokens()) {
				ramka[count2++] = (String) token2.nextElement();
			}
			
			// Field layout: 0 frame number, 1 picture letter, 2 frame type, 3 referenced frame
			// number, 4 option count n, 5 icon letters. Then come n jump targets, with "%" stored
			// as -1, then text indices up to but not including the last n fields. Example with n=2
			// and 14 fields: jumps are fields 6-7, texts are fields 8-11, and fields 12-13 are not
			// read.
			for(int a=0; a<count2;a++){
				if(a==0) numerKlatki = Integer.parseInt(ramka[a]);
				else if(a==1) obraz1 = (ramka[a].toLowerCase()).charAt(0);
				else if(a==2) typBlok = (ramka[a].toLowerCase()).charAt(0);
				else if(a==3) numerRef = Integer.parseInt(ramka[a]);
				else if(a==4){
					iloscWyb = Integer.parseInt(ramka[a]);
					// Two text indices per option: the even index is the question and the odd
					// index is the answer.
					numerTekstu = new int[iloscWyb*2];
					skok = new int[iloscWyb];
				} 
				else if(a ==5){
					ikony = ramka[a].toLowerCase().toCharArray();
				}else if((a >5) &&(a< iloscWyb+6)){
					if(ramka[a].compareTo("%") == 0){ //dla klatki typu 'a'
						skok[countSkoki++] = -1;
					}else{
						skok[countSkoki++] = Integer.parseInt(ramka[a]);
					}
				}else if ((a >= iloscWyb+6)&&(a< count2-iloscWyb)){
					numerTekstu[countTekst++]= Integer.parseInt(ramka[a]);
				}
			}
			Log.i("klatka","nr "+numerKlatki+" obr "+obraz1+" typ "+typBlok+" ref "+numerRef+
					" ile "+iloscWyb +" ik "+ikony.toString() +" skoki "+ skok+" text "+numerTekstu);
			ScenarioFrame sf = new ScenarioFrame(numerKlatki, obraz1, typBlok, numerRef, iloscWyb, ikony, skok, numerTekstu);
			scenariusz.put(count, sf); //na pozycji 0 jest pierwsza klatka 
			count++;
		}
		
		// One slot per parsed frame, indexed by frame number minus one, so frame numbers are
		// expected to run from 1 to the frame count.
		wybRef = new int[scenariusz.size()];
		for(int w=0; w<wybRef.length;w++){
			wybRef[w] =-1; //-1 -nie wybrano żadnej opcji
		}
		
		teksty = getResources().getStringArray(R.array.teksty);
		
		// The story starts at the first parsed segment.
		aktScFrame = scenariusz.get(0); 
		showFrame();
		
		//menu w grze
		ImageButton menuBtn = (ImageButton)findViewById(R.id.menuBtn);
		ImageButton btnBack = (ImageButton)findViewById(R.id.btn_game_back);
		ImageButton btnExit = (ImageButton)findViewById(R.id.btn_game_exit);
		
		// Opening the in-game menu relabels it in the saved language.
		menuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				loadPref();
				
				FrameLayout fr = (FrameLayout)findViewById(R.id.playLayout);
				fr.setVisibility(View.VISIBLE);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				FrameLayout fr = (FrameLayout)findViewById(R.id.playLayout);
				fr.setVisibility(View.INVISIBLE);
			}
		});
		
		// finish runs while the menu layer is still visible, so it closes the screen and saves;
		// hiding the layer afterwards only affects the view.
		btnExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				finish();
				FrameLayout fr = (FrameLayout)findViewById(R.id.playLayout);
				fr.setVisibility(View.INVISIBLE);
			}
		});
		
		tl.setOnTouchListener(this);
		 
		// Typewriter: posts message 10 every 50 ms until onDestroy sets mDoneText. textPos stops
		// at 260, so about 13 s after a reset any text up to that length is fully shown.
		threadText = new Thread("TextThread"){
			@Override
			public void run(){
				while (!mDoneText) {
					try {
						sleep(50);
						} catch (InterruptedException e) {e.printStackTrace();}
					
					if(textPos<260){ 
						textPos++;
					}
					handler.sendEmptyMessage(10);
					
				}
			}
		};
		threadText.start();
	}
	
	/**
	 * Result code 10 while not logged in closes the game. Through the overridden finish, this only
	 * opens the menu unless the menu is already visible.
	 */
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		
		if(resultCode ==10){
			
			if (!bLogin){
				finish();
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	 
	/**
	 * Needs an array menus_<lang> with at least five entries; entries 3 and 4 label exit and back.
	 */
	private void loadPref(){ // funkcja do wczytania preferencji dla GA
		SharedPreferences pref; 
		pref = getSharedPreferences("settings", MODE_PRIVATE);
		bSound = pref.getBoolean("sound", false);
		String lang = pref.getString("lang", "en");
		
		String[] tlum = getResources().getStringArray(getId("menus_"+lang, "array"));
		
		TextView exitTv = (TextView)findViewById(getId("text_game_exit","id"));
		exitTv.setText(tlum[3]);
		
		TextView backTv = (TextView)findViewById(getId("text_game_back","id"));
		backTv.setText(tlum[4]);
		
	}
 
	protected Dialog onCreateDialog(int id) {
		
		return super.onCreateDialog(id);
	}
	
	/**
	 * Follows the chosen option's jump: skoki[ktorePyt-1] is a 1-based position, so a jump of 5
	 * loads key 4. It resets to the question side and redraws. Then it plays the music track tied
	 * to the new picture letter and records the letter for achievements.
	 */
	private void nextFrame() {
		steps++;
		text1Tv.setVisibility(View.GONE);
		text2Tv.setVisibility(View.GONE);
		text3Tv.setVisibility(View.GONE);
		text4Tv.setVisibility(View.GONE);
		
		aktScFrame = scenariusz.get(aktScFrame.skoki[ktorePyt-1] -1);	 
		aktFrame = aktScFrame.numerKlatki;
		pytOdp=true;

		showFrame();

		// Music plays only when sound is on and the ringer is in normal mode; letters not listed
		// start no track.
		if(bSound && check_snd()){
			if(aktScFrame.obrazek =='a')
				MusicPlayer.playMusic(2, soundVol/4f);
			if(aktScFrame.obrazek =='b')
				MusicPlayer.playMusic(3, soundVol/4f);
			if(aktScFrame.obrazek =='c')
				MusicPlayer.playMusic(3, soundVol/4f);
			if(aktScFrame.obrazek =='d')
				MusicPlayer.playMusic(2, soundVol/4f);
			if(aktScFrame.obrazek =='e')
				MusicPlayer.playMusic(4, soundVol/4f);
			if(aktScFrame.obrazek =='f')
				MusicPlayer.playMusic(6, soundVol/4f);
			if(aktScFrame.obrazek =='g')
				MusicPlayer.playMusic(2, soundVol/4f);
			if(aktScFrame.obrazek =='h')
				MusicPlayer.playMusic(2, soundVol/4f);
			if(aktScFrame.obrazek =='i')
				MusicPlayer.playMusic(5, soundVol/4f);
			if(aktScFrame.obrazek =='j')
				MusicPlayer.playMusic(2, soundVol/4f);
			if(aktScFrame.obrazek =='k')
				MusicPlayer.playMusic(2, soundVol/4f);
			if(aktScFrame.obrazek =='l')
				MusicPlayer.playMusic(6, soundVol/4f);
			if(aktScFrame.obrazek =='m')
				MusicPlayer.playMusic(1, soundVol/4f);
			if(aktScFrame.obrazek =='n')
				MusicPlayer.playMusic(1, soundVol/4f);
			if(aktScFrame.obrazek =='o')
				MusicPlayer.playMusic(1, soundVol/4f);
			if(aktScFrame.obrazek =='p')
				MusicPlayer.playMusic(2, soundVol/4f);
			if(aktScFrame.obrazek =='x')
				MusicPlayer.playMusic(7, soundVol/4f);
			if(aktScFrame.obrazek =='s')
				MusicPlayer.playMusic(2, soundVol/4f);
			if(aktScFrame.obrazek =='t')
				MusicPlayer.playMusic(5, soundVol/4f);
			if(aktScFrame.obrazek =='z')
				MusicPlayer.playMusic(2, soundVol/4f);
			if(aktScFrame.obrazek =='r')
				MusicPlayer.playMusic(2, soundVol/4f); 
			if(aktScFrame.obrazek =='u')
				MusicPlayer.playMusic(2, soundVol/4f); 
			if(aktScFrame.obrazek =='w')
				MusicPlayer.playMusic(2, soundVol/4f);
			if(aktScFrame.obrazek =='y')
				MusicPlayer.playMusic(2, soundVol/4f);
			
		}
		
		// Picture 'k' is never recorded.
		if (aktScFrame.obrazek !='k'){
				SharedPreferences pref;
				SharedPreferences.Editor e;
			
				pref = getSharedPreferences("wallpapers", MODE_PRIVATE);
				e = pref.edit();
				// "which" holds the sorted distinct picture letters seen, starting from "x". The
				// thresholds are tested before this frame's letter is added, so a letter that
				// brings the count to 5 unlocks FIVE_BY_FIVE only on a later frame.
				String s =  pref.getString("which", "x");
				char [] arr ={aktScFrame.obrazek};
				if(s.length()>=5){
					AddAchiv(FIVE_BY_FIVE);
				}
				if(s.length()>=10){
					AddAchiv(DECIMATED);
				}
				if(s.length()>=21){
					AddAchiv(TOTAL_RECALL);
				}
				
				CharSequence c = new String(arr);
				
				// Example: s "abx" with picture 'c' gives "abcx" after sorting; a repeated letter
				// or '%' leaves it unchanged.
				if(!s.contains(c) && arr[0] != '%'){
					s += aktScFrame.obrazek;
					
					char [] c1 = s.toCharArray();
					Arrays.sort(c1);
					e.putString("which", new String(c1));
				}
				e.commit();
				
			// obr m, n, o -  te 3 zapisujemy sobie do achiv.
			if(s.contains("m")){
				AddAchiv(LOVE_FOR_SAIL);
			}
			if(s.contains("n")){
				AddAchiv(SCANDALOUS_); 
			}
			if(s.contains("o")){
				AddAchiv(POOL_OF_LOVE); 
			}
			// Seeing all of m, n and o also unlocks DIRTY_JACK. Unlocks are requested again on
			// every recorded frame, and the callbacks ignore the outcome.
			if(s.contains("m") && s.contains("n") && s.contains("o")){
				AddAchiv(DIRTY_JACK); 
			}
		}
		 
	}
	
	/**
	 * Asks the achievement service to unlock the id; the success and failure callbacks do nothing.
	 */
	private void AddAchiv(String achievementId){
		new Achievement(achievementId).unlock(new Achievement.UnlockCB() {

			@Override
			public void onSuccess(boolean newUnlock) { 
			}
			
			@Override
			public void onFailure(String exceptionMessage) {
			}
		});  
				
	}

	
	/**
	 * Style 0 gives the four texts alternating dialog backgrounds, used with the left icon; style
	 * 1 removes them. Any other value leaves the backgrounds as they are.
	 */
	private void setTextBackground(int style){
		if(style==0){
			text1Tv.setBackgroundResource(R.drawable.dialog_1_1);
			text2Tv.setBackgroundResource(R.drawable.dialog_1_2);
			text3Tv.setBackgroundResource(R.drawable.dialog_1_1);
			text4Tv.setBackgroundResource(R.drawable.dialog_1_2);
		}else if(style==1){
			text1Tv.setBackgroundResource(0);
			text2Tv.setBackgroundResource(0);
			text3Tv.setBackgroundResource(0);
			text4Tv.setBackgroundResource(0);
		}
	}
	
	/**
	 * Redraws the current frame from aktScFrame, ktorePyt and pytOdp. Everything is hidden and
	 * reset first, then the frame type's branch decides text, icon, timer and button. Finally the
	 * picture is scrolled toward the speaker and faded in. It hands off to nextFrame when the
	 * needed text is "(-)", and to the module screen for the first 'a' frame.
	 */
	private void showFrame() {  
		
		// A tick sound still playing from the previous countdown is stopped.
		if( clockMp != null){ 
			if( clockMp.isPlaying()){
				clockMp.pause();
			}
		}
		tl.setVisibility(View.VISIBLE);
		imageTime.setImageDrawable(tla_list.get(0));
		text1Tv.setVisibility(View.GONE);
		text2Tv.setVisibility(View.GONE);
		text3Tv.setVisibility(View.GONE);
		text4Tv.setVisibility(View.GONE);
		btnCont.setVisibility(View.GONE);
		imageTime.setVisibility(View.GONE);
		imgOdp.setVisibility(View.GONE);
		ikona.setVisibility(View.GONE);
		ikona2.setVisibility(View.GONE);
		tl.clearAnimation();
		btnCont.clearAnimation();
		
		text1Tv.setTextColor(Color.WHITE);
		text2Tv.setTextColor(Color.WHITE);
		text3Tv.setTextColor(Color.WHITE);
		text4Tv.setTextColor(Color.WHITE);
		
		imgOdp.clearAnimation();
		Log.i("klatka","typ "+aktScFrame.typKlatki+" ile wyb "+aktScFrame.iloscWyb + " numer "+aktScFrame.numerKlatki + " text "+aktScFrame.numerTekstu[0]);
		char whichIc=' ';
		
		//normalna klatka
		if(aktScFrame.typKlatki =='d' || aktScFrame.typKlatki =='c' || aktScFrame.typKlatki =='a' ){
			// A single-option frame always uses text pair 1.
			if(aktScFrame.iloscWyb==1) ktorePyt=1;
			// The "from_story" flag is saved for the module screen; onResume later reads "modul"
			// and "win_lose" to continue the story.
			if(aktScFrame.typKlatki =='a' && bFirstArcade){
				tl.setVisibility(View.GONE);
				
				bFirstArcade = false;
				SharedPreferences pref;
				SharedPreferences.Editor e; 
				pref = getSharedPreferences("game", MODE_PRIVATE); 
				e = pref.edit();
				e.putBoolean("from_story", true);  
				e.commit(); 
				Intent arcadeIntent = new Intent(pkg + ".ModulActivity");
				startActivity(arcadeIntent); 
				return;
			}
			
			typRamki=1;
			int iloscWyb = aktScFrame.iloscWyb;  
			// 'a' frames always show one text pair.
			if (aktScFrame.typKlatki == 'a'){ //jeżeli klatka typu 'a'
				iloscWyb = 1;
				if (pytOdp){
					// "(-)" marks an empty text: an empty question skips straight to the answer
					// side.
					if(teksty[(aktScFrame.numerTekstu[0]) ].compareTo("(-)")==0){
						pytOdp = false;
					}
				}
			}else{
				if((aktScFrame.iloscWyb==1)&& pytOdp){
					if(teksty[(aktScFrame.numerTekstu[0]) ].compareTo("(-)")==0) pytOdp = false;
				}
			}
			
			// On the answer side, an empty answer advances without showing anything. Example:
			// after option 2 on a three-option frame, numerTekstu[3] is checked.
			if(!pytOdp){  
				if(aktScFrame.iloscWyb>1){
					if(teksty[(aktScFrame.numerTekstu[2*ktorePyt-1]) ].compareTo("(-)")==0){
						Log.i("ile",">1");
						nextFrame();
						return;
					}
				}else if(aktScFrame.iloscWyb==1){
					if(teksty[(aktScFrame.numerTekstu[1]) ].compareTo("(-)")==0){
						Log.i("ile","1");
						nextFrame();
						return;
					} 
				}		
			} 
			
			if (pytOdp){
				
				// Icon letters follow the texts' order: ikony[0] for the question and ikony[2k-1]
				// for option k's answer. '@' means no speaker icon and the alternate dialog shape.
				whichIc = aktScFrame.ikony[0];
				
				if(iloscWyb>0){
				text1Tv.setVisibility(View.VISIBLE);
				textPos= 0;
				if(aktScFrame.ikony[0] !='@'){
					
					// Icon 'c' uses the left icon. A question with several options also starts the
					// countdown, which leaves mDone false until a choice or a time-out.
					if(aktScFrame.ikony[0] =='c'){
						ikona.setBackgroundResource(getId(aktScFrame.ikony[0]+"_1", "drawable"));
						ikona.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(0);
						if(iloscWyb>1){
							imageTime.setVisibility(View.VISIBLE);
							imgOdp.setVisibility(View.VISIBLE);
							launchTimer();
						}else{
							btnCont.setVisibility(View.VISIBLE);
							btnCont.setBackgroundResource(R.drawable.button_cont_b);
							mDone = true;
						}
						}else{
						// Other icons use the second icon slot and wait for Continue. Drawable
						// names are the letter plus "_1", for example "b_1".
						ikona2.setBackgroundResource(getId(aktScFrame.ikony[0]+"_1", "drawable"));
						ikona2.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(1);
						btnCont.setVisibility(View.VISIBLE);
						btnCont.setBackgroundResource(R.drawable.button_cont_b);
						mDone = true;
					} 
				}else{
					tl.setBackgroundResource(R.drawable.shape_dialog2);
					setTextBackground(1);
					btnCont.setVisibility(View.VISIBLE);
					btnCont.setBackgroundResource(R.drawable.button_cont_n);
					mDone = true;
				}}
			
				// Options 1-4 show the question texts at even indices 0, 2, 4 and 6; options
				// beyond four are not displayed.
				if(iloscWyb>1){
					text1Tv.setVisibility(View.VISIBLE);
					text2Tv.setVisibility(View.VISIBLE);
					text1Tv.setText(teksty[(aktScFrame.numerTekstu[0])]);
					text2Tv.setText(teksty[(aktScFrame.numerTekstu[2])]);
				}
				
				if(iloscWyb>2){
					text1Tv.setVisibility(View.VISIBLE);
					text2Tv.setVisibility(View.VISIBLE);
					text3Tv.setVisibility(View.VISIBLE);
					text3Tv.setText(teksty[(aktScFrame.numerTekstu[4])]);
				}
				
				if(iloscWyb>3){
					text1Tv.setVisibility(View.VISIBLE);
					text2Tv.setVisibility(View.VISIBLE);
					text3Tv.setVisibility(View.VISIBLE);
					text4Tv.setVisibility(View.VISIBLE);
					text4Tv.setText(teksty[(aktScFrame.numerTekstu[6])]);
				}
					 
			}else{
				text1Tv.setVisibility(View.VISIBLE);
				textPos= 0;
				// Answer side: option k shows icon ikony[2k-1], and the typewriter fills text1Tv
				// with answer numerTekstu[2k-1]; option 3 reads index 5.
				if(aktScFrame.ikony[2*ktorePyt-1] !='@'){ 
					
					whichIc = aktScFrame.ikony[2*ktorePyt-1];
					
					if(aktScFrame.ikony[2*ktorePyt-1] =='c'){
						ikona.setBackgroundResource(getId(aktScFrame.ikony[2*ktorePyt-1]+"_1", "drawable"));
						ikona.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(0);
						if(iloscWyb>1){
							imageTime.setVisibility(View.VISIBLE);
							imgOdp.setVisibility(View.VISIBLE);
							launchTimer();
							btnCont.setVisibility(View.VISIBLE);
						}else{
							btnCont.setVisibility(View.VISIBLE);
							btnCont.setBackgroundResource(R.drawable.button_cont_b);
							mDone = true;	
						}
					}else{
						ikona2.setBackgroundResource(getId(aktScFrame.ikony[2*ktorePyt-1]+"_1", "drawable"));
						ikona2.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(1);
						btnCont.setVisibility(View.VISIBLE);
						btnCont.setBackgroundResource(R.drawable.button_cont_b);
						mDone = true;
					}
				}else{
					tl.setBackgroundResource(R.drawable.shape_dialog2);
					setTextBackground(1);
					btnCont.setVisibility(View.VISIBLE);
					btnCont.setBackgroundResource(R.drawable.button_cont_n);
					mDone = true;
				}
			}
			
			// '%' keeps the previous picture; any other letter names a drawable, for example 'k'
			// loads drawable k.
			aktObr = aktScFrame.obrazek;
			if(aktObr!= '%')
			obrazek.setImageResource(getId(String.valueOf(aktScFrame.obrazek), "drawable"));
		}else if(aktScFrame.typKlatki == 'f'){
			// End frame: frame numbers below 108 count as a loss and the others as a win.
			// bGameOver makes the next tap or Continue leave the screen.
			typRamki=3;
			text1Tv.setVisibility(View.VISIBLE);
			ikona.setVisibility(View.INVISIBLE);
			btnCont.setBackgroundResource(R.drawable.button_cont_n);
			if(aktScFrame.numerKlatki < 108 )
				btnCont.setText(getString(R.string.lose));
			else{
				btnCont.setText(getString(R.string.won));
			}
			
			bGameOver = true;
			 
			textPos = 0;
			btnCont.setVisibility(View.VISIBLE);
			tl.setVisibility(View.VISIBLE);
			mDone = true;
		}else if(aktScFrame.typKlatki == 'r'){
			typRamki=2; 
			btnCont.setVisibility(View.VISIBLE);
			// Branches on the option chosen at the referenced frame: pair 1 is used when nothing
			// was chosen there, and pair k+1 when option k was. Example: a choice of 2 gives
			// ktorePyt 3, question numerTekstu[4] and answer numerTekstu[5].
			ktorePyt= wybRef[aktScFrame.numerRef-1]; 
			if(ktorePyt!=-1){
				ktorePyt++;
			}else{
				ktorePyt = 1;
			}
			
			if(pytOdp){  
				if(teksty[(aktScFrame.numerTekstu[(ktorePyt-1)*2]) ].compareTo("(-)")==0) pytOdp = false;
			}
			
			if(!pytOdp){
				if(teksty[(aktScFrame.numerTekstu[2*ktorePyt-1]) ].compareTo("(-)")==0){
					nextFrame();
					return;
				}
			}
			
			if (pytOdp){ 
				text1Tv.setVisibility(View.VISIBLE);
				text1Tv.setText(teksty[(aktScFrame.numerTekstu[(ktorePyt-1)*2])]);
				if(aktScFrame.ikony[(ktorePyt-1)*2] !='@'){
					whichIc = aktScFrame.ikony[(ktorePyt-1)*2];
					
					// In 'r' frames icon 'a', not 'c', takes the left icon slot with style 0.
					if(aktScFrame.ikony[(ktorePyt-1)*2] =='a'){
						ikona.setBackgroundResource(getId(aktScFrame.ikony[(ktorePyt-1)*2]+"_1", "drawable"));
						ikona.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(0);
						btnCont.setVisibility(View.VISIBLE);
						btnCont.setBackgroundResource(R.drawable.button_cont_b);
						mDone = true;
					}else{ 
						ikona2.setBackgroundResource(getId(aktScFrame.ikony[(ktorePyt-1)*2]+"_1", "drawable"));
						ikona2.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(1);
						btnCont.setVisibility(View.VISIBLE);
						btnCont.setBackgroundResource(R.drawable.button_cont_b);
						mDone = true;
					}
					
				}else{
					tl.setBackgroundResource(R.drawable.shape_dialog2);
					setTextBackground(1);
					btnCont.setVisibility(View.VISIBLE);
					btnCont.setBackgroundResource(R.drawable.button_cont_n);
					mDone = true;
				}
			}else{
				text1Tv.setVisibility(View.VISIBLE);
				text1Tv.setText(teksty[(aktScFrame.numerTekstu[ktorePyt*2-1])]);
				if(aktScFrame.ikony[ktorePyt*2-1] !='@'){
					whichIc = aktScFrame.ikony[ktorePyt*2-1];
					
					if(aktScFrame.ikony[ktorePyt*2-1] =='a'){
						ikona.setBackgroundResource(getId(aktScFrame.ikony[ktorePyt*2-1]+"_1", "drawable"));
						ikona.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(0);
						if(aktScFrame.iloscWyb<=1){
							btnCont.setVisibility(View.VISIBLE);
							btnCont.setBackgroundResource(R.drawable.button_cont_b);
							mDone = true; 
						} 
					}else{ 
						ikona2.setBackgroundResource(getId(aktScFrame.ikony[ktorePyt*2-1]+"_1", "drawable"));
						ikona2.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(1);
						btnCont.setVisibility(View.VISIBLE);
						btnCont.setBackgroundResource(R.drawable.button_cont_b);
						mDone = true; 
					}
					
				}else{
					tl.setBackgroundResource(R.drawable.shape_dialog2);
					setTextBackground(1);
					btnCont.setVisibility(View.VISIBLE);
					btnCont.setBackgroundResource(R.drawable.button_cont_n);
					 
					mDone = true; 
				}
			} 
			aktObr = aktScFrame.obrazek;
			if(aktObr!= '%')
			obrazek.setImageResource(getId(String.valueOf(aktScFrame.obrazek), "drawable"));
		}
		
		// The scroll offset, in quarters of iShift, is chosen by picture and speaker icon. For
		// example, picture 'c' with icon 'b' scrolls to iShift/4, which is 80 pixels when iShift
		// is 320.
		if(aktScFrame.obrazek =='a'  ){
			if( whichIc =='a' || whichIc == 'b')
			scrollImg.smoothScrollTo(0, 0);
			else if( whichIc =='c')
				scrollImg.smoothScrollTo(iShift*3/4, 0);
			else 
				scrollImg.smoothScrollTo(iShift*1/4, 0);
		}else if(aktScFrame.obrazek =='b'  ){
			scrollImg.smoothScrollTo(iShift*2/4, 0);
		}else if(aktScFrame.obrazek =='c'  ){
			if( whichIc =='b')	
				scrollImg.smoothScrollTo(iShift*1/4, 0);
			else 
				scrollImg.smoothScrollTo(iShift*3/4, 0);
		}else if(aktScFrame.obrazek =='d'  ||aktScFrame.obrazek =='m'  || aktScFrame.obrazek =='o'  || aktScFrame.obrazek =='k' 
				|| aktScFrame.obrazek =='f' || aktScFrame.obrazek =='h' ||aktScFrame.obrazek =='e'  || aktScFrame.obrazek =='p'
				|| aktScFrame.obrazek =='s' || aktScFrame.obrazek =='y' || aktScFrame.obrazek =='u'){
			scrollImg.smoothScrollTo(iShift*2/4, 0);
		}else if(aktScFrame.obrazek =='r'  ||aktScFrame.obrazek =='t' || aktScFrame.obrazek =='w' || aktScFrame.obrazek =='z' ){
			scrollImg.smoothScrollTo(iShift*1/4, 0);
		}else if(aktScFrame.obrazek =='g'  ){
			if( whichIc =='c')
				scrollImg.smoothScrollTo(iShift*3/4, 0);
			else 
				scrollImg.smoothScrollTo(iShift*0/4, 0);
		}else if(aktScFrame.obrazek =='i'  ){
			scrollImg.smoothScrollTo(iShift*2/4, 0);
		}else if(aktScFrame.obrazek =='n'  ){
			scrollImg.smoothScrollTo(iShift*0/4, 0);
		}else
			scrollImg.smoothScrollTo(iShift*2/4, 0);
		
		// The dialog and, when shown, Continue fade in together.
		Animation fade = AnimationUtils.loadAnimation(this,R.anim.fade);
		tl.startAnimation(fade);
		if(btnCont.getVisibility()==View.VISIBLE){
			btnCont.startAnimation(fade);
		}
	}
	
	/**
	 * Starts a countdown for a choice. It resets the clock image, plays the tick sound if the
	 * ringer allows, and launches a new ClockThread; a previous thread stops at its next check
	 * once it is replaced.
	 */
	private void launchTimer() {
		mDone = false;
		frame =0; 
		imageTime.setImageDrawable(tla_list.get(0));
		
		if(clockMp !=null){
			if((check_snd())){
				clockMp.start();
			}
		}	
		
		thread = new Thread("ClockThread"){
			@Override
			public void run(){
				// 12 ticks of 700 ms, about 8.4 s, step through clock images 1 to 12 of the 13
				// loaded. On the last tick message 1 forces a choice. While mPause is set the
				// frame does not advance. Setting mDone, or a newer clock replacing this one,
				// ends the loop.
				while (!mDone) {
					if(!mPause){
						try {
							sleep(700);
							} catch (InterruptedException e) {e.printStackTrace();}
						// Stop if a newer launchTimer replaced this thread while it slept.
						if(thread != this) break;
						if(frame<12){ 
							frame++;
						}
						handler.sendEmptyMessage(2); 
						if(frame==12){ 
							handler.sendEmptyMessage(1);  
							mDone = true;
						}  
					}
				}
			}
		};
		thread.start();
		}
	
	/**
	 * Records ktorePyt as the choice for the current frame. For type-1 frames it then shows that
	 * option's answer, or moves on if the answer is "(-)". For 'r' frames the option is derived
	 * again from the referenced frame's choice, and an empty question moves on. After an 'f' frame
	 * it does nothing.
	 */
	private void nextAction1() {
		wybRef[aktScFrame.numerKlatki-1] =ktorePyt;

		if(typRamki ==1){
			if(teksty[(aktScFrame.numerTekstu[2*ktorePyt-1]) ].compareTo("(-)")==0){
				nextFrame();
			}else{ 
				showFrame();
			}
		}else if(typRamki ==2){
			ktorePyt= wybRef[aktScFrame.numerRef-1];
			if(ktorePyt!=-1){
				ktorePyt++;
			}else{
				ktorePyt = 1;
			}
			if(teksty[(aktScFrame.numerTekstu[(ktorePyt-1)*2]) ].compareTo("(-)")==0){
				nextFrame();
			}else{ 
				showFrame();
			}
		}
	}

	/**
	 * Every touch also mirrors its press state on Continue. On release before game over, the
	 * dialog table counts only when a single text is shown. Text views 1-4 choose options 1-4 on
	 * the question side and advance on the answer side. After game over, any release leaves the
	 * screen.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			btnCont.setPressed(true);
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			btnCont.setPressed(false);
		}
		if(!bGameOver && event.getAction() == MotionEvent.ACTION_UP){
			 if(v==tl && text2Tv.getVisibility() == View.GONE){
				 mDone = true;
				 if (pytOdp){
					pytOdp = false;
					ktorePyt=1;
					nextAction1();
				}else{ 
					nextFrame();
				}
			}else if(v==text1Tv ){
				mDone = true;
				if (pytOdp){
					pytOdp = false;
					ktorePyt=1;
					nextAction1();
				}else{ 
					nextFrame(); 
				}
			}else if(v==text2Tv){ 
				mDone = true;
				if (pytOdp){
	               pytOdp = false;
	               ktorePyt=2;
	               nextAction1();
				}else{ 
					nextFrame();
				}
			}else if(v==text3Tv ){
				mDone = true;
				if (pytOdp){
					pytOdp = false;
	               ktorePyt=3;
	               nextAction1();
				}else{ 
					nextFrame();
				}
			}else if(v==text4Tv){
				mDone = true;
				if (pytOdp){
					pytOdp = false;
					ktorePyt=4;
					nextAction1();
				}else{ 
					nextFrame();
				}
			}
		}else if(bGameOver && event.getAction() == MotionEvent.ACTION_UP){
			FrameLayout fr = (FrameLayout)findViewById(R.id.playLayout);
			fr.setVisibility(View.VISIBLE);
			finish();
		}
		
		return true;
	}

	/**
	 * Back goes through the overridden finish, which first opens the menu.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Closes only while the in-game menu layer is visible; otherwise it relabels and shows the
	 * menu. On a real close, wybRef is written to "save_game" one byte per frame, and the saved
	 * frame is reset to 0.
	 */
	@Override
	public void finish() {
		
		FrameLayout fr = (FrameLayout)findViewById(R.id.playLayout);
		
		if(fr.getVisibility() == View.VISIBLE){
		
			
		super.finish();
		FileOutputStream fos = null;
		
		try {
			fos = openFileOutput("save_game",MODE_PRIVATE);
		} catch (FileNotFoundException e2) {e2.printStackTrace();}
		for(int i =0; i<wybRef.length;i++){
			try {
				 
				// write(int) keeps the low 8 bits, so -1, meaning no choice, is stored as 255, and
				// options 1-4 as 1-4.
				fos.write(wybRef[i]);

			} catch (IOException e) {e.printStackTrace();}
		}
                
		try {
			fos.close();
		} catch (IOException e1) {e1.printStackTrace(); }
		
		
			SharedPreferences pref;
			SharedPreferences.Editor e;
			
			pref = getSharedPreferences("save", MODE_PRIVATE);
			e = pref.edit();
			aktFrame = 0; 
			e.putInt("frame", aktFrame);
			e.commit();
		}else{ 
			loadPref();
			fr.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRestart() { 
		
		super.onRestart();
	}

	@Override
	protected void onPause() { 
		
		// Stops the music and the tick sound; mPause halts clock counting.
		MusicPlayer.pause();
		if(clockMp != null){
			if(clockMp.isPlaying()){
				clockMp.pause();
			}
		}
		mPause = true;
		// Drops the background drawables of the image views while paused.
		obrazek.setBackgroundDrawable(null);
		imgOdp.setBackgroundDrawable(null);
		ikona.setBackgroundDrawable(null);
		ikona2.setBackgroundDrawable(null);
		imageTime.setBackgroundDrawable(null);
		
		Log.v("","activity onPause");
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		 
		// Texts, language and volumes are reloaded, so settings changed while away take effect.
		teksty = getResources().getStringArray(R.array.teksty);
			
		btnCont.setText(R.string.Continue);
		
		
		SharedPreferences settings;
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		String lang = settings.getString("lang", "en");
		bSound = settings.getBoolean("sound", false);
		soundVol = settings.getInt("soundVol", 4);
		sfxVol = settings.getInt("sfxVol", 4);
		// Localized countdown label drawable, for example "wyb_t_en".
		imgOdp.setBackgroundResource(getId("wyb_t_"+lang, "drawable"));
		MusicPlayer.setVolume(soundVol/4f);
		MusicPlayer.resume(); 
		if(clockMp != null){
			clockMp.setVolume(sfxVol/4f, sfxVol/4f);
		}
		
		mPause = false; 
		// The tick sound resumes only if a countdown is still running.
		if(!mDone){
			if(check_snd()){
				clockMp.start();
			}
		}
		
		
		SharedPreferences pref;
		// Back from the module screen: a loss shows picture k and continues at position 40 with
		// pair 2, and a win continues at position 36. Both paths clear the flags, so this runs
		// once per return.
		pref = getSharedPreferences("game", MODE_PRIVATE);
		
		//powrót z modułu
		if(pref.getBoolean("modul", false)){
			if(!pref.getBoolean("win_lose", false)){
			 
			SharedPreferences.Editor e; 
			e = getSharedPreferences("game", MODE_PRIVATE).edit();
			e.putBoolean("modul", false);
			e.putBoolean("win_lose", false);
			e.commit();
			
			obrazek.setImageResource(R.drawable.k);
			
			scrollImg.smoothScrollTo(iShift/2, 0);
			ktorePyt = 2;
			aktScFrame = scenariusz.get(40);
			aktFrame = aktScFrame.numerKlatki;
			showFrame();
			
			if(bSound && check_snd()){
				MusicPlayer.playMusic(6, soundVol/4f);
			}
			textPos = 0;
			}else{
				if(pref.getBoolean("win_lose", false)){ 
					aktScFrame = scenariusz.get(36);
				}
				
				aktFrame = aktScFrame.numerKlatki;
				
				SharedPreferences.Editor e; 
				e = getSharedPreferences("game", MODE_PRIVATE).edit();
				e.putBoolean("modul", false);
				e.putBoolean("win_lose", false);
				e.commit();
				
				showFrame(); 
			}
		}
		
		SharedPreferences prefScore; 
		prefScore = getSharedPreferences("score", MODE_PRIVATE); 
		// The current score is the default when nothing is saved.
		score = prefScore.getInt("score", score);
		
		super.onResume();
	}

	
    // Sprawdza, czy dzwonek nie jest wyciszony (tylko tryb normalny pozwala na dźwięk)
    private boolean check_snd() {
      
      AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
      boolean stan = true;

      switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT: 
          
          stan = false;
          break;
        case AudioManager.RINGER_MODE_VIBRATE:
          
          stan = false;
          break;
        case AudioManager.RINGER_MODE_NORMAL:
          
          stan = true;
          break;
        // Other ringer modes leave sound allowed.
        default:
          break;
      }
      return stan;

}

	/**
	 * Releases the tick player; setting mDone and mDoneText lets both worker loops exit.
	 */
	@Override
	protected void onDestroy() {
		
		
		if(clockMp != null){
			clockMp.release();
			clockMp=null;
		}
		mDone=true;
		mDoneText = true;
		obrazek=null; 
		tla_list.clear();
		
		super.onDestroy();
	}	
	
	
 	/** Loads a new banner ad. */
	public void onRefreshAd(View view) {
		mIMAdView.loadNewAd(); 
	}

	/**
	 * Loads an interstitial with the shared request, and onShowInAd shows it only once it is
	 * ready. The View parameter lets these act as layout click handlers.
	 */
	public void onGetInAd(View view) {
		mIMAdInterstitial.loadNewAd(mAdRequest);
	}
    
	public void onShowInAd(View view) {
		if(mIMAdInterstitial.getState() == IMAdInterstitial.State.READY){
	            mIMAdInterstitial.show();
        }
	}
	 
		
	/**
	 * The banner callbacks do nothing.
	 */
	private IMAdListener mIMAdListener = new IMAdListener() {

        @Override
        public void onShowAdScreen(IMAdView adView) {
        	
        }

        @Override
        public void onDismissAdScreen(IMAdView adView) {
        }

        @Override
        public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
        }

        @Override
        public void onAdRequestCompleted(IMAdView adView) {
        
        }


        @Override
        public void onLeaveApplication(IMAdView adView) {
        }

    };
    private IMAdInterstitialListener mIMAdInListener = new IMAdInterstitialListener() {

        @Override
        public void onShowAdScreen(IMAdInterstitial adInterstitial) {
        	 
        }

        @Override
        public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
        	 
        }

        @Override
        public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode) {
        	 
        }

        @Override
        public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
        	 
        }

        @Override
        public void onLeaveApplication(IMAdInterstitial adInterstitial) {
        	 
        }
    }; 
	
	/**
	 * Looks up a resource id by name and type in the app package; getIdentifier returns 0 when no
	 * such resource exists.
	 */
	private int getId(String resName, String type) {
		return getResources().getIdentifier(resName, type, getPackageName());
	}
    
}
