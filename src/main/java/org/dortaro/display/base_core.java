package org.dortaro.display;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class base_core {
    /** A new element: the own keys win, objects present on both sides merge key by key, keys only in the parent are added. */
    public static JsonElement _combineJson(JsonElement own, JsonElement parent) {
        // Own wins whole when either side is not an object. For example, own [1] over parent
        // {"a":1} gives [1].
        if (!(own instanceof JsonObject _own) || !(parent instanceof JsonObject _parent)) return own.deepCopy();
        JsonObject out = _own.deepCopy();
        // For example, own {a:1,b:{x:1}} over parent {b:{y:2},c:3} gives {a:1,b:{x:1,y:2},c:3}.
        _parent.entrySet().forEach(kv -> out.add(kv.getKey(), out.has(kv.getKey()) ? _combineJson(out.get(kv.getKey()), kv.getValue()) : kv.getValue().deepCopy()));
        return out;
    }
}
