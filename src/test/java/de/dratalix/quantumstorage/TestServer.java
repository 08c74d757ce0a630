package de.dratalix.quantumstorage;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Starts the host once per test run, the same way the start command does. */
public final class TestServer {
    private static MinecraftServer server;

    private TestServer() {}

    public static synchronized MinecraftServer get() {
        if (server == null) server = Main.startServer();
        return server;
    }

    public static ServerLevel level() {
        return get().overworld();
    }
}
