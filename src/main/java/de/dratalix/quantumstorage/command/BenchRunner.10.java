package de.dratalix.quantumstorage.command;

import de.dratalix.quantumstorage.api.ISideConfigurable;
import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.api.Sicherheit;
import de.dratalix.quantumstorage.api.SideConfig;
import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.config.QuantumStorageConfig;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;
import de.dratalix.quantumstorage.worldgen.OreCountPlacement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.Capabilities;

// Self-test routines that build small structures in the world and report whether security,
// ore generation, network splitting, side configuration and ore frequency settings behave
// as expected.
public final class BenchRunner {

    /** Seitenwahl: die Anschluesse folgen der Stellung, gespeichert wird sie nur, wenn man sie umgestellt hat. */
    private static List<String> sideConfigTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Each test builds at its own offset from base (-96 here, -160 for security, 3 below for
        // the split test), so the structures do not overlap.
        BlockPos ofen = base.offset(-96, 0, 0);
        BlockPos tank = ofen.east(2);
        level.setBlock(ofen, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 2);
        level.setBlock(tank, ModBlocks.QUANTUM_TANK_T1.get().defaultBlockState(), 2);
        BlockEntity beOfen = level.getBlockEntity(ofen);
        BlockEntity beTank = level.getBlockEntity(tank);
        if (!(beOfen instanceof ISideConfigurable ofenCfg)
                || !(beTank instanceof ISideConfigurable tankCfg)) {
            out.add("Seitenwahl: Aufbau nicht entstanden (falsch!)");
            // Cleanup also runs on this early exit, so a half-built setup is not left in the
            // world.
            clearBusTest(level, ofen, tank);
            return out;
        }
        // 1) Unveraendert: Strom und Items an allen Seiten, wie immer.
        boolean vorher = level.getCapability(Capabilities.EnergyStorage.BLOCK, ofen, Direction.NORTH) != null
                && level.getCapability(Capabilities.ItemHandler.BLOCK, ofen, Direction.UP) != null;
        out.add("Seitenwahl: unveraendert gibt die Schmelze an allen Seiten heraus=" + vorher
                + " " + (vorher ? "(richtig)" : "(falsch!)"));

        // 2) Norden zu: dort ist gar nichts, die Sueden-Seite blockt nicht mit.
        ofenCfg.getSideConfig().set(Direction.NORTH, 1);
        // Without invalidation the level may hand back capabilities cached before the side change,
        // and the checks would read the old setting.
        level.invalidateCapabilities(ofen);
        boolean zuOk = level.getCapability(Capabilities.EnergyStorage.BLOCK, ofen, Direction.NORTH) == null
                && level.getCapability(Capabilities.ItemHandler.BLOCK, ofen, Direction.NORTH) == null
                && level.getCapability(Capabilities.EnergyStorage.BLOCK, ofen, Direction.SOUTH) != null;
        out.add("Seitenwahl: Norden auf \"zu\" -> Norden blind, Sueden offen=" + zuOk
                + " " + (zuOk ? "(richtig)" : "(falsch!)"));

        // 3) Oben nur Items: der Trichter darf rein, das Stromkabel nicht.
        ofenCfg.getSideConfig().set(Direction.UP, 3);
        // North stays closed from step 2, so this and the later checks run with two sides changed.
        level.invalidateCapabilities(ofen);
        boolean nurItems = level.getCapability(Capabilities.ItemHandler.BLOCK, ofen, Direction.UP) != null
                && level.getCapability(Capabilities.EnergyStorage.BLOCK, ofen, Direction.UP) == null;
        out.add("Seitenwahl: Oben auf \"Items\" -> Trichter ja, Stromkabel nein=" + nurItems
                + " " + (nurItems ? "(richtig)" : "(falsch!)"));

        // 4) Die Maschine selbst sieht sich immer.
        boolean innen = level.getCapability(Capabilities.ItemHandler.BLOCK, ofen, null) != null;
        // The check above asks with a null side, the machine's own view, which must stay available
        // whatever the sides are set to.
        out.add("Seitenwahl: die Maschine sieht sich selbst weiterhin=" + innen
                + " " + (innen ? "(richtig)" : "(falsch!)"));

        // 5) Tank: Osten nur Strom -> dort kein Fluessigkeitsanschluss, Westen bleibt offen.
        tankCfg.getSideConfig().set(Direction.EAST, 2);
        level.invalidateCapabilities(tank);
        boolean tankOk = level.getCapability(Capabilities.FluidHandler.BLOCK, tank, Direction.EAST) == null
                && level.getCapability(Capabilities.FluidHandler.BLOCK, tank, Direction.WEST) != null;
        out.add("Seitenwahl: Tank-Osten auf \"Strom\" -> kein Rohranschluss mehr=" + tankOk
                + " " + (tankOk ? "(richtig)" : "(falsch!)"));

        // 6) Die Stellung ueberlebt Speichern und Laden.
        SideConfig probe = new SideConfig();
        probe.set(Direction.WEST, 4);
        CompoundTag tag = new CompoundTag();
        probe.save(tag);
        SideConfig zurueck = new SideConfig();
        zurueck.load(tag);
        // EAST was never set on probe, so reading 0 confirms that untouched sides come back at
        // their default.
        boolean rundOk = zurueck.get(Direction.WEST) == 4 && zurueck.get(Direction.EAST) == 0;
        out.add("Seitenwahl: Stellung ueberlebt Speichern und Laden=" + rundOk
                + " " + (rundOk ? "(richtig)" : "(falsch!)"));

        // 7) Unveraendert schreibt die Stellung gar nichts.
        CompoundTag leer = new CompoundTag();
        // A default SideConfig must write nothing, so machines that were never reconfigured add no
        // data to their saved tag.
        new SideConfig().save(leer);
        out.add("Seitenwahl: unveraendert kostet die Welt kein Byte=" + leer.isEmpty()
                + " " + (leer.isEmpty() ? "(richtig)" : "(falsch!)"));

        clearBusTest(level, ofen, tank);
        return out;
    }

