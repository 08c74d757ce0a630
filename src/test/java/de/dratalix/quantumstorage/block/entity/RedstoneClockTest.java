package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

/** Redstone clock: its pulse, and clock cards put in and taken out by right-click. */
class RedstoneClockTest {
    private static final ServerLevel LEVEL = TestServer.level();

    private static RedstoneClockBlockEntity clock(BlockPos pos, Block block) {
        LEVEL.setBlock(pos, block.defaultBlockState(), 3);
        return (RedstoneClockBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /** The ticks (counted from 1) on which the block beside the clock gets a signal. */
    private static List<Integer> signalTicks(BlockPos beside, int ticks) {
        List<Integer> on = new ArrayList<>();
        for (int t = 1; t <= ticks; t++) {
            TestServer.tick(1);
            if (LEVEL.hasNeighborSignal(beside)) on.add(t);
        }
        return on;
    }

    /** Job 22: a T1 clock pulses 5 ticks every 40; a clock card put in by right-click is used up and allows 20. */
    @Test
    void pulsesAndTakesACardByRightClick() {
        BlockPos pos = TestServer.area();
        RedstoneClockBlockEntity clock = clock(pos, ModBlocks.REDSTONE_CLOCK_T1.get());
        assertEquals(List.of(40, 41, 42, 43, 44), signalTicks(pos.east(), 79));

        ServerPlayer player = TestServer.player();
        player.setShiftKeyDown(false);
        ItemStack cards = new ItemStack(ModItems.REDSTONE_CLOCK_CARD.get(), 3);
        TestServer.useOn(player, pos, Direction.UP, cards);
        assertEquals(1, clock.getKarten());
        assertEquals(2, cards.getCount(), "the card is used up");
        clock.cycleInterval(); // the wrench's step: 40 -> 20, allowed by the card
        assertEquals(List.of(20, 21, 22, 23, 24, 40, 41, 42, 43, 44), signalTicks(pos.east(), 45), "now every 20 ticks");
    }

    /** Job 22: two cards at most, none on a clock that is already fastest; sneaking takes one back and slows the clock. */
    @Test
    void cardLimitsAndTakingOneBack() {
        BlockPos pos = TestServer.area();
        RedstoneClockBlockEntity t1 = clock(pos, ModBlocks.REDSTONE_CLOCK_T1.get());
        RedstoneClockBlockEntity t5 = clock(pos.east(2), ModBlocks.REDSTONE_CLOCK_T5.get());
        ServerPlayer player = TestServer.player();
        player.getInventory().clearContent();
        player.setShiftKeyDown(false);
        ItemStack cards = new ItemStack(ModItems.REDSTONE_CLOCK_CARD.get(), 4);
        for (int i = 0; i < 3; i++) TestServer.useOn(player, pos, Direction.UP, cards);
        assertEquals(2, t1.getKarten());
        assertEquals(2, cards.getCount(), "the third card stays in hand");
        TestServer.useOn(player, pos.east(2), Direction.UP, cards);
        assertEquals(0, t5.getKarten(), "a T5 clock is already at 2 ticks");
        assertEquals(2, cards.getCount());

        for (int i = 0; i < 8 && t1.getIntervalTicks() != 10; i++) t1.cycleInterval(); // fastest with two cards
        assertEquals(10, t1.getIntervalTicks());
        player.setShiftKeyDown(true);
        TestServer.useOn(player, pos, Direction.UP, cards);
        player.setShiftKeyDown(false);
        assertEquals(1, t1.getKarten());
        assertEquals(3, player.getInventory().countItem(ModItems.REDSTONE_CLOCK_CARD.get()),
                "two in hand and the one taken back");
        assertEquals(20, t1.getIntervalTicks(), "one card less: raised to the new fastest");
    }
}
