// Stand-in of the server's byte NBT tag.
package net.minecraft.nbt;

public record NBTTagByte(byte value) implements NBTBase {}