    private static int cubeSide;

    /** Erzverteilung: frische Chunks, dann zaehlen wir die vier Erze. */
    private static List<String> oreTest(ServerLevel level) {
        List<String> out = new ArrayList<>();
        // Insertion order fixes the report order. Seeding every kind with 0 makes a kind that
        // never turns up appear as 0 and fail the check.
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("Silika", 0);
        counts.put("Titanit", 0);
        counts.put("Voltit", 0);
        counts.put("Quantit", 0);

        // Eine andere Chunk-Region pro Lauf, damit die Chunks frisch erzeugt werden.
        int baseChunk = 3000 + (int) (System.currentTimeMillis() / 1000 % 2000) * 8;
        int chunks = 0;
        long t0 = System.nanoTime();
        for (int cx = baseChunk; cx < baseChunk + 6; cx++) {
            for (int cz = baseChunk; cz < baseChunk + 6; cz++) {
                // getChunk with chunk coordinates returns a fully generated chunk, so the scan
                // sees ores that have already been placed.
                LevelChunk chunk = level.getChunk(cx, cz);
                chunks++;
                // Only heights -60 to 128 are counted; ore outside that band is missed.
                for (int y = -60; y <= 128; y++) {
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            var block = chunk.getBlockState(
                                    new BlockPos(cx * 16 + x, y, cz * 16 + z)).getBlock();
                            // Deepslate variants count toward the same kind as the plain ore, so
                            // each number is per ore kind, not per block type.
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
            if (e.getValue() == 0) allThere = false;
        }
        out.add("Erz-Test: " + chunks + " frische Chunks erzeugt (" + ms(ns) + " ms)");
        out.add("Erz-Test: " + sb + " Bloecke gefunden "
                + (allThere ? "(richtig)" : "(mindestens ein Erz fehlt - falsch!)"));
        // The average divides by the chunk counter, which is always 36 here and so never zero.
        out.add("Erz-Test: das sind pro Chunk rund "
                + String.format(Locale.ROOT, "%.1f",
                counts.values().stream().mapToInt(Integer::intValue).sum() / (double) chunks)
                + " Erzbloecke");
        return out;
    }

    /** Netz-Trennung: Kabel raus -> zwei Netze, jedes fuer sich offline; Kabel rein -> wieder eins mit allen Items. */
    private static List<String> splitTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Cables run from x+1 to x+3 between the controller and the rack. middle is the x+2 cable,
        // so removing it leaves one cable on each side.
        BlockPos ctrl = base.offset(0, -3, 0);
        BlockPos middle = ctrl.offset(2, 0, 0);
        BlockPos rack = ctrl.offset(4, 0, 0);

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        for (int x = 1; x <= 3; x++) {
            placeCable(level, ctrl.offset(x, 0, 0));
        }
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        if (level.getBlockEntity(rack) instanceof DriveRackBlockEntity r) {
            r.insertCard(new ItemStack(ModItems.CARD_256K.get()));
        }
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            // The full energy store lets the network count as online before the split; without it
            // the later offline check would prove nothing.
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        // A null network ends the test before any cable is removed.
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

        // The expected result is two distinct networks: the controller side with no drive and 0
        // items, and the rack side with no controller, offline.
        level.setBlock(middle, Blocks.AIR.defaultBlockState(), 2);
        StorageNetwork ctrlSide = NetworkManager.networkAt(level, ctrl);
        StorageNetwork rackSide = NetworkManager.networkAt(level, rack);
        boolean reallySplit = ctrlSide != null && rackSide != null
                && ctrlSide != rackSide;
        out.add("Trenn-Test: " + stored + " Items eingelagert, dann Kabel in der Mitte weg"
                + " -> " + (reallySplit ? "zwei getrennte Netze" : "immer noch ein Netz (falsch!)"));
        out.add("Trenn-Test: Controller-Seite sieht "
                + (ctrlSide == null ? -1 : ctrlSide.getAmount(key)) + " Items (erwartet 0), "
                + "Rack-Seite hat " + (rackSide == null ? -1 : rackSide.getControllerCount())
                + " Controller (erwartet 0) und ist "
                + (rackSide != null && rackSide.isOnline() ? "ONLINE (falsch!)" : "offline (richtig)"));

        placeCable(level, middle);
        StorageNetwork merged = NetworkManager.networkAt(level, ctrl);
        StorageNetwork mergedFromRack = NetworkManager.networkAt(level, rack);
        boolean oneAgain = merged != null && merged == mergedFromRack;
        // The comparison is against stored, not 64, since the insert may have accepted fewer.
        long back = merged == null ? -1 : merged.getAmount(key);
        out.add("Trenn-Test: Kabel zurueckgesetzt -> "
                + (oneAgain ? "wieder ein Netz" : "immer noch getrennt (falsch!)")
                + ", sichtbarer Bestand " + back + " von " + stored
                + " " + (oneAgain && back == stored ? "(richtig)" : "(falsch!)"));

        level.setBlock(ctrl, Blocks.AIR.defaultBlockState(), 2);
        // x from 1 to 4 covers the three cables and the rack at x+4.
        for (int x = 1; x <= 4; x++) {
            level.setBlock(ctrl.offset(x, 0, 0), Blocks.AIR.defaultBlockState(), 2);
        }
        return out;
    }

    private static void placeCable(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        // Block-Entity gleich anlegen lassen.
        level.getBlockEntity(pos);
    }

    /** Sucht ab der Wuerfelmitte nach einem Kabel im Inneren. */
    private static BlockPos findInnerCable(ServerLevel level, BlockPos base) {
        // mid is at least 1. The scan walks x from mid toward the far face, at most 8 steps and
        // never reaching cubeSide. Example: cubeSide 10 gives mid 5 and x offsets 5 to 9.
        int mid = Math.max(1, cubeSide / 2);
        for (int d = 0; d < 8 && mid + d < cubeSide; d++) {
            BlockPos pos = base.offset(mid + d, mid, mid);
            if (level.getBlockState(pos).is(ModBlocks.QUANTUM_CABLE.get())) return pos;
        }
        return null;
    }

    /** Laesst den Bus einmal ticken. */
    private static void tickBus(ServerLevel level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof BusBlockEntity bus) {
            BusBlockEntity.serverTick(level, pos, level.getBlockState(pos), bus);
        }
    }

