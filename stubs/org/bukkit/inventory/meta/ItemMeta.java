// Stand-in of the Bukkit API's ItemMeta: only the custom model data.
package org.bukkit.inventory.meta;

public class ItemMeta implements Cloneable {
    private Integer customModelData;
    public boolean hasCustomModelData() { return customModelData != null; }
    public int getCustomModelData() { return customModelData; }
    public void setCustomModelData(Integer data) { customModelData = data; }
    @Override public ItemMeta clone() {
        try { return (ItemMeta) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
