/*
 * Runs a self-test and timing bench for the storage network mod when the QSBENCH environment
 * variable is set at server start, then stops the server. onServerStarted drives the sequence:
 * oreTest scans freshly generated chunks, setup builds a cube of cables and drive racks next to
 * spawn and runs every feature test, measure times rebuilds and item traffic on that cube, info
 * summarises it, and clear removes the cube. Each feature test builds its own small layout at a
 * fixed offset from the bench base, ticks block entities by calling their static serverTick
 * methods directly, and returns German report lines ending in "(richtig)" or "(falsch!)". The
 * static fields origin, cubeSide and lastTypes carry the cube between setup, measure, info and
 * clear, so setup must run first.
 */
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
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.entity.SolarPanelBlockEntity;
import de.dratalix.quantumstorage.block.entity.StorageBusBlockEntity;
import de.dratalix.quantumstorage.block.SolarPanelBlock;
import de.dratalix.quantumstorage.block.entity.BatteryBlockEntity;
import de.dratalix.quantumstorage.block.entity.BurnerBlockEntity;
import de.dratalix.quantumstorage.block.entity.ExportBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.LevelEmitterBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import de.dratalix.quantumstorage.block.CableBlock;
import de.dratalix.quantumstorage.block.LevelEmitterBlock;
import de.dratalix.quantumstorage.block.TankBlock;
import de.dratalix.quantumstorage.block.entity.CableBlockEntity;
import de.dratalix.quantumstorage.block.entity.TankBlockEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import de.dratalix.quantumstorage.api.TierUpgrade;
import de.dratalix.quantumstorage.api.storage.FluidKey;
import de.dratalix.quantumstorage.api.storage.StorageCardData;
import de.dratalix.quantumstorage.block.entity.CellWorkbenchBlockEntity;
import de.dratalix.quantumstorage.block.entity.SmelterBlockEntity;
import de.dratalix.quantumstorage.item.StorageCardItem;
import net.minecraft.core.RegistryAccess;
import de.dratalix.quantumstorage.api.IMuffleable;
import de.dratalix.quantumstorage.block.entity.IoPortBlockEntity;
import de.dratalix.quantumstorage.block.entity.StorageMonitorBlockEntity;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import de.dratalix.quantumstorage.api.OreToDust;
import de.dratalix.quantumstorage.block.entity.PressBlockEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.context.BlockPlaceContext;
import de.dratalix.quantumstorage.api.crafting.PatternData;
import de.dratalix.quantumstorage.api.crafting.PatternType;
import de.dratalix.quantumstorage.api.crafting.RecipeLookup;
import de.dratalix.quantumstorage.block.entity.CraftingCoreBlockEntity;
import de.dratalix.quantumstorage.block.entity.PatternProviderBlockEntity;
import de.dratalix.quantumstorage.item.PatternItem;
import java.util.UUID;
import de.dratalix.quantumstorage.api.IPrioritized;
import de.dratalix.quantumstorage.api.storage.FluidCardData;
import de.dratalix.quantumstorage.block.entity.WirelessPointBlockEntity;
import de.dratalix.quantumstorage.item.FluidCardItem;
import de.dratalix.quantumstorage.network.AnkerAufgaben;
import net.minecraft.world.level.ChunkPos;
import de.dratalix.quantumstorage.api.ISideConfigurable;
import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.api.Sicherheit;
import de.dratalix.quantumstorage.api.SideConfig;
import de.dratalix.quantumstorage.config.QuantumStorageConfig;
import de.dratalix.quantumstorage.worldgen.OreCountPlacement;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import de.dratalix.quantumstorage.block.entity.FluidExportBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.FluidImportBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.FormationPlaneBlockEntity;
import de.dratalix.quantumstorage.block.entity.SuctionPlaneBlockEntity;
import de.dratalix.quantumstorage.block.entity.InterfaceBlockEntity;

/**
 * Holds only static state and static methods; the private constructor below keeps it from being
 * instantiated. All world changes go through the ServerLevel passed in, and every result is
 * returned as a list of report lines instead of being logged here, except in onServerStarted.
 */
public final class BenchRunner {

    /**
     * Used only by onServerStarted, which prints every report line with the "[QSBENCH]" prefix.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Corner of the bench cube, with the controller placed exactly here. Null means no cube is
     * active: measure and info refuse to run, and clear returns 0 without touching the world.
     * setup sets it and clear resets it to null.
     */
    private static BlockPos origin;
    /**
     * Edge length of the bench cube as computed by setup. clear and findInnerCable both walk
     * positions from origin out to this size, so it must still describe the old cube when clear
     * runs; setup therefore calls clear before overwriting it.
     */
    private static int cubeSide;
    /**
     * Number of distinct bench item sorts requested by the last setup; read through getLastTypes
     * so measure never uses zero.
     */
    private static int lastTypes;

    /**
     * Private so the class is only used through its static members.
     */
    private BenchRunner() {
    }

    /**
     * Returns null before setup and after clear.
     */
    public static BlockPos getOrigin() {
        return origin;
    }

    /**
     * Clamped to at least 1 because measure uses the value as the divisor in "i % types", and a
     * modulus by zero throws ArithmeticException. A setup with types 0 therefore makes measure
     * send every insert and extract to bench sort 0.
     */
    public static int getLastTypes() {
        return Math.max(1, lastTypes);
    }

