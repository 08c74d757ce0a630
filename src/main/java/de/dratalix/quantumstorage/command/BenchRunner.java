package de.dratalix.quantumstorage.command;

import com.mojang.logging.LogUtils;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.items.IItemHandler;

import org.slf4j.Logger;

/**
 * Static benchmark and self-test harness. setup stores origin, cubeSide and lastTypes, and
 * measure, info and clear depend on them, so setup must run first.
 */
public final class BenchRunner {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Null means no test cube is placed. clear, measure and info all check this before touching
     * the world.
     */
    private static BlockPos origin;
    private static int cubeSide;
    private static int lastTypes;

    private BenchRunner() {
    }

    public static BlockPos getOrigin() {
        return origin;
    }

    public static int getLastTypes() {
        // Never below 1, so the "i % types" in measure cannot divide by zero when setup ran with
        // zero types.
        return Math.max(1, lastTypes);
    }

    /**
     * Each type number gets its own custom data, so stones of different types are not equal
     * stacks. This lets plain stone produce as many distinct sorts as needed.
     */
    public static ItemStack benchStack(int type, int count) {
        ItemStack stack = new ItemStack(Items.STONE, count);
        CompoundTag tag = new CompoundTag();
        tag.putInt("qsbench", type);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static List<String> setup(ServerLevel level, BlockPos base, int cables, int racks, int types) {
        List<String> out = new ArrayList<>();
        // Must run before origin and cubeSide are overwritten, because clear walks the previous
        // cube using the old values.
        clear(level);
        origin = base;
        lastTypes = types;
        // Smallest cube that holds the cables, e.g. 2000 cables give cbrt 12.6, so a side of 13
        // and 2197 positions. Position (0,0,0) is the controller, so a perfect cube such as 8
        // leaves room for only 7 blocks.
        cubeSide = (int) Math.ceil(Math.cbrt(Math.max(1, cables)));
        long t0 = System.nanoTime();
        // Flag 2 sends the change to clients without neighbour block updates.
        level.setBlock(base, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        // Spacing between racks, e.g. 2000 cables and 40 racks give every 50th block. With racks
        // at 0 the spacing is 1, but the placedRacks check then never lets a rack through.
        int rackEvery = Math.max(1, cables / Math.max(1, racks));
        int placed = 0;
        int placedRacks = 0;
        scan:
        for (int y = 0; y < cubeSide; y++) {
            for (int z = 0; z < cubeSide; z++) {
                for (int x = 0; x < cubeSide; x++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    if (placed >= cables) {
                        break scan;
                    }
                    BlockPos pos = base.offset(x, y, z);
                    // placed counts racks as well as cables, so racks land at placed 0, 50, 100
                    // and so on. The first block after the controller is always a rack when racks
                    // > 0.
                    if (placedRacks < racks && placed % rackEvery == 0) {
                        level.setBlock(pos, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
                        // placedRacks only grows when the rack's block entity exists, so a missing
                        // entity yields a cable-less gap rather than a counted rack.
                        if (level.getBlockEntity(pos) instanceof DriveRackBlockEntity rack) {
                            // Five cards per rack. The result of insertCard is not checked.
                            for (int slot = 0; slot < 5; slot++) {
                                rack.insertCard(new ItemStack(ModItems.CARD_256K.get()));
                            }
                            placedRacks++;
                        }
                    } else {
                        level.setBlock(pos, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
                    }
                    placed++;
                }
            }
        }
        long buildNs = System.nanoTime() - t0;
        StorageNetwork network = NetworkManager.networkAt(level, base);
        if (network == null) {
            out.add("Kein Netzwerk entstanden.");
            return out;
        }

        // Energiepuffer: der Controller hat die FE-Schnittstelle. Vor dem
        // Aufladen ist das ganze Netz offline, danach laeuft es.
        IEnergyStorage cap = level.getCapability(Capabilities.EnergyStorage.BLOCK, base, null);
        out.add("Energie-Schnittstelle am Controller: "
                + (cap == null ? "FEHLT" : "vorhanden, Puffer " + cap.getMaxEnergyStored() + " FE (nimmt Strom von jeder FE/RF-Mod an)"));
        // Ticked before any charging so the network reports its unpowered state.
        tickControllers(level, network);
        // Type 999999 lies outside the normal 0..types-1 range. A returned count of 1 means the
        // single item was refused.
        boolean offlineBlocks = network.insert(benchStack(999999, 1)).getCount() == 1;
        out.add("Ohne Strom: Netz " + (network.isOnline() ? "ONLINE (falsch!)" : "offline")
                + ", Einlagern wird " + (offlineBlocks ? "abgewiesen (richtig)" : "durchgelassen (falsch!)"));

        int charged = 0;
        for (BlockPos ctrlPos : network.getControllers()) {
            if (level.getBlockEntity(ctrlPos) instanceof ControllerBlockEntity ctrl) {
                // Offering Integer.MAX_VALUE fills each buffer. charged sums only what the
                // controllers actually accepted.
                charged += ctrl.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
            }
        }
        // A second tick is needed for the network to notice the new energy and switch online.
        tickControllers(level, network);
        out.add("Nach dem Aufladen (" + charged + " FE): Netz "
                + (network.isOnline() ? "ONLINE (richtig)" : "immer noch offline (falsch!)")
                + ", Verbrauch " + drainOf(level, network) + " FE/t"
                + " bei " + network.getDeviceCount() + " Geraeten");
        out.add("Geraetelimit: " + network.getDeviceCount() + "/" + network.getDeviceLimit()
                + (network.isOverloaded() ? " - UEBERLADEN" : " - im Rahmen"));
        // Sub-tests run before the fill so that fillNs times only the bulk insert. Each builds its
        // own blocks next to base.
        out.addAll(overloadTest(level, base));
        out.addAll(busTest(level, base));
        out.addAll(splitTest(level, base));
        out.addAll(solarTest(level, base));
        out.addAll(repairTest(level, base));
        out.addAll(storageBusTest(level, base));
        out.addAll(stockAndUpgradeTest(level, base));
        out.addAll(solarFieldTest(level, base));
        out.addAll(powerTest(level, base));
        out.addAll(levelEmitterTest(level, base));
        out.addAll(cablePowerTest(level, base));
        out.addAll(cableFluidTest(level, base));
        out.addAll(cableBundleTest(level, base));
        out.addAll(tankTest(level, base));
        out.addAll(networkFluidTest(level, base));
        out.addAll(smelterTest(level, base));
        out.addAll(pressTest(level, base));
        out.addAll(tierCardTest(level, base));
        out.addAll(muffleTest(level, base));
        out.addAll(ioPortTest(level, base));
        out.addAll(monitorTest(level, base));
        out.addAll(workbenchTest(level, base));
        out.addAll(sideConfigTest(level, base));
        out.addAll(oreConfigTest(level, base));
        out.addAll(planeTest(level, base));
        out.addAll(fluidBusTest(level, base));
        out.addAll(interfaceTest(level, base));
        out.addAll(idleLoadTest(level, base));
        out.addAll(leerlaufStromTest(level, base));
        out.addAll(furnaceSideTest(level, base));
        out.addAll(craftingTest(level, base));
        out.addAll(craftCardTest(level, base));
        out.addAll(wirelessTest(level, base));
        out.addAll(dimensionTest(level, base));
        out.addAll(priorityTest(level, base));
        out.addAll(fluidCardTest(level, base));
        out.addAll(securityTest(level, base));

        t0 = System.nanoTime();
        int stored = 0;
        for (int t = 0; t < types; t++) {
            // Only fully accepted stacks count. A partly stored stack leaves a non-empty remainder
            // and is not counted.
            if (network.insert(benchStack(t, 64)).isEmpty()) {
                stored++;
            }
        }
        long fillNs = System.nanoTime() - t0;

        out.add("Aufbau: " + placed + " Bloecke, davon " + placedRacks + " Racks (" + ms(buildNs) + " ms)");
        out.add("Befuellt: " + stored + "/" + types + " Sorten a 64 Stueck (" + ms(fillNs) + " ms)");
        out.add("Netz: " + network.getNodeCount() + " Nodes, " + network.getItemTypeCount() + " Sorten, "
                + network.getUsedSU() + "/" + network.getTotalCapacitySU() + " SU");
        return out;
    }

    /**
     * ops must be positive: the per-op averages divide by ops, and long division by zero throws
     * ArithmeticException.
     */
    public static List<String> measure(ServerLevel level, int ops) {
        List<String> out = new ArrayList<>();
        if (origin == null) {
            out.add("Erst setup ausfuehren.");
            return out;
        }

        // 1) Full rebuild: the network is invalidated and searched again over all cables.
        long t0 = System.nanoTime();
        // Invalidating first forces networkAt to rebuild from scratch, so rebuildNs covers the
        // full search.
        NetworkManager.invalidate(level, origin);
        StorageNetwork network = NetworkManager.networkAt(level, origin);
        long rebuildNs = System.nanoTime() - t0;
        if (network == null) {
            out.add("Netzwerk nicht gefunden.");
            return out;
        }

        // 2) Snapshot: what a terminal needs when it is opened.
        t0 = System.nanoTime();
        int snapshotSize = network.snapshot().size();
        long snapshotNs = System.nanoTime() - t0;

        // 3) Insert/extract, one item per operation.
        int types = getLastTypes();
        t0 = System.nanoTime();
        // Cycles through the types set up earlier, e.g. 5000 types and 2000 ops touch types
        // 0..1999 once each.
        for (int i = 0; i < ops; i++) {
            network.insert(benchStack(i % types, 1));
        }
        long insertNs = System.nanoTime() - t0;

        t0 = System.nanoTime();
        for (int i = 0; i < ops; i++) {
            // Uses the same keys as the insert loop, so each extract targets an item stored just
            // before.
            network.extract(StorageKey.fromStack(benchStack(i % types, 1)), 1);
        }
        long extractNs = System.nanoTime() - t0;

        out.add("Netz-Neuaufbau (Breitensuche + Index): " + ms(rebuildNs) + " ms bei "
                + network.getNodeCount() + " Nodes");
        out.addAll(graphTest(level, origin, ops));
        out.add("Snapshot fuer ein oeffnendes Terminal: " + ms(snapshotNs) + " ms bei "
                + snapshotSize + " Sorten");
        StorageKey fundortProbe = StorageKey.fromStack(benchStack(0, 1));
        network.insert(benchStack(0, 64)); // genau ein Stack einlagern
        t0 = System.nanoTime();
        // The limit of 8 is what the second check below compares against.
        List<StorageNetwork.Fundort> fundorte = network.fundorte(fundortProbe, 8);
        long fundortNs = System.nanoTime() - t0;
        out.add("Fundort einer Sorte bei " + network.getRackCount() + " Regalen: " + us(fundortNs)
                + " us, " + fundorte.size() + " Treffer (erwartet mindestens 1) "
                + (fundorte.isEmpty() ? "(falsch!)" : "(richtig)"));
        out.add("Fundort: hoechstens 8 Treffer, bekommen " + fundorte.size() + " "
                + (fundorte.size() <= 8 ? "(richtig)" : "(falsch!)"));
        out.add("Einlagern: " + us(insertNs / ops) + " us/Op  (" + ops + " Ops = " + ms(insertNs) + " ms)");
        out.add("Auslagern: " + us(extractNs / ops) + " us/Op  (" + ops + " Ops = " + ms(extractNs) + " ms)");
        out.add("Zum Vergleich: ein Server-Tick dauert 50 ms.");
        return out;
    }

    public static String info(ServerLevel level) {
        if (origin == null) {
            return "Erst setup ausfuehren.";
        }
        StorageNetwork network = NetworkManager.networkAt(level, origin);
        if (network == null) {
            return "Netzwerk nicht gefunden.";
        }
        return "Nodes: " + network.getNodeCount()
                + " | Racks: " + network.getRackCount()
                + " | Sorten: " + network.getItemTypeCount()
                + " | Belegt: " + network.getUsedSU() + "/" + network.getTotalCapacitySU() + " SU"
                + " | Cache-Positionen: " + NetworkManager.cachedPositions(level);
    }

    /**
     * Returns how many non-air blocks were removed. Resetting origin makes a second call return 0.
     * Blocks placed by sub-tests outside the cube are not touched here.
     */
    public static int clear(ServerLevel level) {
        if (origin == null) {
            return 0;
        }
        int removed = 0;
        for (int y = 0; y < cubeSide; y++) {
            for (int z = 0; z < cubeSide; z++) {
                for (int x = 0; x < cubeSide; x++) {
                    BlockPos pos = origin.offset(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                        removed++;
                    }
                }
            }
        }
        origin = null;
        return removed;
    }

    /** QSBENCH holds comma-separated values in this order: cables,racks,types,ops */
    public static void onServerStarted(ServerStartedEvent event) {
        // Without this variable the server starts normally and nothing is built.
        String spec = System.getenv("QSBENCH");
        if (spec == null || spec.isBlank()) {
            return;
        }
        // Missing parts fall back to defaults, e.g. "500,10" runs with 500 cables, 10 racks, 5000
        // types and 2000 ops.
        String[] parts = spec.split(",");
        int cables = parseOr(parts, 0, 2000);
        int racks = parseOr(parts, 1, 40);
        int types = parseOr(parts, 2, 5000);
        int ops = parseOr(parts, 3, 2000);
        ServerLevel level = event.getServer().overworld();
        BlockPos base = level.getSharedSpawnPos().above(6);
        LOGGER.info("[QSBENCH] Start: {} Kabel, {} Racks, {} Sorten, {} Ops", cables, racks, types, ops);
        // The ore test runs before setup and does not need origin.
        for (String line : oreTest(level)) {
            LOGGER.info("[QSBENCH] {}", line);
        }
        for (String line : setup(level, base, cables, racks, types)) {
            LOGGER.info("[QSBENCH] {}", line);
        }
        for (String line : measure(level, ops)) {
            LOGGER.info("[QSBENCH] {}", line);
        }
        LOGGER.info("[QSBENCH] {}", info(level));
        // Runs after info, because info needs origin and clear resets it.
        LOGGER.info("[QSBENCH] {} Testbloecke entfernt", clear(level));
        LOGGER.info("[QSBENCH] Fertig, Server faehrt herunter.");
        // Stops the server once the run is logged, so a QSBENCH start always ends in shutdown.
        event.getServer().halt(false);
    }

    /**
     * Builds and tears down its own small network; the bus checks read item counts in the network
     * before and after each bus tick.
     */
    private static List<String> busTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Own small setup beside the origin: controller <-> rack <-> cable <-> buses <-> boxes.
        BlockPos anchor = base.offset(0, 0, -6);
        BlockPos ctrl = anchor;
        BlockPos rack = anchor.offset(0, 1, 0);
        BlockPos cable = anchor.offset(0, 0, -1);
        BlockPos importBus = anchor.offset(0, 0, -2);   // facing NORTH -> takes from the box at -z
        BlockPos sourceBox = anchor.offset(0, 0, -3);
        BlockPos exportBus = anchor.offset(1, 0, -1);   // facing EAST  -> pushes into the box at +x
        BlockPos targetBox = anchor.offset(2, 0, -1);

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(cable, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(importBus, ModBlocks.IMPORT_BUS_T5.get().defaultBlockState().setValue(BusBlock.FACING, Direction.NORTH), 2);
        level.setBlock(exportBus, ModBlocks.EXPORT_BUS_T5.get().defaultBlockState().setValue(BusBlock.FACING, Direction.EAST), 2);
        level.setBlock(sourceBox, Blocks.CHEST.defaultBlockState(), 2);
        level.setBlock(targetBox, Blocks.CHEST.defaultBlockState(), 2);
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            // Charged before the network lookup; the tick below then brings it online.
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        if (net == null) {
            out.add("Bus-Test: kein Netz entstanden");
            clearBusTest(level, ctrl, rack, cable, importBus, sourceBox, exportBus, targetBox);
            return out;
        }
        tickControllers(level, net);

        // Import bus: 64 stone from the box into the network.
        ItemStack probe = new ItemStack(Items.STONE, 64);
        StorageKey key = StorageKey.fromStack(probe);
        IItemHandler source = level.getCapability(Capabilities.ItemHandler.BLOCK, sourceBox, null);
        if (source != null) {
            source.insertItem(0, probe.copy(), false);
        }
        // Baseline so that only the items moved by the import bus are counted.
        long before = net.getAmount(key);
        tickBus(level, importBus);
        long afterImport = net.getAmount(key);
        out.add("Import-Bus: " + (afterImport - before) + " Items aus der Truhe ins Netz geholt "
                + (afterImport > before ? "(richtig)" : "(falsch!)"));

        // Export bus: filter on stone, push into the target chest.
        if (level.getBlockEntity(exportBus) instanceof BusBlockEntity bus) {
            // With stone as the filter, only the stone just imported is pushed out.
            bus.setFilter(new ItemStack(Items.STONE));
        }
        tickBus(level, exportBus);
        long afterExport = net.getAmount(key);
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK, targetBox, null);
        int inTarget = 0;
        if (target != null) {
            for (int i = 0; i < target.getSlots(); i++) {
                inTarget += target.getStackInSlot(i).getCount();
            }
        }
        out.add("Export-Bus: " + (afterImport - afterExport) + " Items aus dem Netz geschoben, "
                + inTarget + " liegen in der Zieltruhe "
                + (inTarget > 0 ? "(richtig)" : "(falsch!)"));

        // Hopper on the cable: the cable's item handler passes items straight
        // into the network; whatever does not fit is handed back.
        IItemHandler cableHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, cable, Direction.UP);
        if (cableHandler == null) {
            out.add("Trichter-Einwurf: Kabel bietet keine Item-Schnittstelle (falsch!)");
        } else {
            ItemStack drop = new ItemStack(Items.STONE, 32);
            // Simulated run first: 32 minus the simulated leftover is what should fit. The real
            // insert must then match it.
            ItemStack simulated = cableHandler.insertItem(0, drop.copy(), true);
            long beforeDrop = net.getAmount(key);
            ItemStack leftover = cableHandler.insertItem(0, drop.copy(), false);
            long afterDrop = net.getAmount(key);
            out.add("Trichter-Einwurf am Kabel: Probelauf meldet " + (32 - simulated.getCount())
                    + " passend, tatsaechlich " + (afterDrop - beforeDrop) + " eingelagert, Rest "
                    + leftover.getCount()
                    + " " + ((afterDrop - beforeDrop == 32 && leftover.isEmpty()) ? "(richtig)" : "(falsch!)"));
        }

        // Bookkeeping: the terminal list sees both buses, config can be set from afar.
        out.add("Terminal-Bus-Liste: " + net.getBusCount() + " Busse im Netz (erwartet 2) "
                + (net.getBusCount() == 2 ? "(richtig)" : "(falsch!)"));
        if (level.getBlockEntity(importBus) instanceof BusBlockEntity ib) {
            ib.setFilter(new ItemStack(Items.DIRT));
            // The filter is expected to hold a single item even though it was set from a
            // full-stack call.
            boolean ok = !ib.getFilter().isEmpty() && ib.getFilter().getCount() == 1;
            out.add("Fern-Filter setzen: Import-Bus meldet jetzt \u00a7e" + ib.getFilter().getHoverName().getString()
                    + " " + (ok ? "(richtig)" : "(falsch!)"));
        }
        // Read before removal, because the bus count is compared after the block is gone.
        boolean listed = net.getBuses().contains(importBus);
        level.setBlock(importBus, Blocks.AIR.defaultBlockState(), 2);
        out.add("Bus abgebaut: vorher gelistet=" + listed
                + ", danach " + net.getBusCount() + " Busse (erwartet 1) "
                + (listed && net.getBusCount() == 1 ? "(richtig)" : "(falsch!)"));
        // The import bus is already air here; clearBusTest gets all positions anyway.
        clearBusTest(level, ctrl, rack, cable, importBus, sourceBox, exportBus, targetBox);
        return out;
    }

}
