package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.api.crafting.PatternType;
import de.dratalix.quantumstorage.block.entity.PatternEncoderBlockEntity;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.init.ModMenuTypes;
import de.dratalix.quantumstorage.item.PatternItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Container des Muster-Kodierers: 3x3-Geistraster (bei Arten ohne Raster nur
 * Platz 0), Ergebnis-Anzeige, Leer- und Fertig-Platz. Art und letzte Meldung
 * gehen über DataSlots zum Client.
 */
public class PatternEncoderMenu extends AbstractContainerMenu {

    /**
     * Menu slot indices: 0..8 grid, 9 result display, 10 blank, 11 output, then the player.
     * clicked and quickMoveStack depend on this order.
     */
    private static final int GRID_SLOTS = PatternEncoderBlockEntity.GRID;
    private static final int BLANK_SLOT = GRID_SLOTS + 1;
    private static final int OUTPUT_SLOT = GRID_SLOTS + 2;
    private static final int PLAYER_START = GRID_SLOTS + 3;

    /** Längste Meldung, die zum Client geht; der Rest wird abgeschnitten. */
    private static final int MELDUNG_MAX = 64;

    private final PatternEncoderBlockEntity encoder;
    private final BlockPos pos;
    /** Nur Anzeige: das Ergebnis ist in der Entity ein Feld, kein Container. */
    private final Container resultDisplay = new SimpleContainer(1);

    /** Serverseite: Antwort des letzten Schreibens, null bei Erfolg oder vor dem ersten Versuch. */
    private String meldung = null;

    // Clientseite: gespiegelte Werte
    private int clientType = 0;
    /** Länge der Meldung plus eins; 0 heißt keine Meldung. */
    private int clientMeldungLaenge = 0;
    private final char[] clientMeldung = new char[MELDUNG_MAX];