    /**
     * Builds a stone stack whose custom data holds one integer under "qsbench". Stacks made with
     * different type numbers differ only in that integer, which is how setup and measure fill the
     * network with many sorts from one item. Callers also use very large type numbers, such as
     * 999999 or 888888, as one-item probes for checking whether an insert is rejected.
     */
    public static ItemStack benchStack(int type, int count) {
        ItemStack stack = new ItemStack(Items.STONE, count);
        CompoundTag tag = new CompoundTag();
        tag.putInt("qsbench", type);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Rebuilds the bench cube at base and returns the full report. Worked example with cables 2000
     * and racks 40: cubeSide becomes ceil(cbrt(2000)) = 13, rackEvery becomes 2000 / 40 = 50, so
     * blocks 0, 50, 100 and so on of the placement order are T5 drive racks with five 256K cards
     * each until 40 racks stand, and everything else is quantum cable. After the build it checks
     * that the network is offline without power and online once charged, runs every feature test,
     * and finally inserts 64 of each of the requested sorts.
     */
    public static List<String> setup(ServerLevel level, BlockPos base, int cables, int racks, int types) {
        List<String> out = new ArrayList<>();
        // Must run before origin and cubeSide are overwritten, since clear removes the previous
        // cube using the previous values.
        clear(level);
        origin = base;
        lastTypes = types;
        // Math.max(1, cables) keeps the side at least 1, because cbrt(0) would give a side of 0
        // and no loop iterations. The cube is usually larger than needed, for example 13 cubed is
        // 2197 positions for 2000 cables, and the placement loop stops once the requested count is
        // reached.
        cubeSide = (int) Math.ceil(Math.cbrt(Math.max(1, cables)));
        // Build timing covers block placement and card insertion but not the network lookup that
        // follows.
        long t0 = System.nanoTime();
        // Flag 2 sends the change to clients without neighbour updates, as nearly all placements
        // in this class do. The controller occupies the origin, which is why the loop skips offset
        // (0,0,0).
        level.setBlock(base, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        // Both divisions are guarded. With racks 0 the divisor becomes 1, and no rack is placed
        // anyway because placedRacks < racks is false. With fewer cables than racks, for example
        // 10 cables and 40 racks, 10 / 40 is 0 and is raised to 1, so every position becomes a
        // rack until all cables are used.
        int rackEvery = Math.max(1, cables / Math.max(1, racks));
        int placed = 0;
        int placedRacks = 0;
        // The label lets the cable-count check leave all three nested loops at once instead of
        // only the innermost one.
        scan:
        for (int y = 0; y < cubeSide; y++) {
            for (int z = 0; z < cubeSide; z++) {
                for (int x = 0; x < cubeSide; x++) {
                    // Skips the origin, where the controller was already placed.
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    // placed counts racks and cables together, so cables is the total number of
                    // blocks besides the controller, not the number of cable blocks.
                    if (placed >= cables) {
                        break scan;
                    }
                    BlockPos pos = base.offset(x, y, z);
                    // Uses placed, not the position, so racks are spread evenly through the
                    // placement order: y layer by layer, then z, then x, with the first placed
                    // block always a rack when racks > 0.
                    if (placedRacks < racks && placed % rackEvery == 0) {
                        level.setBlock(pos, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
                        // placedRacks only grows when a DriveRackBlockEntity is found, while
                        // placed grows in every case, so a position without a block entity still
                        // uses up one of the cable slots.
                        if (level.getBlockEntity(pos) instanceof DriveRackBlockEntity rack) {
                            // Five insertCard calls per rack; their results are not checked here.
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
        // Elapsed nanoseconds of the whole placement loop, later printed through ms().
        long buildNs = System.nanoTime() - t0;
        // The network is looked up from the controller position only after every block is placed.
        StorageNetwork network = NetworkManager.networkAt(level, base);
        // Without a network the method returns only this line, so none of the feature tests and no
        // fill step run.
        if (network == null) {
            out.add("Kein Netzwerk entstanden.");
            return out;
        }

        // Energiepuffer: der Controller hat die FE-Schnittstelle. Vor dem
        // Aufladen ist das ganze Netz offline, danach laeuft es.
        IEnergyStorage cap = level.getCapability(Capabilities.EnergyStorage.BLOCK, base, null);
        // The capability is queried with a null side; the report shows the buffer size read from
        // it, or "FEHLT" when the query returns null.
        out.add("Energie-Schnittstelle am Controller: "
                + (cap == null ? "FEHLT" : "vorhanden, Puffer " + cap.getMaxEnergyStored() + " FE (nimmt Strom von jeder FE/RF-Mod an)"));
        // Ticks every controller once before any power is added, so the online state reported next
        // reflects an uncharged network.
        tickControllers(level, network);
        // A one-item insert of bench sort 999999; a leftover of count 1 means the network handed
        // the whole stack back.
        boolean offlineBlocks = network.insert(benchStack(999999, 1)).getCount() == 1;
        out.add("Ohne Strom: Netz " + (network.isOnline() ? "ONLINE (falsch!)" : "offline")
                + ", Einlagern wird " + (offlineBlocks ? "abgewiesen (richtig)" : "durchgelassen (falsch!)"));

        // Each controller is offered Integer.MAX_VALUE FE and the accepted amounts are summed, so
        // charged is the total buffer that was actually filled.
        int charged = 0;
        for (BlockPos ctrlPos : network.getControllers()) {
            if (level.getBlockEntity(ctrlPos) instanceof ControllerBlockEntity ctrl) {
                charged += ctrl.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
            }
        }
        // A second controller tick is needed so the network picks up the new charge before
        // isOnline is read.
        tickControllers(level, network);
        out.add("Nach dem Aufladen (" + charged + " FE): Netz "
                + (network.isOnline() ? "ONLINE (richtig)" : "immer noch offline (falsch!)")
                + ", Verbrauch " + drainOf(level, network) + " FE/t"
                + " bei " + network.getDeviceCount() + " Geraeten");
        // Reports device count against the limit and whether the network reports itself
        // overloaded.
        out.add("Geraetelimit: " + network.getDeviceCount() + "/" + network.getDeviceLimit()
                + (network.isOverloaded() ? " - UEBERLADEN" : " - im Rahmen"));
        // Every feature test builds its own layout away from the cube and removes it again before
        // returning; their lines are appended in this fixed order, with setup's own summary lines
        // placed after all of them.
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

        // Fill timing restarts here, so it measures only the inserts below and none of the feature
        // tests.
        t0 = System.nanoTime();
        // stored counts only sorts whose whole stack of 64 was accepted; a partly accepted stack
        // counts as not stored.
        int stored = 0;
        for (int t = 0; t < types; t++) {
            if (network.insert(benchStack(t, 64)).isEmpty()) {
                stored++;
            }
        }
        long fillNs = System.nanoTime() - t0;

        // placed includes the racks, which are also listed separately.
        out.add("Aufbau: " + placed + " Bloecke, davon " + placedRacks + " Racks (" + ms(buildNs) + " ms)");
        out.add("Befuellt: " + stored + "/" + types + " Sorten a 64 Stueck (" + ms(fillNs) + " ms)");
        out.add("Netz: " + network.getNodeCount() + " Nodes, " + network.getItemTypeCount() + " Sorten, "
                + network.getUsedSU() + "/" + network.getTotalCapacitySU() + " SU");
        return out;
    }

    /**
     * The per-op averages divide by ops, taken as at least 1, since long division by zero throws
     * ArithmeticException.
     */
    public static List<String> measure(ServerLevel level, int ops) {
        List<String> out = new ArrayList<>();
        // origin is null before the first setup and again after clear, so measure needs a fresh
        // setup after each clear.
        if (origin == null) {
            out.add("Erst setup ausfuehren.");
            return out;
        }

        // 1) Full rebuild: the network is invalidated and searched again over all cables.
        long t0 = System.nanoTime();
        // Invalidating first forces networkAt to search the whole cube again; both calls fall
        // inside the timed span.
        NetworkManager.invalidate(level, origin);
        StorageNetwork network = NetworkManager.networkAt(level, origin);
        long rebuildNs = System.nanoTime() - t0;
        // The rebuild time has already been taken at this point, but it is only reported when a
        // network was found.
        if (network == null) {
            out.add("Netzwerk nicht gefunden.");
            return out;
        }

        // 2) Snapshot: what a terminal needs when it is opened.
        t0 = System.nanoTime();
        // Only the size of the snapshot is kept; the timing covers building the list.
        int snapshotSize = network.snapshot().size();
        long snapshotNs = System.nanoTime() - t0;

        // 3) Insert/extract, one item per operation.
        int types = getLastTypes();
        t0 = System.nanoTime();
        // Cycles through bench sorts 0 to types-1; with ops 2000 and types 5000, sorts 0 to 1999
        // each get one item, and with ops 2000 and types 100 each sort gets 20.
        for (int i = 0; i < ops; i++) {
            network.insert(benchStack(i % types, 1));
        }
        long insertNs = System.nanoTime() - t0;

        t0 = System.nanoTime();
        // Uses the same sequence of keys as the insert loop, so each extract asks for an item that
        // was inserted there, provided that insert was accepted.
        for (int i = 0; i < ops; i++) {
            network.extract(StorageKey.fromStack(benchStack(i % types, 1)), 1);
        }
        long extractNs = System.nanoTime() - t0;

        out.add("Netz-Neuaufbau (Breitensuche + Index): " + ms(rebuildNs) + " ms bei "
                + network.getNodeCount() + " Nodes");
        // graphTest runs against the same cube after the timings above, so its place and remove
        // cycles do not affect the insert and extract figures; its lines appear between the
        // rebuild and snapshot lines.
        out.addAll(graphTest(level, origin, ops));
        out.add("Snapshot fuer ein oeffnendes Terminal: " + ms(snapshotNs) + " ms bei "
                + snapshotSize + " Sorten");
        // The probe key is built from a one-item stack; the custom data, not the count, is what
        // tells sorts apart.
        StorageKey fundortProbe = StorageKey.fromStack(benchStack(0, 1));
        network.insert(benchStack(0, 64)); // genau ein Stack einlagern
        t0 = System.nanoTime();
        // Asks for at most 8 locations; the second report line checks that limit.
        List<StorageNetwork.Fundort> fundorte = network.fundorte(fundortProbe, 8);
        long fundortNs = System.nanoTime() - t0;
        out.add("Fundort einer Sorte bei " + network.getRackCount() + " Regalen: " + us(fundortNs)
                + " us, " + fundorte.size() + " Treffer (erwartet mindestens 1) "
                + (fundorte.isEmpty() ? "(falsch!)" : "(richtig)"));
        out.add("Fundort: hoechstens 8 Treffer, bekommen " + fundorte.size() + " "
                + (fundorte.size() <= 8 ? "(richtig)" : "(falsch!)"));
        // us() prints microseconds with two decimals; for example 40,000,000 ns over 2000 ops
        // gives 20,000 ns per op and prints "20.00".
        out.add("Einlagern: " + us(insertNs / Math.max(1, ops)) + " us/Op  (" + ops + " Ops = " + ms(insertNs) + " ms)");
        out.add("Auslagern: " + us(extractNs / Math.max(1, ops)) + " us/Op  (" + ops + " Ops = " + ms(extractNs) + " ms)");
        // Printed as a scale for the per-operation figures above.
        out.add("Zum Vergleich: ein Server-Tick dauert 50 ms.");
        return out;
    }

    /**
     * One-line status of the current bench network; like measure it needs a prior setup and looks
     * the network up again from origin each time.
     */
    public static String info(ServerLevel level) {
        // Returns a message instead of throwing when no cube is active.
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
     * Removes every non-air block inside the cube volume at origin, whether or not setup placed
     * it, and returns how many were removed. Only the cube is touched: the feature-test layouts
     * clean themselves up, and cubeSide and lastTypes keep their values after origin is reset.
     */
    public static int clear(ServerLevel level) {
        // Without an active cube nothing is removed and 0 is returned, which is also what setup
        // relies on the first time it calls this.
        if (origin == null) {
            return 0;
        }
        int removed = 0;
        for (int y = 0; y < cubeSide; y++) {
            for (int z = 0; z < cubeSide; z++) {
                for (int x = 0; x < cubeSide; x++) {
                    BlockPos pos = origin.offset(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        // Flag 2 replaces each block without neighbour updates, the same way the
                        // cube was built.
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                        removed++;
                    }
                }
            }
        }
        // Resetting origin marks the cube as gone, so measure and info refuse to run until the
        // next setup.
        origin = null;
        return removed;
    }

    /** QSBENCH holds comma-separated values in this order: cables,racks,types,ops */
    public static void onServerStarted(ServerStartedEvent event) {
        // A missing or blank variable makes the handler return at once, so a server started
        // without QSBENCH is not changed.
        String spec = System.getenv("QSBENCH");
        if (spec == null || spec.isBlank()) {
            return;
        }
        // Fields left out or not parseable fall back to their defaults; for example "500,10" gives
        // 500 cables, 10 racks, 5000 sorts and 2000 ops, and "abc" gives all four defaults.
        String[] parts = spec.split(",");
        int cables = parseOr(parts, 0, 2000);
        int racks = parseOr(parts, 1, 40);
        int types = parseOr(parts, 2, 5000);
        int ops = parseOr(parts, 3, 2000);
        // The bench always runs in the overworld, six blocks above the shared spawn position.
        ServerLevel level = event.getServer().overworld();
        BlockPos base = level.getSharedSpawnPos().above(6);
        LOGGER.info("[QSBENCH] Start: {} Kabel, {} Racks, {} Sorten, {} Ops", cables, racks, types, ops);
        // The ore scan runs first and reads chunks far from spawn, so it does not interact with
        // the cube built next.
        for (String line : oreTest(level)) {
            LOGGER.info("[QSBENCH] {}", line);
        }
        // Order matters: setup sets origin for measure and info, and clear must come last because
        // it resets origin.
        for (String line : setup(level, base, cables, racks, types)) {
            LOGGER.info("[QSBENCH] {}", line);
        }
        for (String line : measure(level, ops)) {
            LOGGER.info("[QSBENCH] {}", line);
        }
        LOGGER.info("[QSBENCH] {}", info(level));
        LOGGER.info("[QSBENCH] {} Testbloecke entfernt", clear(level));
        LOGGER.info("[QSBENCH] Fertig, Server faehrt herunter.");
        // halt(false) asks the server to stop without waiting for the shutdown to finish, ending
        // the bench run.
        event.getServer().halt(false);
    }

    /**
     * Tests import, export and hopper-style insertion on a separate small network six blocks north
     * of the cube, then the bus bookkeeping seen by the terminal. Every block is removed through
     * clearBusTest on both the early-return path and the normal path.
     */
    private static List<String> busTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Own small setup beside the origin: controller <-> rack <-> cable <-> buses <-> boxes.
        BlockPos anchor = base.offset(0, 0, -6);
        // Layout relative to anchor: controller at the anchor, rack above it, cable one block
        // north, import bus two north with its source chest three north, and export bus east of
        // the cable with its target chest one further east. Both buses touch the cable, which
        // links them to the controller.
        BlockPos ctrl = anchor;
        BlockPos rack = anchor.offset(0, 1, 0);
        BlockPos cable = anchor.offset(0, 0, -1);
        BlockPos importBus = anchor.offset(0, 0, -2);   // facing NORTH -> takes from the box at -z
        BlockPos sourceBox = anchor.offset(0, 0, -3);
        BlockPos exportBus = anchor.offset(1, 0, -1);   // facing EAST  -> pushes into the box at +x
        BlockPos targetBox = anchor.offset(2, 0, -1);

        // Blocks are placed before the rack card and the charge, because both are reached through
        // the block entities created here.
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(cable, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(importBus, ModBlocks.IMPORT_BUS_T5.get().defaultBlockState().setValue(BusBlock.FACING, Direction.NORTH), 2);
        level.setBlock(exportBus, ModBlocks.EXPORT_BUS_T5.get().defaultBlockState().setValue(BusBlock.FACING, Direction.EAST), 2);
        level.setBlock(sourceBox, Blocks.CHEST.defaultBlockState(), 2);
        level.setBlock(targetBox, Blocks.CHEST.defaultBlockState(), 2);
        // A single 256K card gives the network somewhere to store what the import bus brings in.
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        // Charging with Integer.MAX_VALUE fills the controller buffer to whatever it accepts.
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        // A null network stops the test early; the cleanup still removes all seven positions.
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        if (net == null) {
            out.add("Bus-Test: kein Netz entstanden");
            clearBusTest(level, ctrl, rack, cable, importBus, sourceBox, exportBus, targetBox);
            return out;
        }
        // One controller tick brings the charged network online before any bus is ticked.
        tickControllers(level, net);

        // Import bus: 64 stone from the box into the network.
        ItemStack probe = new ItemStack(Items.STONE, 64);
        // The same key is used for every amount check in this test, since all moved items are
        // plain stone.
        StorageKey key = StorageKey.fromStack(probe);
        // The chest handler is fetched with a null side; the 64 stone go into slot 0 as a copy, so
        // probe itself stays unchanged.
        IItemHandler source = level.getCapability(Capabilities.ItemHandler.BLOCK, sourceBox, null);
        if (source != null) {
            source.insertItem(0, probe.copy(), false);
        }
        // Only one import bus tick runs between the two readings, so the check only requires that
        // some items moved, not how many.
        long before = net.getAmount(key);
        tickBus(level, importBus);
        long afterImport = net.getAmount(key);
        out.add("Import-Bus: " + (afterImport - before) + " Items aus der Truhe ins Netz geholt "
                + (afterImport > before ? "(richtig)" : "(falsch!)"));

        // Export bus: filter on stone, push into the target chest.
        if (level.getBlockEntity(exportBus) instanceof BusBlockEntity bus) {
            // The export bus gets a stone filter before its single tick so it has a sort to push.
            bus.setFilter(new ItemStack(Items.STONE));
        }
        tickBus(level, exportBus);
        // afterImport minus afterExport is how many stone left the network during the export tick.
        long afterExport = net.getAmount(key);
        // The target chest is summed over all its slots because the bus may spread items over more
        // than one slot.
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
        // The cable is asked for an item handler on its top face, where a hopper above it would
        // connect.
        if (cableHandler == null) {
            out.add("Trichter-Einwurf: Kabel bietet keine Item-Schnittstelle (falsch!)");
        } else {
            ItemStack drop = new ItemStack(Items.STONE, 32);
            // The simulated insert comes first and changes nothing, so 32 minus its leftover is
            // how many items the cable claims would fit.
            ItemStack simulated = cableHandler.insertItem(0, drop.copy(), true);
            long beforeDrop = net.getAmount(key);
            // The executed insert is judged by the change in the network amount, not by the
            // simulation.
            ItemStack leftover = cableHandler.insertItem(0, drop.copy(), false);
            long afterDrop = net.getAmount(key);
            // Passes only when all 32 arrived and nothing came back.
            out.add("Trichter-Einwurf am Kabel: Probelauf meldet " + (32 - simulated.getCount())
                    + " passend, tatsaechlich " + (afterDrop - beforeDrop) + " eingelagert, Rest "
                    + leftover.getCount()
                    + " " + ((afterDrop - beforeDrop == 32 && leftover.isEmpty()) ? "(richtig)" : "(falsch!)"));
        }

        // Bookkeeping: the terminal list sees both buses, config can be set from afar.
        out.add("Terminal-Bus-Liste: " + net.getBusCount() + " Busse im Netz (erwartet 2) "
                + (net.getBusCount() == 2 ? "(richtig)" : "(falsch!)"));
        // The filter is set through the block entity, the way a remote terminal would; a one-item
        // dirt stack must come back as a non-empty filter of count 1.
        if (level.getBlockEntity(importBus) instanceof BusBlockEntity ib) {
            ib.setFilter(new ItemStack(Items.DIRT));
            boolean ok = !ib.getFilter().isEmpty() && ib.getFilter().getCount() == 1;
            out.add("Fern-Filter setzen: Import-Bus meldet jetzt \u00a7e" + ib.getFilter().getHoverName().getString()
                    + " " + (ok ? "(richtig)" : "(falsch!)"));
        }
        // The list check is taken before the bus is removed, so it proves the bus was registered.
        boolean listed = net.getBuses().contains(importBus);
        // After removal the bus count is read again from the same net reference, so the check
        // expects that object to drop the bus to 1.
        level.setBlock(importBus, Blocks.AIR.defaultBlockState(), 2);
        out.add("Bus abgebaut: vorher gelistet=" + listed
                + ", danach " + net.getBusCount() + " Busse (erwartet 1) "
                + (listed && net.getBusCount() == 1 ? "(richtig)" : "(falsch!)"));
        // importBus is already air here; passing it again to clearBusTest just sets air once more.
        clearBusTest(level, ctrl, rack, cable, importBus, sourceBox, exportBus, targetBox);
        return out;
    }


    /**
     * Measures how much a single cable change costs in the bench cube and checks that no change
     * triggers a full rebuild. cycles is ops / 10 clamped to 1..500: ops 2000 gives 200 cycles,
     * ops 5 gives 1, ops 20000 gives 500. Each cycle makes two changes, so at most 1000 changes
     * are timed per phase.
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
        int cycles = Math.max(1, Math.min(ops / 10, 500));

        // The rebuild counter is reset so that only rebuilds caused by this test are reported.
        NetworkManager.resetFullRebuilds();
        // The leaf sits directly west of the controller, outside the cube, so adding and removing
        // it should only attach or detach one node.
        BlockPos leaf = base.offset(-1, 0, 0);
        long t0 = System.nanoTime();
        for (int i = 0; i < cycles; i++) {
            // Each cycle places a cable and then removes it, ending with the position empty again.
            placeCable(level, leaf);
            level.setBlock(leaf, Blocks.AIR.defaultBlockState(), 2);
        }
        long leafNs = System.nanoTime() - t0;

        // The inner cable is removed and put back each cycle, the order being reversed from the
        // leaf loop so it ends in place; a null result skips this phase and innerNs stays -1.
        BlockPos inner = findInnerCable(level, base);
        long innerNs = -1;
        if (inner != null) {
            t0 = System.nanoTime();
            for (int i = 0; i < cycles; i++) {
                level.setBlock(inner, Blocks.AIR.defaultBlockState(), 2);
                placeCable(level, inner);
            }
            innerNs = System.nanoTime() - t0;
        }
        // Read after both phases, so it covers leaf and inner changes together; the report expects
        // 0.
        int rebuilds = NetworkManager.fullRebuilds();

        StorageNetwork after = NetworkManager.networkAt(level, base);
        // Compares object identity: an incremental update should keep the same network instance
        // that was fetched before the changes.
        boolean sameObject = after == network;
        int nodesAfter = after == null ? -1 : after.getNodeCount();
        int typesAfter = after == null ? -1 : after.getItemTypeCount();

        // Divides by cycles * 2L because each cycle is two changes; cycles is at least 1, so the
        // divisor is never zero.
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
            // Reports the manager's counters for blocks announced and blocks joined into a
            // network, plus whether the inner position is back among the nodes.
            out.add("Pruefung: " + NetworkManager.addJoined() + " von " + NetworkManager.addCalls()
                    + " gemeldeten Bloecken eingehaengt, Innenposition wieder im Netz: "
                    + (inner != null && after.getNodes().contains(inner)));
        }
        // Passes only when node count, sort count and the network object are all as before.
        out.add("Netz danach: " + nodesAfter + " Nodes (vorher " + nodesBefore
                + "), " + typesAfter + " Sorten (vorher " + typesBefore
                + "), Netzobjekt " + (sameObject ? "unveraendert" : "neu gebaut")
                + (nodesAfter == nodesBefore && typesAfter == typesBefore && sameObject ? " (richtig)" : " (falsch!)"));
        return out;
    }

    /**
     * Checks a T3 solar panel sitting directly on a controller at (-9,0,9) from base: its daytime
     * output over 20 ticks, zero output at night, and zero output when a block is placed two above
     * the panel.
     */
    private static List<String> solarTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-9, 0, 9);
        BlockPos panel = ctrl.above();
        BlockPos roof = panel.above(2);
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(panel, ModBlocks.SOLAR_PANEL_T3.get().defaultBlockState(), 2);
        level.getBlockEntity(panel);

        if (!(level.getBlockEntity(panel) instanceof SolarPanelBlockEntity solar)
                || !(level.getBlockEntity(ctrl) instanceof ControllerBlockEntity controller)) {
            out.add("Solar-Test: Bloecke nicht entstanden");
            return out;
        }
        // Output per tick of one T3 panel, used for both the 20-tick total and the open-sky check.
        int expected = TierStats.solarOutput(3);
        // Day time 6000 is noon; the weather call sets 12000 ticks of clear weather with no rain
        // or thunder, so weather cannot lower the output.
        level.setDayTime(6000);
        level.setWeatherParameters(12000, 0, false, false);
        int before = controller.getEnergyStorage().getEnergyStored();
        // The panel is ticked directly 20 times; its energy is expected to appear in the
        // controller below it.
        for (int i = 0; i < 20; i++) {
            SolarPanelBlockEntity.serverTick(level, panel, level.getBlockState(panel), solar);
        }
        int gained = controller.getEnergyStorage().getEnergyStored() - before;
        // Accepts 80 % to 100 % of the ideal total; for example with 40 FE/t, want is 800 and any
        // gain from 640 to 800 passes.
        int want = expected * 20;
        out.add("Solar-Test: T3-Panel bei Tag -> " + gained + " FE in 20 Ticks, erwartet rund " + want
                + " " + (gained >= want * 8 / 10 && gained <= want ? "(richtig)" : "(falsch!)"));

        // 18000 is midnight; currentOutput is read without ticking.
        level.setDayTime(18000);
        int nightOutput = solar.currentOutput(level, panel);
        out.add("Solar-Test: nachts liefert es " + nightOutput + " FE/t "
                + (nightOutput == 0 ? "(richtig)" : "(falsch!)"));
        // Noon is restored before the roof check so only the cover can change the output.
        level.setDayTime(6000);

        int openSky = solar.currentOutput(level, panel);
        // The roof sits two blocks above the panel, not directly on it, so the check requires the
        // panel to look at more than the block right above.
        level.setBlock(roof, Blocks.STONE.defaultBlockState(), 2);
        int covered = solar.currentOutput(level, panel);
        out.add("Solar-Test: freier Himmel " + openSky + " FE/t, mit Dach " + covered + " FE/t "
                + (openSky == expected && covered == 0 ? "(richtig)" : "(falsch!)"));
        level.setBlock(roof, Blocks.AIR.defaultBlockState(), 2);

        // The roof was already removed above, so only panel and controller remain to clear.
        level.setBlock(panel, Blocks.AIR.defaultBlockState(), 2);
        level.setBlock(ctrl, Blocks.AIR.defaultBlockState(), 2);
        return out;
    }

    /**
     * Checks a T3 repair bus on a network with a rack: a diamond pickaxe with 500 damage stored in
     * the network is repaired for 20 ticks, and the repaired points, the energy used and the
     * number of pickaxes afterwards are checked.
     */
    private static List<String> repairTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-14, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos bus = ctrl.offset(0, 0, -1);
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        // The repair bus faces north, away from the controller; it works on the network contents,
        // so nothing needs to be in front of it.
        level.setBlock(bus, ModBlocks.REPAIR_BUS_T3.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.NORTH), 2);
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        StorageNetwork net1 = NetworkManager.networkAt(level, ctrl);
        if (net1 == null) {
            out.add("Reparatur-Test: kein Netz entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, bus);
            return out;
        }
        tickControllers(level, net1);
        // A damaged copy carries its damage in the stack, so its storage key differs from an
        // undamaged pickaxe.
        ItemStack broken = new ItemStack(Items.DIAMOND_PICKAXE);
        broken.setDamageValue(500);
        ItemStack leftover = net1.insert(broken);
        // Stored energy is read from the network after the controller tick and before the bus
        // ticks, so the difference covers the repair only.
        int energyBefore = net1.getStoredEnergy();
        // Twenty bus ticks make one second, matching the per-second figure in TierStats.
        for (int i = 0; i < 20; i++) {
            tickBus(level, bus);
        }
        int energyUsed = energyBefore - net1.getStoredEnergy();
        int bestDamage = -1;
        long pieces = 0;
        // The repaired pickaxe may sit under a different key than the damaged one, so every
        // pickaxe entry is counted and the lowest damage among them is taken.
        for (StorageNetwork.Entry e : net1.snapshot()) {
            if (e.key().item() != Items.DIAMOND_PICKAXE) {
                continue;
            }
            pieces += e.count();
            int d = e.key().toStack(1).getDamageValue();
            // bestDamage starts at -1 to mean none found yet; the first pickaxe always sets it.
            if (bestDamage < 0 || d < bestDamage) {
                bestDamage = d;
            }
        }
        // With no pickaxe found the repair counts as 0; otherwise it is 500 minus the best damage,
        // so 500 to 460 gives 40 points.
        int repaired = bestDamage < 0 ? 0 : 500 - bestDamage;
        int expected = TierStats.repairPerSecond(3);
        out.add("Reparatur-Bus: Schaden 500 -> " + bestDamage + " in 20 Ticks (" + repaired
                + " Punkte, erwartet rund " + expected + ") "
                + (repaired > 0 && repaired <= expected ? "(richtig)" : "(falsch!)"));
        // The energy check requires an exact match of repaired points times the per-point cost,
        // and a cost above zero.
        int cost = repaired * TierStats.repairCostPerPoint(3);
        out.add("Reparatur-Bus: " + energyUsed + " FE verbraucht, erwartet " + cost + " "
                + (cost > 0 && energyUsed == cost ? "(richtig)" : "(falsch!)"));
        // Exactly one pickaxe must remain, so repairing must replace the damaged entry rather than
        // add a second one.
        out.add("Reparatur-Bus: " + pieces + " Spitzhacke(n) im Netz, Rest beim Einlagern "
                + leftover.getCount() + " (erwartet 1 und 0) "
                + (pieces == 1 && leftover.isEmpty() ? "(richtig)" : "(falsch!)"));
        clearBusTest(level, ctrl, rack, bus);
        return out;
    }

    /**
     * Tests a T5 storage bus on a network with no rack: the chest behind the bus is the only
     * storage, so stored items must show up in the chest and extracted items must leave it. It
     * also checks location lookups, the overflow rule for a full chest with and without the void
     * upgrade, and that removing the bus hides the chest contents.
     */
    private static List<String> storageBusTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Layout: controller at (-18,0,0), bus one block north facing north, chest two north, so
        // the bus sits between them.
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

        // Items are put into the chest directly through its handler, so the network only learns
        // about them through the bus scan.
        IItemHandler chest = level.getCapability(Capabilities.ItemHandler.BLOCK, box, null);
        if (chest != null) {
            chest.insertItem(0, new ItemStack(Items.STONE, 32), false);
        }
        // The bus is ticked scan + 1 times (the loop uses <=), so at least one full scan interval
        // passes before the count is read.
        int scan = TierStats.storageScanTicks(5);
        for (int i = 0; i <= scan; i++) {
            tickBus(level, bus);
        }
        out.add("Speicher-Bus: Truhe von Hand gefuellt -> Netz sieht " + net1.getAmount(stone)
                + " Stein (erwartet 32) "
                + (net1.getAmount(stone) == 32 ? "(richtig)" : "(falsch!)")
                + ", " + net1.getStorageBusCount() + " Speicher-Bus im Netz");

        // Sixty-four dirt go into the network; with no rack the only place they can land is the
        // chest behind the bus.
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

        // Ten stone are taken out; the chest must drop from 32 to 22 and the network count with
        // it.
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

        // Exactly one location is expected: flagged as a chest, reported at the bus position
        // rather than the chest position, and holding 22.
        List<StorageNetwork.Fundort> orte = net1.fundorte(stone, 8);
        boolean nurKiste = orte.size() == 1 && orte.get(0).kiste()
                && orte.get(0).pos().equals(bus) && orte.get(0).menge() == 22;
        out.add("Fundort: 1 Treffer erwartet, bekommen " + orte.size()
                + (orte.isEmpty() ? "" : " (Kiste am Bus=" + orte.get(0).kiste()
                + ", Menge " + orte.get(0).menge() + ")") + " "
                + (nurKiste ? "(richtig)" : "(falsch!)"));
        // A sort with no stock must yield an empty list.
        List<StorageNetwork.Fundort> keine = net1.fundorte(
                StorageKey.fromStack(new ItemStack(Items.DIAMOND)), 8);
        out.add("Fundort: Sorte ohne Bestand -> " + keine.size()
                + " Treffer (erwartet 0) " + (keine.isEmpty() ? "(richtig)" : "(falsch!)"));

        // Einlager-Ueberlauf: Truhe komplett belegen, danach passt kein Sand mehr hinein.
        if (chest != null) {
            // Cobblestone is pushed into every slot; slots already holding stone or dirt refuse
            // it, so the chest ends with no free slot.
            for (int i = 0; i < chest.getSlots(); i++) {
                chest.insertItem(i, new ItemStack(Items.COBBLESTONE, 64), false);
            }
        }
        // A new scan is needed so the network sees that the chest is full before the sand insert.
        for (int i = 0; i <= scan; i++) {
            tickBus(level, bus);
        }
        StorageKey sand = StorageKey.fromStack(new ItemStack(Items.SAND));
        // Without the void upgrade the whole stack of 64 must come back.
        ItemStack ohneKarte = net1.insert(new ItemStack(Items.SAND, 64));
        out.add("Ueberlauf: volle Truhe ohne Karte -> " + ohneKarte.getCount()
                + " Sand kommen zurueck (erwartet 64) "
                + (ohneKarte.getCount() == 64 ? "(richtig)" : "(falsch!)"));
        // Ueberlauf-Karte einsetzen: jetzt wird der Sand vernichtet statt zurueckgegeben.
        if (level.getBlockEntity(bus) instanceof StorageBusBlockEntity sb) {
            // The void upgrade goes into slot 0 of the bus upgrade container.
            sb.getUpgradeContainer().setItem(0, new ItemStack(ModItems.UPGRADE_VOID.get()));
        }
        // With the upgrade the 64 sand must be accepted and vanish: nothing returned and the
        // network counting 0 sand.
        ItemStack mitKarte = net1.insert(new ItemStack(Items.SAND, 64));
        out.add("Ueberlauf: dieselbe Truhe MIT Karte -> " + mitKarte.getCount()
                + " zurueck (erwartet 0), Netz zaehlt " + net1.getAmount(sand)
                + " Sand (erwartet 0) "
                + (mitKarte.isEmpty() && net1.getAmount(sand) == 0
                ? "(richtig)" : "(falsch!)"));

        // Abbau entfernt den Bus aus dem Netz.
        level.setBlock(bus, Blocks.AIR.defaultBlockState(), 2);
        // After the bus is removed the chest still holds stone and dirt, but the network must
        // count neither.
        out.add("Speicher-Bus abgebaut: Netz zaehlt noch " + net1.getAmount(stone)
                + " Stein und " + net1.getAmount(dirt) + " Erde (erwartet 0 und 0) "
                + (net1.getAmount(stone) == 0 && net1.getAmount(dirt) == 0 ? "(richtig)" : "(falsch!)"));
        clearBusTest(level, ctrl, bus, box);
        return out;
    }


    // ---- Sollmengen, Karten und Verteil-Regeln ----

    private static List<String> stockAndUpgradeTest(ServerLevel level, BlockPos base) {
        // Two export buses on one controller: busA, a T5 facing north into boxA, tests refilling
        // to a target amount; busB, a T1 facing south into boxB, tests speed upgrades and tier
        // limits. Later parts reuse the state left by earlier parts, so the order of the blocks
        // below matters.
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-22, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos busA = ctrl.north();          // T5
        BlockPos boxA = ctrl.north(2);
        BlockPos busB = ctrl.south();          // T1, schiebt
        BlockPos boxB = ctrl.south(2);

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
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        StorageNetwork net1 = NetworkManager.networkAt(level, ctrl);
        if (net1 == null) {
            out.add("Sollmengen-Test: kein Netz entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, busA, boxA, busB, boxB);
            return out;
        }
        tickControllers(level, net1);

        // --- Sollmenge: T5-Bus fuellt die Truhe bis 32 auf ---
        net1.insert(new ItemStack(Items.STONE, 512));
        // Chest A starts with 10 stone so the bus has to add 22 to reach the target of 32.
        IItemHandler chestA = level.getCapability(Capabilities.ItemHandler.BLOCK, boxA, null);
        if (chestA != null) chestA.insertItem(0, new ItemStack(Items.STONE, 10), false);

        // addFilter with amount 32 makes busA keep 32 stone in the chest instead of pushing
        // everything.
        if (level.getBlockEntity(busA) instanceof BusBlockEntity b) b.addFilter(new ItemStack(Items.STONE), 32);
        // Five ticks must be enough to reach 32; the next 40 ticks check that it stops there.
        for (int i = 0; i < 5; i++) tickBus(level, busA);
        int filled = countIn(chestA, Items.STONE);
        for (int i = 0; i < 40; i++) tickBus(level, busA);
        int afterMore = countIn(chestA, Items.STONE);
        out.add("Sollmenge: Truhe hatte 10 Stein, Soll 32 -> " + filled + " nach dem Auffuellen, "
                + afterMore + " nach 40 weiteren Ticks "
                + ((filled == 32 && afterMore == 32) ? "(richtig)" : "(falsch!)"));
        // Taking 12 out of slot 0 leaves 20, and five more ticks must bring it back to exactly 32.
        if (chestA != null) chestA.extractItem(0, 12, false);
        int afterTake = countIn(chestA, Items.STONE);
        for (int i = 0; i < 5; i++) tickBus(level, busA);
        out.add("Sollmenge: 12 entnommen (" + afterTake + " drin) -> nach 5 Ticks wieder "
                + countIn(chestA, Items.STONE) + " "
                + (countIn(chestA, Items.STONE) == 32 ? "(richtig)" : "(falsch!)"));

        // --- Geschwindigkeits-Karte: T1 schiebt 1 Item pro Sekunde, eine Karte verdoppelt ---
        IItemHandler chestB = level.getCapability(Capabilities.ItemHandler.BLOCK, boxB, null);
        // Both buses are read back as BusBlockEntity; if either is absent the rest of the test is
        // skipped after cleanup.
        BusBlockEntity slow = level.getBlockEntity(busB) instanceof BusBlockEntity b ? b : null;
        BusBlockEntity fast = level.getBlockEntity(busA) instanceof BusBlockEntity b ? b : null;
        if (slow == null || fast == null) {
            out.add("Karten-Test: kein Bus (falsch!)");
            clearBusTest(level, ctrl, rack, busA, boxA, busB, boxB);
            return out;
        }
        // Amount 0 on busB means no target amount, so it pushes every tick it can.
        slow.addFilter(new ItemStack(Items.STONE), 0);   // keine Sollmenge: Plain-Bus-Verhalten
        // Twenty ticks of a T1 bus are one second, expected to move one item.
        for (int i = 0; i < 20; i++) tickBus(level, busB);
        int plain = countIn(chestB, Items.STONE);
        // A T1 bus has one upgrade slot, so putCard accepts the first speed card and returns false
        // for the second.
        boolean one = putCard(slow, new ItemStack(ModItems.UPGRADE_SPEED.get()));
        boolean two = putCard(slow, new ItemStack(ModItems.UPGRADE_SPEED.get()));
        for (int i = 0; i < 20; i++) tickBus(level, busB);
        // boosted is only what moved during the second 20 ticks, expected 2 with one card.
        int boosted = countIn(chestB, Items.STONE) - plain;
        out.add("Geschwindigkeits-Karte: T1-Bus ohne Karte " + plain + " Item/s, mit einer Karte "
                + boosted + " Items/s (erwartet 1 und 2) "
                + ((one && plain == 1 && boosted == 2) ? "(richtig)" : "(falsch!)"));
        out.add("Kartenplaetze: T1 hat " + slow.upgradeSlotCount() + ", zweite Karte angenommen="
                + two + " (erwartet 1 und false) "
                + ((slow.upgradeSlotCount() == 1 && !two) ? "(richtig)" : "(falsch!)"));
        // busA is T5 and takes both speed cards; the expected factor 4 is one doubling per card.
        putCard(fast, new ItemStack(ModItems.UPGRADE_SPEED.get()));
        putCard(fast, new ItemStack(ModItems.UPGRADE_SPEED.get()));
        out.add("Zwei Karten am T5-Bus: Tempofaktor " + fast.speedFactor() + " (erwartet 4) "
                + (fast.speedFactor() == 4 ? "(richtig)" : "(falsch!)"));

        // --- Filter-Karte: T5 hat 1 Platz, Karte macht 5 ---
        int before = fast.filterCapacity();
        // busA already holds two speed cards, so the filter card goes into its next free slot; the
        // filter capacity is expected to rise from 1 to 5, letting dirt be added as a second sort.
        putCard(fast, new ItemStack(ModItems.UPGRADE_FILTER.get()));
        boolean second = fast.addFilter(new ItemStack(Items.DIRT), 0);
        out.add("Filter-Karte: Plaetze " + before + " -> " + fast.filterCapacity()
                + ", zweite Sorte angenommen=" + second
                + " " + ((before == 1 && fast.filterCapacity() == 5 && second) ? "(richtig)" : "(falsch!)"));

        // --- Nachfuellen erst ab einer bestimmten Stufe erlaubt ---
        boolean t1Stock = slow instanceof ExportBusBlockEntity e1 && e1.canStock();
        // Only export buses at or above TierStats.stockFromTier may refill to a target; the test
        // expects false for T1 and true for T5.
        boolean t5Stock = fast instanceof ExportBusBlockEntity e5 && e5.canStock();
        out.add("Nachfuellen erlaubt ab T" + TierStats.stockFromTier() + ": T1=" + t1Stock
                + ", T5=" + t5Stock + " (erwartet false und true) "
                + ((!t1Stock && t5Stock) ? "(richtig)" : "(falsch!)"));

        // --- Stufen-Sperre: ein T1-Bus mit Sollmenge pumpt unter der Stufe frei ---
        slow.setFilterSlot(0, new ItemStack(Items.STONE), 5);
        // busB gets a target of 5 but is below the stock tier, so it must keep pushing past 5;
        // with one speed card, 40 ticks add about four more stone to the few already in boxB.
        int beforeGate = countIn(chestB, Items.STONE);
        for (int i = 0; i < 40; i++) tickBus(level, busB);
        int afterGate = countIn(chestB, Items.STONE);
        out.add("Stufen-Sperre: T1-Bus mit Soll 5 hat " + beforeGate + " -> " + afterGate
                + " Stein geschoben, Sollmenge ignoriert "
                + ((afterGate > beforeGate && afterGate > 5) ? "(richtig)" : "(falsch!)"));

        // Both buses, both chests, the rack and the controller are removed together.
        clearBusTest(level, ctrl, rack, busA, boxA, busB, boxB);
        return out;
    }

    // ---- Panelflaeche, Verbrenner, Akku-Bank ----

    private static List<String> solarFieldTest(ServerLevel level, BlockPos base) {
        // A row of five T3 solar panels east of a controller: checks that panels join, that the
        // field reports its size and total output, how much daytime energy reaches the controller,
        // and how stored energy travels through the row at night without loss.
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-26, 0, 0);
        BlockPos[] panels = new BlockPos[5];

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        // panels[0] touches the controller and panels[4] is four blocks further east.
        for (int i = 0; i < panels.length; i++) {
            panels[i] = ctrl.east(i + 1);
            level.setBlock(panels[i], ModBlocks.SOLAR_PANEL_T3.get().defaultBlockState(), 2);
        }
        // mittleres Panel muss beide Nachbarn melden
        BlockState middle = level.getBlockState(panels[2]);
        // The middle panel's EAST and WEST block-state flags must both be set, showing it sees
        // both neighbours.
        boolean joined = middle.getValue(SolarPanelBlock.EAST) && middle.getValue(SolarPanelBlock.WEST);
        out.add("Panelflaeche: mittleres Panel meldet Nachbarn links und rechts="
                + joined + " " + (joined ? "(richtig)" : "(falsch!)"));

        // Tag: alle fuenf Panels erzeugen Strom
        level.setDayTime(6000L);
        // The day part runs only when both the controller and the middle panel have their block
        // entities.
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity live
                && level.getBlockEntity(panels[2]) instanceof SolarPanelBlockEntity mid) {
            // fieldInfo returns the panel count at index 0 and the combined FE/t at index 1, read
            // here from the middle panel.
            int[] field = mid.fieldInfo();
            int einzeln = TierStats.solarOutput(3);
            out.add("Panelflaeche: Feldanzeige meldet " + field[0] + " Panels mit zusammen "
                    + field[1] + " FE/t (erwartet 5 und " + (5 * einzeln) + ") "
                    + ((field[0] == 5 && field[1] == 5 * einzeln) ? "(richtig)" : "(falsch!)"));

            // Every panel is ticked once per round, in order from the controller outward, for 400
            // rounds.
            int ticks = 400;
            int startFE = live.getEnergyStorage().getEnergyStored();
            for (int round = 0; round < ticks; round++) {
                for (BlockPos pos : panels) {
                    if (level.getBlockEntity(pos) instanceof SolarPanelBlockEntity panel) {
                        SolarPanelBlockEntity.serverTick(level, pos, level.getBlockState(pos), panel);
                    }
                }
            }
            int got = live.getEnergyStorage().getEnergyStored() - startFE;
            // Total produced by five panels over all rounds; for example 40 FE/t each gives 400 *
            // 5 * 40 = 80000 FE.
            int erzeugt = ticks * 5 * einzeln;
            // mindestens 90 % der erzeugten Energie muss ankommen
            int rate = got / ticks;
            // The check compares got * 10 with erzeugt * 9, meaning at least 90 % arrived, without
            // floating point; rate is only for display and rounds down.
            out.add("Panelflaeche im Betrieb: 5 Panels T3 erzeugen " + (5 * einzeln)
                    + " FE/t, beim Controller ankommen " + rate + " FE/t "
                    + ((got * 10) >= (erzeugt * 9) ? "(richtig)" : "(falsch!)"));
            // All panels are emptied so the night part measures only the charge put in below.
            for (BlockPos pos : panels) {
                if (level.getBlockEntity(pos) instanceof SolarPanelBlockEntity panel) {
                    panel.getEnergyStorage().setStored(0);   // Panelspeicher leeren
                }
            }
        }

        // Nacht: nur gespeicherte Energie wandert zum Controller
        level.setDayTime(18000L);
        // The far panel is the one four steps from the controller; it is the only one charged at
        // night.
        SolarPanelBlockEntity far = level.getBlockEntity(panels[4]) instanceof SolarPanelBlockEntity p
                ? p : null;
        if (far != null && level.getBlockEntity(ctrl) instanceof ControllerBlockEntity controller) {
            // The charge equals the far panel's full capacity, added through generate.
            int charge = far.getEnergyStorage().getMaxEnergyStored();
            far.getEnergyStorage().generate(charge);   // hinterstes Panel voll laden
            int before = controller.getEnergyStorage().getEnergyStored();
            // Two hundred rounds of ticking all panels, at midnight so no new energy is produced.
            for (int round = 0; round < 200; round++) {
                for (BlockPos pos : panels) {
                    if (level.getBlockEntity(pos) instanceof SolarPanelBlockEntity panel) {
                        SolarPanelBlockEntity.serverTick(level, pos, level.getBlockState(pos), panel);
                    }
                }
            }
            // More than half of the charge must arrive at the controller after crossing four
            // panels.
            int arrived = controller.getEnergyStorage().getEnergyStored() - before;
            // ueber vier Felder: mehr als die Haelfte muss ankommen
            out.add("Panelflaeche: hinterstes Panel mit " + charge + " FE geladen, beim Controller"
                    + " vier Felder weiter kamen " + arrived + " FE an "
                    + (arrived > charge / 2 ? "(richtig)" : "(falsch!)"));
            // Bilanz: angekommen + noch in den Panels = hineingesteckt
            int left = 0;
            // Summing what is left in all panels lets the balance check below demand arrived +
            // left == charge exactly, so no energy may be lost on the way.
            for (BlockPos pos : panels) {
                if (level.getBlockEntity(pos) instanceof SolarPanelBlockEntity panel) {
                    left += panel.getEnergyStorage().getEnergyStored();
                }
            }
            out.add("Panelflaeche: Bilanz " + arrived + " angekommen + " + left + " noch in den"
                    + " Panels = " + (arrived + left) + ", hineingesteckt " + charge + " "
                    + ((arrived + left) == charge ? "(richtig)" : "(falsch!)"));
            // The early-return path and the fallback below both remove the same six positions.
            clearBusTest(level, ctrl, panels[0], panels[1], panels[2], panels[3], panels[4]);
            return out;
        }
        out.add("Panelflaeche: Bloecke nicht entstanden (falsch!)");
        clearBusTest(level, ctrl, panels[0], panels[1], panels[2], panels[3], panels[4]);
        return out;
    }

    /**
     * Two power checks with separate layouts: a T3 burner east of a controller burning one coal
     * for 20 ticks, then a row of three T1 batteries feeding a second controller, with a lossless
     * balance check.
     */
    private static List<String> powerTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-30, 0, 0);
        BlockPos burner = ctrl.east();

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(burner, ModBlocks.BURNER_T3.get().defaultBlockState(), 2);
        if (level.getBlockEntity(burner) instanceof BurnerBlockEntity be
                && level.getBlockEntity(ctrl) instanceof ControllerBlockEntity controller) {
            // One coal goes into fuel slot 0; the tick must consume it into burn time.
            be.getFuelContainer().setItem(0, new ItemStack(Items.COAL));
            int before = controller.getEnergyStorage().getEnergyStored();
            // serverTick direkt aufrufen
            for (int i = 0; i < 20; i++) {
                // The burner is ticked directly; its output is expected to end up in the
                // controller next to it.
                BurnerBlockEntity.serverTick(level, burner, level.getBlockState(burner), be);
            }
            int output = TierStats.burnerOutput(3);
            // The expected 19 * output follows the rule given in the comment on the next line: the
            // first tick only starts burning.
            int gained = controller.getEnergyStorage().getEnergyStored() - before;
            // erster Takt zieht gleich den ersten Brennvorgang, dann 19 volle
            int expected = 19 * output;
            out.add("Verbrenner: T3 mit einem Stueck Kohle -> " + gained + " FE in 20 Ticks,"
                    + " erwartet " + expected + " "
                    + (gained == expected ? "(richtig)" : "(falsch!)"));
            // After 20 ticks the fuel slot must be empty and the burner still burning; burn time
            // is shown in seconds by dividing ticks by 20.
            out.add("Verbrenner: Kohle verbraucht=" + be.getFuelContainer().getItem(0).isEmpty()
                    + ", brennt noch " + (be.getBurnTime() / 20) + " s "
                    + ((be.getFuelContainer().getItem(0).isEmpty() && be.isBurning())
                    ? "(richtig)" : "(falsch!)"));
        } else {
            out.add("Verbrenner-Test: Bloecke nicht entstanden (falsch!)");
        }
        // The burner layout is removed before the battery layout is built.
        clearBusTest(level, ctrl, burner);

        // Second layout at (-34,0,0): controller, then cells[0] to cells[2] going east.
        BlockPos ctrl2 = base.offset(-34, 0, 0);
        BlockPos[] cells = new BlockPos[3];
        level.setBlock(ctrl2, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = ctrl2.east(i + 1);
            level.setBlock(cells[i], ModBlocks.BATTERY_T1.get().defaultBlockState(), 2);
        }
        // cells[2] is the battery furthest from the controller.
        if (level.getBlockEntity(cells[2]) instanceof BatteryBlockEntity far
                && level.getBlockEntity(ctrl2) instanceof ControllerBlockEntity controller2) {
            // drei nebeneinander stehende Akkus sind EIN Speicher
            long[] bank = far.bankInfo();
            // bankInfo index 0 is the number of blocks in the bank and index 2 its combined
            // capacity, as printed.
            out.add("Akku-Bank: drei Akkus nebeneinander -> Bank meldet " + bank[0]
                    + " Bloecke, zusammen " + bank[2] + " FE Platz "
                    + (bank[0] == 3 ? "(richtig)" : "(falsch!)"));

            // Only the far battery is filled, to its own maximum.
            int charge = far.getEnergyStorage().getMaxEnergyStored();
            far.getEnergyStorage().setStored(charge);
            int before2 = controller2.getEnergyStorage().getEnergyStored();
            // Five hundred rounds, each ticking all three batteries once.
            for (int round = 0; round < 500; round++) {
                for (BlockPos pos : cells) {
                    if (level.getBlockEntity(pos) instanceof BatteryBlockEntity cell) {
                        BatteryBlockEntity.serverTick(level, pos, level.getBlockState(pos), cell);
                    }
                }
            }
            // arrived only has to be above zero, but the balance below must be exact.
            int arrived = controller2.getEnergyStorage().getEnergyStored() - before2;
            int left = 0;
            for (BlockPos pos : cells) {
                if (level.getBlockEntity(pos) instanceof BatteryBlockEntity cell) {
                    left += cell.getEnergyStorage().getEnergyStored();
                }
            }
            out.add("Akku-Bank: hinterster Akku mit " + charge + " FE geladen, beim Controller"
                    + " zwei Bloecke weiter kamen " + arrived + " FE an "
                    + (arrived > 0 ? "(richtig)" : "(falsch!)"));
            // Speichern muss verlustfrei sein: angekommen + noch da = hineingesteckt
            out.add("Akku-Bank: Bilanz " + arrived + " + " + left + " = " + (arrived + left)
                    + ", hineingesteckt " + charge + " "
                    + ((arrived + left) == charge ? "(richtig)" : "(falsch!)"));
            // Removes the controller and all three batteries before returning.
            clearBusTest(level, ctrl2, cells[0], cells[1], cells[2]);
            return out;
        }
        out.add("Akku-Test: Bloecke nicht entstanden (falsch!)");
        clearBusTest(level, ctrl2, cells[0], cells[1], cells[2]);
        return out;
    }

    // ---- Pegelwaechter, Level Emitter ----

    private static List<String> levelEmitterTest(ServerLevel level, BlockPos base) {
        // Tests a level emitter watching stone with a threshold of 32: mode 0 signals while the
        // network holds less than the threshold, mode 1 signals at or above it, and an empty
        // filter gives no signal, as the checks below expect.
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-38, 0, 0);
        BlockPos rack = ctrl.above();
        // The emitter sits east of the controller and touches it directly, so no cable is needed.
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
        // The network and the emitter's block entity are checked together; either missing ends the
        // test after cleanup.
        if (net1 == null || !(level.getBlockEntity(emitter) instanceof LevelEmitterBlockEntity be)) {
            out.add("Pegelwaechter-Test: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, emitter);
            return out;
        }
        // The controller must tick once with its charge before the emitter reads network amounts.
        tickControllers(level, net1);    // Controller des Netzes einmal ticken
        // Filter, threshold and mode are set before the first emitterSignal call, which ticks the
        // emitter and reads its state.
        be.setFilter(new ItemStack(Items.STONE));
        be.setThreshold(32);
        be.setMode(0);

        // leeres Netz: 0 < 32 -> Signal
        boolean empty = emitterSignal(level, emitter, be);
        // With 0 stone and mode 0 the signal must be on.
        out.add("Pegelwaechter: 0 Stein im Netz, Schwelle 32 -> Signal " + (empty ? "an" : "aus")
                + " " + (empty ? "(richtig)" : "(falsch!)"));

        // 64 einlagern -> Signal muss aus
        net1.insert(new ItemStack(Items.STONE, 64));
        // After 64 are stored, 64 is not below 32, so mode 0 must turn the signal off.
        boolean full = emitterSignal(level, emitter, be);
        out.add("Pegelwaechter: 64 Stein eingelagert -> Signal " + (full ? "an" : "aus") + " "
                + (!full ? "(richtig)" : "(falsch!)"));

        // Regel umgedreht: melden ab Schwelle -> jetzt an
        be.setMode(1);
        // Mode 1 reverses the rule, so the same 64 must now turn it on.
        boolean flipped = emitterSignal(level, emitter, be);
        out.add("Pegelwaechter: Regel umgedreht (Signal ab 32) -> Signal " + (flipped ? "an" : "aus")
                + " " + (flipped ? "(richtig)" : "(falsch!)"));

        // 40 abziehen -> Bestand 24 unter 32 -> Signal muss aus
        net1.extract(StorageKey.fromStack(new ItemStack(Items.STONE)), 40);
        // 64 minus 40 leaves 24, below 32, so mode 1 must turn it off; getLastAmount shows the
        // amount the emitter read.
        boolean after = emitterSignal(level, emitter, be);
        out.add("Pegelwaechter: 40 Stein entnommen, noch " + be.getLastAmount() + " -> Signal "
                + (after ? "an" : "aus") + " " + (!after ? "(richtig)" : "(falsch!)"));

        // ohne Sorte im Filter: kein Signal, egal was im Netz liegt
        be.setMode(0);
        // Mode is set back to 0, so without a filter the signal would be on if the emitter ignored
        // the empty filter.
        be.setFilter(ItemStack.EMPTY);
        boolean noFilter = emitterSignal(level, emitter, be);
        out.add("Pegelwaechter: ohne Sorte im Filter -> Signal " + (noFilter ? "an" : "aus") + " "
                + (!noFilter ? "(richtig)" : "(falsch!)"));

        clearBusTest(level, ctrl, rack, emitter);
        return out;
    }


    /** Ticks the emitter once and reads its powered state. */
    private static boolean emitterSignal(ServerLevel level, BlockPos pos, LevelEmitterBlockEntity be) {
        // The block state is read again after the tick because the tick may replace it in the
        // level, and BlockState values are immutable.
        LevelEmitterBlockEntity.serverTick(level, pos, level.getBlockState(pos), be);
        return level.getBlockState(pos).getValue(LevelEmitterBlock.POWERED);
    }

    /**
     * A T3 burner at the end of three T3 power cables feeds a controller: checks that energy
     * arrives and that produced energy equals what arrived plus what sits in cables and burner. It
     * then puts an item-only cable in the middle to show the flow stops, and reads each cable
     * tier's per-tick acceptance.
     */
    private static List<String> cablePowerTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-46, 0, 0);
        // cables[0] touches the controller and cables[2] touches the burner at east 4.
        BlockPos[] cables = {ctrl.east(1), ctrl.east(2), ctrl.east(3)};
        BlockPos burner = ctrl.east(4);

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        // powerCableState(3) turns off the item strand, leaving a pure T3 energy cable.
        for (BlockPos c : cables) level.setBlock(c, powerCableState(3), 2);
        level.setBlock(burner, ModBlocks.BURNER_T3.get().defaultBlockState(), 2);

        // Both the controller and the burner block entity must exist; otherwise the test ends
        // after cleanup.
        if (!(level.getBlockEntity(ctrl) instanceof ControllerBlockEntity controller)
                || !(level.getBlockEntity(burner) instanceof BurnerBlockEntity be)) {
            out.add("Kabel-Strom: Bloecke nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, cables[0], cables[1], cables[2], burner);
            return out;
        }

        be.getFuelContainer().setItem(0, new ItemStack(Items.COAL));
        int before = controller.getEnergyStorage().getEnergyStored();
        // Each round ticks the burner and then every cable once, in order from the controller side
        // outward.
        final int rounds = 200;
        for (int i = 0; i < rounds; i++) {
            BurnerBlockEntity.serverTick(level, burner, level.getBlockState(burner), be);
            for (BlockPos c : cables) {
                if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                    CableBlockEntity.serverTick(level, c, level.getBlockState(c), cbe);
            }
        }
        int output = TierStats.burnerOutput(3);
        // The first burner tick only starts burning, so 200 rounds produce 199 ticks of output;
        // with 20 FE/t that is 3980 FE.
        int produced = (rounds - 1) * output;
        int arrived = controller.getEnergyStorage().getEnergyStored() - before;
        int inCables = 0;
        for (BlockPos c : cables) {
            if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                inCables += cbe.getEnergyStorage().getEnergyStored();
        }
        // Energy still in the burner's own buffer counts toward the balance.
        int inBurner = be.getEnergyStorage().getEnergyStored();
        out.add("Kabel-Strom: Verbrenner ueber drei Kabel -> " + arrived + " von " + produced
                + " FE beim Controller angekommen " + (arrived > 0 ? "(richtig)" : "(falsch!)"));
        // The balance must be exact, so no energy may appear or vanish in the cables.
        out.add("Kabel-Strom: Bilanz " + arrived + " + " + inCables + " (in den Kabeln) + " + inBurner
                + " (im Verbrenner) = " + (arrived + inCables + inBurner) + ", erzeugt " + produced + " "
                + (arrived + inCables + inBurner == produced ? "(richtig)" : "(falsch!)"));

        // A plain quantum cable in the line carries no power: drain the line,
        // put it in the middle, the flow must stop.
        for (BlockPos c : cables) {
            // Every cable is emptied first, so anything reaching the controller afterwards must
            // have crossed the new middle cable.
            if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                cbe.getEnergyStorage().setStored(0);
        }
        // The default quantum cable state replaces the middle power cable; its buffer is zeroed
        // again right after.
        level.setBlock(cables[1], ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        if (level.getBlockEntity(cables[1]) instanceof CableBlockEntity middle)
            middle.getEnergyStorage().setStored(0);
        // A hundred rounds with the burner still producing; anything arriving at the controller
        // counts as leaked.
        int before2 = controller.getEnergyStorage().getEnergyStored();
        for (int i = 0; i < 100; i++) {
            BurnerBlockEntity.serverTick(level, burner, level.getBlockState(burner), be);
            for (BlockPos c : cables) {
                if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                    CableBlockEntity.serverTick(level, c, level.getBlockState(c), cbe);
            }
        }
        int leaked = controller.getEnergyStorage().getEnergyStored() - before2;
        out.add("Kabel-Strom: mittleres Kabel ohne Stromkanal -> " + leaked
                + " FE durchgelassen, erwartet 0 " + (leaked == 0 ? "(richtig)" : "(falsch!)"));

        // Each cable tier carries exactly its rung, measured by what it accepted.
        // Tested two blocks south of the line just tested.
        BlockPos probe = ctrl.south(2);
        StringBuilder leiter = new StringBuilder();
        boolean leiterOk = true;
        // The same position is replaced with tiers 1 to 5 in turn; a simulated receive of
        // Integer.MAX_VALUE returns how much that tier takes in one go, compared with
        // cableThroughput.
        for (int t = 1; t <= 5; t++) {
            level.setBlock(probe, powerCableState(t), 2);
            // -1 marks a tier whose block entity did not appear, which never matches an expected
            // throughput.
            int accepted = level.getBlockEntity(probe) instanceof CableBlockEntity c
                    ? c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, true) : -1;
            int expected = TierStats.cableThroughput(t);
            if (accepted != expected) leiterOk = false;
            leiter.append("T").append(t).append("=").append(accepted).append(" ");
        }
        // The probe position is cleared after the last tier.
        level.setBlock(probe, Blocks.AIR.defaultBlockState(), 2);
        out.add("Kabel-Stufen: FE pro Tick " + leiter.toString().trim() + " "
                + (leiterOk ? "(richtig)" : "(falsch!)"));

        // Also removes the plain cable that now stands at cables[1].
        clearBusTest(level, ctrl, cables[0], cables[1], cables[2], burner);
        return out;
    }

    /** BlockState of an energy cable of the given tier. */
    private static BlockState powerCableState(int tier) {
        // Turning off ITEMS leaves the energy strand as the only one in the block.
        return ModBlocks.QUANTUM_CABLE.get().defaultBlockState()
                .setValue(CableBlock.ITEMS, false)
                .setValue(CableBlock.ENERGY_TIER, tier);
    }

    /** BlockState of a fluid cable of the given tier. */
    private static BlockState fluidCableState(int tier) {
        // Turning off ITEMS leaves the fluid strand as the only one in the block.
        return ModBlocks.QUANTUM_CABLE.get().defaultBlockState()
                .setValue(CableBlock.ITEMS, false)
                .setValue(CableBlock.FLUID_TIER, tier);
    }

    /** A fluid line: buffer sizes, flow along the line, a break in the middle, lava staying apart. */
    private static List<String> cableFluidTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Four T3 fluid cables in a row going east from (-50,0,0), with no tank or controller.
        BlockPos start = base.offset(-50, 0, 0);
        BlockPos[] cables = {start, start.east(1), start.east(2), start.east(3)};
        for (BlockPos c : cables) level.setBlock(c, fluidCableState(3), 2);

        // Only the first cable is checked; the others are reached through instanceof in each loop.
        if (!(level.getBlockEntity(cables[0]) instanceof CableBlockEntity first)) {
            out.add("Kabel-Fluessigkeit: Bloecke nicht entstanden (falsch!)");
            clearBusTest(level, cables[0], cables[1], cables[2], cables[3]);
            return out;
        }
        // The first cable's tank capacity must match TierStats.fluidBuffer(3).
        int capacity = first.getFluidTank().getCapacity();
        int expectedCapacity = TierStats.fluidBuffer(3);
        out.add("Kabel-Fluessigkeit: T3-Kabel fasst " + capacity + " mB, erwartet "
                + expectedCapacity + " " + (capacity == expectedCapacity ? "(richtig)" : "(falsch!)"));

        // Fill the first cable, let the line settle, then check distribution and balance.
        int filled = first.getFluidTank().fill(new FluidStack(
                Fluids.WATER, capacity), IFluidHandler.FluidAction.EXECUTE);
        // Four hundred rounds of ticking every cable let water spread from the first to the last.
        for (int i = 0; i < 400; i++) {
            for (BlockPos c : cables) {
                if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                    CableBlockEntity.serverTick(level, c, level.getBlockState(c), cbe);
            }
        }
        // Amounts per cable are stored for the distribution line; total is compared with what was
        // filled.
        int[] amounts = new int[cables.length];
        int total = 0;
        for (int i = 0; i < cables.length; i++) {
            if (level.getBlockEntity(cables[i]) instanceof CableBlockEntity cbe) {
                amounts[i] = cbe.getFluidTank().getFluidAmount();
                total += amounts[i];
            }
        }
        out.add("Kabel-Fluessigkeit: " + filled + " mB vorne eingefuellt -> Verteilung "
                + amounts[0] + "/" + amounts[1] + "/" + amounts[2] + "/" + amounts[3]
                + " mB, hinten kamen " + amounts[3] + " an " + (amounts[3] > 0 ? "(richtig)" : "(falsch!)"));
        // The balance must be exact, so water may neither be lost nor created while moving.
        out.add("Kabel-Fluessigkeit: Bilanz " + total + " von " + filled + " mB "
                + (total == filled ? "(richtig)" : "(falsch!)"));

        // A plain cable in the middle stops what flows from behind.
        for (BlockPos c : cables) {
            // All tanks are emptied before the break test so earlier water cannot count.
            if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                cbe.getFluidTank().setFluid(FluidStack.EMPTY);
        }
        // The default quantum cable placed at index 2 has no fluid strand, so water from cables 0
        // and 1 must not reach cable 3.
        level.setBlock(cables[2], ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        // Only the first cable is refilled, to its full capacity.
        if (level.getBlockEntity(cables[0]) instanceof CableBlockEntity src)
            src.getFluidTank().fill(new FluidStack(
                    Fluids.WATER, capacity), IFluidHandler.FluidAction.EXECUTE);
        for (int i = 0; i < 200; i++) {
            for (BlockPos c : cables) {
                if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                    CableBlockEntity.serverTick(level, c, level.getBlockState(c), cbe);
            }
        }
        // -1 means the last cable had no block entity.
        int behind = level.getBlockEntity(cables[3]) instanceof CableBlockEntity last
                ? last.getFluidTank().getFluidAmount() : -1;
        out.add("Kabel-Fluessigkeit: Kabel ohne Strang in der Mitte -> " + behind
                + " mB dahinter, erwartet 0 " + (behind == 0 ? "(richtig)" : "(falsch!)"));

        // Restore the line; lava put at its end must not mix with the water.
        level.setBlock(cables[2], fluidCableState(3), 2);
        // Lava is set directly into the last cable while water still fills the first ones.
        if (level.getBlockEntity(cables[3]) instanceof CableBlockEntity lavaEnd)
            lavaEnd.getFluidTank().setFluid(new FluidStack(Fluids.LAVA, 500));
        // A hundred rounds; afterwards the last cable must still hold lava, so the cables must not
        // push water into a lava-filled tank.
        for (int i = 0; i < 100; i++) {
            for (BlockPos c : cables) {
                if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                    CableBlockEntity.serverTick(level, c, level.getBlockState(c), cbe);
            }
        }
        boolean sauber = level.getBlockEntity(cables[3]) instanceof CableBlockEntity lavaCheck
                && lavaCheck.getFluidTank().getFluid().getFluid() == Fluids.LAVA;
        out.add("Kabel-Fluessigkeit: Lava am Ende bleibt Lava, kein Wasser dazwischen "
                + (sauber ? "(richtig)" : "(falsch!)"));

        // Buffer size per tier, read from each cable's tank capacity.
        BlockPos probe = start.south(2);
        // Capacity ladder for tiers 1 to 5, built at one position two south of the line.
        StringBuilder leiter = new StringBuilder();
        boolean leiterOk = true;
        for (int t = 1; t <= 5; t++) {
            level.setBlock(probe, fluidCableState(t), 2);
            int accepted = level.getBlockEntity(probe) instanceof CableBlockEntity c
                    ? c.getFluidTank().getCapacity() : -1;
            int expected = TierStats.fluidBuffer(t);
            if (accepted != expected) leiterOk = false;
            leiter.append("T").append(t).append("=").append(accepted).append(" ");
        }
        level.setBlock(probe, Blocks.AIR.defaultBlockState(), 2);
        out.add("Kabel-Fluessigkeit: Puffer je Stufe " + leiter.toString().trim() + " mB "
                + (leiterOk ? "(richtig)" : "(falsch!)"));

        // Removes all four cable positions, including the restored middle one.
        clearBusTest(level, cables[0], cables[1], cables[2], cables[3]);
        return out;
    }

    /** The tank block: capacity, fill level in the block state, transfer over cables, buckets by hand. */
    private static List<String> tankTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Source tank at (-58,0,0), three T3 fluid cables east of it, and an empty target tank at
        // east 4.
        BlockPos voll = base.offset(-58, 0, 0);
        BlockPos[] cables = {voll.east(1), voll.east(2), voll.east(3)};
        BlockPos leer = voll.east(4);
        level.setBlock(voll, ModBlocks.QUANTUM_TANK_T3.get().defaultBlockState(), 2);
        for (BlockPos c : cables) level.setBlock(c, fluidCableState(3), 2);
        level.setBlock(leer, ModBlocks.QUANTUM_TANK_T3.get().defaultBlockState(), 2);

        // Both tank block entities must exist; otherwise the test ends after cleanup.
        if (!(level.getBlockEntity(voll) instanceof TankBlockEntity source)
                || !(level.getBlockEntity(leer) instanceof TankBlockEntity target)) {
            out.add("Tank: Bloecke nicht entstanden (falsch!)");
            clearBusTest(level, voll, cables[0], cables[1], cables[2], leer);
            return out;
        }
        // Capacity is read from the tank and compared with tankCapacity(3); the report also shows
        // it in whole buckets of 1000 mB.
        int capacity = source.getFluidTank().getCapacity();
        int want = TierStats.tankCapacity(3);
        out.add("Tank: T3 fasst " + capacity + " mB (" + capacity / 1000 + " Eimer), erwartet "
                + want + " " + (capacity == want ? "(richtig)" : "(falsch!)"));

        // filled is what the tank actually took, which is the amount every balance below is
        // compared with.
        int filled = source.getFluidTank().fill(new FluidStack(
                Fluids.WATER, 16000), IFluidHandler.FluidAction.EXECUTE);
        // LEVEL runs from 0 to 4; the check expects a partial fill, strictly between empty and
        // full.
        int stand = level.getBlockState(voll).getValue(TankBlock.LEVEL);
        out.add("Tank: " + filled + " mB drin -> Fuellstand im Blockzustand " + stand + "/4 "
                + (stand > 0 && stand < 4 ? "(richtig)" : "(falsch!)"));

        // The second tank, behind three fluid cables, must receive fluid.
        for (int i = 0; i < 600; i++) {
            // Only the cables are ticked for 600 rounds; the tanks are not, so the cables must
            // pull from and push into them.
            for (BlockPos c : cables) {
                if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                    CableBlockEntity.serverTick(level, c, level.getBlockState(c), cbe);
            }
        }
        // Fluid in the source, in the cables and in the target must add up to filled exactly.
        int imZiel = target.getFluidTank().getFluidAmount();
        int inQuelle = source.getFluidTank().getFluidAmount();
        int inKabeln = 0;
        for (BlockPos c : cables) {
            if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                inKabeln += cbe.getFluidTank().getFluidAmount();
        }
        out.add("Tank: ueber drei Kabel kamen " + imZiel + " mB im zweiten Tank an "
                + (imZiel > 0 ? "(richtig)" : "(falsch!)"));
        out.add("Tank: Bilanz " + inQuelle + " + " + inKabeln + " + " + imZiel + " = "
                + (inQuelle + inKabeln + imZiel) + " von " + filled + " mB "
                + (inQuelle + inKabeln + imZiel == filled ? "(richtig)" : "(falsch!)"));

        // The bucket path against a fake player: water in, water out, empty bucket back.
        BlockPos handTank = voll.south(2);
        // A separate T1 tank two south of the source tests bucket use by hand.
        level.setBlock(handTank, ModBlocks.QUANTUM_TANK_T1.get().defaultBlockState(), 2);
        // A fake player stands in for a real one, so useBucket can swap the item in its main hand.
        Player fake = FakePlayerFactory.getMinecraft(level);
        fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        if (level.getBlockEntity(handTank) instanceof TankBlockEntity hand) {
            // A water bucket must add exactly 1000 mB and leave an empty bucket in the hand.
            hand.useBucket(fake.getMainHandItem(), fake, InteractionHand.MAIN_HAND);
            int nachEimer = hand.getFluidTank().getFluidAmount();
            boolean eimerWeg = fake.getMainHandItem().getItem() == Items.BUCKET;
            out.add("Tank: Wassereimer von Hand -> " + nachEimer + " mB drin, leerer Eimer zurueck="
                    + eimerWeg + " " + (nachEimer == 1000 && eimerWeg ? "(richtig)" : "(falsch!)"));
            // The empty bucket now in the hand must take the 1000 mB back out.
            hand.useBucket(fake.getMainHandItem(), fake, InteractionHand.MAIN_HAND);
            int nachAbfuellen = hand.getFluidTank().getFluidAmount();
            out.add("Tank: leerer Eimer schoepft wieder heraus -> " + nachAbfuellen
                    + " mB drin, erwartet 0 " + (nachAbfuellen == 0 ? "(richtig)" : "(falsch!)"));
        }
        level.setBlock(handTank, Blocks.AIR.defaultBlockState(), 2);
        clearBusTest(level, voll, cables[0], cables[1], cables[2], leer);
        return out;
    }


