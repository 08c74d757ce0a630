// Stand-in for Jade's snownee.jade.api.IComponentProvider (the real one cannot be had here): only what the mod implements.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

/** Runs on the client: adds lines to the tooltip of what the player looks at. */
public interface IComponentProvider<T extends Accessor<?>> extends IJadeProvider {
    void appendTooltip(ITooltip tooltip, T accessor, IPluginConfig config);
}
