package app.clock;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import java.util.Calendar;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The main game class. Most of its state is static, so it survives and is shared across the
 * listener callbacks.
 */
public class ClockApp extends Game implements ApplicationListener {
	public static boolean firstLaunch;		// First-launch flag
	private static boolean frozen;			// True while a drag is rotating the dial
	private static boolean dragMoved;		// True once the current touch has been dragged
	public static boolean musicMuted;
	public static int savedMode;			// Open overlay screen (-1 means none)
	private static float touchDownX;
	private static float touchDownY;
	public static boolean accelEnabled;
	public static boolean isTouchDown;
	public static boolean restoreOnResume;
	public static boolean hideHands;
	public static int alarmCount2;
	public static boolean andrWatchMode;
	public static boolean isTimerRunning;
	public static boolean alarmOn2;
	private static TextureRegion clockFaceBg;
	public static int presetIndex;			// Current color preset index
	public static boolean nightMode2;		// Night mode
	public static boolean configDirty;
	public static boolean nightMode22;
	private static Preferences prefs;
	public static String[] cityNames	= new String[2];
	public static int cityIndex		= 0;
	public static float[] cityLats		= new float[2];
	public static long lastCityUpdate	= 0L;
	public static int[] presets		= new int[5];	// Color presets
	private static int countdownState	= 0;
	private static int alarmState		= 0;
	public static int buttonMode		= 0;
	public static boolean alarmPending	= false;
	private static int slotTime		= 0;
	private static int freshInstallFlag	= 0;
	private Timer alarmTimer;
	private Rectangle alarmRect;
	private long lastTickTime;
	private long fnsLastCheck;
	private boolean calibrationReleased;
	private Rectangle gridRectTop;
	private ScheduledExecutorService scheduler;
	private boolean calibrating;
	private Rectangle gridRectTopRight;
	private Stage activeView;
	private float dialAngleA;				// Outer radius of the draggable dial ring
	private float dialAngleB;				// Inner radius of the draggable dial ring
	private Rectangle gridRectCenter;
	private Rectangle gridRectRight;
	private Rectangle closeButtonBounds;
	private InputMultiplexer mainInput;
	private Rectangle gridRectBottom;
	private Rectangle gridRectBottomRight;
	private boolean needsSave;
	private boolean bezelTelemeter;
	private Calendar calendar;
	private boolean active;
	private float bezelX;
	private float timezoneOffset;
	private float compassX;
	private long dateStamp;
	private float canvasCenterTop;
	private TextureAtlas atlas;
	boolean lastSoundState;				// Previous alarmOn2 state (monitored in resume)
	private Texture backgroundTexture;
	private float canvasCenterBot;
	private long deadlineMillis;
	private boolean largeScaleOn;
	private Texture buttonTexture;
	private OrthographicCamera camera;
	private TextureRegion faceBg;
	private float dragOffsetX;
	private boolean editMode;
	private long lastAlarmTime2;
	private TextureRegion dial;
	private long lastKeyEventMs;
	boolean poseMode;
	private TextureRegion buttonL;
	private String alarmIconText;
	private TextureRegion buttonS;
	private TextureRegion buttonCHilites;
	private TextureRegion buttonCNoHilites;
	private TextureRegion colonRegion;
	private TextureRegion alarmIconRegion;
	private long lastTouchTime;
	private TextureRegion alarmOverlay;
	private TextureRegion gridTexture;
	private long lastActivityMillis;
	private TextureRegion arrowsLeftRight;
	private TextureRegion sepLeftTop;
	private boolean autoRestart;
	private TextureRegion sepLeftBot;
	private Rectangle bezelRect;
	private Rectangle bezelRectB2;
	private TextureRegion iconShare;
	private boolean scrollToBottom;
	private Rectangle dialRectA;
	private TextureRegion handBackA;
	private Rectangle dialRectB;
	private Rectangle brakeBounds;
	private boolean initialized	= false;
	private boolean gameStarted	= false;
	private TextureRegion digitRegions[]	= new TextureRegion[2];
	private TextureRegion dotRegions[]		= new TextureRegion[2];
	private float scaleA		= 1.0F;
	private float scaleB		= 1.0F;
	private float zoom		= 1.0F;
	private float scaleS		= 1.0F;
	private float scaleD2		= 1.0F;
	private double touchAngle	= 0.0;		// Angle of the touch at the last dial step
	private char pressedKey		= '0';		// Identifies which button is being pressed (or '0')
	private Calendar currentCalendar	= Calendar.getInstance();
	private float theta		= 0.0F;
	private float arcStart		= 0.0F;
	private float arcEnd		= 0.0F;
	private float targetAngle	= 0.0F;
	private float tickStep		= 15.0F;
	private float arrowInhibit	= 0.0F;
	private int refreshCounter	= 0;
	private int previousSelection	= -1;
	private int tickOffset		= 0;
	private String slotName		= "";	// City whose data is currently shown
	private String phase;
	private final int slotIndexStep;
	private int displayMode2;
	private boolean completedA;
	private boolean completedB;
	private int activePage;
	private int dialIndex;
	private int colorIndex;
	private final int baseOffset;
	private boolean needsResize;
	private float dialScale;
	private int alarmCount;
	private int adjustStep;				// Which time field a dial drag adjusts (0 = none)
	private boolean blinkHalf;
	private boolean inputReady;
	private String statusText;

