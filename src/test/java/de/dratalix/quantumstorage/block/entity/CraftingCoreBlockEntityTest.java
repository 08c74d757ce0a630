/*
 * Tests the crafting core on a powered T5 network whose pattern provider holds two encoded
 * crafting patterns, log to planks and planks to sticks. build() places every block around the
 * controller, fills the energy store, encodes the patterns as the encoder does and ticks so the
 * network registers them; the Setup record carries the level, controller, network and core. Tests
 * start jobs with startJob, which returns null when the job is accepted and a German reason
 * otherwise. They advance ticks with tickWhileBusy and compare stored amounts, with wood() showing
 * that nothing is lost when a job is cancelled.
 */
package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.crafting.PatternData;
import de.dratalix.quantumstorage.api.crafting.PatternType;
import de.dratalix.quantumstorage.api.crafting.RecipeLookup;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.CraftingCoreBlock;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.item.PatternItem;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;

/**
 * Keys for the three sorts in the log, planks, stick chain are shared by every test.
 */
class CraftingCoreBlockEntityTest {

    static final StorageKey LOG = StorageKey.fromStack(new ItemStack(Items.OAK_LOG));
    static final StorageKey PLANKS = StorageKey.fromStack(new ItemStack(Items.OAK_PLANKS));
    static final StorageKey STICK = StorageKey.fromStack(new ItemStack(Items.STICK));

    /** A powered crafting network around a T5 controller: rack above, provider north, core south, assembler east, craft storage west. */
    record Setup(ServerLevel level, BlockPos ctrl, StorageNetwork net, CraftingCoreBlockEntity core) {
        BlockPos corePos() { return ctrl.south(); }
        /**
         * Counts all wood in plank units: a log is 4 planks and two sticks are one plank, so 2
         * logs and 16 sticks both come to 8.
         */
        long wood() { return net.getAmount(LOG) * 4 + net.getAmount(PLANKS) + net.getAmount(STICK) / 2; }
    }

    static Setup build(Supplier<? extends Block> craftStorage) {
        ServerLevel level = TestServer.level();
        BlockPos ctrl = TestServer.area();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.above(), ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.north(), ModBlocks.PATTERN_PROVIDER.get().defaultBlockState(), 3);
        level.setBlock(ctrl.south(), ModBlocks.CRAFTING_CORE.get().defaultBlockState(), 3);
        level.setBlock(ctrl.east(), ModBlocks.ASSEMBLER_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.west(), craftStorage.get().defaultBlockState(), 3);
        ((DriveRackBlockEntity) level.getBlockEntity(ctrl.above())).insertCard(new ItemStack(ModItems.CARD_256K.get()));
        // Energy goes in through the controller's bottom face, since the rack sits on top.
        IEnergyStorage power = level.getCapability(Capabilities.EnergyStorage.BLOCK, ctrl, Direction.DOWN);
        while (power.receiveEnergy(Integer.MAX_VALUE, false) > 0) { }

