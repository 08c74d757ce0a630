/*
 * Checks the security terminal on a small powered network with an access terminal and an import
 * bus. The player who places it owns it. Guest rights are a bit mask that the owner toggles
 * through the settings screen or that the test flips with schalte. Each check opens a block with a
 * bare hand and reads which menu the server gave that player. Guests are fake players and never
 * the owner, while an operator listed in ops.json passes like the owner. Once the terminal is
 * broken, every player may open the network's blocks again.
 */
package de.dratalix.quantumstorage.block;

import static org.junit.jupiter.api.Assertions.*;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.SecurityTerminalBlockEntity;
import de.dratalix.quantumstorage.gui.BusMenu;
import de.dratalix.quantumstorage.gui.SecurityMenu;
import de.dratalix.quantumstorage.gui.TerminalMenu;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.payload.SecurityTogglePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 12: the security terminal, its owner and the guest rights it enforces. */
class SecurityTerminalTest {

    /** A powered controller with an access terminal east and an import bus west; the joined player sets the security terminal on top. */
    private static SecurityTerminalBlockEntity build(BlockPos ctrl) {
        // The security terminal is placed by clicking the controller's top face, so it ends up at
        // ctrl.above(). The click comes from the joined player, which makes that player the owner.
        var level = TestServer.level();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.east(), ModBlocks.ACCESS_TERMINAL_T1.get().defaultBlockState(), 3);
        level.setBlock(ctrl.west(), ModBlocks.IMPORT_BUS_T1.get().defaultBlockState(), 3);
        ((ControllerBlockEntity) level.getBlockEntity(ctrl)).getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        // The tick lets the network form before the security terminal is placed onto it.
        TestServer.tick(1);
        TestServer.useOn(TestServer.player(), ctrl, Direction.UP, new ItemStack(ModItems.SECURITY_TERMINAL.get()));
        return (SecurityTerminalBlockEntity) level.getBlockEntity(ctrl.above());
    }

    /** The menu class a bare-hand right-click opens for the player, or null. */
    private static Class<?> opens(ServerPlayer player, BlockPos pos) {
        // Closing first makes sure a menu left open by an earlier click is not mistaken for a new
        // one. A player still in the inventory menu means the click opened nothing, so null is
        // returned.
        player.closeContainer();
        TestServer.useOn(player, pos, Direction.UP, ItemStack.EMPTY);
        Class<?> open = player.containerMenu == player.inventoryMenu ? null : player.containerMenu.getClass();
        player.closeContainer();
        return open;
    }

    /** Job 12: whoever places the terminal owns it and toggles the guest rights through its screen. */
    @Test
    void placerOwnsAndSetsGuestRights() {
        ServerPlayer owner = TestServer.player();
        BlockPos ctrl = TestServer.area();
        SecurityTerminalBlockEntity terminal = build(ctrl);
        assertTrue(terminal.istBesitzer(owner));
        assertEquals(owner.getGameProfile().getName(), terminal.getBesitzerName());
        assertEquals(Rechte.GAST_STANDARD, terminal.getGastRechte());

        owner.closeContainer();
        TestServer.useOn(owner, ctrl.above(), Direction.UP, ItemStack.EMPTY);
        SecurityMenu menu = assertInstanceOf(SecurityMenu.class, owner.containerMenu);
        // Each payload names the open settings menu by its container id. The assert follows
        // without any tick, so it expects both toggles to be applied by the time the sends return.
        PacketDistributor.sendToServer(new SecurityTogglePayload(menu.containerId, Rechte.ENTNEHMEN));
        PacketDistributor.sendToServer(new SecurityTogglePayload(menu.containerId, Rechte.EINSTELLEN));
        assertEquals(Rechte.EINLAGERN | Rechte.BESTELLEN | Rechte.EINSTELLEN, terminal.getGastRechte());
        owner.closeContainer();
    }

    /** Job 12: guests get only what the terminal grants, the owner everything; without the terminal the network is open. */
    @Test
    void guestRightsEnforced() {
        ServerPlayer owner = TestServer.player();
        // The fake player from FakePlayerFactory is a player other than the owner, so it is
        // treated as a guest.
        ServerPlayer guest = FakePlayerFactory.getMinecraft(TestServer.level());
        BlockPos ctrl = TestServer.area();
        SecurityTerminalBlockEntity terminal = build(ctrl);
        BlockPos access = ctrl.east();
        BlockPos bus = ctrl.west();

        assertNull(opens(guest, ctrl.above()), "only the owner opens the settings");
        assertSame(TerminalMenu.class, opens(guest, access), "guests may store and take by default");
        assertNull(opens(guest, bus), "guests may not configure by default");
        assertSame(BusMenu.class, opens(owner, bus));

        // Flipping EINLAGERN and ENTNEHMEN takes away the two rights that guests have by default.
        terminal.schalte(Rechte.EINLAGERN);
        terminal.schalte(Rechte.ENTNEHMEN);
        assertNull(opens(guest, access), "no storing, no taking: no terminal");
        assertSame(TerminalMenu.class, opens(owner, access), "the owner keeps every right");

        // The security terminal is broken without drops. Both checks below use the same guest who
        // was refused earlier.
        TestServer.level().destroyBlock(ctrl.above(), false);
        assertSame(TerminalMenu.class, opens(guest, access), "without a security terminal the network is open");
        assertSame(BusMenu.class, opens(guest, bus));
    }

    /** An operator listed in ops.json passes the lock that stops a guest, and may open the owner's settings. */
    @Test
    void operatorFromOpsJsonPasses() {
        BlockPos ctrl = TestServer.area();
        SecurityTerminalBlockEntity terminal = build(ctrl);
        terminal.schalte(Rechte.EINLAGERN);
        terminal.schalte(Rechte.ENTNEHMEN);
        // This fake player uses the operator profile that TestServer wrote into ops.json, so it
        // counts as a level 4 operator.
        ServerPlayer operator = new FakePlayer(TestServer.level(), TestServer.OPERATOR);
        // A plain guest is refused at the same terminal first, which shows the lock is active for
        // the operator check.
        assertNull(opens(FakePlayerFactory.getMinecraft(TestServer.level()), ctrl.east()));
        assertSame(TerminalMenu.class, opens(operator, ctrl.east()));
        assertSame(SecurityMenu.class, opens(operator, ctrl.above()));
    }

    /** Job 12: a guest who may take but not store opens the terminal, and a shift-click from the inventory stores nothing. */
    @Test
    void shiftClickNeedsTheRightToStore() {
        BlockPos ctrl = TestServer.area();
        SecurityTerminalBlockEntity terminal = build(ctrl);
        // A 256K card under the controller gives the network room for the stone, so a refusal can
        // only come from the missing right.
        TestServer.level().setBlock(ctrl.below(), ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 3);
        ((DriveRackBlockEntity) TestServer.level().getBlockEntity(ctrl.below())).insertCard(new ItemStack(ModItems.CARD_256K.get()));
        // Flipping off EINLAGERN leaves the guest the right to take but not to store.
        terminal.schalte(Rechte.EINLAGERN);
        ServerPlayer guest = FakePlayerFactory.getMinecraft(TestServer.level());
        guest.getInventory().setItem(9, new ItemStack(Items.STONE, 10));
        guest.closeContainer();
        TestServer.useOn(guest, ctrl.east(), Direction.UP, ItemStack.EMPTY);
        TerminalMenu menu = assertInstanceOf(TerminalMenu.class, guest.containerMenu);
        int slot = 0;
        while (menu.getSlot(slot).container != guest.getInventory() || menu.getSlot(slot).getSlotIndex() != 9) slot++;
        menu.clicked(slot, 0, ClickType.QUICK_MOVE, guest);
        // The shift-click reached the terminal, yet all 10 stone stay in the guest's inventory.
        assertEquals(10, guest.getInventory().getItem(9).getCount());
        guest.closeContainer();
    }
}
