package de.dratalix.quantumstorage.command;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.SolarPanelBlockEntity;
import de.dratalix.quantumstorage.block.entity.StorageBusBlockEntity;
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
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

// Benchmark and self-test routines for cable graphs, solar panels, repair buses and storage buses.
public final class BenchRunner {

    /**
     * Times placing and removing cables at the edge and in the middle of the network at `base`
     * without rebuilding it, then checks that the network is unchanged.
     */
    private static List<String> graphTest(ServerLevel level, BlockPos base, int ops) {
        List<String> out = new ArrayList<>();
        StorageNetwork network = NetworkManager.networkAt(level, base);
        if (network == null) {
            out.add("Bau-Test: kein Netz vorhanden");
            return out;
        }
        int nodesBefore = network.getNodeCount();
        int typesBefore = network.getItemTypeCount();
        // Clamps the cycle count to 1..500; for example, ops 2000 gives 200 cycles (400 block
        // changes), ops 5 gives 1, and ops 10000 gives 500.
        int cycles = Math.max(1, Math.min(ops / 10, 500));

        // Resets the counter so that `rebuilds` counts only the changes made by this test; any
        // value above zero is reported as a failure.
        NetworkManager.resetFullRebuilds();
        BlockPos leaf = base.offset(-1, 0, 0);
        long t0 = System.nanoTime();
        for (int i = 0; i < cycles; i++) {
            placeCable(level, leaf);
            // Flag 2 updates clients without notifying neighbours, and each cycle makes two
            // changes, so the timings below divide by cycles * 2.
            level.setBlock(leaf, Blocks.AIR.defaultBlockState(), 2);
        }
        long leafNs = System.nanoTime() - t0;

        // Can be null when no cable has enough neighbours; the inner timing then stays at -1 and
        // is reported as missing.
        BlockPos inner = findInnerCable(level, base);
        long innerNs = -1;
        if (inner != null) {
            t0 = System.nanoTime();
            for (int i = 0; i < cycles; i++) {
                // Removing an inner cable splits the graph and placing it again rejoins it, which
                // is the harder case for incremental updates.
                level.setBlock(inner, Blocks.AIR.defaultBlockState(), 2);
                placeCable(level, inner);
            }
            innerNs = System.nanoTime() - t0;
        }
        int rebuilds = NetworkManager.fullRebuilds();

        StorageNetwork after = NetworkManager.networkAt(level, base);
        // Compares by identity, because incremental add and remove are expected to keep the same
        // StorageNetwork instead of building a new one.
        boolean sameObject = after == network;
        int nodesAfter = after == null ? -1 : after.getNodeCount();
        int typesAfter = after == null ? -1 : after.getItemTypeCount();

        out.add("Bau-Test, Kabel aussen anbauen + abbauen: " + us(leafNs / (cycles * 2L))
                + " us pro Aenderung (" + (cycles * 2) + " Aenderungen)");
        if (innerNs >= 0) {
            out.add("Bau-Test, Kabel mittendrin abbauen + setzen: " + us(innerNs / (cycles * 2L))
                    + " us pro Aenderung (" + (cycles * 2) + " Aenderungen)");
        } else {
            out.add("Bau-Test: kein Kabel mit genug Nachbarn gefunden");
        }
        out.add("Dabei komplette Neuaufbauten: " + rebuilds + (rebuilds == 0 ? " (richtig)" : " (zu viele!)"));
        if (after != null) {
            out.add("Pruefung: " + NetworkManager.addJoined() + " von " + NetworkManager.addCalls()
                    + " gemeldeten Bloecken eingehaengt, Innenposition wieder im Netz: "
                    + (inner != null && after.getNodes().contains(inner)));
        }
        out.add("Netz danach: " + nodesAfter + " Nodes (vorher " + nodesBefore
                + "), " + typesAfter + " Sorten (vorher " + typesBefore
                + "), Netzobjekt " + (sameObject ? "unveraendert" : "neu gebaut")
                + (nodesAfter == nodesBefore && typesAfter == typesBefore && sameObject ? " (richtig)" : " (falsch!)"));
        return out;
    }

