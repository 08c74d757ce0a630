package de.dratalix.quantumstorage.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.init.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The terminal search (job 10): names, @mod and #tag terms. */
class SuchfilterTest {
    private static ItemStack ironDust;
    private static ItemStack titanitDust;
    private static ItemStack diamond;

    @BeforeAll
    static void items() {
        TestServer.get();
        ironDust = new ItemStack(ModItems.IRON_DUST.get());
        titanitDust = new ItemStack(ModItems.TITANIT_DUST.get());
        diamond = new ItemStack(Items.DIAMOND);
    }

    /** Job 10: name terms ignore case and must all be in the name. */
    @Test
    void nameTermsAllMustMatch() {
        Suchfilter staub = Suchfilter.aus("  STAUB ");
        assertTrue(staub.passt(ironDust) && staub.passt(titanitDust));
        assertFalse(staub.passt(diamond));
        Suchfilter both = Suchfilter.aus("titanit staub");
        assertTrue(both.passt(titanitDust));
        assertFalse(both.passt(ironDust), "every term must match, not any");
    }

    /** Job 10: @mod looks at the namespace, #tag at the tag path or the whole tag id. */
    @Test
    void modAndTagTerms() {
        assertTrue(Suchfilter.aus("@tq_storage").passt(ironDust));
        assertFalse(Suchfilter.aus("@tq_storage").passt(diamond));
        assertTrue(Suchfilter.aus("@minecraft dia").passt(diamond));
        assertTrue(Suchfilter.aus("#dusts/iron").passt(ironDust));
        assertFalse(Suchfilter.aus("#dusts/iron").passt(titanitDust));
        assertTrue(Suchfilter.aus("#c:dusts").passt(titanitDust));
        assertFalse(Suchfilter.aus("#c:ores").passt(ironDust));
        assertFalse(Suchfilter.aus("#dusts").passt(diamond), "an item without tags never matches a tag term");
    }

    /** Job 10: a bare @ or # is no term, so the filter lets everything through. */
    @Test
    void barePrefixesFilterNothing() {
        Suchfilter nothing = Suchfilter.aus(" @  # ");
        assertTrue(nothing.leer());
        assertTrue(nothing.passt(diamond));
        assertTrue(Suchfilter.aus("# staub").passt(ironDust));
        assertFalse(Suchfilter.aus("# staub").passt(diamond));
    }
}
