/*
 * Slotless menu for the security terminal that syncs a single int of guest rights. On the server
 * it binds to the terminal at pos. On the client it is built from the buffer with pos and owner
 * name, and terminal stays null. One DataSlot carries getGastRechte into clientRechte, and schalte
 * changes a right only on the server and only for players who pass darfEinstellen, then pushes the
 * new value out at once.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.block.entity.SecurityTerminalBlockEntity;
import de.dratalix.quantumstorage.init.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Container des Sicherheitsterminals. Er uebertraegt die Gastrechte zum
 * Client - Slots gibt es keine.
 */
public class SecurityMenu extends AbstractContainerMenu {

    private final SecurityTerminalBlockEntity terminal;
    private final BlockPos pos;
    private final String besitzer;
    /**
     * Value shown before the first sync arrives; 0b111 sets the three lowest bits.
     */
    private int clientRechte = 0b111;

    /** Variante fuer den Client: liest Position und Besitzer aus dem Puffer. */
    public SecurityMenu(int windowId, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        // Reads the block position first and then the owner string, so the server has to write
        // them in that same order.
        this(windowId, playerInv, extraData.readBlockPos(), extraData.readUtf());
    }

    public SecurityMenu(int windowId, Inventory playerInv, BlockPos pos, String besitzer) {
        super(ModMenuTypes.SECURITY_MENU.get(), windowId);
        this.pos = pos;
        this.besitzer = besitzer;

        BlockEntity be = playerInv.player.level().isClientSide() ? null
                : playerInv.player.level().getBlockEntity(pos);
        this.terminal = be instanceof SecurityTerminalBlockEntity t ? t : null;

        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // Read on the server for change detection; set stores a value only on the client,
                // where terminal is null.
                return terminal != null ? terminal.getGastRechte() : clientRechte;
            }

            @Override
            public void set(int value) {
                if (terminal == null) {
                    clientRechte = value;
                }
            }
        });
    }

    public BlockPos getPos() {
        return pos;
    }

    public int gastRechte() {
        return terminal != null ? terminal.getGastRechte() : clientRechte;
    }

    public String besitzerName() {
        return besitzer;
    }

    /** Schaltet ein Recht um - nur wer einstellen darf. */
    public void schalte(Player player, int recht) {
        // Does nothing on the client, and players without permission are ignored silently.
        if (terminal == null) {
            return;
        }
        if (!terminal.darfEinstellen(player)) {
            return;
        }
        terminal.schalte(recht);
        // Sends the changed rights straight away rather than waiting for the next regular sync.
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Es gibt keine Slots - hier ist nichts zu verschieben.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        if (terminal == null) {
            return true;
        }
        // Looks the block entity up again, so a broken or replaced terminal closes the menu; 64 is
        // 8 blocks squared.
        return player.level().getBlockEntity(pos) instanceof SecurityTerminalBlockEntity
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
