/*
 * Converts a Gson tree to NBT by recursion, handling objects and arrays element by element.
 */
package org.dortaro.display.ext;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagByte;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagInt;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

public class JsonNBT {
    /** Object to compound, array to list, string to string, boolean to byte, whole number to int, other number to double. */
    public static NBTBase toNBT(JsonElement json) {
        if (json instanceof JsonObject object) {
            var tag = new NBTTagCompound();
            object.entrySet().forEach(kv -> tag.put(kv.getKey(), toNBT(kv.getValue())));
            return tag;
        }
        if (json instanceof JsonArray array) {
            var list = new NBTTagList();
            array.forEach(item -> list.add(toNBT(item)));
            return list;
        }
        // JsonNull is neither object, array nor primitive, so getAsJsonPrimitive throws
        // IllegalStateException for it.
        var primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return new NBTTagByte((byte) (primitive.getAsBoolean() ? 1 : 0));
        if (!primitive.isNumber()) return new NBTTagString(primitive.getAsString());
        // Whole means the text is digits with an optional leading minus: 3 and -7 become ints,
        // while 3.0, 2.5 and 1e3 become doubles.
        return primitive.getAsString().matches("-?\\d+") ? new NBTTagInt(primitive.getAsInt()) : new NBTTagDouble(primitive.getAsDouble());
    }
}
