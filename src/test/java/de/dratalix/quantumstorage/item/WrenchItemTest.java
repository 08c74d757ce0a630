package de.dratalix.quantumstorage.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.SmelterBlockEntity;
import de.dratalix.quantumstorage.gui.BusScreen;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;

class WrenchItemTest {

    /** Right-clicks with a wrench and returns the chat lines that reached the client. */
    private static List<String> wrench(BlockPos pos, Direction face, boolean sneak) {
        ServerPlayer player = TestServer.player();
        List<Component> chat = TestServer.client().chat();
        int before = chat.size();
        player.setShiftKeyDown(sneak);
        try {
            TestServer.useOn(player, pos, face, new ItemStack(ModItems.WRENCH.get()));
        } finally {
            player.setShiftKeyDown(false);
        }
        TestServer.tick(1);
        return chat.subList(before, chat.size()).stream().map(Component::getString).toList();
    }

    private static boolean hasEnergy(ServerLevel level, BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, side) != null;
    }

    private static boolean hasItems(ServerLevel level, BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side) != null;
    }

    /** Job 26: sneak + wrench on a smelter face steps that face through zu, Strom, Items, Fluessigkeit, alles, and the capabilities follow. */
    @Test
    void sneakWrenchCyclesOneSideAndGatesCapabilities() {
        ServerLevel level = TestServer.level();
        BlockPos pos = TestServer.area();
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 3);

        List<String> said = wrench(pos, Direction.NORTH, true);
        assertEquals(1, said.size(), said.toString());
        assertTrue(said.get(0).contains("Seite §eNorden§r gibt jetzt heraus: §ezu"), said.get(0));
        assertFalse(hasEnergy(level, pos, Direction.NORTH));
        assertFalse(hasItems(level, pos, Direction.NORTH));
        assertTrue(hasEnergy(level, pos, Direction.SOUTH) && hasItems(level, pos, Direction.SOUTH), "other faces stay open");

        wrench(pos, Direction.NORTH, true);
        assertTrue(hasEnergy(level, pos, Direction.NORTH) && !hasItems(level, pos, Direction.NORTH), "Strom only");
        wrench(pos, Direction.NORTH, true);
        assertTrue(!hasEnergy(level, pos, Direction.NORTH) && hasItems(level, pos, Direction.NORTH), "Items only");
        wrench(pos, Direction.NORTH, true);
        assertFalse(hasEnergy(level, pos, Direction.NORTH) || hasItems(level, pos, Direction.NORTH), "Fluessigkeit: neither");
        assertTrue(wrench(pos, Direction.NORTH, true).get(0).contains("alles (Standard)"));
        assertTrue(hasEnergy(level, pos, Direction.NORTH) && hasItems(level, pos, Direction.NORTH));
    }

    /** Job 26: tank faces gate fluids, the machine itself always sees its slots, the setting is saved, and a block without sides says so. */
    @Test
    void sideRulesAcrossBlocksAndSaving() {
        ServerLevel level = TestServer.level();
        BlockPos smelter = TestServer.area();
        BlockPos tank = smelter.east(2);
        BlockPos controller = smelter.west(2);
        level.setBlock(smelter, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 3);
        level.setBlock(tank, ModBlocks.QUANTUM_TANK_T1.get().defaultBlockState(), 3);
        level.setBlock(controller, ModBlocks.CONTROLLER_T1.get().defaultBlockState(), 3);

        // Tank east face to Strom (two clicks): no fluid pipe there any more, the west face still has one.
        wrench(tank, Direction.EAST, true);
        wrench(tank, Direction.EAST, true);
        assertNull(level.getCapability(Capabilities.FluidHandler.BLOCK, tank, Direction.EAST));
        assertNotNull(level.getCapability(Capabilities.FluidHandler.BLOCK, tank, Direction.WEST));

        // A closed face hides the slots outside, but a query without a side (the machine itself) still works.
        wrench(smelter, Direction.UP, true);
        assertFalse(hasItems(level, smelter, Direction.UP));
        assertTrue(hasItems(level, smelter, null));

        // The setting survives saving and loading the block entity.
        CompoundTag saved = level.getBlockEntity(smelter).saveWithoutMetadata(level.registryAccess());
        level.setBlock(smelter, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(smelter, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 3);
        assertTrue(hasItems(level, smelter, Direction.UP), "a fresh smelter is open");
        level.getBlockEntity(smelter).loadWithComponents(saved, level.registryAccess());
        level.invalidateCapabilities(smelter);
        assertFalse(hasItems(level, smelter, Direction.UP));

        List<String> said = wrench(controller, Direction.UP, true);
        assertTrue(said.get(0).contains("nichts umzuschalten"), said.toString());
    }

    /** Job 29: a plain wrench click on a machine shows its status and its sides as chat at the client. */
    @Test
    void plainClickShowsMachineStatus() {
        ServerLevel level = TestServer.level();
        BlockPos pos = TestServer.area();
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T2.get().defaultBlockState(), 3);
        ((SmelterBlockEntity) level.getBlockEntity(pos)).getEnergyStorage().setStored(500);

        List<String> said = wrench(pos, Direction.UP, false);
        assertEquals(2, said.size(), said.toString());
        assertTrue(said.get(0).contains("[TQ-Schmelze T2]") && said.get(0).contains("Puffer: §e500"), said.get(0));
        assertTrue(said.get(1).contains("Seiten:") && said.get(1).contains("alle Seiten offen"), said.get(1));
        assertTrue(hasItems(level, pos, Direction.UP), "a plain click changes no side");
    }

    /** Job 29: the wrench on a bus shows the bus's own status instead of opening its menu. */
    @Test
    void wrenchOnBusShowsStatusNotMenu() {
        ServerLevel level = TestServer.level();
        BlockPos ctrl = TestServer.area();
        BlockPos bus = ctrl.east();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        level.setBlock(bus, ModBlocks.EXPORT_BUS_T2.get().defaultBlockState().setValue(BusBlock.FACING, Direction.EAST), 3);
        ((ControllerBlockEntity) level.getBlockEntity(ctrl)).getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        TestServer.tick(2);
        ServerPlayer player = TestServer.player();

        List<String> said = wrench(bus, Direction.UP, false);
        assertEquals(1, said.size(), said.toString());
        assertTrue(said.get(0).contains("[Export-Bus T2]"), said.get(0));
        assertSame(player.inventoryMenu, player.containerMenu, "no menu opened");
        assertFalse(Minecraft.getInstance().screen instanceof BusScreen);

        // The same click with a bare hand does open the bus menu.
        TestServer.useOn(player, bus, Direction.UP, ItemStack.EMPTY);
        TestServer.tick(1);
        assertInstanceOf(BusScreen.class, Minecraft.getInstance().screen);
        player.closeContainer();
        TestServer.tick(1);
    }
}
