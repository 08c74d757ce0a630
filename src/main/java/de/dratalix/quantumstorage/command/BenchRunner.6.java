package de.dratalix.quantumstorage.command;

import de.dratalix.quantumstorage.api.IMuffleable;
import de.dratalix.quantumstorage.api.storage.StorageCardData;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.IoPortBlockEntity;
import de.dratalix.quantumstorage.block.entity.SmelterBlockEntity;
import de.dratalix.quantumstorage.block.entity.StorageMonitorBlockEntity;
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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Static bench checks that build small setups in the level and return readable result lines. Each
 * line ends in "(richtig)" or "(falsch!)".
 */
public final class BenchRunner {

    // ---- Netz-Tests: Bestandsanzeige ----

    /** Prueft die Bestandsanzeige: Anschluss ans Netz, Setzen der Sorte ohne das Item in der Hand zu
     *  veraendern, Zaehlen beim Einlagern und Entnehmen, das Verhalten ohne Strom und den Schraubenschluessel. */
    private static List<String> monitorTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Each test uses its own x offset (-86, -82, -78) from base so the setups do not overlap.
        // This one spans three blocks eastward.
        BlockPos ctrl = base.offset(-86, 0, 0);
        BlockPos cable = ctrl.east();
        BlockPos rack = cable.above();
        BlockPos anzeige = cable.east();
        // Flag 2 only sends the change to clients and fires no neighbour updates.
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(cable, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(anzeige, ModBlocks.STORAGE_MONITOR.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            // Simulate=false, so the energy is really added. The storage accepts at most its
            // capacity.
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        // Invalidate the cached network so networkAt is resolved against the blocks just placed.
        NetworkManager.invalidate(level, ctrl);
        StorageNetwork net = NetworkManager.networkAt(level, ctrl);
        // If the network or either block entity is missing, the else branch reports the failure
        // and still clears the area.
        if (net != null && level.getBlockEntity(rack) instanceof DriveRackBlockEntity regal
                && level.getBlockEntity(anzeige) instanceof StorageMonitorBlockEntity monitor) {
            regal.insertCard(new ItemStack(ModItems.CARD_16K.get()));
            tickControllers(level, net);
            out.add("Bestandsanzeige: haengt im Netz=" + net.getNodes().contains(anzeige) + " "
                    + (net.getNodes().contains(anzeige) ? "(richtig)" : "(falsch!)"));

            // Ohne gesetzte Sorte zeigt sie einen Strich
            out.add("Bestandsanzeige: ohne Sorte zeigt sie " + monitor.refresh()
                    + " (erwartet -1, also einen Strich) " + (monitor.refresh() == -1 ? "(richtig)" : "(falsch!)"));
            // Beim Setzen der Sorte bleibt das Item in der Hand unveraendert
            ItemStack inDerHand = new ItemStack(Items.COBBLESTONE, 5);
            monitor.setWatched(inDerHand);
            // The watched copy must hold one item while the hand stack keeps its 5.
            boolean geist = inDerHand.getCount() == 5 && monitor.getWatchedStack().getCount() == 1;
            out.add("Bestandsanzeige: Sorte gesetzt, Item in der Hand unveraendert=" + geist + " "
                    + (geist ? "(richtig)" : "(falsch!)"));

            // Einlagern: 64 + 64 + 9 = 137
            net.insert(new ItemStack(Items.COBBLESTONE, 64));
            net.insert(new ItemStack(Items.COBBLESTONE, 64));
            net.insert(new ItemStack(Items.COBBLESTONE, 9));
            long nachEinlagern = monitor.refresh();
            out.add("Bestandsanzeige: 137 eingelagert -> zeigt " + nachEinlagern + " (erwartet 137) "
                    + (nachEinlagern == 137 ? "(richtig)" : "(falsch!)"));

            // Entnehmen von 100 senkt die Zahl auf 37
            net.extract(StorageKey.fromStack(new ItemStack(Items.COBBLESTONE)), 100);
            long nachEntnahme = monitor.refresh();
            out.add("Bestandsanzeige: 100 entnommen -> zeigt " + nachEntnahme + " (erwartet 37) "
                    + (nachEntnahme == 37 ? "(richtig)" : "(falsch!)"));

            // Ohne Strom zeigt sie einen Strich und nicht die alte Zahl von 37.
            if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
                // After power is drained, the controllers tick so the network sees the empty
                // store. -1 is expected, not the stale 37.
                c.getEnergyStorage().setStored(0);
            }
            tickControllers(level, net);
            long ohneStrom = monitor.refresh();
            out.add("Bestandsanzeige: ohne Strom zeigt sie " + ohneStrom + " statt der alten 37 "
                    + (ohneStrom == -1 ? "(richtig)" : "(falsch!)"));

            // Der Schraubenschluessel hebt die Sorte wieder auf
            monitor.onWrenchAdjust();
            out.add("Bestandsanzeige: Schraubenschluessel loescht die Sorte=" + !monitor.hasWatched()
                    + " " + (!monitor.hasWatched() ? "(richtig)" : "(falsch!)"));

            // The area is cleared on both branches so a failed setup leaves nothing behind.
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

        BlockPos ctrl = base.offset(-82, 0, 0);
        BlockPos cable = ctrl.east();
        BlockPos rack = cable.above();
        BlockPos port = cable.east();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(cable, ModBlocks.QUANTUM_CABLE.get().defaultBlockState(), 2);
        // A T1 rack with a 1k card gives the network exactly 1024 SU, which caps the transfer
        // below.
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

            RegistryAccess registries = level.registryAccess();
            ItemStack karte = new ItemStack(ModItems.CARD_16K.get());
            StorageKey schluessel = StorageKey.fromStack(new ItemStack(Items.COBBLESTONE));
            // The card data is sized from the 16k card's capacity and filled with 2000
            // cobblestone.
            StorageCardData inhalt = new StorageCardData(StorageCardItem.capacityOf(karte));
            inhalt.insert(schluessel, 2000L);
            StorageCardItem.writeData(karte, inhalt, registries);
            // The written card goes into slot 0 of the port, which serves as its input.
            schleuse.getContainer().setItem(0, karte);

            // ---- Karte ins Netz: nur 1024 passen hinein, der Rest bleibt auf der Karte
            int schuebe = 0;
            // Bursts run until one moves nothing. The cap of 200 ends the loop if burst never
            // returns 0.
            while (schleuse.burst() > 0 && schuebe < 200) {
                schuebe++;
            }
            ItemStack jetzt = schleuse.getContainer().getItem(0);
            long aufKarte = StorageCardItem.readData(jetzt, registries).getAmount(schluessel);
            long imNetz = net.getAmount(schluessel);
            out.add("Schleuse: Karte ins Netz -> " + imNetz + " im Netz (1k-Karte, erwartet 1024), "
                    + aufKarte + " bleiben auf der Karte (erwartet 976) "
                    + (imNetz == 1024 && aufKarte == 976 ? "(richtig)" : "(falsch!)"));
            // Nothing may be lost: 1024 in the network + 976 on the card = 2000.
            out.add("Schleuse: Bilanz " + imNetz + " + " + aufKarte + " = " + (imNetz + aufKarte)
                    + " von 2000 " + (imNetz + aufKarte == 2000 ? "(richtig)" : "(falsch!)"));

            // Volles Netz: die Karte bleibt im Eingang liegen.
            out.add("Schleuse: volles Netz -> Karte bleibt im Eingang liegen=" + !jetzt.isEmpty() + " "
                    + (!jetzt.isEmpty() ? "(richtig)" : "(falsch!)"));

            // ---- Richtung umstellen: das Netz gibt alles an die Karte zurueck
            schleuse.cycleMode();
            // One cycle from the default direction must give mode 1.
            out.add("Schleuse: Richtung jetzt \"" + IoPortBlockEntity.modeName(schleuse.getMode()) + "\" "
                    + (schleuse.getMode() == 1 ? "(richtig)" : "(falsch!)"));
            schuebe = 0;
            // Same capped loop in the other direction. The 16k card can take all 2000 back, so the
            // network should end at 0.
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
                c.getEnergyStorage().setStored(0);
            }
            tickControllers(level, net);
            // Without power a burst must move 0 items.
            int ohneStrom = schleuse.burst();
            out.add("Schleuse: ohne Strom bewegt sie " + ohneStrom + " Stueck (erwartet 0) "
                    + (ohneStrom == 0 ? "(richtig)" : "(falsch!)"));

            // Der Schraubenschluessel stellt die Richtung zurueck auf Modus 0.
            schleuse.onWrenchAdjust();
            // The wrench must reset the direction to mode 0.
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
        BlockPos pos = base.offset(-78, 0, 0);

        // The fake player is reused across calls, so its inventory and sneak flag are reset here.
        // The inventory is cleared again at the end.
        Player fake = FakePlayerFactory.getMinecraft(level);
        fake.getInventory().clearContent();
        fake.setShiftKeyDown(false);

        // Ohne Stromkasten und ohne Kabel: die Karte braucht keines von beidem.
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 3);
        if (level.getBlockEntity(pos) instanceof SmelterBlockEntity schmelze) {
            // Drei Karten daempfen stufenweise 1, 2, 3 und verbrauchen dabei je eine.
            fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MUFFLE_CARD.get(), 5));
            int[] stufen = new int[3];
            for (int i = 0; i < 3; i++) {
                nutzeKarte(level, fake, pos, ModItems.MUFFLE_CARD.get());
                stufen[i] = schmelze.getMuffle();
            }
            int uebrig = zaehleImInventar(fake, ModItems.MUFFLE_CARD.get());
            boolean stufenOk = stufen[0] == 1 && stufen[1] == 2 && stufen[2] == 3 && uebrig == 2;
            out.add("Schalldaempfer: drei Karten -> Stufen " + stufen[0] + "," + stufen[1] + "," + stufen[2]
                    + ", noch " + uebrig + " Karten da (erwartet 1,2,3 und 2) "
                    + (stufenOk ? "(richtig)" : "(falsch!)"));

            // Eine vierte Karte wird auf Stufe 3 NICHT verbraucht.
            nutzeKarte(level, fake, pos, ModItems.MUFFLE_CARD.get());
            // The fourth use at level 3 must leave both the level and the remaining 2 cards
            // unchanged.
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
            // The level is zeroed between save and load, so a 3 afterwards must come from the
            // saved tag.
            CompoundTag gespeichert = schmelze.saveWithoutMetadata(reg);
            schmelze.setMuffle(0);
            schmelze.loadWithComponents(gespeichert, reg);
            out.add("Schalldaempfer: nach Speichern und Laden wieder Stufe " + schmelze.getMuffle()
                    + " (erwartet 3) " + (schmelze.getMuffle() == 3 ? "(richtig)" : "(falsch!)"));

            // Eine Stufenkarte wechselt zur naechsten Maschine und laesst die gedaempfte Stufe stehen.
            int dropsVorher = zaehleDrops(level, pos);
            nutzeKarte(level, fake, pos, ModItems.TIER_CARD_2.get());
            // Read the block entity again because the tier card replaces the block with the T2
            // smelter, so schmelze may no longer be the live one. -1 means no smelter is there.
            int nachSprung = level.getBlockEntity(pos) instanceof SmelterBlockEntity s2 ? s2.getMuffle() : -1;
            boolean sprungOk = level.getBlockState(pos).is(ModBlocks.QUANTUM_SMELTER_T2.get())
                    && nachSprung == 3 && zaehleDrops(level, pos) == dropsVorher;
            out.add("Schalldaempfer: nach der Stufenkarte noch Stufe " + nachSprung
                    + " und keine Karte gefallen " + (sprungOk ? "(richtig)" : "(falsch!)"));

            // Schleichen plus Rechtsklick gibt genau eine Karte zurueck.
            fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MUFFLE_CARD.get(), 1));
            int vorRueckgabe = zaehleImInventar(fake, ModItems.MUFFLE_CARD.get());
            fake.setShiftKeyDown(true);
            nutzeKarte(level, fake, pos, ModItems.MUFFLE_CARD.get());
            fake.setShiftKeyDown(false);
            int nachRueckgabe = zaehleImInventar(fake, ModItems.MUFFLE_CARD.get());
            int jetzt = level.getBlockEntity(pos) instanceof SmelterBlockEntity s3 ? s3.getMuffle() : -1;
            boolean rueckOk = jetzt == 2 && nachRueckgabe == vorRueckgabe + 1;
            out.add("Schalldaempfer: Schleichen + Rechtsklick -> Stufe " + jetzt + ", Karten "
                    + vorRueckgabe + " -> " + nachRueckgabe + " (erwartet 2 und +1) "
                    + (rueckOk ? "(richtig)" : "(falsch!)"));

            // Beim Abbauen fallen die eingesteckten Karten in die Welt; vorher liegende Karten werden entfernt.
            for (ItemEntity alt : level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(pos).inflate(4.0))) {
                if (alt.getItem().is(ModItems.MUFFLE_CARD.get())) {
                    alt.discard();
                }
            }
            // With false, the block's own item is not dropped, so only the inserted cards land
            // here. Level 2 is left, so 2 are expected.
            level.destroyBlock(pos, false);
            int gefallen = 0;
            for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(4.0))) {
                if (e.getItem().is(ModItems.MUFFLE_CARD.get())) {
                    gefallen += e.getItem().getCount();
                    e.discard();
                }
            }
            out.add("Schalldaempfer: beim Abbauen " + gefallen + " Karten zurueck (erwartet 2) "
                    + (gefallen == 2 ? "(richtig)" : "(falsch!)"));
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
        // Sums counts of the item over every slot. The result is 0 when none is held.
        int n = 0;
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
        // Counts every item entity of any kind in the block's box grown by 4 on each side, a 9x9x9
        // area.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(4.0)).size();
    }

    /** Benutzt eine Karte aus der Haupthand auf einen Block, wie ein Rechtsklick; fehlt sie, wird eine in die Hand gelegt. */
    private static boolean nutzeKarte(ServerLevel level, Player fake, BlockPos pos, Item karte) {
        // A stack of the same card already in hand is kept and used, so its count is what gets
        // consumed.
        if (fake.getMainHandItem().isEmpty() || !fake.getMainHandItem().is(karte)) {
            fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(karte));
        }
        // The hit is at the block centre on the top face, not inside the block.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        UseOnContext ctx = new UseOnContext(level, fake, InteractionHand.MAIN_HAND, fake.getMainHandItem(), hit);
        // Calls the item's useOn directly. Any result other than PASS counts as used, including
        // FAIL.
        return karte.useOn(ctx) != InteractionResult.PASS;
    }

}
