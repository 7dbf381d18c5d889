package app.clock;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather fields are static, and they are written by the background fetch threads as well as read
 * elsewhere in the class.
 */
public class ClockApp extends Game implements ApplicationListener {

    /* ════════════════════════════════════════════════════════════════
     *  STATIC STATE
     * ════════════════════════════════════════════════════════════════ */
    private static float batteryScale;

    /** Texture variant switches, applied by dispatchCommand() */
    public static boolean altButtonStyle;
    public static boolean altHands;
    public static boolean altDial;
    public static boolean isAltBadge;

    /** Temperature in °C from the last weather fetch */
    public static float scaleX;
    public static int humidity;

    /** Language index: 0 = US English · 1 = DE/AT · 2 = ES/MX */
    public static int language; // 0 (default) us EN / 1 de (de + AT) / 2 es (es + MX)

    /** Time of the last weather data calculation (epoch ms) */
    public static long lastAlarmTime;

    private static TextureRegion faceTexture;
    public static boolean andrWatchMode;
    private static TextureRegion ringMiddleRegion;
    private static TextureRegion altIcon;

    /** Appended to the weather request after "&APP" */
    public static String appId;

    private static TextureRegion cachedRegion;
    private static TextureRegion dayRingRegion;
    public static boolean altHandsOn;
    private static TextureRegion dayRingAltRegion;
    private static TextureRegion handRegion;
    private static TextureRegion handNormalRegion;
    private static TextureRegion handAltRegion;
    private static TextureRegion bezelTexture;
    private static TextureRegion faceBackD;
    private static TextureRegion faceBackE;
    private static TextureRegion badgeIcon;
    private static TextureRegion badgeIconAlt;
    private static TextureRegion badgeIconLit;
    private static Preferences prefs;

    /* ════════════════════════════════════════════════════════════════
     *  WEATHER STATE
     * ════════════════════════════════════════════════════════════════ */
    public static String[] cityNames = new String[2];    // [0]=primary [1]=secondary
    public static String[] cityNames2 = new String[2];   // name suffixes returned by the weather service
    public static int cityIndex = 0;                     // city index shown (0 or 1)
    public static float[] cityLats = new float[2];
    public static float[] cityLons = new float[2];
    public static long lastCityUpdate = 0L;              // last processed weather fetch (epoch ms)

    private static int countdownState = 0;
    private static int alarmState2 = 0;
    public static boolean alarmOn = false;
    public static int buttonMode = 0;
    private static int alarmState = 0;

    /* ════════════════════════════════════════════════════════════════
     *  INSTANCE STATE
     * ════════════════════════════════════════════════════════════════ */
    private boolean needsRedraw;
    private boolean calendarDirty;
    private boolean dateDirty;
    private boolean keysCaught;          // volume keys caught while clockMode == 1
    private TextureRegion overlayRegion;
    private Calendar calendar;
    private int displayMode;
    private boolean active;
    private Sound beepSound;
    private Sound alarmSound;
    private Sound beepDoubleSound;
    private float zoom;
    private long weatherRequestMillis;
    private Texture atlasTexture;
    private TextureRegion dialRegion;
    private boolean phaseA;
    private long lastInputMillis;
    private long lastFrameTime;
    private String helpText;
    private long lastActivityMillis;
    private int editStep;
    private long deadlineMillis;
    private boolean phaseB;
    private TextureRegion bezelRegion;
    private TextureRegion buttonRegion;
    private boolean brightnessRead;
    private TextureRegion digitRegion;
    private float animPhase = 1.0F;
    private boolean inputPending = false;
    private boolean compassMode = false;
    private float headerYOffset = 0.0F;
    private int flashTimer = 0;
    private int selectedIndex = -1;
    private float dragOffsetX = 0.0F;
    private float dragOffsetY = 0.0F;
    private int phaseCounter = 0;
    private String celsiusText;
    private String fahrenheitText;
    private int timeZoneOffMins;
    private int displayMode2;
    private boolean saveRequested;
    private final int layoutSize;
    private final int[] layoutValues;
    private boolean citySelected;
    int clockMode; // 0..4, cycled by handleInput()
    private int alarmRingState;
    private String scratchTimeText;
    private int[] digitValues;
    private int fnsDateLast;

    /* ════════════════════════════════════════════════════════════════
     *  INNER INTERFACE
     * ════════════════════════════════════════════════════════════════ */
    public interface PlatformBridge {
        void setAlarmSound(boolean talk, int mode);

        void acquireWakeLock();

