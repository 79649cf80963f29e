// Stand-in of the server's String NBT tag.
package net.minecraft.nbt;

public record NBTTagString(String value) implements NBTBase {}
