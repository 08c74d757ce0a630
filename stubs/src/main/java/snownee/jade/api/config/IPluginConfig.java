// Stand-in for Jade's snownee.jade.api.config.IPluginConfig (the real one cannot be had here): the mod reads no option from it.
package snownee.jade.api.config;

/** The options of Jade's plug-ins. */
public interface IPluginConfig {
}
