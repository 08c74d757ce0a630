/*
 * Menu for the smelter, built on both sides: on the server it binds to the smelter block entity at
 * pos and its two-slot container, while the client uses a local two-slot SimpleContainer that the
 * server's sync fills. Slots follow a fixed order, with input 0, output 1 and player inventory 2
 * to 37, and quickMoveStack depends on that order. Four DataSlots carry progress, total duration,
 * energy percent and capacity in hundreds. Each getter reads the smelter when present and the
 * synced client fields otherwise.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.block.entity.SmelterBlockEntity;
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
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Container des Schmelzers: Einsatzplatz, Abgabeplatz, Fortschritt und
 * Energie ueber DataSlots.
 */
public class SmelterMenu extends AbstractContainerMenu {

    /**
     * Null on the client or when the block entity at pos is not a smelter; every method branches
     * on it.
     */
    private final SmelterBlockEntity smelter;
    private final BlockPos pos;
    private final int tier;
    private final Container items;

    public SmelterMenu(int windowId, Inventory playerInv, int tier, BlockPos pos) {
        super(ModMenuTypes.SMELTER_MENU.get(), windowId);
        this.pos = pos;
        // Clamped to 1..5: a tier of 0 becomes 1 and a tier of 7 becomes 5.
        this.tier = Math.max(1, Math.min(5, tier));

        BlockEntity be = playerInv.player.level().isClientSide() ? null
                : playerInv.player.level().getBlockEntity(pos);
        this.smelter = be instanceof SmelterBlockEntity s ? s : null;
        // The client container only gives slot indices 0 and 1 something to hold synced stacks.
        this.items = smelter != null ? smelter.getContainer() : new SimpleContainer(2);

        // Einsatzplatz: nur schmelzbare Stacks hinein.
        this.addSlot(new Slot(items, 0, 44, 40) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // canSmelt is asked with the player's level; on the client smelter is null and
                // every stack passes locally.
                return smelter == null || smelter.canSmelt(playerInv.player.level(), stack);
            }
        });
        // Abgabe: rein zur Entnahme.
        this.addSlot(new Slot(items, 1, 116, 40) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Players can only take from the output slot, never place into it.
                return false;
            }
        });

        // Spielerinventar
        int startY = 84;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player indices 9..35 become menu slots 2..28; the hotbar indices 0..8 become
                // slots 29..37, 4 px lower.
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, startY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInv, col, 8 + col * 18, startY + 3 * 18 + 4));
        }

        // Order fixes the DataSlot indices: progress, total, energy percent, capacity. The server
        // reads get(), and set() writes only where smelter is null.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return smelter != null ? smelter.getProgress() : clientProgress;
            }

            @Override
            public void set(int value) {
                if (smelter == null) {
                    clientProgress = value;
                }
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return smelter != null ? smelter.getProgressTotal() : clientTotal;
            }

            @Override
            public void set(int value) {
                if (smelter == null) {
                    clientTotal = value;
                }
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return smelter != null
                        ? percent(smelter.getEnergyStorage().getEnergyStored(), smelter.getEnergyStorage().getMaxEnergyStored())
                        : clientEnergy;
            }

            @Override
            public void set(int value) {
                if (smelter == null) {
                    clientEnergy = value;
                }
            }
        });
        // Kapazitaet wird in Hunderten uebertragen.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return smelter != null
                        ? smelter.getEnergyStorage().getMaxEnergyStored() / 100
                        : clientCapacity;
            }

            @Override
            public void set(int value) {
                if (smelter == null) {
                    clientCapacity = value;
                }
            }
        });
    }

    /**
     * Long math keeps value * 100 from overflowing; max <= 0 yields 0, and 1999 of 2000 truncates
     * to 99.
     */
    private static int percent(int value, int max) {
        if (max <= 0) {
            return 0;
        }
        return (int) (value * 100L / max);
    }

    /**
     * progress() yields 0 until synced, since total starts at 1 and progress at 0.
     */
    private int clientProgress = 0;
    private int clientTotal = 1;
    private int clientEnergy = 0;
    private int clientCapacity = 1;

    public int getTier() {
        return tier;
    }

    public float progress() {
        int total = smelter != null ? smelter.getProgressTotal() : clientTotal;
        int value = smelter != null ? smelter.getProgress() : clientProgress;
        if (total <= 0) {
            return 0.0f;
        }
        // Clamped to 0..1, so 50 of 100 gives 0.5 and an overshoot gives 1.
        return Math.max(0.0f, Math.min(1.0f, value / (float) total));
    }

    /** Energiefuellstand in Prozent. */
    public int energyPercent() {
        return smelter != null
                ? percent(smelter.getEnergyStorage().getEnergyStored(), smelter.getEnergyStorage().getMaxEnergyStored())
                : clientEnergy;
    }

    /** Kapazitaet in FE, auf Hunderter abgerundet. */
    public int energyCapacity() {
        // Rounded down to hundreds on both sides: 45,678 FE reads as 45,600.
        return (smelter != null ? smelter.getEnergyStorage().getMaxEnergyStored() / 100 : clientCapacity) * 100;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack inSlot = slot.getItem();
        ItemStack copy = inSlot.copy();

        if (index <= 1) {
            // Aus der Schmelzmaschine ins Inventar.
            if (!this.moveItemStackTo(inSlot, 2, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Nur schmelzbare Stacks in den Einsatzplatz.
            if (smelter != null && !smelter.canSmelt(player.level(), inSlot)) {
                return ItemStack.EMPTY;
            }
            // Only the input slot 0 is a target for shift-clicks from the inventory.
            if (!this.moveItemStackTo(inSlot, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        }

        // The stack was shrunk in place by the move, so an emptied source slot is cleared and
        // otherwise marked changed.
        if (inSlot.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true on the client; closing is driven by the server's instance.
        if (smelter == null) {
            return true;
        }
        if (smelter.isRemoved()) {
            return false;
        }
        // 64 is 8 blocks squared, measured from the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