    /**
     * Checks a tier 3 solar panel's day output into the controller below it, its night output, and
     * its output under a roof.
     */
    private static List<String> solarTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // The test blocks sit at a fixed offset from `base`, each test using its own spot.
        BlockPos ctrl = base.offset(-9, 0, 9);
        BlockPos panel = ctrl.above();
        // Two blocks above the panel, so the roof check tests sky access and not a block touching
        // the panel.
        BlockPos roof = panel.above(2);
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(panel, ModBlocks.SOLAR_PANEL_T3.get().defaultBlockState(), 2);
        level.getBlockEntity(panel);

        if (!(level.getBlockEntity(panel) instanceof SolarPanelBlockEntity solar)
                || !(level.getBlockEntity(ctrl) instanceof ControllerBlockEntity controller)) {
            out.add("Solar-Test: Bloecke nicht entstanden");
            return out;
        }
        int expected = TierStats.solarOutput(3);
        // 6000 is noon and 18000 is midnight in Minecraft day time.
        level.setDayTime(6000);
        // Sets clear weather so rain does not lower the daytime result.
        level.setWeatherParameters(12000, 0, false, false);
        int before = controller.getEnergyStorage().getEnergyStored();
        for (int i = 0; i < 20; i++) {
            // Drives the tick method directly, 20 times, instead of waiting for the level to tick.
            SolarPanelBlockEntity.serverTick(level, panel, level.getBlockState(panel), solar);
        }
        int gained = controller.getEnergyStorage().getEnergyStored() - before;
        int want = expected * 20;
        out.add("Solar-Test: T3-Panel bei Tag -> " + gained + " FE in 20 Ticks, erwartet rund " + want
                + " " + (gained >= want * 8 / 10 && gained <= want ? "(richtig)" : "(falsch!)"));

        level.setDayTime(18000);
        int nightOutput = solar.currentOutput(level, panel);
        out.add("Solar-Test: nachts liefert es " + nightOutput + " FE/t "
                + (nightOutput == 0 ? "(richtig)" : "(falsch!)"));
        // Returns to noon before the roof check, since at night both readings would be 0 and the
        // check could not tell open sky from a roof.
        level.setDayTime(6000);

        int openSky = solar.currentOutput(level, panel);
        level.setBlock(roof, Blocks.STONE.defaultBlockState(), 2);
        int covered = solar.currentOutput(level, panel);
        out.add("Solar-Test: freier Himmel " + openSky + " FE/t, mit Dach " + covered + " FE/t "
                + (openSky == expected && covered == 0 ? "(richtig)" : "(falsch!)"));
        level.setBlock(roof, Blocks.AIR.defaultBlockState(), 2);

