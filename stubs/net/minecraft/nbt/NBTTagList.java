// Stand-in of the server's NBT list.
package net.minecraft.nbt;

import java.util.ArrayList;

public class NBTTagList extends ArrayList<NBTBase> implements NBTBase {
    @Override public NBTTagList copy() {
        var copy = new NBTTagList();
        forEach(tag -> copy.add(tag.copy()));
        return copy;
    }
}
