package de.dratalix.quantumstorage.client;

import de.dratalix.quantumstorage.client.wiki.WikiScreen;

import net.minecraft.client.Minecraft;

/**
 * Client-Einstiegspunkte, gebündelt in einer eigenen Klasse.
 */
public final class ClientHooks {

    private ClientHooks() {
    }

    /** Öffnet den Wiki-Screen. */
    public static void openWiki() {
        Minecraft.getInstance().setScreen(new WikiScreen());
    }
}
