package de.dratalix.quantumstorage.api;

import net.minecraft.network.chat.Component;

/**
 * Bloecke, die auf Nachfrage (Schraubenschluessel) melden, was gerade
 * los ist.
 */
public interface IStatusProvider {
    Component getStatusMessage();

    /**
     * Einstellen per Schraubenschluessel ohne Seitenangabe.
     * Standard: NULL — nichts eingestellt, keine eigene Meldung.
     */
    default Component onWrenchAdjust() { return null; }

    /**
     * Einstellen per Schraubenschluessel an einer bestimmten Seite.
     * Standard: faellt auf die Variante ohne Seite zurueck.
     */
    default Component onWrenchAdjust(net.minecraft.core.Direction face) {
        // Implementations that override only the sideless variant still answer for every face.
        // Null means nothing was adjusted and there is no message.
        return onWrenchAdjust();
    }
}
