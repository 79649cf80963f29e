// Stand-in of the Bukkit API's JavaPlugin: the data folder that the stand-in server gives it, and onEnable.
package org.bukkit.plugin.java;

import java.io.File;

public abstract class JavaPlugin {
    private File dataFolder;
    /** The stand-in server's part: hands the plug-in its data folder before onEnable. */
    public final void init(File dataFolder) { this.dataFolder = dataFolder; }
    public File getDataFolder() { return dataFolder; }
    public void onEnable() {}
}
