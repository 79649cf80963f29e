// Stand-in of the server's NBT compound.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NBTTagCompound implements NBTBase {
    private final Map<String, NBTBase> tags = new LinkedHashMap<>();
    public Set<String> getAllKeys() { return tags.keySet(); }
    public NBTBase get(String key) { return tags.get(key); }
    /**
     * Returns nothing, unlike the server's compound, which returns the replaced tag.
     */
    public void put(String key, NBTBase tag) { tags.put(key, tag); }
    /** Removes the key. */
    public void r(String key) { tags.remove(key); }
    /** A deep copy. */
    public NBTTagCompound h() {
        var copy = new NBTTagCompound();
        tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }
    @Override public NBTBase copy() { return h(); }
}
