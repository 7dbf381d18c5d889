package app.clock;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import java.util.Calendar;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Static fields are shared by every instance in the process and keep their values between create()
 * calls.
 */
public class ClockApp extends Game implements ApplicationListener
{
	public static boolean musicMuted;
	public static int lockMode;
	public static boolean accelEnabled;
	public static int language;
	private static TextureRegion dialRegion;
	public static boolean andrWatchMode;
	private static TextureRegion faceMain_nohilites;
	private static TextureRegion faceMain_nohilites_logo;
	private static TextureRegion subdial_24top;
	private static TextureRegion ring_dayw_nohilites;
	private static TextureRegion ring_dayw_nohilites_modern;
	private static TextureRegion new_moon;
	public static int presetidx;
	private static TextureRegion new_moon_black;
	public static int pauseState;
	private static TextureRegion full_moon;
	private static TextureRegion full_moon_black;
	private static TextureRegion faceRegion_Back;
	private static TextureRegion handH24_24top;
	private static BitmapFont dsegFont;
	private static TextureRegion handH24_sun;
	private static BitmapFont m_digit_font2;
	private static TextureRegion hand_hour;
	private static BitmapFont dot_font;
	private static TextureRegion hand_hour_solid;
	private static BitmapFont m_digit_font;
	private static int alarmCount;
	private static TextureRegion hand_min;
	private static Label lbl_left;
	private static TextureRegion hand_min_solid;
	private static Label lbl_city;
	private static float dialStep;
	private static Preferences cfg;
	// menu dim colour
	private static Color dimColor = Color.valueOf("00000000");
	/**
	 * Five preset entries; presetidx indexes this array.
	 */
	public static int[] presets = new int[5];
	private static int timerstate = 0;
	public static long timerhalt = 0L;
	private static int alarmState = 0;
	public static int buttonMode = 0;

