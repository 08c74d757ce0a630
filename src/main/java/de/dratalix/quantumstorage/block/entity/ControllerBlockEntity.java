/*
 * Runs one storage-network controller. On each server tick it finds the network at its position
 * and, if it is that network's primary controller, charges a base load plus a per-device cost. It
 * sets a display status from the result. Costs are counted in thousandths of an FE, so fractional
 * charges carry over between ticks and only whole FE are drained from the network. The status, the
 * stored energy and the cost remainder go to NBT, and the status feeds the chat readout. onLoad
 * and setRemoved add and remove the node through NetworkManager, on the server side only.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.energy.ControllerEnergy;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Herzstück eines Speichernetzes.
 */
public class ControllerBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {
    /** 
     * Anzeige-Zustand mit Beschriftung und Grund.
     */
    public enum Status {
        /**
         * label is the coloured headline shown after "Status:"; reason is added in parentheses
         * only when it is non-empty, so ONLINE shows none.
         */
        ONLINE("§aONLINE", ""),
        NO_POWER("§cOFFLINE", "§ckein Strom"),
        OVERLOADED("§cOFFLINE", "§czu viele Geraete"),
        NO_NETWORK("§7KEIN NETZ", "§7nicht verbunden");

        public final String label;
        public final String reason;
        Status(String l, String r) { this.label = l; this.reason = r; }
    }

    private final int tier;
    private final long maxStorageUnits;
    private final ControllerEnergy energy;

    /** Bruchteil der Tick-Kosten in Milli-FE, bleibt über Ticks erhalten. */
    private int costRemainderMilli = 0;

    /**
     * Holds NO_NETWORK until a tick or an NBT load sets another value.
     */
    private Status status = Status.NO_NETWORK;

