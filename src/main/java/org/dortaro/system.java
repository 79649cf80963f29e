/*
 * Holds the callback interfaces used across the plug-in, a parser for comma-separated vectors and
 * a chained builder for HashMaps.
 */
package org.dortaro;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.util.Vector;

public class system {
    public interface Action1<T0> { void invoke(T0 val0); }
    public interface Action2<T0, T1> { void invoke(T0 val0, T1 val1); }
    public interface Func0<TResult> { TResult invoke(); }
    public interface Func1<T0, TResult> { TResult invoke(T0 val0); }

    /** "x, y, z" to a vector. */
    public static Vector getVector(String text) {
        var args = text.split(",");
        // Needs at least three parts, else ArrayIndexOutOfBoundsException, and extra parts are
        // ignored: "1, 2.5, -3" gives (1, 2.5, -3).
        return new Vector(Double.parseDouble(args[0].trim()), Double.parseDouble(args[1].trim()), Double.parseDouble(args[2].trim()));
    }

    public static class map {
        public static <TKey, TValue> builder<TKey, TValue> of() { return new builder<>(); }
        public static class builder<TKey, TValue> {
            private final HashMap<TKey, TValue> map = new HashMap<>();
            public <TInKey, TInValue> builder<TKey, TValue> add(Map<TInKey, TInValue> map, Func1<TInKey, TKey> key, Func1<TInValue, TValue> value) {
                // Source keys that convert to the same key overwrite each other, and the later one
                // wins.
                map.forEach((k, v) -> this.map.put(key.invoke(k), value.invoke(v)));
                return this;
            }
            public builder<TKey, TValue> add(TKey key, TValue value) {
                map.put(key, value);
                return this;
            }
            /**
             * Returns a copy, so later adds do not change maps already built.
             */
            public HashMap<TKey, TValue> build() { return new HashMap<>(map); }
        }
    }
}