        level.setBlock(panel, Blocks.AIR.defaultBlockState(), 2);
        level.setBlock(ctrl, Blocks.AIR.defaultBlockState(), 2);
        return out;
    }

    /**
     * Checks that a tier 3 repair bus fixes a damaged pickaxe held in the network within one
     * second and charges exactly the cost per repaired point.
     */
    private static List<String> repairTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-14, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos bus = ctrl.offset(0, 0, -1);
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(bus, ModBlocks.REPAIR_BUS_T3.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.NORTH), 2);
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            // Fills the controller, so energy cannot limit the repair.
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        StorageNetwork net1 = NetworkManager.networkAt(level, ctrl);
        if (net1 == null) {
            out.add("Reparatur-Test: kein Netz entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, bus);
            return out;
        }
        tickControllers(level, net1);
        ItemStack broken = new ItemStack(Items.DIAMOND_PICKAXE);
        broken.setDamageValue(500);
        ItemStack leftover = net1.insert(broken);
        int energyBefore = net1.getStoredEnergy();
        for (int i = 0; i < 20; i++) {
            tickBus(level, bus);
        }
        int energyUsed = energyBefore - net1.getStoredEnergy();
        int bestDamage = -1;
        long pieces = 0;
        for (StorageNetwork.Entry e : net1.snapshot()) {
            if (e.key().item() != Items.DIAMOND_PICKAXE) {
                continue;
            }
            pieces += e.count();
            int d = e.key().toStack(1).getDamageValue();
            // Takes the lowest damage among all pickaxe entries, because a change in damage can
            // put the stack under a different key.
            if (bestDamage < 0 || d < bestDamage) {
                bestDamage = d;
            }
        }
        // A bestDamage of -1 means no pickaxe was found, and it counts as 0 repaired.
        int repaired = bestDamage < 0 ? 0 : 500 - bestDamage;
        int expected = TierStats.repairPerSecond(3);
        out.add("Reparatur-Bus: Schaden 500 -> " + bestDamage + " in 20 Ticks (" + repaired
                + " Punkte, erwartet rund " + expected + ") "
                + (repaired > 0 && repaired <= expected ? "(richtig)" : "(falsch!)"));
        int cost = repaired * TierStats.repairCostPerPoint(3);
        out.add("Reparatur-Bus: " + energyUsed + " FE verbraucht, erwartet " + cost + " "
                + (cost > 0 && energyUsed == cost ? "(richtig)" : "(falsch!)"));
        out.add("Reparatur-Bus: " + pieces + " Spitzhacke(n) im Netz, Rest beim Einlagern "
                + leftover.getCount() + " (erwartet 1 und 0) "
                + (pieces == 1 && leftover.isEmpty() ? "(richtig)" : "(falsch!)"));
        clearBusTest(level, ctrl, rack, bus);
        return out;
    }

    /**
     * Checks a storage bus with no drive rack: reading a chest, inserting into it, extracting from
     * it, locating items, overflow with and without the void upgrade, and removing the bus.
     */
    private static List<String> storageBusTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-18, 0, 0);
        BlockPos bus = ctrl.offset(0, 0, -1);
        BlockPos box = ctrl.offset(0, 0, -2);
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(box, Blocks.CHEST.defaultBlockState(), 2);
        level.setBlock(bus, ModBlocks.STORAGE_BUS_T5.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.NORTH), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        StorageNetwork net1 = NetworkManager.networkAt(level, ctrl);
        if (net1 == null) {
            out.add("Speicher-Bus-Test: kein Netz entstanden (falsch!)");
            clearBusTest(level, ctrl, bus, box);
            return out;
        }
        tickControllers(level, net1);

        StorageKey stone = StorageKey.fromStack(new ItemStack(Items.STONE));
        StorageKey dirt = StorageKey.fromStack(new ItemStack(Items.DIRT));

        IItemHandler chest = level.getCapability(Capabilities.ItemHandler.BLOCK, box, null);
        if (chest != null) {
            // Fills the chest directly, bypassing the network, so the bus can only find the stone
            // by scanning.
            chest.insertItem(0, new ItemStack(Items.STONE, 32), false);
        }
        int scan = TierStats.storageScanTicks(5);
        // Runs scan + 1 ticks so that at least one full scan interval passes.
        for (int i = 0; i <= scan; i++) {
            tickBus(level, bus);
        }
        out.add("Speicher-Bus: Truhe von Hand gefuellt -> Netz sieht " + net1.getAmount(stone)
                + " Stein (erwartet 32) "
                + (net1.getAmount(stone) == 32 ? "(richtig)" : "(falsch!)")
                + ", " + net1.getStorageBusCount() + " Speicher-Bus im Netz");

        // With no rack in the network, all 64 dirt must go into the chest.
        ItemStack rest = net1.insert(new ItemStack(Items.DIRT, 64));
        int dirtInChest = 0;
        if (chest != null) {
            for (int i = 0; i < chest.getSlots(); i++) {
                if (chest.getStackInSlot(i).is(Items.DIRT)) {
                    dirtInChest += chest.getStackInSlot(i).getCount();
                }
            }
        }
        out.add("Speicher-Bus: 64 Erde eingelagert (kein Rack im Netz) -> " + dirtInChest
                + " in der Truhe, Netz zaehlt " + net1.getAmount(dirt) + ", Rest " + rest.getCount()
                + " " + (dirtInChest == 64 && net1.getAmount(dirt) == 64 && rest.isEmpty()
                ? "(richtig)" : "(falsch!)"));

        ItemStack pulled = net1.extract(stone, 10);
        int stoneInChest = 0;
        if (chest != null) {
            for (int i = 0; i < chest.getSlots(); i++) {
                if (chest.getStackInSlot(i).is(Items.STONE)) {
                    stoneInChest += chest.getStackInSlot(i).getCount();
                }
            }
        }
        out.add("Speicher-Bus: 10 Stein ausgelagert -> " + pulled.getCount()
                + " erhalten, noch " + stoneInChest + " in der Truhe, Netz zaehlt "
                + net1.getAmount(stone) + " "
                + (pulled.getCount() == 10 && stoneInChest == 22 && net1.getAmount(stone) == 22
                ? "(richtig)" : "(falsch!)"));

        List<StorageNetwork.Fundort> orte = net1.fundorte(stone, 8);
        // The location reported for items in the chest is the bus position, not the chest
        // position.
        boolean nurKiste = orte.size() == 1 && orte.get(0).kiste()
                && orte.get(0).pos().equals(bus) && orte.get(0).menge() == 22;
        out.add("Fundort: 1 Treffer erwartet, bekommen " + orte.size()
                + (orte.isEmpty() ? "" : " (Kiste am Bus=" + orte.get(0).kiste()
                + ", Menge " + orte.get(0).menge() + ")") + " "
                + (nurKiste ? "(richtig)" : "(falsch!)"));
        List<StorageNetwork.Fundort> keine = net1.fundorte(
                StorageKey.fromStack(new ItemStack(Items.DIAMOND)), 8);
        out.add("Fundort: Sorte ohne Bestand -> " + keine.size()
                + " Treffer (erwartet 0) " + (keine.isEmpty() ? "(richtig)" : "(falsch!)"));

        // Einlager-Ueberlauf: Truhe komplett belegen, danach passt kein Sand mehr hinein.
        if (chest != null) {
            // Slots that already hold stone or dirt reject cobblestone; either way every slot ends
            // up occupied, so no sand fits.
            for (int i = 0; i < chest.getSlots(); i++) {
                chest.insertItem(i, new ItemStack(Items.COBBLESTONE, 64), false);
            }
        }
        // Rescans so the network knows the chest is full before the sand insert.
        for (int i = 0; i <= scan; i++) {
            tickBus(level, bus);
        }
        StorageKey sand = StorageKey.fromStack(new ItemStack(Items.SAND));
        ItemStack ohneKarte = net1.insert(new ItemStack(Items.SAND, 64));
        out.add("Ueberlauf: volle Truhe ohne Karte -> " + ohneKarte.getCount()
                + " Sand kommen zurueck (erwartet 64) "
                + (ohneKarte.getCount() == 64 ? "(richtig)" : "(falsch!)"));
        // Ueberlauf-Karte einsetzen: jetzt wird der Sand vernichtet statt zurueckgegeben.
        if (level.getBlockEntity(bus) instanceof StorageBusBlockEntity sb) {
            sb.getUpgradeContainer().setItem(0, new ItemStack(ModItems.UPGRADE_VOID.get()));
        }
        ItemStack mitKarte = net1.insert(new ItemStack(Items.SAND, 64));
        out.add("Ueberlauf: dieselbe Truhe MIT Karte -> " + mitKarte.getCount()
                + " zurueck (erwartet 0), Netz zaehlt " + net1.getAmount(sand)
                + " Sand (erwartet 0) "
                + (mitKarte.isEmpty() && net1.getAmount(sand) == 0
                ? "(richtig)" : "(falsch!)"));

        // Abbau entfernt den Bus aus dem Netz.
        level.setBlock(bus, Blocks.AIR.defaultBlockState(), 2);
        // After the bus is removed, the network must no longer count what is in the chest.
        out.add("Speicher-Bus abgebaut: Netz zaehlt noch " + net1.getAmount(stone)
                + " Stein und " + net1.getAmount(dirt) + " Erde (erwartet 0 und 0) "
                + (net1.getAmount(stone) == 0 && net1.getAmount(dirt) == 0 ? "(richtig)" : "(falsch!)"));
        clearBusTest(level, ctrl, bus, box);
        return out;
    }

}