	@Override
	public void resize(int width, int height) {
		activeView.getViewport().update(width, height);
		onLayout(false);
	}

	@Override
	public void resume() {
		if (configDirty) {
			// The flag is cleared before writing, so a change made during the write marks the
			// config dirty again.
			configDirty = false;
			writeConfig();
		}
		if (restoreOnResume)
			active = true;
		if (poseMode)
			poseMode = false;
		if (bezelTelemeter && !alarmOn2) bezelTelemeter = false;

		// The scale and dial scale are recomputed only when andrWatchMode changed while paused.
		// Each direction resets its own counter first.
		if (largeScaleOn != andrWatchMode) {
			largeScaleOn = andrWatchMode;
			if (largeScaleOn)
				freshInstallFlag = 0;
			else
				slotTime = 0;

			updateScale();

			updateDialScale();
			// The lock follows the mute setting only when no overlay screen is open and the
			// accelerometer is off.
			if (!accelEnabled && savedMode == -1)
				platform().setLocked(!musicMuted);
		}

		if (activePage != 0)
			activePage = 0;

		if (andrWatchMode) {
			if (alarmOn2 != lastSoundState) {
				lastSoundState = alarmOn2;
				if (alarmOn2) {
					slotTime = 0;
					updateDialScale();
				}
			}
		}
		// Resetting here makes sure a press interrupted by the pause is never completed on return.
		pressedKey = '0';        // Reset any button state

		if (freshInstallFlag != 0) needsSave = true;
		// A cancelled Timer cannot be rescheduled, so the old one is discarded before
		// startRefreshTimer creates the periodic refresh again.
		if (alarmTimer != null) {
			alarmTimer.cancel();
			alarmTimer.purge();
		}
		startRefreshTimer();
		// The input processor is reinstalled on every resume, so main input is active again after
		// pausing.
		Gdx.input.setInputProcessor(mainInput);
		if (alarmCount > 0)
			platform().setKeepScreenOn(true);

		if (alarmCount2 > 0) {
			// If a different city was selected while paused, the cached data is refreshed or reset
			// for it.
			if (!slotName.equals(cityNames[cityIndex])) {
				slotName = cityNames[cityIndex];
				if (alarmCount2 == 1 || cityLats[cityIndex] == 99.0F)
					refreshWeather(false);
				if (displayMode2 == 2)
					refreshOtherCity();
				else
					lastAlarmTime2 = 0L;
			} else if (isTouchDown) {
				isTouchDown = false;
				updateTemperatureTexts();
			} else if (alarmCount2 == 1 && System.currentTimeMillis() - deadlineMillis > 600000L && System.currentTimeMillis() - lastCityUpdate > 1800000L) {
				// Refresh at most every 10 min after the deadline and 30 min after the last city update
				refreshWeather(false);
			}
		} else if (displayMode2 == 2) {
			displayMode2 = 0;
		}
		// Negated UTC offset in hours, including daylight saving time
		timezoneOffset = -(Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3.6E06F;

		if (isTimerRunning) {
			isTimerRunning = false;
			restartTimer();
		}

		// Forecast data and the tick check are refreshed only when neither a countdown nor an
		// alarm is running. The first launch passes 1 once, and every later resume passes 0.
		if (countdownState == 0 && alarmState == 0) {
			// No countdown / alarm running
			long currentTimeMillis = System.currentTimeMillis();
			lastTickTime = currentTimeMillis;
			fnsLastCheck = currentTimeMillis;
			prefs.putLong("fns_tchk_last", currentTimeMillis);
			if (firstLaunch) {
				firstLaunch = false;
				fetchForecast(1);
				return;
			}
			fetchForecast(0);
		}
	}

	/**
	 * Operations delegated to the host platform, reached through platform().
	 */
	public interface PlatformBridge {
		void setAlarmSound(boolean enabled, int soundId);

		void closeApp();

		void keepScreenOn();

		void setVibration(boolean on);

		void acquireWakeLock();

		void flushData();

		void showDialog(String titleCode, String bodyCode, String yesCode, String noCode, boolean isOnLast);

		void showMessage(String message, boolean longDuration);

		boolean isBatteryCharging();

		boolean isConnected();

		void clearAlerts();

		void disableAutoOff();

		void enableSound();

		void dismissDialog();

		float getBatteryLevel();

		void setAlarm(boolean enabled);

		void setLocked(boolean locked);

		void hideBanner();

		void scheduleAlarm(int delaySeconds, long recurrence, int alarmActivity, boolean autoOff);

		void setKeepScreenOn(boolean on);

		void loadAds();

		void setBrightness(int value);

		void playTrack(boolean pause);
	}

	/**
	 * Grid position as a column and row. The no-argument form is (0, 0).
	 */
	private class Coordinates {
		private int col;
		private int row;

		Coordinates() {
			this(0, 0);
		}

		Coordinates(int col, int row) {
			this.col = col;
			this.row = row;
		}
	}

	public interface Callback {
		void onFinished();
	}

	/**
	 * Touch and key handling for the clock screen. pressedKey records which on-screen button the
	 * current touch started on.
	 */
	public class InputHandler implements InputProcessor {

		@Override
		public boolean keyDown(int keycode) {
			// While an alarm or countdown is ringing, any key silences it first. BACK additionally
			// calls setAlarmSound instead of navigating.
			if (alarmState == 1) {
				logStatus(3, 14);
				if (keycode == Keys.BACK)
					platform().setAlarmSound(false, 9921);
			} else if (countdownState == 1) {
				resetCountdown(true);
				if (keycode == Keys.BACK)
					platform().setAlarmSound(false, 9921);
			} else if (keycode == Keys.BACK) {
				// BACK unwinds one level at a time: the settings page, then the overlay screen,
				// then setAlarmSound.
				if (activePage > 0)
					activePage = 0;
				else if (savedMode >= 0)
					savedMode = -1;
				else
					platform().setAlarmSound(false, 9921);
			} else if (keycode == Keys.VOLUME_UP && buttonMode == 1) {
				handleTouchAction();
				// Shrinking the button to 0.97 gives the same press feedback as tapping it.
				zoom = 0.97f;
			} else if (keycode == Keys.VOLUME_DOWN && buttonMode == 1) {
				handlePress();
				scaleD2 = 0.97f;
			} else if (hideHands) {
				if (keycode == Keys.MENU) {
					if (activePage == 9) activePage = 0;
					else if (andrWatchMode) cycleTimer(true, false);
					else platform().enableSound();
				} else if (keycode == Keys.MEDIA_PLAY_PAUSE) {
					cancelAlarm();
				} else if (keycode == Keys.DPAD_RIGHT) {
					nudgeForward();
					scaleA = 0.97f;
				} else if (keycode == Keys.DPAD_LEFT) {
					nudgeBackward();
					scaleB = 0.97f;
				} else if (keycode == Keys.DPAD_UP) {
					handleTouchAction();
					zoom = 0.97f;
				} else if (keycode == Keys.DPAD_DOWN) {
					handlePress();
					scaleD2 = 0.97f;
				} else if (keycode == Keys.DPAD_CENTER) {
					handleRelease();
					scaleS = 0.97f;
				}
				if (keycode == Keys.MEDIA_REWIND && accelEnabled) {
					// Cycle through the color presets
					if (++presetIndex >= 5)
						presetIndex = 0;
					setThemeColor(presets[presetIndex]);
					platform().playTrack(false);
				} else if (keycode == Keys.MEDIA_FAST_FORWARD) {
					// Cycle: off -> night mode -> deeper night mode -> off
					if (nightMode2) {
						if (nightMode22)
							nightMode22 = nightMode2 = false;
						else nightMode22 = true;
					} else nightMode2 = true;
					selectFaceTextures();
				}
			}
			// keyDown always consumes the key. The other handlers return false, so the
			// InputMultiplexer still passes those events on to later processors.
			return true;
		}

		@Override
		public boolean keyUp(int keycode) {
			inputReady = true;
			return false;
		}

		@Override
		public boolean keyTyped(char character) {
			return false;
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			Vector3 touchPos = new Vector3();
			touchPos.set(screenX, screenY, 0.0F);
			camera.unproject(touchPos);
			// The drag reference angle is captured at touch-down only while a field is being
			// adjusted. Otherwise touchDragged compares against the value left from earlier.
			if (adjustStep != 0)
				touchAngle = Math.atan2(touchPos.y, touchPos.x);

			touchDownX = touchPos.x;
			touchDownY = touchPos.y;
			lastTouchTime = System.currentTimeMillis();

			// The rectangles are tested in order and the first hit wins, so overlapping areas go
			// to the earlier button.
			if (activePage == 0 && savedMode == -1) {
				if (containsPoint(bezelRect, touchPos.x, touchPos.y)) {
					scaleA = 0.97f;
					pressedKey = 'A';
				} else if (containsPoint(bezelRectB2, touchPos.x, touchPos.y)) {
					scaleB = 0.97f;
					pressedKey = 'B';
				} else if (containsPoint(dialRectA, touchPos.x, touchPos.y)) {
					zoom = 0.97f;
					pressedKey = 'C';
					if (buttonMode == 1) handleTouchAction();
				} else if (containsPoint(dialRectB, touchPos.x, touchPos.y)) {
					scaleS = 0.97f;
					pressedKey = 'S';
				} else if (containsPoint(brakeBounds, touchPos.x, touchPos.y)) {
					scaleD2 = 0.97f;
					pressedKey = 'D';
					// Button D acts immediately only in button mode 1, or in mode 0 when no
					// calibration display is shown.
					if ((buttonMode == 0 && displayMode2 == 0) || buttonMode == 1)
						handlePress();
				} else if (containsPoint(alarmRect, touchPos.x, touchPos.y)) {
					pressedKey = 'V';
				}
			} else if (activePage == 1) {
				if (containsPoint(closeButtonBounds, touchPos.x, touchPos.y)) {
					pressedKey = 'E';
				} else if (andrWatchMode && containsPoint(gridRectBottomRight, touchPos.x, touchPos.y)) {
					pressedKey = 'Z';
				} else if (containsPoint(gridRectTopRight, touchPos.x, touchPos.y)) {
					pressedKey = 'N';
				} else if (containsPoint(gridRectRight, touchPos.x, touchPos.y)) {
					pressedKey = 'T';
				} else if (accelEnabled) {
					if (andrWatchMode && containsPoint(gridRectBottom, touchPos.x, touchPos.y)) {
						pressedKey = 'H';
					} else if (containsPoint(gridRectTop, touchPos.x, touchPos.y)) {
						pressedKey = 'M';
					} else if (alarmPending && buttonMode == 0 && displayMode2 == 0 &&
							containsPoint(gridRectCenter, touchPos.x, touchPos.y)) {
						pressedKey = 'P';
					}
				}
			}
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			dragMoved = true;

			Vector3 touchPos = new Vector3();
			touchPos.set(screenX, screenY, 0.0F);
			camera.unproject(touchPos);
			float offsetX = touchPos.x, offsetY = touchPos.y;

			float distance = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY); // Distance from center of clock

			if (!inputReady && pressedKey != '0') { // ignore short/jittery drags
				// Moving more than 10 units from the touch-down point turns a press into a drag.
				// This drops the pressed button and stops the blink scheduler.
				if (Math.abs(touchPos.x - touchDownX) > 10.0F || Math.abs(touchPos.y - touchDownY) > 10.0F) {
					inputReady = true;

					pressedKey = '0';
					if (blinkHalf) {
						scheduler.shutdown();
						blinkHalf = false;
					}
				}
			}

			if (adjustStep != 0 || displayMode2 == 1) {
				// Once a drag has started on the ring, frozen keeps it adjusting even if the
				// finger leaves the ring. In andrWatchMode any radius counts.
				if (frozen || andrWatchMode || (distance < dialAngleA && distance > dialAngleB)) { // dragging on the dial ring
					frozen = true;

					double angle = Math.atan2(touchPos.y, touchPos.x);
					// The angle change is divided by 1.5, so every threshold below is in scaled
					// units. An hour step needs 0.8 × 1.5 = 1.2 rad of travel, and a minute or
					// second step needs 0.15 × 1.5 = 0.225 rad. A scaled jump above 1.0 (1.5 rad
					// raw) is treated as a wrap and discarded.
					double angleDif = (angle - touchAngle) / 1.5;
					if (Math.abs(angleDif) > 1.0) {
						// Jump across the +/-Pi boundary; restart from here
						touchAngle = angle;
						angleDif = 0;
					}
					if (buttonMode == 2) {
						int amount;
						double limit;
						switch (adjustStep) {
							case 1: amount = 3600; limit = 0.8; break;		// Hours
							case 2: amount = 60; limit = 0.15; break;			// Minutes
							case 3: amount = 1; limit = 0.15; break;			// Seconds
							default: amount = 0; limit = 1;
						}
						if (angleDif > limit) {
							adjustCountdown(-amount);
							updateTimeFields();
							// touchAngle moves only when a step fires, so slow drags build up
							// across events until they cross the threshold.
							touchAngle = angle;
						} else if (angleDif < -limit) {
							adjustCountdown(amount);
							updateTimeFields();
							touchAngle = angle;
						}
					} else if (buttonMode == 3) {
						switch (adjustStep) {
							case 1:
								if (angleDif > 0.8) {
									adjustAlarmHour(-1);
									touchAngle = angle;
								} else if (angleDif < -0.8) {
									adjustAlarmHour(1);
									touchAngle = angle;
								}
								break;
							case 2:
								if (angleDif > 0.15) {
									adjustAlarmMinute(-1);
									touchAngle = angle;
								} else if (angleDif < -0.15) {
									adjustAlarmMinute(1);
									touchAngle = angle;
								}
								break;
						}
					} else if (buttonMode == 4) {
						switch (adjustStep) {
							case 1:
								if (angleDif > 0.8) {
									applyScroll(-1f);
									touchAngle = angle;
								} else if (angleDif < -0.8) {
									applyScroll(1f);
									touchAngle = angle;
								}
								break;
							case 2:
								if (angleDif > 0.8) {
									applyScroll(-0.25f);
									touchAngle = angle;
								} else if (angleDif < -0.8) {
									applyScroll(0.25f);
									touchAngle = angle;
								}
								break;
						}
					} else if (displayMode2 == 1) {
						// Calibration offset, kept within -(dialIndex + 600) .. 599 - dialIndex
						if (angleDif > 0.8) {
							if (-colorIndex < dialIndex + 600) {
								colorIndex--;
								calibrating = true;
							}
							touchAngle = angle;
						} else if (angleDif < -0.8) {
							// For example, with dialIndex 0 the offset ranges over -600..599,
							// which is 1200 steps in total.
							if (colorIndex < 599 - dialIndex) {
								colorIndex++;
								calibrating = true;
							}
							touchAngle = angle;
						}
					}
				}
			}
			return false;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			scheduler.shutdown();
			// A drag that rotated the dial ends here without swipe handling. dragMoved is cleared
			// only in the other branch.
			if (frozen) {
				frozen = false;
			} else {
				Vector3 touchPos = new Vector3();
				touchPos.set(screenX, screenY, 0.0F);
				camera.unproject(touchPos);
				inputReady = true;
				if (dragMoved) {
					// Horizontal swipe
					float offset = touchPos.x - touchDownX;
					// A swipe must cover more than 80 units horizontally. On the main page with no
					// field adjusting and alarmCount > 0, it cycles the timer. Otherwise it pages
					// the overlay screens.
					if (activePage == 0 && adjustStep == 0 && alarmCount != 0) {
						if (offset > 80.0F) {
							cycleTimer(true, false);
						} else if (offset < -80.0F) {
							cycleTimer(false, false);
						}
					} else {
						int mode = savedMode;
						if (mode != -1) {
							// Swipe left advances (closing after the last screen), swipe right goes back (not past the first)
							if (offset < -80.0F) {
								if ((savedMode = mode + 1) == 2) savedMode = -1;
							} else if (offset > 80.0F && (savedMode = mode - 1) == -1) {
								savedMode = 0;
							}
						}
					}
				}
				if (dragMoved) dragMoved = false;
			}

			// Every release except on buttons A and B marks state for saving.
			if (pressedKey != 'A' && pressedKey != 'B') needsSave = true;
			if (displayMode2 == 1) calibrationReleased = true;
			// This records activity so adjusting or calibrating modes can measure idle time from
			// the last release.
			if (adjustStep != 0 || displayMode2 != 0) lastActivityMillis = System.currentTimeMillis();

			return false;
		}

		@Override
		public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			return false;
		}

		@Override
		public boolean scrolled(float amountX, float amountY) {
			return false;
		}
	}
}
