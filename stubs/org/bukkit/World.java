// Stand-in of the Bukkit API's World, as far as the plug-in calls it.
package org.bukkit;

public interface World {}
