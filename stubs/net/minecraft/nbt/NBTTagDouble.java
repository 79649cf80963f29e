// Stand-in of the server's double NBT tag.
package net.minecraft.nbt;

public record NBTTagDouble(double value) implements NBTBase {}
