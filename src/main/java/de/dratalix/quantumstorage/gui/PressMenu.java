/*
 * Menu for the press, built on both sides: on the server it binds to the press block entity at pos
 * and its two-slot container, while on the client no block entity is looked up and a local
 * two-slot SimpleContainer receives the synced items. Slots are added in a fixed order, with ore
 * input 0, dust output 1 and player inventory 2 to 37, which quickMoveStack relies on. Four
 * DataSlots carry progress, total duration, energy percent and capacity in hundreds. Every getter
 * reads the press when it is present and the synced client fields otherwise.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.entity.PressBlockEntity;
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
 * Bedienoberflaeche der Presse: oben Erz (hinein) und Staub (heraus),
 * darunter der Energiepuffer. Fortschritt und Energie werden ueber
 * DataSlots zum Client durchgereicht.
 */
public class PressMenu extends AbstractContainerMenu {

    /**
     * Null on the client and whenever the block entity at pos is not a press; each method checks
     * it to choose between live data and synced fields.
     */
    private final PressBlockEntity press;
    private final BlockPos pos;
    private final int tier;
    private final Container items;

    public PressMenu(int windowId, Inventory playerInv, int tier, BlockPos pos) {
        super(ModMenuTypes.PRESS_MENU.get(), windowId);
        this.pos = pos;
        // Clamped to 1..5, so a tier of 0 becomes 1 and 9 becomes 5 before it reaches TierStats.
        this.tier = Math.max(1, Math.min(5, tier));

        BlockEntity be = playerInv.player.level().isClientSide() ? null
                : playerInv.player.level().getBlockEntity(pos);
        this.press = be instanceof PressBlockEntity p ? p : null;
        // The client container exists only so that slot indices 0 and 1 are valid and can be
        // filled by the server's sync.
        this.items = press != null ? press.getContainer() : new SimpleContainer(2);

        // Erzplatz: nur pressbare Erze duerfen hinein.
        this.addSlot(new Slot(items, 0, 44, 40) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // On the client press is null, so any stack passes here; only the server-side
                // instance applies canPress.
                return press == null || press.canPress(stack);
            }
        });
        // Staubplatz: rein zur Entnahme.
        this.addSlot(new Slot(items, 1, 116, 40) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });

        int startY = 84;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player indices 9..35 are the main grid and become menu slots 2..28; the hotbar
                // indices 0..8 become menu slots 29..37, 4 px lower.
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, startY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInv, col, 8 + col * 18, startY + 3 * 18 + 4));
        }

        // Fortschritt, Gesamtdauer, Energie in Prozent und Kapazitaet.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return press != null ? press.getProgress() : clientProgress;
            }

            @Override
            public void set(int value) {
                if (press == null) {
                    clientProgress = value;
                }
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return press != null ? press.getProgressTotal() : clientTotal;
            }

            @Override
            public void set(int value) {
                if (press == null) {
                    clientTotal = value;
                }
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return press != null
                        ? percent(press.getEnergyStorage().getEnergyStored(), press.getEnergyStorage().getMaxEnergyStored())
                        : clientEnergy;
            }

            @Override
            public void set(int value) {
                if (press == null) {
                    clientEnergy = value;
                }
            }
        });
        // Kapazitaet wird in Hunderten uebertragen.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return press != null ? press.getEnergyStorage().getMaxEnergyStored() / 100 : clientCapacity;
            }

            @Override
            public void set(int value) {
                if (press == null) {
                    clientCapacity = value;
                }
            }
        });
    }

    /**
     * Uses long arithmetic so value * 100 cannot overflow, and returns 0 for max <= 0 instead of
     * dividing by zero; 750 of 2000 gives 37, because the result is truncated.
     */
    private static int percent(int value, int max) {
        if (max <= 0) {
            return 0;
        }
        return (int) (value * 100L / max);
    }

    /**
     * Before the first sync, progress() yields 0, since progress starts at 0 and total at 1.
     */
    private int clientProgress = 0;
    private int clientTotal = 1;
    private int clientEnergy = 0;
    private int clientCapacity = 1;

    public int getTier() {
        return tier;
    }

    /** Ausbeute an Staub je Erz fuer die Stufe. */
    public int yield() {
        return TierStats.pressYield(tier);
    }

    /** Fortschritt zwischen 0 und 1. */
    public float progress() {
        int total = press != null ? press.getProgressTotal() : clientTotal;
        int value = press != null ? press.getProgress() : clientProgress;
        if (total <= 0) {
            return 0.0f;
        }
        // Clamped to 0..1: 30 of 200 ticks gives 0.15, and any progress above total gives 1.
        return Math.max(0.0f, Math.min(1.0f, value / (float) total));
    }

    public int energyPercent() {
        return press != null
                ? percent(press.getEnergyStorage().getEnergyStored(), press.getEnergyStorage().getMaxEnergyStored())
                : clientEnergy;
    }

    /** Kapazitaet in FE, auf Hunderter abgerundet. */
    public int energyCapacity() {
        // Multiplied back by 100 on both sides, so 123,456 FE reads as 123,400.
        return (press != null ? press.getEnergyStorage().getMaxEnergyStored() / 100 : clientCapacity) * 100;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack inSlot = slot.getItem();
        ItemStack copy = inSlot.copy();

        // Press slots go back into player slots 2..end; reverse is true, so the hotbar is filled
        // first.
        if (index <= 1) {
            if (!this.moveItemStackTo(inSlot, 2, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Shift-Klick: nur pressbares Erz in den Erzplatz.
            if (press != null && !press.canPress(inSlot)) {
                return ItemStack.EMPTY;
            }
            // Only slot 0 is a target, so nothing is ever shift-moved into the output slot.
            if (!this.moveItemStackTo(inSlot, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        }

        // moveItemStackTo shrinks inSlot in place: an emptied source is cleared, otherwise it is
        // marked changed.
        if (inSlot.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // On the client this always holds; closing is decided by the server's instance.
        if (press == null) {
            return true;
        }
        if (press.isRemoved()) {
            return false;
        }
        // 64 is 8 squared, measured from the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
