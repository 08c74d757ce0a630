// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadHandler (the real one cannot be had here): a payload's handler.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
