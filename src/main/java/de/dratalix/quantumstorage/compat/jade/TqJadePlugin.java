package de.dratalix.quantumstorage.compat.jade;

import de.dratalix.quantumstorage.init.ModBlocks;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.registries.DeferredHolder;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Einstiegspunkt der Jade-Integration. Wird von Jade per @WailaPlugin-Discovery
 * gefunden.
 */
@WailaPlugin("tq_storage")
public class TqJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        // This is bound to all block entities. JadeStatusDaten itself filters for IStatusProvider.
        registration.registerBlockDataProvider(JadeStatusDaten.INSTANCE, BlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // The display is bound per concrete block class, so only this mod's blocks get the status
        // lines.
        for (Class<? extends Block> blockKlasse : blockKlassen()) {
            registration.registerBlockComponent(JadeStatusAnzeige.INSTANCE, blockKlasse);
        }
    }

    /**
     * Sammelt die Klassen aller eigenen Bloecke fuer die Anzeige-Bindung.
     * Teilen sich mehrere Bloecke eine Klasse, wird sie nur einmal aufgefuehrt.
     *
     * @return alle eigenen Block-Klassen fuer die Anzeige-Bindung
     */
    private static Set<Class<? extends Block>> blockKlassen() {
        // LinkedHashSet drops duplicate classes and keeps registration order, so each class is
        // registered once.
        Set<Class<? extends Block>> klassen = new LinkedHashSet<>();
        for (DeferredHolder<Block, ? extends Block> eintrag : ModBlocks.BLOCKS.getEntries()) {
            Block block = eintrag.get();
            // Entries that resolve to null are skipped rather than registered.
            if (block != null) {
                klassen.add(block.getClass());
            }
        }
        return klassen;
    }
}
