/*
 * Registers two item data component types in the "tq_storage" namespace. "pattern" holds
 * PatternData and "link" holds a GlobalPos. Each is given a persistent codec so it is saved with
 * the item stack, and a stream codec so it is sent to clients.
 */
package de.dratalix.quantumstorage.init;

import de.dratalix.quantumstorage.api.crafting.PatternData;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {

    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "tq_storage");

    /**
     * Each component type needs both codecs: without persistent the value would not survive
     * saving, and without networkSynchronized clients would not receive it.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PatternData>> PATTERN =
            COMPONENTS.registerComponentType("pattern", builder -> builder
                    .persistent(PatternData.CODEC)
                    .networkSynchronized(PatternData.STREAM_CODEC));

    /** Verknuepfte Position, im Itemstack gespeichert. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> LINK =
            COMPONENTS.registerComponentType("link", builder -> builder
                    .persistent(GlobalPos.CODEC)
                    .networkSynchronized(GlobalPos.STREAM_CODEC));
}
