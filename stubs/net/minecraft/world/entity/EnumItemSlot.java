// Stand-in of the server's equipment slots.
package net.minecraft.world.entity;

import java.util.Arrays;

public enum EnumItemSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;
    /** The slot by its name, e.g. "head". */
    public static EnumItemSlot a(String name) {
        return Arrays.stream(values()).filter(slot -> slot.name().toLowerCase().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Invalid slot '" + name + "'"));
    }
}
