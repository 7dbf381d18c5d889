package anim;

public class Easing {

    // Step to add to current on its way to target on a circular scale of the given period: 5% of the
    // shorter way round, at most maxStep; plus or minus period wraps current by a full turn.
    public static float approach(float current, float target, float maxStep, int period) {
        float delta = target - current;
        if (delta > period / 2f) delta -= period;
        else if (delta < -period / 2f) delta += period;
        float step = Math.min(Math.abs(delta) * 0.05f, maxStep);
        if (delta > 0) return current > period - step ? -period : step;
        if (delta < 0) return current < step ? period : -step;
        return target - current; // the same point a full turn away

    }
}
