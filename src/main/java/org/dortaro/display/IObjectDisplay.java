package org.dortaro.display;

import org.bukkit.Location;

/** A node that child displays hang on. */
public interface IObjectDisplay<TValue> {
    /** Wraps degrees into [-180, 180). */
    static float normalRot(float rot) {
        // Java % keeps the dividend's sign. For example, -190 stays -190 and is lifted to 170; 540
        // gives 180 and then -180.
        float value = rot % 360F;
        if (value >= 180F) value -= 360F;
        if (value < -180F) value += 360F;
        return value;
    }
    Location lastLocation();
    void preInitDisplay(ChildObjectDisplay<TValue, ?> display);
}
