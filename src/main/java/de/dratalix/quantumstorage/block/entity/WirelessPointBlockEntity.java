package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.WirelessPointBlock;
import de.dratalix.quantumstorage.gui.TerminalMenu;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.AnkerAufgaben;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Kabelloser Zugangspunkt.
 *
 * <p>Ein Netz-Knoten, über den Spieler in Reichweite den Netz-Bildschirm
 * öffnen können. Ein offenes Fenster kostet laufend Energie.
 *
 * <p>Die Dimensions-Variante ({@code istUeberDimensionen}) erreicht jede Welt
 * und hält die Chunks des Netzes geladen.
 */
public class WirelessPointBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {

    private final int tier;

    /** Höchstzahl an Chunks, die ein Dimensions-Punkt für sein Netz hält. */
    public static final int MAX_CHUNKS = 64;

    public WirelessPointBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.WIRELESS_POINT_BE.get(), pos, state);
        // The tier goes through TierStats.clamp before it is used for range, drain and menu data.
        this.tier = TierStats.clamp(tier);
    }

    public int getTier() {
        return tier;
    }

    /** Dimensions-Zugangspunkt: erreicht jede Welt. */
    public boolean istUeberDimensionen() {
        return getBlockState().getBlock() instanceof WirelessPointBlock w && w.istUeberDimensionen();
    }

    /** Reichweite in Bloecken. Bei Dimensions-Punkten unerheblich (ueberall). */
    public int getRange() {
        return TierStats.wirelessRange(tier);
    }

    /** Liegt die Position in Reichweite dieses Punkts? (Welt-Gleichheit gilt als Voraussetzung.) */
    public boolean inRange(double x, double y, double z) {
        // A dimension point counts every position as in range, whatever the coordinates.
        if (istUeberDimensionen()) {
            return true;
        }
        // Distance is measured from the block centre and compared squared to avoid a square root.
        // Example: with range 16, dx 10, dy 0 and dz 12 give 244, which is at most 256, so the
        // position is in range.
        double dx = x - (worldPosition.getX() + 0.5);
        double dy = y - (worldPosition.getY() + 0.5);
        double dz = z - (worldPosition.getZ() + 0.5);
        double r = getRange();
        return dx * dx + dy * dy + dz * dz <= r * r;
    }

    /** Bequemer: prueft Welt UND Reichweite gegen einen Spieler. */
    public boolean inRange(Player player) {
        if (istUeberDimensionen()) {
            return true;
        }
        // A player in another world is never in range of a normal point. The level check compares
        // references.
        return player.level() == level && inRange(player.getX(), player.getY(), player.getZ());
    }

    // ----------------------------------------------------------------- Anker

    /** Die Chunks, die dieser Punkt zwangsgeladen haelt. */
    private LongSet gehaltene = null;

    /** Hat das Netz mehr als {@link #MAX_CHUNKS} Chunks? */
    private boolean zuGross = false;

    /** Wird wegen der Netzgroesse nur der eigene Chunk gehalten? */
    public boolean ankerZuGross() {
        return zuGross;
    }

    /** Wie viele Chunks dieser Punkt im Spiel haelt (fuer die Anzeige). */
    public int gehalteneChunks() {
        // Before the first anchor update the held set is null, which counts as 0.
        return gehaltene == null ? 0 : gehaltene.size();
    }

    /**
     * Zieht die geforderte Menge der Chunks des Netzes nach.
     *
     * <p>Gefahrlos jedes Mal abrufbar: was schon gehalten wird, wird nicht neu
     * geladen — gearbeitet wird nur bei Veraenderung.
     */
    public void ankerAktualisieren(StorageNetwork network) {
        // Chunks are forced only on a server level. A client or a missing level does nothing here.
        if (!(level instanceof net.minecraft.server.level.ServerLevel server)) {
            return;
        }
        // A point that is not a dimension point holds no chunks and releases any it still holds.
        if (!istUeberDimensionen()) {
            ankerLoesen();
            return;
        }

        LongSet soll = new LongOpenHashSet();
        // The point's own chunk is always wanted. Node chunks that repeat collapse in the set.
        soll.add(ChunkPos.asLong(worldPosition));
        for (BlockPos p : network.getNodes()) {
            soll.add(ChunkPos.asLong(p));
        }

        // Ueberschreitet das Netz das Limit, bleibt nur der eigene Chunk.
        zuGross = soll.size() > MAX_CHUNKS;
        // Exactly 64 chunks are still allowed. From 65 on, only the point's own chunk remains
        // wanted.
        if (zuGross) {
            soll.clear();
            soll.add(ChunkPos.asLong(worldPosition));
        }

        if (gehaltene == null) {
            gehaltene = new LongOpenHashSet();
        }

        // Chunks to drop are collected first, because removing from gehaltene while iterating over
        // it would break the loop.
        LongArrayList weg = new LongArrayList();
        for (long c : gehaltene) {
            if (!soll.contains(c)) weg.add(c);
        }
        for (long c : weg) {
            ChunkPos cp = new ChunkPos(c);
            server.setChunkForced(cp.x, cp.z, false);
            gehaltene.remove(c);
        }

        for (long c : soll) {
            // Only chunks not yet held get forced. A repeated call for an unchanged network forces
            // nothing.
            if (gehaltene.contains(c)) continue;
            ChunkPos cp = new ChunkPos(c);
            server.setChunkForced(cp.x, cp.z, true);
            gehaltene.add(c);
        }
    }

    /** Laesst jeden Chunk wieder frei. Ohne das bliebe ein entferntes Netz fuer immer geladen. */
    public void ankerLoesen() {
        // With nothing held this returns early, and a null set stays null.
        if ((gehaltene == null || gehaltene.isEmpty())) return;
        if (level instanceof net.minecraft.server.level.ServerLevel server) {
            for (long c : gehaltene) {
                ChunkPos cp = new ChunkPos(c);
                server.setChunkForced(cp.x, cp.z, false);
            }
        }
        gehaltene.clear();
        zuGross = false;
    }

    // ------------------------------------------------------------ Netz-Rolle

    @Override
    public String getNodeType() {
        return "wireless";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeAdded(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        // Erst die Chunks freigeben und die Anker-Aufgaben vergessen,
        // dann beim Netz abmelden.
        ankerLoesen();
        AnkerAufgaben.vergessen(worldPosition);
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    // ----------------------------------------------------------- Interaktion

    /**
     * Oeffnet den Netz-Bildschirm. Voraussetzungen: Controller im Netz, Strom,
     * Reichweite und Rechte am Netz.
     *
     * @return {@code null} bei Erfolg, sonst die Fehlermeldung fuer den Spieler
     */
    public String openMenu(net.minecraft.server.level.ServerPlayer player) {
        if (level == null) {
            return "keine Welt";
        }
        StorageNetwork network = NetworkManager.networkAt(level, worldPosition);
        // The checks run in this order, and the first failing one sets the message the player
        // sees.
        if (network == null || network.getControllerCount() == 0) {
            return "Kein Controller im Netz";
        }
        if (!network.isOnline()) {
            return "Das Netz hat keinen Strom";
        }
        if (!inRange(player)) {
            return "Zu weit weg (" + getRange() + " Bloecke)";
        }
        // Ohne eines der beiden Rechte gibt es kein Fenster.
        if (!de.dratalix.quantumstorage.api.Sicherheit.darf(
                network, level, player, de.dratalix.quantumstorage.api.Rechte.ENTNEHMEN)
                && !de.dratalix.quantumstorage.api.Sicherheit.darf(
                network, level, player, de.dratalix.quantumstorage.api.Rechte.EINLAGERN)) {
            return "Du hast an diesem Netz keine Rechte";
        }

        BlockPos pos = worldPosition;
        ResourceKey<Level> welt = level.dimension();
        String titel = istUeberDimensionen() ? "Dimensions-Terminal" : "Funk-Terminal T" + tier;
        // The buffer carries tier, position and world in this order, and the reading side must use
        // the same order. The server-side menu gets the same three values directly.
        player.openMenu(new SimpleMenuProvider(
                (windowId, playerInv, p) -> new TerminalMenu(windowId, playerInv, tier, pos, welt),
                Component.literal(titel)), buffer -> {
            buffer.writeInt(tier);
            buffer.writeBlockPos(pos);
            buffer.writeResourceKey(welt);
        });
        // Null means the menu was opened. Any other return value is a message for the player.
        return null;
    }

    // ----------------------------------------------------------------- Anzeige

    @Override
    public Component getStatusMessage() {
        StorageNetwork network = level == null ? null : NetworkManager.networkAt(level, worldPosition);
        String netz = network == null
                ? "§ckein Netz"
                : (network.isOnline() ? "§averbunden" : "§cNetzwerk steht");
        if (istUeberDimensionen()) {
            String anker = zuGross
                    ? "§cNetz zu gross (ueber " + MAX_CHUNKS + " Chunks) - nur der eigene Chunk wird gehalten"
                    : "§e" + gehalteneChunks() + " Chunks§r werden geladen gehalten";
            return Component.literal("§d[Dimensions-Zugangspunkt]§r Reichweite: §eunbegrenzt, jede Welt §r"
                    + "| Anker: " + anker + " §r"
                    + "| Offenes Fenster kostet: §e" + TierStats.dimensionDrainPerSecond() + " FE/s §r"
                    + "| Netz: " + netz + " §8(Funk-Terminal in die Hand, Rechtsklick hierauf koppelt es)");
        }
        return Component.literal("§b[Funk-Zugangspunkt T" + tier + "]§r Reichweite: §e"
                + getRange() + " Bloecke §r"
                + "| Offenes Fenster kostet: §e" + TierStats.wirelessDrainPerSecond(tier) + " FE/s §r"
                + "| Netz: " + netz
                + " §8(Funk-Terminal in die Hand, Rechtsklick hierauf koppelt es)");
    }
}
