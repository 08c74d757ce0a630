// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist (the real one cannot be had here): only what the mod calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
