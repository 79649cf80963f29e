/*
 * Edits the NBT tag of the given stack in place. Writes create the tag; reads answer empty when a
 * tag or key is absent.
 */
package org.dortaro.display.ext;

import java.util.Optional;

import net.kyori.adventure.text.format.TextColor;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagInt;
import net.minecraft.world.item.ItemStack;

/** The dye colour (tag display.color) and the custom model data (tag CustomModelData) of a server item. */
public class ItemNMS {
    public static Optional<TextColor> getColor(ItemStack item) {
        // Each missing level, the tag, the display compound or the colour, makes the result empty;
        // a colour stored as a non-int tag throws ClassCastException.
        return Optional.ofNullable(item.getTag())
                .map(tag -> tag.get("display") instanceof NBTTagCompound display ? display.get("color") : null)
                .map(color -> TextColor.color(((NBTTagInt) color).value()));
    }
    public static void setColor(ItemStack item, TextColor color) {
        var tag = item.getOrCreateTag();
        // A missing or non-compound display entry is replaced by an empty compound; an existing
        // compound keeps its other keys.
        if (!(tag.get("display") instanceof NBTTagCompound)) tag.put("display", new NBTTagCompound());
        ((NBTTagCompound) tag.get("display")).put("color", new NBTTagInt(color.value()));
    }
    public static Optional<Integer> getCustomModelData(ItemStack item) {
        return Optional.ofNullable(item.getTag()).map(tag -> tag.get("CustomModelData")).map(data -> ((NBTTagInt) data).value());
    }
    /** Null removes it. */
    public static void setCustomModelData(ItemStack item, Integer data) {
        // An item without a tag is left without one.
        if (data == null) Optional.ofNullable(item.getTag()).ifPresent(tag -> tag.r("CustomModelData"));
        else item.getOrCreateTag().put("CustomModelData", new NBTTagInt(data));
    }
}
