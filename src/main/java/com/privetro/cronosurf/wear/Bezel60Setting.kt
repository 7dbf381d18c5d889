/*
 * A Wear OS settings screen for a rotating bezel whose angle and step size live on
 * CronosurfGLWatchFace, with sound and vibration settings held as top-level state in the bezel
 * package. Buttons and rotary-crown scrolls change the shared angle, always wrapping it into
 * 0..359 with mod(360), and play a click or pulse depending on the feedback flags. onCreate must
 * run before any handler, because it creates the SoundPool, loads the click and assigns the
 * vibrator and one-shot effect that the handlers use. onDestroy releases the pool.
 */
package com.privetro.cronosurf.wear

import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.MotionEvent
import android.view.View
import android.widget.Button

import androidx.activity.ComponentActivity

import com.privetro.cronosurf.R
import com.google.android.wearable.input.RotaryEncoderHelper

import bezel.effect128
import bezel.feedbackMode
import bezel.isSoundEnabled
import bezel.isVibrationEnabled
import bezel.rotaryTickCount
import bezel.stepLarge
import bezel.stepSmall
import bezel.vibrator
import kotlin.math.roundToInt

/**
 * Each rotation handler works on the shared angle directly, so the watch face sees the change
 * without any result being passed back.
 */
class Bezel60Setting: ComponentActivity() {

    private var soundId = 0
    private lateinit var soundPool: SoundPool

    // button handlers

    private fun decrementRotation(v:View) {
        // Kotlin's mod keeps the result non-negative, so stepping back from 0 with a step of 6
        // gives (0 - 6).mod(360) = 354, not -6.
        CronosurfGLWatchFace.bezelAngle = (CronosurfGLWatchFace.bezelAngle - CronosurfGLWatchFace.bezelStepDeg).mod(360)
        if(isSoundEnabled) {
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
        }
    }

    private fun incrementRotation(v:View) {
        CronosurfGLWatchFace.bezelAngle = (CronosurfGLWatchFace.bezelAngle + CronosurfGLWatchFace.bezelStepDeg).mod(360)
        if(isSoundEnabled) {
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
        }
    }

    /**
     * Works as a toggle. A non-zero angle resets to 0. An angle of 0 snaps to the nearest step
     * multiple of currentMinute * 6. For example, with a step of 6 and a value of 12.4, 74.4 / 6 =
     * 12.4 rounds to 12, giving 72.
     */
    private fun toggleRotationReset(v:View) {
        if(CronosurfGLWatchFace.bezelAngle==0) {
            CronosurfGLWatchFace.bezelAngle = (CronosurfGLWatchFace.currentMinute * 6 / CronosurfGLWatchFace.bezelStepDeg).roundToInt() * CronosurfGLWatchFace.bezelStepDeg
        } else {
            CronosurfGLWatchFace.bezelAngle = 0
        }
    }

    private fun closeActivity(v:View) {
        this.finish()
    }

    /**
     * Any step other than stepSmall() becomes stepSmall(), and stepSmall() becomes stepLarge().
     * The label is refreshed after the change so the button shows the new step.
     */
    private fun cycleStep(btn: Button, v:View) {
        CronosurfGLWatchFace.bezelStepDeg =
            if (CronosurfGLWatchFace.bezelStepDeg == stepSmall()) stepLarge() else stepSmall()

        // The angle is never negative, so toInt() truncation rounds down. With a step of 12, an
        // angle of 357 becomes 29.75, then 29, then 348. Switching to the small step leaves the
        // angle as it is.
        if (CronosurfGLWatchFace.bezelStepDeg == stepLarge()) {
            // when switching to the larger step, align to its boundary
            CronosurfGLWatchFace.bezelAngle =
                (CronosurfGLWatchFace.bezelAngle.toFloat() / CronosurfGLWatchFace.bezelStepDeg).toInt() *
                        CronosurfGLWatchFace.bezelStepDeg
        }
        updateStepLabel(btn)
    }

