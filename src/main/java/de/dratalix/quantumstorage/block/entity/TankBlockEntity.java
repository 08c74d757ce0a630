/*
 * Runs a fluid tank block that is also a storage-network node and has its own FluidTank, sized by
 * tier. On the server it registers with NetworkManager when loaded and deregisters when removed.
 * Every change to the tank's contents goes through onFluidChanged. That method marks the entity
 * dirty, mirrors the fill level into the block's LEVEL property (0 to 4) and pushes a block update
 * to clients. useBucket handles right-clicks with a fluid container: it empties the container into
 * the tank or fills it from the tank, then swaps the held item. The fluid and side configuration
 * are saved to NBT, and the same data is sent to clients through the update tag and packet.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.ISideConfigurable;
import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.SideConfig;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.TankBlock;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Quanten-Fluidtank-Knoten.
 *
 * <p>Jeder Tank besitzt einen <b>eigenen</b> {@link FluidTank}, dessen
 * Kapazität sich nach {@link TierStats} richtet.
 *
 * <p><b>Interaktion:</b> <b>Eimer-Rechtsklick</b> füllt in den Tank ein oder
 * aus dem Tank ab. Die Logik in {@link #useBucket} kümmert sich selbst um die
 * Eimer-Item-Transaktion (Sim, Eimer tauschen).
 */
public class TankBlockEntity extends BlockEntity implements IStatusProvider, INetworkNode, ISideConfigurable {

    /**
     * Fixed when the entity is built. It sets the tank capacity and appears in the wrench and
     * status texts.
     */
    private final int tier;
    /**
     * The anonymous subclass routes every content change to onFluidChanged.
     */
    private final FluidTank tank;

    /** Seiten-Konfiguration dieses Tanks. */
    private final SideConfig sides = new SideConfig();

    @Override
    public SideConfig getSideConfig() {
        return sides;
    }

    /** Schraubenschluessel: Einstellung dieser Seite weiterschalten. */
    @Override
    public net.minecraft.network.chat.Component onWrenchAdjust(net.minecraft.core.Direction face) {
        return ISideConfigurable.wrenchCycle(this, face, "TQ-Tank T" + tier);
    }

