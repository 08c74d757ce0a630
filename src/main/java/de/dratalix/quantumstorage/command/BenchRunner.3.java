package de.dratalix.quantumstorage.command;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.block.SolarPanelBlock;
import de.dratalix.quantumstorage.block.entity.BatteryBlockEntity;
import de.dratalix.quantumstorage.block.entity.BurnerBlockEntity;
import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.ExportBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.LevelEmitterBlockEntity;
import de.dratalix.quantumstorage.block.entity.SolarPanelBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

// Test routines that build small setups in the world (stocking and upgrade cards, solar fields,
// burners and batteries, level emitters) and report the results as text.
public final class BenchRunner {

    // ---- Sollmengen, Karten und Verteil-Regeln ----

    private static List<String> stockAndUpgradeTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-22, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos busA = ctrl.north();          // T5
        BlockPos boxA = ctrl.north(2);
        BlockPos busB = ctrl.south();          // T1, schiebt
        BlockPos boxB = ctrl.south(2);

        // Flag 2 sends the change to clients without neighbour updates.
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(boxA, Blocks.CHEST.defaultBlockState(), 2);
        level.setBlock(boxB, Blocks.CHEST.defaultBlockState(), 2);
        level.setBlock(busA, ModBlocks.EXPORT_BUS_T5.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.NORTH), 2);
        level.setBlock(busB, ModBlocks.EXPORT_BUS_T1.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.SOUTH), 2);
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            // Offering Integer.MAX_VALUE fills the controller up to its capacity, so energy does
            // not limit the bus during the test.
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        StorageNetwork net1 = NetworkManager.networkAt(level, ctrl);
        // Without a network nothing can be tested. The placed blocks are removed before returning
        // so this setup does not stay in the world.
        if (net1 == null) {
            out.add("Sollmengen-Test: kein Netz entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, busA, boxA, busB, boxB);
            return out;
        }
        tickControllers(level, net1);

        // --- Sollmenge: T5-Bus fuellt die Truhe bis 32 auf ---
        net1.insert(new ItemStack(Items.STONE, 512));
        IItemHandler chestA = level.getCapability(Capabilities.ItemHandler.BLOCK, boxA, null);
        // The chest starts with 10 stone, so the bus has to add exactly 22 to reach the target of
        // 32.
        if (chestA != null) chestA.insertItem(0, new ItemStack(Items.STONE, 10), false);

        if (level.getBlockEntity(busA) instanceof BusBlockEntity b) b.addFilter(new ItemStack(Items.STONE), 32);
        // Five ticks are meant to fill up to the target. The 40 extra ticks check that the bus
        // never pushes past 32 while the network still holds plenty of stone.
        for (int i = 0; i < 5; i++) tickBus(level, busA);
        int filled = countIn(chestA, Items.STONE);
        for (int i = 0; i < 40; i++) tickBus(level, busA);
        int afterMore = countIn(chestA, Items.STONE);
        out.add("Sollmenge: Truhe hatte 10 Stein, Soll 32 -> " + filled + " nach dem Auffuellen, "
                + afterMore + " nach 40 weiteren Ticks "
                + ((filled == 32 && afterMore == 32) ? "(richtig)" : "(falsch!)"));
        // Taking 12 from slot 0 leaves 20, so 12 must be refilled within 5 ticks.
        if (chestA != null) chestA.extractItem(0, 12, false);
        int afterTake = countIn(chestA, Items.STONE);
        for (int i = 0; i < 5; i++) tickBus(level, busA);
        out.add("Sollmenge: 12 entnommen (" + afterTake + " drin) -> nach 5 Ticks wieder "
                + countIn(chestA, Items.STONE) + " "
                + (countIn(chestA, Items.STONE) == 32 ? "(richtig)" : "(falsch!)"));

        // --- Geschwindigkeits-Karte: T1 schiebt 1 Item pro Sekunde, eine Karte verdoppelt ---
        IItemHandler chestB = level.getCapability(Capabilities.ItemHandler.BLOCK, boxB, null);
        BusBlockEntity slow = level.getBlockEntity(busB) instanceof BusBlockEntity b ? b : null;
        BusBlockEntity fast = level.getBlockEntity(busA) instanceof BusBlockEntity b ? b : null;
        if (slow == null || fast == null) {
            out.add("Karten-Test: kein Bus (falsch!)");
            clearBusTest(level, ctrl, rack, busA, boxA, busB, boxB);
            return out;
        }
        // A target amount of 0 means no target, so this bus pushes like a plain export bus.
        slow.addFilter(new ItemStack(Items.STONE), 0);   // keine Sollmenge: Plain-Bus-Verhalten
        // At 20 ticks per second, 20 calls make one second, so the chest count equals the
        // per-second rate.
        for (int i = 0; i < 20; i++) tickBus(level, busB);
        int plain = countIn(chestB, Items.STONE);
        // A T1 bus has one upgrade slot, so only the first speed card may be accepted. The second
        // call is expected to return false, and the next 20 ticks should move 2 items.
        boolean one = putCard(slow, new ItemStack(ModItems.UPGRADE_SPEED.get()));
        boolean two = putCard(slow, new ItemStack(ModItems.UPGRADE_SPEED.get()));
        for (int i = 0; i < 20; i++) tickBus(level, busB);
        // Subtracting plain leaves only the items moved in the second 20-tick window.
        int boosted = countIn(chestB, Items.STONE) - plain;
        out.add("Geschwindigkeits-Karte: T1-Bus ohne Karte " + plain + " Item/s, mit einer Karte "
                + boosted + " Items/s (erwartet 1 und 2) "
                + ((one && plain == 1 && boosted == 2) ? "(richtig)" : "(falsch!)"));
        out.add("Kartenplaetze: T1 hat " + slow.upgradeSlotCount() + ", zweite Karte angenommen="
                + two + " (erwartet 1 und false) "
                + ((slow.upgradeSlotCount() == 1 && !two) ? "(richtig)" : "(falsch!)"));
        // Both cards fit on the T5 bus. Each card doubles the speed, so two give a factor of 2 x 2
        // = 4.
        putCard(fast, new ItemStack(ModItems.UPGRADE_SPEED.get()));
        putCard(fast, new ItemStack(ModItems.UPGRADE_SPEED.get()));
        out.add("Zwei Karten am T5-Bus: Tempofaktor " + fast.speedFactor() + " (erwartet 4) "
                + (fast.speedFactor() == 4 ? "(richtig)" : "(falsch!)"));

        // --- Filter-Karte: T5 hat 1 Platz, Karte macht 5 ---
        int before = fast.filterCapacity();
        // The only filter slot already holds stone from the stocking test. Adding dirt can
        // therefore only succeed once the card raises the slots from 1 to 5.
        putCard(fast, new ItemStack(ModItems.UPGRADE_FILTER.get()));
        boolean second = fast.addFilter(new ItemStack(Items.DIRT), 0);
        out.add("Filter-Karte: Plaetze " + before + " -> " + fast.filterCapacity()
                + ", zweite Sorte angenommen=" + second
                + " " + ((before == 1 && fast.filterCapacity() == 5 && second) ? "(richtig)" : "(falsch!)"));

        // --- Nachfuellen erst ab einer bestimmten Stufe erlaubt ---
        boolean t1Stock = slow instanceof ExportBusBlockEntity e1 && e1.canStock();
        boolean t5Stock = fast instanceof ExportBusBlockEntity e5 && e5.canStock();
        out.add("Nachfuellen erlaubt ab T" + TierStats.stockFromTier() + ": T1=" + t1Stock
                + ", T5=" + t5Stock + " (erwartet false und true) "
                + ((!t1Stock && t5Stock) ? "(richtig)" : "(falsch!)"));

        // --- Stufen-Sperre: ein T1-Bus mit Sollmenge pumpt unter der Stufe frei ---
        slow.setFilterSlot(0, new ItemStack(Items.STONE), 5);
        // T1 is below TierStats.stockFromTier(), so the target of 5 must be ignored. Chest B
        // already holds the stone pushed during the card tests, and the check passes only if that
        // amount grows further and ends above 5.
        int beforeGate = countIn(chestB, Items.STONE);
        for (int i = 0; i < 40; i++) tickBus(level, busB);
        int afterGate = countIn(chestB, Items.STONE);
        out.add("Stufen-Sperre: T1-Bus mit Soll 5 hat " + beforeGate + " -> " + afterGate
                + " Stein geschoben, Sollmenge ignoriert "
                + ((afterGate > beforeGate && afterGate > 5) ? "(richtig)" : "(falsch!)"));

        // Every exit path of this test ends in the same cleanup.
        clearBusTest(level, ctrl, rack, busA, boxA, busB, boxB);
        return out;
    }

    // ---- Panelflaeche, Verbrenner, Akku-Bank ----

    private static List<String> solarFieldTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-26, 0, 0);
        BlockPos[] panels = new BlockPos[5];

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        // Panels stand at east(1) to east(5) in a straight row touching the controller, so
        // panels[2] is the middle one.
        for (int i = 0; i < panels.length; i++) {
            panels[i] = ctrl.east(i + 1);
            level.setBlock(panels[i], ModBlocks.SOLAR_PANEL_T3.get().defaultBlockState(), 2);
        }
        // mittleres Panel muss beide Nachbarn melden
        BlockState middle = level.getBlockState(panels[2]);
        boolean joined = middle.getValue(SolarPanelBlock.EAST) && middle.getValue(SolarPanelBlock.WEST);
        out.add("Panelflaeche: mittleres Panel meldet Nachbarn links und rechts="
                + joined + " " + (joined ? "(richtig)" : "(falsch!)"));

        // Tag: alle fuenf Panels erzeugen Strom
        level.setDayTime(6000L);
        // Day time 6000 is noon and 18000 is midnight in the vanilla day cycle, so the panels
        // produce power in the first run and not in the second.
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity live
                && level.getBlockEntity(panels[2]) instanceof SolarPanelBlockEntity mid) {
            int[] field = mid.fieldInfo();
            int einzeln = TierStats.solarOutput(3);
            out.add("Panelflaeche: Feldanzeige meldet " + field[0] + " Panels mit zusammen "
                    + field[1] + " FE/t (erwartet 5 und " + (5 * einzeln) + ") "
                    + ((field[0] == 5 && field[1] == 5 * einzeln) ? "(richtig)" : "(falsch!)"));

            // One round stands for one game tick, and all five panels are ticked in row order.
            int ticks = 400;
            int startFE = live.getEnergyStorage().getEnergyStored();
            for (int round = 0; round < ticks; round++) {
                for (BlockPos pos : panels) {
                    if (level.getBlockEntity(pos) instanceof SolarPanelBlockEntity panel) {
                        SolarPanelBlockEntity.serverTick(level, pos, level.getBlockState(pos), panel);
                    }
                }
            }
            // The pass rule compares got * 10 with produced * 9, which tests for at least 90 % in
            // integer math without dividing. The rate is only for the text and truncates, so 399
            // FE over 400 ticks shows as 0 FE/t.
            int got = live.getEnergyStorage().getEnergyStored() - startFE;
            // The expected total is 400 ticks x 5 panels x the single-panel output.
            int erzeugt = ticks * 5 * einzeln;
            // mindestens 90 % der erzeugten Energie muss ankommen
            int rate = got / ticks;
            out.add("Panelflaeche im Betrieb: 5 Panels T3 erzeugen " + (5 * einzeln)
                    + " FE/t, beim Controller ankommen " + rate + " FE/t "
                    + ((got * 10) >= (erzeugt * 9) ? "(richtig)" : "(falsch!)"));
            for (BlockPos pos : panels) {
                if (level.getBlockEntity(pos) instanceof SolarPanelBlockEntity panel) {
                    // Clearing the panel buffers keeps daytime leftovers out of the night balance
                    // below.
                    panel.getEnergyStorage().setStored(0);   // Panelspeicher leeren
                }
            }
        }

        // Nacht: nur gespeicherte Energie wandert zum Controller
        level.setDayTime(18000L);
        SolarPanelBlockEntity far = level.getBlockEntity(panels[4]) instanceof SolarPanelBlockEntity p
                ? p : null;
        if (far != null && level.getBlockEntity(ctrl) instanceof ControllerBlockEntity controller) {
            int charge = far.getEnergyStorage().getMaxEnergyStored();
            // generate(charge) fills the far panel up to its own capacity.
            far.getEnergyStorage().generate(charge);   // hinterstes Panel voll laden
            int before = controller.getEnergyStorage().getEnergyStored();
            for (int round = 0; round < 200; round++) {
                for (BlockPos pos : panels) {
                    if (level.getBlockEntity(pos) instanceof SolarPanelBlockEntity panel) {
                        SolarPanelBlockEntity.serverTick(level, pos, level.getBlockState(pos), panel);
                    }
                }
            }
            // panels[0] to panels[3] lie between the far panel and the controller, and more than
            // half of the charge must arrive within 200 rounds.
            int arrived = controller.getEnergyStorage().getEnergyStored() - before;
            // ueber vier Felder: mehr als die Haelfte muss ankommen
            out.add("Panelflaeche: hinterstes Panel mit " + charge + " FE geladen, beim Controller"
                    + " vier Felder weiter kamen " + arrived + " FE an "
                    + (arrived > charge / 2 ? "(richtig)" : "(falsch!)"));
            // Bilanz: angekommen + noch in den Panels = hineingesteckt
            int left = 0;
            // The night balance must match exactly. The panels were emptied after the day run and
            // produce nothing at time 18000, so every FE counted here came from the one charged
            // panel, and any loss in transfer shows up as a shortfall.
            for (BlockPos pos : panels) {
                if (level.getBlockEntity(pos) instanceof SolarPanelBlockEntity panel) {
                    left += panel.getEnergyStorage().getEnergyStored();
                }
            }
            out.add("Panelflaeche: Bilanz " + arrived + " angekommen + " + left + " noch in den"
                    + " Panels = " + (arrived + left) + ", hineingesteckt " + charge + " "
                    + ((arrived + left) == charge ? "(richtig)" : "(falsch!)"));
            clearBusTest(level, ctrl, panels[0], panels[1], panels[2], panels[3], panels[4]);
            return out;
        }
        out.add("Panelflaeche: Bloecke nicht entstanden (falsch!)");
        clearBusTest(level, ctrl, panels[0], panels[1], panels[2], panels[3], panels[4]);
        return out;
    }

    private static List<String> powerTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-30, 0, 0);
        BlockPos burner = ctrl.east();

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(burner, ModBlocks.BURNER_T3.get().defaultBlockState(), 2);
        if (level.getBlockEntity(burner) instanceof BurnerBlockEntity be
                && level.getBlockEntity(ctrl) instanceof ControllerBlockEntity controller) {
            // One piece of coal in slot 0 is the whole fuel supply.
            be.getFuelContainer().setItem(0, new ItemStack(Items.COAL));
            int before = controller.getEnergyStorage().getEnergyStored();
            // serverTick direkt aufrufen
            for (int i = 0; i < 20; i++) {
                BurnerBlockEntity.serverTick(level, burner, level.getBlockState(burner), be);
            }
            int output = TierStats.burnerOutput(3);
            int gained = controller.getEnergyStorage().getEnergyStored() - before;
            // erster Takt zieht gleich den ersten Brennvorgang, dann 19 volle
            int expected = 19 * output;
            out.add("Verbrenner: T3 mit einem Stueck Kohle -> " + gained + " FE in 20 Ticks,"
                    + " erwartet " + expected + " "
                    + (gained == expected ? "(richtig)" : "(falsch!)"));
            // After 20 ticks the coal must have left the slot while the burner still burns. Burn
            // time is counted in ticks, and dividing by 20 gives seconds.
            out.add("Verbrenner: Kohle verbraucht=" + be.getFuelContainer().getItem(0).isEmpty()
                    + ", brennt noch " + (be.getBurnTime() / 20) + " s "
                    + ((be.getFuelContainer().getItem(0).isEmpty() && be.isBurning())
                    ? "(richtig)" : "(falsch!)"));
        } else {
            out.add("Verbrenner-Test: Bloecke nicht entstanden (falsch!)");
        }
        clearBusTest(level, ctrl, burner);

        // The battery bank uses a second controller at its own offset, apart from the burner setup
        // cleared above.
        BlockPos ctrl2 = base.offset(-34, 0, 0);
        BlockPos[] cells = new BlockPos[3];
        level.setBlock(ctrl2, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = ctrl2.east(i + 1);
            level.setBlock(cells[i], ModBlocks.BATTERY_T1.get().defaultBlockState(), 2);
        }
        if (level.getBlockEntity(cells[2]) instanceof BatteryBlockEntity far
                && level.getBlockEntity(ctrl2) instanceof ControllerBlockEntity controller2) {
            // drei nebeneinander stehende Akkus sind EIN Speicher
            long[] bank = far.bankInfo();
            // bank[0] is the block count and bank[2] the shared capacity. Only the count is
            // checked.
            out.add("Akku-Bank: drei Akkus nebeneinander -> Bank meldet " + bank[0]
                    + " Bloecke, zusammen " + bank[2] + " FE Platz "
                    + (bank[0] == 3 ? "(richtig)" : "(falsch!)"));

            // Only the far cell is charged, up to its own capacity.
            int charge = far.getEnergyStorage().getMaxEnergyStored();
            far.getEnergyStorage().setStored(charge);
            int before2 = controller2.getEnergyStorage().getEnergyStored();
            for (int round = 0; round < 500; round++) {
                for (BlockPos pos : cells) {
                    if (level.getBlockEntity(pos) instanceof BatteryBlockEntity cell) {
                        BatteryBlockEntity.serverTick(level, pos, level.getBlockState(pos), cell);
                    }
                }
            }
            int arrived = controller2.getEnergyStorage().getEnergyStored() - before2;
            int left = 0;
            for (BlockPos pos : cells) {
                if (level.getBlockEntity(pos) instanceof BatteryBlockEntity cell) {
                    left += cell.getEnergyStorage().getEnergyStored();
                }
            }
            // Delivery only has to be above zero here. The balance line below is the exact loss
            // check.
            out.add("Akku-Bank: hinterster Akku mit " + charge + " FE geladen, beim Controller"
                    + " zwei Bloecke weiter kamen " + arrived + " FE an "
                    + (arrived > 0 ? "(richtig)" : "(falsch!)"));
            // Speichern muss verlustfrei sein: angekommen + noch da = hineingesteckt
            out.add("Akku-Bank: Bilanz " + arrived + " + " + left + " = " + (arrived + left)
                    + ", hineingesteckt " + charge + " "
                    + ((arrived + left) == charge ? "(richtig)" : "(falsch!)"));
            clearBusTest(level, ctrl2, cells[0], cells[1], cells[2]);
            return out;
        }
        out.add("Akku-Test: Bloecke nicht entstanden (falsch!)");
        clearBusTest(level, ctrl2, cells[0], cells[1], cells[2]);
        return out;
    }

    // ---- Pegelwaechter, Level Emitter ----

    private static List<String> levelEmitterTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-38, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos emitter = ctrl.east();

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(emitter, ModBlocks.LEVEL_EMITTER.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        StorageNetwork net1 = NetworkManager.networkAt(level, ctrl);
        // The pattern variable be stays in scope after this if because that branch always returns.
        // A missing network or emitter therefore ends the test before be is used.
        if (net1 == null || !(level.getBlockEntity(emitter) instanceof LevelEmitterBlockEntity be)) {
            out.add("Pegelwaechter-Test: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, emitter);
            return out;
        }
        tickControllers(level, net1);    // Controller des Netzes einmal ticken
        // With filter stone, threshold 32 and mode 0, the signal is on while the stock is below
        // the threshold.
        be.setFilter(new ItemStack(Items.STONE));
        be.setThreshold(32);
        be.setMode(0);

        // leeres Netz: 0 < 32 -> Signal
        boolean empty = emitterSignal(level, emitter, be);
        out.add("Pegelwaechter: 0 Stein im Netz, Schwelle 32 -> Signal " + (empty ? "an" : "aus")
                + " " + (empty ? "(richtig)" : "(falsch!)"));

        // 64 einlagern -> Signal muss aus
        net1.insert(new ItemStack(Items.STONE, 64));
        boolean full = emitterSignal(level, emitter, be);
        out.add("Pegelwaechter: 64 Stein eingelagert -> Signal " + (full ? "an" : "aus") + " "
                + (!full ? "(richtig)" : "(falsch!)"));

        // Regel umgedreht: melden ab Schwelle -> jetzt an
        be.setMode(1);
        boolean flipped = emitterSignal(level, emitter, be);
        out.add("Pegelwaechter: Regel umgedreht (Signal ab 32) -> Signal " + (flipped ? "an" : "aus")
                + " " + (flipped ? "(richtig)" : "(falsch!)"));

        // 40 abziehen -> Bestand 24 unter 32 -> Signal muss aus
        net1.extract(StorageKey.fromStack(new ItemStack(Items.STONE)), 40);
        // 64 minus 40 leaves 24, which is below 32, so mode 1 must turn the signal off.
        boolean after = emitterSignal(level, emitter, be);
        out.add("Pegelwaechter: 40 Stein entnommen, noch " + be.getLastAmount() + " -> Signal "
                + (after ? "an" : "aus") + " " + (!after ? "(richtig)" : "(falsch!)"));

        // ohne Sorte im Filter: kein Signal, egal was im Netz liegt
        be.setMode(0);
        // The mode is set back to 0 first, so the 24 stone left, below the threshold of 32, would
        // normally signal. The check then shows that an empty filter alone keeps the signal off.
        be.setFilter(ItemStack.EMPTY);
        boolean noFilter = emitterSignal(level, emitter, be);
        out.add("Pegelwaechter: ohne Sorte im Filter -> Signal " + (noFilter ? "an" : "aus") + " "
                + (!noFilter ? "(richtig)" : "(falsch!)"));

        clearBusTest(level, ctrl, rack, emitter);
        return out;
    }

}
