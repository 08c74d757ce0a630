package de.dratalix.quantumstorage.command;
import de.dratalix.quantumstorage.api.crafting.PatternData;
import de.dratalix.quantumstorage.api.crafting.PatternType;
import de.dratalix.quantumstorage.api.crafting.RecipeLookup;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.CraftingCoreBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.PatternProviderBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.item.PatternItem;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Autocrafting test routines: each builds a small test setup in the world,
 * runs recipe lookups and crafting jobs, and reports the results as text lines.
 */
public final class BenchRunner {

    private static List<String> craftingTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-46, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos provider = ctrl.north();
        BlockPos core = ctrl.south();
        BlockPos unit = ctrl.east();
        BlockPos store = ctrl.west();
        // Flag 2 sends the change to clients without notifying neighbouring blocks.
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(provider, ModBlocks.PATTERN_PROVIDER.get().defaultBlockState(), 2);
        level.setBlock(core, ModBlocks.CRAFTING_CORE.get().defaultBlockState(), 2);
        level.setBlock(unit, ModBlocks.ASSEMBLER_T5.get().defaultBlockState(), 2);
        level.setBlock(store, ModBlocks.CRAFT_STORAGE_T5.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            // Offers far more than any buffer holds, so the controller ends up as full as its
            // capacity allows.
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        // If any expected block entity or the network is missing, the placed blocks are removed
        // and the test stops early.
        if (net == null || !(level.getBlockEntity(provider) instanceof PatternProviderBlockEntity prov)
            || !(level.getBlockEntity(core) instanceof CraftingCoreBlockEntity kern)) {
            out.add("Autocrafting-Test: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, rack, provider, core, unit, store);
            return out;
        }
        tickControllers(level, net);

        // Rezeptsuche: ein Stamm ergibt vier Bretter, zwei Bretter vier Stoecke.
        List<ItemStack> planksGrid = new ArrayList<>();
        planksGrid.add(new ItemStack(Items.OAK_LOG));
        // Grids are nine slots, a 3x3 crafting grid filled row by row. Only slot 0 holds the log.
        for (int i = 1; i < 9; i++) {
            planksGrid.add(ItemStack.EMPTY);
        }
        ItemStack planksResult = RecipeLookup.resultOf(level, planksGrid, PatternType.WERKBANK);
        List<ItemStack> stickGrid = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            stickGrid.add(ItemStack.EMPTY);
        }
        // Slots 0 and 3 are the first column of rows one and two, so the planks sit on top of each
        // other.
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
        ItemStack smelted = RecipeLookup.resultOf(level, smeltGrid, PatternType.OFEN);
        // Uses the same grid as the furnace lookup, to show the recipe type decides the result.
        ItemStack notCrafted = RecipeLookup.resultOf(level, smeltGrid, PatternType.WERKBANK);
        out.add("Rezeptsuche: Eisenerz als Ofen ergibt " + smelted.getHoverName().getString()
            + ", als Werkbank " + (notCrafted.isEmpty() ? "nichts" : "etwas") + " "
            + (smelted.is(Items.IRON_INGOT) && notCrafted.isEmpty() ? "(richtig)" : "(falsch!)"));

        // Two patterns in slots 0 and 1, so the network must report exactly 2 recipes.
        prov.getPatternContainer().setItem(0, PatternItem.encode(new ItemStack(ModItems.PATTERN.get()),
            PatternData.fromGrid(planksGrid, planksResult, PatternType.WERKBANK)));
        prov.getPatternContainer().setItem(1, PatternItem.encode(new ItemStack(ModItems.PATTERN.get()),
            PatternData.fromGrid(stickGrid, stickResult, PatternType.WERKBANK)));
        out.add("Muster-Bereitsteller: " + prov.encodedCount() + " Muster eingesteckt, Netz kennt "
            + net.getPatternCount() + " Rezepte " + (net.getPatternCount() == 2 ? "(richtig)" : "(falsch!)"));

        // Ohne Vorrat wird der Auftrag abgelehnt.
        String abgelehnt = kern.startJob(StorageKey.fromStack(new ItemStack(Items.STICK)), 16L);
        // startJob returns null on acceptance and a reason text on rejection. Here no logs are
        // stored yet, so a rejection is expected.
        out.add("Auftrag ohne Vorrat: " + (abgelehnt == null ? "angenommen" : "abgelehnt (" + abgelehnt + ")")
            + " " + (abgelehnt != null ? "(richtig)" : "(falsch!)"));

        // Mit Stamm-Vorrat wird der Auftrag angenommen.
        net.insert(new ItemStack(Items.OAK_LOG, 8));
        // 16 sticks need 8 planks, i.e. 2 logs; the 8 logs just inserted cover that, so this time
        // a null result (accepted) is expected.
        String problem = kern.startJob(StorageKey.fromStack(new ItemStack(Items.STICK)), 16L);
        out.add("Auftrag 16 Stoecke aus Staemmen: "
            + (problem == null ? kern.stepCount() + " Schritte geplant" : "abgelehnt (" + problem + ")")
            + " " + (problem == null ? "(richtig)" : "(falsch!)"));
        // Herstellbar-Liste fuers Terminal: Stock und Bretter muessen dabei sein.
        boolean kennt = net.craftableKeys().contains(StorageKey.fromStack(new ItemStack(Items.STICK)))
            && net.craftableKeys().contains(StorageKey.fromStack(new ItemStack(Items.OAK_PLANKS)));
        out.add("Herstellbar-Liste fuers Terminal: " + net.craftableKeys().size()
            + " Sorten, Stock und Bretter dabei=" + kennt + " " + (kennt ? "(richtig)" : "(falsch!)"));

        // Zweiter Auftrag waehrend der Arbeit: abgelehnt, dann in Ruhe zu Ende.
        String zweiter = kern.startJob(StorageKey.fromStack(new ItemStack(Items.OAK_PLANKS)), 4L);
        // The core has already accepted the stick job, so a second job must be turned down while
        // it is busy.
        out.add("Zweiter Auftrag waehrend der Arbeit: " + (zweiter == null ? "angenommen" : "abgelehnt (" + zweiter + ")")
            + " " + (zweiter != null ? "(richtig)" : "(falsch!)"));
        // At most 200 ticks, so the test cannot hang if the job never finishes; isBusy ends the
        // loop early.
        for (int i = 0; i < 200 && kern.isBusy(); i++) {
            CraftingCoreBlockEntity.serverTick(level, core, level.getBlockState(core), kern);
        }
        long sticks = net.getAmount(StorageKey.fromStack(new ItemStack(Items.STICK)));
        long logs = net.getAmount(StorageKey.fromStack(new ItemStack(Items.OAK_LOG)));
        // The check is "at least 16", so any extra sticks in the network still pass.
        out.add("Nach dem Auftrag: " + sticks + " Stoecke im Netz (erwartet mindestens 16), noch " + logs
            + " Staemme uebrig " + (sticks >= 16L ? "(richtig)" : "(falsch!)"));
        out.add("Handwerks-Kern laeuft noch: " + kern.isBusy() + " (erwartet false) "
            + (!kern.isBusy() ? "(richtig)" : "(falsch!)"));

        // Fertigmeldung: der Auftrag merkt sich, wer ihn in Auftrag gegeben
        // hat, und vergisst es wieder, sobald er fertig ist.
        out.add("Fertigmeldung: Auftrag ohne Besteller merkt sich niemanden=" + (kern.getBesteller() == null)
            + " " + (kern.getBesteller() == null ? "(richtig)" : "(falsch!)"));
        UUID wer = UUID.randomUUID();
        // The second job asks for 64 sticks, i.e. 16 planks or 4 logs. Fresh logs and a refilled
        // energy buffer keep it from being rejected for lack of stock or energy.
        net.insert(new ItemStack(Items.OAK_LOG, 8));
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c2) {
            c2.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        tickControllers(level, net);
        // This overload also records who placed the order, which getBesteller must return until
        // the job ends.
        String mitBesteller = kern.startJob(StorageKey.fromStack(new ItemStack(Items.STICK)), 64L, wer);
        boolean gemerkt = mitBesteller == null && wer.equals(kern.getBesteller());
        out.add("Fertigmeldung: Besteller wird beim Auftrag gemerkt=" + gemerkt
            + (mitBesteller == null ? "" : " (abgelehnt: " + mitBesteller + ")") + " "
            + (gemerkt ? "(richtig)" : "(falsch!)"));
        for (int i = 0; i < 200 && kern.isBusy(); i++) {
            CraftingCoreBlockEntity.serverTick(level, core, level.getBlockState(core), kern);
        }
        out.add("Fertigmeldung: nach dem Auftrag ist der Besteller wieder leer="
            + (kern.getBesteller() == null) + " " + (kern.getBesteller() == null ? "(richtig)" : "(falsch!)"));

        // Abbruch: ein grosser Auftrag wird nach einem Tick abgebrochen; der
        // Holzwert (Staemme, Bretter, Stoecke) muss davor und danach gleich sein.
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c3) {
            c3.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        tickControllers(level, net);
        // Four separate stacks, because one ItemStack holds at most 64 logs.
        net.insert(new ItemStack(Items.OAK_LOG, 64));
        net.insert(new ItemStack(Items.OAK_LOG, 64));
        net.insert(new ItemStack(Items.OAK_LOG, 64));
        net.insert(new ItemStack(Items.OAK_LOG, 64));
        StorageKey stammKey = StorageKey.fromStack(new ItemStack(Items.OAK_LOG));
        StorageKey brettKey = StorageKey.fromStack(new ItemStack(Items.OAK_PLANKS));
        StorageKey stockKey = StorageKey.fromStack(new ItemStack(Items.STICK));
        // Wood value counted in planks: one log is 4 planks and two planks make four sticks, so
        // one stick is half a plank. Example: 10 logs, 3 planks, 6 sticks give 40 + 3 + 3 = 46. An
        // odd stick count loses half a plank to integer division.
        long holzVorher = net.getAmount(stammKey) * 4L + net.getAmount(brettKey) + net.getAmount(stockKey) / 2L;
        // 1024 sticks need 256 planks, i.e. 64 of the 256 logs, which is too much to finish in one
        // core tick, so the job is expected to still be running after the next tick.
        String grosser = kern.startJob(stockKey, 1024L);
        CraftingCoreBlockEntity.serverTick(level, core, level.getBlockState(core), kern);
        boolean liefNoch = kern.isBusy();
        kern.cancelJob();
        // Uses the same formula as before the job, so the two values match only if cancelling
        // returned every intermediate plank and stick to the network.
        long holzNachher = net.getAmount(stammKey) * 4L + net.getAmount(brettKey) + net.getAmount(stockKey) / 2L;
        out.add("Abbruch: grosser Auftrag angenommen=" + (grosser == null) + ", lief nach einem Tick noch="
            + liefNoch + ", Kern danach frei=" + !kern.isBusy() + " "
            + (grosser == null && liefNoch && !kern.isBusy() ? "(richtig)" : "(falsch!)"));
        out.add("Abbruch: Holzwert vorher " + holzVorher + ", nachher " + holzNachher
            + " (Zwischenergebnisse zurueck im Netz) " + (holzVorher == holzNachher ? "(richtig)" : "(falsch!)"));
        clearBusTest(level, ctrl, rack, provider, core, unit, store);
        return out;
    }

