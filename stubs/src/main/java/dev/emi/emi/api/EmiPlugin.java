// Stand-in for EMI's dev.emi.emi.api.EmiPlugin (the real one cannot be had here): only what the mod implements.
package dev.emi.emi.api;

/** An EMI plug-in; EMI calls register once while it loads. */
public interface EmiPlugin {
    void register(EmiRegistry registry);
}