	private TextureRegion btn3d_c_hilites;
	private Timer timer;
	private TextureRegion btn3d_s;
	private TextureRegion btn_d;
	private TextureRegion ring_dayw_hilites;
	private TextureRegion ring_days31;
	private TextureRegion ring_telemeter;
	private ScheduledExecutorService executionContext;
	private TextureRegion ring_tachymeter;
	private float minuteCircleRadius;
	private Stage stage;
	private TextureRegion ring_compass;
	private Table presetTable;
	private TextureRegion easterEggRing;
	private TouchInputHandler onFrameListener;
	private TextureRegion handModes;
	private float secHandWidth;
	private GestureInputHandler gestureListener;
	private TextureRegion handM24;
	private float secHandHeight;
	private InputMultiplexer multiplexer;
	private TextureRegion hand_sec_white;
	private InputMultiplexer multiplexerB;
	private TextureRegion hand_sec_shdw;
	private TextureRegion bn_settings;
	private TextureRegion bn_menu;
	private TextureRegion bn_presets;
	private TextureRegion bn_exit_andr;
	private TextureRegion hispeed_ind;
	private Rectangle swipeTextArea;
	private TextureRegion batbug;
	private TextureRegion symb_keepon;
	private TextureRegion symb_compass;
	private TextureRegion symb_sun;
	private Calendar cal;
	private TextureRegion schem_watch;
	private long realalarmtime;
	private TextureRegion graphmenu1;
	private TextureRegion graphmenu1_pro;
	private int modeIndex;
	private TextureRegion graphmenu1_asa;
	private boolean started;
	private TextureRegion torch_logo1;
	private float timezone;
	private TextureRegion torch_logo2;
	private Sound beepSound;
	private Sound beepHiSound;
	private TextureAtlas atlas;
	private Sound beep2xSound;
	private Texture backgroundTex;
	private SpriteBatch batch;
	private long savedTime;
	private Texture buttonTexture;
	private OrthographicCamera camera;
	private TextureRegion alarmOverlay;
	private boolean changed;
	private TextureRegion faceBgP0;
	private TextureRegion faceBg3dP0;
	private TextureRegion faceBgBlack;
	private TextureRegion bg_mask;
	private TextureRegion faceMain_hilites;
	private TextureRegion faceMain_hilites_fine;
	private TextureRegion outerRing;
	private long pressTimer;
	private TextureRegion outerRing3d;
	private TextureRegion btn_l;
	private int dialSize;
	private TextureRegion btn_c_nohilites;
	private int buttonSize;
	private TextureRegion btn_c_hilites;
	private int menuButtonSize;
	private boolean toggled;
	private TextureRegion btn_s;
	private int symbolSize;
	private TextureRegion btn_r;
	private TextureRegion btn_a;
	private boolean calibrateCompass;
	private TextureRegion btn_b;
	private TextureRegion btn3d_c_nohilites;
	private boolean loaded = false;
	private TextureRegion[] quickHelp = new TextureRegion[2];
	private TextureRegion[] m_quickHelpTxt = new TextureRegion[2];
	private Coordinates clockCenter = new Coordinates();
	private Coordinates hourCircleCenter = new Coordinates();
	private Coordinates secHandPivot = new Coordinates();
	private Coordinates secShadowPivot = new Coordinates();
	private Coordinates handModesCenter = new Coordinates();
	private Coordinates buttonCenter = new Coordinates();
	private Coordinates menuButtonCenter = new Coordinates();
	private Coordinates batbugCenter = new Coordinates();
	private Coordinates moonCenter = new Coordinates();
	// '0' = none, '1'.. alarm buttons, '6'.. time buttons, 'L' = long press handled
	private char almbtnpres = '0';
	private boolean compassMode = false;
	private int[] slotIds = new int[4];
	private float delayRotSpeed = 15.0f;
	private float rotationOffset = 0.0f;
	private int activePage;
	private int scrollIndex;
	private int scrollOffset;
	private int holdCount;
	private int repeatCount;
	private final int maxSlots;
	private final int[] slotDefaults;
	private float dialScale;
	private int adjustStep;
	private int[] cfg_alarmTimeHH;
	private int[] cfg_alarmTimeMM;
	private int[] cfg_preset;
	private TextButton[] mAlarmButtons;
	private TextButton[] mTimeButtons;
	private Label[] lblindex;
	private Callback endListener;

	/**
	 * Integer pixel position; the no-argument form starts at (0, 0).
	 */
	private class Coordinates {
		private int x;
		private int y;

		Coordinates() {
			this(0, 0);
		}

