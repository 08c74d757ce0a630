package de.dratalix.quantumstorage.command;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.TierUpgrade;
import de.dratalix.quantumstorage.api.storage.FluidKey;
import de.dratalix.quantumstorage.api.storage.StorageCardData;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.block.entity.CellWorkbenchBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.SmelterBlockEntity;
import de.dratalix.quantumstorage.block.entity.TankBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.item.StorageCardItem;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public final class BenchRunner {

    private static List<String> networkFluidTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Each test builds its rig at its own x offset from base (-66, -74, -90), so the rigs do
        // not overlap.
        BlockPos ctrl = base.offset(-66, 0, 0);
        BlockPos cable1 = ctrl.east();
        BlockPos cable2 = ctrl.east(2);
        BlockPos tankA = cable1.above();
        BlockPos tankB = cable2.above();
        BlockPos tankD = cable1.north();
        BlockPos fluidOnly = ctrl.west();
        BlockPos tankC = ctrl.west(2);
        // Flag 2 only sends the change to clients and skips neighbour updates, so the cached
        // network is dropped explicitly with invalidate before it is read.
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(cable1, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(cable2, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(tankA, ModBlocks.QUANTUM_TANK_T3.get().defaultBlockState(), 2);
        level.setBlock(tankB, ModBlocks.QUANTUM_TANK_T3.get().defaultBlockState(), 2);
        level.setBlock(tankD, ModBlocks.QUANTUM_TANK_T3.get().defaultBlockState(), 2);
        // Tank C is reached only through this fluid cable, not through a quantum cable. The check
        // below expects it to stay outside the network, which is why only three tanks count.
        level.setBlock(fluidOnly, fluidCableState(3), 2);
        level.setBlock(tankC, ModBlocks.QUANTUM_TANK_T1.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            // Integer.MAX_VALUE just fills the controller as far as it will take. Without energy
            // the network refuses fluid, as the no-power check further down shows.
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        // If the controller, network or tanks were not created, the placed blocks are still
        // removed before returning.
        if (net == null
                || !(level.getBlockEntity(tankA) instanceof TankBlockEntity a)
                || !(level.getBlockEntity(tankB) instanceof TankBlockEntity b)) {
            out.add("Netz-Fluessigkeit: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, cable1, cable2, tankA, tankB, tankD, fluidOnly, tankC);
            return out;
        }
            // Controllers are ticked before the network is queried, so the count and the later
            // operations see their current state.
            tickControllers(level, net);
            out.add("Netz-Fluessigkeit: " + net.getTankCount() + " Tanks im Netz, erwartet 3 "
                + (net.getTankCount() == 3 ? "(richtig)" : "(falsch!)"));
        out.add("Netz-Fluessigkeit: Tank nur am Fluessigkeitskabel bleibt draussen="
                + (!net.getTanks().contains(tankC))
                + " " + (!net.getTanks().contains(tankC) ? "(richtig)" : "(falsch!)"));
        // Expected capacity is that of three T3 tanks (A, B and D). The T1 tank C must not add to
        // it.
        long wanted = TierStats.tankCapacity(3) * 3L;
        out.add("Netz-Fluessigkeit: Gesamtplatz " + net.getFluidCapacity() + " mB, erwartet " + wanted + " "
                + (net.getFluidCapacity() == wanted ? "(richtig)" : "(falsch!)"));
        a.getFluidTank().fill(new FluidStack(Fluids.WATER, 3_000), IFluidHandler.FluidAction.EXECUTE);
        b.getFluidTank().fill(new FluidStack(Fluids.WATER, 1_500), IFluidHandler.FluidAction.EXECUTE);
        List<StorageNetwork.FluidEntry> snapshot = net.fluidSnapshot();
        // Uses -1 when the snapshot is empty, so the check fails and reports instead of throwing.
        // Expected total is 3000 + 1500 = 4500 in one merged entry.
        long summe = snapshot.isEmpty() ? -1 : snapshot.get(0).amount();
        out.add("Netz-Fluessigkeit: " + snapshot.size() + " Sorte(n), davon " + summe + " mB Wasser"
                + " aus zwei Tanks, erwartet 1 und 4500 "
                + (snapshot.size() == 1 && summe == 4_500 ? "(richtig)" : "(falsch!)"));
        // Starts from 4500 mB, so a full 5000 mB insert gives 9500; extracting 2000 then leaves
        // 7500.
        int rein = net.insertFluid(new FluidStack(Fluids.WATER, 5_000), IFluidHandler.FluidAction.EXECUTE);
        out.add("Netz-Fluessigkeit: " + rein + " von 5000 mB eingelagert, Netz haelt jetzt "
                + net.getFluidUsed() + " mB, erwartet 9500 "
                + (rein == 5_000 && net.getFluidUsed() == 9_500 ? "(richtig)" : "(falsch!)"));
        FluidKey key = FluidKey.fromStack(new FluidStack(Fluids.WATER, 1));
        FluidStack raus = net.extractFluid(key, 2_000, IFluidHandler.FluidAction.EXECUTE);
        out.add("Netz-Fluessigkeit: " + raus.getAmount() + " mB entnommen, es bleiben "
                + net.getFluidUsed() + " mB, erwartet 2000 und 7500 "
                + (raus.getAmount() == 2_000 && net.getFluidUsed() == 7_500 ? "(richtig)" : "(falsch!)"));
        // Lava has to go into some other tank next to the water. The snapshot should then list
        // exactly two fluids.
        int lava = net.insertFluid(new FluidStack(Fluids.LAVA, 1_000), IFluidHandler.FluidAction.EXECUTE);
        out.add("Netz-Fluessigkeit: " + lava + " mB Lava daneben untergebracht, jetzt "
                + net.fluidSnapshot().size() + " Sorten, erwartet 1000 und 2 "
                + (lava == 1_000 && net.fluidSnapshot().size() == 2 ? "(richtig)" : "(falsch!)"));
        // Ohne Strom wird Fluessigkeit abgewiesen
        for (BlockPos p : net.getControllers()) {
            if (level.getBlockEntity(p) instanceof ControllerBlockEntity c) {
                c.getEnergyStorage().setStored(0);
            }
        }
        // Ticking again after draining the controllers lets the network see the empty energy
        // store. Without the tick, the insert below could still be served from the earlier powered
        // state.
        tickControllers(level, net);
        int ohneStrom = net.insertFluid(new FluidStack(Fluids.WATER, 1_000), IFluidHandler.FluidAction.EXECUTE);
        out.add("Netz-Fluessigkeit: ohne Strom werden " + ohneStrom + " mB angenommen, erwartet 0 "
                + (ohneStrom == 0 ? "(richtig)" : "(falsch!)"));
        // Flag 3 notifies neighbours, and no invalidate call follows, so this check shows whether
        // removing a block alone is enough for the network to shrink to tanks A and D.
        level.setBlock(tankB, Blocks.AIR.defaultBlockState(), 3);
        StorageNetwork after = NetworkManager.networkAt(level, ctrl);
        out.add("Netz-Fluessigkeit: nach dem Abbau " + after.getTankCount() + " Tank(s) im Netz, erwartet 2 "
                + (after.getTankCount() == 2 ? "(richtig)" : "(falsch!)"));
        clearBusTest(level, ctrl, cable1, cable2, tankA, tankB, tankD, fluidOnly, tankC);
        return out;
    }

    /** Stufenkarten: Stufenreihen aus den Registry-Namen und ihre Wirkung auf verschiedene Bloecke. */
    private static List<String> tierCardTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos pos = base.offset(-74, 0, 0);
        out.add("Stufenkarten: " + TierUpgrade.familyCount() + " Stufenreihen mit "
                + TierUpgrade.blockCount() + " Bloecken erkannt (aus den Registry-Namen abgeleitet)");
        Player fake = FakePlayerFactory.getMinecraft(level);

        // Stufe steigt, Inhalt und Strom bleiben
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 3);
        if (!(level.getBlockEntity(pos) instanceof SmelterBlockEntity vorher)) {
            out.add("Stufenkarten: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, pos);
            return out;
        }
        vorher.getContainer().setItem(0, new ItemStack(Items.RAW_IRON, 23));
        vorher.getContainer().setItem(1, new ItemStack(Items.IRON_INGOT, 7));
        vorher.getEnergyStorage().setStored(1_234);
        // Drops are counted before and after the upgrade. Any stack spilled while the block is
        // swapped shows up as a difference.
        int drops = zaehleDrops(level, pos);
        boolean ok = nutzeKarte(level, fake, pos, ModItems.TIER_CARD_2.get());
        int dropsDanach = zaehleDrops(level, pos);
        boolean istT2 = level.getBlockState(pos).is(ModBlocks.QUANTUM_SMELTER_T2.get());
        // Values stay 0 if the upgraded block entity is missing, which makes the check below fail.
        int eingang = 0;
        int ausgang = 0;
        int strom = 0;
        if (level.getBlockEntity(pos) instanceof SmelterBlockEntity nachher) {
            eingang = nachher.getContainer().getItem(0).getCount();
            ausgang = nachher.getContainer().getItem(1).getCount();
            strom = nachher.getEnergyStorage().getEnergyStored();
        }
        out.add("Stufenkarte II auf Schmelze T1: angenommen=" + ok + ", jetzt T2=" + istT2
                + " " + (ok && istT2 ? "(richtig)" : "(falsch!)"));
        out.add("Stufenkarten: Inhalt blieb " + eingang + "x Roheisen + " + ausgang + "x Barren, Strom " + strom
                + " FE (erwartet 23, 7, 1234) "
                + (eingang == 23 && ausgang == 7 && strom == 1_234 ? "(richtig)" : "(falsch!)"));
        out.add("Stufenkarten: dabei auf den Boden gefallen: " + (dropsDanach - drops)
                + " Stapel, erwartet 0 " + (dropsDanach == drops ? "(richtig)" : "(falsch!)"));

        // Karte II auf einen T2-Block: nichts passiert, Karte wird nicht verbraucht
        fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TIER_CARD_2.get(), 3));
        nutzeKarte(level, fake, pos, ModItems.TIER_CARD_2.get());
        boolean nochT2 = level.getBlockState(pos).is(ModBlocks.QUANTUM_SMELTER_T2.get());
        int uebrig = fake.getMainHandItem().getCount();
        out.add("Stufenkarten: Karte II auf einen T2-Block -> bleibt T2="
                + nochT2 + ", Karte nicht verbraucht=" + (uebrig == 3)
                + " " + (nochT2 && uebrig == 3 ? "(richtig)" : "(falsch!)"));

        // Export-Bus: Richtung und Filter bleiben
        BlockPos busPos = pos.south(2);
        // NORTH is set on purpose so the upgraded bus can be checked for the same facing rather
        // than a default.
        level.setBlock(busPos, ModBlocks.EXPORT_BUS_T1.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.NORTH), 3);
        if (level.getBlockEntity(busPos) instanceof BusBlockEntity bus) {
            bus.setFilter(new ItemStack(Items.COBBLESTONE));
        }
        nutzeKarte(level, fake, busPos, ModItems.TIER_CARD_2.get());
        BlockState busDanach = level.getBlockState(busPos);
        boolean busT2 = busDanach.is(ModBlocks.EXPORT_BUS_T2.get());
        // getValue throws for a property the state lacks, so hasProperty is checked first in case
        // the upgraded block has no FACING.
        boolean richtungOk = busDanach.hasProperty(BusBlock.FACING)
                && busDanach.getValue(BusBlock.FACING) == Direction.NORTH;
        boolean filterOk = level.getBlockEntity(busPos) instanceof BusBlockEntity b2
                && b2.getFilter().is(Items.COBBLESTONE);
        out.add("Stufenkarten: Export-Bus T1->T2 behaelt Richtung=" + richtungOk
                + " und Filter=" + filterOk
                + " " + (busT2 && richtungOk && filterOk ? "(richtig)" : "(falsch!)"));

        // Drive Rack: gesteckte Karte und eingelagerte Items bleiben
        BlockPos rackPos = pos.south(4);
        level.setBlock(rackPos, ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 3);
        if (level.getBlockEntity(rackPos) instanceof DriveRackBlockEntity rack) {
            rack.insertCard(new ItemStack(ModItems.CARD_1K.get()));
            // One stored item counts as one SU in these checks, so 40 stone should read 40 SU
            // after the upgrade.
            rack.insertItem(new ItemStack(Items.STONE, 40));
        }
        int rackDropsVorher = zaehleDrops(level, rackPos);
        nutzeKarte(level, fake, rackPos, ModItems.TIER_CARD_2.get());
        long su = 0;
        boolean rackT2 = level.getBlockState(rackPos).is(ModBlocks.DRIVE_RACK_T2.get());
        if (level.getBlockEntity(rackPos) instanceof DriveRackBlockEntity rack2) {
            su = rack2.getUsedSU();
        }
        int rackDropsNachher = zaehleDrops(level, rackPos);
        out.add("Stufenkarten: Drive Rack T1->T2 jetzt T2=" + rackT2 + ", belegt " + su
                + " SU (erwartet 40), nichts gefallen="
                + (rackDropsNachher == rackDropsVorher)
                + " " + (rackT2 && su == 40 && rackDropsNachher == rackDropsVorher ? "(richtig)" : "(falsch!)"));

        // Auf Stein: Stein bleibt Stein, Karte bleibt ganz
        BlockPos steinPos = pos.south(6);
        level.setBlock(steinPos, Blocks.STONE.defaultBlockState(), 3);
        // Two cards here, so the stone case can check that the count is unchanged.
        fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TIER_CARD_2.get(), 2));
        nutzeKarte(level, fake, steinPos, ModItems.TIER_CARD_2.get());
        boolean steinBleibt = level.getBlockState(steinPos).is(Blocks.STONE)
                && fake.getMainHandItem().getCount() == 2;
        out.add("Stufenkarten: auf Stein -> nichts passiert und Karte bleibt=" + steinBleibt + " "
                + (steinBleibt ? "(richtig)" : "(falsch!)"));
        // FakePlayerFactory hands out a cached player for the level, so leftover cards in its hand
        // would carry into later uses.
        fake.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        clearBusTest(level, pos, busPos, rackPos, steinPos);
        return out;
    }

    /** Karten-Werkbank: Festlegung einer Karte auf bestimmte Sorten und ihre Wirkung im Netz. */
    private static List<String> workbenchTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-90, 0, 0);
        BlockPos cable = ctrl.east();
        BlockPos rackA = cable.above();
        BlockPos rackB = cable.below();
        BlockPos bankPos = cable.east(2);
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(cable, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(rackA, ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 2);
        level.setBlock(rackB, ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 2);
        level.setBlock(bankPos, ModBlocks.CELL_WORKBENCH.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        if (net == null
                || !(level.getBlockEntity(rackA) instanceof DriveRackBlockEntity regalA)
                || !(level.getBlockEntity(rackB) instanceof DriveRackBlockEntity regalB)
                || !(level.getBlockEntity(bankPos) instanceof CellWorkbenchBlockEntity bank)) {
            out.add("Karten-Werkbank: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, cable, rackA, rackB, bankPos);
            return out;
        }
        // At first only rack A holds a card, so the unrestricted insert below must land entirely
        // in A.
        regalA.insertCard(new ItemStack(ModItems.CARD_64K.get()));
        tickControllers(level, net);
        RegistryAccess registries = level.registryAccess();
        StorageKey stein = StorageKey.fromStack(new ItemStack(Items.COBBLESTONE));

        // Ohne Festlegung: alles landet im ersten Regal
        net.insert(new ItemStack(Items.COBBLESTONE, 64));
        out.add("Karten-Werkbank: ohne Festlegung landen 64 Stein in Regal A ("
                + regalA.getUsedSU() + " SU) " + (regalA.getUsedSU() == 64 ? "(richtig)" : "(falsch!)"));

        // Karte in die Werkbank, Festlegung auf Stein setzen
        bank.getCardSlot().setItem(0, new ItemStack(ModItems.CARD_4K.get()));
        bank.setGhost(0, new ItemStack(Items.COBBLESTONE, 17));
        // The restriction is read back from the card stack itself, which checks that the workbench
        // wrote it onto the card.
        StorageCardData festgelegt = StorageCardItem.readData(bank.getCard(), registries);
        StorageKey erde = StorageKey.fromStack(new ItemStack(Items.DIRT));
        boolean festOk = festgelegt.isPartitioned()
                && festgelegt.allows(stein) && !festgelegt.allows(erde);
        out.add("Karten-Werkbank: Karte auf Stein festgelegt, Erde wird abgelehnt="
                + festOk + " " + (festOk ? "(richtig)" : "(falsch!)"));

        // Karte in das zweite Regal stecken
        regalB.insertCard(bank.getCardSlot().getItem(0));
        tickControllers(level, net);
        // Stein landet jetzt in Regal B, Erde nicht
        net.insert(new ItemStack(Items.COBBLESTONE, 64));
        // Rack B's card now accepts cobblestone. The second 64 should go there even though rack A
        // still has room, leaving A at 64.
        boolean zugOk = regalB.getUsedSU() == 64 && regalA.getUsedSU() == 64;
        out.add("Karten-Werkbank: weitere 64 Stein -> Regal A " + regalA.getUsedSU()
                + " SU, Regal B " + regalB.getUsedSU() + " SU (erwartet 64 und 64) "
                + (zugOk ? "(richtig)" : "(falsch!)"));
        net.insert(new ItemStack(Items.DIRT, 64));
        // Rack B's card rejects dirt, so all 64 go to rack A: 64 + 64 = 128.
        boolean erdeOk = regalB.getUsedSU() == 64 && regalA.getUsedSU() == 128;
        out.add("Karten-Werkbank: 64 Erde -> Regal A " + regalA.getUsedSU()
                + " SU, Regal B unveraendert " + regalB.getUsedSU()
                + " SU (erwartet 128 und 64) " + (erdeOk ? "(richtig)" : "(falsch!)"));
        // Both cobblestone inserts are counted across both racks: 64 + 64 = 128.
        boolean bilanz = net.getAmount(stein) == 128 && net.getAmount(erde) == 64;
        out.add("Karten-Werkbank: Netz zaehlt " + net.getAmount(stein) + " Stein und "
                + net.getAmount(erde) + " Erde (erwartet 128 und 64) "
                + (bilanz ? "(richtig)" : "(falsch!)"));

        // "Aus Inhalt uebernehmen" legt so viele Plaetze an, wie Sorten da sind
        ItemStack gemischt = new ItemStack(ModItems.CARD_4K.get());
        // Built with three kinds of 10 items each. Taking over the contents should then fill
        // exactly one filter slot per kind, so 3.
        StorageCardData inhalt = new StorageCardData(StorageCardItem.capacityOf(gemischt));
        inhalt.insert(stein, 10L);
        inhalt.insert(erde, 10L);
        inhalt.insert(StorageKey.fromStack(new ItemStack(Items.SAND)), 10L);
        StorageCardItem.writeData(gemischt, inhalt, registries);
        bank.getCardSlot().setItem(0, gemischt);
        bank.uebernehmeInhalt();
        int uebernommen = bank.festgelegteSorten();
        out.add("Karten-Werkbank: \"aus Inhalt uebernehmen\" bei 3 Sorten -> " + uebernommen
                + " Plaetze belegt (erwartet 3) " + (uebernommen == 3 ? "(richtig)" : "(falsch!)"));
        bank.clearAll();
        // After clearing, the card must no longer be restricted, meaning it accepts any kind
        // again.
        StorageCardData nachLeeren = StorageCardItem.readData(bank.getCard(), registries);
        out.add("Karten-Werkbank: nach \"leeren\" nimmt die Karte wieder alles an="
                + !nachLeeren.isPartitioned() + " "
                + (!nachLeeren.isPartitioned() ? "(richtig)" : "(falsch!)"));
        // Aufraeumen: Karte aus der Werkbank nehmen
        bank.getCardSlot().setItem(0, ItemStack.EMPTY);
        clearBusTest(level, ctrl, cable, rackA, rackB, bankPos);
        return out;
    }

}