    public ControllerBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.CONTROLLER_BE.get(), pos, state);
        this.tier = TierStats.clamp(tier);
        // Capacity grows linearly with the clamped tier, for example tier 3 gives 3,000,000 units;
        // the long cast makes the multiplication run in long.
        this.maxStorageUnits = (long) this.tier * 1_000_000L;
        this.energy = new ControllerEnergy(TierStats.energyCapacity(this.tier), TierStats.energyTransferRate(this.tier));
    }

    public int getTier() {
        return tier;
    }

    public long getMaxStorageUnits() {
        return maxStorageUnits;
    }

    public ControllerEnergy getEnergyStorage() {
        return energy;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isOnline() {
        return status == Status.ONLINE;
    }

    @Override
    public String getNodeType() {
        return "controller";
    }

    // --- Ticking ---------------------------------------------------------------

    /** Läuft jeden Tick auf dem Server. Nur der Primär-Controller eines Netzes bucht Strom ab. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ControllerBlockEntity be) {
        StorageNetwork net = NetworkManager.networkAt(level, pos);
        if (net == null) {
            be.setStatus(Status.NO_NETWORK);
            return;
        }
        // Nur einer der Controller im Verbund entscheidet — sonst zahlen mehrere doppelt.
        if (!net.isPrimaryController(pos)) {
            return;
        }
        if (net.isOverloaded()) {
            be.setStatus(Status.OVERLOADED);
            return;
        }
        if (!TierStats.energyEnabled()) {
            be.setStatus(Status.ONLINE);
            return;
        }

        int devices = net.getDeviceCount();
        if (devices <= 0) {
            // With no devices, no idle load is charged, and any carried fraction of an FE is
            // dropped.
            be.costRemainderMilli = 0;
            be.setStatus(Status.ONLINE);
            return;
        }

        /* 
         * Verbrauch = Grundlast + Geräte-Anteil. Je mehr Geräte am Netz, desto mehr
         * Strom zieht der Pool.
         */
        be.costRemainderMilli += TierStats.idleMilli()
                + devices * TierStats.energyPerDeviceMilli(be.tier);
        // For example, if idleMilli were 200 and the per-device cost 300, three devices add 1100:
        // fullCost 1, remainder 100. The next tick reaches 1200: fullCost 1, remainder 200.
        int fullCost = be.costRemainderMilli / 1000;
        be.costRemainderMilli %= 1000;

        // Until the carried cost reaches a whole FE, nothing is drained and the network counts as
        // online.
        if (fullCost <= 0) {
            be.setStatus(Status.ONLINE);
            return;
        }

        // Anything short of fullCost sets NO_POWER. The remainder was already reduced, so the
        // unpaid part is not charged again on the next tick.
        int actuallyDrained = net.drainEnergy(fullCost);
        be.setStatus(actuallyDrained >= fullCost ? Status.ONLINE : Status.NO_POWER);
    }

    private void setStatus(Status s) {
        // Marks the block dirty only on a real transition, not on every tick.
        if (status != s) {
            status = s;
            setChanged();
        }
    }

    /** Aktueller Verbrauch pro Tick in lesbarer Form (für Anzeigen). */
    public String describeDrain(StorageNetwork net) {
        // Repeats the tick formula without the carried remainder, giving the per-tick cost before
        // rounding. Unlike serverTick it ignores energyEnabled and the primary-controller check.
        int devices = net == null ? 0 : net.getDeviceCount();
        if (devices <= 0) {
            return TierStats.formatMilli(0);
        }
        int milli = TierStats.idleMilli() + devices * TierStats.energyPerDeviceMilli(tier);
        return TierStats.formatMilli(milli);
    }

    // --- Lifecycle -------------------------------------------------------------

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server copy registers; client-side instances never join a network.
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeAdded(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        // Unregisters before super.setRemoved, while level and worldPosition are still set.
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    // --- NBT -------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The status is stored by constant name, so loadAdditional can map it back with valueOf.
        tag.putString("Status", status.name());
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putInt("CostRemainder", costRemainderMilli);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key keeps the current status; an unknown name falls back to NO_NETWORK instead
        // of failing the load.
        if (tag.contains("Status")) {
            try {
                status = Status.valueOf(tag.getString("Status"));
            } catch (IllegalArgumentException ex) {
                status = Status.NO_NETWORK;
            }
        }
        // A missing Energy key reads as 0, so an old or empty tag loads with an empty buffer.
        energy.setStored(tag.getInt("Energy"));
        // Clamped so that a stored negative value cannot lower the next tick's charge.
        costRemainderMilli = Math.max(0, tag.getInt("CostRemainder"));
    }

    // --- IStatusProvider -------------------------------------------------------

    @Override
    public Component getStatusMessage() {
        // Without a level the network cannot be looked up, so only the tier and an unknown status
        // are shown.
        if (level == null) {
            return Component.literal("§b[Quantum Controller T" + tier + "]§r Status: §7unbekannt");
        }
        StorageNetwork net = NetworkManager.networkAt(level, worldPosition);
        
        String header = "§b[Quantum Controller T" + tier + "]§r Status: " + status.label
                + (status.reason.isEmpty() ? "" : " §7(" + status.reason + "§7)");
        if (net == null) {
            return Component.literal(header);
        }

        int devices = net.getDeviceCount();
        int limit = net.getDeviceLimit();
        // The device count turns red once it exceeds the network's limit.
        String devColor = devices > limit ? "§c" : "§e";

        MutableComponent line1 = Component.literal(header
                + " §r| Geraete: " + devColor + devices + "§7/§e" + limit
                + " §r| Nodes: §e" + net.getNodeCount()
                + " §r| Sorten: §e" + net.getItemTypeCount());

        MutableComponent line2;
        if (TierStats.energyEnabled()) {
            line2 = Component.literal("§7Strom: §e" + net.getStoredEnergy()
                    + "§7/§e" + net.getEnergyCapacity() + " FE"
                    + " §7| Verbrauch: §e" + describeDrain(net) + " FE/t");
        } else {
            line2 = Component.literal("§7Energie ist in der Config abgeschaltet.");
        }

        // The two lines are joined with a literal newline.
        MutableComponent out = line1.copy().append(Component.literal("\n")).append(line2);
        // The upgrade hint is appended only while this controller reports OVERLOADED.
        if (status == Status.OVERLOADED) {
            out = out.copy().append(Component.literal(
                    "\n§cZu viele Geraete am Netz. Controller aufruesten oder einen zweiten setzen."));
        }
        return out;
    }
}
