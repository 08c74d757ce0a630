package de.dratalix.quantumstorage.compat.jade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Anzeigeseite von Jade (nur auf dem Client): liest den vom
 * {@link JadeStatusDaten} gelieferten Status-Text und zerlegt ihn in Zeilen.
 */
public enum JadeStatusAnzeige implements IBlockComponentProvider {
    INSTANCE;

    @Override
    public ResourceLocation getUid() {
        return JadeStatusDaten.UID;
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // An absent or empty status text adds no tooltip lines, so blocks without a status show
        // nothing extra.
        String roh = accessor.getServerData().getString(JadeStatusDaten.SCHLUESSEL);
        if (roh == null || roh.isEmpty()) {
            return;
        }
        for (String zeile : zerlege(roh)) {
            tooltip.add(Component.literal(zeile));
        }
    }

    /**
     * Zerlegt den Status-Text an {@code |} und an Zeilenumbruechen. Ein vorangestelltes
     * Titel-Praefix ({@code [...]}) wird entfernt, ebenso alles ab der mit
     * {@code §8(} beginnenden Hinweiszeile.
     *
     * @param roh der rohe Status-Text aus den Server-Daten
     * @return die bereinigten Anzeigezeilen in Segment-Reihenfolge
     */
    static List<String> zerlege(String roh) {
        String text = roh;
        // The first ']' anywhere in the text ends the title prefix, e.g. "[Terminal] A | B"
        // becomes " A | B".
        int praefixEnde = text.indexOf(']');
        // The prefix is only cut when the text starts with '§' or '['. Otherwise a ']' inside the
        // content stays.
        if ((text.startsWith("§") || text.startsWith("[")) && praefixEnde >= 0) {
            text = text.substring(praefixEnde + 1);
        }
        // Everything from the first "§8(" on is dropped, including any segments after it.
        int hinweis = text.indexOf("§8(");
        if (hinweis >= 0) {
            text = text.substring(0, hinweis);
        }
        List<String> zeilen = new ArrayList<>();
        // Split at "|" and at line breaks. Empty segments such as those from "A||B" are filtered
        // out below, so they yield no blank lines.
        for (String segment : text.split("[|\n]")) {
            String bereinigt = segment.trim();
            // Reset codes are stripped repeatedly and trimmed each time, e.g. "§r §rX§r" becomes
            // "X".
            while (bereinigt.startsWith("§r")) {
                bereinigt = bereinigt.substring(2).trim();
            }
            while (bereinigt.endsWith("§r")) {
                bereinigt = bereinigt.substring(0, bereinigt.length() - 2).trim();
            }
            if (!bereinigt.isEmpty()) {
                zeilen.add(bereinigt);
            }
        }
        return zeilen;
    }
}
