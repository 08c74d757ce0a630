package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.block.entity.PatternProviderBlockEntity;
import de.dratalix.quantumstorage.init.ModMenuTypes;
import de.dratalix.quantumstorage.item.PatternItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Container des Muster-Bereitstellers: neun Plätze für beschriebene Muster. */
public class PatternProviderMenu extends AbstractContainerMenu {

    private final PatternProviderBlockEntity provider;
    private final BlockPos pos;
    private final Container patterns;

    /** Auf dem Server mit echter Entity, auf dem Client ohne. */
    public PatternProviderMenu(int windowId, Inventory playerInv, BlockPos pos) {
        super(ModMenuTypes.PATTERN_PROVIDER_MENU.get(), windowId);
        this.pos = pos;
        // The provider is only resolved on the server. The client uses a blank container filled
        // by slot sync, so "provider == null" means client.
        BlockEntity be = playerInv.player.level().isClientSide() ? null
                : playerInv.player.level().getBlockEntity(pos);
        this.provider = be instanceof PatternProviderBlockEntity p ? p : null;
        this.patterns = provider != null ? provider.getPatternContainer()
                : new SimpleContainer(PatternProviderBlockEntity.SLOTS);

        // Neun Musterplätze, nur beschriebene Muster, je eines.
        for (int i = 0; i < PatternProviderBlockEntity.SLOTS; i++) {
            this.addSlot(new Slot(patterns, i, 8 + i * 18, 30) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return PatternItem.isEncoded(stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }

        // Slots 0..8 are the patterns, 9..35 the main inventory (player indices 9..35) and 36..44
        // the hotbar. quickMoveStack relies on this order.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 70 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInv, col, 8 + col * 18, 128));
        }
    }

    /** Anzahl der Plätze mit einem beschriebenen Muster. */
    public int encodedCount() {
        // Counted over the menu's container, so the client gets the same answer from its synced
        // copies as the server from the entity.
        int count = 0;
        for (int i = 0; i < patterns.getContainerSize(); i++) {
            if (PatternItem.isEncoded(patterns.getItem(i))) {
                count++;
            }
        }
        return count;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack inSlot = slot.getItem();
        ItemStack copy = inSlot.copy();

        int eigene = PatternProviderBlockEntity.SLOTS;
        if (index < eigene) {
            // Musterplatz -> ins Spieler-Inventar
            if (!this.moveItemStackTo(inSlot, eigene, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // vom Spieler-Inventar nur beschriebene Muster in die Musterplätze.
            if (!PatternItem.isEncoded(inSlot)) {
                return ItemStack.EMPTY;
            }
            if (!this.moveItemStackTo(inSlot, 0, eigene, false)) {
                return ItemStack.EMPTY;
            }
        }
        // An emptied slot is set to EMPTY explicitly. Otherwise setChanged marks the partial move.
        if (inSlot.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client has no entity, so it always counts as valid here and the server decides when
        // to close.
        if (provider == null) {
            return true;
        }
        if (provider.isRemoved()) {
            return false;
        }
        // 64 is 8 blocks squared, measured from the block centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
