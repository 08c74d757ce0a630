package de.dratalix.quantumstorage.command;
import de.dratalix.quantumstorage.api.OreToDust;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.block.CableBlock;
import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.block.entity.CableBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.PressBlockEntity;
import de.dratalix.quantumstorage.block.entity.SmelterBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Runs in-world checks and returns one report line per check, each ending in "(richtig)" or
 * "(falsch!)". Every test builds at its own x offset from base (-70, -62, -54, -42), so the setups
 * don't overlap.
 */
public final class BenchRunner {

    /**
     * Die Presse: Tag-Aufloesung der Erze, Stufenleiter mit 3/4/5/6/8 Staub,
     * ohne Strom steht sie still und die Seiten trennen richtig (oben hinein,
     * unten heraus).
     */
    private static List<String> pressTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos pos = base.offset(-70, 0, 0);

        // Tag-Aufloesung: jede Probe muss den erwarteten Staub ergeben
        record Probe(ItemStack rein, String erwartet, String was) {}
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
            ItemStack staub = OreToDust.dustFor(p.rein());
            String id = staub.isEmpty() ? "nichts"
                    : BuiltInRegistries.ITEM.getKey(staub.getItem()).toString();
            if (id.equals(p.erwartet())) treffer++;
            else fehler.append(" ").append(p.was()).append("->").append(id);
        }
        out.add("Presse: Tag-Aufloesung " + treffer + "/" + proben.length + " richtig"
                + (treffer == proben.length ? " (richtig)" : " (falsch!)" + fehler));

        // Was kein Erz ist, wird abgewiesen
        ItemStack keinErz = OreToDust.dustFor(new ItemStack(Items.DIRT));
        out.add("Presse: Erde ist kein Erz -> " + (keinErz.isEmpty() ? "abgewiesen (richtig)" : "angenommen (falsch!)"));

        // Stufenleiter: aus 4 Roheisen wird je Stufe die erwartete Staubmenge, bei passendem Stromverbrauch
        BlockState[] stufen = {
                ModBlocks.QUANTUM_PRESS_T1.get().defaultBlockState(), ModBlocks.QUANTUM_PRESS_T2.get().defaultBlockState(),
                ModBlocks.QUANTUM_PRESS_T3.get().defaultBlockState(), ModBlocks.QUANTUM_PRESS_T4.get().defaultBlockState(),
                ModBlocks.QUANTUM_PRESS_T5.get().defaultBlockState()};
        StringBuilder leiter = new StringBuilder();
        boolean leiterOk = true;
        for (int t = 1; t <= 5; t++) {
            // All five tiers are placed at the same position, so each tier replaces the previous
            // press. Flag 2 updates clients without neighbour updates.
            level.setBlock(pos, stufen[t - 1], 2);
            // A missing block entity fails the whole ladder, but the remaining tiers are still
            // tried.
            if (!(level.getBlockEntity(pos) instanceof PressBlockEntity press)) { leiterOk = false; continue; }
            int soll = TierStats.pressYield(t);
            int ticks = TierStats.pressTicks(t);
            int cost = TierStats.pressCost(t);
            press.getContainer().setItem(0, new ItemStack(Items.RAW_IRON, 4));
            // The buffer is filled first so energy never runs short. The reading before ticking is
            // taken after the fill, so only work drains count.
            press.getEnergyStorage().setStored(press.getEnergyStorage().getMaxEnergyStored());
            int vorher = press.getEnergyStorage().getEnergyStored();
            // Exactly pressTicks(t) direct server ticks must complete one operation. One tick
            // fewer would leave the output short.
            for (int i = 0; i < ticks; i++)
                PressBlockEntity.serverTick(level, pos, level.getBlockState(pos), press);
            ItemStack staub = press.getContainer().getItem(1);
            int verbraucht = vorher - press.getEnergyStorage().getEnergyStored();
            // Energy must match exactly. For example, 100 ticks at 20 FE per tick must drain 2000
            // FE, no more and no less.
            if (staub.getCount() != soll || !staub.is(ModItems.IRON_DUST.get())
                    || verbraucht != ticks * cost) leiterOk = false;
            leiter.append(t == 1 ? "" : " ").append("T").append(t).append("=")
                    .append(staub.getCount()).append("x/").append(verbraucht).append("FE");
        }
        out.add("Presse: Stufenleiter " + leiter + " (erwartet 3/4/5/6/8 Staub) "
                + (leiterOk ? "(richtig)" : "(falsch!)"));

        // Ohne Strom steht sie still
        level.setBlock(pos, ModBlocks.QUANTUM_PRESS_T3.get().defaultBlockState(), 2);
        if (level.getBlockEntity(pos) instanceof PressBlockEntity press) {
            press.getContainer().setItem(0, new ItemStack(Items.RAW_IRON, 4));
            press.getEnergyStorage().setStored(0);
            // Two hundred ticks with zero energy must leave the output slot empty.
            for (int i = 0; i < 200; i++)
                PressBlockEntity.serverTick(level, pos, level.getBlockState(pos), press);
            boolean leer = press.getContainer().getItem(1).isEmpty();
            out.add("Presse: ohne Strom bleibt der Ausgang leer=" + leer
                    + " " + (leer ? "(richtig)" : "(falsch!)"));

            // Seiten: oben hinein, unten heraus, oben nichts heraus
            press.getContainer().setItem(0, ItemStack.EMPTY);
            // Five dust are put in the output so the extraction from below has something to find.
            // The extraction from above must still come back empty.
            press.getContainer().setItem(1, new ItemStack(ModItems.IRON_DUST.get(), 5));
            IItemHandler oben = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
            IItemHandler unten = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN);
            // All side checks simulate (true), so nothing moves. A missing handler on a side
            // counts as a failure.
            boolean reinVonOben = oben != null && oben.insertItem(0, new ItemStack(Items.RAW_IRON), true).isEmpty();
            boolean rausVonUnten = unten != null && !unten.extractItem(0, 5, true).isEmpty();
            boolean nichtsVonOben = oben != null && oben.extractItem(0, 1, true).isEmpty();
            out.add("Presse: von oben hinein=" + reinVonOben + ", von unten heraus=" + rausVonUnten
                    + ", von oben nichts herausziehbar=" + nichtsVonOben
                    + " " + (reinVonOben && rausVonUnten && nichtsVonOben ? "(richtig)" : "(falsch!)"));
        }
        // Only reported, not judged.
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
        BlockPos pos = base.offset(-62, 0, 0);

        // T3 ohne Strom: der Ausgang bleibt leer
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T3.get().defaultBlockState(), 2);
        if (!(level.getBlockEntity(pos) instanceof SmelterBlockEntity smelter)) {
            out.add("Schmelze: Block nicht entstanden (falsch!)");
            clearBusTest(level, pos);
            return out;
        }
        int ticks = TierStats.smelterTicks(3);
        int cost = TierStats.smelterCost(3);
        smelter.getContainer().setItem(0, new ItemStack(Items.RAW_IRON, 8));
        // Energy is never set before this loop, so the check relies on the newly placed smelter
        // starting without charge. The extra 10 ticks go beyond one full operation.
        for (int i = 0; i < ticks + 10; i++)
            SmelterBlockEntity.serverTick(level, pos, level.getBlockState(pos), smelter);
        boolean leer = smelter.getContainer().getItem(1).isEmpty();
        out.add("Schmelze: ohne Strom bleibt der Ausgang leer=" + leer + " " + (leer ? "(richtig)" : "(falsch!)"));

        // Mit Strom: zwei Barren aus einem Roherz, Verbrauch ticks * cost
        smelter.getEnergyStorage().setStored(smelter.getEnergyStorage().getMaxEnergyStored());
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
        // One operation takes one raw iron from the 8, leaving 7, and yields 2 ingots.
        int uebrig = smelter.getContainer().getItem(0).getCount();
        out.add("Schmelze: vom Eingang sind noch " + uebrig + " von 8 da, erwartet 7"
                + " " + (uebrig == 7 ? "(richtig)" : "(falsch!)"));

        // Sand: Ofenrezept ohne Verdopplung
        smelter.getContainer().setItem(0, new ItemStack(Items.SAND, 4));
        // The output is emptied because it still holds the iron ingots, which glass could not
        // stack onto.
        smelter.getContainer().setItem(1, ItemStack.EMPTY);
        smelter.getEnergyStorage().setStored(smelter.getEnergyStorage().getMaxEnergyStored());
        for (int i = 0; i < ticks; i++)
            SmelterBlockEntity.serverTick(level, pos, level.getBlockState(pos), smelter);
        ItemStack glas = smelter.getContainer().getItem(1);
        out.add("Schmelze: Sand gibt " + glas.getCount() + "x Glas, erwartet 1 (kein Roherz, keine Verdopplung)"
                + " " + (glas.getCount() == 1 ? "(richtig)" : "(falsch!)"));

        // Seiten
        smelter.getContainer().setItem(0, ItemStack.EMPTY);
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
        BlockPos pos = base.offset(-54, 0, 0);

        // Ein Buendel mit drei Straengen: Items, Strom T2, Fluessig T4
        BlockState bundle = ModBlocks.QUANTUM_CABLE.get().defaultBlockState()
                .setValue(CableBlock.ENERGY_TIER, 2).setValue(CableBlock.FLUID_TIER, 4);
        level.setBlock(pos, bundle, 2);
        var read = level.getBlockState(pos);
        int count = CableBlock.channelCount(read);
        out.add("Kabel-Buendel: drei Straenge in einem Block, gezaehlt " + count
                + " " + (count == 3 ? "(richtig)" : "(falsch!)"));
        // A null side queries the capability without a direction.
        boolean energyCap = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null) != null;
        boolean fluidCap = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null) != null;
        boolean itemCap = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null) != null;
        out.add("Kabel-Buendel: Schnittstellen Strom=" + energyCap + " Fluessigkeit=" + fluidCap + " Items=" + itemCap
                + " " + (energyCap && fluidCap && itemCap ? "(richtig)" : "(falsch!)"));
        // -1 marks a missing cable block entity and fails the comparison against the tier values.
        int energyLimit = level.getBlockEntity(pos) instanceof CableBlockEntity be ? be.getEnergyStorage().maxTransfer() : -1;
        int fluidRoom = level.getBlockEntity(pos) instanceof CableBlockEntity be2 ? be2.getFluidTank().getCapacity() : -1;
        int wantEnergy = TierStats.cableThroughput(2), wantFluid = TierStats.fluidBuffer(4);
        out.add("Kabel-Buendel: Strang-Stufen getrennt - Strom T2 gibt " + energyLimit + " FE/t, Fluessigkeit T4 fasst "
                + fluidRoom + " mB " + (energyLimit == wantEnergy && fluidRoom == wantFluid ? "(richtig)" : "(falsch!)"));

        // Platzieren: ein Stromkabel auf ein Item-Kabel setzt den Strang in denselben Block
        BlockPos placeAt = pos.south(4);
        level.setBlock(placeAt, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        // The fake player and the BlockItem.place call run the item's real placement path. The
        // click hits the top face of placeAt, which would normally put a new block above.
        Player fake = net.neoforged.neoforge.common.util.FakePlayerFactory.getMinecraft(level);
        ItemStack powerStack = new ItemStack(ModItems.POWER_CABLE_T3.get());
        fake.setItemInHand(InteractionHand.MAIN_HAND, powerStack);
        BlockHitResult hit = new BlockHitResult(
                new Vec3(placeAt.getX() + 0.5, placeAt.getY() + 1, placeAt.getZ() + 0.5),
                Direction.UP, placeAt, false);
        ((BlockItem) ModItems.POWER_CABLE_T3.get())
                .place(new BlockPlaceContext(fake, InteractionHand.MAIN_HAND, powerStack, hit));
        var merged = level.getBlockState(placeAt);
        var above = level.getBlockState(placeAt.above());
        boolean zusammen = CableBlock.hasItems(merged) && CableBlock.energyTier(merged) == 3;
        boolean nichtsDrueber = !(above.getBlock() instanceof CableBlock);
        out.add("Kabel-Buendel: Stromkabel auf Item-Kabel gesetzt -> Items=" + CableBlock.hasItems(merged)
                + " Strom=T" + CableBlock.energyTier(merged) + " im selben Block, darueber frei=" + nichtsDrueber
                + " " + (zusammen && nichtsDrueber ? "(richtig)" : "(falsch!)"));

        // Dieselbe Sorte noch einmal: keine zwei gleichen Straenge im Block
        ItemStack second = new ItemStack(ModItems.POWER_CABLE_T3.get());
        fake.setItemInHand(InteractionHand.MAIN_HAND, second);
        ((BlockItem) ModItems.POWER_CABLE_T3.get())
                .place(new BlockPlaceContext(fake, InteractionHand.MAIN_HAND, second, hit));
        boolean daneben = level.getBlockState(placeAt.above()).getBlock() instanceof CableBlock;
        out.add("Kabel-Buendel: dieselbe Sorte noch einmal -> landet daneben=" + daneben
                + " " + (daneben ? "(richtig)" : "(falsch!)"));
        // Both positions are cleared, including the cable placed above.
        clearBusTest(level, placeAt, placeAt.above());

        // Ein reines Stromkabel ist kein Netzknoten
        BlockPos lone = pos.south(2);
        // The lone power cable sits two blocks south, apart from the bundle and the placement
        // test.
        level.setBlock(lone, powerCableState(1), 2);
        boolean isNode = level.getBlockEntity(lone) instanceof CableBlockEntity loneBe
                && loneBe.isNetworkComponent();
        out.add("Kabel-Buendel: reines Stromkabel als Netzknoten=" + isNode + ", erwartet false"
                + " " + (!isNode ? "(richtig)" : "(falsch!)"));
        level.setBlock(lone, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);

        // Abbauen: alle drei Straenge fallen als eigene Kabel heraus
        List<ItemStack> drops = net.minecraft.world.level.block.Block.getDrops(
                read, level, pos, level.getBlockEntity(pos));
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
        BlockPos ctrl = base.offset(-42, 0, 0);
        // Layout: controller, with the drive rack on top. The bus is north of the controller and
        // faces north onto the furnace two blocks north.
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
        // If the network or bus is missing, the setup is removed before returning, so no blocks
        // are left behind.
        if (net1 == null || !(level.getBlockEntity(bus) instanceof BusBlockEntity be)) {
            out.add("Ofen-Test: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, oven, bus);
            return out;
        }
        tickControllers(level, net1);
        net1.insert(new ItemStack(Items.RAW_IRON, 64));
        // The filter limits the bus to raw iron.
        be.setFilter(new ItemStack(Items.RAW_IRON));

        // Einstellung 0: anliegende Seite, erwartet kein Eisenerz im Ofen
        be.setTargetSide(0);
        int autoSlots = be.reachableSlots();
        // The bus is ticked directly 40 times per setting.
        for (int i = 0; i < 40; i++) tickBus(level, bus);
        // The handler is queried without a side, so the counts cover all three furnace slots.
        var oale = level.getCapability(Capabilities.ItemHandler.BLOCK, oven, null);
        int autoDrin = countIn(oale, Items.RAW_IRON);
        out.add("Ofen, Bus an der Seite, Einstellung anliegende Seite: " + autoSlots
                + " Faecher erreichbar, " + autoDrin + " Eisenerz im Ofen (erwartet 0)"
                + " " + (autoDrin == 0 ? "(richtig)" : "(falsch!)"));

        // Einstellung 7: alle Seiten, erwartet 3 Faecher und Eisenerz im Ofen
        be.setTargetSide(7);
        int allSlots = be.reachableSlots();
        for (int i = 0; i < 40; i++) tickBus(level, bus);
        int allDrin = countIn(oale, Items.RAW_IRON);
        out.add("Ofen, derselbe Bus, Einstellung alles: " + allSlots + " Faecher erreichbar, "
                + allDrin + " Eisenerz im Ofen"
                + " " + (allSlots == 3 && allDrin > 0 ? "(richtig)" : "(falsch!)"));

        // Einstellung 2: oben, Eisenerz landet im Brenngut-Fach
        clearFurnace(oale);
        net1.insert(new ItemStack(Items.RAW_IRON, 64));
        // Setting 2 targets the top face, which on a vanilla furnace leads to the slot for items
        // being smelted.
        be.setTargetSide(2);
        for (int i = 0; i < 40; i++) tickBus(level, bus);
        int obenDrin = countIn(oale, Items.RAW_IRON);
        out.add("Ofen, derselbe Bus, Einstellung oben: " + obenDrin + " Eisenerz im Brenngut-Fach"
                + " " + (obenDrin > 0 ? "(richtig)" : "(falsch!)"));

        clearBusTest(level, ctrl, rack, oven, bus);
        return out;
    }
}
