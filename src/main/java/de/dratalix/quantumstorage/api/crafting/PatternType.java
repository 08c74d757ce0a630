/*
 * Lists the machines a pattern can run on, each with a serialized id, a display label and a cost
 * weight, and maps each one to the vanilla recipe type used for lookup. The string id drives the
 * save codec, while the ordinal drives the network codec.
 */
package de.dratalix.quantumstorage.api.crafting;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Die Art Maschine, auf der ein Muster hergestellt wird.
 */
public enum PatternType implements StringRepresentable {

    // id, Anzeigename, Gewicht pro Herstellung fuer die Schranke des Rechenplans.
    WERKBANK("werkbank", "Werkbank", 1),
    /**
     * Weights are added per craft to CraftingPlan's step total, so one furnace craft counts as
     * much as four crafting-table crafts.
     */
    OFEN("ofen", "Ofen", 4),
    SCHNELLOFEN("schnellofen", "Schmelzofen", 2),
    RAEUCHEROFEN("raeucherofen", "Raeucherofen", 2),
    STEINSAEGE("steinsaege", "Steinsaege", 1);

    private final String id;
    private final String label;
    private final int weight;

    PatternType(final String id, final String label, final int weight) {
        this.id = id;
        this.label = label;
        this.weight = weight;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public String label() {
        return label;
    }

    public int weight() {
        return weight;
    }

    /** Der Rezepttyp, der fuer diese Maschine nachgeschlagen wird. */
    public RecipeType<?> recipeType() {
        return switch (this) {
            case WERKBANK -> RecipeType.CRAFTING;
            case OFEN -> RecipeType.SMELTING;
            case SCHNELLOFEN -> RecipeType.BLASTING;
            case RAEUCHEROFEN -> RecipeType.SMOKING;
            case STEINSAEGE -> RecipeType.STONECUTTING;
        };
    }

    /** Nur Werkbank-Muster nutzen das 3x3-Raster, die anderen nur den ersten Slot. */
    public boolean isGrid() {
        return this == WERKBANK;
    }

    /**
     * Cycles through the constants in declaration order and wraps from STEINSAEGE back to
     * WERKBANK.
     */
    public PatternType next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public static final Codec<PatternType> CODEC = StringRepresentable.fromEnum(PatternType::values);
    /**
     * Encodes by ordinal, so reordering the constants changes the wire format; out-of-range ids
     * are clamped to the first or last constant instead of failing.
     */
    public static final StreamCodec<ByteBuf, PatternType> STREAM_CODEC =
            ByteBufCodecs.idMapper(i -> values()[Math.max(0, Math.min(values().length - 1, i))], Enum::ordinal);
}
