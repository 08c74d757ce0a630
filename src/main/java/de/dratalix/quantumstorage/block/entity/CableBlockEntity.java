/*
 * Holds up to three independent channels (item, energy, fluid) whose presence and tier come from
 * the block state, plus an energy buffer and a fluid tank sized by those tiers. applyTiers keeps
 * the buffers matched to the state and runs before every use: in the constructor, setBlockState,
 * the getters, each tick, onLoad and loading. Each server tick pushes stored energy into
 * neighbouring non-cable devices. Every second tick it also evens out energy with neighbouring
 * cables and fluid with neighbouring handlers by fill fraction. The item channel only decides
 * network membership, and the wrench pulls out one channel at a time as an item.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.CableBlock;
import de.dratalix.quantumstorage.energy.BufferEnergy;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Kabel-Blockentity. Trägt drei unabhängige Stränge (Item/Energie/Flüssigkeit)
 * und je einen Energie-/Fluid-Puffer. Pro Tick:
 * <ul>
 *   <li>Energie: Puffer raus in Geräte an dieser Seite ({@link #pushEnergy})
 *       UND unter den Kabeln ausgleichen ({@link #spreadEnergy}).</li>
 *   <li>Flüssigkeit: nur nächste-Nachbarschaft-Ausgleich ({@link #moveFluid}).</li>
 * </ul>
 * Items werden hier nicht geschoben.
 */
public class CableBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {

    /** Das Kabel-Netz wird alle 2 Ticks abgeglichen. */
    private static final int SPREAD_INTERVAL = 2;

    /**
     * Starts with placeholder limits of 1/1. The constructor's applyTiers replaces them because
     * the tier fields start at -1, so the first comparison fails for any tier the state reports
     * other than -1.
     */
    private final BufferEnergy energy = new BufferEnergy(1, 1);
    private final FluidTank tank = new FluidTank(1);
    /** Welche Stufe Puffer/Limits momentan haben (-1 = noch ungesetzt). */
    private int energyTier = -1;
    private int fluidTier = -1;
    /**
     * Counts ticks since the last neighbour balancing. With SPREAD_INTERVAL 2 it goes 1 (no
     * spread), then 2 (spread, reset to 0), so balancing runs on every second tick.
     */
    private int sinceSpread = 0;

