// Stand-in of the server's int NBT tag.
package net.minecraft.nbt;

public record NBTTagInt(int value) implements NBTBase {}
