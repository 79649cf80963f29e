// Stand-in of the Bukkit API's Material: the few materials that README's example and the tests use.
package org.bukkit;

public enum Material { AIR, STONE, LEATHER_HELMET, DIAMOND_SWORD }
