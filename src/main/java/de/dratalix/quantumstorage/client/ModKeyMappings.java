package de.dratalix.quantumstorage.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.dratalix.quantumstorage.init.ModBlockEntities;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Die Tastenbelegungen dieses Mods — gesammelt, damit die Taste auf einen Blick steht
 * und nicht in irgendeinem Handler versteckt ist.
 */
@EventBusSubscriber(modid = "tq_storage", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModKeyMappings {

    /** Eigene Sektion in Einstellungen → Steuerung. */
    public static final String CATEGORY = "key.categories.tq_storage";

    /** Wiki/Handbuch öffnen. */
    public static final KeyMapping OPEN_WIKI = new KeyMapping(
            "key.tq_storage.handbook",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_H,
            CATEGORY);

    private ModKeyMappings() {
    }

    @SubscribeEvent
    static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_WIKI);
        // Die Taste wird jeden Client-Tick auf dem Spiel-Bus abgefragt.
        NeoForge.EVENT_BUS.addListener(ModKeyMappings::onClientTick);
    }

    /** Öffnet das Handbuch, wenn die Taste gedrückt wurde und kein Bildschirm offen ist. */
    static void onClientTick(ClientTickEvent.Post event) {
        while (OPEN_WIKI.consumeClick()) {
            if (Minecraft.getInstance().screen == null) ClientHooks.openWiki();
        }
    }

    /** Die Bestandsanzeige zeichnet ihre Sorte auf die Vorderseite. */
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.STORAGE_MONITOR_BE.get(), StorageMonitorRenderer::new);
    }
}
