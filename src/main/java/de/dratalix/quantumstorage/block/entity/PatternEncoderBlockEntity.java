/*
 * Holds a 3x3 ingredient grid, a slot for blank patterns and an output slot, and writes the recipe
 * result for the grid into a new pattern. A listener on the grid, together with explicit calls in
 * the setters, re-runs RecipeLookup for the current PatternType so that result follows the grid,
 * but only on the server. writePattern recomputes once more, checks the blank slot, the output
 * slot and the built PatternData, then places an encoded pattern in the output and uses up one
 * blank. Type, grid, blank and output are saved; result is not saved and is rebuilt on the next
 * recompute.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.crafting.PatternData;
import de.dratalix.quantumstorage.api.crafting.PatternType;
import de.dratalix.quantumstorage.api.crafting.RecipeLookup;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.item.PatternItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Die Musterstation.
 *
 * Ermittelt zu den Zutaten im 3x3-Raster das Rezept-Ergebnis und beschreibt
 * ein eingelegtes leeres Muster damit; das fertige Muster landet im
 * Ausgabeplatz.
 */
public class PatternEncoderBlockEntity extends BlockEntity {

    /**
     * The grid has nine slots, indexed 0 to 8; types without a grid use only slot 0.
     */
    public static final int GRID = 9;

    /** Das 3x3-Raster fuer die Zutaten. Bei Typen ohne Raster zaehlt nur Slot 0. */
    private final SimpleContainer grid = new SimpleContainer(GRID);
    /** Platz fuer das leere Muster, das beim Beschreiben verbraucht wird. */
    private final SimpleContainer blanks = new SimpleContainer(1);
    /** Der Ausgabeplatz mit dem beschriebenen Muster. */
    private final SimpleContainer output = new SimpleContainer(1);

    /** Der eingestellte Rezept-Typ. */
    private PatternType type = PatternType.WERKBANK;
    /** Was das Raster ergibt (zum Anzeigen, wird bei jeder Aenderung erneuert). */
    private ItemStack result = ItemStack.EMPTY;