    private static void clearFurnace(net.neoforged.neoforge.items.IItemHandler h) {
        if (h == null) return;
        for (int i = 0; i < h.getSlots(); i++) {
            // One pass takes at most 64 from each slot.
            h.extractItem(i, 64, false);
        }
    }

    /** Steckt die Karte in den ersten freien Upgrade-Platz des Busses. */
    private static boolean putCard(BusBlockEntity bus, ItemStack card) {
        var up = bus.getUpgradeContainer();
        for (int i = 0; i < up.getContainerSize(); i++) {
            // The card goes into the first empty slot only; when every slot is filled nothing is
            // placed and false is returned.
            if (up.getItem(i).isEmpty()) {
                up.setItem(i, card);
                return true;
            }
        }
        return false;
    }

    private static int countIn(net.neoforged.neoforge.items.IItemHandler handler, Item item) {
        // -1 marks a missing handler, so callers can tell it apart from an empty handler, which
        // gives 0.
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
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-160, 0, 0);
        BlockPos wache = ctrl.north();

        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        net.minecraft.world.entity.player.Player fake = net.neoforged.neoforge.common.util
                .FakePlayerFactory.getMinecraft(level);
        // The rights are distinct bit values (1, 2, 8), so they can be switched and stored
        // together in one int.
        final int EINLAGERN = 1;
        final int ENTNEHMEN = 2;
        final int EINSTELLEN = 8;

