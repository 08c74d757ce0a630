// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (the real one cannot be had here): only what the mod calls.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command, where, with which rights, and where its answers go. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final String name;
    private final Entity entity;
    private final Consumer<String> output;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, int permissionLevel, String name,
                              Entity entity, Consumer<String> output) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.name = name;
        this.entity = entity;
        this.output = output;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * The broadcastToAdmins flag is ignored in this stub, and the text only goes to the output; in
     * the game, a true flag also sends the message to the other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        output.accept(message.getString());
    }
}
