// Stand-in for Jade's snownee.jade.api.IWailaPlugin (the real one cannot be had here): only what the mod implements.
package snownee.jade.api;

/** A Jade plug-in: register runs on both sides, registerClient on the client only. */
public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
