/*
 * Runs on the server side of Jade and copies the plain text of a block entity's status message
 * into the data tag that Jade sends to the client. JadeStatusAnzeige reads it back under the same
 * key. shouldRequestData limits requests to blocks whose entity is an IStatusProvider, and
 * appendServerData checks the type again before writing.
 */
package de.dratalix.quantumstorage.compat.jade;

import de.dratalix.quantumstorage.api.IStatusProvider;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;

/**
 * Serverseite von Jade: legt fuer alle {@link IStatusProvider}-Bloecke die
 * Status-Meldung als Text in die mitgeschickten Server-Daten.
 */
public enum JadeStatusDaten implements IServerDataProvider<BlockAccessor> {
    INSTANCE;

    /** Schluessel im Server-Daten-Tag unter dem der Status-Text liegt. */
    public static final String SCHLUESSEL = "tq_status";

    /** Registrierungs-UID; identisch mit {@link JadeStatusAnzeige#getUid()}. */
    static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("tq_storage", "status");

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public boolean shouldRequestData(BlockAccessor accessor) {
        // A block without an entity fails the instanceof test, so Jade requests no data for it.
        return accessor.getBlockEntity() instanceof IStatusProvider;
    }

    @Override
    public void appendServerData(CompoundTag tag, BlockAccessor accessor) {
        BlockEntity entity = accessor.getBlockEntity();
        // The pattern both tests the type and binds the provider; a null entity also returns here
        // without writing.
        if (!(entity instanceof IStatusProvider provider)) {
            return;
        }
        Component meldung = provider.getStatusMessage();
        // With no message the key stays absent, and the client then reads an empty string and adds
        // no lines.
        if (meldung == null) {
            return;
        }
        String text = meldung.getString();
        // Empty text is skipped as well, so the client sees the same missing key as when there is
        // no message at all.
        if (!text.isEmpty()) {
            tag.putString(SCHLUESSEL, text);
        }
    }
}
