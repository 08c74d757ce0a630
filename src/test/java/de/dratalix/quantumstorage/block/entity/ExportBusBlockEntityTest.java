package de.dratalix.quantumstorage.block.entity;

import static de.dratalix.quantumstorage.block.entity.CraftingCoreBlockEntityTest.PLANKS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.block.entity.CraftingCoreBlockEntityTest.Setup;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

class ExportBusBlockEntityTest {

    /** Places a bus of the given kind at pos, facing a chest, with a planks filter. */
    private static BusBlockEntity bus(Setup s, BlockPos pos, BusBlock block, Direction facing) {
        s.level().setBlock(pos.relative(facing), Blocks.CHEST.defaultBlockState(), 3);
        s.level().setBlock(pos, block.defaultBlockState().setValue(BusBlock.FACING, facing), 3);
        BusBlockEntity bus = (BusBlockEntity) s.level().getBlockEntity(pos);
        bus.addFilter(new ItemStack(Items.OAK_PLANKS), 0);
        return bus;
    }

    private static int planksIn(Setup s, BlockPos chest) {
        IItemHandler h = s.level().getCapability(Capabilities.ItemHandler.BLOCK, chest, null);
        int n = 0;
        for (int i = 0; i < h.getSlots(); i++) if (h.getStackInSlot(i).is(Items.OAK_PLANKS)) n += h.getStackInSlot(i).getCount();
        return n;
    }

    /** Job 28: a crafting card in an export bus orders the filtered sort when the network runs dry, and the bus then delivers it. */
    @Test
    void craftingCardOrdersMissingSortByItself() {
        Setup s = CraftingCoreBlockEntityTest.build(ModBlocks.CRAFT_STORAGE_T5);
        BlockPos busPos = s.ctrl().below();
        BusBlockEntity bus = bus(s, busPos, (BusBlock) ModBlocks.EXPORT_BUS_T5.get(), Direction.DOWN);
        s.net().insert(new ItemStack(Items.OAK_LOG, 16));

        TestServer.tick(20);
        assertFalse(s.core().isBusy(), "without a card nothing is ordered");

        bus.getUpgradeContainer().setItem(0, new ItemStack(ModItems.UPGRADE_CRAFTING.get()));
        TestServer.tick(1);
        assertTrue(s.core().isBusy());
        assertEquals(PLANKS, s.core().getTarget());

        CraftingCoreBlockEntityTest.tickWhileBusy(s, 200);
        TestServer.tick(40);
        assertEquals(64, planksIn(s, busPos.below()), "16 logs became 64 planks in the chest");
    }

    /** Job 28: the card waits 40 ticks between orders, and in an import bus it has no effect. */
    @Test
    void orderSpacingAndNoEffectInImportBus() {
        Setup s = CraftingCoreBlockEntityTest.build(ModBlocks.CRAFT_STORAGE_T5);
        // Enough logs for several orders of a stack of planks each.
        s.net().insert(new ItemStack(Items.OAK_LOG, 64));

        // An import bus on top of the rack, with the card and a planks filter: it only takes in.
        BusBlockEntity in = bus(s, s.ctrl().above(2), (BusBlock) ModBlocks.IMPORT_BUS_T5.get(), Direction.UP);
        in.getUpgradeContainer().setItem(0, new ItemStack(ModItems.UPGRADE_CRAFTING.get()));
        TestServer.tick(30);
        assertFalse(s.core().isBusy());
        assertTrue(in.upgradeSummary().contains("ohne Wirkung"), in.upgradeSummary());

        BusBlockEntity out = bus(s, s.ctrl().below(), (BusBlock) ModBlocks.EXPORT_BUS_T5.get(), Direction.DOWN);
        out.getUpgradeContainer().setItem(0, new ItemStack(ModItems.UPGRADE_CRAFTING.get()));
        TestServer.tick(1);
        assertTrue(s.core().isBusy());
        s.core().cancelJob();
        // A small order finishes within a few ticks, so look for the tick it starts in.
        int again = -1;
        for (int t = 1; t <= 60 && again < 0; t++) {
            TestServer.tick(1);
            if (s.core().isBusy()) again = t;
        }
        assertTrue(again >= 38 && again <= 41, "next order " + again + " ticks after the cancel, expected about 40");
    }
}