    /** Auf dem Server mit echter Entity, auf dem Client ohne. */
    public PatternEncoderMenu(int windowId, Inventory playerInv, BlockPos pos) {
        super(ModMenuTypes.PATTERN_ENCODER_MENU.get(), windowId);
        this.pos = pos;
        // The encoder is only resolved on the server. The client uses blank containers filled by
        // slot sync, so "encoder == null" means client.
        BlockEntity be = playerInv.player.level().isClientSide() ? null
                : playerInv.player.level().getBlockEntity(pos);
        this.encoder = be instanceof PatternEncoderBlockEntity e ? e : null;
        Container grid = encoder != null ? encoder.getGrid() : new SimpleContainer(GRID_SLOTS);
        Container blanks = encoder != null ? encoder.getBlanks() : new SimpleContainer(1);
        Container output = encoder != null ? encoder.getOutput() : new SimpleContainer(1);

        // 3x3-Geistraster
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new GhostSlot(grid, col + row * 3, 26 + col * 18, 26 + row * 18));
            }
        }

        // Ergebnis: nur zum Ansehen.
        addSlot(new Slot(resultDisplay, 0, 124, 44) {
            // The server shows the entity's current result; the client shows the synced copy.
            @Override public ItemStack getItem() { return encoder != null ? encoder.getResult() : super.getItem(); }
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return false; }
        });

        // Leerplatz: nur unbeschriebene Muster.
        addSlot(new Slot(blanks, 0, 98, 80) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.PATTERN.get()) && !PatternItem.isEncoded(stack);
            }
        });
        // Fertig-Platz: rein zur Entnahme.
        addSlot(new Slot(output, 0, 134, 80) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });

        // Spielerinventar + Hotbar
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(playerInv, c + r * 9 + 9, 8 + c * 18, 110 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(playerInv, c, 8 + c * 18, 168));

        // Both sides must add the data slots in the same order: type, message length, then the
        // message characters one by one. set only stores into the client fields.
        addDataSlot(new DataSlot() {
            @Override public int get() { return encoder != null ? encoder.getPatternType().ordinal() : clientType; }
            @Override public void set(int v) { if (encoder == null) clientType = v; }
        });
        addDataSlot(new DataSlot() {
            @Override public int get() {
                if (encoder == null) return clientMeldungLaenge;
                // For example, no message is sent as 0 and "Das Muster waere leer" as 22.
                return meldung == null ? 0 : Math.min(MELDUNG_MAX, meldung.length()) + 1;
            }
            @Override public void set(int v) { if (encoder == null) clientMeldungLaenge = v; }
        });
        for (int i = 0; i < MELDUNG_MAX; i++) {
            final int index = i;
            addDataSlot(new DataSlot() {
                @Override public int get() {
                    if (encoder == null) return clientMeldung[index];
                    return meldung != null && index < meldung.length() ? meldung.charAt(index) : 0;
                }
                // Data slot values may arrive as shorts; the char cast restores the character.
                @Override public void set(int v) { if (encoder == null) clientMeldung[index] = (char) v; }
            });
        }
    }

    /** Eingestellte Art; auf dem Client der zuletzt übertragene Wert. */
    public PatternType type() {
        if (encoder != null) return encoder.getPatternType();
        PatternType[] types = PatternType.values();
        return types[Math.max(0, Math.min(types.length - 1, clientType))];
    }

    /** Fehlerzeile des letzten Schreibens, null bei Erfolg. */
    public String lastMessage() {
        if (encoder != null) return meldung;
        int laenge = Math.min(MELDUNG_MAX, clientMeldungLaenge - 1);
        return laenge < 0 ? null : new String(clientMeldung, 0, laenge);
    }

    /** Dreht die Art weiter; wirkt nur dort, wo die Entity vorliegt. */
    public void cycleType() {
        if (encoder != null) { encoder.cycleType(); broadcastChanges(); }
    }

    public void clearGrid() {
        if (encoder != null) { encoder.clearGrid(); broadcastChanges(); }
    }

    /** Schreibt das Muster und merkt sich die Antwort für {@link #lastMessage()}. */
    public void write() {
        if (encoder != null) { meldung = encoder.writePattern(); broadcastChanges(); }
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Geistslots behandeln wir selbst - der Rest geht an die normale Logik
        if (slotId >= 0 && slotId < GRID_SLOTS) {
            if (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE) handleGhostClick(slotId);
            return;
        }
        super.clicked(slotId, button, type, player);
    }

    private void handleGhostClick(int slot) {
        // The client ignores ghost clicks. The server applies them and syncs the result.
        if (encoder == null) return;
        // Mit Item auf dem Cursor wird es Zutat (es bleibt in der Hand), leerer Cursor leert den
        // Platz. setGridSlot ignores slots other than 0 for types without a grid.
        encoder.setGridSlot(slot, getCarried());
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Raster und Ergebnis sind nicht verschiebbar
        if (index < BLANK_SLOT) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        if (index <= OUTPUT_SLOT) {
            // Leer- und Fertig-Platz -> ins Spieler-Inventar
            if (!moveItemStackTo(stack, PLAYER_START, slots.size(), true)) return ItemStack.EMPTY;
        } else if (stack.is(ModItems.PATTERN.get()) && !PatternItem.isEncoded(stack)) {
            // vom Spieler-Inventar nur leere Muster, und nur in den Leerplatz.
            if (!moveItemStackTo(stack, BLANK_SLOT, BLANK_SLOT + 1, false)) return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        if (encoder == null) return true;
        if (encoder.isRemoved()) return false;
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    /** Geistslot: nimmt nie echte Items auf. */
    private class GhostSlot extends Slot {
        GhostSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean mayPickup(Player player) { return false; }
        /** Bei Arten ohne Raster zählt nur Platz 0; die anderen sind ausgeblendet. */
        @Override public boolean isActive() { return getSlotIndex() == 0 || type().isGrid(); }
    }
}
