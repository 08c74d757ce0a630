// Stand-in for Minecraft's net.minecraft.client.Minecraft (the real one cannot be had here): only what the mod and the stand-in's client parts call.
package net.minecraft.client;

import java.util.function.Function;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client: one per program. The host connects it to its server side by setting {@link #player},
 * {@link #level} and {@link #gameMode} (all built on a ClientPacketListener the host implements), opens
 * menu screens through MenuScreens, feeds keys through {@link #keyboardHandler} and calls {@link #tick()}
 * 20 times a second.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    /** The player of this client, or null before the host joins a world. */
    public LocalPlayer player;
    /** The client's world, or null before the host joins a world. */
    public ClientLevel level;
    /** Clicks in menus go through this; set by the host together with the player. */
    public MultiPlayerGameMode gameMode;
    /** The open screen, or null. */
    public Screen screen;

    private final Window window = new Window(854, 480);
    private final ToastComponent toasts = new ToastComponent(this);
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();

    private Minecraft() {
    }

    /** The client; made on first use. */
    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /**
     * Opens a screen (null closes the open one). The old screen hears removed(), the new one added()
     * and then init with the window's GUI size; held keys are released.
     */
    public void setScreen(Screen guiScreen) {
        Screen old = this.screen;
        if (old != null && guiScreen != old) old.removed();
        this.screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.added();
            KeyMapping.releaseAll();
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: ClientTickEvent.Pre, the open screen's tick, ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    /** Looks up sprites of a texture atlas by name. There are no textures: a sprite is only its name. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return name -> new TextureAtlasSprite(location, name);
    }
}
