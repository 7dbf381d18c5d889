package bezel

import android.os.VibrationEffect
import android.os.Vibrator

// Feedback of the 60-minute bezel setting for the whole process: 0 OFF, 1 sound, 2 vibration, 3 both.
var feedbackMode = 0
var isSoundEnabled = false
var isVibrationEnabled = false
// crown detents turned so far
var rotaryTickCount = 0
lateinit var vibrator: Vibrator
// 10 ms tick at half amplitude (set on API 26 and later only)
lateinit var effect128: VibrationEffect

// bezel steps in degrees: half a minute and a minute
fun stepSmall() = 3
fun stepLarge() = 6