    public CableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CABLE_BE.get(), pos, state);
        // Sizes the buffers for the initial state straight away, so a freshly created cable
        // already has its real limits before the first tick or load.
        applyTiers(state);
    }

    // ===================== Strang-Zugriff =====================

    public boolean hasItemChannel() {
        return CableBlock.hasItems(getBlockState());
    }

    public boolean hasEnergyChannel() {
        return CableBlock.energyTier(getBlockState()) > 0;
    }

    public boolean hasFluidChannel() {
        return CableBlock.fluidTier(getBlockState()) > 0;
    }

    /** Lokaler Energie-Puffer dieses Kabels. */
    public BufferEnergy getEnergyStorage() {
        // Re-applies the tiers before handing the buffer out, so outside callers see limits
        // matching the current state even if no tick has run since a state change.
        applyTiers(getBlockState());
        return energy;
    }

    /** Lokaler Fluessigkeits-Puffer dieses Kabels. */
    public FluidTank getFluidTank() {
        applyTiers(getBlockState());
        return tank;
    }

    @Override
    public void setBlockState(BlockState state) {
        super.setBlockState(state);
        // A state change, such as removing a channel with the wrench, resizes the buffers
        // immediately instead of waiting for the next tick.
        applyTiers(state);
    }

    /** Stellt Puffer/Durchsatz auf die Stufe des Kabels; leert nur bei echtem Stufenwechsel. */
    private void applyTiers(BlockState state) {
        int newEnergy = CableBlock.energyTier(state);
        int newFluid = CableBlock.fluidTier(state);
        // The early return is what keeps the buffer contents across the many repeated calls from
        // getters and ticks; only a real tier change reaches the code below.
        if (newEnergy == energyTier && newFluid == fluidTier) {
            return;
        }
        energyTier = newEnergy;
        fluidTier = newFluid;
        // A tier of 0 or less means the channel is absent, and then the stored energy is zeroed.
        // What happens to energy above a smaller new limit is left to BufferEnergy.setLimits.
        if (newEnergy > 0) {
            energy.setLimits(TierStats.cableBuffer(newEnergy), TierStats.cableThroughput(newEnergy));
        } else {
            energy.setLimits(1, 1); // egal, der Strang ist eh aus
            energy.setStored(0);
        }
        if (newFluid > 0) {
            tank.setCapacity(TierStats.fluidBuffer(newFluid));
        } else {
            // A missing fluid channel gets a 1 mB tank that is explicitly emptied, so no fluid
            // survives removal of the channel.
            tank.setCapacity(1);
            tank.setFluid(FluidStack.EMPTY);
        }
    }

    private int energyThroughput() {
        // Clamps the tier to at least 1 so the stats lookup never receives 0 or -1. The callers
        // only run when the tier is already above 0.
        return TierStats.cableThroughput(Math.max(1, energyTier));
    }

    private int fluidThroughput() {
        return TierStats.fluidThroughput(Math.max(1, fluidTier));
    }

    // ===================== Tick: Energie & Fluid =====================

    public static void serverTick(Level level, BlockPos pos, BlockState state, CableBlockEntity be) {
        // Uses the state handed to the ticker, so the buffers match it before any transfer in this
        // tick.
        be.applyTiers(state);
        // The counter is pre-incremented, so the value that reaches SPREAD_INTERVAL triggers the
        // spread and is reset right away.
        boolean spreadNow = ++be.sinceSpread >= SPREAD_INTERVAL;
        if (spreadNow) {
            be.sinceSpread = 0;
        }
        if (be.energyTier > 0) {
            be.pushEnergy(level, pos);
            if (spreadNow) {
                be.spreadEnergy(level, pos);
            }
        }
        // Fluid has no per-tick push; it only moves on spread ticks, through neighbour balancing.
        if (be.fluidTier > 0 && spreadNow) {
            be.moveFluid(level, pos);
        }
    }

    /** Schiebt gespeicherten Strom in Geraete an den 6 Seiten (nur den, den wir führen). */
    private void pushEnergy(Level level, BlockPos pos) {
        // The local available value tracks what remains, so the loop stops once the buffer is
        // drained. The throughput limit applies per side, not per tick: with 500 stored and a
        // limit of 200, three receivers get 200, 200 and 100.
        int available = energy.getEnergyStored();
        if (available <= 0) {
            return;
        }
        int limit = energyThroughput();
        for (Direction dir : Direction.values()) {
            if (available <= 0) {
                break;
            }
            BlockPos side = pos.relative(dir);
            // Andere Kabel nicht direkt fuettern - gleichmaessig geht ueber spreadEnergy.
            if (level.getBlockEntity(side) instanceof CableBlockEntity) {
                continue;
            }
            // The capability is queried on the neighbour's face that points back at this cable,
            // hence the opposite direction.
            IEnergyStorage target = level.getCapability(Capabilities.EnergyStorage.BLOCK, side, dir.getOpposite());
            if (target == null || !target.canReceive()) {
                continue;
            }
            // The target receives first, and then exactly the accepted amount is extracted from
            // the buffer, so energy is never lost or duplicated on a partial accept.
            int moved = target.receiveEnergy(Math.min(available, limit), false);
            if (moved > 0) {
                energy.extractEnergy(moved, false);
                available -= moved;
                setChanged();
            }
        }
    }

    /**
     * Ausgleich: Kabel schieben Strom zum leereren
     * Nachbar-Kabel, bis die Fuellstaende zusammenlaeufen. Die einzelne Bewegung
     * ist auf die Hälfte des Unterschieds begrenzt -> kein Flackern, konvergiert
     * ueber viele Ticks. Erzeugt KEINEN Strom, nur Umverteilung im Kabel.
     */
    private void spreadEnergy(Level level, BlockPos pos) {
        int mine = energy.getEnergyStored();
        if (mine <= 0) {
            return;
        }
        // Gaps below the threshold are ignored to stop back-and-forth moves. A 10000 FE buffer
        // gives 200, while a 500 FE buffer would give 10, so the minimum of 16 applies.
        int threshold = Math.max(16, energy.getMaxEnergyStored() / 50); // min. 2% Unterschied
        for (Direction dir : Direction.values()) {
            if (!(level.getBlockEntity(pos.relative(dir)) instanceof CableBlockEntity neighbour)
                    || !neighbour.hasEnergyChannel()) {
                continue;
            }
            int theirs = neighbour.energy.getEnergyStored();
            int gap = mine - theirs;
            if (gap < threshold) {
                continue;
            }
            // Offering half the gap makes both sides meet in the middle. With mine 1000 and theirs
            // 400 the gap is 600, the offer is 300, and both end at 700 if the neighbour has room.
            int room = neighbour.energy.receiveEnergy(gap / 2, true); // simuliert, wie viel der Nachbar nimmt
            if (room <= 0) {
                continue;
            }
            // The extraction may return less than room, so the neighbour only receives what was
            // actually taken, and any part it refuses is put back into this buffer.
            int taken = energy.extractEnergy(room, false);
            int added = neighbour.energy.receiveEnergy(taken, false);
            if (added < taken) {
                energy.receiveEnergy(taken - added, false);  // Rest zurueck (sollte selten sein)
            }
            if (added > 0) {
                neighbour.setChanged();
            }
            // Lowering mine by the amount moved means later sides compare against the reduced
            // level, so one tick cannot hand out more than this cable holds.
            mine -= added;
            if (mine <= 0) {
                break;
            }
        }
    }

    /** Gesamt-Fuellgrad 0.0-1.0 eines Fluid-Handlers, oder -1 wenn er keine Kapazitaet hat. */
    private static double fillOf(IFluidHandler handler) {
        // Summing in long keeps the totals from overflowing int when a handler has many large
        // tanks.
        long amount = 0;
        long capacity = 0;
        for (int i = 0; i < handler.getTanks(); i++) {
            amount += handler.getFluidInTank(i).getAmount();
            capacity += handler.getTankCapacity(i);
        }
        // Returns the ratio across all tanks; 1000 mB in one 4000 mB tank plus an empty 4000 mB
        // tank gives 1000/8000 = 0.125. A capacity of 0 yields -1, which the caller skips.
        return capacity <= 0 ? -1 : (double) amount / (double) capacity;
    }

    /**
     * Gleicht den Fuellstand mit direkten Nachbarn an, relativ zur Tankgroesse
     * (klein zu klein, gross zu gross). Fliesst immer vom volleren zum leereren.
     */
    private void moveFluid(Level level, BlockPos pos) {
        // Fill fractions are compared instead of amounts, so a small cable tank and a large
        // machine tank balance by ratio rather than by millibuckets.
        double mineFill = fillOf(tank);
        final double SCHWELLE = 0.02; // < 2% Unterschied -> nicht zappeln
        for (Direction dir : Direction.values()) {
            IFluidHandler other = level.getCapability(Capabilities.FluidHandler.BLOCK, pos.relative(dir), dir.getOpposite());
            if (other == null) {
                continue;
            }
            double theirFill = fillOf(other);
            if (theirFill < 0) {
                continue;
            }
            // A difference must exceed 0.02. With mine 0.50 and theirs 0.45 the gap is 0.05, so
            // this cable gives; at 0.49 against 0.50 nothing moves.
            if (mineFill - theirFill > SCHWELLE) {
                give(other, mineFill - theirFill);
            } else if (theirFill - mineFill > SCHWELLE) {
                take(other, theirFill - mineFill);
            }
            // Recomputed after each side, so the next neighbour is compared against the level left
            // by the previous move.
            mineFill = fillOf(tank); // nach der Bewegung neuer Stand
        }
    }

    /** Gibt relativ viel Fluessigkeit nach {@code other} ab, bis die Fuellstände angeglichen sind. */
    private void give(IFluidHandler other, double gap) {
        if (tank.isEmpty()) {
            return;
        }
        // Half the fraction gap is scaled by this cable's own capacity and capped by throughput.
        // With a capacity of 1000 and a gap of 0.3 it wants 150 mB.
        int wanted = (int) Math.min(fluidThroughput(), (gap / 2.0) * tank.getCapacity());
        if (wanted <= 0) {
            return;
        }
        FluidStack offer = tank.getFluid().copyWithAmount(wanted);
        // Simulating first means only what the neighbour can accept is drained. The executed fill
        // may still take less, and the remainder is refilled into this tank.
        int room = other.fill(offer, IFluidHandler.FluidAction.SIMULATE);
        if (room <= 0) {
            return;
        }
        FluidStack taken = tank.drain(room, IFluidHandler.FluidAction.EXECUTE);
        if (taken.isEmpty()) {
            return;
        }
        int added = other.fill(taken, IFluidHandler.FluidAction.EXECUTE);
        if (added < taken.getAmount()) {
            tank.fill(taken.copyWithAmount(taken.getAmount() - added), IFluidHandler.FluidAction.EXECUTE);
        }
        if (added > 0) {
            setChanged();
        }
    }

    /** Zieht relativ viel Fluessigkeit vom volleren Nachbarn, skaliert mit der eigenen Groesse. */
    private void take(IFluidHandler other, double gap) {
        int space = tank.getSpace();
        if (space <= 0) {
            return;
        }
        // The +1 guarantees at least 1 mB even when half the gap times capacity is below 1. With a
        // capacity of 1000 and a gap of 0.03, 15 + 1 = 16 mB is wanted, capped by throughput and
        // free space.
        int wanted = (int) Math.min(Math.min(fluidThroughput(), space), (gap / 2.0) * tank.getCapacity() + 1.0);
        if (wanted <= 0) {
            return;
        }
        // Leerer Tank? beliebige Sorte abziehen; sonst gezielt unsere Sorte.
        FluidStack pulled = tank.isEmpty()
                ? other.drain(wanted, IFluidHandler.FluidAction.SIMULATE)
                : other.drain(tank.getFluid().copyWithAmount(wanted), IFluidHandler.FluidAction.SIMULATE);
        if (pulled.isEmpty()) {
            return;
        }
        // The simulated fill checks that the pulled fluid fits this tank. Only that amount is then
        // really drained, and any part the tank refuses is filled back into the neighbour.
        int fits = tank.fill(pulled, IFluidHandler.FluidAction.SIMULATE);
        if (fits <= 0) {
            return;
        }
        FluidStack real = other.drain(pulled.copyWithAmount(fits), IFluidHandler.FluidAction.EXECUTE);
        if (real.isEmpty()) {
            return;
        }
        int added = tank.fill(real, IFluidHandler.FluidAction.EXECUTE);
        if (added < real.getAmount()) {
            other.fill(real.copyWithAmount(real.getAmount() - added), IFluidHandler.FluidAction.EXECUTE);
        }
        if (added > 0) {
            setChanged();
        }
    }

    // ===================== Status (Schraubenschluessel) =====================

    @Override
    public Component getStatusMessage() {
        // The network is only looked up when a level is set; a null result shows as no network,
        // but only if the item channel exists.
        StorageNetwork network = level == null ? null : NetworkManager.networkAt(level, worldPosition);
        getBlockState();
        StringBuilder straenge = new StringBuilder();
        if (hasItemChannel()) {
            straenge.append("Items");
        }
        if (energyTier > 0) {
            if (straenge.length() > 0) {
                straenge.append(" + ");
            }
            straenge.append("Strom T").append(energyTier)
                    .append(" (").append(energy.getEnergyStored()).append("/")
                    .append(energy.getMaxEnergyStored()).append(" FE)");
        }
        if (fluidTier > 0) {
            if (straenge.length() > 0) {
                straenge.append(" + ");
            }
            straenge.append("Fluessigkeit T").append(fluidTier).append(" (");
            if (tank.isEmpty()) {
                straenge.append("leer");
            } else {
                straenge.append(tank.getFluidAmount()).append("/").append(tank.getCapacity())
                        .append(" mB ").append(tank.getFluid().getHoverName().getString());
            }
            straenge.append(")");
        }
        if (straenge.length() == 0) {
            straenge.append("keiner");
        }
        String netz;
        // Network details appear only with an item channel, because only that channel makes the
        // cable a network component.
        if (!hasItemChannel()) {
            netz = "§7kein Item-Strang";
        } else if (network == null) {
            netz = "§ckein Netz";
        } else {
            netz = (network.isOnline() ? "§aONLINE" : "§cOFFLINE")
                    + " §7(" + network.getCableCount() + " Kabel, "
                    + network.getDeviceCount() + "/" + network.getDeviceLimit() + " Geraete)";
        }
        return Component.literal("§b[TQ-Kabel]§r Straenge: §e" + straenge + " §r| Netz: " + netz);
    }

    // ===================== Rückbau per Wrench =====================

    /**
     * Wrench am Kabel: der hoechste vorhandene Strang wird herausgezogen und als
     * Item gedroppt, die uebrigen bleiben. Items -> Quantum Cable, Energie ->
     * Power Cable (gleiche Stufe), Fluessigkeit -> Fluid Cable. Ist der letzte
     * Strang weg, verschwindet der ganze Block.
     */
    @Override
    public Component onWrenchAdjust() {
        // Returns null on the client, so the whole wrench action runs on the server only.
        if (level == null || level.isClientSide()) {
            return null; // nur serverseitig
        }
        BlockState state = getBlockState();
        final CableBlock.Channel channel;
        final ItemStack drop;
        // The order fluid, then energy, then item decides what comes out first, so a cable
        // carrying all three loses its fluid channel on the first use.
        if (fluidTier > 0) {
            channel = CableBlock.Channel.FLUID;
            drop = new ItemStack(ModItems.fluidCable(fluidTier).get());
        } else if (energyTier > 0) {
            channel = CableBlock.Channel.ENERGY;
            drop = new ItemStack(ModItems.powerCable(energyTier).get());
        } else if (CableBlock.hasItems(state)) {
            channel = CableBlock.Channel.ITEM;
            drop = new ItemStack(ModItems.QUANTUM_CABLE.get());
        } else {
            return Component.literal("§b[TQ-Kabel]§r Kein Strang drin.");
        }
        String name = switch (channel) {
            case ITEM -> "Item-Strang";
            case ENERGY -> "Strom-Strang";
            case FLUID -> "Fluessigkeits-Strang";
        };
        // The remaining state is computed before dropping, so the drop and the block update both
        // refer to the same removed channel.
        BlockState rest = CableBlock.without(state, channel);
        // Item droppen
        Containers.dropItemStack(level, worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, drop);
        // With no channel left, the block is removed instead of being kept in a state without
        // channels.
        if (CableBlock.channelCount(rest) == 0) {
            level.removeBlock(worldPosition, false); // kein Strang mehr -> Block weg
            return Component.literal("§b[TQ-Kabel]§r " + name + " entfernt - das Kabel ist damit weg.");
        }
        // The stored state now lacks the channel, so the next applyTiers, at the latest from the
        // tick or a getter, clears that channel's buffer.
        level.setBlock(worldPosition, rest, Block.UPDATE_ALL);
        // Reads the state back from the level so the connection refresh works on what was actually
        // placed.
        CableBlock.refreshConnections(level, worldPosition,
                level.getBlockState(worldPosition));
        return Component.literal("§b[TQ-Kabel]§r " + name + " herausgezogen.");
    }

    // ===================== INetworkNode =====================

    @Override
    public String getNodeType() {
        return "cable";
    }

    @Override
    public boolean isNetworkComponent() {
        // Only cables with an item channel count as network components; pure energy or fluid
        // cables stay out of the network.
        return hasItemChannel();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration happens on the server only, and the tiers are applied first, so the buffers
        // are sized before neighbours or the network touch them.
        if (level != null && !level.isClientSide()) {
            applyTiers(getBlockState());
            NetworkManager.onNodeAdded(level, worldPosition);
            CableBlock.refreshConnections(level, worldPosition, getBlockState());
        }
    }

    @Override
    public void setRemoved() {
        // The node is unregistered before super.setRemoved, while this entity is still passed to
        // the manager.
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    // ===================== NBT =====================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Empty buffers write no key. On load the missing Energy key reads as 0 through getInt,
        // and a missing Fluid key leaves the tank untouched.
        if (energy.getEnergyStored() > 0) {
            tag.putInt("Energy", energy.getEnergyStored());
        }
        if (!tank.isEmpty()) {
            tag.put("Fluid", tank.writeToNBT(registries, new CompoundTag()));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Applying the tiers before restoring means the contents go into correctly sized buffers.
        // Because the tiers then already match, later applyTiers calls return early and keep the
        // restored contents.
        applyTiers(getBlockState());
        energy.setStored(tag.getInt("Energy"));
        if (tag.contains("Fluid")) {
            tank.readFromNBT(registries, tag.getCompound("Fluid"));
        }
    }
}
