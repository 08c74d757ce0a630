/*
 * Describes a recipe pattern as exact input stacks, a result stack and a machine type, with codecs
 * for saving and for the network. fromGrid turns a crafting grid into a compact input list, and
 * stepWeight feeds CraftingPlan's size limit. equals and hashCode compare stacks by item,
 * components and count, so identical patterns match.
 */
package de.dratalix.quantumstorage.api.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.dratalix.quantumstorage.api.storage.StorageKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * Ein Muster: Zutaten als exakte Stacks (komponentengenau), das Ergebnis und die
 * Maschine, auf der es hergestellt wird.
 */
public record PatternData(List<ItemStack> inputs, ItemStack result, PatternType type) {

    public static final int MAX_INPUTS = 9;

    /**
     * Data without a type field decodes as a crafting-table pattern.
     */
    public static final Codec<PatternData> CODEC = RecordCodecBuilder.create(in -> in.group(
            ItemStack.CODEC.listOf().fieldOf("inputs").forGetter(PatternData::inputs),
            ItemStack.CODEC.fieldOf("result").forGetter(PatternData::result),
            PatternType.CODEC.optionalFieldOf("type", PatternType.WERKBANK).forGetter(PatternData::type)
    ).apply(in, PatternData::new));

    /**
     * On the wire the input list is capped at MAX_INPUTS entries, the same limit fromGrid applies.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PatternData> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_INPUTS)), PatternData::inputs,
            ItemStack.STREAM_CODEC, PatternData::result,
            PatternType.STREAM_CODEC, PatternData::type,
            PatternData::new);

    /** Baut ein Muster aus dem Raster + dem Ergebnis. Zutaten derselben Sorte werden
     *  zu einem Eintrag zusammengezaehlt, hoechstens MAX_INPUTS Eintraege. */
    public static PatternData fromGrid(final List<ItemStack> grid, final ItemStack result,
                                       final PatternType type) {
        // Holds copies, so growing counts here never changes the caller's grid stacks.
        final List<ItemStack> merged = new ArrayList<>();
        for (final ItemStack stack : grid) {
            if (stack == null || stack.isEmpty()) continue;
            boolean found = false;
            for (final ItemStack have : merged) {
                // Three slots that each hold one of the same plank become a single entry with
                // count 3.
                if (ItemStack.isSameItemSameComponents(have, stack)) {
                    have.grow(stack.getCount());
                    found = true;
                    break;
                }
            }
            // A tenth distinct kind of ingredient is dropped without notice.
            if (!found && merged.size() < MAX_INPUTS) merged.add(stack.copy());
        }
        return new PatternData(merged, result.copy(), type);
    }

    /** Wie aufwendig eine Herstellung nach diesem Muster ist (Gewicht der Maschine). */
    public int stepWeight() {
        return type.weight();
    }

    public boolean isValid() {
        return !result.isEmpty() && !inputs.isEmpty();
    }

    public StorageKey resultKey() {
        return StorageKey.fromStack(result);
    }

    /**
     * ItemStack has no value equality, so this compares type, result and each input in order,
     * including counts.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof PatternData that)) return false;
        if (type != that.type || !ItemStack.matches(result, that.result)) return false;
        if (inputs.size() != that.inputs.size()) return false;
        for (int i = 0; i < inputs.size(); i++) {
            if (!ItemStack.matches(inputs.get(i), that.inputs.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals checks, so equal patterns hash alike; input order
        // changes the hash.
        int hash = type.ordinal() * 31 + ItemStack.hashItemAndComponents(result) * 31 + result.getCount();
        for (final ItemStack stack : inputs) {
            hash = hash * 31 + ItemStack.hashItemAndComponents(stack) * 31 + stack.getCount();
        }
        return hash;
    }
}
