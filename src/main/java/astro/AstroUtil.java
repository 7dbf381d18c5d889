package astro;

import java.util.Calendar;

public class AstroUtil {

    // Moon phase from the apparent longitudes of Moon and Sun (low-precision series after Meeus,
    // Astronomical Algorithms ch. 25 and 47): good to a fraction of a degree, about an hour.
    public static class MoonMath {
        static final double SYNODIC_MONTH = 29.530588853;

        // Elongation of the Moon from the Sun in degrees, -180..180: 0 at new moon, ±180 at full
        // moon, positive while waxing.
        public static double phaseDistance(Calendar time) {
            double d = time.getTimeInMillis() / 86400000.0 + 2440587.5 - 2451545.0; // days from J2000
            double sunAnomaly = Math.toRadians(357.5291 + 0.98560028 * d);
            double sunLon = 280.4665 + 0.98564736 * d + 1.9148 * Math.sin(sunAnomaly)
                    + 0.02 * Math.sin(2 * sunAnomaly) + 0.0003 * Math.sin(3 * sunAnomaly);
            double anomaly = Math.toRadians(134.9634 + 13.0649929 * d);
            double elong = Math.toRadians(297.8502 + 12.1907491 * d);
            double node = Math.toRadians(93.2721 + 13.2293502 * d);
            double moonLon = 218.3165 + 13.1763964 * d
                    + 6.288774 * Math.sin(anomaly) + 1.274027 * Math.sin(2 * elong - anomaly)
                    + 0.658314 * Math.sin(2 * elong) + 0.213618 * Math.sin(2 * anomaly)
                    - 0.185116 * Math.sin(sunAnomaly) - 0.114332 * Math.sin(2 * node)
                    + 0.058793 * Math.sin(2 * elong - 2 * anomaly)
                    + 0.057066 * Math.sin(2 * elong - sunAnomaly - anomaly)
                    + 0.053322 * Math.sin(2 * elong + anomaly) + 0.045758 * Math.sin(2 * elong - sunAnomaly)
                    - 0.040923 * Math.sin(sunAnomaly - anomaly) - 0.034720 * Math.sin(elong)
                    - 0.030383 * Math.sin(sunAnomaly + anomaly);
            double phase = ((moonLon - sunLon) % 360 + 360) % 360;
            return phase > 180 ? phase - 360 : phase;
        }

        // Days since the last new moon, 0 to 29.53.
        public static double ageDays(Calendar time) {
            double phase = phaseDistance(time);
            return (phase < 0 ? phase + 360 : phase) / 360 * SYNODIC_MONTH;
        }
    }
}
