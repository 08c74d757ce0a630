package de.dratalix.quantumstorage.command;
import de.dratalix.quantumstorage.api.storage.FluidKey;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.FluidExportBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.FluidImportBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.FormationPlaneBlockEntity;
import de.dratalix.quantumstorage.block.entity.SuctionPlaneBlockEntity;
import de.dratalix.quantumstorage.block.entity.TankBlockEntity;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Each test builds its setup at its own offset from base, ticks the bus block entities directly
 * instead of waiting for world ticks, removes the setup, and returns lines ending in "(richtig)"
 * or "(falsch!)".
 */
public final class BenchRunner {

    /**
     * Test fuer Saug- und Formungsebene. Die Saugebene muss ins Netz
     * ziehen (ohne Filter alles, mit Filter nur Treffer), die
     * Formungsebene muss aus dem Netz setzen bzw. auswerfen.
     */
    private static List<String> planeTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Offset -102 keeps this setup apart from the fluid test (-108) and the idle test (-130).
        BlockPos ctrl = base.offset(-102, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos kabel = ctrl.east();
        BlockPos saug = kabel.east();     // Saugebene zeigt nach Osten
        BlockPos luft = saug.east();      // hier entsteht die Ware
        BlockPos form = ctrl.west();      // Formungsebene zeigt nach Westen
        BlockPos platz = form.west();     // hier soll sie hinsetzen

        // Flag 2 sends the change to clients without neighbour updates. The network is rebuilt by
        // the invalidate call after every block is placed.
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(kabel, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(saug, ModBlocks.SUCTION_PLANE_T5.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.EAST), 2);
        level.setBlock(form, ModBlocks.FORMATION_PLANE_T5.get().defaultBlockState()
                .setValue(BusBlock.FACING, Direction.WEST), 2);
        // Leftover blocks from an earlier run would block the drop spot or the placement spot.
        level.setBlock(luft, Blocks.AIR.defaultBlockState(), 2);
        level.setBlock(platz, Blocks.AIR.defaultBlockState(), 2);
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            // Without a card the network has nowhere to store the pulled stone.
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            // Asking for Integer.MAX_VALUE without simulation fills the controller up to its
            // capacity.
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        // Invalidate before networkAt so the lookup sees the new blocks and not a network cached
        // from before.
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        // The pattern variables are bound only if every check passes. On failure the test cleans
        // up and reports a single line.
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
        // Zero velocity keeps the drop in front of the plane during the direct ticks.
        drop.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(drop);
        for (int i = 0; i < 20; i++) {
            BusBlockEntity.serverTick(level, saug, level.getBlockState(saug), saugEbene);
        }
        long imNetz = net.getAmount(steinSchluessel);
        boolean gezogen = imNetz == 32 && !drop.isAlive();
        out.add("Saugebene: 32 Stein vor ihr -> " + imNetz + " im Netz, Drop weg="
                + !drop.isAlive() + " " + (gezogen ? "(richtig)" : "(falsch!)"));

        // mit Filter auf Stein: Erde bleibt liegen
        saugEbene.setFilterSlot(0, new ItemStack(Items.STONE), 0);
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
        // Removing the dirt and the filter keeps both from affecting the formation checks below.
        fremd.discard();
        saugEbene.clearFilters();

        // --- Formungsebene ---
        for (int i = 0; i < 20; i++) {
            BusBlockEntity.serverTick(level, form, level.getBlockState(form), formEbene);
        }
        // Without a filter the plane must place nothing, and the network must still hold all 32
        // stone.
        boolean stillOhneFilter = level.getBlockState(platz).isAir()
                && net.getAmount(steinSchluessel) == 32;
        out.add("Formungsebene: ohne Filter gibt sie nichts ab=" + stillOhneFilter + " "
                + (stillOhneFilter ? "(richtig)" : "(falsch!)"));

        formEbene.setFilterSlot(0, new ItemStack(Items.STONE), 0);
        for (int i = 0; i < 20; i++) {
            BusBlockEntity.serverTick(level, form, level.getBlockState(form), formEbene);
        }
        long nachSetzen = net.getAmount(steinSchluessel);
        // 20 ticks but only one stone placed (32 - 1 = 31), because the first stone fills the
        // spot.
        boolean gesetzt = level.getBlockState(platz).is(Blocks.STONE) && nachSetzen == 31;
        out.add("Formungsebene: freier Platz -> ein Stein gesetzt, noch "
                + nachSetzen + " im Netz (erwartet 31) " + (gesetzt ? "(richtig)" : "(falsch!)"));

        // Platz wieder freimachen: sie muss den naechsten Stein setzen
        level.setBlock(platz, Blocks.AIR.defaultBlockState(), 2);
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
        // Two stacks, so one stack can leave and a countable 64 remain.
        net.insert(new ItemStack(Items.IRON_INGOT, 64));
        net.insert(new ItemStack(Items.IRON_INGOT, 64));
        StorageKey barren = StorageKey.fromStack(new ItemStack(Items.IRON_INGOT));
        formEbene.setFilterSlot(0, new ItemStack(Items.IRON_INGOT), 0);
        for (int i = 0; i < 20; i++) {
            BusBlockEntity.serverTick(level, form, level.getBlockState(form), formEbene);
        }
        List<ItemEntity> liegen = level.getEntitiesOfClass(ItemEntity.class,
                new AABB(platz).inflate(0.5));
        // 20 ticks must still drop only one stack, so the plane ejects nothing while an item lies
        // in front. 128 ingots in, 64 out leaves 64 in the network.
        boolean einStapel = liegen.size() == 1 && net.getAmount(barren) == 64;
        out.add("Formungsebene: Barren -> " + liegen.size() + " Stapel geworfen, noch "
                + net.getAmount(barren) + " im Netz (erwartet 1 Stapel und 64) "
                + (einStapel ? "(richtig)" : "(falsch!)"));
        // With the drops gone the spot is free again, and the next check expects a fresh stack.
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
        BlockPos ctrl = base.offset(-108, 0, 0);
        BlockPos rack = ctrl.above();
        // The tank behind the cable is the only fluid storage here, since no card goes into the
        // rack. Imported fluid must therefore land in it.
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
        // The network total must equal the tank's 4000 mB, so the fluid is counted exactly once.
        boolean bilanz = net.getFluidAmount(wasser) == 4000;
        out.add("Fluid-Import: Netz zaehlt insgesamt " + net.getFluidAmount(wasser)
                + " mB (erwartet 4000) " + (bilanz ? "(richtig)" : "(falsch!)"));

        // Exportbus ohne Filter: schiebt gar nichts
        for (int i = 0; i < 20; i++) {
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
        // The filter slot keeps its bucket, so exporting does not use up the filter item.
        boolean geistBleibt = exp.filterAt(0).is(Items.WATER_BUCKET);
        out.add("Fluid-Export: der Filtereimer bleibt liegen=" + geistBleibt + " "
                + (geistBleibt ? "(richtig)" : "(falsch!)"));

        // Importbus mit falschem Filter: importiert nichts, Quelltank bleibt bei 1000 mB
        quellTank.getFluidTank().fill(new FluidStack(Fluids.WATER, 1000),
                IFluidHandler.FluidAction.EXECUTE);
        imp.setFilterSlot(0, new ItemStack(Items.LAVA_BUCKET), 0);
        for (int i = 0; i < 20; i++) {
            BusBlockEntity.serverTick(level, impBus, level.getBlockState(impBus), imp);
        }
        boolean falschesBleibt = quellTank.getFluidTank().getFluidAmount() == 1000;
        out.add("Fluid-Import: Filter auf Lava laesst Wasser stehen="
                + falschesBleibt + " " + (falschesBleibt ? "(richtig)" : "(falsch!)"));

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
        for (int i = 0; i < ANZAHL; i++) {
            // i + 1 makes the first cable touch the controller, so all 100 cables form one row
            // attached to it.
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
            // Facing north into nothing, this bus has no work to do and serves as the idle
            // baseline.
            BlockPos nord = k.north();           // normaler Importbus, ins Leere
            normale.add(nord);
            level.setBlock(nord, ModBlocks.IMPORT_BUS_T5.get().defaultBlockState()
                    .setValue(BusBlock.FACING, Direction.NORTH), 2);
        }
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
            tickAlle(level, normale);
            tickAlle(level, ebenen);
            tickAlle(level, fluid);
        }
        long normalNs = messe(level, normale, TICKS);
        long ebeneNs = messe(level, ebenen, TICKS);
        long fluidNs = messe(level, fluid, TICKS);
        // Block-ticks per measured group: 100 blocks * 100 ticks = 10,000. Totals are divided by
        // this and truncated to whole nanoseconds.
        long proTick = (long) ANZAHL * TICKS;
        out.add("Leerlauf je Block und Tick - Import-Bus: " + ns(normalNs / proTick)
                + ", Saugebene: " + ns(ebeneNs / proTick) + ", Fluid-Import: " + ns(fluidNs / proTick));
        // Integer arithmetic caps each new group at 1.5 times the import-bus time. For example,
        // normalNs = 2,000,001 gives a limit of 3,000,001 (3/2 truncated). Each group is timed
        // only once, so a noisy run can tip the result.
        boolean ebeneOk = ebeneNs <= normalNs * 3 / 2;
        boolean fluidOk = fluidNs <= normalNs * 3 / 2;
        out.add("Leerlauf: Saugebene kostet hoechstens anderthalb Import-Busse="
                + ebeneOk + " " + (ebeneOk ? "(richtig)" : "(falsch!)"));
        out.add("Leerlauf: Fluid-Bus kostet hoechstens anderthalb Import-Busse="
                + fluidOk + " " + (fluidOk ? "(richtig)" : "(falsch!)"));
        // Per-tick cost of the 200 new blocks (planes plus fluid buses), excluding the import-bus
        // baseline. The percentage is ns / 50,000,000 * 100 = ns / 500,000, so 250,000 ns prints
        // "0,50 Prozent".
        long proTickAlle = (ebeneNs + fluidNs) / TICKS;
        out.add("Leerlauf: " + (ANZAHL * 2) + " neue Bloecke kosten zusammen "
                + ns(proTickAlle) + " von 50 ms je Tick ("
                + String.format(Locale.GERMANY, "%.2f", proTickAlle / 500000.0) + " Prozent)");

        raeumeAuf(level, ctrl, kabel, ebenen, fluid, normale);
        return out;
    }

