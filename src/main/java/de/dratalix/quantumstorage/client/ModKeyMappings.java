package de.dratalix.quantumstorage.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Die Tastenbelegungen dieses Mods — gesammelt, damit die Taste auf einen Blick steht
 * und nicht in irgendeinem Handler versteckt ist.
 */
@EventBusSubscriber(modid = "tq_storage", value = Dist.CLIENT)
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
    }
}