        // Two crafting patterns, encoded as the pattern encoder does: log -> 4 planks, 2 planks -> 4 sticks.
        var provider = ((PatternProviderBlockEntity) level.getBlockEntity(ctrl.north())).getPatternContainer();
        // A log alone in grid slot 0 makes 4 planks.
        provider.setItem(0, pattern(level, PatternType.WERKBANK, Items.OAK_LOG, 0));
        // Planks in slots 0 and 3 form a vertical pair in the 3x3 grid, which makes 4 sticks.
        provider.setItem(1, pattern(level, PatternType.WERKBANK, Items.OAK_PLANKS, 0, 3));
        // The ticks let the network pick up the provider's patterns before tests count them.
        TestServer.tick(2);
        return new Setup(level, ctrl, NetworkManager.networkAt(level, ctrl),
                (CraftingCoreBlockEntity) level.getBlockEntity(ctrl.south()));
    }

    private static ItemStack pattern(ServerLevel level, PatternType type, Item input, int... slots) {
        List<ItemStack> grid = new ArrayList<>();
        // The grid starts as nine empty slots so that only the given slots hold the input.
        for (int i = 0; i < 9; i++) grid.add(ItemStack.EMPTY);
        for (int s : slots) grid.set(s, new ItemStack(input));
        // The result comes from the level's recipes for this grid and pattern type, not from the
        // test.
        ItemStack result = RecipeLookup.resultOf(level, grid, type);
        return PatternItem.encode(new ItemStack(ModItems.PATTERN.get()), PatternData.fromGrid(grid, result, type));
    }

    static void tickWhileBusy(Setup s, int max) {
        // Stops as soon as the core is idle, with max as an upper bound so a stuck job cannot loop
        // forever.
        for (int i = 0; i < max && s.core().isBusy(); i++) TestServer.tick(1);
    }

    private static boolean working(Setup s) {
        // WORKING is a block state property, so it shows whether the core glows in the world.
        return s.level().getBlockState(s.corePos()).getValue(CraftingCoreBlock.WORKING);
    }

    /** Job 28: with encoded patterns in the provider, the core turns 2 logs into 16 sticks step by step and glows while busy. */
    @Test
    void coreCraftsOrderThroughIntermediateSteps() {
        Setup s = build(ModBlocks.CRAFT_STORAGE_T5);
        assertEquals(2, s.net().getPatternCount());
        assertTrue(s.net().craftableKeys().contains(STICK));
        // 2 logs give 8 planks, which give exactly the 16 sticks ordered.
        s.net().insert(new ItemStack(Items.OAK_LOG, 2));

        // A null return means the job was accepted.
        assertNull(s.core().startJob(STICK, 16));
        assertTrue(s.core().stepCount() >= 2, "planks first, then sticks");
        assertTrue(working(s));
        tickWhileBusy(s, 200);

        assertFalse(s.core().isBusy());
        assertEquals(16, s.net().getAmount(STICK));
        assertEquals(0, s.net().getAmount(LOG));
        assertEquals(0, s.net().getAmount(PLANKS), "the 8 planks in between were used up");
        assertFalse(working(s));
    }

    /** Job 28: the core refuses missing ingredients, a job too big for the craft storage, a missing assembler or storage, and a second job. */
    @Test
    void refusalsNameTheReason() {
        Setup s = build(ModBlocks.CRAFT_STORAGE_T1);
        // No logs are stored yet, so the job fails on missing ingredients.
        String missing = s.core().startJob(STICK, 16);
        assertTrue(missing != null && missing.startsWith("Es fehlen"), missing);
        assertFalse(s.core().isBusy());

        s.net().insert(new ItemStack(Items.OAK_LOG, 64));
        // 1024 sticks need 320 steps; a T1 craft storage holds 64.
        assertTrue(s.core().startJob(STICK, 1024).contains("zu gross"));

        BlockPos assembler = s.ctrl().east();
        s.level().setBlock(assembler, Blocks.AIR.defaultBlockState(), 3);
        // The assembler is removed to check the error, then put back as a T1 so the remaining
        // checks still have one.
        assertTrue(s.core().startJob(STICK, 4).contains("Montage-Einheit"));
        s.level().setBlock(assembler, ModBlocks.ASSEMBLER_T1.get().defaultBlockState(), 3);

        BlockPos storage = s.ctrl().west();
        s.level().setBlock(storage, Blocks.AIR.defaultBlockState(), 3);
        assertTrue(s.core().startJob(STICK, 4).contains("Handwerks-Speicher"));
        s.level().setBlock(storage, ModBlocks.CRAFT_STORAGE_T1.get().defaultBlockState(), 3);

        // With everything in place this small job is accepted and keeps the core busy.
        assertNull(s.core().startJob(STICK, 4));
        // A second job is refused and the running target stays sticks.
        assertTrue(s.core().startJob(PLANKS, 4).contains("arbeitet schon"));
        assertEquals(STICK, s.core().getTarget());
    }

    /** Job 28: cancelling a running job frees the core and hands every intermediate result back to the network. */
    @Test
    void cancelReturnsIntermediateResults() {
        Setup s = build(ModBlocks.CRAFT_STORAGE_T5);
        // Four stacks give 256 logs, enough for the 1024 sticks ordered.
        for (int i = 0; i < 4; i++) s.net().insert(new ItemStack(Items.OAK_LOG, 64));
        long before = s.wood();

        assertNull(s.core().startJob(STICK, 1024));
        TestServer.tick(1);
        assertTrue(s.core().isBusy(), "a big job takes more than one tick");
        assertTrue(s.net().getAmount(LOG) < 256, "some logs were already used");

        s.core().cancelJob();
        assertFalse(s.core().isBusy());
        assertFalse(working(s));
        // Everything used or made so far is returned, so total wood matches the count taken before
        // the job.
        assertEquals(before, s.wood());
        TestServer.tick(5);
        assertEquals(before, s.wood(), "nothing runs after the cancel");
    }

    /** Job 28: what a cancel cannot hand back to a network without room stays in the core and goes back with its next job. */
    @Test
    void cancelWithoutRoomKeepsTheBuffer() {
        Setup s = build(ModBlocks.CRAFT_STORAGE_T5);
        for (int i = 0; i < 4; i++) s.net().insert(new ItemStack(Items.OAK_LOG, 64));
        long before = s.wood();
        assertNull(s.core().startJob(STICK, 1024));
        TestServer.tick(1);
        DriveRackBlockEntity rack = (DriveRackBlockEntity) s.level().getBlockEntity(s.ctrl().above());
        // With the card removed the network has nowhere to put returns, so the cancel must keep
        // them in the core.
        ItemStack card = rack.removeCard();
        s.core().cancelJob();
        rack.insertCard(card);
        TestServer.tick(1);
        // The network is looked up again because the rack's card was swapped and the stored
        // reference may be stale.
        Setup again = new Setup(s.level(), s.ctrl(), NetworkManager.networkAt(s.level(), s.ctrl()), s.core());
        // Starting the next job hands the kept buffer back to the network, which the final wood
        // count confirms.
        assertNull(again.core().startJob(STICK, 4));
        tickWhileBusy(again, 200);
        assertEquals(before, again.wood());
    }

    /** Job 28: a furnace step (weight 4) runs on a T1 assembler (1 step/s) once enough ticks have added up its share. */
    @Test
    void heavyStepRunsOnSlowAssembler() {
        // A T1 craft storage is enough for this one-step job.
        Setup s = build(ModBlocks.CRAFT_STORAGE_T1);
        s.level().setBlock(s.ctrl().east(), ModBlocks.ASSEMBLER_T1.get().defaultBlockState(), 3);
        var provider = ((PatternProviderBlockEntity) s.level().getBlockEntity(s.ctrl().north())).getPatternContainer();
        // Slot 2 gets a furnace pattern that smelts raw iron into an iron ingot.
        provider.setItem(2, pattern(s.level(), PatternType.OFEN, Items.RAW_IRON, 0));
        // The tick lets the network register the new pattern before the job asks for it.
        TestServer.tick(1);
        s.net().insert(new ItemStack(Items.RAW_IRON, 1));
        assertNull(s.core().startJob(StorageKey.fromStack(new ItemStack(Items.IRON_INGOT)), 1));
        // The 100-tick bound leaves the slow assembler time to build up the heavy step's weight.
        tickWhileBusy(s, 100);
        assertFalse(s.core().isBusy());
        assertEquals(1, s.net().getAmount(StorageKey.fromStack(new ItemStack(Items.IRON_INGOT))));
    }
}
