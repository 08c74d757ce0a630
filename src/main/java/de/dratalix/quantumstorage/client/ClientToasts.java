package de.dratalix.quantumstorage.client;

import de.dratalix.quantumstorage.network.payload.CraftDonePayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-Einstieg für Benachrichtigungen (Toasts), ausgelöst durch {@code CraftDonePayload}.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientToasts {

    private ClientToasts() {
    }

    /** Zeigt "Auftrag fertig" für ein vom Server gemeldetes Crafting. */
    public static void auftragFertig(CraftDonePayload payload) {
        if (payload.icon().isEmpty()) return;   // ohne Icon keine Anzeige
        Minecraft.getInstance().getToasts().addToast(
                new CraftDoneToast(payload.icon(), payload.menge()));
    }
}