    public TankBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.TANK_BE.get(), pos, state);
        this.tier = tier;
        // The capacity is taken once, here, from TierStats.tankCapacity(tier).
        this.tank = new FluidTank(TierStats.tankCapacity(tier)) {
            @Override
            protected void onContentsChanged() {
                onFluidChanged();
            }
        };
    }

    public int getTier() {
        return tier;
    }

    /** Den eigenen Tank bereitstellen. */
    public FluidTank getFluidTank() {
        return tank;
    }

    // ----------------------------------------------------------------- Netz

    @Override
    public String getNodeType() {
        return "tank";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server-side copy joins a network; client copies never register.
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeAdded(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide()) {
            // Deregisters before super.setRemoved and passes this entity along with its position.
            NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    // ------------------------------------------------------ Fluid-Logik

    /** Wird vom Tank bei jeder Inhalts-Änderung aufgerufen: dirty + Re-Render. */
    private void onFluidChanged() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Fuellstand auf den TankBlock uebertragen (nur bei Aenderung schreiben).
            int step = 0;
            if (!tank.isEmpty()) {
                // The fill ratio is quantised to 1..4, and 0 means empty only. With capacity
                // 16000, 3000 mB gives 0, which is raised to 1; 12000 mB gives 3; a full tank
                // gives 4. Multiplying as a long keeps large amounts from overflowing an int.
                step = (int) (tank.getFluidAmount() * 4L / tank.getCapacity());
                step = Math.max(1, Math.min(4, step));
            }
            BlockState state = getBlockState();
            // The block state is written only when the step changes, which avoids a setBlock on
            // every small change.
            if (state.hasProperty(TankBlock.LEVEL)
                    && state.getValue(TankBlock.LEVEL) != step) {
                level.setBlock(worldPosition, state.setValue(TankBlock.LEVEL, step), 3);
            }
            // This runs on every change, even when the step is unchanged, so clients receive the
            // new contents through getUpdatePacket. The old state passed is the one read before
            // any setBlock.
            level.sendBlockUpdated(worldPosition, state, getBlockState(), 3);
        }
    }

    /**
     * Eimer-Rechtsklick auf den Tank: füllt aus dem Eimer in den Tank oder
     * schöpft (wenn der Tank Fluid enthält) aus dem Tank in den Eimer.
     *
     * @return {@code SUCCESS} bei Erfolg, sonst Weitergabe an die normale Block-Interaktion
     */
    public ItemInteractionResult useBucket(ItemStack stack, Player player, InteractionHand hand) {
        if (level == null) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // The handler works on a one-item copy, so a stack of containers is used one item at a
        // time. The handler's getContainer then yields the resulting single item.
        ItemStack single = stack.copyWithCount(1);
        IFluidHandlerItem handler = single.getCapability(Capabilities.FluidHandler.ITEM);
        if (handler == null) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // The client only reports success; all fluid movement happens on the server.
        if (level.isClientSide()) {
            return ItemInteractionResult.SUCCESS;
        }

        // 1) Eimer hat Inhalt -> in den Tank kippen.
        FluidStack drained = handler.drain(tank.getSpace(), IFluidHandler.FluidAction.SIMULATE);
        // The drain is simulated up to the free space, and the fill is also simulated. The
        // container is emptied only if the tank accepts some of that fluid, for example when the
        // tank is empty or already holds the same fluid.
        if (!drained.isEmpty() && tank.fill(drained, IFluidHandler.FluidAction.SIMULATE) > 0) {
            // This repeats the simulated drain for real. Nothing has changed the tank's free space
            // in between.
            FluidStack taken = handler.drain(tank.getSpace(), IFluidHandler.FluidAction.EXECUTE);
            int moved = tank.fill(taken, IFluidHandler.FluidAction.EXECUTE);
            swap(player, hand, stack, handler.getContainer());
            level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
            player.sendSystemMessage(Component.literal(
                    "§b[TQ-Tank]§r " + moved + " mB eingefuellt."));
            return ItemInteractionResult.SUCCESS;
        }

        // 2) Tank hat Fluid -> in den Eimer schoepfen.
        if (!tank.isEmpty()) {
            FluidStack offer = tank.getFluid().copy();
            // The whole tank content is offered, and the container reports how much of it it would
            // take.
            int accepted = handler.fill(offer, IFluidHandler.FluidAction.SIMULATE);
            if (accepted > 0) {
                // Only the amount the container accepted is drained, so the rest stays in the
                // tank.
                FluidStack out = tank.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
                handler.fill(out, IFluidHandler.FluidAction.EXECUTE);
                swap(player, hand, stack, handler.getContainer());
                level.playSound(null, worldPosition, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
                player.sendSystemMessage(Component.literal(
                        "§b[TQ-Tank]§r " + out.getAmount() + " mB abgefuellt."));
                return ItemInteractionResult.SUCCESS;
            }
        }

        // Reached when neither direction moves any fluid, for example an empty container on an
        // empty tank or a full one the tank cannot take.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Eimer-Stack gegen das Ergebnis-Container-Item tauschen. */
    private void swap(Player player, InteractionHand hand, ItemStack original, ItemStack result) {
        // In creative mode the held stack stays unchanged and no result item is handed out.
        if (player.isCreative()) {
            return;
        }
        original.shrink(1);
        // The result replaces the hand slot only once the stack is used up. Otherwise it goes into
        // the inventory, or is dropped at the player if the inventory cannot take it.
        if (original.isEmpty()) {
            player.setItemInHand(hand, result);
        } else if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
    }

    // ----------------------------------------------- Sonden-Anzeige

    @Override
    public Component getStatusMessage() {
        String inhalt = tank.isEmpty()
                ? "leer"
                : tank.getFluidAmount() + "/" + tank.getCapacity() + " mB "
                        + tank.getFluid().getHoverName().getString();
        StorageNetwork network = level == null ? null : NetworkManager.networkAt(level, worldPosition);
        // The tank counts as connected only if its network lists this position among its tanks.
        String netz = network != null && network.getTanks().contains(worldPosition)
                ? "§7am Netz: §aja §7(" + network.getTankCount() + " Tanks, zusammen §e"
                        + network.getFluidUsed() + "/" + network.getFluidCapacity() + " mB§7)"
                : "§7am Netz: §cnein (Kabel mit Item-Ader fehlt)";
        return Component.literal("§b[TQ-Tank T" + tier + "]§r Inhalt: §e" + inhalt + " §7("
                + tank.getCapacity() / 1000 + " Eimer Platz) §r| " + netz);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty tank writes no Fluid key.
        if (!tank.isEmpty()) {
            tag.put("Fluid", tank.writeToNBT(registries, new CompoundTag()));
        }
        sides.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Fluid")) {
            tank.readFromNBT(registries, tag.getCompound("Fluid"));
        } else {
            // Clearing explicitly when the key is absent keeps a client from holding stale fluid
            // after the tank has been emptied.
            tank.setFluid(FluidStack.EMPTY);
        }
        sides.load(tag);
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        net.minecraft.nbt.CompoundTag tag = super.getUpdateTag(registries);
        // The update tag carries the full saved data, including the side configuration.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        // Builds the packet from getUpdateTag. onFluidChanged's sendBlockUpdated is what sends it
        // to clients.
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }
}
