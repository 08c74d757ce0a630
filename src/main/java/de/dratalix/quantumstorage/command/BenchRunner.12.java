package de.dratalix.quantumstorage.command;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.InterfaceBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Builds small test setups in the level at fixed offsets from base and reports each check as a
 * line ending in "(richtig)" or "(falsch!)". Each test removes its blocks again, so a run leaves
 * no setup behind.
 */
public final class BenchRunner {

    /** Die Schnittstelle: Durchreichen ins Netz, Vorgaben auffuellen, Ergebnisse ins Netz. */
    private static List<String> interfaceTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Each test works at its own x offset from base so the setups do not overlap. Here that is
        // -114 and -150, and the overload test spans -4 to -16.
        BlockPos ctrl = base.offset(-114, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos kabel = ctrl.east();
        BlockPos schnitt = kabel.east();

        level.setBlock(ctrl, ((Block) ModBlocks.CONTROLLER_T5.get()).defaultBlockState(), 2);
        level.setBlock(rack, ((Block) ModBlocks.DRIVE_RACK_T5.get()).defaultBlockState(), 2);
        level.setBlock(kabel, ((Block) ModBlocks.QUANTUM_CABLE.get()).defaultBlockState(), 2);
        level.setBlock(schnitt, ((Block) ModBlocks.INTERFACE.get()).defaultBlockState(), 2);
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack((ItemLike) ModItems.CARD_256K.get()));
        }
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        // The blocks were placed with flag 2, which sends them to clients but gives no neighbour
        // updates. The cached network is dropped so networkAt rebuilds it from the blocks as they
        // are now.
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork netz = NetworkManager.networkAt(level, ctrl);
        // Because the negated instanceof is followed by a return, ifc is still in scope after this
        // if. The early exit also clears the four blocks.
        if (netz == null || !(level.getBlockEntity(schnitt) instanceof InterfaceBlockEntity ifc)) {
            out.add("Schnittstelle: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, kabel, schnitt);
            return out;
        }
        tickControllers(level, netz);

        // The handler is taken from the north side, which is how a machine beside the interface
        // would see it. Nine slots are expected.
        IItemHandler vonAussen = (IItemHandler) level.getCapability(Capabilities.ItemHandler.BLOCK, schnitt, Direction.NORTH);
        out.add("Schnittstelle: eine Maschine sieht ein Inventar mit "
                + (vonAussen == null ? "0" : vonAussen.getSlots()) + " Faechern (erwartet 9) "
                + (vonAussen != null && vonAussen.getSlots() == 9 ? "(richtig)" : "(falsch!)"));
        // Without a handler none of the later steps can run, so the blocks are cleared and the
        // result so far is returned.
        if (vonAussen == null) {
            clearBusTest(level, ctrl, rack, kabel, schnitt);
            return out;
        }
        StorageKey stein = StorageKey.fromStack(new ItemStack(Items.STONE));
        StorageKey kohle = StorageKey.fromStack(new ItemStack(Items.COAL));

        // 1) Ohne Vorgabe: hineingelegte Items wandern ins Netz, das Fach ist danach wieder leer.
        vonAussen.insertItem(0, new ItemStack(Items.STONE, 40), false);
        ifc.abgleichen();
        boolean durchgereicht = netz.getAmount(stein) == 40L && vonAussen.getStackInSlot(0).isEmpty();
        out.add("Schnittstelle: ohne Vorgabe wandern 40 Stein ins Netz, Fach wieder leer="
                + durchgereicht + " (Netz: " + netz.getAmount(stein) + ") "
                + (durchgereicht ? "(richtig)" : "(falsch!)"));

        // 2) Mit Vorgabe: der Vorrat im Netz wird bis zur Vorgabe ins Fach ergänzt.
        netz.insert(new ItemStack(Items.COAL, 64));
        ifc.setVorgabe(0, new ItemStack(Items.COAL, 16));
        ifc.abgleichen();
        int liegtDa = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack drin = vonAussen.getStackInSlot(i);
            if (drin.is(Items.COAL)) liegtDa += drin.getCount();
        }
        // 64 coal go into the network and 16 are pulled into the interface, leaving 64 - 16 = 48.
        // The loop sums all nine slots because the fill is not bound to slot 0.
        boolean gefuellt = liegtDa == 16 && netz.getAmount(kohle) == 48L;
        out.add("Schnittstelle: Vorgabe 16 Kohle -> " + liegtDa + " im Fach, "
                + netz.getAmount(kohle) + " im Netz (erwartet 16 und 48) "
                + (gefuellt ? "(richtig)" : "(falsch!)"));

        // 3) Die Maschine nimmt etwas weg -> der nächste Abgleich legt nach.
        vonAussen.extractItem(0, 10, false);
        ifc.abgleichen();
        int nachgelegt = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack drin = vonAussen.getStackInSlot(i);
            if (drin.is(Items.COAL)) nachgelegt += drin.getCount();
        }
        out.add("Schnittstelle: Maschine nimmt 10, danach liegen wieder " + nachgelegt + " da (erwartet 16) "
                + (nachgelegt == 16 ? "(richtig)" : "(falsch!)"));

        // 4) Maschinenausgaben gehen ins Netz, der Vorrat bleibt liegen (Slot 4 hat keine Vorgabe).
        vonAussen.insertItem(4, new ItemStack(Items.IRON_INGOT, 7), false);
        ifc.abgleichen();
        StorageKey barren = StorageKey.fromStack(new ItemStack(Items.IRON_INGOT));
        boolean ergebnisWeg = netz.getAmount(barren) == 7L;
        out.add("Schnittstelle: Ergebnis der Maschine (7 Barren) geht ins Netz="
                + ergebnisWeg + " " + (ergebnisWeg ? "(richtig)" : "(falsch!)"));
        int kohleNoch = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack drin = vonAussen.getStackInSlot(i);
            if (drin.is(Items.COAL)) kohleNoch += drin.getCount();
        }
        out.add("Schnittstelle: der Vorrat bleibt dabei liegen=" + (kohleNoch == 16)
                + " (" + kohleNoch + " Kohle) " + (kohleNoch == 16 ? "(richtig)" : "(falsch!)"));
        clearBusTest(level, ctrl, rack, kabel, schnitt);
        return out;
    }

    private static void clearBusTest(ServerLevel level, BlockPos... positions) {
        for (BlockPos pos : positions) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
        }
    }

    /** Leerlauf-Strom: Controller und Kabel ziehen nichts, jedes Gerät kostet seinen Satz. */
    private static List<String> leerlaufStromTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        int TICKS = 100;
        BlockPos ctrl = base.offset(-150, 0, 0);
        List<BlockPos> kabel = new ArrayList<>();
        List<BlockPos> regal = new ArrayList<>();

        level.setBlock(ctrl, ((Block) ModBlocks.CONTROLLER_T1.get()).defaultBlockState(), 2);
        if (!(level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c)) {
            out.add("Leerlauf-Strom: Controller nicht entstanden (falsch!)");
            clearBusTest(level, ctrl);
            return out;
        }

        // 1) Nur der Controller: 0 FE, Netz läuft trotzdem.
        c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork netz = NetworkManager.networkAt(level, ctrl);
        if (netz == null) {
            out.add("Leerlauf-Strom: kein Netz entstanden (falsch!)");
            clearBusTest(level, ctrl);
            return out;
        }
        int vorher = c.getEnergyStorage().getEnergyStored();
        for (int i = 0; i < TICKS; i++) tickControllers(level, netz);
        int allein = vorher - c.getEnergyStorage().getEnergyStored();
        out.add("Leerlauf-Strom: Controller allein verbraucht in " + TICKS + " Ticks " + allein
                + " FE (erwartet 0), Netz " + (netz.isOnline() ? "ONLINE" : "offline") + " "
                + (allein == 0 && netz.isOnline() ? "(richtig)" : "(falsch!)"));

        // 2) Zehn Kabel: 0 FE, keine Geräte.
        for (int i = 1; i <= 10; i++) {
            BlockPos k = ctrl.east(i);
            kabel.add(k);
            level.setBlock(k, ((Block) ModBlocks.QUANTUM_CABLE.get()).defaultBlockState(), 2);
        }
        NetworkManager.invalidate(level, ctrl);
        netz = NetworkManager.networkAt(level, ctrl);
        // The buffer is refilled after every change, so the drain in each phase is measured from a
        // full store. It does not depend on what earlier phases used up.
        c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        vorher = c.getEnergyStorage().getEnergyStored();
        for (int i = 0; i < TICKS; i++) tickControllers(level, netz);
        int mitKabel = vorher - c.getEnergyStorage().getEnergyStored();
        out.add("Leerlauf-Strom: mit zehn Kabeln " + mitKabel + " FE (erwartet 0), Geraete "
                + netz.getDeviceCount() + ", Anzeige " + drainOf(level, netz) + " FE/t "
                + (mitKabel == 0 && netz.getDeviceCount() == 0 ? "(richtig)" : "(falsch!)"));

        // 3) Ein Regal: genau sein Satz, nicht mehr.
        BlockPos r = kabel.get(0).above();
        regal.add(r);
        level.setBlock(r, ((Block) ModBlocks.DRIVE_RACK_T1.get()).defaultBlockState(), 2);
        NetworkManager.invalidate(level, ctrl);
        netz = NetworkManager.networkAt(level, ctrl);
        c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        vorher = c.getEnergyStorage().getEnergyStored();
        for (int i = 0; i < TICKS; i++) tickControllers(level, netz);
        int mitRegal = vorher - c.getEnergyStorage().getEnergyStored();
        // Rates are in milli-FE per tick, so the sum is scaled by TICKS and then divided by 1000
        // with integer division. For example, idle 0 and one device at 2500 gives 2500 * 100 /
        // 1000 = 250 FE. Any remainder below 1 FE is dropped.
        int erwartet = (TierStats.idleMilli() + netz.getDeviceCount() * TierStats.energyPerDeviceMilli(1)) * TICKS / 1000;
        out.add("Leerlauf-Strom: mit einem Regal " + mitRegal + " FE in " + TICKS
                + " Ticks (erwartet " + erwartet + "), Geraete " + netz.getDeviceCount() + " "
                + (mitRegal == erwartet && netz.getDeviceCount() == 1 ? "(richtig)" : "(falsch!)"));

        // 4) Regal abgebaut: wieder 0.
        level.setBlock(r, Blocks.AIR.defaultBlockState(), 2);
        NetworkManager.invalidate(level, ctrl);
        netz = NetworkManager.networkAt(level, ctrl);
        c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        vorher = c.getEnergyStorage().getEnergyStored();
        for (int i = 0; i < TICKS; i++) tickControllers(level, netz);
        int wiederLeer = vorher - c.getEnergyStorage().getEnergyStored();
        out.add("Leerlauf-Strom: Regal abgebaut -> wieder " + wiederLeer + " FE (erwartet 0) "
                + (wiederLeer == 0 ? "(richtig)" : "(falsch!)"));
        raeumeAuf(level, ctrl, kabel, regal);
        return out;
    }

    /** Über der Obergrenze: das Netz schaltet ab, Einlagern wird abgewiesen. */
    private static List<String> overloadTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-4, 0, 0);
        // Twelve racks, each above its own cable, are meant to push the T1 controller over its
        // device limit.
        int racks = 12;

        level.setBlock(ctrl, ((Block) ModBlocks.CONTROLLER_T1.get()).defaultBlockState(), 2);
        for (int i = 1; i <= racks; i++) {
            level.setBlock(ctrl.offset(-i, 0, 0), ((Block) ModBlocks.QUANTUM_CABLE.get()).defaultBlockState(), 2);
            level.setBlock(ctrl.offset(-i, 1, 0), ((Block) ModBlocks.DRIVE_RACK_T1.get()).defaultBlockState(), 2);
        }
        StorageNetwork small = NetworkManager.networkAt(level, ctrl);
        if (small != null) {
            if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
                c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
            }
            tickControllers(level, small);
            out.add("Ueberlast-Test: T1-Controller mit " + small.getDeviceCount()
                    + " Geraeten bei Limit " + small.getDeviceLimit() + " -> Netz "
                    + (small.isOnline() ? "ONLINE (falsch!)" : "abgeschaltet (richtig)"));
            // insert returns what it did not accept. A returned count of 1 means the single item
            // was refused.
            boolean rejected = small.insert(benchStack(888888, 1)).getCount() == 1;
            out.add("Ueberlast-Test: Einlagern wird " + (rejected ? "abgewiesen (richtig)" : "durchgelassen (falsch!)"));
        } else {
            out.add("Ueberlast-Test: kein Netz entstanden");
        }

        // Cleanup runs whether or not a network was formed.
        level.setBlock(ctrl, Blocks.AIR.defaultBlockState(), 2);
        for (int i = 1; i <= racks; i++) {
            level.setBlock(ctrl.offset(-i, 0, 0), Blocks.AIR.defaultBlockState(), 2);
            level.setBlock(ctrl.offset(-i, 1, 0), Blocks.AIR.defaultBlockState(), 2);
        }
        return out;
    }

    /** Tickt jeden Controller des Netzes einmal. */
    private static void tickControllers(ServerLevel level, StorageNetwork network) {
        // Calls serverTick directly, once per controller, outside the level's normal tick.
        // Positions whose block entity is not a controller are skipped.
        for (BlockPos pos : network.getControllers()) {
            if (level.getBlockEntity(pos) instanceof ControllerBlockEntity ctrl) {
                ControllerBlockEntity.serverTick(level, pos, level.getBlockState(pos), ctrl);
            }
        }
    }

    /**
     * Returns the description from the first loaded controller only, and "?" when none is found.
     */
    private static String drainOf(ServerLevel level, StorageNetwork network) {
        for (BlockPos pos : network.getControllers()) {
            if (level.getBlockEntity(pos) instanceof ControllerBlockEntity ctrl) {
                return ctrl.describeDrain(network);
            }
        }
        return "?";
    }

    /**
     * Falls back when the index is past the end or the trimmed text is not an int. Negative values
     * are passed through.
     */
    private static int parseOr(String[] parts, int index, int fallback) {
        if (index >= parts.length) return fallback;
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Nanoseconds to milliseconds with two decimals, for example 1234567 gives "1.23". Locale.ROOT
     * keeps the decimal point a dot.
     */
    private static String ms(long nanos) {
        return String.format(Locale.ROOT, "%.2f", nanos / 1.0e6);
    }

    /**
     * Nanoseconds to microseconds with two decimals, for example 1234567 gives "1234.57".
     */
    private static String us(long nanos) {
        return String.format(Locale.ROOT, "%.2f", nanos / 1000.0);
    }
}
