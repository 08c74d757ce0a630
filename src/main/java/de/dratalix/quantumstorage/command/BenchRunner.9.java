package de.dratalix.quantumstorage.command;

import de.dratalix.quantumstorage.api.IPrioritized;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.FluidCardData;
import de.dratalix.quantumstorage.api.storage.FluidKey;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.WirelessPointBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.item.FluidCardItem;
import de.dratalix.quantumstorage.network.AnkerAufgaben;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Test routines that build small storage setups in the world, run checks against them
 * and report the results as text lines.
 */
public final class BenchRunner {

    private static List<String> wirelessTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-142, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos punkt = ctrl.north();
        // Flag 2 sends the change to clients without triggering neighbour block updates.
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 2);
        level.setBlock(rack, ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 2);
        level.setBlock(punkt, ModBlocks.WIRELESS_POINT_T3.get().defaultBlockState(), 2);
        if (level.getBlockEntity(ctrl) instanceof ControllerBlockEntity c) {
            // Passing the largest int fills the controller's buffer, so none of the checks depend
            // on power.
            c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        }
        StorageNetwork netz = NetworkManager.networkAt(level, ctrl);
        if (netz != null && level.getBlockEntity(punkt) instanceof WirelessPointBlockEntity be) {
            tickControllers(level, netz);
            // This compares object identity, so the point must join the very same network instance
            // as the controller.
            boolean amNetz = NetworkManager.networkAt(level, punkt) == netz;
            out.add("Funk: der Zugangspunkt haengt am selben Netz=" + amNetz + " "
                    + (amNetz ? "(richtig)" : "(falsch!)"));
            // the range must grow strictly from tier 1 to tier 5
            StringBuilder leiter = new StringBuilder();
            boolean steigend = true;
            // Starting at 0 means tier 1 only needs a positive range. Every later tier must be
            // larger than the one before it.
            int vorher = 0;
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
            double mx = punkt.getX() + 0.5;
            double my = punkt.getY() + 0.5;
            double mz = punkt.getZ() + 0.5;
            boolean nah = be.inRange(mx + 10.0, my, mz);
            // 63.9 and 64.1 sit just either side of 64, measured from the block centre. The T3
            // point is therefore expected to reach exactly 64 blocks.
            boolean knappDrin = be.inRange(mx + 63.9, my, mz);
            boolean knappDraussen = !be.inRange(mx + 64.1, my, mz);
            boolean weit = !be.inRange(mx + 300.0, my, mz);
            out.add("Funk: 10 weg drin=" + nah + ", 63,9 drin=" + knappDrin + ", 64,1 draussen=" + knappDraussen
                    + ", 300 draussen=" + weit + " "
                    + (nah && knappDrin && knappDraussen && weit ? "(richtig)" : "(falsch!)"));
            // The point is 60 blocks off on two axes, about 84.9 blocks away in a straight line.
            // That is beyond the 64 range, so this check fails if the range is measured per axis
            // instead of as a true distance.
            boolean schraeg = !be.inRange(mx + 60.0, my + 60.0, mz);
            out.add("Funk: 60 zur Seite und 60 nach oben ist draussen=" + schraeg + " "
                    + (schraeg ? "(richtig)" : "(falsch!)"));
            String text = be.getStatusMessage().getString();
            boolean sagtEs = text.contains("64") && text.contains("Reichweite");
            out.add("Funk: Schraubenschluessel meldet die Reichweite=" + sagtEs + " "
                    + (sagtEs ? "(richtig)" : "(falsch!)"));
            int vorAbbau = netz.getDeviceCount();
            level.setBlock(punkt, Blocks.AIR.defaultBlockState(), 2);
            // The device count is read again right after the block is replaced by air, without any
            // extra tick.
            int nachAbbau = netz.getDeviceCount();
            out.add("Funk: Geraetezahl " + vorAbbau + " -> " + nachAbbau + " nach dem Abbau (erwartet eins weniger) "
                    + (nachAbbau == vorAbbau - 1 ? "(richtig)" : "(falsch!)"));
            clearBusTest(level, ctrl, rack, punkt);
            return out;
        }
        // This is reached when no network formed or the block entity is not a wireless point. The
        // blocks are cleared either way.
        out.add("Funk: Aufbau nicht entstanden (falsch!)");
        clearBusTest(level, ctrl, rack, punkt);
        return out;
    }

    private static List<String> dimensionTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-154, 0, 0);
        BlockPos rack = ctrl.above();
        BlockPos punkt = ctrl.north();
        // The chunk positions are packed into longs because the level's forced chunk set stores
        // them in that form.
        long ctrlChunk = ChunkPos.asLong(ctrl);
        long punktChunk = ChunkPos.asLong(punkt);
        // a chunk forced by someone else would make the anchor checks meaningless
        if (level.getForcedChunks().contains(ctrlChunk)) {
            // This returns before any block is placed, so there is nothing to clear.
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
        // The queued work of AnkerAufgaben runs before each forced-chunk check, so the check reads
        // the state after that work.
        AnkerAufgaben.abarbeiten();
        boolean funkHaeltNichts = !level.getForcedChunks().contains(ctrlChunk) && netz.getDimensionsPunkte().isEmpty();
        out.add("Dimension: der gewoehnliche T5-Funkpunkt haelt keinen Chunk=" + funkHaeltNichts + " "
                + (funkHaeltNichts ? "(richtig)" : "(falsch!)"));
        level.setBlock(punkt, Blocks.AIR.defaultBlockState(), 2);
        level.setBlock(punkt, ModBlocks.DIMENSION_POINT.get().defaultBlockState(), 2);
        // The network is looked up again after the point is replaced, so the following checks do
        // not use the earlier reference.
        netz = NetworkManager.networkAt(level, ctrl);
        if (netz != null && level.getBlockEntity(punkt) instanceof WirelessPointBlockEntity be) {
            AnkerAufgaben.abarbeiten();
            boolean erkannt = be.istUeberDimensionen() && netz.getDimensionsPunkte().contains(punkt);
            out.add("Dimension: als Dimensions-Punkt erkannt und im Netz vermerkt=" + erkannt + " "
                    + (erkannt ? "(richtig)" : "(falsch!)"));
            double mx = punkt.getX() + 0.5;
            double my = punkt.getY() + 0.5;
            double mz = punkt.getZ() + 0.5;
            // 100000 blocks is far beyond the largest tier range of 256, so only a point reaching
            // across dimensions passes this.
            boolean weitDrin = be.inRange(mx + 100000.0, my, mz);
            out.add("Dimension: 100000 Bloecke weg noch drin=" + weitDrin + " " + (weitDrin ? "(richtig)" : "(falsch!)"));
            boolean haeltCtrl = level.getForcedChunks().contains(ctrlChunk);
            boolean haeltSich = level.getForcedChunks().contains(punktChunk);
            out.add("Dimension: Anker haelt den Controller-Chunk=" + haeltCtrl + ", den eigenen=" + haeltSich + " ("
                    + be.gehalteneChunks() + " insgesamt) "
                    + (haeltCtrl && haeltSich && be.gehalteneChunks() > 0 ? "(richtig)" : "(falsch!)"));
            String text = be.getStatusMessage().getString();
            boolean sagtEs = text.contains("Anker") && text.contains("Chunks");
            out.add("Dimension: Schraubenschluessel nennt den Anker=" + sagtEs + " "
                    + (sagtEs ? "(richtig)" : "(falsch!)"));
            int dim = TierStats.dimensionDrainPerSecond();
            int t5 = TierStats.wirelessDrainPerSecond(5);
            out.add("Dimension: Verbrauch " + dim + " FE/s gegen T5 mit " + t5 + " FE/s "
                    + (dim > t5 ? "(richtig)" : "(falsch!)"));
            level.setBlock(punkt, Blocks.AIR.defaultBlockState(), 2);
            // Removing the anchor point should unforce both the controller chunk and its own chunk
            // without any further call.
            boolean frei = !level.getForcedChunks().contains(ctrlChunk) && !level.getForcedChunks().contains(punktChunk);
            out.add("Dimension: nach dem Abbau sind beide Chunks wieder frei=" + frei + " "
                    + (frei ? "(richtig)" : "(falsch!)"));
            clearBusTest(level, ctrl, rack, punkt);
            // release both chunks in any case so the test leaves nothing forced behind
            ChunkPos cp1 = new ChunkPos(ctrlChunk);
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
            netz.insert(new ItemStack(Items.STONE, 64));
            // whichever rack took the first insert is the one preferred without a priority
            boolean aZuerst = rackA.getUsedSU() > 0L;
            DriveRackBlockEntity bevorzugt = aZuerst ? rackA : rackB;
            DriveRackBlockEntity hinten = aZuerst ? rackB : rackA;
            out.add("Vorrang: ohne Ansage landen 64 Stein in genau einem Regal="
                    + (bevorzugt.getUsedSU() == 64L && hinten.getUsedSU() == 0L) + " "
                    + (bevorzugt.getUsedSU() == 64L && hinten.getUsedSU() == 0L ? "(richtig)" : "(falsch!)"));
            // This gives the rack that was skipped the highest priority level, so the next insert
            // should go there instead.
            hinten.setPriority(2);
            netz.insert(new ItemStack(Items.DIRT, 64));
            boolean gedreht = hinten.getUsedSU() == 64L && bevorzugt.getUsedSU() == 64L;
            out.add("Vorrang: mit \"zuerst\" wandern 64 Erde ins andere Regal=" + gedreht + " (" + bevorzugt.getUsedSU()
                    + " SU / " + hinten.getUsedSU() + " SU) " + (gedreht ? "(richtig)" : "(falsch!)"));
            // The rack with priority 2 should also take more stone, even though stone already lies
            // in the other rack. Its total is expected to be 128: 64 dirt plus 64 stone.
            netz.insert(new ItemStack(Items.STONE, 64));
            boolean folgtAnsage = hinten.getUsedSU() == 128L;
            out.add("Vorrang: der Merkzettel ueberstimmt die Ansage nicht=" + folgtAnsage + " (" + bevorzugt.getUsedSU()
                    + " SU / " + hinten.getUsedSU() + " SU) " + (folgtAnsage ? "(richtig)" : "(falsch!)"));
            boolean namen = IPrioritized.label(2).equals("zuerst") && IPrioritized.label(0).equals("normal")
                    && IPrioritized.label(-2).equals("ganz zuletzt");
            // Priorities have five levels from -2 to 2. Values outside that span are clamped to
            // the nearest end.
            boolean rundum = IPrioritized.clamp(9) == 2 && IPrioritized.clamp(-9) == -2;
            out.add("Vorrang: fuenf Stufen mit Namen=" + namen + ", Werte werden begrenzt=" + rundum + " "
                    + (namen && rundum ? "(richtig)" : "(falsch!)"));
            RegistryAccess reg = level.registryAccess();
            CompoundTag gespeichert = hinten.saveWithoutMetadata(reg);
            // The priority is reset before loading, so a value of 2 afterwards can only come from
            // the saved tag.
            hinten.setPriority(0);
            hinten.loadWithComponents(gespeichert, reg);
            out.add("Vorrang: ueberlebt Speichern und Laden=" + (hinten.getPriority() == 2) + " "
                    + (hinten.getPriority() == 2 ? "(richtig)" : "(falsch!)"));
            // a rack with the default priority must not write the priority key at all
            boolean sauber = !bevorzugt.saveWithoutMetadata(reg).contains("Vorrang");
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
        List<String> out = new ArrayList<>();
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
            IFluidHandler.FluidAction TUN = IFluidHandler.FluidAction.EXECUTE;
            IFluidHandler.FluidAction PROBE = IFluidHandler.FluidAction.SIMULATE;
            // A FluidStack with amount 0 counts as empty, so the key is built from a single
            // millibucket.
            FluidKey wasserKey = FluidKey.fromStack(new FluidStack(Fluids.WATER, 1));
            // Only the 16K fluid card provides fluid space, so the whole capacity of 256000 mB
            // comes from it.
            long platz = netz.getFluidCapacity();
            out.add("Fluessigkeits-Karte: Netz ohne Tank hat " + platz + " mB Platz (erwartet 256000) "
                    + (platz == 256000L ? "(richtig)" : "(falsch!)"));
            int rein = netz.insertFluid(new FluidStack(Fluids.WATER, 5000), TUN);
            boolean drin = rein == 5000 && netz.getFluidAmount(wasserKey) == 5000L && rack.getFluidUsedMb() == 5000L;
            out.add("Fluessigkeits-Karte: 5000 mB Wasser -> " + rein + " angenommen, Regal haelt "
                    + rack.getFluidUsedMb() + " mB " + (drin ? "(richtig)" : "(falsch!)"));
            // A simulated insert must report the full 1000 mB and still leave the rack at 5000 mB.
            int probe = netz.insertFluid(new FluidStack(Fluids.WATER, 1000), PROBE);
            boolean probeOk = probe == 1000 && rack.getFluidUsedMb() == 5000L;
            out.add("Fluessigkeits-Karte: Probelauf meldet " + probe + " mB und veraendert nichts="
                    + (rack.getFluidUsedMb() == 5000L) + " " + (probeOk ? "(richtig)" : "(falsch!)"));
            // 5000 mB in minus 2000 mB out leaves 3000 mB.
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
            boolean randOk = zuviel == 252000 && rack.getFluidUsedMb() == 256000L;
            out.add("Fluessigkeits-Karte: 300000 mB angeboten -> " + zuviel + " passten, Karte jetzt "
                    + rack.getFluidUsedMb() + " / 256000 mB " + (randOk ? "(richtig)" : "(falsch!)"));
            // A fluid card adds no item capacity, so the rack's SU totals stay at zero.
            boolean getrennt = rack.getTotalCapacitySU() == 0L && rack.getUsedSU() == 0L;
            out.add("Fluessigkeits-Karte: zaehlt nicht als Item-Speicher (SU " + rack.getUsedSU() + "/"
                    + rack.getTotalCapacitySU() + ") " + (getrennt ? "(richtig)" : "(falsch!)"));
            ItemStack karte = rack.removeCard();
            FluidCardData daten = FluidCardItem.readData(karte, level.registryAccess());
            // The card is expected to carry 3000 mB of water left before the overflow plus the
            // 252000 mB that fit, which makes 255000. The 1000 mB of lava is not counted here.
            boolean mitgenommen = daten.getAmount(wasserKey) == 255000L;
            out.add("Fluessigkeits-Karte: herausgezogen traegt sie " + daten.getAmount(wasserKey)
                    + " mB Wasser mit (erwartet 255000) " + (mitgenommen ? "(richtig)" : "(falsch!)"));
            // Once the card leaves the rack, the network should report no fluid capacity and no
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
}