    /**
     * Positions without a BusBlockEntity are skipped without notice.
     */
    private static void tickAlle(ServerLevel level, List<BlockPos> wo) {
        for (BlockPos pos : wo) {
            if (level.getBlockEntity(pos) instanceof BusBlockEntity bus) {
                BusBlockEntity.serverTick(level, pos, level.getBlockState(pos), bus);
            }
        }
    }

    /**
     * Wall time over all positions, including the block-entity lookups, measured the same way for
     * every group.
     */
    private static long messe(ServerLevel level, List<BlockPos> wo, int ticks) {
        long t0 = System.nanoTime();
        for (int t = 0; t < ticks; t++) {
            tickAlle(level, wo);
        }
        return System.nanoTime() - t0;
    }

    /**
     * The lists are only read, never stored or written.
     */
    @SafeVarargs
    private static void raeumeAuf(ServerLevel level, BlockPos ctrl, List<BlockPos>... listen) {
        level.setBlock(ctrl, Blocks.AIR.defaultBlockState(), 2);
        for (List<BlockPos> liste : listen) {
            for (BlockPos pos : liste) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            }
        }
    }

    /**
     * Below 1000 the value prints as whole ns, otherwise as µs with one decimal; 1534 gives "1,5
     * us".
     */
    private static String ns(long nanos) {
        return nanos < 1000 ? nanos + " ns"
                : String.format(Locale.GERMANY, "%.1f us", nanos / 1000.0);
    }
}
