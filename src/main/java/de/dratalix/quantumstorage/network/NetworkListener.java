package de.dratalix.quantumstorage.network;

/**
 * Beobachtet ein Speichernetz.
 */
public interface NetworkListener {

    /** Die Menge eines Eintrags im Netz hat sich geändert. */
    void onNetworkItemChanged(int resourceId, long amount);

    /** Das Netz ist nicht mehr gültig. */
    void onNetworkInvalidated();
}