    public PatternEncoderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PATTERN_ENCODER_BE.get(), pos, state);
        // Any change to the grid container recomputes the result, including changes made directly
        // on the container returned by getGrid.
        grid.addListener(container -> recomputeResult());
    }

    public SimpleContainer getGrid() {
        return grid;
    }

    public SimpleContainer getBlanks() {
        return blanks;
    }

    public SimpleContainer getOutput() {
        return output;
    }

    public PatternType getPatternType() {
        return type;
    }

    public ItemStack getResult() {
        return result;
    }

    /** Dreht den Rezept-Typ weiter. Bei einem Typ ohne Raster werden die Slots ausser 0 geleert. */
    public void cycleType() {
        // When the type switches to one without a grid, slots 1 to 8 are emptied so that only slot
        // 0 counts, and the result is recomputed for the new type.
        type = type.next();
        if (!type.isGrid()) {
            for (int i = 1; i < GRID; i++) {
                grid.setItem(i, ItemStack.EMPTY);
            }
        }
        recomputeResult();
        setChanged();
    }

    public void setGridSlot(int slot, ItemStack stack) {
        // Indexes outside 0 to 8, and any slot other than 0 for a type without a grid, are
        // silently ignored.
        if (slot < 0 || slot >= GRID) {
            return;
        }
        if (!type.isGrid() && slot != 0) {
            return;
        }
        // Only a one-item copy of the given stack is placed.
        grid.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        recomputeResult();
        setChanged();
    }

    public void clearGrid() {
        for (int i = 0; i < GRID; i++) {
            grid.setItem(i, ItemStack.EMPTY);
        }
        recomputeResult();
        setChanged();
    }

    private void recomputeResult() {
        // On the client, result keeps its last value because no recipe lookup is done there.
        if (level == null || level.isClientSide()) {
            return;
        }
        List<ItemStack> stacks = new ArrayList<>(GRID);
        for (int i = 0; i < GRID; i++) {
            stacks.add(grid.getItem(i));
        }
        // The lookup gets all nine slots in index order, empty ones included.
        result = RecipeLookup.resultOf(level, stacks, type);
        setChanged();
    }

    /**
     * Schreibt das Muster. Liefert null bei Erfolg, sonst eine verstaendliche
     * Fehlerzeile.
     */
    public String writePattern() {
        if (level == null || level.isClientSide()) {
            return "nur auf dem Server";
        }
        // Recomputing first makes the checks use the current grid and type. The checks run in
        // order, and the message of the first one that fails is returned.
        recomputeResult();
        if (result.isEmpty()) {
            return "Kein Rezept fuer diese Zutaten";
        }
        if (blanks.getItem(0).isEmpty()) {
            return "Kein leeres Muster eingelegt";
        }
        // The blank slot must hold the pattern item and it must not be encoded yet.
        if (!blanks.getItem(0).is(ModItems.PATTERN.get())) {
            return "Links gehoert ein leeres Muster hinein";
        }
        if (PatternItem.isEncoded(blanks.getItem(0))) {
            return "Das Muster ist schon beschrieben";
        }
        if (!output.getItem(0).isEmpty()) {
            return "Der Ausgabeplatz ist noch belegt";
        }
        List<ItemStack> stacks = new ArrayList<>(GRID);
        for (int i = 0; i < GRID; i++) {
            stacks.add(grid.getItem(i));
        }
        PatternData data = PatternData.fromGrid(stacks, result, type);
        if (!data.isValid()) {
            return "Das Muster waere leer";
        }
        // Aus dem leeren Muster wird ein beschriebenes, das leere wird verbraucht.
        output.setItem(0, PatternItem.encode(new ItemStack(ModItems.PATTERN.get()), data));
        blanks.removeItem(0, 1);
        setChanged();
        return null;
    }

    // --- NBT ---------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The type is stored by its position in PatternType.values().
        tag.putInt("Type", type.ordinal());
        ListTag list = new ListTag();
        for (int i = 0; i < GRID; i++) {
            ItemStack stack = grid.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag one = new CompoundTag();
                // Each non-empty grid slot is stored with its index as a byte, and the list is
                // left out entirely when the grid is empty.
                one.putByte("Slot", (byte) i);
                one.put("Item", stack.save(registries));
                list.add(one);
            }
        }
        if (!list.isEmpty()) {
            tag.put("Grid", list);
        }
        if (!blanks.getItem(0).isEmpty()) {
            tag.put("Blanks", blanks.getItem(0).save(registries));
        }
        if (!output.getItem(0).isEmpty()) {
            tag.put("Output", output.getItem(0).save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        int ordinal = tag.getInt("Type");
        // Out-of-range positions are clamped into the valid range. For example, with four types,
        // -2 loads as the first type and 7 loads as the last; a missing key reads as 0, the first
        // type.
        type = PatternType.values()[Math.max(0, Math.min(PatternType.values().length - 1, ordinal))];
        // The grid is emptied first, so slots that have no entry in the list end up empty.
        for (int i = 0; i < GRID; i++) {
            grid.setItem(i, ItemStack.EMPTY);
        }
        if (tag.contains("Grid")) {
            ListTag list = tag.getList("Grid", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag one = list.getCompound(i);
                int slot = one.getByte("Slot");
                // Entries whose index lies outside 0 to 8 are skipped.
                if (slot >= 0 && slot < GRID) {
                    grid.setItem(slot, ItemStack.parse(registries, one.getCompound("Item")).orElse(ItemStack.EMPTY));
                }
            }
        }
        // The blank and output slots are restored from their keys, or emptied when a key is
        // missing.
        blanks.setItem(0, tag.contains("Blanks")
                ? ItemStack.parse(registries, tag.getCompound("Blanks")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY);
        output.setItem(0, tag.contains("Output")
                ? ItemStack.parse(registries, tag.getCompound("Output")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY);
    }
}
