// Stand-in of CraftBukkit's CraftItemStack: a Bukkit item copied into a server item.
package org.bukkit.craftbukkit.v1_19_R3.inventory;

import net.minecraft.nbt.NBTTagInt;
import net.minecraft.world.item.ItemStack;

public class CraftItemStack {
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) {
        var copy = new ItemStack(item.getType());
        var meta = item.getItemMeta();
        // Of the meta, only custom model data is copied.
        if (meta.hasCustomModelData()) copy.getOrCreateTag().put("CustomModelData", new NBTTagInt(meta.getCustomModelData()));
        return copy;
    }
}
