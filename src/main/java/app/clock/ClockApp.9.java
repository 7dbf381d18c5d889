package app.clock;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import java.util.Calendar;

/**
 * Clock face game. Most mode flags are static, so every instance shares them.
 */
public class ClockApp
  extends Game
  implements ApplicationListener
{
  private static boolean hintPending;
  /**
   * -1 once the intro is finished.
   */
  public static int introTapCount;
  public static boolean presetsEnabled;
  public static int language;
  public static boolean andrWatchMode;
  public static boolean altDisplay;
  private static TextureRegion cachedRegion;
  public static int presetIndex;
  public static boolean nightMode;
  public static boolean nightMode2;
  private static boolean alarmSetMode;
  private static Preferences prefs;
  /**
   * Two entries, indexed by currWeatherIdx.
   */
  public static float[] zoneOffsets = { 0.0F, 0.0F };
  public static int currWeatherIdx = 0;
  /**
   * Five slots, indexed by presetIndex 0 to 4.
   */
  public static int[] presets = new int[5];
  private static int alarmState2 = 0;
  /**
   * Countdown length in seconds; 300 is five minutes.
   */
  public static int countdownSeconds = 300;
  private static int countdownState = 0;
  public static boolean accelEnabled = false;
  public static int savedMode = 0;
  public static int buttonMode = 0;
  private static int faceVariant = 0;
  private static int hiddenTapCount = 0;
  private Rectangle centerBounds;
  private Rectangle bezelRectA;
  private Rectangle bezelRectC;
  private Rectangle bezelRectB2;
  private Rectangle menuPrevBounds;
  private boolean refreshRequested;
  private Rectangle menuNextBounds;
  private boolean resetRequested;
  private Rectangle nightModeBounds;
  private float innerRadius;
  private Rectangle menuAlarmBounds;
  private float menuRadius;
  private Rectangle menuMoreBounds;
  private Rectangle menuTimerBounds;
  private Rectangle menuCloseBounds;
  private Rectangle keepAwakeBounds;
  private Rectangle faceVariantBounds;
  private Rectangle hiddenTapBounds;
  private boolean altDisplayHold;
  private boolean secondaryView;
  private Calendar calendar2;
  private int selectedColor;
  private float secondAngle;
  private float zoneStep;
  private float minuteAngle;
  private long keepAwakeSince;
  private float hourAngle;
  private long lastFrameTime;
  private boolean initialized;
  private OrthographicCamera camera;
  private TextureRegion backgroundRegion;
  private long lastActivityMillis;
  private long lastAlarmTime;
  boolean poseMode;
  boolean poseLocked;
  private TextureRegion faceBgBlack;
  private boolean tapPending;
  private int tutorialStep;
  private long deadlineMillis;
  private TextureRegion buttonsSmooth;
  private TextureRegion buttonsHover;
  private boolean dateDirty;
  private TextureRegion tapOverlay;
  private Rectangle firstButtonBounds;
  private Rectangle secondButtonBounds;
  private TextureRegion button3dB;
  private boolean calendarDirty;
  private Rectangle thirdButtonBounds;
  private TextureRegion alarmOverlay;
  private Rectangle fourthButtonBounds;
  private Rectangle fifthButtonBounds;
  private boolean watchInfoShown = false;
  private boolean keepAwakeMode = false;
  private char pressedKey = '0';
  private boolean secondaryViewAvailable = false;
  private Calendar calendar = Calendar.getInstance();
  private float dialRotation = 0.0F;
  private float dragX = 0.0F;
  private float dragY = 0.0F;
  private float baseAngle = 0.0F;
  private float tickStep = 15.0F;
  private float dragOffsetX = 0.0F;
  private float dragOffsetY = 0.0F;
  private int frameCounter = 0;
  private final int layoutWidth;
  private int editState;
  private int activePage;
  private int editStep;
  private final int layoutHeight;
  private final int layoutMargin;
  private float scale;
  private int keepScreenOnSetting;
  private int tapCooldown;
  int cooldownMode;
  private int subMode;
  private boolean repeating;
  private boolean tapped;
  private String[] helpLines;
  private String helpText;

  /**
   * Turns taps into clock actions: active alarms first, then the intro and open overlays, then the
   * hit areas of the active page.
   */
  public class TapListener
    implements GestureDetector.GestureListener
  {
    /**
     * Only tap is used; every other gesture is declined by returning false.
     */
    @Override
    public boolean fling(float velocityX, float velocityY, int button)
    {
      return false;
    }

    @Override
    public boolean longPress(float screenX, float screenY)
    {
      return false;
    }

    @Override
    public boolean pan(float screenX, float screenY, float deltaX, float deltaY)
    {
      return false;
    }

    @Override
    public boolean panStop(float screenX, float screenY, int pointer, int button)
    {
      return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2)
    {
      return false;
    }

    @Override
    public void pinchStop() {}

    @Override
    public boolean tap(float screenX, float screenY, int count, int button)
    {
      // Unprojecting turns screen pixels into camera coordinates, so every rectangle and radius
      // below is in world units.
      Vector3 vector = new Vector3();
      float cleared = 0.0F;
      vector.set(screenX, screenY, 0.0F);
      ClockApp.this.camera.unproject(vector);
      float x = vector.x;
      float y = vector.y;
      // distance of the tap from the centre of the face
      float distance = (float) Math.sqrt(x * x + y * y);
      char key = ClockApp.this.pressedKey;
      int defaultCooldown = 5;
      // A pressed key of 'L' skips all hit testing, but the bookkeeping after the dispatch still
      // runs, so the tap is still counted and the cooldown restarted.
      if (key != 'L') {
        if (ClockApp.this.tapPending) {
          ClockApp.this.tapPending = false;
        }
        // While the countdown or the second alarm is active, a tap inside the inner radius goes to
        // it before any intro, overlay or button handling; the three bezel rectangles below repeat
        // the same priority.
        if (ClockApp.countdownState == 1 && distance < ClockApp.this.innerRadius) {
          ClockApp.this.logStatus(3, 15);
        } else if (ClockApp.alarmState2 == 1 && distance < ClockApp.this.innerRadius) {
          ClockApp.this.resetCountdown(true);
        } else {
          int introTaps = ClockApp.introTapCount;
          // -1 marks the intro as finished; any other value counts taps toward 2.
          if (introTaps != -1) {
            // the intro is dismissed after two taps
            if ((ClockApp.introTapCount = introTaps + 1) == 2) {
              ClockApp.introTapCount = -1;
            }
          } else if (ClockApp.this.watchInfoShown) {
            ClockApp.this.watchInfoShown = false;
          } else if (ClockApp.this.keepAwakeMode) {
            ClockApp.this.keepAwakeMode = false;
            // The screen-on flag is only changed when keepScreenOnSetting is 0; the same rule
            // applies when keep-awake starts.
            if (ClockApp.this.keepScreenOnSetting == 0) {
              ClockApp.platform().setKeepScreenOn(false);
            }
          } else {
            ClockApp app = ClockApp.this;
            if (app.poseMode) {
              // In pose mode only the third button acts, toggling the lock; any other tap leaves
              // pose mode.
              if (ClockApp.containsPoint(app.thirdButtonBounds, vector.x, vector.y)) {
                ClockApp.this.poseLocked ^= true;
              } else {
                ClockApp.this.poseMode = false;
                ClockApp.platform().showMessage("POSE MODE DISABLED", false);
                ClockApp.this.switchState(1, false);
              }
            } else if (app.activePage == 0) {
              // Hit tests run in this order and the first match wins: the five buttons, then the
              // menu circle, then the centre rectangle, then the bezel areas. The centre rectangle
              // therefore only receives taps outside menuRadius.
              if (ClockApp.containsPoint(ClockApp.this.firstButtonBounds, vector.x, vector.y)) {
                ClockApp.this.onFirstButton();
              } else if (ClockApp.containsPoint(ClockApp.this.secondButtonBounds, vector.x, vector.y)) {
                ClockApp.this.onSecondButton();
              } else if (ClockApp.containsPoint(ClockApp.this.thirdButtonBounds, vector.x, vector.y)) {
                // The third button does nothing in button mode 1; the fifth also does nothing in
                // mode 0 unless an edit is in progress.
                if (ClockApp.buttonMode != 1) {
                  ClockApp.this.onThirdButton();
                }
              } else if (ClockApp.containsPoint(ClockApp.this.fourthButtonBounds, vector.x, vector.y)) {
                ClockApp.this.onFourthButton();
              } else if (ClockApp.containsPoint(ClockApp.this.fifthButtonBounds, vector.x, vector.y)) {
                if ((ClockApp.buttonMode != 0 || ClockApp.this.editState != 0) && ClockApp.buttonMode != 1) {
                  ClockApp.this.onFifthButton();
                }
              } else if (distance < ClockApp.this.menuRadius) {
                // a tap near the centre opens the menu
                ClockApp.this.activePage = 1;
                if (ClockApp.hintPending) {
                  ClockApp.hintPending = false;
                  ClockApp.platform().showHint();
                }
              } else if (ClockApp.containsPoint(ClockApp.this.centerBounds, vector.x, vector.y)) {
                if (ClockApp.this.subMode != 0) {
                  int mode = ClockApp.buttonMode;
                  if (mode == 2) {
                    int step = ClockApp.this.subMode;
                    if (step != 1) {
                      if (step != 2) {
                        if (step == 3) {
                          // round to the nearest minute
                          int seconds = ClockApp.countdownSeconds % 60;
                          // A remainder of exactly 30 rounds down: 330 s becomes 300 s, while 335
                          // s becomes 360 s.
                          if (seconds <= 30) {
                            ClockApp.this.adjustCountdown(-seconds);
                          } else {
                            ClockApp.this.adjustCountdown(60 - seconds);
                          }
                        }
                      } else {
                        // round to the nearest hour
                        int seconds = (int) Math.floor(ClockApp.countdownSeconds % 3600);
                        // A remainder of exactly 1800 rounds down: 5400 s becomes 3600 s, while
                        // 5401 s becomes 7200 s.
                        if (seconds <= 1800) {
                          ClockApp.this.adjustCountdown(-seconds);
                        } else {
                          ClockApp.this.adjustCountdown(3600 - seconds);
                        }
                      }
                    } else {
                      // 43200 seconds is twelve hours.
                      ClockApp.countdownSeconds = 43200;
                    }
                    // Runs for every nonzero sub-mode in timer mode, including values other than 1
                    // to 3 that leave the countdown unchanged.
                    ClockApp.this.commitTimeChange();
                  } else if (mode == 3 && ClockApp.this.subMode == 2) {
                    int saved = ClockApp.savedMode;
                    // Both checks read savedMode before it is cleared on the next lines; resetting
                    // it first would never enable acceleration and would always take the cancel
                    // branch.
                    boolean overLimit = saved > 30;
                    if (saved != 0) {
                      ClockApp.accelEnabled = true;
                    }
                    ClockApp.savedMode = 0;
                    if (overLimit) {
                      ClockApp.this.applyMode(1);
                    } else {
                      ClockApp.this.cancelMode();
                    }
                  } else if (ClockApp.buttonMode == 4) {
                    // Toggles the selected zone between an offset of 0 and -zoneStep;
                    // currWeatherIdx must stay 0 or 1 because zoneOffsets holds two entries.
                    ClockApp.zoneOffsets[ClockApp.currWeatherIdx] = ClockApp.zoneOffsets[ClockApp.currWeatherIdx] == 0.0F ? -ClockApp.this.zoneStep : cleared;
                    ClockApp.this.refreshDisplay();
                  }
                } else if (ClockApp.this.editState == 1) {
                  ClockApp.this.editStep = 0;
                  ClockApp target = ClockApp.this;
                  target.refreshRequested = target.resetRequested = true;
                } else if (ClockApp.faceVariant == 0) {
                  if (ClockApp.buttonMode == 1) {
                    if (ClockApp.this.tutorialStep != 0) {
                      ClockApp.this.tutorialStep = 0;
                    }
                    if (ClockApp.presetsEnabled) {
                      // cycles: off -> on -> on and held -> off
                      if (ClockApp.this.altDisplayHold) {
                        ClockApp.this.altDisplayHold = false;
                        ClockApp.altDisplay = false;
                      } else if (ClockApp.altDisplay) {
                        ClockApp.this.altDisplayHold = true;
                      } else {
                        ClockApp.altDisplay = true;
                      }
                    } else {
                      ClockApp.altDisplay ^= true;
                    }
                  } else if (ClockApp.this.secondaryViewAvailable && ClockApp.presetsEnabled) {
                    ClockApp target = ClockApp.this;
                    target.secondaryView = !target.secondaryView;
                  } else if (ClockApp.buttonMode == 4 && ClockApp.this.tutorialStep < 3) {
                    ClockApp.this.tutorialStep++;
                    if (ClockApp.this.tutorialStep == 3) {
                      ClockApp.this.switchState(0, false);
                    }
                  }
                }
              } else if (ClockApp.buttonMode != 0 && ClockApp.presetsEnabled && ClockApp.containsPoint(ClockApp.this.menuNextBounds, vector.x, vector.y)) {
                if (ClockApp.this.tutorialStep == 3 && ClockApp.buttonMode == 4) {
                  ClockApp.this.tutorialStep = 4;
                }
                if (ClockApp.presetsEnabled || ClockApp.this.tutorialStep == 4) {
                  ClockApp.this.handleInput(20);
                }
              } else if (ClockApp.containsPoint(ClockApp.this.bezelRectA, vector.x, vector.y)) {
                if (ClockApp.countdownState == 1) {
                  ClockApp.this.logStatus(3, 11);
                } else if (ClockApp.alarmState2 == 1) {
                  ClockApp.this.resetCountdown(true);
                } else if (ClockApp.alarmSetMode && ClockApp.buttonMode == 3) {
                  ClockApp.this.fetchForecast(5);
                } else {
                  ClockApp.this.cancelAlarm();
                }
              } else if (ClockApp.containsPoint(ClockApp.this.bezelRectB2, vector.x, vector.y)) {
                if (ClockApp.countdownState == 1) {
                  ClockApp.this.logStatus(3, 12);
                } else if (ClockApp.alarmState2 == 1) {
                  ClockApp.this.resetCountdown(true);
                } else if (ClockApp.alarmSetMode && ClockApp.buttonMode == 3) {
                  ClockApp.this.fetchForecast(6);
                } else if (ClockApp.andrWatchMode) {
                  ClockApp.andrWatchMode = false;
                  // Flushed at once so the cleared flag persists, then resume() re-applies the
                  // mode. Language 1 selects the German text, 2 the Spanish and any other value
                  // the English.
                  ClockApp.prefs.putBoolean("andrWatchMode", false);
                  ClockApp.prefs.flush();
                  ClockApp.this.resume();
                  int lang = ClockApp.language;
                  String message = lang != 1
                          ? lang != 2 ? "Android Smartwatch Mode DEACTIVATED"
                          : "Modo de Smartwatch Android DESACTIVADO"
                          : "Android-Smartwatch Modus DEAKTIVIERT";
                  ClockApp.platform().showMessage(message, true);
                } else {
                  ClockApp.this.activePage = 9;
                }
              } else if (ClockApp.containsPoint(ClockApp.this.bezelRectC, vector.x, vector.y)) {
                if (ClockApp.countdownState == 1) {
                  ClockApp.this.logStatus(3, 13);
                } else if (ClockApp.alarmState2 == 1) {
                  ClockApp.this.resetCountdown(true);
                } else if (ClockApp.alarmSetMode && ClockApp.buttonMode == 3) {
                  ClockApp.this.fetchForecast(7);
                } else {
                  ClockApp.platform().openExtras();
                }
              } else if (ClockApp.containsPoint(ClockApp.this.hiddenTapBounds, vector.x, vector.y) && !ClockApp.andrWatchMode) {
                // The count runs 1, 2, 0, 1, 2, 0, so refreshDisplay fires on the 2nd, 5th and 8th
                // tap. The counter is static and these taps are ignored in Android smartwatch
                // mode.
                ClockApp.hiddenTapCount++;
                if (ClockApp.hiddenTapCount > 2) {
                  ClockApp.hiddenTapCount = 0;
                }
                if (ClockApp.hiddenTapCount == 2) {
                  ClockApp.this.refreshDisplay();
                }
              }
            } else if (ClockApp.this.activePage == 1) {
              if (ClockApp.containsPoint(ClockApp.this.menuPrevBounds, vector.x, vector.y)) {
                if (ClockApp.presetsEnabled) {
                  // presetIndex wraps within 0 to 4, the size of presets: going back from 0 lands
                  // on 4.
                  if (--ClockApp.presetIndex < 0) {
                    ClockApp.presetIndex = 4;
                  }
                  ClockApp.applyPreset(ClockApp.presets[ClockApp.presetIndex]);
                  ClockApp.platform().applySettings(false);
                } else if (ClockApp.andrWatchMode) {
                  ClockApp.this.watchInfoShown = true;
                  ClockApp.this.activePage = 0;
                }
              } else if (ClockApp.containsPoint(ClockApp.this.menuNextBounds, vector.x, vector.y)) {
                if (ClockApp.presetsEnabled) {
                  // Going forward from 4 lands on 0.
                  if (++ClockApp.presetIndex >= 5) {
                    ClockApp.presetIndex = 0;
                  }
                  ClockApp.applyPreset(ClockApp.presets[ClockApp.presetIndex]);
                  ClockApp.platform().applySettings(false);
                } else {
                  ClockApp.platform().openScreen(1);
                }
              } else if (ClockApp.containsPoint(ClockApp.this.nightModeBounds, vector.x, vector.y)) {
                // cycles: day -> night -> night 2 -> day
                if (ClockApp.nightMode) {
                  if (ClockApp.nightMode2) {
                    ClockApp.nightMode2 = false;
                    ClockApp.nightMode = false;
                  } else {
                    ClockApp.nightMode2 = true;
                  }
                } else {
                  ClockApp.nightMode = true;
                }
                // The new mode is applied before the message is built, and the message reads the
                // updated flags.
                ClockApp.applyNightMode();
                int lang = ClockApp.language;
                String message = lang != 1
                        ? lang != 2 ? ClockApp.nightMode ? ClockApp.nightMode2 ? "NIGHT MODE 2" : "NIGHT MODE" : "DAY MODE"
                        : ClockApp.nightMode ? ClockApp.nightMode2 ? "MODO NOCHE 2" : "MODO NOCHE" : "MODO DIA"
                        : ClockApp.nightMode ? ClockApp.nightMode2 ? "NACHTMODUS 2" : "NACHTMODUS" : "TAGMODUS";
                ClockApp.platform().showMessage(message, false);
                ClockApp.platform().applySettings(true);
                ClockApp.this.activePage = 0;
              } else if (ClockApp.containsPoint(ClockApp.this.menuAlarmBounds, vector.x, vector.y)) {
                ClockApp.this.cancelAlarm();
              } else if (ClockApp.containsPoint(ClockApp.this.menuMoreBounds, vector.x, vector.y)) {
                ClockApp.this.activePage = 9;
              } else if (ClockApp.containsPoint(ClockApp.this.menuTimerBounds, vector.x, vector.y)) {
                ClockApp.this.cycleTimer(true, false);
                ClockApp.this.activePage = 0;
              } else if (ClockApp.containsPoint(ClockApp.this.menuCloseBounds, vector.x, vector.y)) {
                ClockApp.this.activePage = 0;
              } else if (ClockApp.containsPoint(ClockApp.this.keepAwakeBounds, vector.x, vector.y)) {
                ClockApp.this.keepAwakeMode = true;
                ClockApp.this.keepAwakeSince = System.currentTimeMillis();
                if (ClockApp.this.keepScreenOnSetting == 0) {
                  ClockApp.platform().setKeepScreenOn(true);
                }
                ClockApp.this.activePage = 0;
              } else if (ClockApp.andrWatchMode && ClockApp.containsPoint(ClockApp.this.faceVariantBounds, vector.x, vector.y)) {
                // faceVariant cycles 0, 1, 2 and can only change in Android smartwatch mode.
                if (++ClockApp.faceVariant > 2) {
                  ClockApp.faceVariant = 0;
                }
                ClockApp.this.applyFaceVariant();
                ClockApp.this.activePage = 0;
              }
            }
          }
        }
      }
      // Runs after every tap, handled or not: clearing pressedKey and repeating ends any
      // held-button repeat, and the cooldown becomes 30 in cooldown mode 1, otherwise 5.
      ClockApp.this.tapped = true;
      ClockApp.this.pressedKey = '0';
      ClockApp.this.repeating = false;
      ClockApp app = ClockApp.this;
      app.tapCooldown = app.cooldownMode == 1 ? 30 : defaultCooldown;
      // Returning false reports the tap as unhandled to the gesture detector.
      return false;
    }

    @Override
    public boolean touchDown(float screenX, float screenY, int pointer, int button)
    {
      return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance)
    {
      return false;
    }
  }

  // Repeats the third (action 0) or fifth (action 1) button while it is held.
  class RepeatAction
    implements Runnable
  {
    int action;

    RepeatAction(int action)
    {
      this.action = action;
    }

    @Override
    public void run()
    {
      // Set before the handler runs, so it sees repeating as true until the next tap clears it;
      // any action other than 0 or 1 only sets the flag.
      ClockApp.this.repeating = true;
      int current = action;
      if (current == 0) {
        ClockApp.this.onThirdButton();
        return;
      }
      if (current == 1) {
        ClockApp.this.onFifthButton();
      }
    }
  }
}
