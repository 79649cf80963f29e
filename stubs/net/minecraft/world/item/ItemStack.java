// Stand-in of the server's item stack: its item and its NBT tag.
package net.minecraft.world.item;

import net.minecraft.nbt.NBTTagCompound;
import org.bukkit.Material;

public class ItemStack {
    /** The empty stack. */
    public static final ItemStack b = new ItemStack(Material.AIR);
    private final Material item;
    private NBTTagCompound tag;
    public ItemStack(Material item) { this.item = item; }
    public Material getItem() { return item; }
    public NBTTagCompound getTag() { return tag; }
    public NBTTagCompound getOrCreateTag() { return tag == null ? tag = new NBTTagCompound() : tag; }
    /** A copy. */
    public ItemStack o() {
        var copy = new ItemStack(item);
        copy.tag = tag == null ? null : tag.h();
        return copy;
    }
}
