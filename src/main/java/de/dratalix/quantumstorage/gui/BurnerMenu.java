/*
 * Builds the container menu for a burner block. Slot 0 is the fuel slot, followed by 27 inventory
 * slots and 9 hotbar slots, plus four synced integers: burn time, total burn time, energy percent
 * and capacity in hundreds. On the server the menu holds the block entity at pos and reads live
 * values from it. On the client burner is null, fuel is a one-slot SimpleContainer, and the
 * DataSlot setters fill the client fields that the accessor methods then return. quickMoveStack
 * relies on the fuel slot being index 0.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.block.entity.BurnerBlockEntity;
import de.dratalix.quantumstorage.init.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Verbrenner-Menue: ein Brennstoff-Slot und der Energie-Puffer.
 */
public class BurnerMenu extends AbstractContainerMenu {

    private final BurnerBlockEntity burner;
    private final BlockPos pos;
    private final int tier;
    private final Container fuel;

    private int clientBurn = 0;
    private int clientBurnTotal = 0;
    private int clientEnergy = 0;
    private int clientCapacity = 1;

    public BurnerMenu(int windowId, Inventory playerInv, int tier, BlockPos pos) {
        super(ModMenuTypes.BURNER_MENU.get(), windowId);
        this.pos = pos;
        // The tier is clamped to 1..5 and is only stored here and returned by getTier.
        this.tier = Math.max(1, Math.min(5, tier));

        BurnerBlockEntity be = null;
        // The block entity is looked up only on the server. On the client burner stays null, which
        // every accessor below uses to choose the mirrored client field.
        if (!playerInv.player.level().isClientSide()
                && playerInv.player.level().getBlockEntity(pos) instanceof BurnerBlockEntity b) be = b;
        this.burner = be;
        this.fuel = be != null ? be.getFuelContainer() : new SimpleContainer(1);

        // Brennstoff-Slot
        addSlot(new Slot(fuel, 0, 80, 40) {
            @Override public boolean mayPlace(ItemStack stack) {
                // Only stacks that BurnerBlockEntity.isFuel accepts for this level can be placed
                // in the fuel slot, whether by hand or by shift-click.
                return BurnerBlockEntity.isFuel(playerInv.player.level(), stack);
            }
        });

        // Spielerinventar + Hotbar
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(playerInv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(playerInv, c, 8 + c * 18, 142));

        addDataSlot(new DataSlot() {
            @Override public int get() { return burner != null ? burner.getBurnTime() : clientBurn; }
            // The setter writes only when burner is null (the client). On the server the getter
            // always reads the live value, so a set there would have no effect.
            @Override public void set(int v) { if (burner == null) clientBurn = v; }
        });
        addDataSlot(new DataSlot() {
            @Override public int get() { return burner != null ? burner.getBurnTimeTotal() : clientBurnTotal; }
            @Override public void set(int v) { if (burner == null) clientBurnTotal = v; }
        });
        addDataSlot(new DataSlot() {
            @Override public int get() {
                // Energy is synced as a percentage 0..100 rather than as the raw amount.
                return burner != null ? percent(burner.getEnergyStorage().getEnergyStored(),
                        burner.getEnergyStorage().getMaxEnergyStored()) : clientEnergy;
            }
            @Override public void set(int v) { if (burner == null) clientEnergy = v; }
        });
        // Kapazitaet wird in Hunderterschritten uebertragen
        addDataSlot(new DataSlot() {
            @Override public int get() {
                // Synced data slot values travel as 16-bit numbers, so the capacity is divided by
                // 100 first. For example, 50 000 FE is sent as 500.
                return burner != null ? burner.getEnergyStorage().getMaxEnergyStored() / 100 : clientCapacity;
            }
            @Override public void set(int v) { if (burner == null) clientCapacity = v; }
        });
    }

    private static int percent(int stored, int max) {
        if (max <= 0) return 0;
        // Multiplying as long avoids overflow for large stores. Example: 7 500 of 20 000 gives 37.
        return (int) (stored * 100L / max);
    }

    public int getTier() { return tier; }
    public BlockPos getBurnerPos() { return pos; }

    /** Brennfortschritt 0..1 (Brennzeit im Verhaeltnis zur Gesamtbrennzeit). */
    public float burnProgress() {
        int total = burner != null ? burner.getBurnTimeTotal() : clientBurnTotal;
        int now = burner != null ? burner.getBurnTime() : clientBurn;
        // A zero total (nothing burning) yields 0 instead of dividing by zero. The ratio is
        // clamped to 0..1.
        if (total <= 0) return 0f;
        return Math.max(0f, Math.min(1f, (float) now / total));
    }

    public int energyPercent() {
        return burner != null
                ? percent(burner.getEnergyStorage().getEnergyStored(),
                        burner.getEnergyStorage().getMaxEnergyStored())
                : clientEnergy;
    }

    public int energyCapacity() {
        // Both sides round down to a multiple of 100, so server and client report the same value.
        // For example, 12 345 becomes 12 300.
        return (burner != null ? burner.getEnergyStorage().getMaxEnergyStored() / 100 : clientCapacity) * 100;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        if (index == 0) {
            // Fuel taken from slot 0 goes to the player slots, searched from the end so the hotbar
            // fills first.
            if (!moveItemStackTo(stack, 1, slots.size(), true)) return ItemStack.EMPTY;
        } else if (BurnerBlockEntity.isFuel(player.level(), stack)) {
            // Fuel from the player inventory goes only into slot 0. Non-fuel items are not
            // shuffled between inventory and hotbar.
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }
        // moveItemStackTo shrinks stack in place. The copy of the original is returned so the
        // caller can tell that something moved.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy is always valid. The server closes the menu when the block entity is
        // removed or the player is more than 8 blocks (64 = 8²) from the block's centre.
        if (burner == null) return true;
        if (burner.isRemoved()) return false;
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