    /**
     * Handwerks-Karte: eine Karte im Exportbus laesst den Handwerks-Kern selbst
     * Auftraege fuer die Filter-Sorte starten; zwischen zwei Karten-Auftraegen
     * liegt ein fester Abstand. Im Import-Bus hat die Karte keine Wirkung.
     */
    private static List<String> craftCardTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // A different offset from the crafting test, so the two setups do not overlap.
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
        // The chest is placed before the bus so the bus has a target below it from its first tick.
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
        if (netz == null || !(level.getBlockEntity(provider) instanceof PatternProviderBlockEntity prov)
            || !(level.getBlockEntity(core) instanceof CraftingCoreBlockEntity kern)
            || !(level.getBlockEntity(bus) instanceof BusBlockEntity schieber)) {
            out.add("Handwerks-Karte: Aufbau nicht entstanden (falsch!)");
            // The import bus is not placed yet, so it is left out of the cleanup here.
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
        prov.getPatternContainer().setItem(0, PatternItem.encode(new ItemStack(ModItems.PATTERN.get()),
            PatternData.fromGrid(raster, ergebnis, PatternType.WERKBANK)));
        netz.insert(new ItemStack(Items.OAK_LOG, 16));
        // Filter slot 0 names planks as the sort the card should order.
        schieber.addFilter(new ItemStack(Items.OAK_PLANKS), 0);

        // Ohne Karte bleibt der Kern untaetig.
        for (int i = 0; i < 20; i++) {
            // Twenty ticks without a card. The core must stay idle even though a plank pattern and
            // logs are available.
            tickBus(level, bus);
        }
        boolean ohneKarte = !kern.isBusy();
        out.add("Handwerks-Karte: ohne Karte bleibt der Kern leer=" + ohneKarte
            + " " + (ohneKarte ? "(richtig)" : "(falsch!)"));

        // Mit Karte startet der Bus selbst einen Auftrag fuer die Filter-Sorte.
        boolean gesteckt = putCard(schieber, new ItemStack(ModItems.UPGRADE_CRAFTING.get()));
        // With the card inserted, one bus tick should be enough to start a plank job.
        tickBus(level, bus);
        boolean richtigeSorte = StorageKey.fromStack(new ItemStack(Items.OAK_PLANKS))
            .equals(kern.getTarget());
        out.add("Handwerks-Karte: mit Karte laeuft nach einem Tick ein Auftrag auf Bretter="
            + (kern.isBusy() && richtigeSorte) + " (Karte eingesetzt=" + gesteckt + ") "
            + (gesteckt && kern.isBusy() && richtigeSorte ? "(richtig)" : "(falsch!)"));

        // Nach einem Abbruch wartet die Karte, bevor sie neu startet.
        kern.cancelJob();
        // First 20 ticks after the cancel, then another 25 make 45 in total. The 40-tick spacing
        // has to fall between these two checks.
        for (int i = 0; i < 20; i++) {
            tickBus(level, bus);
        }
        boolean ruhe = !kern.isBusy();
        // Abstand: 20 Ticks nach dem Abbruch bleibt es still, nach 45 Ticks
        // laeuft wieder ein Auftrag.
        for (int i = 0; i < 25; i++) {
            tickBus(level, bus);
        }
        boolean wieder = kern.isBusy();
        out.add("Handwerks-Karte: 20 Ticks nach dem Abbruch still=" + ruhe
            + ", nach 45 Ticks wieder ein Auftrag=" + wieder + " (Abstand 40 Ticks) "
            + (ruhe && wieder ? "(richtig)" : "(falsch!)"));

        // Auftraege zu Ende fuehren, dann bringt der Bus die Bretter in die Kiste.
        for (int i = 0; i < 400 && kern.isBusy(); i++) {
            // Capped at 400 core ticks, so a job that never ends cannot stall the test.
            CraftingCoreBlockEntity.serverTick(level, core, level.getBlockState(core), kern);
        }
        // Sixty bus ticks give the export bus time to move the finished planks into the chest.
        for (int i = 0; i < 60; i++) {
            tickBus(level, bus);
        }
        IItemHandler kiste = level.getCapability(Capabilities.ItemHandler.BLOCK, box, null);
        // The 16 stored logs yield 64 planks, hence the expected minimum.
        int bretter = countIn(kiste, Items.OAK_PLANKS);
        out.add("Handwerks-Karte: danach liegen " + bretter + " Bretter in der Kiste"
            + " (erwartet mindestens 64) " + (bretter >= 64 ? "(richtig)" : "(falsch!)"));

        // Ehrlichkeit: ein Import-Bus ist ein Eingang, seine Karte wirkt nichts.
        level.setBlock(fremd, ModBlocks.IMPORT_BUS_T5.get().defaultBlockState()
            .setValue(BusBlock.FACING, Direction.DOWN), 2);
        if (level.getBlockEntity(fremd) instanceof BusBlockEntity importBus) {
            putCard(importBus, new ItemStack(ModItems.UPGRADE_CRAFTING.get()));
            String text = importBus.upgradeSummary();
            // The check matches the wording of the status text, so changing that text changes this
            // result.
            boolean ehrlich = text.contains("ohne Wirkung");
            out.add("Handwerks-Karte im Import-Bus: Status sagt \"" + text + "\" "
                + (ehrlich ? "(richtig)" : "(falsch!)"));
        }
        // The import bus is placed by now, so it is cleared as well.
        clearBusTest(level, ctrl, rack, provider, core, unit, store, bus, box, fremd);
        return out;
    }
}
