// Stand-in for NeoForge's net.neoforged.fml.loading.FMLPaths (the real one cannot be had here): only what the mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** The game folder (the working directory, or the system property "gameDir") and its config folder. */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path game = Paths.get(System.getProperty("gameDir", ".")).toAbsolutePath().normalize();
        return relative.isEmpty() ? game : game.resolve(relative);
    }
}
