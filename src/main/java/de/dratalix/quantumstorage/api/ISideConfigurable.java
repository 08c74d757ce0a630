package de.dratalix.quantumstorage.api;

/**
 * Gemeinsamer Schalter fuer alle Maschinen, deren Seiten sich
 * einstellen lassen: ablesen, pruefen, weiterstellen.
 */
public interface ISideConfigurable {

    SideConfig getSideConfig();

    /** Schraubenschluessel auf einer Seite: weiterschalten und ansagen. */
    static net.minecraft.network.chat.Component wrenchCycle(
            net.minecraft.world.level.block.entity.BlockEntity be,
            net.minecraft.core.Direction face, String machineName) {
        // Returns null when there is no face or the block is not configurable, so callers must
        // handle null.
        if (face == null || !(be instanceof ISideConfigurable cfg)) return null;
        cfg.getSideConfig().cycle(face);
        be.setChanged();
        // setChanged marks the block for saving. On the server, cached capability lookups at this
        // position are dropped, so neighbours see the new side mode instead of the old one.
        if (be.getLevel() != null && !be.getLevel().isClientSide())
            be.getLevel().invalidateCapabilities(be.getBlockPos());
        int m = cfg.getSideConfig().get(face);
        return net.minecraft.network.chat.Component.literal("§b[" + machineName + "]§r Seite §e"
                + SideConfig.sideName(face) + "§r gibt jetzt heraus: §e" + SideConfig.name(m));
    }

    /**
     * Erlaubt die Seitenkonfiguration diesen Zugriff?
     *
     * @param side Anfrage von einer Seite (oder null: ohne Seite — darf immer).
     * @param mode die gefragte Zugriffsart, an SideConfig weitergereicht
     */
    static boolean allowed(net.minecraft.world.level.block.entity.BlockEntity be,
                           net.minecraft.core.Direction side, int mode) {
        // A request without a side is always allowed, and so are blocks without side configuration
        // (the last line).
        if (side == null) return true;
        if (be instanceof ISideConfigurable cfg) return cfg.getSideConfig().allows(side, mode);
        return true;
    }
}
