// Stand-in of the server's NBT tag.
package net.minecraft.nbt;

public interface NBTBase {
    default NBTBase copy() { return this; }
}