    /**
     * Cycles through 0 OFF, 1 sound, 2 vibration and 3 both, then wraps back to 0. Each mode sets
     * both flags and plays a preview of its own cue, so the user hears or feels the choice right
     * away.
     */
    private fun cycleFeedback(btn: Button, v: View) {
        feedbackMode = (feedbackMode + 1)
        // Only values of 4 or more are wrapped; this is the step that takes mode 3 back to 0.
        if (feedbackMode >= 4) feedbackMode = 0

        when (feedbackMode) {
            0 -> {
                isSoundEnabled = false
                isVibrationEnabled = false
            }

            1 -> {
                isSoundEnabled = true
                isVibrationEnabled = false
                // small feedback click preview sound
                soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
            }

            2 -> {
                isSoundEnabled = false
                isVibrationEnabled = true
                // brief tactile preview pulse
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(effect128)
                } else {
                    // legacy API for pre-Oreo
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(10L)
                }
            }

            3 -> {
                isSoundEnabled = true
                isVibrationEnabled = true
                // both cues
                soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(effect128)
                } else {
                    // legacy API for pre-Oreo
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(10L)
                }
            }
        }
        btn.text = feedbackLabel(feedbackMode)
    }

    // --- UI helpers -----------------------------------------------------------

    // labels for feedback mode / step size (for Settings buttons)
    fun feedbackLabel(mode: Int): String = when (mode) {
        0 -> "OFF"
        1 -> "SND"
        2 -> "VIB"
        3 -> "S+V"
        else -> "--"
    }

    /**
     * Any step other than stepSmall() is labelled "1 M".
     */
    fun updateStepLabel(btn: Button) {
        btn.text = if (CronosurfGLWatchFace.bezelStepDeg == stepSmall()) {
            "0.5 M"
        } else {
            "1 M"
        }
    }

    // lifecycle hooks ------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bezel60_setting)

        // init sound pool
        soundPool =
            SoundPool.Builder().setMaxStreams(5).setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(
                    AudioAttributes.CONTENT_TYPE_SONIFICATION
                ).build()
            ).build()
        soundId = soundPool.load(this, R.raw.bezelclick, 1)

        // button listeners
        findViewById<Button>(R.id.bnDecr).setOnClickListener { v -> this.decrementRotation(v) }
        findViewById<Button>(R.id.bnIncr).setOnClickListener { v -> this.incrementRotation(v) }
        findViewById<Button>(R.id.bnReset).setOnClickListener { v -> this.toggleRotationReset(v) }
        findViewById<Button>(R.id.bnOk).setOnClickListener { v -> this.closeActivity(v) }

        val stepButton = findViewById<Button>(R.id.bnStep)
        this.updateStepLabel(stepButton)
        stepButton.setOnClickListener { v -> this.cycleStep(stepButton, v) }

        val feedbackButton = findViewById<Button>(R.id.bnFeedback)
        feedbackButton.text = feedbackLabel(feedbackMode)
        feedbackButton.setOnClickListener { v -> this.cycleFeedback(feedbackButton, v) }

        // --- Initialize vibrator + waveform --------------------------------------------------

        // init vibrator
        vibrator =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // From API 31 the default vibrator is obtained through VibratorManager; earlier
                // versions use the older VIBRATOR_SERVICE lookup.
                val mgr = getSystemService(VIBRATOR_MANAGER_SERVICE) as android.os.VibratorManager
                mgr.defaultVibrator
            } else {
                @Suppress("DEPRECATION") getSystemService(VIBRATOR_SERVICE) as android.os.Vibrator
            }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // A 10 ms pulse at amplitude 128 on the 1..255 scale. Every vibration in this class
            // uses this one effect.
            effect128 = VibrationEffect.createOneShot(10, 128)
        }

        // --- Initialize sound pool ------------------------------------------------------
        soundPool.release()
        // The pool created above is released before it is replaced, so the handlers only ever play
        // from this second pool and its soundId.
        soundPool =
            SoundPool.Builder().setMaxStreams(5).setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(
                    AudioAttributes.CONTENT_TYPE_SONIFICATION
                ).build()
            ).build()

        soundId = soundPool.load(this, R.raw.bezelclick, 1)
    }

    /**
     * Releasing the pool here frees its loaded sample; the handlers must not play after this
     * point.
     */
    override fun onDestroy() {
        soundPool.release()
        super.onDestroy()
    }

    // Bezel60Setting.kt – event listener -----------------------------------------

    override fun onGenericMotionEvent(e: MotionEvent?): Boolean {
        // Only rotary-encoder scroll events are handled here. All other motion events go to the
        // default handling.
        if (e != null && e.action == MotionEvent.ACTION_SCROLL && RotaryEncoderHelper.isFromRotaryEncoder(e)) {
            // The axis value is negated so that a positive cw means clockwise. Only its sign is
            // used. Each event moves exactly one step whatever its size, and a value of 0 takes
            // the negative step.
            val cw = -RotaryEncoderHelper.getRotaryAxisValue(e) *
                    RotaryEncoderHelper.getScaledScrollFactor(this)
            rotaryTickCount++

            // advance one step per detent, clockwise/ccw aware
            val step = if (cw > 0f) CronosurfGLWatchFace.bezelStepDeg else -CronosurfGLWatchFace.bezelStepDeg
            CronosurfGLWatchFace.bezelAngle = (CronosurfGLWatchFace.bezelAngle + step).mod(360)

            if (isSoundEnabled) soundPool.play(soundId, 1f, 1f, 0, 0, 1f)

            if (isVibrationEnabled) {
                // Cancelling first stops the last pulse from running into this one during fast
                // scrolling, so each detent is felt separately.
                vibrator.cancel()                   // stop previous buzz instantly

                // short, clear tick
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(effect128)
                } else {
                    // legacy API for pre-Oreo
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(10L)
                }
            }
            // Returning true consumes the event so it is not also handled as an ordinary scroll.
            return true
        }
        return super.onGenericMotionEvent(e)
    }

}