    private static List<String> networkFluidTest(ServerLevel level, BlockPos base) {
        // Tests tanks attached to a storage network: tanks touching network cables or the
        // controller join, while a tank reached only through a pure fluid cable stays out. It
        // checks capacity, merged fluid amounts, insert and extract, a second fluid sort, refusal
        // without power, and that removing a tank drops it.
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-66, 0, 0);
        BlockPos cable1 = ctrl.east();
        BlockPos cable2 = ctrl.east(2);
        // tankA and tankB sit on top of the two item cables and tankD north of cable1, so all
        // three touch the network.
        BlockPos tankA = cable1.above();
        BlockPos tankB = cable2.above();
        BlockPos tankD = cable1.north();
        // fluidOnly is a T3 fluid cable with no item strand; tankC behind it is expected to stay
        // outside the network.
        BlockPos fluidOnly = ctrl.west();
        BlockPos tankC = ctrl.west(2);
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(cable1, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(cable2, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(tankA, ModBlocks.QUANTUM_TANK_T3.get().defaultBlockState(), 2);
        level.setBlock(tankB, ModBlocks.QUANTUM_TANK_T3.get().defaultBlockState(), 2);
        level.setBlock(tankD, ModBlocks.QUANTUM_TANK_T3.get().defaultBlockState(), 2);
        level.setBlock(fluidOnly, fluidCableState(3), 2);
        level.setBlock(tankC, ModBlocks.QUANTUM_TANK_T1.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        // The network is invalidated after all blocks are placed so the lookup below sees the full
        // layout.
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        if (net == null
                || !(level.getBlockEntity(tankA) instanceof TankBlockEntity a)
                || !(level.getBlockEntity(tankB) instanceof TankBlockEntity b)) {
            out.add("Netz-Fluessigkeit: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, cable1, cable2, tankA, tankB, tankD, fluidOnly, tankC);
            return out;
        }
            tickControllers(level, net);
            out.add("Netz-Fluessigkeit: " + net.getTankCount() + " Tanks im Netz, erwartet 3 "
                + (net.getTankCount() == 3 ? "(richtig)" : "(falsch!)"));
        out.add("Netz-Fluessigkeit: Tank nur am Fluessigkeitskabel bleibt draussen="
                + (!net.getTanks().contains(tankC))
                + " " + (!net.getTanks().contains(tankC) ? "(richtig)" : "(falsch!)"));
        // Three T3 tanks, computed in long because getFluidCapacity is compared as long.
        long wanted = TierStats.tankCapacity(3) * 3L;
        out.add("Netz-Fluessigkeit: Gesamtplatz " + net.getFluidCapacity() + " mB, erwartet " + wanted + " "
                + (net.getFluidCapacity() == wanted ? "(richtig)" : "(falsch!)"));
        // The tanks are filled directly, bypassing the network, to check that the snapshot adds
        // them into one water entry of 4500.
        a.getFluidTank().fill(new FluidStack(Fluids.WATER, 3_000), IFluidHandler.FluidAction.EXECUTE);
        b.getFluidTank().fill(new FluidStack(Fluids.WATER, 1_500), IFluidHandler.FluidAction.EXECUTE);
        List<StorageNetwork.FluidEntry> snapshot = net.fluidSnapshot();
        long summe = snapshot.isEmpty() ? -1 : snapshot.get(0).amount();
        out.add("Netz-Fluessigkeit: " + snapshot.size() + " Sorte(n), davon " + summe + " mB Wasser"
                + " aus zwei Tanks, erwartet 1 und 4500 "
                + (snapshot.size() == 1 && summe == 4_500 ? "(richtig)" : "(falsch!)"));
        // 3000 + 1500 + 5000 = 9500 must be in use after the network insert.
        int rein = net.insertFluid(new FluidStack(Fluids.WATER, 5_000), IFluidHandler.FluidAction.EXECUTE);
        out.add("Netz-Fluessigkeit: " + rein + " von 5000 mB eingelagert, Netz haelt jetzt "
                + net.getFluidUsed() + " mB, erwartet 9500 "
                + (rein == 5_000 && net.getFluidUsed() == 9_500 ? "(richtig)" : "(falsch!)"));
        FluidKey key = FluidKey.fromStack(new FluidStack(Fluids.WATER, 1));
        // Taking 2000 leaves 7500.
        FluidStack raus = net.extractFluid(key, 2_000, IFluidHandler.FluidAction.EXECUTE);
        out.add("Netz-Fluessigkeit: " + raus.getAmount() + " mB entnommen, es bleiben "
                + net.getFluidUsed() + " mB, erwartet 2000 und 7500 "
                + (raus.getAmount() == 2_000 && net.getFluidUsed() == 7_500 ? "(richtig)" : "(falsch!)"));
        // Lava must fit next to water and appear as a second sort in the snapshot.
        int lava = net.insertFluid(new FluidStack(Fluids.LAVA, 1_000), IFluidHandler.FluidAction.EXECUTE);
        out.add("Netz-Fluessigkeit: " + lava + " mB Lava daneben untergebracht, jetzt "
                + net.fluidSnapshot().size() + " Sorten, erwartet 1000 und 2 "
                + (lava == 1_000 && net.fluidSnapshot().size() == 2 ? "(richtig)" : "(falsch!)"));
        // Ohne Strom wird Fluessigkeit abgewiesen
        for (BlockPos p : net.getControllers()) {
            // Every controller of the network is drained, then ticked so the network goes offline
            // before the insert.
            if (level.getBlockEntity(p) instanceof ControllerBlockEntity c) {
                c.getEnergyStorage().setStored(0);
            }
        }
        tickControllers(level, net);
        int ohneStrom = net.insertFluid(new FluidStack(Fluids.WATER, 1_000), IFluidHandler.FluidAction.EXECUTE);
        out.add("Netz-Fluessigkeit: ohne Strom werden " + ohneStrom + " mB angenommen, erwartet 0 "
                + (ohneStrom == 0 ? "(richtig)" : "(falsch!)"));
        // Flag 3 also notifies neighbours; the network is then fetched again and must count two
        // tanks, tankA and tankD.
        level.setBlock(tankB, Blocks.AIR.defaultBlockState(), 3);
        StorageNetwork after = NetworkManager.networkAt(level, ctrl);
        out.add("Netz-Fluessigkeit: nach dem Abbau " + after.getTankCount() + " Tank(s) im Netz, erwartet 2 "
                + (after.getTankCount() == 2 ? "(richtig)" : "(falsch!)"));
        // Clears all positions of the layout, including those already turned to air.
        clearBusTest(level, ctrl, cable1, cable2, tankA, tankB, tankD, fluidOnly, tankC);
        return out;
    }

    /** Stufenkarten: Stufenreihen aus den Registry-Namen und ihre Wirkung auf verschiedene Bloecke. */
    private static List<String> tierCardTest(ServerLevel level, BlockPos base) {
        // Tests the tier cards: a T1 smelter upgraded to T2 keeps contents and energy and drops
        // nothing, a second card on a T2 block is not used, an export bus keeps facing and filter,
        // a drive rack keeps its card and stored items, and stone is left alone. All blocks are
        // placed with flag 3 so the upgrade sees a normal neighbourhood.
        List<String> out = new ArrayList<>();
        BlockPos pos = base.offset(-74, 0, 0);
        // Prints how many tier families and blocks TierUpgrade knows, without a pass or fail mark.
        out.add("Stufenkarten: " + TierUpgrade.familyCount() + " Stufenreihen mit "
                + TierUpgrade.blockCount() + " Bloecken erkannt (aus den Registry-Namen abgeleitet)");
        // The same fake player is used for every card use; nutzeKarte puts a card in its hand when
        // needed.
        Player fake = FakePlayerFactory.getMinecraft(level);

        // Stufe steigt, Inhalt und Strom bleiben
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 3);
        if (!(level.getBlockEntity(pos) instanceof SmelterBlockEntity vorher)) {
            out.add("Stufenkarten: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, pos);
            return out;
        }
        // Slot 0 gets 23 raw iron and slot 1 gets 7 ingots, so both the input and the output must
        // survive the upgrade.
        vorher.getContainer().setItem(0, new ItemStack(Items.RAW_IRON, 23));
        vorher.getContainer().setItem(1, new ItemStack(Items.IRON_INGOT, 7));
        vorher.getEnergyStorage().setStored(1_234);
        // Item entities near the block are counted before and after, so any drop from the upgrade
        // shows up as a difference.
        int drops = zaehleDrops(level, pos);
        boolean ok = nutzeKarte(level, fake, pos, ModItems.TIER_CARD_2.get());
        int dropsDanach = zaehleDrops(level, pos);
        // The block is read again after the card use, and the smelter block entity is fetched anew
        // in case the upgrade replaced it.
        boolean istT2 = level.getBlockState(pos).is(ModBlocks.QUANTUM_SMELTER_T2.get());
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
        // The hand now holds three T2 cards, so nutzeKarte keeps them, and the count must still be
        // 3 afterwards.
        nutzeKarte(level, fake, pos, ModItems.TIER_CARD_2.get());
        boolean nochT2 = level.getBlockState(pos).is(ModBlocks.QUANTUM_SMELTER_T2.get());
        int uebrig = fake.getMainHandItem().getCount();
        out.add("Stufenkarten: Karte II auf einen T2-Block -> bleibt T2="
                + nochT2 + ", Karte nicht verbraucht=" + (uebrig == 3)
                + " " + (nochT2 && uebrig == 3 ? "(richtig)" : "(falsch!)"));

        // Export-Bus: Richtung und Filter bleiben
        BlockPos busPos = pos.south(2);
        // The export bus faces north and gets a cobblestone filter before the card; both must be
        // present after it becomes T2.
        level.setBlock(busPos, ModBlocks.EXPORT_BUS_T1.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.NORTH), 3);
        if (level.getBlockEntity(busPos) instanceof BusBlockEntity bus) {
            bus.setFilter(new ItemStack(Items.COBBLESTONE));
        }
        // The hand still holds the T2 cards from before, so nutzeKarte uses them instead of
        // creating a new one.
        nutzeKarte(level, fake, busPos, ModItems.TIER_CARD_2.get());
        BlockState busDanach = level.getBlockState(busPos);
        boolean busT2 = busDanach.is(ModBlocks.EXPORT_BUS_T2.get());
        boolean richtungOk = busDanach.hasProperty(BusBlock.FACING)
                && busDanach.getValue(BusBlock.FACING) == Direction.NORTH;
        boolean filterOk = level.getBlockEntity(busPos) instanceof BusBlockEntity b2
                && b2.getFilter().is(Items.COBBLESTONE);
        out.add("Stufenkarten: Export-Bus T1->T2 behaelt Richtung=" + richtungOk
                + " und Filter=" + filterOk
                + " " + (busT2 && richtungOk && filterOk ? "(richtig)" : "(falsch!)"));

        // Drive Rack: gesteckte Karte und eingelagerte Items bleiben
        BlockPos rackPos = pos.south(4);
        // The T1 rack gets a 1K card and 40 stone inserted directly; afterwards the T2 rack must
        // report 40 SU used.
        level.setBlock(rackPos, ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 3);
        if (level.getBlockEntity(rackPos) instanceof DriveRackBlockEntity rack) {
            rack.insertCard(new ItemStack(ModItems.CARD_1K.get()));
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
        // Stone with two cards in hand: the block must stay stone and the count must stay 2,
        // showing the card is only used on tier blocks.
        level.setBlock(steinPos, Blocks.STONE.defaultBlockState(), 3);
        fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TIER_CARD_2.get(), 2));
        nutzeKarte(level, fake, steinPos, ModItems.TIER_CARD_2.get());
        boolean steinBleibt = level.getBlockState(steinPos).is(Blocks.STONE)
                && fake.getMainHandItem().getCount() == 2;
        out.add("Stufenkarten: auf Stein -> nichts passiert und Karte bleibt=" + steinBleibt + " "
                + (steinBleibt ? "(richtig)" : "(falsch!)"));
        // The hand is emptied so later tests start with a clear fake player.
        fake.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        clearBusTest(level, pos, busPos, rackPos, steinPos);
        return out;
    }

    /** Karten-Werkbank: Festlegung einer Karte auf bestimmte Sorten und ihre Wirkung im Netz. */
    private static List<String> workbenchTest(ServerLevel level, BlockPos base) {
        // Tests the cell workbench: an unpartitioned 64K card in rack A takes everything, a 4K
        // card partitioned to cobblestone in rack B then takes cobblestone first while dirt goes
        // to rack A, and the workbench copies the sorts from a card's contents and clears them
        // again.
        List<String> out = new ArrayList<>();
        // The controller sits at (-90,0,0) with one cable east; rack A is above and rack B below
        // that cable, and the workbench stands two blocks further east, apart from the network,
        // since it is only used through its methods.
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
        // The network is rebuilt after placement so both racks and the cable are part of it.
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
        // Only rack A gets a card at first, so all first inserts must land there.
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
        // setGhost with 17 cobblestone marks cobblestone as allowed; the card data read back must
        // be partitioned, allow cobblestone and refuse dirt.
        bank.setGhost(0, new ItemStack(Items.COBBLESTONE, 17));
        StorageCardData festgelegt = StorageCardItem.readData(bank.getCard(), registries);
        StorageKey erde = StorageKey.fromStack(new ItemStack(Items.DIRT));
        boolean festOk = festgelegt.isPartitioned()
                && festgelegt.allows(stein) && !festgelegt.allows(erde);
        out.add("Karten-Werkbank: Karte auf Stein festgelegt, Erde wird abgelehnt="
                + festOk + " " + (festOk ? "(richtig)" : "(falsch!)"));

        // Karte in das zweite Regal stecken
        regalB.insertCard(bank.getCardSlot().getItem(0));
        // A controller tick after the card goes into rack B lets the network see the new storage.
        tickControllers(level, net);
        // Stein landet jetzt in Regal B, Erde nicht
        net.insert(new ItemStack(Items.COBBLESTONE, 64));
        // The second batch of 64 cobblestone is expected in rack B because its card is partitioned
        // to that sort, while rack A stays at 64.
        boolean zugOk = regalB.getUsedSU() == 64 && regalA.getUsedSU() == 64;
        out.add("Karten-Werkbank: weitere 64 Stein -> Regal A " + regalA.getUsedSU()
                + " SU, Regal B " + regalB.getUsedSU() + " SU (erwartet 64 und 64) "
                + (zugOk ? "(richtig)" : "(falsch!)"));
        net.insert(new ItemStack(Items.DIRT, 64));
        // Dirt is refused by rack B, so it must land in rack A, which then holds 128 SU.
        boolean erdeOk = regalB.getUsedSU() == 64 && regalA.getUsedSU() == 128;
        out.add("Karten-Werkbank: 64 Erde -> Regal A " + regalA.getUsedSU()
                + " SU, Regal B unveraendert " + regalB.getUsedSU()
                + " SU (erwartet 128 und 64) " + (erdeOk ? "(richtig)" : "(falsch!)"));
        // Network totals must still add both racks: 128 cobblestone and 64 dirt.
        boolean bilanz = net.getAmount(stein) == 128 && net.getAmount(erde) == 64;
        out.add("Karten-Werkbank: Netz zaehlt " + net.getAmount(stein) + " Stein und "
                + net.getAmount(erde) + " Erde (erwartet 128 und 64) "
                + (bilanz ? "(richtig)" : "(falsch!)"));

        // "Aus Inhalt uebernehmen" legt so viele Plaetze an, wie Sorten da sind
        ItemStack gemischt = new ItemStack(ModItems.CARD_4K.get());
        // A fresh 4K card gets 10 each of cobblestone, dirt and sand written into its data, giving
        // three sorts to copy.
        StorageCardData inhalt = new StorageCardData(StorageCardItem.capacityOf(gemischt));
        inhalt.insert(stein, 10L);
        inhalt.insert(erde, 10L);
        inhalt.insert(StorageKey.fromStack(new ItemStack(Items.SAND)), 10L);
        StorageCardItem.writeData(gemischt, inhalt, registries);
        bank.getCardSlot().setItem(0, gemischt);
        // uebernehmeInhalt must create one partition entry per sort found on the card, which is 3
        // here.
        bank.uebernehmeInhalt();
        int uebernommen = bank.festgelegteSorten();
        out.add("Karten-Werkbank: \"aus Inhalt uebernehmen\" bei 3 Sorten -> " + uebernommen
                + " Plaetze belegt (erwartet 3) " + (uebernommen == 3 ? "(richtig)" : "(falsch!)"));
        // clearAll must leave the card unpartitioned, so it accepts every sort again.
        bank.clearAll();
        StorageCardData nachLeeren = StorageCardItem.readData(bank.getCard(), registries);
        out.add("Karten-Werkbank: nach \"leeren\" nimmt die Karte wieder alles an="
                + !nachLeeren.isPartitioned() + " "
                + (!nachLeeren.isPartitioned() ? "(richtig)" : "(falsch!)"));
        // Aufraeumen: Karte aus der Werkbank nehmen
        bank.getCardSlot().setItem(0, ItemStack.EMPTY);
        // Removes all five blocks after the workbench slot was emptied.
        clearBusTest(level, ctrl, cable, rackA, rackB, bankPos);
        return out;
    }


    // ---- Netz-Tests: Bestandsanzeige ----

    /** Prueft die Bestandsanzeige: Anschluss ans Netz, Setzen der Sorte ohne das Item in der Hand zu
     *  veraendern, Zaehlen beim Einlagern und Entnehmen, das Verhalten ohne Strom und den Schraubenschluessel. */
    private static List<String> monitorTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // The controller sits at (-86,0,0) with a cable east, a rack above that cable and the
        // monitor east of the cable.
        BlockPos ctrl = base.offset(-86, 0, 0);
        BlockPos cable = ctrl.east();
        BlockPos rack = cable.above();
        BlockPos anzeige = cable.east();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(cable, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(anzeige, ModBlocks.STORAGE_MONITOR.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        // The network is rebuilt after placement so the monitor is part of it.
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        if (net != null && level.getBlockEntity(rack) instanceof DriveRackBlockEntity regal
                && level.getBlockEntity(anzeige) instanceof StorageMonitorBlockEntity monitor) {
            // A 16K card is inserted before the first controller tick, so the network has storage
            // when items are added.
            regal.insertCard(new ItemStack(ModItems.CARD_16K.get()));
            tickControllers(level, net);
            out.add("Bestandsanzeige: haengt im Netz=" + net.getNodes().contains(anzeige) + " "
                    + (net.getNodes().contains(anzeige) ? "(richtig)" : "(falsch!)"));

            // Ohne gesetzte Sorte zeigt sie einen Strich
            out.add("Bestandsanzeige: ohne Sorte zeigt sie " + monitor.refresh()
                    + " (erwartet -1, also einen Strich) " + (monitor.refresh() == -1 ? "(richtig)" : "(falsch!)"));
            // Beim Setzen der Sorte bleibt das Item in der Hand unveraendert
            ItemStack inDerHand = new ItemStack(Items.COBBLESTONE, 5);
            // setWatched is given a five-item stack; that stack must keep its count while the
            // monitor's own watched stack has count 1.
            monitor.setWatched(inDerHand);
            boolean geist = inDerHand.getCount() == 5 && monitor.getWatchedStack().getCount() == 1;
            out.add("Bestandsanzeige: Sorte gesetzt, Item in der Hand unveraendert=" + geist + " "
                    + (geist ? "(richtig)" : "(falsch!)"));

            // Einlagern: 64 + 64 + 9 = 137
            net.insert(new ItemStack(Items.COBBLESTONE, 64));
            // Three inserts of 64, 64 and 9 make 137, read back through refresh.
            net.insert(new ItemStack(Items.COBBLESTONE, 64));
            net.insert(new ItemStack(Items.COBBLESTONE, 9));
            long nachEinlagern = monitor.refresh();
            out.add("Bestandsanzeige: 137 eingelagert -> zeigt " + nachEinlagern + " (erwartet 137) "
                    + (nachEinlagern == 137 ? "(richtig)" : "(falsch!)"));

            // Entnehmen von 100 senkt die Zahl auf 37
            net.extract(StorageKey.fromStack(new ItemStack(Items.COBBLESTONE)), 100);
            // 137 minus 100 leaves 37.
            long nachEntnahme = monitor.refresh();
            out.add("Bestandsanzeige: 100 entnommen -> zeigt " + nachEntnahme + " (erwartet 37) "
                    + (nachEntnahme == 37 ? "(richtig)" : "(falsch!)"));

            // Ohne Strom zeigt sie einen Strich und nicht die alte Zahl von 37.
            if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
                // Draining and ticking the controller takes the network offline; refresh must then
                // return -1 instead of 37.
                c.getEnergyStorage().setStored(0);
            }
            tickControllers(level, net);
            long ohneStrom = monitor.refresh();
            out.add("Bestandsanzeige: ohne Strom zeigt sie " + ohneStrom + " statt der alten 37 "
                    + (ohneStrom == -1 ? "(richtig)" : "(falsch!)"));

            // Der Schraubenschluessel hebt die Sorte wieder auf
            monitor.onWrenchAdjust();
            // After the wrench, hasWatched must be false.
            out.add("Bestandsanzeige: Schraubenschluessel loescht die Sorte=" + !monitor.hasWatched()
                    + " " + (!monitor.hasWatched() ? "(richtig)" : "(falsch!)"));

            clearBusTest(level, ctrl, cable, rack, anzeige);
        } else {
            out.add("Bestandsanzeige: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, cable, rack, anzeige);
        }
        return out;
    }

    /** Prueft die Schleuse: Karte ins Netz bis das Netz voll ist, Richtungswechsel zurueck auf die Karte,
     *  Stillstand ohne Strom und den Schraubenschluessel. */
    private static List<String> ioPortTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();

        // The controller sits at (-82,0,0) with a cable, a T1 rack above the cable and the IO port
        // east of the cable; the rack's 1K card gives the network 1024 SU in total.
        BlockPos ctrl = base.offset(-82, 0, 0);
        BlockPos cable = ctrl.east();
        BlockPos rack = cable.above();
        BlockPos port = cable.east();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(cable, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 2);
        level.setBlock(port, ModBlocks.IO_PORT.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        if (net != null && level.getBlockEntity(rack) instanceof DriveRackBlockEntity regal
                && level.getBlockEntity(port) instanceof IoPortBlockEntity schleuse) {
            regal.insertCard(new ItemStack(ModItems.CARD_1K.get()));
            tickControllers(level, net);
            out.add("Schleuse: haengt im Netz=" + net.getNodes().contains(port) + ", Netzplatz "
                    + net.getTotalCapacitySU() + " SU (erwartet 1024) "
                    + (net.getNodes().contains(port) && net.getTotalCapacitySU() == 1024 ? "(richtig)" : "(falsch!)"));

            // A 16K card is written with 2000 cobblestone and placed in port slot 0 as the source.
            RegistryAccess registries = level.registryAccess();
            ItemStack karte = new ItemStack(ModItems.CARD_16K.get());
            StorageKey schluessel = StorageKey.fromStack(new ItemStack(Items.COBBLESTONE));
            StorageCardData inhalt = new StorageCardData(StorageCardItem.capacityOf(karte));
            inhalt.insert(schluessel, 2000L);
            StorageCardItem.writeData(karte, inhalt, registries);
            schleuse.getContainer().setItem(0, karte);

            // ---- Karte ins Netz: nur 1024 passen hinein, der Rest bleibt auf der Karte
            int schuebe = 0;
            // burst returns how many items moved; the loop repeats until nothing moves, capped at
            // 200 calls so it cannot run on forever.
            while (schleuse.burst() > 0 && schuebe < 200) {
                schuebe++;
            }
            // The card stays in slot 0; its data is read again to see what is left.
            ItemStack jetzt = schleuse.getContainer().getItem(0);
            long aufKarte = StorageCardItem.readData(jetzt, registries).getAmount(schluessel);
            long imNetz = net.getAmount(schluessel);
            // 2000 minus the 1024 that fit leaves 976 on the card.
            out.add("Schleuse: Karte ins Netz -> " + imNetz + " im Netz (1k-Karte, erwartet 1024), "
                    + aufKarte + " bleiben auf der Karte (erwartet 976) "
                    + (imNetz == 1024 && aufKarte == 976 ? "(richtig)" : "(falsch!)"));
            out.add("Schleuse: Bilanz " + imNetz + " + " + aufKarte + " = " + (imNetz + aufKarte)
                    + " von 2000 " + (imNetz + aufKarte == 2000 ? "(richtig)" : "(falsch!)"));

            // Volles Netz: die Karte bleibt im Eingang liegen.
            out.add("Schleuse: volles Netz -> Karte bleibt im Eingang liegen=" + !jetzt.isEmpty() + " "
                    + (!jetzt.isEmpty() ? "(richtig)" : "(falsch!)"));

            // ---- Richtung umstellen: das Netz gibt alles an die Karte zurueck
            schleuse.cycleMode();
            // After cycleMode, mode 1 moves items from the network back onto the card.
            out.add("Schleuse: Richtung jetzt \"" + IoPortBlockEntity.modeName(schleuse.getMode()) + "\" "
                    + (schleuse.getMode() == 1 ? "(richtig)" : "(falsch!)"));
            schuebe = 0;
            // Same capped burst loop in the reverse direction; all 2000 must end on the card and
            // none in the network.
            while (schleuse.burst() > 0 && schuebe < 200) {
                schuebe++;
            }
            ItemStack danach = schleuse.getContainer().getItem(0);
            long zurueck = StorageCardItem.readData(danach, registries).getAmount(schluessel);
            long restImNetz = net.getAmount(schluessel);
            out.add("Schleuse: Netz auf Karte -> " + zurueck + " auf der Karte, " + restImNetz
                    + " im Netz (erwartet 2000 und 0) "
                    + (zurueck == 2000 && restImNetz == 0 ? "(richtig)" : "(falsch!)"));

            // ---- Ohne Strom bewegt die Schleuse kein Stueck.
            if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
                // With the controller drained and ticked, a single burst must move 0 items.
                c.getEnergyStorage().setStored(0);
            }
            tickControllers(level, net);
            int ohneStrom = schleuse.burst();
            out.add("Schleuse: ohne Strom bewegt sie " + ohneStrom + " Stueck (erwartet 0) "
                    + (ohneStrom == 0 ? "(richtig)" : "(falsch!)"));

            // Der Schraubenschluessel stellt die Richtung zurueck auf Modus 0.
            schleuse.onWrenchAdjust();
            // After the wrench the mode must be back to 0.
            out.add("Schleuse: Schraubenschluessel -> \"" + IoPortBlockEntity.modeName(schleuse.getMode())
                    + "\" " + (schleuse.getMode() == 0 ? "(richtig)" : "(falsch!)"));

            clearBusTest(level, ctrl, cable, rack, port);
        } else {
            out.add("Schleuse: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, cable, rack, port);
        }
        return out;
    }

    // ---- Schalldaempfer-Karte ----

    /** Prueft den Schalldaempfer: drei Karten daempfen bis zur Stufe 3, eine vierte wird nicht verbraucht,
     *  die Stufe uebersteht Speichern, Laden und Stufenkarten, Schleichen plus Rechtsklick gibt eine Karte
     *  zurueck, und beim Abbauen fallen die eingesteckten Karten in die Welt. */
    private static List<String> muffleTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // The smelter sits at (-78,0,0) with no power and no cable, as the next comment in the
        // code states.
        BlockPos pos = base.offset(-78, 0, 0);

        Player fake = FakePlayerFactory.getMinecraft(level);
        // The inventory is emptied and sneaking turned off so card counts start from zero.
        fake.getInventory().clearContent();
        fake.setShiftKeyDown(false);

        // Ohne Stromkasten und ohne Kabel: die Karte braucht keines von beidem.
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 3);
        if (level.getBlockEntity(pos) instanceof SmelterBlockEntity schmelze) {
            // Drei Karten daempfen stufenweise 1, 2, 3 und verbrauchen dabei je eine.
            fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MUFFLE_CARD.get(), 5));
            // Muffle levels after each of the three uses; five cards minus three used leaves two.
            int[] stufen = new int[3];
            for (int i = 0; i < 3; i++) {
                nutzeKarte(level, fake, pos, ModItems.MUFFLE_CARD.get());
                stufen[i] = schmelze.getMuffle();
            }
            // zaehleImInventar counts every inventory slot, including the main hand where the
            // cards are held.
            int uebrig = zaehleImInventar(fake, ModItems.MUFFLE_CARD.get());
            boolean stufenOk = stufen[0] == 1 && stufen[1] == 2 && stufen[2] == 3 && uebrig == 2;
            out.add("Schalldaempfer: drei Karten -> Stufen " + stufen[0] + "," + stufen[1] + "," + stufen[2]
                    + ", noch " + uebrig + " Karten da (erwartet 1,2,3 und 2) "
                    + (stufenOk ? "(richtig)" : "(falsch!)"));

