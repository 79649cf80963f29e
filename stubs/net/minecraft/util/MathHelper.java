// Stand-in of the server's MathHelper.
package net.minecraft.util;

public class MathHelper {
    /** Floor. */
    public static int d(float value) { return (int) Math.floor(value); }
}