		Coordinates(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	public interface Callback {
		void onFinished();
	}

	/**
	 * Loads textures, fonts and sounds, builds the preset page and sets up input.
	 **/
	@Override
	public void create() {
		// Only accelEnabled gets 8 alarm slots. Slots 2..7 are filled only then, and the arrays
		// must already hold at least alarmCount entries.
		alarmCount = accelEnabled ? 8 : 2;
		cfg_alarmTimeHH[0]=6;
		cfg_alarmTimeMM[0]=30;
		cfg_alarmTimeHH[1]=8;
		cfg_alarmTimeMM[1]=0;
		// Presets are in seconds: 3*60 is 180 s, or 3 minutes.
		cfg_preset[0]=3*60;
		cfg_preset[1]=10*60;
		if (accelEnabled) {
			cfg_alarmTimeHH[2]=10;
			cfg_alarmTimeMM[2]=30;
			cfg_alarmTimeHH[3]=12;
			cfg_alarmTimeMM[3]=0;
			cfg_alarmTimeHH[4]=16;
			cfg_alarmTimeMM[4]=0;
			cfg_alarmTimeHH[5]=18;
			cfg_alarmTimeMM[5]=0;
			cfg_alarmTimeHH[6]=20;
			cfg_alarmTimeMM[6]=0;
			cfg_alarmTimeHH[7]=22;
			cfg_alarmTimeMM[7]=0;
			// preset timer defaults
			cfg_preset[2]=15*60;
			cfg_preset[3]=30*60;
			cfg_preset[4]=45*60;
			cfg_preset[5]=60*60;
			cfg_preset[6]=90*60;
			cfg_preset[7]=120*60;
		}

		backgroundTex=new Texture(Gdx.files.internal("cronosurf_all.png"));
		backgroundTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		atlas=new TextureAtlas(Gdx.files.internal("cronosurf_all.atlas"));

		alarmOverlay=atlas.findRegion("touchareas");
		quickHelp[0]=atlas.findRegion("quick_help");
		quickHelp[1]=atlas.findRegion("quick_help1");

		// Any other language value leaves both quick-help text regions null, unlike the later
		// switch, which falls back to English.
		switch (language) {
		case 0:
			m_quickHelpTxt[0]=atlas.findRegion("quick_help_lbl_EN");
			m_quickHelpTxt[1]=atlas.findRegion("quick_help_1_lbl_EN");
			break;
		case 1: // DE
			m_quickHelpTxt[0]=atlas.findRegion("quick_help_lbl_DE");
			m_quickHelpTxt[1]=atlas.findRegion("quick_help_1_lbl_DE");
			break;
		case 2: // ES
			m_quickHelpTxt[0]=atlas.findRegion("quick_help_lbl_ES");
			m_quickHelpTxt[1]=atlas.findRegion("quick_help_1_lbl_ES");
			break;
		}

		// Face backgrounds
		faceBgP0=atlas.findRegion("facebg_p0");
		faceBg3dP0 = atlas.findRegion("facebg3d_p0");
		faceBgBlack = atlas.findRegion("facebg_black");
		// Alpha-overlaid watchfaces:
		faceMain_nohilites = atlas.findRegion("faceMain_nohilites");
		faceMain_nohilites_logo = atlas.findRegion("faceMain_nohilites_logo2");
		subdial_24top= atlas.findRegion("subdial_24top");
		bg_mask = atlas.findRegion("mask");
		faceMain_hilites = atlas.findRegion("faceMain_hilites");
		faceMain_hilites_fine = atlas.findRegion("faceMain_hilites_fine");
		outerRing = atlas.findRegion("outerring");
		outerRing3d = atlas.findRegion("outerring3d");
		btn_l = atlas.findRegion("button_l");
		btn_a = atlas.findRegion("button3d_a");
		btn_b = atlas.findRegion("button3d_b");
		btn_c_nohilites = atlas.findRegion("button_c_nohilites");
		btn_c_hilites = atlas.findRegion("button_c_hilites");
		btn_s = atlas.findRegion("button_s");
		btn_r = atlas.findRegion("button_r");
		btn3d_c_nohilites = atlas.findRegion("button3d_c_nohilites");
		btn3d_c_hilites = atlas.findRegion("button3d_c_hilites");
		btn3d_s = atlas.findRegion("button3d_s");
		btn_d = atlas.findRegion("button3d_d");
		ring_dayw_nohilites = atlas.findRegion("ring_dayw_nohilites");
		ring_dayw_nohilites_modern = atlas.findRegion("ring_dayw_nohilites_modern");
		ring_dayw_hilites = atlas.findRegion("ring_dayw_hilites");
		ring_days31 = atlas.findRegion("ring_days31");
		ring_telemeter = atlas.findRegion("ring_telemeter");
		ring_tachymeter = atlas.findRegion("ring_tachymeter");
		ring_compass = atlas.findRegion("ring_compass");
		easterEggRing = atlas.findRegion("ring_easter_egg");
		new_moon=atlas.findRegion("moon_new");
		full_moon=atlas.findRegion("moon_full");
		new_moon_black=atlas.findRegion("moon_new_black");
		full_moon_black=atlas.findRegion("moon_full_black");
		handModes = atlas.findRegion("handModes");
		handH24_sun = atlas.findRegion("handH24_sun");
		handH24_24top = atlas.findRegion("handH24_24top");
		handM24 =atlas.findRegion("handM24");
		hand_hour=atlas.findRegion("hand_hour");
		hand_min=atlas.findRegion("hand_min");
		hand_hour_solid = atlas.findRegion("hand_hour_solid");
		hand_min_solid = atlas.findRegion("hand_min_solid");
		hand_sec_white = atlas.findRegion("hand_sec_white");
		hand_sec_shdw = atlas.findRegion("hand_sec_shdw");
		bn_settings = atlas.findRegion("bn_settings");
		bn_menu = atlas.findRegion("bn_menu");
		bn_presets = atlas.findRegion("bn_presets");
		bn_exit_andr = atlas.findRegion("bn_exit_andr");
		hispeed_ind = atlas.findRegion("hispeed_ind");
		symb_keepon = atlas.findRegion("symb_keepon");
		symb_compass = atlas.findRegion("symb_compass");
		symb_sun = atlas.findRegion("symb_sun");
		graphmenu1 = atlas.findRegion("graphmenu1");
		graphmenu1_pro = atlas.findRegion("graphmenu1_pro");
		graphmenu1_asa = atlas.findRegion(accelEnabled ? "graphmenu1_asa_pro" : "graphmenu1_asa");
		torch_logo1 = atlas.findRegion("torch_logo1");
		torch_logo2 = atlas.findRegion("torch_logo2");
		batbug = atlas.findRegion("batbug");
		schem_watch = atlas.findRegion("schem_watch");

		stage = new Stage();
		camera = new OrthographicCamera();

		dsegFont = new BitmapFont(Gdx.files.internal("dseg7.fnt"));
		dsegFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// Preferences are opened before readConfig(), and the volume-key catch below uses
		// buttonMode as it stands after that call.
		cfg = Gdx.app.getPreferences("cronosurf-conf");
		readConfig();
		// Catching BACK keeps the system from handling it, so the key reaches the input
		// processors.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		// Volume keys are caught only in buttonMode 1; otherwise the system keeps them.
		Gdx.input.setCatchKey(Input.Keys.VOLUME_UP, buttonMode==1);
		Gdx.input.setCatchKey(Input.Keys.VOLUME_DOWN, buttonMode==1);

		BitmapFont ubuntuArrows = new BitmapFont(Gdx.files.internal("ubuntu_arrows.fnt"));
		ubuntuArrows.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		ubuntuArrows.getData().setScale(0.8f);
		Label.LabelStyle txtBtnStyle = new Label.LabelStyle(); txtBtnStyle.font = ubuntuArrows;
		lbl_left=new Label("", txtBtnStyle);
		lbl_city=new Label("", txtBtnStyle);
		presetTable=new Table();
		Texture texture1 = new Texture("white.png");

		ImageButton.ImageButtonStyle myImageButtonStyle = new ImageButton.ImageButtonStyle();
		buttonTexture = new Texture(Gdx.files.internal("bn-presets-page.png"));
		buttonTexture.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		myImageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(buttonTexture));
		ImageButton closebtn2 = new ImageButton(myImageButtonStyle);
		if (accelEnabled) {
			// closebtn2 gets bounds and a listener only with accelEnabled, and is added to the
			// stage only then.
			closebtn2.setBounds(146.40001f, -38.399998f, 60,60);
			closebtn2.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					calibrateCompass=!calibrateCompass;
					refreshAlarmLabels();
				}
			});
		}

		myImageButtonStyle = new ImageButton.ImageButtonStyle();
		buttonTexture = new Texture(Gdx.files.internal("bn-close.png"));
		buttonTexture.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		myImageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(buttonTexture));
		ImageButton closebtn = new ImageButton(myImageButtonStyle);
		// y is 0.32*480 = 153.6 without accel or watch mode, else 0.28*480 = 134.4.
		closebtn.setBounds(-24f, (!accelEnabled && !andrWatchMode ? 0.32f:0.28f)*480f, 48,48);
		closebtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) { activePage=0; }
		});

		TextButton.TextButtonStyle myTextButtonStyle = new TextButton.TextButtonStyle();
		myTextButtonStyle.font=ubuntuArrows;
		myTextButtonStyle.up = new TextureRegionDrawable(new TextureRegion (buttonTexture=new Texture("bn-up.png")) );
		myTextButtonStyle.down = new TextureRegionDrawable(new TextureRegion (buttonTexture=new Texture("bn-dn.png")) );
		myTextButtonStyle.pressedOffsetX=1.0f;
		myTextButtonStyle.pressedOffsetY=-1.0f;
		// mTimeButtons is indexed with the same idx, so it must be at least as long as
		// mAlarmButtons.
		for (int idx=0;idx<mAlarmButtons.length;idx++) {
			mAlarmButtons[idx]=new TextButton("",myTextButtonStyle);
			mTimeButtons[idx]=new TextButton("",myTextButtonStyle);
			// Final copy of idx so the listeners below each keep their own slot.
			final int slot = idx;
			mAlarmButtons[idx].addListener(new InputListener() {
				// A drag clears this flag, so touching a slot and sliding off never loads its
				// preset.
				boolean touched5=false;
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					touched5=true;
					ClockApp.this.pressTimer=System.currentTimeMillis();
					// Alarm-button codes run from '1' upward, so slot 0 gives '1' and slot 3 gives
					// '4'. The '1'+slot and '6'+slot ranges stay apart only while a slot index is
					// below 5.
					ClockApp.this.almbtnpres=(char) ('1'+slot); return true; }
				@Override
				public void touchDragged (InputEvent event, float x, float y, int pointer) { touched5=false;}
				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
					// a plain tap loads the preset unless a long press was handled or the slot is empty
					if (touched5)
						if (ClockApp.this.almbtnpres!='L')
							if (mAlarmButtons[slot].getText().charAt(0) !='-')
								ClockApp.this.loadPreset(slot);
					// Always reset on release, so an 'L' from a handled long press lasts only
					// until the finger lifts.
					ClockApp.this.almbtnpres='0';
				}});
			mTimeButtons[idx].addListener(new InputListener() {
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					ClockApp.this.pressTimer=System.currentTimeMillis();
					ClockApp.this.almbtnpres=(char) ('6'+slot);
					return true; }
				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
					// Time buttons have no drag check, so a release after dragging still loads the
					// time preset unless a long press was handled.
					if (ClockApp.this.almbtnpres!='L')
						ClockApp.this.loadTimePreset(slot);
					ClockApp.this.almbtnpres='0';}});
		}

		// These labels switch vibration on touch-down, not on release.
		Label soundToVib = new Label("AL", txtBtnStyle);
		Label vibToSound = new Label("CD", txtBtnStyle);
		soundToVib.addListener(new InputListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				ClockApp.platform().setVibration(true);
				return true;
			}});
		vibToSound.addListener(new InputListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				ClockApp.platform().setVibration(false);
				return true;
			}});

		presetTable.setBackground(new TextureRegionDrawable(new TextureRegion(texture1)));
		// White texture tinted by this colour gives a dark, nearly opaque panel.
		presetTable.setColor(Color.valueOf("222222f4"));
		presetTable.add(soundToVib);
		presetTable.add(); // spacer
		presetTable.add(vibToSound).row();
		presetTable.add(lbl_left);
		presetTable.add(new Label( "" ,txtBtnStyle)).padBottom(7.2f); // spacer
		presetTable.add(lbl_city).row();
		// Without accelEnabled only two rows are built, so lblindex is filled only for slots 0 and
		// 1.
		for (int ii=0;ii<(accelEnabled? mAlarmButtons.length:2);ii++) {
			lblindex[ii]=new Label("",txtBtnStyle);
			presetTable.add(mAlarmButtons[ii]);
			presetTable.add(lblindex[ii]).pad(14.4f);
			presetTable.add(mTimeButtons[ii]).padTop(4.7999997f).row();
		}
		String dsplanntxt2nd;
		String dsplanntxt;

		switch (language) {
		default:
		case 0:
			dsplanntxt="Long press to overwrite.";
			dsplanntxt2nd="2nd time restores default";
			break;
		case 1:
			dsplanntxt="Langer Druck: neu setzen.";
			dsplanntxt2nd="2. Mal: Defaultwert";
			break;
		case 2: // es
			dsplanntxt="Pulsar largo: sobrescribir.";
			dsplanntxt2nd="2da vez: valor por defecto";
			break;
		}

		Label hinttxt=new Label(dsplanntxt ,txtBtnStyle);
		hinttxt.setFontScale(0.6f);
		// Padding is 0.02*480 = 9.6 with accel, else 0.06*480 = 28.8.
		presetTable.add(hinttxt).padTop((accelEnabled? 0.02f:0.06f)*480f).colspan(3).row();
		Label hinttxt2nd=new Label(dsplanntxt2nd ,txtBtnStyle);
		hinttxt2nd.setFontScale(0.6f);
		presetTable.add(hinttxt2nd).colspan(3);
		stage.addActor(presetTable);
		stage.addActor(closebtn);
		if (accelEnabled)
			stage.addActor(closebtn2);

		m_digit_font= new BitmapFont(Gdx.files.internal("ubuntu_arrows.fnt"));
		m_digit_font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		m_digit_font.setColor(Color.WHITE);
		m_digit_font.getData().setScale(0.45f);
		dot_font= new BitmapFont(Gdx.files.internal("ubuntu_arrows.fnt"));
		dot_font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		dot_font.setColor(Color.GRAY);
		dot_font.getData().setScale(0.45f);

		m_digit_font2= new BitmapFont(Gdx.files.internal("ubuntu_arrows.fnt"));
		m_digit_font2.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		m_digit_font2.getData().setScale(0.45f);

		// Spans x -240..240 and y 240..384, in coordinates centred on x = 0 with a 480-wide frame.
		swipeTextArea=new Rectangle(-240,240,480,144);

		// presetidx must be within 0..4, the length of presets.
		setThemeColor(presets[presetidx]);

		// Menu dimming starts fully transparent.
		dimColor.a=0.0f;
		// A single thread, so scheduled tasks run one at a time, off the render thread.
		this.executionContext = Executors.newScheduledThreadPool(1);

		// dialRegion is not assigned in this method and must be non-null by here. faceRegion_Back
		// is in the same position further down.
		dialSize=dialRegion.getRegionWidth();
		buttonSize=btn_l.getRegionWidth();
		menuButtonSize=bn_settings.getRegionWidth();
		symbolSize=(int) (symb_keepon.getRegionWidth()*0.65f);
		// Example: dialSize 480 gives 480*0.64*1.33/18, about 22.7 pixels per step.
		dialStep=dialSize*0.64f*1.33f/18f;
		beepSound = Gdx.audio.newSound(Gdx.files.internal("beep.wav"));
		beep2xSound = Gdx.audio.newSound(Gdx.files.internal("beep2x.wav"));
		beepHiSound = Gdx.audio.newSound(Gdx.files.internal("beepHi.wav"));

		batch = new SpriteBatch();
		clockCenter=new Coordinates(dialSize/2, dialSize/2);
		buttonCenter=new Coordinates(buttonSize/2, buttonSize/2);
		menuButtonCenter=new Coordinates(menuButtonSize/2, menuButtonSize/2);
		// The pivot sits a quarter of the way up the hand, not at its centre. A 200-pixel-tall
		// hand turns about y = 50.
		secHandPivot=new Coordinates(hand_sec_white.getRegionWidth()/2, hand_sec_white.getRegionHeight()/4);
		secHandWidth=hand_sec_white.getRegionWidth();
		secHandHeight=hand_sec_white.getRegionHeight();
		secShadowPivot=new Coordinates(hand_sec_shdw.getRegionWidth()/2, hand_sec_shdw.getRegionHeight()/4);
		handModesCenter=new Coordinates(handModes.getRegionWidth()/2, handModes.getRegionHeight()/2);
		hourCircleCenter=new Coordinates(faceRegion_Back.getRegionWidth()/2, faceRegion_Back.getRegionHeight()/2);
		minuteCircleRadius=32f;
		// Integer truncation: dialSize 480 puts batbug at y 172 (172.8) and the moon at y 298
		// (298.56).
		batbugCenter=new Coordinates(batbug.getRegionWidth()/2, (int)(dialSize*0.36f));
		moonCenter=new Coordinates(full_moon.getRegionWidth()/2, (int)(dialSize*0.622f));

		recalculateRotDisk(false);
		updateScale();
		// The lock is applied here only without accel and when lockMode is -1.
		if (!accelEnabled && lockMode == -1)
			platform().setLocked(!musicMuted);

		updateDialScale();
		updateTimeFields();

		// offset from local time to UTC, in hours
		timezone=-(Calendar.getInstance().get(Calendar.ZONE_OFFSET)+Calendar.getInstance().get(Calendar.DST_OFFSET))/3600000f;

		Gdx.graphics.setVSync(false);
		onFrameListener = new TouchInputHandler();
		gestureListener = new GestureInputHandler();
		// Two processor sets share onFrameListener, which comes first in each and sees events
		// before the others. multiplexer drives the clock face with gestures; multiplexerB swaps
		// in the stage for the preset page.
		multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(onFrameListener);
		multiplexer.addProcessor(new GestureDetector(gestureListener));

		multiplexerB = new InputMultiplexer();
		multiplexerB.addProcessor(onFrameListener);
		multiplexerB.addProcessor(stage);
		Gdx.input.setInputProcessor(multiplexer);
		applyNightMode();
		// Notified after assets, config and input are set up, before the background timer starts.
		if (this.endListener != null)
			this.endListener.onFinished();
		this.launchBackgroundTimer();
		this.drawBgClock();

		// -1 marks every slot as unused.
		for (int idx=0;idx<4;idx++){
			slotIds[idx]=-1;
		}

		cal=Calendar.getInstance();
	}

	/**
	 * Disposes textures, sounds, stage, batch and atlas, then exits.
	 **/
	@Override
	public void dispose() {
		backgroundTex.dispose();
		buttonTexture.dispose();
		beepSound.dispose();
		beepHiSound.dispose();
		stage.dispose();
		batch.dispose();
		atlas.dispose();
		// Detach input before System.exit(0) so no event reaches the disposed stage. Nothing after
		// exit runs.
		Gdx.input.setInputProcessor(null);
		System.exit(0);
	}

	@Override
	public void pause(){
		// Config is saved on every pause except when pauseState is 1. Any nonzero state is then
		// reset to 0, so the skip applies to one pause only.
		if (pauseState!=1)
			this.writeConfig();
		if (pauseState!=0)
			pauseState=0;
		// Past state 1 the countdown is reset only once timerhalt has gone negative. Otherwise a
		// pending alarm fires only when realalarmtime is below -8000.
		if (timerstate>1){
			if (timerhalt<0)
				this.resetCountdown(true);
		} else
			if (alarmState==1)
				if (this.realalarmtime<-8000)
					this.alarmAlert(3, 25);
		// Input stays detached while paused, so resuming has to set a processor again or touches
		// are ignored.
		Gdx.input.setInputProcessor(null);
		if (this.timer!=null) {
			// A cancelled java.util.Timer cannot take new tasks, so resuming needs a new Timer
			// instance.
			this.timer.cancel(); this.timer.purge();
		}
		if (this.compassMode) {
			this.compassMode=false;
			this.playSound(1, false);
		}
		if (this.adjustStep>0) {
			this.adjustStep=0;
			this.playSound(1, true);
		}
	}
}