            // Eine vierte Karte wird auf Stufe 3 NICHT verbraucht.
            nutzeKarte(level, fake, pos, ModItems.MUFFLE_CARD.get());
            // The fourth use must keep level 3 and leave the card count at 2.
            boolean vierteOk = schmelze.getMuffle() == 3 && zaehleImInventar(fake, ModItems.MUFFLE_CARD.get()) == 2;
            out.add("Schalldaempfer: vierte Karte auf eine stumme Maschine -> bleibt bei " + schmelze.getMuffle()
                    + ", Karte nicht verbraucht " + (vierteOk ? "(richtig)" : "(falsch!)"));

            // Der Lautstaerkefaktor folgt der Stufe.
            out.add("Schalldaempfer: Faktoren " + IMuffleable.volumeFactor(0) + ", "
                    + IMuffleable.volumeFactor(1) + ", " + IMuffleable.volumeFactor(2) + ", "
                    + IMuffleable.volumeFactor(3) + " (erwartet 1.0, 0.5, 0.2, 0.0) "
                    + (IMuffleable.volumeFactor(3) == 0f ? "(richtig)" : "(falsch!)"));

            // Die Stufe uebersteht Speichern und Laden.
            RegistryAccess reg = level.registryAccess();
            // The level is saved, overwritten with 0 and loaded back; it must return as 3.
            CompoundTag gespeichert = schmelze.saveWithoutMetadata(reg);
            schmelze.setMuffle(0);
            schmelze.loadWithComponents(gespeichert, reg);
            out.add("Schalldaempfer: nach Speichern und Laden wieder Stufe " + schmelze.getMuffle()
                    + " (erwartet 3) " + (schmelze.getMuffle() == 3 ? "(richtig)" : "(falsch!)"));

            // Eine Stufenkarte wechselt zur naechsten Maschine und laesst die gedaempfte Stufe stehen.
            int dropsVorher = zaehleDrops(level, pos);
            // nutzeKarte replaces the main hand with one tier card, so the two muffle cards still
            // held there are dropped from the hand; the block entity is read again to read the
            // level after the upgrade.
            nutzeKarte(level, fake, pos, ModItems.TIER_CARD_2.get());
            int nachSprung = level.getBlockEntity(pos) instanceof SmelterBlockEntity s2 ? s2.getMuffle() : -1;
            boolean sprungOk = level.getBlockState(pos).is(ModBlocks.QUANTUM_SMELTER_T2.get())
                    && nachSprung == 3 && zaehleDrops(level, pos) == dropsVorher;
            out.add("Schalldaempfer: nach der Stufenkarte noch Stufe " + nachSprung
                    + " und keine Karte gefallen " + (sprungOk ? "(richtig)" : "(falsch!)"));

