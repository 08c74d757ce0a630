// Stand-in for Jade's snownee.jade.api.ITooltip (the real one cannot be had here): only what the mod calls.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

/** The tooltip being built: each add is a new line. */
@FunctionalInterface
public interface ITooltip {
    void add(Component component);
}
