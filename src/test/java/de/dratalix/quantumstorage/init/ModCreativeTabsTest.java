/*
 * Checks that the mod's creative tab shows exactly the mod's registered items. It builds the tab
 * contents on a started test server and turns each shown stack into its registry id. It then
 * compares those ids with the ids in the item register, both as sets and by count.
 */
package de.dratalix.quantumstorage.init;

import static org.junit.jupiter.api.Assertions.*;

import de.dratalix.quantumstorage.TestServer;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import org.junit.jupiter.api.Test;

/** Job 2: the mod's creative tab. */
class ModCreativeTabsTest {

    /** Job 2: the tab lists every registered item of the mod exactly once, and nothing else. */
    @Test
    void tabListsEveryModItemOnce() {
        TestServer.get();
        CreativeModeTab tab = ModCreativeTabs.QUANTUM_TAB.get();
        // The display list is built first, because getDisplayItems only returns what a build has
        // produced.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<String> listed = tab.getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList();
        Set<String> registered = new TreeSet<>();
        ModItems.ITEMS.getEntries().forEach(holder -> registered.add(holder.getId().toString()));
        Set<String> missing = new TreeSet<>(registered);
        missing.removeAll(listed);
        Set<String> foreign = new TreeSet<>(listed);
        foreign.removeAll(registered);
        assertEquals(Set.of(), missing, "mod items not in the tab");
        assertEquals(Set.of(), foreign, "tab items that are not the mod's");
        // The sets drop duplicates, so only this size check catches a repeat: once both sets are
        // empty, any extra list entry must be a duplicate.
        assertEquals(registered.size(), listed.size(), "an item is listed more than once");
    }
}