            // Schleichen plus Rechtsklick gibt genau eine Karte zurueck.
            fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MUFFLE_CARD.get(), 1));
            // The hand now holds exactly one muffle card, so the count before is 1.
            int vorRueckgabe = zaehleImInventar(fake, ModItems.MUFFLE_CARD.get());
            // Sneaking is on only for this one use, so the use takes a card out instead of putting
            // one in.
            fake.setShiftKeyDown(true);
            nutzeKarte(level, fake, pos, ModItems.MUFFLE_CARD.get());
            fake.setShiftKeyDown(false);
            int nachRueckgabe = zaehleImInventar(fake, ModItems.MUFFLE_CARD.get());
            int jetzt = level.getBlockEntity(pos) instanceof SmelterBlockEntity s3 ? s3.getMuffle() : -1;
            // The level must fall from 3 to 2 and the card count rise by one.
            boolean rueckOk = jetzt == 2 && nachRueckgabe == vorRueckgabe + 1;
            out.add("Schalldaempfer: Schleichen + Rechtsklick -> Stufe " + jetzt + ", Karten "
                    + vorRueckgabe + " -> " + nachRueckgabe + " (erwartet 2 und +1) "
                    + (rueckOk ? "(richtig)" : "(falsch!)"));

            // Beim Abbauen fallen die eingesteckten Karten in die Welt; vorher liegende Karten werden entfernt.
            for (ItemEntity alt : level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(pos).inflate(4.0))) {
                // Muffle card entities already lying within four blocks are removed first, so only
                // cards dropped by the next break are counted.
                if (alt.getItem().is(ModItems.MUFFLE_CARD.get())) {
                    alt.discard();
                }
            }
            // destroyBlock with false does not drop the block itself; the two muffle levels still
            // set must still come out as two cards.
            level.destroyBlock(pos, false);
            int gefallen = 0;
            for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(4.0))) {
                // Each counted card entity is removed so it cannot affect later tests.
                if (e.getItem().is(ModItems.MUFFLE_CARD.get())) {
                    gefallen += e.getItem().getCount();
                    e.discard();
                }
            }
            out.add("Schalldaempfer: beim Abbauen " + gefallen + " Karten zurueck (erwartet 2) "
                    + (gefallen == 2 ? "(richtig)" : "(falsch!)"));
            // The inventory is emptied again, discarding the returned card.
            fake.getInventory().clearContent();
            clearBusTest(level, pos);
        } else {
            out.add("Schalldaempfer: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, pos);
        }
        return out;
    }

    /** Zaehlt eine Sorte ueber alle Inventarfelder des Spielers zusammen. */
    private static int zaehleImInventar(Player fake, Item item) {
        int n = 0;
        // getContainerSize covers the whole player inventory, including armour and offhand slots.
        for (int i = 0; i < fake.getInventory().getContainerSize(); i++) {
            ItemStack s = fake.getInventory().getItem(i);
            if (s.is(item)) {
                n += s.getCount();
            }
        }
        return n;
    }

    /** Zaehlt die Item-Entitaeten im Umkreis von 4 Bloecken um die Position. */
    private static int zaehleDrops(ServerLevel level, BlockPos pos) {
        // Counts every item entity in range, not only one sort; new AABB(pos).inflate(4.0) grows
        // the one-block box by 4 on every side, giving a 9 by 9 by 9 block region.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(4.0)).size();
    }

    /** Benutzt eine Karte aus der Haupthand auf einen Block, wie ein Rechtsklick; fehlt sie, wird eine in die Hand gelegt. */
    private static boolean nutzeKarte(ServerLevel level, Player fake, BlockPos pos, Item karte) {
        // Only replaces the hand when it holds no stack or a different item, so a stack of several
        // cards is kept and its count can be checked afterwards; replacing discards whatever was
        // held.
        if (fake.getMainHandItem().isEmpty() || !fake.getMainHandItem().is(karte)) {
            fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(karte));
        }
        // The hit is at the block centre on the top face, like a click from above.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        UseOnContext ctx = new UseOnContext(level, fake, InteractionHand.MAIN_HAND, fake.getMainHandItem(), hit);
        // useOn is called on the item directly, not through the player's interaction path; any
        // result other than PASS counts as used.
        return karte.useOn(ctx) != InteractionResult.PASS;
    }


    /**
     * Die Presse: Tag-Aufloesung der Erze, Stufenleiter mit 3/4/5/6/8 Staub,
     * ohne Strom steht sie still und die Seiten trennen richtig (oben hinein,
     * unten heraus).
     */
    private static List<String> pressTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Every press check reuses the single position (-70,0,0), replacing the block each time.
        BlockPos pos = base.offset(-70, 0, 0);

        // Tag-Aufloesung: jede Probe muss den erwarteten Staub ergeben
        record Probe(ItemStack rein, String erwartet, String was) {}
        // Each probe pairs an input with the dust id it must map to and a German label for the
        // failure list.
        Probe[] proben = {
                new Probe(new ItemStack(Items.RAW_IRON), "tq_storage:iron_dust", "Roheisen"),
                new Probe(new ItemStack(Items.IRON_ORE), "tq_storage:iron_dust", "Eisenerz"),
                new Probe(new ItemStack(Items.DEEPSLATE_IRON_ORE), "tq_storage:iron_dust", "Tiefenschiefer-Eisenerz"),
                new Probe(new ItemStack(Items.RAW_GOLD), "tq_storage:gold_dust", "Rohgold"),
                new Probe(new ItemStack(Items.RAW_COPPER), "tq_storage:copper_dust", "Rohkupfer"),
                new Probe(new ItemStack(ModItems.RAW_TITANIT.get()), "tq_storage:titanit_dust", "Roh-Titanit"),
                new Probe(new ItemStack(ModItems.TITANIT_ORE.get()), "tq_storage:titanit_dust", "Titanit-Erz")};
        int treffer = 0;
        StringBuilder fehler = new StringBuilder();
        for (Probe p : proben) {
            // dustFor returns an empty stack when there is no match, shown as "nichts".
            ItemStack staub = OreToDust.dustFor(p.rein());
            String id = staub.isEmpty() ? "nichts"
                    : BuiltInRegistries.ITEM.getKey(staub.getItem()).toString();
            // Failed probes add " label->id" to the failure text, which is printed only when not
            // all matched.
            if (id.equals(p.erwartet())) treffer++;
            else fehler.append(" ").append(p.was()).append("->").append(id);
        }
        out.add("Presse: Tag-Aufloesung " + treffer + "/" + proben.length + " richtig"
                + (treffer == proben.length ? " (richtig)" : " (falsch!)" + fehler));

        // Was kein Erz ist, wird abgewiesen
        ItemStack keinErz = OreToDust.dustFor(new ItemStack(Items.DIRT));
        // Dirt must map to an empty stack.
        out.add("Presse: Erde ist kein Erz -> " + (keinErz.isEmpty() ? "abgewiesen (richtig)" : "angenommen (falsch!)"));

        // Stufenleiter: aus 4 Roheisen wird je Stufe die erwartete Staubmenge, bei passendem Stromverbrauch
        BlockState[] stufen = {
                ModBlocks.QUANTUM_PRESS_T1.get().defaultBlockState(), ModBlocks.QUANTUM_PRESS_T2.get().defaultBlockState(),
                ModBlocks.QUANTUM_PRESS_T3.get().defaultBlockState(), ModBlocks.QUANTUM_PRESS_T4.get().defaultBlockState(),
                ModBlocks.QUANTUM_PRESS_T5.get().defaultBlockState()};
        StringBuilder leiter = new StringBuilder();
        boolean leiterOk = true;
        // For each tier the block is replaced, given 4 raw iron and a full buffer, and ticked
        // exactly pressTicks(t) times, which must yield pressYield(t) dust and use ticks * cost
        // FE.
        for (int t = 1; t <= 5; t++) {
            level.setBlock(pos, stufen[t - 1], 2);
            // A tier whose block entity does not appear marks the ladder as failed and skips to
            // the next tier.
            if (!(level.getBlockEntity(pos) instanceof PressBlockEntity press)) { leiterOk = false; continue; }
            int soll = TierStats.pressYield(t);
            int ticks = TierStats.pressTicks(t);
            int cost = TierStats.pressCost(t);
            press.getContainer().setItem(0, new ItemStack(Items.RAW_IRON, 4));
            press.getEnergyStorage().setStored(press.getEnergyStorage().getMaxEnergyStored());
            int vorher = press.getEnergyStorage().getEnergyStored();
            for (int i = 0; i < ticks; i++)
                PressBlockEntity.serverTick(level, pos, level.getBlockState(pos), press);
            ItemStack staub = press.getContainer().getItem(1);
            int verbraucht = vorher - press.getEnergyStorage().getEnergyStored();
            if (staub.getCount() != soll || !staub.is(ModItems.IRON_DUST.get())
                    || verbraucht != ticks * cost) leiterOk = false;
            // Builds entries such as "T1=3x/400FE", separated by spaces after the first.
            leiter.append(t == 1 ? "" : " ").append("T").append(t).append("=")
                    .append(staub.getCount()).append("x/").append(verbraucht).append("FE");
        }
        out.add("Presse: Stufenleiter " + leiter + " (erwartet 3/4/5/6/8 Staub) "
                + (leiterOk ? "(richtig)" : "(falsch!)"));

        // Ohne Strom steht sie still
        level.setBlock(pos, ModBlocks.QUANTUM_PRESS_T3.get().defaultBlockState(), 2);
        // A T3 press with 4 raw iron and an empty buffer is ticked 200 times; the output slot must
        // stay empty.
        if (level.getBlockEntity(pos) instanceof PressBlockEntity press) {
            press.getContainer().setItem(0, new ItemStack(Items.RAW_IRON, 4));
            press.getEnergyStorage().setStored(0);
            for (int i = 0; i < 200; i++)
                PressBlockEntity.serverTick(level, pos, level.getBlockState(pos), press);
            boolean leer = press.getContainer().getItem(1).isEmpty();
            out.add("Presse: ohne Strom bleibt der Ausgang leer=" + leer
                    + " " + (leer ? "(richtig)" : "(falsch!)"));

            // Seiten: oben hinein, unten heraus, oben nichts heraus
            press.getContainer().setItem(0, ItemStack.EMPTY);
            // Slot 0 is emptied and slot 1 given 5 dust, so the side checks act on known contents.
            press.getContainer().setItem(1, new ItemStack(ModItems.IRON_DUST.get(), 5));
            IItemHandler oben = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
            IItemHandler unten = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN);
            // All three side checks are simulations; the top handler must accept raw iron into the
            // input and refuse extraction, and the bottom handler must give out the dust.
            boolean reinVonOben = oben != null && oben.insertItem(0, new ItemStack(Items.RAW_IRON), true).isEmpty();
            boolean rausVonUnten = unten != null && !unten.extractItem(0, 5, true).isEmpty();
            boolean nichtsVonOben = oben != null && oben.extractItem(0, 1, true).isEmpty();
            out.add("Presse: von oben hinein=" + reinVonOben + ", von unten heraus=" + rausVonUnten
                    + ", von oben nichts herausziehbar=" + nichtsVonOben
                    + " " + (reinVonOben && rausVonUnten && nichtsVonOben ? "(richtig)" : "(falsch!)"));
        }
        // Prints how many sorts OreToDust holds in its cache, with no pass or fail mark.
        out.add("Presse: gemerkte Sorten im Zwischenspeicher: " + OreToDust.cachedTypes()
                + " (im Tick wird nie gesucht)");
        clearBusTest(level, pos);
        return out;
    }

    /**
     * Die Schmelze: ohne Strom steht sie still, Roherz gibt zwei Barren, der
     * Stromverbrauch passt, Sand wird nicht verdoppelt und die Seiten trennen
     * richtig.
     */
    private static List<String> smelterTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Every smelter check uses the single T3 smelter at (-62,0,0).
        BlockPos pos = base.offset(-62, 0, 0);

        // T3 ohne Strom: der Ausgang bleibt leer
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T3.get().defaultBlockState(), 2);
        if (!(level.getBlockEntity(pos) instanceof SmelterBlockEntity smelter)) {
            out.add("Schmelze: Block nicht entstanden (falsch!)");
            clearBusTest(level, pos);
            return out;
        }
        // ticks is how long one item takes and cost the FE per tick for T3.
        int ticks = TierStats.smelterTicks(3);
        int cost = TierStats.smelterCost(3);
        // With 8 raw iron and no power, ticks + 10 ticks must leave the output empty.
        smelter.getContainer().setItem(0, new ItemStack(Items.RAW_IRON, 8));
        for (int i = 0; i < ticks + 10; i++)
            SmelterBlockEntity.serverTick(level, pos, level.getBlockState(pos), smelter);
        boolean leer = smelter.getContainer().getItem(1).isEmpty();
        out.add("Schmelze: ohne Strom bleibt der Ausgang leer=" + leer + " " + (leer ? "(richtig)" : "(falsch!)"));

        // Mit Strom: zwei Barren aus einem Roherz, Verbrauch ticks * cost
        smelter.getEnergyStorage().setStored(smelter.getEnergyStorage().getMaxEnergyStored());
        // After filling the buffer, exactly ticks ticks finish one item: 2 ingots from 1 raw iron,
        // 7 raw iron left, and ticks * cost FE used.
        int vorher = smelter.getEnergyStorage().getEnergyStored();
        for (int i = 0; i < ticks; i++)
            SmelterBlockEntity.serverTick(level, pos, level.getBlockState(pos), smelter);
        ItemStack ergebnis = smelter.getContainer().getItem(1);
        int verbraucht = vorher - smelter.getEnergyStorage().getEnergyStored();
        out.add("Schmelze: T3 nach " + ticks + " Ticks -> " + ergebnis.getCount() + "x "
                + ergebnis.getHoverName().getString() + ", erwartet 2 Barren aus 1 Roherz"
                + " " + (ergebnis.getCount() == 2 && ergebnis.is(Items.IRON_INGOT) ? "(richtig)" : "(falsch!)"));
        out.add("Schmelze: dabei " + verbraucht + " FE verbraucht, erwartet " + (ticks * cost)
                + " " + (verbraucht == ticks * cost ? "(richtig)" : "(falsch!)"));
        int uebrig = smelter.getContainer().getItem(0).getCount();
        out.add("Schmelze: vom Eingang sind noch " + uebrig + " von 8 da, erwartet 7"
                + " " + (uebrig == 7 ? "(richtig)" : "(falsch!)"));

        // Sand: Ofenrezept ohne Verdopplung
        smelter.getContainer().setItem(0, new ItemStack(Items.SAND, 4));
        // The output is cleared and the buffer refilled, so the sand run starts from an empty
        // output and full power.
        smelter.getContainer().setItem(1, ItemStack.EMPTY);
        smelter.getEnergyStorage().setStored(smelter.getEnergyStorage().getMaxEnergyStored());
        // The same number of ticks makes one glass from sand, showing only raw ores are doubled.
        for (int i = 0; i < ticks; i++)
            SmelterBlockEntity.serverTick(level, pos, level.getBlockState(pos), smelter);
        ItemStack glas = smelter.getContainer().getItem(1);
        out.add("Schmelze: Sand gibt " + glas.getCount() + "x Glas, erwartet 1 (kein Roherz, keine Verdopplung)"
                + " " + (glas.getCount() == 1 ? "(richtig)" : "(falsch!)"));

        // Seiten
        smelter.getContainer().setItem(0, ItemStack.EMPTY);
        // The output still holds the glass, which the bottom handler must give out while the top
        // handler refuses extraction.
        IItemHandler oben = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        IItemHandler unten = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN);
        boolean obenRein = oben != null && oben.insertItem(0, new ItemStack(Items.RAW_GOLD), true).isEmpty();
        boolean untenRaus = unten != null && !unten.extractItem(0, 64, true).isEmpty();
        boolean obenDicht = oben != null && oben.extractItem(0, 64, true).isEmpty();
        out.add("Schmelze: von oben hinein=" + obenRein + ", von unten heraus=" + untenRaus
                + ", von oben nichts herausziehbar=" + obenDicht
                + " " + (obenRein && untenRaus && obenDicht ? "(richtig)" : "(falsch!)"));
        // Erde hat kein Ofenrezept: abgewiesen
        boolean steinAbgelehnt = oben != null && oben.insertItem(0, new ItemStack(Items.DIRT), true).getCount() == 1;
        // Dirt has no furnace recipe, so a simulated insert from the top must return the full
        // single item.
        out.add("Schmelze: Erde ohne Ofenrezept wird abgelehnt=" + steinAbgelehnt
                + " " + (steinAbgelehnt ? "(richtig)" : "(falsch!)"));
        clearBusTest(level, pos);
        return out;
    }

    /**
     * Kabel-Buendel: ein Block, drei Straenge mit getrennten Stufen, ein
     * Stromkabel landet beim Platzieren im selben Block, reines Stromkabel ist
     * kein Netzknoten, und beim Abbauen fallen alle drei Kabel heraus.
     */
    private static List<String> cableBundleTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // The bundle sits at (-54,0,0); the placement test uses four south and the lone power
        // cable two south.
        BlockPos pos = base.offset(-54, 0, 0);

        // Ein Buendel mit drei Straengen: Items, Strom T2, Fluessig T4
        BlockState bundle = ModBlocks.QUANTUM_CABLE.get().defaultBlockState()
                .setValue(CableBlock.ENERGY_TIER, 2).setValue(CableBlock.FLUID_TIER, 4);
        // The default state's item strand stays on, with energy T2 and fluid T4 added, giving
        // three strands.
        level.setBlock(pos, bundle, 2);
        var read = level.getBlockState(pos);
        int count = CableBlock.channelCount(read);
        out.add("Kabel-Buendel: drei Straenge in einem Block, gezaehlt " + count
                + " " + (count == 3 ? "(richtig)" : "(falsch!)"));
        // All three capabilities are queried with a null side and must be present on the one
        // block.
        boolean energyCap = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null) != null;
        boolean fluidCap = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null) != null;
        boolean itemCap = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null) != null;
        out.add("Kabel-Buendel: Schnittstellen Strom=" + energyCap + " Fluessigkeit=" + fluidCap + " Items=" + itemCap
                + " " + (energyCap && fluidCap && itemCap ? "(richtig)" : "(falsch!)"));
        // The energy transfer limit must follow the T2 strand and the fluid capacity the T4
        // strand, showing the tiers are independent.
        int energyLimit = level.getBlockEntity(pos) instanceof CableBlockEntity be ? be.getEnergyStorage().maxTransfer() : -1;
        int fluidRoom = level.getBlockEntity(pos) instanceof CableBlockEntity be2 ? be2.getFluidTank().getCapacity() : -1;
        int wantEnergy = TierStats.cableThroughput(2), wantFluid = TierStats.fluidBuffer(4);
        out.add("Kabel-Buendel: Strang-Stufen getrennt - Strom T2 gibt " + energyLimit + " FE/t, Fluessigkeit T4 fasst "
                + fluidRoom + " mB " + (energyLimit == wantEnergy && fluidRoom == wantFluid ? "(richtig)" : "(falsch!)"));

        // Platzieren: ein Stromkabel auf ein Item-Kabel setzt den Strang in denselben Block
        BlockPos placeAt = pos.south(4);
        // A plain item cable is placed first; the T3 power cable item is then used on its top
        // face.
        level.setBlock(placeAt, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        Player fake = net.neoforged.neoforge.common.util.FakePlayerFactory.getMinecraft(level);
        ItemStack powerStack = new ItemStack(ModItems.POWER_CABLE_T3.get());
        fake.setItemInHand(InteractionHand.MAIN_HAND, powerStack);
        // The click point is the centre of the top face with the face UP, which would normally put
        // a new block above.
        BlockHitResult hit = new BlockHitResult(
                new Vec3(placeAt.getX() + 0.5, placeAt.getY() + 1, placeAt.getZ() + 0.5),
                Direction.UP, placeAt, false);
        // place is called on the item directly with a BlockPlaceContext built from the fake player
        // and the hit.
        ModItems.POWER_CABLE_T3.get()
                .place(new BlockPlaceContext(fake, InteractionHand.MAIN_HAND, powerStack, hit));
        var merged = level.getBlockState(placeAt);
        var above = level.getBlockState(placeAt.above());
        // The merged block must keep its item strand and carry energy T3, and the position above
        // must hold no cable.
        boolean zusammen = CableBlock.hasItems(merged) && CableBlock.energyTier(merged) == 3;
        boolean nichtsDrueber = !(above.getBlock() instanceof CableBlock);
        out.add("Kabel-Buendel: Stromkabel auf Item-Kabel gesetzt -> Items=" + CableBlock.hasItems(merged)
                + " Strom=T" + CableBlock.energyTier(merged) + " im selben Block, darueber frei=" + nichtsDrueber
                + " " + (zusammen && nichtsDrueber ? "(richtig)" : "(falsch!)"));

        // Dieselbe Sorte noch einmal: keine zwei gleichen Straenge im Block
        ItemStack second = new ItemStack(ModItems.POWER_CABLE_T3.get());
        fake.setItemInHand(InteractionHand.MAIN_HAND, second);
        // A second T3 power cable on a block that already has that strand must go to the position
        // above instead.
        ModItems.POWER_CABLE_T3.get()
                .place(new BlockPlaceContext(fake, InteractionHand.MAIN_HAND, second, hit));
        boolean daneben = level.getBlockState(placeAt.above()).getBlock() instanceof CableBlock;
        out.add("Kabel-Buendel: dieselbe Sorte noch einmal -> landet daneben=" + daneben
                + " " + (daneben ? "(richtig)" : "(falsch!)"));
        // Both the merged block and the block above are removed before the next check.
        clearBusTest(level, placeAt, placeAt.above());

        // Ein reines Stromkabel ist kein Netzknoten
        BlockPos lone = pos.south(2);
        level.setBlock(lone, powerCableState(1), 2);
        // A cable with only an energy strand must not report itself as a network component.
        boolean isNode = level.getBlockEntity(lone) instanceof CableBlockEntity loneBe
                && loneBe.isNetworkComponent();
        out.add("Kabel-Buendel: reines Stromkabel als Netzknoten=" + isNode + ", erwartet false"
                + " " + (!isNode ? "(richtig)" : "(falsch!)"));
        level.setBlock(lone, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);

        // Abbauen: alle drei Straenge fallen als eigene Kabel heraus
        List<ItemStack> drops = net.minecraft.world.level.block.Block.getDrops(
                read, level, pos, level.getBlockEntity(pos));
        // getDrops is called with the state read earlier while the bundle is still in place; three
        // drops are expected, one per strand.
        out.add("Kabel-Buendel: beim Abbauen fallen " + drops.size() + " Kabel, erwartet 3"
                + " " + (drops.size() == 3 ? "(richtig)" : "(falsch!)"));
        level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
        return out;
    }

    /**
     * Bus und Ofen: ein Export-Bus an der Seite eines Ofens, geprueft mit den
     * Zielseiten anliegende Seite, alles und oben.
     */
    private static List<String> furnaceSideTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // The controller sits at (-42,0,0) with a rack above, a T5 export bus north facing north,
        // and a vanilla furnace two north, so the bus pushes into the furnace's south face.
        BlockPos ctrl = base.offset(-42, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos oven = ctrl.north(2);
        BlockPos bus = ctrl.north();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(oven, net.minecraft.world.level.block.Blocks.FURNACE.defaultBlockState(), 2);
        level.setBlock(bus, ModBlocks.EXPORT_BUS_T5.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.NORTH), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c)
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        if (level.getBlockEntity(rack) instanceof de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity r)
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));

        StorageNetwork net1 = NetworkManager.networkAt(level, ctrl);
        if (net1 == null || !(level.getBlockEntity(bus) instanceof BusBlockEntity be)) {
            out.add("Ofen-Test: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, oven, bus);
            return out;
        }
        tickControllers(level, net1);
        // The network gets 64 raw iron and the bus a raw-iron filter before the target-side tests.
        net1.insert(new ItemStack(Items.RAW_IRON, 64));
        be.setFilter(new ItemStack(Items.RAW_IRON));

        // Einstellung 0: anliegende Seite, erwartet kein Eisenerz im Ofen
        be.setTargetSide(0);
        // Target side 0 uses the face the bus touches; a vanilla furnace side face only leads to
        // the fuel slot, and raw iron is not fuel, so nothing may arrive.
        int autoSlots = be.reachableSlots();
        for (int i = 0; i < 40; i++) tickBus(level, bus);
        var oale = level.getCapability(Capabilities.ItemHandler.BLOCK, oven, null);
        // countIn returns -1 when the furnace handler is null, which fails the 0 check.
        int autoDrin = countIn(oale, Items.RAW_IRON);
        out.add("Ofen, Bus an der Seite, Einstellung anliegende Seite: " + autoSlots
                + " Faecher erreichbar, " + autoDrin + " Eisenerz im Ofen (erwartet 0)"
                + " " + (autoDrin == 0 ? "(richtig)" : "(falsch!)"));

        // Einstellung 7: alle Seiten, erwartet 3 Faecher und Eisenerz im Ofen
        be.setTargetSide(7);
        // Setting 7 makes all three furnace slots reachable, and raw iron must then reach the
        // furnace.
        int allSlots = be.reachableSlots();
        for (int i = 0; i < 40; i++) tickBus(level, bus);
        int allDrin = countIn(oale, Items.RAW_IRON);
        out.add("Ofen, derselbe Bus, Einstellung alles: " + allSlots + " Faecher erreichbar, "
                + allDrin + " Eisenerz im Ofen"
                + " " + (allSlots == 3 && allDrin > 0 ? "(richtig)" : "(falsch!)"));

        // Einstellung 2: oben, Eisenerz landet im Brenngut-Fach
        clearFurnace(oale);
        // The furnace is emptied and the network refilled, so the top-side run starts clean.
        net1.insert(new ItemStack(Items.RAW_IRON, 64));
        // Setting 2 targets the top face, which leads to the furnace input slot.
        be.setTargetSide(2);
        for (int i = 0; i < 40; i++) tickBus(level, bus);
        int obenDrin = countIn(oale, Items.RAW_IRON);
        out.add("Ofen, derselbe Bus, Einstellung oben: " + obenDrin + " Eisenerz im Brenngut-Fach"
                + " " + (obenDrin > 0 ? "(richtig)" : "(falsch!)"));

        // Removes the furnace together with its contents.
        clearBusTest(level, ctrl, rack, oven, bus);
        return out;
    }


    /**
     * Tests crafting: recipe lookup for workbench and furnace grids, patterns in a provider, job
     * rejection without stock, a job for 16 sticks, a second job refused while busy, the orderer
     * being remembered and cleared, and cancelling a large job without losing wood. The controller
     * is surrounded by rack, pattern provider, crafting core, assembler and crafting storage, each
     * touching it directly.
     */
    private static List<String> craftingTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // This layout reuses (-46,0,0), the position cablePowerTest cleared before this test runs.
        BlockPos ctrl = base.offset(-46, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos provider = ctrl.north();
        BlockPos core = ctrl.south();
        BlockPos unit = ctrl.east();
        BlockPos store = ctrl.west();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(provider, ModBlocks.PATTERN_PROVIDER.get().defaultBlockState(), 2);
        level.setBlock(core, ModBlocks.CRAFTING_CORE.get().defaultBlockState(), 2);
        level.setBlock(unit, ModBlocks.ASSEMBLER_T5.get().defaultBlockState(), 2);
        level.setBlock(store, ModBlocks.CRAFT_STORAGE_T5.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        // The provider and the core block entities must both exist; otherwise the test ends after
        // cleanup.
        if (net == null || !(level.getBlockEntity(provider) instanceof PatternProviderBlockEntity prov)
            || !(level.getBlockEntity(core) instanceof CraftingCoreBlockEntity kern)) {
            out.add("Autocrafting-Test: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, provider, core, unit, store);
            return out;
        }
        tickControllers(level, net);

        // Rezeptsuche: ein Stamm ergibt vier Bretter, zwei Bretter vier Stoecke.
        List<ItemStack> planksGrid = new ArrayList<>();
        // Grids are lists of nine cells in row order, so index 0 is top left; one oak log there
        // gives planks.
        planksGrid.add(new ItemStack(Items.OAK_LOG));
        for (int i = 1; i < 9; i++) {
            planksGrid.add(ItemStack.EMPTY);
        }
        ItemStack planksResult = RecipeLookup.resultOf(level, planksGrid, PatternType.WERKBANK);
        List<ItemStack> stickGrid = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            stickGrid.add(ItemStack.EMPTY);
        }
        // Indices 0 and 3 are the first column of rows one and two, the vertical pair of planks
        // that makes sticks.
        stickGrid.set(0, new ItemStack(Items.OAK_PLANKS));
        stickGrid.set(3, new ItemStack(Items.OAK_PLANKS));
        ItemStack stickResult = RecipeLookup.resultOf(level, stickGrid, PatternType.WERKBANK);
        out.add("Rezeptsuche: 1 Stamm ergibt " + planksResult.getCount() + "x " + planksResult.getHoverName().getString()
            + ", 2 Bretter ergeben " + stickResult.getCount() + "x " + stickResult.getHoverName().getString()
            + " " + (planksResult.getCount() == 4 && stickResult.getCount() == 4 ? "(richtig)" : "(falsch!)"));
        // Rohes Eisen schmilzt im Ofen zu Barren, als Werkbank ergibt
        // dasselbe Gitter nichts.
        List<ItemStack> smeltGrid = new ArrayList<>();
        smeltGrid.add(new ItemStack(Items.RAW_IRON));
        for (int i = 1; i < 9; i++) {
            smeltGrid.add(ItemStack.EMPTY);
        }
        // The same one-cell grid must give an iron ingot as a furnace recipe and nothing as a
        // workbench recipe.
        ItemStack smelted = RecipeLookup.resultOf(level, smeltGrid, PatternType.OFEN);
        ItemStack notCrafted = RecipeLookup.resultOf(level, smeltGrid, PatternType.WERKBANK);
        out.add("Rezeptsuche: Eisenerz als Ofen ergibt " + smelted.getHoverName().getString()
            + ", als Werkbank " + (notCrafted.isEmpty() ? "nichts" : "etwas") + " "
            + (smelted.is(Items.IRON_INGOT) && notCrafted.isEmpty() ? "(richtig)" : "(falsch!)"));

        // Two patterns, planks and sticks, are encoded into provider slots 0 and 1; the network
        // must then know 2 recipes.
        prov.getPatternContainer().setItem(0, PatternItem.encode(new ItemStack(ModItems.PATTERN.get()),
            PatternData.fromGrid(planksGrid, planksResult, PatternType.WERKBANK)));
        prov.getPatternContainer().setItem(1, PatternItem.encode(new ItemStack(ModItems.PATTERN.get()),
            PatternData.fromGrid(stickGrid, stickResult, PatternType.WERKBANK)));
        out.add("Muster-Bereitsteller: " + prov.encodedCount() + " Muster eingesteckt, Netz kennt "
            + net.getPatternCount() + " Rezepte " + (net.getPatternCount() == 2 ? "(richtig)" : "(falsch!)"));

        // Ohne Vorrat wird der Auftrag abgelehnt.
        String abgelehnt = kern.startJob(StorageKey.fromStack(new ItemStack(Items.STICK)), 16L);
        // startJob returns null when accepted and a reason text when refused; with no wood stored
        // it must refuse.
        out.add("Auftrag ohne Vorrat: " + (abgelehnt == null ? "angenommen" : "abgelehnt (" + abgelehnt + ")")
            + " " + (abgelehnt != null ? "(richtig)" : "(falsch!)"));

        // Mit Stamm-Vorrat wird der Auftrag angenommen.
        net.insert(new ItemStack(Items.OAK_LOG, 8));
        // With 8 logs stored, 16 sticks need 8 planks, which need 2 logs, so the job must be
        // accepted.
        String problem = kern.startJob(StorageKey.fromStack(new ItemStack(Items.STICK)), 16L);
        out.add("Auftrag 16 Stoecke aus Staemmen: "
            + (problem == null ? kern.stepCount() + " Schritte geplant" : "abgelehnt (" + problem + ")")
            + " " + (problem == null ? "(richtig)" : "(falsch!)"));
        // Herstellbar-Liste fuers Terminal: Stock und Bretter muessen dabei sein.
        boolean kennt = net.craftableKeys().contains(StorageKey.fromStack(new ItemStack(Items.STICK)))
            && net.craftableKeys().contains(StorageKey.fromStack(new ItemStack(Items.OAK_PLANKS)));
        // craftableKeys must include both sticks and planks for the terminal.
        out.add("Herstellbar-Liste fuers Terminal: " + net.craftableKeys().size()
            + " Sorten, Stock und Bretter dabei=" + kennt + " " + (kennt ? "(richtig)" : "(falsch!)"));

        // Zweiter Auftrag waehrend der Arbeit: abgelehnt, dann in Ruhe zu Ende.
        String zweiter = kern.startJob(StorageKey.fromStack(new ItemStack(Items.OAK_PLANKS)), 4L);
        // The core is busy with the stick job, so a second job must be refused.
        out.add("Zweiter Auftrag waehrend der Arbeit: " + (zweiter == null ? "angenommen" : "abgelehnt (" + zweiter + ")")
            + " " + (zweiter != null ? "(richtig)" : "(falsch!)"));
        // Ticks the core until it is idle, capped at 200 ticks.
        for (int i = 0; i < 200 && kern.isBusy(); i++) {
            CraftingCoreBlockEntity.serverTick(level, core, level.getBlockState(core), kern);
        }
        long sticks = net.getAmount(StorageKey.fromStack(new ItemStack(Items.STICK)));
        long logs = net.getAmount(StorageKey.fromStack(new ItemStack(Items.OAK_LOG)));
        out.add("Nach dem Auftrag: " + sticks + " Stoecke im Netz (erwartet mindestens 16), noch " + logs
            + " Staemme uebrig " + (sticks >= 16L ? "(richtig)" : "(falsch!)"));
        out.add("Handwerks-Kern laeuft noch: " + kern.isBusy() + " (erwartet false) "
            + (!kern.isBusy() ? "(richtig)" : "(falsch!)"));

        // Fertigmeldung: der Auftrag merkt sich, wer ihn in Auftrag gegeben
        // hat, und vergisst es wieder, sobald er fertig ist.
        out.add("Fertigmeldung: Auftrag ohne Besteller merkt sich niemanden=" + (kern.getBesteller() == null)
            + " " + (kern.getBesteller() == null ? "(richtig)" : "(falsch!)"));
        // A random UUID stands for the player who orders the job.
        UUID wer = UUID.randomUUID();
        net.insert(new ItemStack(Items.OAK_LOG, 8));
        // The controller is charged again and ticked before the ordered job, which uses the
        // three-argument startJob.
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c2) {
            c2.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        tickControllers(level, net);
        String mitBesteller = kern.startJob(StorageKey.fromStack(new ItemStack(Items.STICK)), 64L, wer);
        boolean gemerkt = mitBesteller == null && wer.equals(kern.getBesteller());
        out.add("Fertigmeldung: Besteller wird beim Auftrag gemerkt=" + gemerkt
            + (mitBesteller == null ? "" : " (abgelehnt: " + mitBesteller + ")") + " "
            + (gemerkt ? "(richtig)" : "(falsch!)"));
        // Runs the ordered job to the end, capped at 200 ticks, after which the orderer must be
        // cleared.
        for (int i = 0; i < 200 && kern.isBusy(); i++) {
            CraftingCoreBlockEntity.serverTick(level, core, level.getBlockState(core), kern);
        }
        out.add("Fertigmeldung: nach dem Auftrag ist der Besteller wieder leer="
            + (kern.getBesteller() == null) + " " + (kern.getBesteller() == null ? "(richtig)" : "(falsch!)"));

        // Abbruch: ein grosser Auftrag wird nach einem Tick abgebrochen; der
        // Holzwert (Staemme, Bretter, Stoecke) muss davor und danach gleich sein.
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c3) {
            // The controller is charged again and 256 logs added before the cancel test.
            c3.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        tickControllers(level, net);
        net.insert(new ItemStack(Items.OAK_LOG, 64));
        net.insert(new ItemStack(Items.OAK_LOG, 64));
        net.insert(new ItemStack(Items.OAK_LOG, 64));
        net.insert(new ItemStack(Items.OAK_LOG, 64));
        StorageKey stammKey = StorageKey.fromStack(new ItemStack(Items.OAK_LOG));
        StorageKey brettKey = StorageKey.fromStack(new ItemStack(Items.OAK_PLANKS));
        StorageKey stockKey = StorageKey.fromStack(new ItemStack(Items.STICK));
        // Wood value in planks: a log counts 4, a plank 1 and a stick a half, since two planks
        // give four sticks; for example 250 logs, 0 planks and 17 sticks give 1000 + 0 + 8 = 1008,
        // the odd stick being dropped by integer division.
        long holzVorher = net.getAmount(stammKey) * 4L + net.getAmount(brettKey) + net.getAmount(stockKey) / 2L;
        // 1024 sticks need 512 planks, or 128 logs, so one tick cannot finish it and the core is
        // still busy when cancelled.
        String grosser = kern.startJob(stockKey, 1024L);
        CraftingCoreBlockEntity.serverTick(level, core, level.getBlockState(core), kern);
        boolean liefNoch = kern.isBusy();
        // cancelJob must return all intermediate items to the network, so the wood value is the
        // same before and after.
        kern.cancelJob();
        long holzNachher = net.getAmount(stammKey) * 4L + net.getAmount(brettKey) + net.getAmount(stockKey) / 2L;
        out.add("Abbruch: grosser Auftrag angenommen=" + (grosser == null) + ", lief nach einem Tick noch="
            + liefNoch + ", Kern danach frei=" + !kern.isBusy() + " "
            + (grosser == null && liefNoch && !kern.isBusy() ? "(richtig)" : "(falsch!)"));
        out.add("Abbruch: Holzwert vorher " + holzVorher + ", nachher " + holzNachher
            + " (Zwischenergebnisse zurueck im Netz) " + (holzVorher == holzNachher ? "(richtig)" : "(falsch!)"));
        // Removes all six blocks of the crafting layout.
        clearBusTest(level, ctrl, rack, provider, core, unit, store);
        return out;
    }

    /**
     * Handwerks-Karte: eine Karte im Exportbus laesst den Handwerks-Kern selbst
     * Auftraege fuer die Filter-Sorte starten; zwischen zwei Karten-Auftraegen
     * liegt ein fester Abstand. Im Import-Bus hat die Karte keine Wirkung.
     */
    private static List<String> craftCardTest(ServerLevel level, BlockPos base) {
        // Tests the crafting upgrade in an export bus: without it the core stays idle, with it the
        // bus starts a job for its filter sort, restarts only after a pause following a cancel,
        // and finally delivers the planks into a chest below. An import bus with the same card
        // must report that the card has no effect.
        List<String> out = new ArrayList<>();
        // Layout at (-136,0,0): the same ring as craftingTest, plus a T5 export bus below the
        // controller facing down into a chest, and a place three below for the import bus.
        BlockPos ctrl = base.offset(-136, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos provider = ctrl.north();
        BlockPos core = ctrl.south();
        BlockPos unit = ctrl.east();
        BlockPos store = ctrl.west();
        BlockPos bus = ctrl.below();     // T5-Exportbus, Richtung nach unten
        BlockPos box = ctrl.below(2);    // Kiste, in die der Exportbus liefert
        BlockPos fremd = ctrl.below(3);  // Import-Bus nur fuer die Ehrlichkeits-Probe
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(provider, ModBlocks.PATTERN_PROVIDER.get().defaultBlockState(), 2);
        level.setBlock(core, ModBlocks.CRAFTING_CORE.get().defaultBlockState(), 2);
        level.setBlock(unit, ModBlocks.ASSEMBLER_T5.get().defaultBlockState(), 2);
        level.setBlock(store, ModBlocks.CRAFT_STORAGE_T5.get().defaultBlockState(), 2);
        level.setBlock(box, Blocks.CHEST.defaultBlockState(), 2);
        level.setBlock(bus, ModBlocks.EXPORT_BUS_T5.get().defaultBlockState()
            .setValue(BusBlock.FACING, Direction.DOWN), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        StorageNetwork netz = NetworkManager.networkAt(level, ctrl);
        // The provider, the core and the export bus entity must all exist; otherwise the test ends
        // after cleanup.
        if (netz == null || !(level.getBlockEntity(provider) instanceof PatternProviderBlockEntity prov)
            || !(level.getBlockEntity(core) instanceof CraftingCoreBlockEntity kern)
            || !(level.getBlockEntity(bus) instanceof BusBlockEntity schieber)) {
            out.add("Handwerks-Karte: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, provider, core, unit, store, bus, box);
            return out;
        }
        tickControllers(level, netz);
        List<ItemStack> raster = new ArrayList<>();
        raster.add(new ItemStack(Items.OAK_LOG));
        for (int i = 1; i < 9; i++) {
            raster.add(ItemStack.EMPTY);
        }
        ItemStack ergebnis = RecipeLookup.resultOf(level, raster, PatternType.WERKBANK);
        // Only the planks pattern is stored, so the only craftable sort is planks.
        prov.getPatternContainer().setItem(0, PatternItem.encode(new ItemStack(ModItems.PATTERN.get()),
            PatternData.fromGrid(raster, ergebnis, PatternType.WERKBANK)));
        // Sixteen logs are enough for 64 planks, which the final chest check expects.
        netz.insert(new ItemStack(Items.OAK_LOG, 16));
        // The export bus is filtered to planks with no target amount; the crafting card uses this
        // filter sort.
        schieber.addFilter(new ItemStack(Items.OAK_PLANKS), 0);

        // Ohne Karte bleibt der Kern untaetig.
        for (int i = 0; i < 20; i++) {
            // Twenty bus ticks without the card must leave the core idle.
            tickBus(level, bus);
        }
        boolean ohneKarte = !kern.isBusy();
        out.add("Handwerks-Karte: ohne Karte bleibt der Kern leer=" + ohneKarte
            + " " + (ohneKarte ? "(richtig)" : "(falsch!)"));

        // Mit Karte startet der Bus selbst einen Auftrag fuer die Filter-Sorte.
        boolean gesteckt = putCard(schieber, new ItemStack(ModItems.UPGRADE_CRAFTING.get()));
        // One bus tick with the card must start a job whose target is planks.
        tickBus(level, bus);
        boolean richtigeSorte = StorageKey.fromStack(new ItemStack(Items.OAK_PLANKS))
            .equals(kern.getTarget());
        out.add("Handwerks-Karte: mit Karte laeuft nach einem Tick ein Auftrag auf Bretter="
            + (kern.isBusy() && richtigeSorte) + " (Karte eingesetzt=" + gesteckt + ") "
            + (gesteckt && kern.isBusy() && richtigeSorte ? "(richtig)" : "(falsch!)"));

        // Nach einem Abbruch wartet die Karte, bevor sie neu startet.
        kern.cancelJob();
        // After cancelling, 20 bus ticks must pass without a new job.
        for (int i = 0; i < 20; i++) {
            tickBus(level, bus);
        }
        boolean ruhe = !kern.isBusy();
        // Abstand: 20 Ticks nach dem Abbruch bleibt es still, nach 45 Ticks
        // laeuft wieder ein Auftrag.
        for (int i = 0; i < 25; i++) {
            // Twenty-five more ticks, 45 after the cancel, must start a new job, matching the
            // 40-tick spacing printed in the report.
            tickBus(level, bus);
        }
        boolean wieder = kern.isBusy();
        out.add("Handwerks-Karte: 20 Ticks nach dem Abbruch still=" + ruhe
            + ", nach 45 Ticks wieder ein Auftrag=" + wieder + " (Abstand 40 Ticks) "
            + (ruhe && wieder ? "(richtig)" : "(falsch!)"));

        // Auftraege zu Ende fuehren, dann bringt der Bus die Bretter in die Kiste.
        for (int i = 0; i < 400 && kern.isBusy(); i++) {
            // Up to 400 core ticks let the job finish; 60 bus ticks then move the planks into the
            // chest.
            CraftingCoreBlockEntity.serverTick(level, core, level.getBlockState(core), kern);
        }
        for (int i = 0; i < 60; i++) {
            tickBus(level, bus);
        }
        // The chest below the bus must hold at least 64 planks.
        IItemHandler kiste = level.getCapability(Capabilities.ItemHandler.BLOCK, box, null);
        int bretter = countIn(kiste, Items.OAK_PLANKS);
        out.add("Handwerks-Karte: danach liegen " + bretter + " Bretter in der Kiste"
            + " (erwartet mindestens 64) " + (bretter >= 64 ? "(richtig)" : "(falsch!)"));

        // Ehrlichkeit: ein Import-Bus ist ein Eingang, seine Karte wirkt nichts.
        level.setBlock(fremd, ModBlocks.IMPORT_BUS_T5.get().defaultBlockState()
            .setValue(BusBlock.FACING, Direction.DOWN), 2);
        // The import bus is placed below the chest and gets the same card; its summary text must
        // contain "ohne Wirkung".
        if (level.getBlockEntity(fremd) instanceof BusBlockEntity importBus) {
            putCard(importBus, new ItemStack(ModItems.UPGRADE_CRAFTING.get()));
            String text = importBus.upgradeSummary();
            boolean ehrlich = text.contains("ohne Wirkung");
            out.add("Handwerks-Karte im Import-Bus: Status sagt \"" + text + "\" "
                + (ehrlich ? "(richtig)" : "(falsch!)"));
        }
        // Also removes the import bus position.
        clearBusTest(level, ctrl, rack, provider, core, unit, store, bus, box, fremd);
        return out;
    }


    /**
     * Tests a T3 wireless point next to a controller: it must join the same network, tier ranges
     * must rise strictly from 16 to 256, its range is checked around exactly 64 blocks from the
     * block centre, and removing it lowers the device count by one.
     */
    private static List<String> wirelessTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-142, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos punkt = ctrl.north();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(punkt, ModBlocks.WIRELESS_POINT_T3.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        StorageNetwork netz = NetworkManager.networkAt(level, ctrl);
        if (netz != null && level.getBlockEntity(punkt) instanceof WirelessPointBlockEntity be) {
            tickControllers(level, netz);
            // Compares object identity of the networks found from the controller and from the
            // point.
            boolean amNetz = NetworkManager.networkAt(level, punkt) == netz;
            out.add("Funk: der Zugangspunkt haengt am selben Netz=" + amNetz + " "
                    + (amNetz ? "(richtig)" : "(falsch!)"));
            // the range must grow strictly from tier 1 to tier 5
            StringBuilder leiter = new StringBuilder();
            boolean steigend = true;
            int vorher = 0;
            // Each tier's range must be larger than the one before; vorher starts at 0, so tier 1
            // only needs a positive range.
            for (int t = 1; t <= 5; t++) {
                int r = TierStats.wirelessRange(t);
                if (t > 1) {
                    leiter.append(' ');
                }
                leiter.append("T").append(t).append("=").append(r);
                if (r <= vorher) {
                    steigend = false;
                }
                vorher = r;
            }
            out.add("Funk: Reichweite " + leiter + " Bloecke (erwartet 16 bis 256, streng steigend) " + (steigend
                    && TierStats.wirelessRange(1) == 16 && TierStats.wirelessRange(5) == 256 ? "(richtig)" : "(falsch!)"));
            // Distances are measured from the block centre, hence the 0.5 offsets.
            double mx = punkt.getX() + 0.5;
            double my = punkt.getY() + 0.5;
            double mz = punkt.getZ() + 0.5;
            boolean nah = be.inRange(mx + 10.0, my, mz);
            // 63.9 inside and 64.1 outside put the T3 limit at 64 blocks.
            boolean knappDrin = be.inRange(mx + 63.9, my, mz);
            boolean knappDraussen = !be.inRange(mx + 64.1, my, mz);
            boolean weit = !be.inRange(mx + 300.0, my, mz);
            out.add("Funk: 10 weg drin=" + nah + ", 63,9 drin=" + knappDrin + ", 64,1 draussen=" + knappDraussen
                    + ", 300 draussen=" + weit + " "
                    + (nah && knappDrin && knappDraussen && weit ? "(richtig)" : "(falsch!)"));
            // 60 east and 60 up is about 84.9 blocks in a straight line, so this must be outside
            // even though each axis alone is under 64.
            boolean schraeg = !be.inRange(mx + 60.0, my + 60.0, mz);
            out.add("Funk: 60 zur Seite und 60 nach oben ist draussen=" + schraeg + " "
                    + (schraeg ? "(richtig)" : "(falsch!)"));
            // The wrench status text must mention "64" and "Reichweite".
            String text = be.getStatusMessage().getString();
            boolean sagtEs = text.contains("64") && text.contains("Reichweite");
            out.add("Funk: Schraubenschluessel meldet die Reichweite=" + sagtEs + " "
                    + (sagtEs ? "(richtig)" : "(falsch!)"));
            int vorAbbau = netz.getDeviceCount();
            // The device count is read from the same network object before and after removing the
            // point.
            level.setBlock(punkt, Blocks.AIR.defaultBlockState(), 2);
            int nachAbbau = netz.getDeviceCount();
            out.add("Funk: Geraetezahl " + vorAbbau + " -> " + nachAbbau + " nach dem Abbau (erwartet eins weniger) "
                    + (nachAbbau == vorAbbau - 1 ? "(richtig)" : "(falsch!)"));
            clearBusTest(level, ctrl, rack, punkt);
            return out;
        }
        out.add("Funk: Aufbau nicht entstanden (falsch!)");
        clearBusTest(level, ctrl, rack, punkt);
        return out;
    }

    private static List<String> dimensionTest(ServerLevel level, BlockPos base) {
        // Tests the dimension point: a normal T5 point forces no chunks, while the dimension point
        // is marked in the network, reaches 100000 blocks, forces both the controller chunk and
        // its own, reports the anchor, uses more energy than a T5 point, and frees both chunks
        // when removed.
        List<String> out = new ArrayList<>();
        // This layout shares (-154,0,0) with fluidCardTest, which runs after this test has cleared
        // it.
        BlockPos ctrl = base.offset(-154, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos punkt = ctrl.north();
        // ChunkPos.asLong packs the chunk coordinates of a block position into one long, the form
        // used by getForcedChunks.
        long ctrlChunk = ChunkPos.asLong(ctrl);
        long punktChunk = ChunkPos.asLong(punkt);
        // a chunk forced by someone else would make the anchor checks meaningless
        if (level.getForcedChunks().contains(ctrlChunk)) {
            // The test stops with "unklar" instead of a pass or fail when the chunk is already
            // forced.
            out.add("Dimension: der Pruefbereich ist schon festgehalten - Test uebersprungen (unklar)");
            return out;
        }
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(punkt, ModBlocks.WIRELESS_POINT_T5.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        StorageNetwork netz = NetworkManager.networkAt(level, ctrl);
        if (netz == null) {
            out.add("Dimension: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, punkt);
            return out;
        }
        // AnkerAufgaben.abarbeiten is called before forced chunks are read, here and after the
        // dimension point is placed.
        AnkerAufgaben.abarbeiten();
        // A plain T5 point must force no chunk and put nothing into the network's dimension point
        // list.
        boolean funkHaeltNichts = !level.getForcedChunks().contains(ctrlChunk) && netz.getDimensionsPunkte().isEmpty();
        out.add("Dimension: der gewoehnliche T5-Funkpunkt haelt keinen Chunk=" + funkHaeltNichts + " "
                + (funkHaeltNichts ? "(richtig)" : "(falsch!)"));
        // The point is turned to air before the dimension point is placed, and the network is
        // looked up again afterwards.
        level.setBlock(punkt, Blocks.AIR.defaultBlockState(), 2);
        level.setBlock(punkt, ModBlocks.DIMENSION_POINT.get().defaultBlockState(), 2);
        netz = NetworkManager.networkAt(level, ctrl);
        if (netz != null && level.getBlockEntity(punkt) instanceof WirelessPointBlockEntity be) {
            AnkerAufgaben.abarbeiten();
            boolean erkannt = be.istUeberDimensionen() && netz.getDimensionsPunkte().contains(punkt);
            out.add("Dimension: als Dimensions-Punkt erkannt und im Netz vermerkt=" + erkannt + " "
                    + (erkannt ? "(richtig)" : "(falsch!)"));
            double mx = punkt.getX() + 0.5;
            double my = punkt.getY() + 0.5;
            double mz = punkt.getZ() + 0.5;
            // 100000 blocks away must still count as in range for a dimension point.
            boolean weitDrin = be.inRange(mx + 100000.0, my, mz);
            out.add("Dimension: 100000 Bloecke weg noch drin=" + weitDrin + " " + (weitDrin ? "(richtig)" : "(falsch!)"));
            // Both the controller chunk and the point's own chunk must be forced, and
            // gehalteneChunks must be above 0.
            boolean haeltCtrl = level.getForcedChunks().contains(ctrlChunk);
            boolean haeltSich = level.getForcedChunks().contains(punktChunk);
            out.add("Dimension: Anker haelt den Controller-Chunk=" + haeltCtrl + ", den eigenen=" + haeltSich + " ("
                    + be.gehalteneChunks() + " insgesamt) "
                    + (haeltCtrl && haeltSich && be.gehalteneChunks() > 0 ? "(richtig)" : "(falsch!)"));
            String text = be.getStatusMessage().getString();
            boolean sagtEs = text.contains("Anker") && text.contains("Chunks");
            out.add("Dimension: Schraubenschluessel nennt den Anker=" + sagtEs + " "
                    + (sagtEs ? "(richtig)" : "(falsch!)"));
            // Dimension drain must exceed the T5 wireless drain per second.
            int dim = TierStats.dimensionDrainPerSecond();
            int t5 = TierStats.wirelessDrainPerSecond(5);
            out.add("Dimension: Verbrauch " + dim + " FE/s gegen T5 mit " + t5 + " FE/s "
                    + (dim > t5 ? "(richtig)" : "(falsch!)"));
            // Removing the point must release both chunks.
            level.setBlock(punkt, Blocks.AIR.defaultBlockState(), 2);
            boolean frei = !level.getForcedChunks().contains(ctrlChunk) && !level.getForcedChunks().contains(punktChunk);
            out.add("Dimension: nach dem Abbau sind beide Chunks wieder frei=" + frei + " "
                    + (frei ? "(richtig)" : "(falsch!)"));
            clearBusTest(level, ctrl, rack, punkt);
            // release both chunks in any case so the test leaves nothing forced behind
            ChunkPos cp1 = new ChunkPos(ctrlChunk);
            // Unforcing both chunks again after cleanup leaves none forced whatever the removal
            // did.
            ChunkPos cp2 = new ChunkPos(punktChunk);
            level.setChunkForced(cp1.x, cp1.z, false);
            level.setChunkForced(cp2.x, cp2.z, false);
            return out;
        }
        out.add("Dimension: Aufbau mit Dimensions-Punkt nicht entstanden (falsch!)");
        clearBusTest(level, ctrl, rack, punkt);
        return out;
    }

    private static List<String> priorityTest(ServerLevel level, BlockPos base) {
        // Tests rack priorities: two T1 racks with 1K cards on opposite sides of a controller;
        // with equal priority the first insert goes to one of them, raising the other to priority
        // 2 pulls new inserts there, labels and clamping cover five levels, and the priority
        // survives save and load.
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-148, 0, 0);
        BlockPos regalA = ctrl.north();
        BlockPos regalB = ctrl.south();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(regalA, ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 2);
        level.setBlock(regalB, ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        if (level.getBlockEntity(regalA) instanceof DriveRackBlockEntity rackA
                && level.getBlockEntity(regalB) instanceof DriveRackBlockEntity rackB) {
            rackA.insertCard(new ItemStack(ModItems.CARD_1K.get()));
            rackB.insertCard(new ItemStack(ModItems.CARD_1K.get()));
            StorageNetwork netz = NetworkManager.networkAt(level, ctrl);
            if (netz == null) {
                out.add("Vorrang: kein Netz entstanden (falsch!)");
                clearBusTest(level, ctrl, regalA, regalB);
                return out;
            }
            tickControllers(level, netz);
            // The test does not assume which rack is first; it reads which one took the 64 stone.
            netz.insert(new ItemStack(Items.STONE, 64));
            // whichever rack took the first insert is the one preferred without a priority
            boolean aZuerst = rackA.getUsedSU() > 0L;
            // bevorzugt is the rack picked without priority and hinten the other one, which then
            // gets priority 2.
            DriveRackBlockEntity bevorzugt = aZuerst ? rackA : rackB;
            DriveRackBlockEntity hinten = aZuerst ? rackB : rackA;
            out.add("Vorrang: ohne Ansage landen 64 Stein in genau einem Regal="
                    + (bevorzugt.getUsedSU() == 64L && hinten.getUsedSU() == 0L) + " "
                    + (bevorzugt.getUsedSU() == 64L && hinten.getUsedSU() == 0L ? "(richtig)" : "(falsch!)"));
            hinten.setPriority(2);
            // Dirt must now go to the priority-2 rack, leaving both racks at 64 SU.
            netz.insert(new ItemStack(Items.DIRT, 64));
            boolean gedreht = hinten.getUsedSU() == 64L && bevorzugt.getUsedSU() == 64L;
            out.add("Vorrang: mit \"zuerst\" wandern 64 Erde ins andere Regal=" + gedreht + " (" + bevorzugt.getUsedSU()
                    + " SU / " + hinten.getUsedSU() + " SU) " + (gedreht ? "(richtig)" : "(falsch!)"));
            // Stone already stored in bevorzugt must still go to hinten, bringing it to 128 SU, so
            // priority outranks where a sort already sits.
            netz.insert(new ItemStack(Items.STONE, 64));
            boolean folgtAnsage = hinten.getUsedSU() == 128L;
            out.add("Vorrang: der Merkzettel ueberstimmt die Ansage nicht=" + folgtAnsage + " (" + bevorzugt.getUsedSU()
                    + " SU / " + hinten.getUsedSU() + " SU) " + (folgtAnsage ? "(richtig)" : "(falsch!)"));
            // Labels are checked for 2, 0 and -2, and clamp must cut 9 to 2 and -9 to -2.
            boolean namen = IPrioritized.label(2).equals("zuerst") && IPrioritized.label(0).equals("normal")
                    && IPrioritized.label(-2).equals("ganz zuletzt");
            boolean rundum = IPrioritized.clamp(9) == 2 && IPrioritized.clamp(-9) == -2;
            out.add("Vorrang: fuenf Stufen mit Namen=" + namen + ", Werte werden begrenzt=" + rundum + " "
                    + (namen && rundum ? "(richtig)" : "(falsch!)"));
            RegistryAccess reg = level.registryAccess();
            // Priority is saved, reset to 0 and loaded back; it must return as 2.
            CompoundTag gespeichert = hinten.saveWithoutMetadata(reg);
            hinten.setPriority(0);
            hinten.loadWithComponents(gespeichert, reg);
            out.add("Vorrang: ueberlebt Speichern und Laden=" + (hinten.getPriority() == 2) + " "
                    + (hinten.getPriority() == 2 ? "(richtig)" : "(falsch!)"));
            // a rack with the default priority must not write the priority key at all
            boolean sauber = !bevorzugt.saveWithoutMetadata(reg).contains("Vorrang");
            // The rack at default priority must not write the "Vorrang" key at all.
            out.add("Vorrang: unveraendert kostet die Welt kein Byte=" + sauber + " "
                    + (sauber ? "(richtig)" : "(falsch!)"));
            clearBusTest(level, ctrl, regalA, regalB);
            return out;
        }
        out.add("Vorrang: Aufbau nicht entstanden (falsch!)");
        clearBusTest(level, ctrl, regalA, regalB);
        return out;
    }

    private static List<String> fluidCardTest(ServerLevel level, BlockPos base) {
        // Tests a 16K fluid card in a T5 rack on a network with no tank: the network must offer
        // 256000 mB, insert, simulate, extract and a second sort must work on the card, an
        // oversized insert must fill it to the limit, it must not count as item storage, and
        // removing it must carry the fluid away.
        List<String> out = new ArrayList<>();
        // Reuses (-154,0,0) after dimensionTest cleared it.
        BlockPos ctrl = base.offset(-154, 0, 0);
        BlockPos regal = ctrl.north();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(regal, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        if (level.getBlockEntity(regal) instanceof DriveRackBlockEntity rack) {
            rack.insertCard(new ItemStack(ModItems.FLUID_CARD_16K.get()));
            StorageNetwork netz = NetworkManager.networkAt(level, ctrl);
            if (netz == null) {
                out.add("Fluessigkeits-Karte: kein Netz entstanden (falsch!)");
                clearBusTest(level, ctrl, regal);
                return out;
            }
            tickControllers(level, netz);
            // Short local names for the executing and simulating actions used below.
            IFluidHandler.FluidAction TUN = IFluidHandler.FluidAction.EXECUTE;
            IFluidHandler.FluidAction PROBE = IFluidHandler.FluidAction.SIMULATE;
            FluidKey wasserKey = FluidKey.fromStack(new FluidStack(Fluids.WATER, 1));
            long platz = netz.getFluidCapacity();
            out.add("Fluessigkeits-Karte: Netz ohne Tank hat " + platz + " mB Platz (erwartet 256000) "
                    + (platz == 256000L ? "(richtig)" : "(falsch!)"));
            int rein = netz.insertFluid(new FluidStack(Fluids.WATER, 5000), TUN);
            boolean drin = rein == 5000 && netz.getFluidAmount(wasserKey) == 5000L && rack.getFluidUsedMb() == 5000L;
            out.add("Fluessigkeits-Karte: 5000 mB Wasser -> " + rein + " angenommen, Regal haelt "
                    + rack.getFluidUsedMb() + " mB " + (drin ? "(richtig)" : "(falsch!)"));
            // A simulated 1000 mB must report 1000 and leave the rack at 5000.
            int probe = netz.insertFluid(new FluidStack(Fluids.WATER, 1000), PROBE);
            boolean probeOk = probe == 1000 && rack.getFluidUsedMb() == 5000L;
            out.add("Fluessigkeits-Karte: Probelauf meldet " + probe + " mB und veraendert nichts="
                    + (rack.getFluidUsedMb() == 5000L) + " " + (probeOk ? "(richtig)" : "(falsch!)"));
            FluidStack raus = netz.extractFluid(wasserKey, 2000, TUN);
            boolean rausOk = raus.getAmount() == 2000 && netz.getFluidAmount(wasserKey) == 3000L;
            out.add("Fluessigkeits-Karte: 2000 mB entnommen (" + raus.getAmount() + "), es bleiben "
                    + netz.getFluidAmount(wasserKey) + " mB " + (rausOk ? "(richtig)" : "(falsch!)"));
            netz.insertFluid(new FluidStack(Fluids.LAVA, 1000), TUN);
            int sorten = netz.fluidSnapshot().size();
            out.add("Fluessigkeits-Karte: 1000 mB Lava dazu -> " + sorten + " Sorten auf der Karte (erwartet 2) "
                    + (sorten == 2 ? "(richtig)" : "(falsch!)"));
            // 3000 water + 1000 lava are stored, so only 252000 of the offer still fit
            int zuviel = netz.insertFluid(new FluidStack(Fluids.WATER, 300000), TUN);
            // After 3000 water and 1000 lava, 256000 - 4000 = 252000 still fit out of the 300000
            // offered, filling the card exactly.
            boolean randOk = zuviel == 252000 && rack.getFluidUsedMb() == 256000L;
            out.add("Fluessigkeits-Karte: 300000 mB angeboten -> " + zuviel + " passten, Karte jetzt "
                    + rack.getFluidUsedMb() + " / 256000 mB " + (randOk ? "(richtig)" : "(falsch!)"));
            // The rack must report 0 SU capacity and use, so fluid cards do not count as item
            // storage.
            boolean getrennt = rack.getTotalCapacitySU() == 0L && rack.getUsedSU() == 0L;
            out.add("Fluessigkeits-Karte: zaehlt nicht als Item-Speicher (SU " + rack.getUsedSU() + "/"
                    + rack.getTotalCapacitySU() + ") " + (getrennt ? "(richtig)" : "(falsch!)"));
            // The card removed from the rack carries its data; water on it must be 3000 + 252000 =
            // 255000 mB.
            ItemStack karte = rack.removeCard();
            FluidCardData daten = FluidCardItem.readData(karte, level.registryAccess());
            boolean mitgenommen = daten.getAmount(wasserKey) == 255000L;
            out.add("Fluessigkeits-Karte: herausgezogen traegt sie " + daten.getAmount(wasserKey)
                    + " mB Wasser mit (erwartet 255000) " + (mitgenommen ? "(richtig)" : "(falsch!)"));
            // With the only fluid card gone, the network must report no fluid capacity and no
            // fluid in use.
            boolean weg = netz.getFluidCapacity() == 0L && netz.getFluidUsed() == 0L;
            out.add("Fluessigkeits-Karte: nach dem Herausziehen ist das Netz wieder trocken=" + weg + " "
                    + (weg ? "(richtig)" : "(falsch!)"));
            clearBusTest(level, ctrl, regal);
            return out;
        }
        out.add("Fluessigkeits-Karte: Aufbau nicht entstanden (falsch!)");
        clearBusTest(level, ctrl, regal);
        return out;
    }


    /** Seitenwahl: die Anschluesse folgen der Stellung, gespeichert wird sie nur, wenn man sie umgestellt hat. */
    private static List<String> sideConfigTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // A T1 smelter at (-96,0,0) and a T1 tank two east; both must implement ISideConfigurable.
        BlockPos ofen = base.offset(-96, 0, 0);
        BlockPos tank = ofen.east(2);
        level.setBlock(ofen, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 2);
        level.setBlock(tank, ModBlocks.QUANTUM_TANK_T1.get().defaultBlockState(), 2);
        BlockEntity beOfen = level.getBlockEntity(ofen);
        BlockEntity beTank = level.getBlockEntity(tank);
        if (!(beOfen instanceof ISideConfigurable ofenCfg)
                || !(beTank instanceof ISideConfigurable tankCfg)) {
            out.add("Seitenwahl: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ofen, tank);
            return out;
        }
        // 1) Unveraendert: Strom und Items an allen Seiten, wie immer.
        boolean vorher = level.getCapability(Capabilities.EnergyStorage.BLOCK, ofen, Direction.NORTH) != null
                && level.getCapability(Capabilities.ItemHandler.BLOCK, ofen, Direction.UP) != null;
        // With nothing configured, the smelter must give energy on the north face and items on the
        // top face.
        out.add("Seitenwahl: unveraendert gibt die Schmelze an allen Seiten heraus=" + vorher
                + " " + (vorher ? "(richtig)" : "(falsch!)"));

        // 2) Norden zu: dort ist gar nichts, die Sueden-Seite blockt nicht mit.
        ofenCfg.getSideConfig().set(Direction.NORTH, 1);
        // invalidateCapabilities is called after each change so capability queries read the new
        // side setting instead of a cached result.
        level.invalidateCapabilities(ofen);
        // Setting 1 on the north face must hide both energy and items there while the south face
        // still gives energy.
        boolean zuOk = level.getCapability(Capabilities.EnergyStorage.BLOCK, ofen, Direction.NORTH) == null
                && level.getCapability(Capabilities.ItemHandler.BLOCK, ofen, Direction.NORTH) == null
                && level.getCapability(Capabilities.EnergyStorage.BLOCK, ofen, Direction.SOUTH) != null;
        out.add("Seitenwahl: Norden auf \"zu\" -> Norden blind, Sueden offen=" + zuOk
                + " " + (zuOk ? "(richtig)" : "(falsch!)"));

        // 3) Oben nur Items: der Trichter darf rein, das Stromkabel nicht.
        ofenCfg.getSideConfig().set(Direction.UP, 3);
        level.invalidateCapabilities(ofen);
        // Setting 3 on the top face must give items but no energy.
        boolean nurItems = level.getCapability(Capabilities.ItemHandler.BLOCK, ofen, Direction.UP) != null
                && level.getCapability(Capabilities.EnergyStorage.BLOCK, ofen, Direction.UP) == null;
        out.add("Seitenwahl: Oben auf \"Items\" -> Trichter ja, Stromkabel nein=" + nurItems
                + " " + (nurItems ? "(richtig)" : "(falsch!)"));

        // 4) Die Maschine selbst sieht sich immer.
        boolean innen = level.getCapability(Capabilities.ItemHandler.BLOCK, ofen, null) != null;
        // A null side query is the machine's own view and must still find the item handler.
        out.add("Seitenwahl: die Maschine sieht sich selbst weiterhin=" + innen
                + " " + (innen ? "(richtig)" : "(falsch!)"));

        // 5) Tank: Osten nur Strom -> dort kein Fluessigkeitsanschluss, Westen bleibt offen.
        tankCfg.getSideConfig().set(Direction.EAST, 2);
        level.invalidateCapabilities(tank);
        // Setting 2 on the tank's east face must hide its fluid handler there while the west face
        // keeps it.
        boolean tankOk = level.getCapability(Capabilities.FluidHandler.BLOCK, tank, Direction.EAST) == null
                && level.getCapability(Capabilities.FluidHandler.BLOCK, tank, Direction.WEST) != null;
        out.add("Seitenwahl: Tank-Osten auf \"Strom\" -> kein Rohranschluss mehr=" + tankOk
                + " " + (tankOk ? "(richtig)" : "(falsch!)"));

        // 6) Die Stellung ueberlebt Speichern und Laden.
        SideConfig probe = new SideConfig();
        // A standalone SideConfig saves west 4 into a tag and loads it into a new one; west must
        // be 4 and east the default 0.
        probe.set(Direction.WEST, 4);
        CompoundTag tag = new CompoundTag();
        probe.save(tag);
        SideConfig zurueck = new SideConfig();
        zurueck.load(tag);
        boolean rundOk = zurueck.get(Direction.WEST) == 4 && zurueck.get(Direction.EAST) == 0;
        out.add("Seitenwahl: Stellung ueberlebt Speichern und Laden=" + rundOk
                + " " + (rundOk ? "(richtig)" : "(falsch!)"));

        // 7) Unveraendert schreibt die Stellung gar nichts.
        CompoundTag leer = new CompoundTag();
        // A SideConfig with no changes must save nothing into the tag.
        new SideConfig().save(leer);
        out.add("Seitenwahl: unveraendert kostet die Welt kein Byte=" + leer.isEmpty()
                + " " + (leer.isEmpty() ? "(richtig)" : "(falsch!)"));

        clearBusTest(level, ofen, tank);
        return out;
    }

    /** Erzverteilung: frische Chunks, dann zaehlen wir die vier Erze. */
    private static List<String> oreTest(ServerLevel level) {
        // Counts the four mod ores in 36 freshly generated overworld chunks and reports the totals
        // and the average per chunk; a zero for any ore fails the check.
        List<String> out = new ArrayList<>();
        // LinkedHashMap keeps the four names in insertion order for the report.
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("Silika", 0);
        counts.put("Titanit", 0);
        counts.put("Voltit", 0);
        counts.put("Quantit", 0);

        // Eine andere Chunk-Region pro Lauf, damit die Chunks frisch erzeugt werden.
        int baseChunk = 3000 + (int) (System.currentTimeMillis() / 1000 % 2000) * 8;
        // The region start is 3000 + (seconds mod 2000) * 8 in chunk coordinates, so runs in
        // different seconds use regions up to 15992 chunks apart; for example a time ending in
        // second 1234 gives chunk 12872.
        int chunks = 0;
        long t0 = System.nanoTime();
        for (int cx = baseChunk; cx < baseChunk + 6; cx++) {
            for (int cz = baseChunk; cz < baseChunk + 6; cz++) {
                // getChunk on a ServerLevel loads or generates the chunk fully, which is what
                // makes this loop slow and why it is timed.
                LevelChunk chunk = level.getChunk(cx, cz);
                chunks++;
                // Each chunk is scanned from y -60 to 128 in world coordinates, 16 by 16 columns
                // each.
                for (int y = -60; y <= 128; y++) {
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            var block = chunk.getBlockState(
                                    new BlockPos(cx * 16 + x, y, cz * 16 + z)).getBlock();
                            // Stone and deepslate variants of each ore are added under one name.
                            if (block == ModBlocks.SILIKA_ORE.get()) counts.merge("Silika", 1, Integer::sum);
                            else if (block == ModBlocks.TITANIT_ORE.get()
                                    || block == ModBlocks.DEEPSLATE_TITANIT_ORE.get()) counts.merge("Titanit", 1, Integer::sum);
                            else if (block == ModBlocks.VOLTIT_ORE.get()
                                    || block == ModBlocks.DEEPSLATE_VOLTIT_ORE.get()) counts.merge("Voltit", 1, Integer::sum);
                            else if (block == ModBlocks.QUANTIT_ORE.get()
                                    || block == ModBlocks.DEEPSLATE_QUANTIT_ORE.get()) counts.merge("Quantit", 1, Integer::sum);
                        }
                    }
                }
            }
        }
        long ns = System.nanoTime() - t0;
        StringBuilder sb = new StringBuilder();
        boolean allThere = true;
        for (var e : counts.entrySet()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(e.getKey()).append(" ").append(e.getValue());
            // One ore with count 0 fails the whole check.
            if (e.getValue() == 0) allThere = false;
        }
        out.add("Erz-Test: " + chunks + " frische Chunks erzeugt (" + ms(ns) + " ms)");
        out.add("Erz-Test: " + sb + " Bloecke gefunden "
                + (allThere ? "(richtig)" : "(mindestens ein Erz fehlt - falsch!)"));
        // Average ore blocks per chunk with one decimal; Locale.ROOT gives a dot as the decimal
        // mark.
        out.add("Erz-Test: das sind pro Chunk rund "
                + String.format(Locale.ROOT, "%.1f",
                counts.values().stream().mapToInt(Integer::intValue).sum() / (double) chunks)
                + " Erzbloecke");
        return out;
    }

    /** Netz-Trennung: Kabel raus -> zwei Netze, jedes fuer sich offline; Kabel rein -> wieder eins mit allen Items. */
    private static List<String> splitTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // The layout sits three blocks below the bench origin: controller, three cables at x 1 to
        // 3, and a rack at x 4 with the middle cable at x 2.
        BlockPos ctrl = base.offset(0, -3, 0);
        BlockPos middle = ctrl.offset(2, 0, 0);
        BlockPos rack = ctrl.offset(4, 0, 0);

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        for (int x = 1; x <= 3; x++) {
            // placeCable looks up the block entity right after placing each cable.
            placeCable(level, ctrl.offset(x, 0, 0));
        }
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        // A null network ends the test, leaving the placed blocks in place.
        StorageNetwork whole = NetworkManager.networkAt(level, ctrl);
        if (whole == null) {
            out.add("Trenn-Test: kein Netz entstanden");
            return out;
        }
        tickControllers(level, whole);

        var key = de.dratalix.quantumstorage.api.storage.StorageKey
                .fromStack(new ItemStack(net.minecraft.world.item.Items.STONE));
        whole.insert(new ItemStack(net.minecraft.world.item.Items.STONE, 64));
        long stored = whole.getAmount(key);

        // Removing the middle cable must create two separate networks found from the two ends.
        level.setBlock(middle, Blocks.AIR.defaultBlockState(), 2);
        StorageNetwork ctrlSide = NetworkManager.networkAt(level, ctrl);
        StorageNetwork rackSide = NetworkManager.networkAt(level, rack);
        boolean reallySplit = ctrlSide != null && rackSide != null
                && ctrlSide != rackSide;
        out.add("Trenn-Test: " + stored + " Items eingelagert, dann Kabel in der Mitte weg"
                + " -> " + (reallySplit ? "zwei getrennte Netze" : "immer noch ein Netz (falsch!)"));
        // The controller side must see no items, since they sit in the rack, and the rack side
        // must have no controller and be offline.
        out.add("Trenn-Test: Controller-Seite sieht "
                + (ctrlSide == null ? -1 : ctrlSide.getAmount(key)) + " Items (erwartet 0), "
                + "Rack-Seite hat " + (rackSide == null ? -1 : rackSide.getControllerCount())
                + " Controller (erwartet 0) und ist "
                + (rackSide != null && rackSide.isOnline() ? "ONLINE (falsch!)" : "offline (richtig)"));

        // Putting the cable back must make both ends resolve to the same network object and show
        // the stored amount again.
        placeCable(level, middle);
        StorageNetwork merged = NetworkManager.networkAt(level, ctrl);
        StorageNetwork mergedFromRack = NetworkManager.networkAt(level, rack);
        boolean oneAgain = merged != null && merged == mergedFromRack;
        long back = merged == null ? -1 : merged.getAmount(key);
        out.add("Trenn-Test: Kabel zurueckgesetzt -> "
                + (oneAgain ? "wieder ein Netz" : "immer noch getrennt (falsch!)")
                + ", sichtbarer Bestand " + back + " von " + stored
                + " " + (oneAgain && back == stored ? "(richtig)" : "(falsch!)"));

        // The loop runs x 1 to 4, so it also removes the rack.
        level.setBlock(ctrl, Blocks.AIR.defaultBlockState(), 2);
        for (int x = 1; x <= 4; x++) {
            level.setBlock(ctrl.offset(x, 0, 0), Blocks.AIR.defaultBlockState(), 2);
        }
        return out;
    }

    private static void placeCable(ServerLevel level, BlockPos pos) {
        // Places a default quantum cable with flag 2; used by graphTest and splitTest.
        level.setBlock(pos, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        // Block-Entity gleich anlegen lassen.
        level.getBlockEntity(pos);
    }

    /** Sucht ab der Wuerfelmitte nach einem Kabel im Inneren. */
    private static BlockPos findInnerCable(ServerLevel level, BlockPos base) {
        // Starts at the cube centre and tries up to eight positions along +x while still inside
        // the cube, skipping racks; for example cubeSide 13 gives mid 6 and tries x 6 to 12. With
        // cubeSide 1 mid becomes 1, the loop does not run and null is returned.
        int mid = Math.max(1, cubeSide / 2);
        for (int d = 0; d < 8 && mid + d < cubeSide; d++) {
            BlockPos pos = base.offset(mid + d, mid, mid);
            if (level.getBlockState(pos).is(ModBlocks.QUANTUM_CABLE.get())) return pos;
        }
        return null;
    }

    /** Laesst den Bus einmal ticken. */
    private static void tickBus(ServerLevel level, BlockPos pos) {
        // Does nothing when no bus block entity is found, for example after the bus was removed.
        if (level.getBlockEntity(pos) instanceof BusBlockEntity bus) {
            BusBlockEntity.serverTick(level, pos, level.getBlockState(pos), bus);
        }
    }

    private static void clearFurnace(net.neoforged.neoforge.items.IItemHandler h) {
        // A null handler is ignored; otherwise up to 64 items are pulled from each slot and thrown
        // away.
        if (h == null) return;
        for (int i = 0; i < h.getSlots(); i++) {
            h.extractItem(i, 64, false);
        }
    }

    /** Steckt die Karte in den ersten freien Upgrade-Platz des Busses. */
    private static boolean putCard(BusBlockEntity bus, ItemStack card) {
        // Fills the first empty upgrade slot and returns true; returns false when every slot is
        // taken, which is how tests detect a tier's slot limit.
        var up = bus.getUpgradeContainer();
        for (int i = 0; i < up.getContainerSize(); i++) {
            if (up.getItem(i).isEmpty()) {
                up.setItem(i, card);
                return true;
            }
        }
        return false;
    }

    private static int countIn(net.neoforged.neoforge.items.IItemHandler handler, Item item) {
        // Returns -1 for a null handler so a missing inventory differs from an empty one;
        // otherwise sums the counts of matching stacks over all slots.
        if (handler == null) return -1;
        int n = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /** Sicherheit: Gastrechte, Besitzer und Speichern eines Sicherheitsterminals an einem Controller. */
    private static List<String> securityTest(ServerLevel level, BlockPos base) {
        // Tests the security terminal: without it everyone may do everything, with it guests may
        // insert and extract but not configure, switches toggle rights, the network follows the
        // terminal, the owner may do everything, ownership is fixed once set, rights survive save
        // and load, and removing the terminal opens the network again.
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-160, 0, 0);
        // The terminal sits north of the controller.
        BlockPos wache = ctrl.north();

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        net.minecraft.world.entity.player.Player fake = net.neoforged.neoforge.common.util
                .FakePlayerFactory.getMinecraft(level);
        // Rights are bit values: 1 insert, 2 extract and 8 configure, matching the calls below.
        final int EINLAGERN = 1;
        final int ENTNEHMEN = 2;
        final int EINSTELLEN = 8;

        // 1) Ohne Terminal: alle Schranken sind offen.
        boolean offen = Sicherheit.darf(level, ctrl, fake, EINSTELLEN)
                && Sicherheit.darf(level, ctrl, fake, ENTNEHMEN);
        // Checks through Sicherheit.darf at the controller while no terminal exists.
        out.add("Sicherheit: ohne Terminal darf jeder alles=" + offen
                + " " + (offen ? "(richtig)" : "(falsch!)"));

        // 2) Terminal daneben: Gaeste rein/raus, nichts einstellen.
        level.setBlock(wache, ModBlocks.SECURITY_TERMINAL.get().defaultBlockState(), 2);
        // The terminal is placed first; the guest check below then reads its default rights.
        if (!(level.getBlockEntity(wache)
                instanceof de.dratalix.quantumstorage.block.entity
                .SecurityTerminalBlockEntity be)) {
            out.add("Sicherheit: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, wache);
            return out;
        }
        // Guests must be allowed to insert and extract but not to configure.
        boolean gast = be.darf(fake, EINLAGERN) && be.darf(fake, ENTNEHMEN)
                && !be.darf(fake, EINSTELLEN);
        out.add("Sicherheit: Gaeste duerfen \"" + Rechte.liste(be.getGastRechte())
                + "\", aber nicht einstellen=" + gast + " " + (gast ? "(richtig)" : "(falsch!)"));

        // 3) Schalter wirkt in beide Richtungen.
        be.schalte(EINSTELLEN);
        // schalte flips one right: configure turns on, and extract, which was on, turns off.
        boolean an = be.darf(fake, EINSTELLEN);
        be.schalte(ENTNEHMEN);
        boolean aus = !be.darf(fake, ENTNEHMEN);
        out.add("Sicherheit: Einstellen angeschaltet=" + an + ", Entnehmen abgeschaltet=" + aus
                + " " + (an && aus ? "(richtig)" : "(falsch!)"));

        // 4) Das Netz folgt dem Terminal.
        boolean netzFolgt = !Sicherheit.darf(level, ctrl, fake, ENTNEHMEN);
        // After the switch, the network query must refuse extract for the fake player.
        out.add("Sicherheit: das Netz weist Entnehmen jetzt ab=" + netzFolgt
                + " " + (netzFolgt ? "(richtig)" : "(falsch!)"));

        // 5) Besitzer darf immer - auch was der Gast nicht darf.
        be.setBesitzer(fake);
        // Once set as owner, the fake player may extract and configure even though guests may not
        // extract.
        boolean besitzer = be.darf(fake, ENTNEHMEN) && be.darf(fake, EINSTELLEN)
                && be.istBesitzer(fake);
        out.add("Sicherheit: der Besitzer darf alles, auch Abgeschaltetes=" + besitzer
                + " (Besitzer: " + be.getBesitzerName() + ") " + (besitzer ? "(richtig)" : "(falsch!)"));

        // 6) Besitz ist fest - ein gesetzter Besitzer wird nicht ueberschrieben.
        String vorher = be.getBesitzerName();
        be.setBesitzer(null); // darf nichts aendern
        // Comparing the owner name before and after shows that setBesitzer(null) left the owner
        // unchanged.
        boolean fest = be.getBesitzerName().equals(vorher);
        out.add("Sicherheit: der Besitz wechselt nicht von allein=" + fest
                + " " + (fest ? "(richtig)" : "(falsch!)"));

        // 7) Rechte und Besitzer ueberleben Speichern und Laden.
        RegistryAccess reg = level.registryAccess();
        // The guest rights are saved, one right is changed, and the saved data is loaded back;
        // rights and owner must match the saved state.
        CompoundTag gespeichert = be.saveWithoutMetadata(reg);
        int warRechte = be.getGastRechte();
        be.schalte(EINLAGERN);
        be.loadWithComponents(gespeichert, reg);
        boolean rund = be.getGastRechte() == warRechte && be.istBesitzer(fake);
        out.add("Sicherheit: Rechte und Besitzer ueberleben Speichern und Laden=" + rund
                + " " + (rund ? "(richtig)" : "(falsch!)"));

        // 8) Abgebaut: das Netz geht wieder auf.
        level.setBlock(wache, Blocks.AIR.defaultBlockState(), 2);
        // With the terminal removed, extract must be allowed through the network again.
        boolean wiederOffen = Sicherheit.darf(level, ctrl, fake, ENTNEHMEN);
        out.add("Sicherheit: nach dem Abbau ist das Netz wieder offen=" + wiederOffen
                + " " + (wiederOffen ? "(richtig)" : "(falsch!)"));

        clearBusTest(level, ctrl, wache);
        return out;
    }

    /** Erzhaeufigkeiten: jede Sorte haengt an ihrer Config-Zahl. */
    private static List<String> oreConfigTest(ServerLevel level, BlockPos base) {
        // For each ore name, the placed feature "tq_storage:ore_<name>" must exist, must include
        // an OreCountPlacement modifier, and the config must return a positive count. An unknown
        // name must return the default passed in, 7.
        List<String> out = new ArrayList<>();
        String[] erze = {"silika", "titanit", "voltit", "quantit"};
        // registryOrThrow throws if the placed-feature registry itself is absent; a single absent
        // entry is reported and skipped instead.
        var registry = level.registryAccess()
                .registryOrThrow(Registries.PLACED_FEATURE);
        for (String erz : erze) {
            var id = ResourceLocation.fromNamespaceAndPath("tq_storage", "ore_" + erz);
            var feature = registry.get(id);
            if (feature == null) {
                out.add("Erzhaeufigkeit: " + erz + " - Eintrag fehlt ganz (falsch!)");
                continue;
            }
            boolean unser = feature.placement().stream()
                    .anyMatch(m -> m instanceof OreCountPlacement);
            // The default -1 makes an unconfigured ore fail the positive check.
            int aus = QuantumStorageConfig.oreCount(erz, -1);
            out.add("Erzhaeufigkeit: " + erz + " haengt an der Config=" + unser
                    + ", Wert " + aus + " " + (unser && aus > 0 ? "(richtig)" : "(falsch!)"));
        }
        // Ein fremder Name bleibt harmlos beim Standard.
        int unbekannt = QuantumStorageConfig.oreCount("gibtsnicht", 7);
        out.add("Erzhaeufigkeit: unbekannter Name faellt auf den Standard zurueck="
                + (unbekannt == 7) + " " + (unbekannt == 7 ? "(richtig)" : "(falsch!)"));
        return out;
    }


    /**
     * Test fuer Saug- und Formungsebene. Die Saugebene muss ins Netz
     * ziehen (ohne Filter alles, mit Filter nur Treffer), die
     * Formungsebene muss aus dem Netz setzen bzw. auswerfen.
     */
    private static List<String> planeTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Layout at (-102,0,0): controller with a rack above, cable east, suction plane east of
        // the cable facing east, air in front of it; formation plane west of the controller facing
        // west, with air in front.
        BlockPos ctrl = base.offset(-102, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos kabel = ctrl.east();
        BlockPos saug = kabel.east();     // Saugebene zeigt nach Osten
        BlockPos luft = saug.east();      // hier entsteht die Ware
        BlockPos form = ctrl.west();      // Formungsebene zeigt nach Westen
        BlockPos platz = form.west();     // hier soll sie hinsetzen

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(kabel, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(saug, ModBlocks.SUCTION_PLANE_T5.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.EAST), 2);
        level.setBlock(form, ModBlocks.FORMATION_PLANE_T5.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.WEST), 2);
        // Both working positions are set to air so earlier blocks cannot disturb the checks.
        level.setBlock(luft, Blocks.AIR.defaultBlockState(), 2);
        level.setBlock(platz, Blocks.AIR.defaultBlockState(), 2);
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        // The network is rebuilt after placement so both planes are part of it.
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        if (net == null || !(level.getBlockEntity(saug) instanceof SuctionPlaneBlockEntity saugEbene)
                || !(level.getBlockEntity(form) instanceof FormationPlaneBlockEntity formEbene)) {
            out.add("Ebenen: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, kabel, saug, form);
            return out;
        }
        tickControllers(level, net);
        StorageKey steinSchluessel = StorageKey.fromStack(new ItemStack(Items.STONE));

        // --- Saugebene ---
        ItemEntity drop = new ItemEntity(level, luft.getX() + 0.5, luft.getY() + 0.5,
                luft.getZ() + 0.5, new ItemStack(Items.STONE, 32));
        // The dropped stack has no motion, so it stays at the position in front of the plane.
        drop.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(drop);
        for (int i = 0; i < 20; i++) {
            // The suction plane is ticked through BusBlockEntity.serverTick; after 20 ticks all 32
            // stone must be in the network and the entity gone.
            BusBlockEntity.serverTick(level, saug, level.getBlockState(saug), saugEbene);
        }
        long imNetz = net.getAmount(steinSchluessel);
        boolean gezogen = imNetz == 32 && !drop.isAlive();
        out.add("Saugebene: 32 Stein vor ihr -> " + imNetz + " im Netz, Drop weg="
                + !drop.isAlive() + " " + (gezogen ? "(richtig)" : "(falsch!)"));

        // mit Filter auf Stein: Erde bleibt liegen
        saugEbene.setFilterSlot(0, new ItemStack(Items.STONE), 0);
        // A dirt stack is dropped after the stone filter is set; it must stay alive and the
        // network must have no dirt.
        ItemEntity fremd = new ItemEntity(level, luft.getX() + 0.5, luft.getY() + 0.5,
                luft.getZ() + 0.5, new ItemStack(Items.DIRT, 8));
        fremd.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(fremd);
        for (int i = 0; i < 20; i++) {
            BusBlockEntity.serverTick(level, saug, level.getBlockState(saug), saugEbene);
        }
        boolean filterOk = fremd.isAlive()
                && net.getAmount(StorageKey.fromStack(new ItemStack(Items.DIRT))) == 0;
        out.add("Saugebene: mit Filter auf Stein bleibt Erde liegen=" + filterOk + " "
                + (filterOk ? "(richtig)" : "(falsch!)"));
        fremd.discard();
        // Filters are cleared so the next parts start without them.
        saugEbene.clearFilters();

        // --- Formungsebene ---
        for (int i = 0; i < 20; i++) {
            // Without a filter, 20 ticks of the formation plane must place nothing and leave 32
            // stone.
            BusBlockEntity.serverTick(level, form, level.getBlockState(form), formEbene);
        }
        boolean stillOhneFilter = level.getBlockState(platz).isAir()
                && net.getAmount(steinSchluessel) == 32;
        out.add("Formungsebene: ohne Filter gibt sie nichts ab=" + stillOhneFilter + " "
                + (stillOhneFilter ? "(richtig)" : "(falsch!)"));

        // With a stone filter, one stone must be placed in front of it; the position is then
        // taken, so only one leaves the network, leaving 31.
        formEbene.setFilterSlot(0, new ItemStack(Items.STONE), 0);
        for (int i = 0; i < 20; i++) {
            BusBlockEntity.serverTick(level, form, level.getBlockState(form), formEbene);
        }
        long nachSetzen = net.getAmount(steinSchluessel);
        boolean gesetzt = level.getBlockState(platz).is(Blocks.STONE) && nachSetzen == 31;
        out.add("Formungsebene: freier Platz -> ein Stein gesetzt, noch "
                + nachSetzen + " im Netz (erwartet 31) " + (gesetzt ? "(richtig)" : "(falsch!)"));

        // Platz wieder freimachen: sie muss den naechsten Stein setzen
        level.setBlock(platz, Blocks.AIR.defaultBlockState(), 2);
        // After clearing the position, five ticks must place the next stone, leaving 30.
        for (int i = 0; i < 5; i++) {
            BusBlockEntity.serverTick(level, form, level.getBlockState(form), formEbene);
        }
        boolean nachgesetzt = level.getBlockState(platz).is(Blocks.STONE)
                && net.getAmount(steinSchluessel) == 30;
        out.add("Formungsebene: Platz wieder frei -> naechster Stein, noch "
                + net.getAmount(steinSchluessel) + " im Netz (erwartet 30) "
                + (nachgesetzt ? "(richtig)" : "(falsch!)"));

        // Barren lassen sich nicht setzen: sie wirft genau einen Stapel aus
        formEbene.clearFilters();
        level.setBlock(platz, Blocks.AIR.defaultBlockState(), 2);
        // 128 ingots are stored; an ingot cannot be placed as a block, so the plane must throw one
        // stack of 64, leaving 64.
        net.insert(new ItemStack(Items.IRON_INGOT, 64));
        net.insert(new ItemStack(Items.IRON_INGOT, 64));
        StorageKey barren = StorageKey.fromStack(new ItemStack(Items.IRON_INGOT));
        formEbene.setFilterSlot(0, new ItemStack(Items.IRON_INGOT), 0);
        for (int i = 0; i < 20; i++) {
            BusBlockEntity.serverTick(level, form, level.getBlockState(form), formEbene);
        }
        // The search box is the block in front grown by half a block on each side.
        List<ItemEntity> liegen = level.getEntitiesOfClass(ItemEntity.class,
                new AABB(platz).inflate(0.5));
        boolean einStapel = liegen.size() == 1 && net.getAmount(barren) == 64;
        out.add("Formungsebene: Barren -> " + liegen.size() + " Stapel geworfen, noch "
                + net.getAmount(barren) + " im Netz (erwartet 1 Stapel und 64) "
                + (einStapel ? "(richtig)" : "(falsch!)"));
        // Thrown stacks are removed; five more ticks must throw another.
        for (ItemEntity e : liegen) {
            e.discard();
        }
        for (int i = 0; i < 5; i++) {
            BusBlockEntity.serverTick(level, form, level.getBlockState(form), formEbene);
        }
        List<ItemEntity> nachschub = level.getEntitiesOfClass(ItemEntity.class,
                new AABB(platz).inflate(0.5));
        boolean legtNach = !nachschub.isEmpty();
        out.add("Formungsebene: nach dem Abraeumen legt sie nach=" + legtNach + " "
                + (legtNach ? "(richtig)" : "(falsch!)"));
        for (ItemEntity e : nachschub) {
            e.discard();
        }
        // Filters are cleared before the plane is removed.
        formEbene.clearFilters();

        level.setBlock(platz, Blocks.AIR.defaultBlockState(), 2);
        clearBusTest(level, ctrl, rack, kabel, saug, form);
        return out;
    }

    /**
     * Fluid-Busse: der Importbus holt aus dem angrenzenden Tank ins Netz,
     * der Exportbus schiebt nur mit Eimer-Filter in den Zieltank, und ein
     * Lava-Filter am Importbus laesst Wasser stehen.
     */
    private static List<String> fluidBusTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Layout at (-108,0,0): controller with rack above; cable north and a T5 tank north of it
        // as the network fluid store; fluid import bus east facing a source tank; fluid export bus
        // west facing a target tank.
        BlockPos ctrl = base.offset(-108, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos kabel = ctrl.north();
        BlockPos netzTank = kabel.north();
        BlockPos impBus = ctrl.east();       // Blickrichtung Osten
        BlockPos quelle = impBus.east();
        BlockPos expBus = ctrl.west();       // Blickrichtung Westen
        BlockPos senke = expBus.west();

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(kabel, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(netzTank, ModBlocks.QUANTUM_TANK_T5.get().defaultBlockState(), 2);
        level.setBlock(impBus, ModBlocks.FLUID_IMPORT_BUS_T5.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.EAST), 2);
        level.setBlock(expBus, ModBlocks.FLUID_EXPORT_BUS_T5.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.WEST), 2);
        level.setBlock(quelle, ModBlocks.QUANTUM_TANK_T5.get().defaultBlockState(), 2);
        level.setBlock(senke, ModBlocks.QUANTUM_TANK_T5.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        // The two outer tanks and both bus entities must exist; otherwise the test ends after
        // cleanup.
        if (net == null
                || !(level.getBlockEntity(quelle) instanceof TankBlockEntity quellTank)
                || !(level.getBlockEntity(senke) instanceof TankBlockEntity senkTank)
                || !(level.getBlockEntity(impBus) instanceof FluidImportBusBlockEntity imp)
                || !(level.getBlockEntity(expBus) instanceof FluidExportBusBlockEntity exp)) {
            out.add("Fluid-Busse: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, kabel, netzTank, impBus, quelle, expBus, senke);
            return out;
        }
        tickControllers(level, net);
        FluidKey wasser = FluidKey.fromStack(new FluidStack(Fluids.WATER, 1));

        // Importbus: Quelltank leer machen, Netzspeicher muss 4000 mB haben
        if (!(level.getBlockEntity(netzTank) instanceof TankBlockEntity lager)) {
            out.add("Fluid-Busse: Netzspeicher nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, kabel, netzTank, impBus, quelle, expBus, senke);
            return out;
        }
        // The source tank gets 4000 mB water; 20 import ticks must empty it and fill the network
        // tank to 4000.
        quellTank.getFluidTank().fill(new FluidStack(Fluids.WATER, 4000),
                IFluidHandler.FluidAction.EXECUTE);
        for (int i = 0; i < 20; i++) {
            BusBlockEntity.serverTick(level, impBus, level.getBlockState(impBus), imp);
        }
        boolean geholt = quellTank.getFluidTank().isEmpty()
                && lager.getFluidTank().getFluidAmount() == 4000;
        out.add("Fluid-Import: 4000 mB -> Quelltank " + quellTank.getFluidTank().getFluidAmount()
                + " mB, Netzspeicher " + lager.getFluidTank().getFluidAmount()
                + " mB (erwartet 0 und 4000) " + (geholt ? "(richtig)" : "(falsch!)"));
        // The network total must match the network tank, showing the outer tanks are not counted.
        boolean bilanz = net.getFluidAmount(wasser) == 4000;
        out.add("Fluid-Import: Netz zaehlt insgesamt " + net.getFluidAmount(wasser)
                + " mB (erwartet 4000) " + (bilanz ? "(richtig)" : "(falsch!)"));

        // Exportbus ohne Filter: schiebt gar nichts
        for (int i = 0; i < 20; i++) {
            // Without a filter the export bus must move nothing.
            BusBlockEntity.serverTick(level, expBus, level.getBlockState(expBus), exp);
        }
        boolean stillOhneFilter = senkTank.getFluidTank().isEmpty();
        out.add("Fluid-Export: ohne Filter schiebt er nichts=" + stillOhneFilter + " "
                + (stillOhneFilter ? "(richtig)" : "(falsch!)"));

        // mit Wassereimer-Filter: Zieltank fuellen, Netzspeicher leer
        exp.setFilterSlot(0, new ItemStack(Items.WATER_BUCKET), 0);
        for (int i = 0; i < 20; i++) {
            BusBlockEntity.serverTick(level, expBus, level.getBlockState(expBus), exp);
        }
        int inSenke = senkTank.getFluidTank().getFluidAmount();
        boolean geschoben = inSenke == 4000 && lager.getFluidTank().isEmpty();
        out.add("Fluid-Export: mit Wassereimer als Filter -> Zieltank " + inSenke
                + " mB, Netzspeicher " + lager.getFluidTank().getFluidAmount()
                + " mB (erwartet 4000 und 0) " + (geschoben ? "(richtig)" : "(falsch!)"));
        // The filter stack must still be a water bucket afterwards, so it is used only as a
        // marker.
        boolean geistBleibt = exp.filterAt(0).is(Items.WATER_BUCKET);
        out.add("Fluid-Export: der Filtereimer bleibt liegen=" + geistBleibt + " "
                + (geistBleibt ? "(richtig)" : "(falsch!)"));

        // Importbus mit falschem Filter: importiert nichts, Quelltank bleibt bei 1000 mB
        quellTank.getFluidTank().fill(new FluidStack(Fluids.WATER, 1000),
                IFluidHandler.FluidAction.EXECUTE);
        // The source gets 1000 mB water while the import bus is filtered to lava; it must stay at
        // 1000.
        imp.setFilterSlot(0, new ItemStack(Items.LAVA_BUCKET), 0);
        for (int i = 0; i < 20; i++) {
            BusBlockEntity.serverTick(level, impBus, level.getBlockState(impBus), imp);
        }
        boolean falschesBleibt = quellTank.getFluidTank().getFluidAmount() == 1000;
        out.add("Fluid-Import: Filter auf Lava laesst Wasser stehen="
                + falschesBleibt + " " + (falschesBleibt ? "(richtig)" : "(falsch!)"));

        // Filters are cleared before the buses are removed.
        exp.clearFilters();
        imp.clearFilters();
        clearBusTest(level, ctrl, rack, kabel, netzTank, impBus, quelle, expBus, senke);
        return out;
    }

    /**
     * Leerlauf-Kosten je Block und Tick. An einer Reihe von 100 Kabeln
     * haengen je 100 Importbusse, Saugebenen (oben) und Fluid-Importbusse
     * (unten).
     */
    private static List<String> idleLoadTest(ServerLevel level, BlockPos base) {
        // Times idle ticks of three bus kinds with nothing to do: 100 import buses facing empty
        // space, 100 suction planes and 100 fluid import buses, each hanging on one of 100 cables
        // east of a controller. The planes and fluid buses may each cost at most 1.5 times an
        // import bus.
        List<String> out = new ArrayList<>();
        int ANZAHL = 100;
        int TICKS = 100;
        BlockPos ctrl = base.offset(-130, 0, 0);
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        List<BlockPos> kabel = new ArrayList<>();
        List<BlockPos> ebenen = new ArrayList<>();
        List<BlockPos> fluid = new ArrayList<>();
        List<BlockPos> normale = new ArrayList<>();
        // Cable i stands at east i + 1, with a plane above facing up, a fluid import bus below
        // facing down, and an import bus north facing north.
        for (int i = 0; i < ANZAHL; i++) {
            BlockPos k = ctrl.east(i + 1);
            kabel.add(k);
            level.setBlock(k, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
            BlockPos oben = k.above();           // Saugebene nach oben
            ebenen.add(oben);
            level.setBlock(oben, ModBlocks.SUCTION_PLANE_T5.get().defaultBlockState()
                    .setValue(BusBlock.FACING, Direction.UP), 2);
            BlockPos unten = k.below();          // Fluid-Import nach unten
            fluid.add(unten);
            level.setBlock(unten, ModBlocks.FLUID_IMPORT_BUS_T5.get().defaultBlockState()
                    .setValue(BusBlock.FACING, Direction.DOWN), 2);
            BlockPos nord = k.north();           // normaler Importbus, ins Leere
            normale.add(nord);
            level.setBlock(nord, ModBlocks.IMPORT_BUS_T5.get().defaultBlockState()
                    .setValue(BusBlock.FACING, Direction.NORTH), 2);
        }
        // The network is rebuilt once after all 400 blocks are placed.
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork netz = NetworkManager.networkAt(level, ctrl);
        if (netz == null) {
            out.add("Leerlauf-Test: kein Netz entstanden (falsch!)");
            raeumeAuf(level, ctrl, kabel, ebenen, fluid, normale);
            return out;
        }
        tickControllers(level, netz);

        // Aufwaermen, danach je Gruppe messen
        for (int runde = 0; runde < 20; runde++) {
            // Twenty warm-up rounds run before timing so the first ticks do not skew the
            // measurement.
            tickAlle(level, normale);
            tickAlle(level, ebenen);
            tickAlle(level, fluid);
        }
        // Each group is timed on its own for TICKS rounds.
        long normalNs = messe(level, normale, TICKS);
        long ebeneNs = messe(level, ebenen, TICKS);
        long fluidNs = messe(level, fluid, TICKS);
        // 100 blocks times 100 ticks gives 10000 block-ticks to divide each total by.
        long proTick = (long) ANZAHL * TICKS;
        out.add("Leerlauf je Block und Tick - Import-Bus: " + ns(normalNs / proTick)
                + ", Saugebene: " + ns(ebeneNs / proTick) + ", Fluid-Import: " + ns(fluidNs / proTick));
        // normalNs * 3 / 2 in long arithmetic means 1.5 times the import-bus time.
        boolean ebeneOk = ebeneNs <= normalNs * 3 / 2;
        boolean fluidOk = fluidNs <= normalNs * 3 / 2;
        out.add("Leerlauf: Saugebene kostet hoechstens anderthalb Import-Busse="
                + ebeneOk + " " + (ebeneOk ? "(richtig)" : "(falsch!)"));
        out.add("Leerlauf: Fluid-Bus kostet hoechstens anderthalb Import-Busse="
                + fluidOk + " " + (fluidOk ? "(richtig)" : "(falsch!)"));
        // Nanoseconds per tick for the 200 planes and fluid buses together; 1 % of a 50 ms tick is
        // 500000 ns, so for example 250000 ns prints "0,50" with the German decimal comma.
        long proTickAlle = (ebeneNs + fluidNs) / TICKS;
        out.add("Leerlauf: " + (ANZAHL * 2) + " neue Bloecke kosten zusammen "
                + ns(proTickAlle) + " von 50 ms je Tick ("
                + String.format(Locale.GERMANY, "%.2f", proTickAlle / 500000.0) + " Prozent)");

        raeumeAuf(level, ctrl, kabel, ebenen, fluid, normale);
        return out;
    }

    private static void tickAlle(ServerLevel level, List<BlockPos> wo) {
        // Ticks only positions holding a bus block entity; planes and fluid buses are ticked here
        // through BusBlockEntity.serverTick too.
        for (BlockPos pos : wo) {
            if (level.getBlockEntity(pos) instanceof BusBlockEntity bus) {
                BusBlockEntity.serverTick(level, pos, level.getBlockState(pos), bus);
            }
        }
    }

    private static long messe(ServerLevel level, List<BlockPos> wo, int ticks) {
        // Wall-clock time of ticking the whole list the given number of times.
        long t0 = System.nanoTime();
        for (int t = 0; t < ticks; t++) {
            tickAlle(level, wo);
        }
        return System.nanoTime() - t0;
    }

    @SafeVarargs
    private static void raeumeAuf(ServerLevel level, BlockPos ctrl, List<BlockPos>... listen) {
        // Removes the controller first, then every position in each list.
        level.setBlock(ctrl, Blocks.AIR.defaultBlockState(), 2);
        for (List<BlockPos> liste : listen) {
            for (BlockPos pos : liste) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            }
        }
    }

    private static String ns(long nanos) {
        // Values under 1000 ns print as whole nanoseconds; larger ones as microseconds with one
        // decimal and a German comma, for example 1530 prints "1,5 us".
        return nanos < 1000 ? nanos + " ns"
                : String.format(Locale.GERMANY, "%.1f us", nanos / 1000.0);
    }


    /** Die Schnittstelle: Durchreichen ins Netz, Vorgaben auffuellen, Ergebnisse ins Netz. */
    private static List<String> interfaceTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Layout at (-114,0,0): controller, rack above, cable east, and the interface east of the
        // cable.
        BlockPos ctrl = base.offset(-114, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos kabel = ctrl.east();
        BlockPos schnitt = kabel.east();

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(kabel, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(schnitt, ModBlocks.INTERFACE.get().defaultBlockState(), 2);
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        // The network is rebuilt so the interface is part of it.
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork netz = NetworkManager.networkAt(level, ctrl);
        if (netz == null || !(level.getBlockEntity(schnitt) instanceof InterfaceBlockEntity ifc)) {
            out.add("Schnittstelle: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, kabel, schnitt);
            return out;
        }
        tickControllers(level, netz);

        // A machine on the north face must see a nine-slot inventory; without it the test stops
        // after cleanup.
        IItemHandler vonAussen = level.getCapability(Capabilities.ItemHandler.BLOCK, schnitt, Direction.NORTH);
        out.add("Schnittstelle: eine Maschine sieht ein Inventar mit "
                + (vonAussen == null ? "0" : vonAussen.getSlots()) + " Faechern (erwartet 9) "
                + (vonAussen != null && vonAussen.getSlots() == 9 ? "(richtig)" : "(falsch!)"));
        if (vonAussen == null) {
            clearBusTest(level, ctrl, rack, kabel, schnitt);
            return out;
        }
        StorageKey stein = StorageKey.fromStack(new ItemStack(Items.STONE));
        StorageKey kohle = StorageKey.fromStack(new ItemStack(Items.COAL));

        // 1) Ohne Vorgabe: hineingelegte Items wandern ins Netz, das Fach ist danach wieder leer.
        vonAussen.insertItem(0, new ItemStack(Items.STONE, 40), false);
        // Without a target, abgleichen must move the 40 stone from slot 0 into the network and
        // leave the slot empty.
        ifc.abgleichen();
        boolean durchgereicht = netz.getAmount(stein) == 40L && vonAussen.getStackInSlot(0).isEmpty();
        out.add("Schnittstelle: ohne Vorgabe wandern 40 Stein ins Netz, Fach wieder leer="
                + durchgereicht + " (Netz: " + netz.getAmount(stein) + ") "
                + (durchgereicht ? "(richtig)" : "(falsch!)"));

        // 2) Mit Vorgabe: der Vorrat im Netz wird bis zur Vorgabe ins Fach ergänzt.
        netz.insert(new ItemStack(Items.COAL, 64));
        // A target of 16 coal in slot 0 must pull 16 out of the 64 stored, leaving 48 in the
        // network.
        ifc.setVorgabe(0, new ItemStack(Items.COAL, 16));
        ifc.abgleichen();
        int liegtDa = 0;
        // Coal is summed over all nine slots in case it is not in slot 0.
        for (int i = 0; i < 9; i++) {
            ItemStack drin = vonAussen.getStackInSlot(i);
            if (drin.is(Items.COAL)) liegtDa += drin.getCount();
        }
        boolean gefuellt = liegtDa == 16 && netz.getAmount(kohle) == 48L;
        out.add("Schnittstelle: Vorgabe 16 Kohle -> " + liegtDa + " im Fach, "
                + netz.getAmount(kohle) + " im Netz (erwartet 16 und 48) "
                + (gefuellt ? "(richtig)" : "(falsch!)"));

        // 3) Die Maschine nimmt etwas weg -> der nächste Abgleich legt nach.
        vonAussen.extractItem(0, 10, false);
        // After the machine takes 10, the next abgleichen must top it back up to 16.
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
        // Seven ingots put into slot 4, which has no target, must go into the network while the 16
        // coal stay.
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
        // Flag 2 sets each listed position to air; used as the cleanup for nearly every feature
        // test.
        for (BlockPos pos : positions) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
        }
    }

    /** Leerlauf-Strom: Controller und Kabel ziehen nichts, jedes Gerät kostet seinen Satz. */
    private static List<String> leerlaufStromTest(ServerLevel level, BlockPos base) {
        // Measures a T1 controller's energy use over 100 ticks: alone and with ten cables it must
        // use 0, with one T1 rack exactly the idle rate plus one device rate, and 0 again after
        // the rack is removed.
        List<String> out = new ArrayList<>();
        int TICKS = 100;
        BlockPos ctrl = base.offset(-150, 0, 0);
        List<BlockPos> kabel = new ArrayList<>();
        List<BlockPos> regal = new ArrayList<>();

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T1.get().defaultBlockState(), 2);
        if (!(level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c)) {
            out.add("Leerlauf-Strom: Controller nicht entstanden (falsch!)");
            clearBusTest(level, ctrl);
            return out;
        }

        // 1) Nur der Controller: 0 FE, Netz läuft trotzdem.
        c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        // The network is rebuilt and the controller refilled before every measurement.
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork netz = NetworkManager.networkAt(level, ctrl);
        if (netz == null) {
            out.add("Leerlauf-Strom: kein Netz entstanden (falsch!)");
            clearBusTest(level, ctrl);
            return out;
        }
        int vorher = c.getEnergyStorage().getEnergyStored();
        // Each of the 100 rounds ticks the controller once through tickControllers.
        for (int i = 0; i < TICKS; i++) tickControllers(level, netz);
        int allein = vorher - c.getEnergyStorage().getEnergyStored();
        out.add("Leerlauf-Strom: Controller allein verbraucht in " + TICKS + " Ticks " + allein
                + " FE (erwartet 0), Netz " + (netz.isOnline() ? "ONLINE" : "offline") + " "
                + (allein == 0 && netz.isOnline() ? "(richtig)" : "(falsch!)"));

        // 2) Zehn Kabel: 0 FE, keine Geräte.
        for (int i = 1; i <= 10; i++) {
            BlockPos k = ctrl.east(i);
            kabel.add(k);
            level.setBlock(k, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        }
        NetworkManager.invalidate(level, ctrl);
        // The network is looked up again after each rebuild, since invalidate may replace the
        // object.
        netz = NetworkManager.networkAt(level, ctrl);
        c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        vorher = c.getEnergyStorage().getEnergyStored();
        for (int i = 0; i < TICKS; i++) tickControllers(level, netz);
        int mitKabel = vorher - c.getEnergyStorage().getEnergyStored();
        out.add("Leerlauf-Strom: mit zehn Kabeln " + mitKabel + " FE (erwartet 0), Geraete "
                + netz.getDeviceCount() + ", Anzeige " + drainOf(level, netz) + " FE/t "
                + (mitKabel == 0 && netz.getDeviceCount() == 0 ? "(richtig)" : "(falsch!)"));

        // 3) Ein Regal: genau sein Satz, nicht mehr.
        BlockPos r = kabel.get(0).above();
        // The rack stands on the first cable; it must be the only device.
        regal.add(r);
        level.setBlock(r, ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 2);
        NetworkManager.invalidate(level, ctrl);
        netz = NetworkManager.networkAt(level, ctrl);
        c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        vorher = c.getEnergyStorage().getEnergyStored();
        for (int i = 0; i < TICKS; i++) tickControllers(level, netz);
        int mitRegal = vorher - c.getEnergyStorage().getEnergyStored();
        // Rates are in milli-FE per tick: (idle + devices * T1 device rate) * 100 ticks / 1000;
        // for example 500 milli-FE per device and no idle gives 50 FE over 100 ticks.
        int erwartet = (TierStats.idleMilli() + netz.getDeviceCount() * TierStats.energyPerDeviceMilli(1)) * TICKS / 1000;
        out.add("Leerlauf-Strom: mit einem Regal " + mitRegal + " FE in " + TICKS
                + " Ticks (erwartet " + erwartet + "), Geraete " + netz.getDeviceCount() + " "
                + (mitRegal == erwartet && netz.getDeviceCount() == 1 ? "(richtig)" : "(falsch!)"));

        // 4) Regal abgebaut: wieder 0.
        level.setBlock(r, Blocks.AIR.defaultBlockState(), 2);
        // Rebuilt after removing the rack so the device count drops back to 0.
        NetworkManager.invalidate(level, ctrl);
        netz = NetworkManager.networkAt(level, ctrl);
        c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        vorher = c.getEnergyStorage().getEnergyStored();
        for (int i = 0; i < TICKS; i++) tickControllers(level, netz);
        int wiederLeer = vorher - c.getEnergyStorage().getEnergyStored();
        out.add("Leerlauf-Strom: Regal abgebaut -> wieder " + wiederLeer + " FE (erwartet 0) "
                + (wiederLeer == 0 ? "(richtig)" : "(falsch!)"));
        // Removes the controller, ten cables and the rack position.
        raeumeAuf(level, ctrl, kabel, regal);
        return out;
    }

    /** Über der Obergrenze: das Netz schaltet ab, Einlagern wird abgewiesen. */
    private static List<String> overloadTest(ServerLevel level, BlockPos base) {
        // A T1 controller four blocks west of the bench origin with twelve cables running further
        // west and a T1 rack on each; the network is expected to be over its device limit, stay
        // offline, and refuse inserts.
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-4, 0, 0);
        int racks = 12;

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T1.get().defaultBlockState(), 2);
        for (int i = 1; i <= racks; i++) {
            level.setBlock(ctrl.offset(-i, 0, 0), ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
            level.setBlock(ctrl.offset(-i, 1, 0), ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 2);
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
            // Bench sort 888888 is a one-item probe; count 1 coming back means it was refused.
            boolean rejected = small.insert(benchStack(888888, 1)).getCount() == 1;
            out.add("Ueberlast-Test: Einlagern wird " + (rejected ? "abgewiesen (richtig)" : "durchgelassen (falsch!)"));
        } else {
            out.add("Ueberlast-Test: kein Netz entstanden");
        }

        // Removes the controller and all 24 cable and rack positions.
        level.setBlock(ctrl, Blocks.AIR.defaultBlockState(), 2);
        for (int i = 1; i <= racks; i++) {
            level.setBlock(ctrl.offset(-i, 0, 0), Blocks.AIR.defaultBlockState(), 2);
            level.setBlock(ctrl.offset(-i, 1, 0), Blocks.AIR.defaultBlockState(), 2);
        }
        return out;
    }

    /** Tickt jeden Controller des Netzes einmal. */
    private static void tickControllers(ServerLevel level, StorageNetwork network) {
        // A network can have several controllers; each is ticked once, with its block entity
        // looked up anew every call.
        for (BlockPos pos : network.getControllers()) {
            if (level.getBlockEntity(pos) instanceof ControllerBlockEntity ctrl) {
                ControllerBlockEntity.serverTick(level, pos, level.getBlockState(pos), ctrl);
            }
        }
    }

    private static String drainOf(ServerLevel level, StorageNetwork network) {
        // Returns the drain description of the first controller that has a block entity, or "?"
        // when none has.
        for (BlockPos pos : network.getControllers()) {
            if (level.getBlockEntity(pos) instanceof ControllerBlockEntity ctrl) {
                return ctrl.describeDrain(network);
            }
        }
        return "?";
    }

    private static int parseOr(String[] parts, int index, int fallback) {
        // An index beyond the array or a non-integer field gives the fallback; trim allows spaces
        // such as "2000, 40", and negative numbers are returned as parsed.
        if (index >= parts.length) return fallback;
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String ms(long nanos) {
        // Nanoseconds as milliseconds with two decimals and a dot; for example 12,345,678 ns
        // prints "12.35".
        return String.format(Locale.ROOT, "%.2f", nanos / 1.0e6);
    }

    private static String us(long nanos) {
        // Nanoseconds as microseconds with two decimals and a dot; for example 1,234 ns prints
        // "1.23".
        return String.format(Locale.ROOT, "%.2f", nanos / 1000.0);
    }
}