        // 1) Ohne Terminal: alle Schranken sind offen.
        boolean offen = Sicherheit.darf(level, ctrl, fake, EINSTELLEN)
                && Sicherheit.darf(level, ctrl, fake, ENTNEHMEN);
        out.add("Sicherheit: ohne Terminal darf jeder alles=" + offen
                + " " + (offen ? "(richtig)" : "(falsch!)"));

        // 2) Terminal daneben: Gaeste rein/raus, nichts einstellen.
        level.setBlock(wache, ModBlocks.SECURITY_TERMINAL.get().defaultBlockState(), 2);
        if (!(level.getBlockEntity(wache)
                instanceof de.dratalix.quantumstorage.block.entity
                .SecurityTerminalBlockEntity be)) {
            out.add("Sicherheit: Aufbau nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, wache);
            return out;
        }
        // These guest checks must run before setBesitzer below, because the same fake player
        // becomes the owner, and the owner passes every check.
        boolean gast = be.darf(fake, EINLAGERN) && be.darf(fake, ENTNEHMEN)
                && !be.darf(fake, EINSTELLEN);
        out.add("Sicherheit: Gaeste duerfen \"" + Rechte.liste(be.getGastRechte())
                + "\", aber nicht einstellen=" + gast + " " + (gast ? "(richtig)" : "(falsch!)"));

        // 3) Schalter wirkt in beide Richtungen.
        be.schalte(EINSTELLEN);
        // schalte is expected to flip one right: EINSTELLEN goes from off to on, and ENTNEHMEN
        // from on to off.
        boolean an = be.darf(fake, EINSTELLEN);
        be.schalte(ENTNEHMEN);
        boolean aus = !be.darf(fake, ENTNEHMEN);
        out.add("Sicherheit: Einstellen angeschaltet=" + an + ", Entnehmen abgeschaltet=" + aus
                + " " + (an && aus ? "(richtig)" : "(falsch!)"));

        // 4) Das Netz folgt dem Terminal.
        boolean netzFolgt = !Sicherheit.darf(level, ctrl, fake, ENTNEHMEN);
        // This relies on ENTNEHMEN having been switched off in step 3, and on the terminal still
        // standing north of the controller.
        out.add("Sicherheit: das Netz weist Entnehmen jetzt ab=" + netzFolgt
                + " " + (netzFolgt ? "(richtig)" : "(falsch!)"));

        // 5) Besitzer darf immer - auch was der Gast nicht darf.
        be.setBesitzer(fake);
        boolean besitzer = be.darf(fake, ENTNEHMEN) && be.darf(fake, EINSTELLEN)
                && be.istBesitzer(fake);
        out.add("Sicherheit: der Besitzer darf alles, auch Abgeschaltetes=" + besitzer
                + " (Besitzer: " + be.getBesitzerName() + ") " + (besitzer ? "(richtig)" : "(falsch!)"));

        // 6) Besitz ist fest - ein gesetzter Besitzer wird nicht ueberschrieben.
        String vorher = be.getBesitzerName();
        be.setBesitzer(null); // darf nichts aendern
        boolean fest = be.getBesitzerName().equals(vorher);
        out.add("Sicherheit: der Besitz wechselt nicht von allein=" + fest
                + " " + (fest ? "(richtig)" : "(falsch!)"));

        // 7) Rechte und Besitzer ueberleben Speichern und Laden.
        RegistryAccess reg = level.registryAccess();
        CompoundTag gespeichert = be.saveWithoutMetadata(reg);
        int warRechte = be.getGastRechte();
        // A right is changed between saving and loading so the reload has something to undo. If
        // loading ignored the saved rights, the changed value would remain and the check would
        // fail.
        be.schalte(EINLAGERN);
        be.loadWithComponents(gespeichert, reg);
        boolean rund = be.getGastRechte() == warRechte && be.istBesitzer(fake);
        out.add("Sicherheit: Rechte und Besitzer ueberleben Speichern und Laden=" + rund
                + " " + (rund ? "(richtig)" : "(falsch!)"));

        // 8) Abgebaut: das Netz geht wieder auf.
        level.setBlock(wache, Blocks.AIR.defaultBlockState(), 2);
        // The network must be open again once the terminal block is gone, even though ENTNEHMEN
        // was switched off in it.
        boolean wiederOffen = Sicherheit.darf(level, ctrl, fake, ENTNEHMEN);
        out.add("Sicherheit: nach dem Abbau ist das Netz wieder offen=" + wiederOffen
                + " " + (wiederOffen ? "(richtig)" : "(falsch!)"));

        clearBusTest(level, ctrl, wache);
        return out;
    }

    /** Erzhaeufigkeiten: jede Sorte haengt an ihrer Config-Zahl. */
    private static List<String> oreConfigTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        String[] erze = {"silika", "titanit", "voltit", "quantit"};
        var registry = level.registryAccess()
                .registryOrThrow(Registries.PLACED_FEATURE);
        for (String erz : erze) {
            // Each feature is looked up as tq_storage:ore_<name>. A missing entry is reported, and
            // the remaining kinds are still checked.
            var id = ResourceLocation.fromNamespaceAndPath("tq_storage", "ore_" + erz);
            var feature = registry.get(id);
            if (feature == null) {
                out.add("Erzhaeufigkeit: " + erz + " - Eintrag fehlt ganz (falsch!)");
                continue;
            }
            boolean unser = feature.placement().stream()
                    .anyMatch(m -> m instanceof OreCountPlacement);
            // With -1 as the default, an absent config value cannot pass, since the check needs a
            // value above 0.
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
}
