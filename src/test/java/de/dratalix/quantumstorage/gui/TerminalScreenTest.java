package de.dratalix.quantumstorage.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class TerminalScreenTest {
    @Test
    void rightClickOpensTerminalScreen() {
        ServerLevel level = TestServer.level();
        BlockPos ctrl = TestServer.area();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.above(), ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.east(), ModBlocks.ACCESS_TERMINAL_T5.get().defaultBlockState(), 3);
        ((DriveRackBlockEntity) level.getBlockEntity(ctrl.above())).insertCard(new ItemStack(ModItems.CARD_256K.get()));
        ((ControllerBlockEntity) level.getBlockEntity(ctrl)).getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        TestServer.tick(2);
        NetworkManager.networkAt(level, ctrl).insert(new ItemStack(Items.STONE, 32));
        TestServer.useOn(TestServer.player(), ctrl.east(), Direction.UP, ItemStack.EMPTY);
        TestServer.tick(2);
        assertInstanceOf(TerminalScreen.class, Minecraft.getInstance().screen);
        TerminalMenu menu = ((TerminalScreen) Minecraft.getInstance().screen).getMenu();
        assertEquals(1, menu.getClientEntries().size());
    }
}