        void loadAds();

        void setAlarm(boolean enabled);

        void dismissDialog();

        void hideBanner();

        void showDialog(String body, String code, String label, String title, boolean exit);

        void showMessage(String msg, boolean sound);

        boolean isBatteryCharging();

        boolean isConnected();

        void closeApp();

        void flushData();

        void clearAlerts();

        void enableSound();

        float getBatteryLevel();

        void setVibration(boolean on);

        void playTrack(boolean loop);

        void disableAutoOff();

        void scheduleAlarm(int h, long intervalMs, int firstDelayMs, boolean bounce);

        void setKeepScreenOn(boolean on);

        void requestRedraw();

        void setBrightness(int levelIndex);

        void setLocked(boolean locked);
    }

    /* ════════════════════════════════════════════════════════════════
     *  METHODS
     * ════════════════════════════════════════════════════════════════ */

    private void refreshWeather(final boolean showResult) {
        /* ── Guard: no city configured ───────────────────────────── */
        boolean noCity = cityNames[cityIndex].isEmpty();

        // An empty city name starts no request, but the reset below still runs.
        if (!noCity) {

            // Worker thread: fetch weather then notify main loop

            new Thread(new Runnable() {

                int apiResponseCode = -99;

                @Override
                public void run() {
                    boolean networkError = false;  // data server reached but answer unusable

                    boolean success = false;
                    HttpURLConnection connection = null;
                    try {
                        // City name starting with a digit → city ID mode; otherwise city name mode
                        boolean idMode = Character.isDigit(cityNames[cityIndex].charAt(0));
                        // URLEncoder turns spaces into "+", so "New York" is sent as "New+York".
                        String requestUrl = "https://api.openweathermap.org/data/2.5/weather?"
                                + (idMode ? "id=" : "q=")
                                + URLEncoder.encode(cityNames[cityIndex], "UTF-8") + "&APP" + appId;
                        connection = (HttpURLConnection)
                                new URL(requestUrl).openConnection();

                        //    ── Step 1: Download raw JSON text from the HTTP stream ──
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder jsonBuf = new StringBuilder();
                        String line;
                        // readLine strips the line breaks, which does not matter for JSON because
                        // they are only whitespace there.
                        while ((line = reader.readLine()) != null) {
                            jsonBuf.append(line);
                        }
                        in.close();

                        // Step 2: Parse the raw text into a structured JSON object
                        JSONObject weatherData = null;
                        try {
                            weatherData = new JSONObject(jsonBuf.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (weatherData == null) {
                            // Malformed JSON — mark data as unknown
                            success = false;
                            // networkError means the server answered but with unusable text, so
                            // the message blames the data server. An IOException leaves it false,
                            // and the message then reports no Internet connection.
                            networkError = true;
                            resetUnits();
                            // This return still runs the finally block, which disconnects and
                            // shows the failure message when showResult is set.
                            return;
                        }

                        // optInt yields 0 when "cod" is absent, so such an answer takes the
                        // non-200 path.
                        apiResponseCode = weatherData.optInt("cod");
                        if (apiResponseCode == 200) {

                            // Temperatures are received in Kelvin; convert to Celsius
                            JSONObject mainBlock = weatherData.getJSONObject("main");
                            // The Kelvin value is rounded to whole degrees before it is stored.
                            // For example, 294.0 K gives 20.85 °C, which is stored as 21.
                            scaleX = Math.round((float) mainBlock.optDouble("temp") - 273.15f);
                            humidity = mainBlock.getInt("humidity");

                            updateTemperatureTexts();

                            // dt  Time of data calculation (Unix)
                            lastAlarmTime = weatherData.optInt("dt") * 1000L;

                            JSONObject coord = weatherData.getJSONObject("coord");
                            cityLats[cityIndex] = (float) coord.optDouble("lat");
                            cityLons[cityIndex] = (float) coord.optDouble("lon");

                            // In ID mode the name returned by the service is kept with a leading
                            // space, so the summary reads as the ID followed by the name. In name
                            // mode the suffix is empty.
                            cityNames2[cityIndex] = idMode ? " " + weatherData.optString("name") : "";
                        }

                        // Record when this city's data was last processed
                        // (also when the service answered with another code)
                        lastCityUpdate = System.currentTimeMillis();

                        // Any answer that parses counts as success, including one whose "cod" is
                        // not 200. In that case the "refreshed" message appears and the shown
                        // values stay as they were.
                        success = true;
                        networkError = false;

                    } catch (IOException e) {
                        e.printStackTrace();
                        success = false;
                        networkError = false;
                        resetUnits();

                    } catch (JSONException e) {
                        // A missing "main" or "coord" object, or a missing "humidity", throws
                        // here. The finally block runs before this unchecked exception leaves the
                        // worker thread.
                        throw new RuntimeException(e);
                    } finally {
                        if (connection != null)
                            connection.disconnect();

                        if (showResult) {
                            String SCREEN_PFXstr;
                            switch (language) {
                                case 1: { // German (de + AT)
                                    SCREEN_PFXstr = success
                                            ? "Wetterdaten aktualisiert"
                                            : "Kann Wetterdaten nicht aktualisieren -\n"
                                            + (networkError ? "Datenserver nicht erreichbar"
                                            : "Keine Internetverbindung");
                                    break;
                                }
                                case 2: { // Spanish (es + MX)
                                    SCREEN_PFXstr = success
                                            ? "Datos clima actualizados"
                                            : "Actualización datos clima fallida -\n"
                                            + (networkError ? "Servidor de datos no accesible"
                                            : "Internet no disponible");
                                    break;
                                }
                                default: { // 0 = US English
                                    SCREEN_PFXstr = success
                                            ? "WX data refreshed"
                                            : "WX data refresh FAILED -\n"
                                            + (networkError ? "Can't reach data server"
                                            : "No Internet connection");
                                    break;
                                }
                            }
                            platform().showMessage(SCREEN_PFXstr, true);
                        }
                    }
                }
            }).start();

        }

        // The fetch above runs asynchronously, so this age check still sees lastCityUpdate from an
        // earlier fetch, not from the one just started.
        long now = weatherRequestMillis = System.currentTimeMillis();

        // Without a city, or with data older than two hours, the shown values are reset
        if (noCity || now - lastCityUpdate > 7_200_000L) {
            resetUnits();
        }
    }

    /**
     * Fetches weather data for the secondary city (city index = 1 - cityIndex)
     * and shows a two-line summary of both cities.
     * Also populates cityNames2[ ] for the inactive city.
     */
    private void refreshOtherCity() {
        int otherCity = (cityIndex == 0) ? 1 : 0;

        // With no secondary city configured, nothing is fetched and no message is shown.
        if (!cityNames[otherCity].isEmpty()) {

            final int cityIdx2 = otherCity;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        // If city name starts with digit → city ID mode; otherwise city name mode
                        boolean idMode = Character.isDigit(cityNames[cityIdx2].charAt(0));

                        String requestUrl = "https://api.openweathermap.org/data/2.5/weather?"
                                + (idMode ? "id=" : "q=")
                                + URLEncoder.encode(cityNames[cityIdx2], "UTF-8")
                                + "&APP" + appId;

                        connection = (HttpURLConnection)
                                new URL(requestUrl).openConnection();

                        // Download
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder jsonBuf = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            jsonBuf.append(line);
                        }
                        in.close();

                        // Parse
                        JSONObject weatherData = null;
                        try {
                            weatherData = new JSONObject(jsonBuf.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (weatherData == null) return; // silently ignore errors

                        int apiResponseCode = weatherData.optInt("cod");
                        String secTemp = "";
                        int secHumidity = 0;

                        if (apiResponseCode == 200) {
                            JSONObject mainBlock = weatherData.getJSONObject("main");
                            // Without a 200 answer, secTemp stays empty and secHumidity stays 0,
                            // so that line reads like "Name: /0%".
                            secTemp = Math.round((float) mainBlock.optDouble("temp") - 273.15f) + "C";
                            secHumidity = mainBlock.getInt("humidity");
                            // Humidity is clamped to 0..99 so it never takes more than two digits.
                            // A value of 100 is shown as 99.
                            if (secHumidity > 99) secHumidity = 99;
                            else if (secHumidity < 0) secHumidity = 0;
                        }

                        // The suffix is updated even when the answer's code is not 200.
                        cityNames2[cityIdx2] = idMode ? " " + weatherData.optString("name") : "";

                        // Build a compact two-line summary: "City: TEMP/HUM%"
                        String primaryTemp = cityNames[cityIndex] + cityNames2[cityIndex]
                                + ": " + celsiusText + "/" + humidity + "%\n";
                        String secondaryTemp = cityNames[cityIdx2] + cityNames2[cityIdx2]
                                + ": " + secTemp + "/" + secHumidity + "%";
                        platform().showMessage(primaryTemp + secondaryTemp, true);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    } finally {
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }).start();
        }
    }

    private void fetchForecast(final int typeCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String endpoint = (typeCode < 5)
                            ? "https://clockapp.example/fns/csw"
                            : "https://clockapp.example/fns/csw_test";
                    URL url = new URL(endpoint);
                    connection = (HttpURLConnection) url.openConnection();

                    // Download
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder jsonBuf = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonBuf.append(line);
                    }
                    in.close();

                    // Parse
                    JSONObject response = null;
                    try {
                        response = new JSONObject(jsonBuf.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (response != null) {
                        // optInt gives 0 for a missing "dstamp". A 0 stamp never counts as newer
                        // unless fnsDateLast is negative.
                        int dstamp = response.optInt("dstamp");
                        // The stamp is persisted before the comparison, so it is saved even when
                        // no dialog follows.
                        prefs.putInteger("fns_date_last", dstamp);
                        prefs.flush();

                        // Any typeCode above 0 shows the dialog whatever the date. typeCode 0, or
                        // a negative one, shows it only when dstamp is newer than fnsDateLast.
                        if (dstamp > fnsDateLast || typeCode > 0) {
                            fnsDateLast = dstamp;
                            String detailText, category, linkUrl;
                            String flagInfo = response.optString("fl");

                            // Only the exact string "0" suppresses the text. A missing "fl" reads
                            // as "" and still selects a message.
                            if (!flagInfo.equals("0")) {
                                switch (typeCode) {
                                    // Codes 5 to 7 force a message language and use the second
                                    // endpoint. Lower codes follow the language setting.
                                    case 5:
                                        detailText = response.optString("m_u");
                                        break; // English
                                    case 6:
                                        detailText = response.optString("m_d");
                                        break; // German
                                    case 7:
                                        detailText = response.optString("m_e");
                                        break; // Spanish
                                    default: {
                                        switch (language) {
                                            case 1: { // German (de + AT)
                                                detailText = response.optString("m_d");
                                                break;
                                            }
                                            case 2: { // Spanish (es + MX)
                                                detailText = response.optString("m_e");
                                                break;
                                            }
                                            default: { // 0 = US English
                                                detailText = response.optString("m_u");
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {
                                detailText = "";
                            }
                            category = response.optString("ty");
                            linkUrl = response.optString("lnk");
                            // Only typeCode 1 sets the final exit flag.
                            platform().showDialog(detailText, flagInfo, category, linkUrl, typeCode == 1);
                        }
                    }

                } catch (IOException e) {
                    // With typeCode 0, failures stay silent. Higher codes report them in the
                    // dialog, with "-1" in place of the flag value.
                    if (typeCode > 0) {
                        String reason = e.getMessage();
                        // A message starting with "Unable" is reported as "OFFL". Every other
                        // IOException is reported as "404".
                        String errCode = reason.startsWith("Unable") ? "OFFL" : "404";
                        platform().showDialog("", "-1", errCode, "", typeCode == 1);
                    }
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }


    private void handleInput(int deltaScroll) {

        // An active countdown or alarmState2 == 1 consumes the input here, so clockMode does not
        // change. The post-tap updates below still run.
        if (countdownState > 0) {
            resetCountdown(true);
        } else if (alarmState2 == 1) {
            logStatus(3, 0);
        } else {
            // Normal mode logic
            boolean dismissed = false;

            if (alarmRingState > 0) {

                // ▶ DISMISS ALARM/SNOOZE

                alarmRingState = 0;

                if (buttonMode == 2) {
                    // Reset counter, disarm alarm → clock mode
                    resetCountdown(false);
                    alarmState2 = 0;
                    updateState(1, alarmOn, true);

                } else if (buttonMode == 3) {
                    // Disarm only
                    alarmState2 = 0;
                    updateState(1, alarmOn, true);
                }

                // Dismissing a ringing alarm also saves the timers through playSound.
                playSound(1, true);
                dismissed = true;
            } else if (displayMode2 != 0) {
                // Leave the secondary display
                displayMode2 = 0;
                dateDirty = true;
                calendarDirty = true;
                playSound(1, false);
                dismissed = true;
            } else if (compassMode) {
                // Exit compass
                compassMode = false;
                playSound(1, false);
                dismissed = true;
            }


            if (deltaScroll == 10) {
                //  tap — return to base screen
                buttonMode = 0;
                clockMode = 0;
                // The click is skipped if a dismissal above has already played it.
                if (!dismissed) playSound(1, false);
            } else if (deltaScroll == 20) {
                // return to base screen without click sound
                buttonMode = 0;
                clockMode = 0;

            } else {
                //  (deltaScroll == 1 or -1)  → step clock mode up / down, wrapping in 0..4
                if (deltaScroll == 1) clockMode = clockMode + 1;
                else if (deltaScroll == -1) clockMode = clockMode - 1;

                // Stepping wraps around, so 4 + 1 gives 0 and 0 − 1 gives 4. Values other than 10,
                // 20, 1 and −1 leave the mode unchanged.
                int mode = clockMode;

                if (mode >= 5) {
                    clockMode = 0;
                } else if (mode < 0) {
                    clockMode = 4;
                }

            }

            // ▶ update volume-key catch (caught while clockMode == 1)
            boolean settingsMode = (clockMode == 1);
            // The volume keys are only switched when the caught state changes, not on every tap.
            if (keysCaught != settingsMode) {
                keysCaught = settingsMode;
                Gdx.input.setCatchKey(Input.Keys.VOLUME_UP, settingsMode);
                // clockMode == 1 here has the same value as settingsMode.
                Gdx.input.setCatchKey(Input.Keys.VOLUME_DOWN, clockMode == 1);
            }


        }

        // POST-TAP SIDE EFFECTS

        if (brightnessRead)
            brightnessRead = false;

        if (needsRedraw)
            needsRedraw = false;

        if (andrWatchMode)
            lastActivityMillis = System.currentTimeMillis();
        if (inputPending)
            inputPending = false;

        // Set on every input, including the ones consumed by the countdown and alarm branches.
        lastInputMillis = System.currentTimeMillis();
        // Leaving modes 0 and 1 restarts the edit sequence at its first step.
        if (clockMode != 0 && clockMode != 1)
            editStep = 0;
    }

    /**
     * Swaps the texture or state named by command 1 to 8. Any other value does nothing.
     */
    public static void dispatchCommand(int command) {
        switch (command) {
            case 1:
                ClockApp.batteryScale = 0;
                break;

            case 2:
                ClockApp.selectFaceTextures();
                break;

            case 3:
                ClockApp.applyNightMode();
                break;

            case 4: {
                PlatformBridge bridge = ClockApp.platform();
                boolean altBadge = isAltBadge;
                // While the alt badge is off, the mode is always sent as 0.
                bridge.setAlarmSound(altBadge, altBadge ? alarmState : 0);
                break;
            }

            case 5:
                faceTexture = altButtonStyle ? altIcon : ringMiddleRegion;
                break;

            case 6:
                cachedRegion = altHands ? dayRingAltRegion : dayRingRegion;
                break;

            case 7: {
                boolean alt = altDial;
                bezelTexture = alt ? faceBackE : faceBackD;
                badgeIcon = alt ? badgeIconLit : badgeIconAlt;
                break;
            }

            case 8:
                handRegion = altHandsOn ? handAltRegion : handNormalRegion;
                break;

            default:
                break;
        }
    }

    /**
     * Plays sound 0, 1 or 2 and, if requested, calls saveTimers().
     */
    private void playSound(int soundId, boolean doSave) {
        // An unknown id plays nothing, but the timers are still saved when doSave is true.
        switch (soundId) {
            case 0:
                beepSound.play();
                break;
            case 1:
                alarmSound.play();
                break;
            case 2:
                beepDoubleSound.play();
                break;
        }
        if (doSave) saveTimers();
    }

    /**
     * Edges count as inside, and a null rectangle never contains a point. For example, with x = 10
     * and width = 5, px = 15 is inside.
     */
    private static boolean containsPoint(Rectangle rect, float px, float py) {
        return rect != null &&
                rect.x <= px && rect.x + rect.width >= px &&
                rect.y <= py && rect.y + rect.height >= py;
    }

    /**
     * Formats hour:minute either as 24h ("HH:MM") or as 12h with AM/PM.
     */
    public static String formatTime(int hour, int minute, boolean use24h) {
        if (use24h) {
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        // For example, 13 becomes 1 PM, 12 stays 12 PM and 0 becomes 12 AM.
        int h = hour > 12 ? hour - 12 : hour;
        if (h == 0) h += 12; // 0 AM/PM = 12 AM/PM
        String ampm = (hour >= 12) ? "PM" : "AM";
        // "%2d" pads single-digit hours with a space, giving " 9:05 AM", so every 12-hour result
        // has the same width.
        return new StringBuilder()
                .append(String.format(Locale.US, "%2d:%02d", h, minute))
                .append(" ").append(ampm)
                .toString();
    }
}
