package de.dratalix.quantumstorage.command;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.CableBlock;
import de.dratalix.quantumstorage.block.LevelEmitterBlock;
import de.dratalix.quantumstorage.block.TankBlock;
import de.dratalix.quantumstorage.block.entity.BurnerBlockEntity;
import de.dratalix.quantumstorage.block.entity.CableBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.LevelEmitterBlockEntity;
import de.dratalix.quantumstorage.block.entity.TankBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Static bench routines that build blocks at fixed offsets from base, tick them by hand and return
 * report lines, each ending in "(richtig)" or "(falsch!)".
 */
public final class BenchRunner {

    /** Ticks the emitter once and reads its powered state. */
    private static boolean emitterSignal(ServerLevel level, BlockPos pos, LevelEmitterBlockEntity be) {
        // The tick runs first because it is what updates POWERED; reading the state before it
        // would return the previous value.
        LevelEmitterBlockEntity.serverTick(level, pos, level.getBlockState(pos), be);
        return (Boolean) level.getBlockState(pos).getValue((Property) LevelEmitterBlock.POWERED);
    }

    /**
     * Energy line controller, three T3 power cables, then a T3 burner, along x offsets -46 to -42
     * from base. It checks arrival, the energy balance, a break in the line, and per-tier
     * throughput.
     */
    private static List<String> cablePowerTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        BlockPos ctrl = base.offset(-46, 0, 0);
        BlockPos[] cables = {ctrl.east(1), ctrl.east(2), ctrl.east(3)};
        BlockPos burner = ctrl.east(4);

        // Flag 2 sends the change to clients but skips neighbour updates, so the blocks learn of
        // each other only through the manual ticks below.
        level.setBlock(ctrl, ((Block) ModBlocks.CONTROLLER_T5.get()).defaultBlockState(), 2);
        for (BlockPos c : cables) level.setBlock(c, powerCableState(3), 2);
        level.setBlock(burner, ((Block) ModBlocks.BURNER_T3.get()).defaultBlockState(), 2);

        // If either block entity is missing, the built blocks are cleared and only the failure
        // line is returned.
        if (!(level.getBlockEntity(ctrl) instanceof ControllerBlockEntity controller)
                || !(level.getBlockEntity(burner) instanceof BurnerBlockEntity be)) {
            out.add("Kabel-Strom: Bloecke nicht entstanden (falsch!)");
            clearBusTest(level, ctrl, cables[0], cables[1], cables[2], burner);
            return out;
        }

        be.getFuelContainer().setItem(0, new ItemStack(Items.COAL));
        int before = controller.getEnergyStorage().getEnergyStored();
        final int rounds = 200;
        // Only the burner and the cables are ticked, in east order, never the controller. Whatever
        // reaches the controller was pushed there by the cables.
        for (int i = 0; i < rounds; i++) {
            BurnerBlockEntity.serverTick(level, burner, level.getBlockState(burner), be);
            for (BlockPos c : cables) {
                if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                    CableBlockEntity.serverTick(level, c, level.getBlockState(c), cbe);
            }
        }
        int output = TierStats.burnerOutput(3);
        // The balance expects one tick fewer of output than ticks run: 200 rounds at output X give
        // 199 * X. The fuel must therefore keep burning for the whole run.
        int produced = (rounds - 1) * output;
        int arrived = controller.getEnergyStorage().getEnergyStored() - before;
        int inCables = 0;
        for (BlockPos c : cables) {
            if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                inCables += cbe.getEnergyStorage().getEnergyStored();
        }
        int inBurner = be.getEnergyStorage().getEnergyStored();
        out.add("Kabel-Strom: Verbrenner ueber drei Kabel -> " + arrived + " von " + produced
                + " FE beim Controller angekommen " + (arrived > 0 ? "(richtig)" : "(falsch!)"));
        // Energy is neither lost nor created: controller gain plus cable buffers plus burner
        // buffer must equal produced exactly.
        out.add("Kabel-Strom: Bilanz " + arrived + " + " + inCables + " (in den Kabeln) + " + inBurner
                + " (im Verbrenner) = " + (arrived + inCables + inBurner) + ", erzeugt " + produced + " "
                + (arrived + inCables + inBurner == produced ? "(richtig)" : "(falsch!)"));

        // A plain quantum cable in the line carries no power: drain the line,
        // put it in the middle, the flow must stop.
        for (BlockPos c : cables) {
            if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                cbe.getEnergyStorage().setStored(0);
        }
        // The default cable state has no energy tier.
        level.setBlock(cables[1], ((Block) ModBlocks.QUANTUM_CABLE.get()).defaultBlockState(), 2);
        // Zeroed again so that whatever the swapped block holds cannot reach the controller and be
        // counted as leaked.
        if (level.getBlockEntity(cables[1]) instanceof CableBlockEntity middle)
            middle.getEnergyStorage().setStored(0);
        // Taken after the first run, so only energy arriving in this second run counts as leaked.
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
        for (int t = 1; t <= 5; t++) {
            // Each tier replaces the previous probe cable at the same spot. Probe is two blocks
            // south, so it touches neither the controller nor the line.
            level.setBlock(probe, powerCableState(t), 2);
            // A simulated receive of Integer.MAX_VALUE leaves the buffer unchanged and reports the
            // per-call limit. A missing block entity yields -1 and always fails the check.
            int accepted = level.getBlockEntity(probe) instanceof CableBlockEntity c
                    ? c.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, true) : -1;
            int expected = TierStats.cableThroughput(t);
            if (accepted != expected) leiterOk = false;
            leiter.append("T").append(t).append("=").append(accepted).append(" ");
        }
        // The probe is not among the positions handed to clearBusTest, so it is removed here.
        level.setBlock(probe, Blocks.AIR.defaultBlockState(), 2);
        out.add("Kabel-Stufen: FE pro Tick " + leiter.toString().trim() + " "
                + (leiterOk ? "(richtig)" : "(falsch!)"));

        clearBusTest(level, ctrl, cables[0], cables[1], cables[2], burner);
        return out;
    }

    /** BlockState of an energy cable of the given tier. */
    private static BlockState powerCableState(int tier) {
        // ITEMS off, so the cable carries energy only. The tier must be a value ENERGY_TIER
        // allows, otherwise setValue throws.
        return (BlockState) ((BlockState) ((Block) ModBlocks.QUANTUM_CABLE.get()).defaultBlockState()
                .setValue((Property) CableBlock.ITEMS, false))
                .setValue((Property) CableBlock.ENERGY_TIER, tier);
    }

    /** BlockState of a fluid cable of the given tier. */
    private static BlockState fluidCableState(int tier) {
        // ITEMS off, so the cable carries fluid only. The tier must be a value FLUID_TIER allows.
        return (BlockState) ((BlockState) ((Block) ModBlocks.QUANTUM_CABLE.get()).defaultBlockState()
                .setValue((Property) CableBlock.ITEMS, false))
                .setValue((Property) CableBlock.FLUID_TIER, tier);
    }

    /** A fluid line: buffer sizes, flow along the line, a break in the middle, lava staying apart. */
    private static List<String> cableFluidTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // The line spans x offsets -50 to -47 from base, directly west of the power test's
        // controller at -46.
        BlockPos start = base.offset(-50, 0, 0);
        BlockPos[] cables = {start, start.east(1), start.east(2), start.east(3)};
        for (BlockPos c : cables) level.setBlock(c, fluidCableState(3), 2);

        if (!(level.getBlockEntity(cables[0]) instanceof CableBlockEntity first)) {
            out.add("Kabel-Fluessigkeit: Bloecke nicht entstanden (falsch!)");
            clearBusTest(level, cables[0], cables[1], cables[2], cables[3]);
            return out;
        }
        int capacity = first.getFluidTank().getCapacity();
        int expectedCapacity = TierStats.fluidBuffer(3);
        out.add("Kabel-Fluessigkeit: T3-Kabel fasst " + capacity + " mB, erwartet "
                + expectedCapacity + " " + (capacity == expectedCapacity ? "(richtig)" : "(falsch!)"));

        // Fill the first cable, let the line settle, then check distribution and balance.
        int filled = first.getFluidTank().fill(new FluidStack(
                Fluids.WATER, capacity), IFluidHandler.FluidAction.EXECUTE);
        // There are no tanks at either end, so after settling all fluid must still sit inside the
        // four cables.
        for (int i = 0; i < 400; i++) {
            for (BlockPos c : cables) {
                if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                    CableBlockEntity.serverTick(level, c, level.getBlockState(c), cbe);
            }
        }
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
        out.add("Kabel-Fluessigkeit: Bilanz " + total + " von " + filled + " mB "
                + (total == filled ? "(richtig)" : "(falsch!)"));

        // A plain cable in the middle stops what flows from behind.
        for (BlockPos c : cables) {
            if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                cbe.getFluidTank().setFluid(FluidStack.EMPTY);
        }
        // Only cables[3] lies beyond the replaced block, so any fluid there must have crossed it.
        // cables[0] and cables[1] are not checked.
        level.setBlock(cables[2], ((Block) ModBlocks.QUANTUM_CABLE.get()).defaultBlockState(), 2);
        if (level.getBlockEntity(cables[0]) instanceof CableBlockEntity src)
            src.getFluidTank().fill(new FluidStack(
                    Fluids.WATER, capacity), IFluidHandler.FluidAction.EXECUTE);
        for (int i = 0; i < 200; i++) {
            for (BlockPos c : cables) {
                if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                    CableBlockEntity.serverTick(level, c, level.getBlockState(c), cbe);
            }
        }
        // A missing block entity yields -1 and fails the check.
        int behind = level.getBlockEntity(cables[3]) instanceof CableBlockEntity last
                ? last.getFluidTank().getFluidAmount() : -1;
        out.add("Kabel-Fluessigkeit: Kabel ohne Strang in der Mitte -> " + behind
                + " mB dahinter, erwartet 0 " + (behind == 0 ? "(richtig)" : "(falsch!)"));

        // Restore the line; lava put at its end must not mix with the water.
        level.setBlock(cables[2], fluidCableState(3), 2);
        if (level.getBlockEntity(cables[3]) instanceof CableBlockEntity lavaEnd)
            lavaEnd.getFluidTank().setFluid(new FluidStack(Fluids.LAVA, 500));
        for (int i = 0; i < 100; i++) {
            for (BlockPos c : cables) {
                if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                    CableBlockEntity.serverTick(level, c, level.getBlockState(c), cbe);
            }
        }
        // Only the fluid type at the end is checked, not its amount. An emptied tank fails, since
        // its fluid is not lava.
        boolean sauber = level.getBlockEntity(cables[3]) instanceof CableBlockEntity lavaCheck
                && lavaCheck.getFluidTank().getFluid().getFluid() == Fluids.LAVA;
        out.add("Kabel-Fluessigkeit: Lava am Ende bleibt Lava, kein Wasser dazwischen "
                + (sauber ? "(richtig)" : "(falsch!)"));

        // Buffer size per tier, read from each cable's tank capacity.
        BlockPos probe = start.south(2);
        StringBuilder leiter = new StringBuilder();
        boolean leiterOk = true;
        for (int t = 1; t <= 5; t++) {
            level.setBlock(probe, fluidCableState(t), 2);
            // Capacity is read directly rather than measured by filling.
            int accepted = level.getBlockEntity(probe) instanceof CableBlockEntity c
                    ? c.getFluidTank().getCapacity() : -1;
            int expected = TierStats.fluidBuffer(t);
            if (accepted != expected) leiterOk = false;
            leiter.append("T").append(t).append("=").append(accepted).append(" ");
        }
        level.setBlock(probe, Blocks.AIR.defaultBlockState(), 2);
        out.add("Kabel-Fluessigkeit: Puffer je Stufe " + leiter.toString().trim() + " mB "
                + (leiterOk ? "(richtig)" : "(falsch!)"));

        clearBusTest(level, cables[0], cables[1], cables[2], cables[3]);
        return out;
    }

    /** The tank block: capacity, fill level in the block state, transfer over cables, buckets by hand. */
    private static List<String> tankTest(ServerLevel level, BlockPos base) {
        List<String> out = new ArrayList<>();
        // Tanks and cables span x offsets -58 to -54 from base.
        BlockPos voll = base.offset(-58, 0, 0);
        BlockPos[] cables = {voll.east(1), voll.east(2), voll.east(3)};
        BlockPos leer = voll.east(4);
        level.setBlock(voll, ((Block) ModBlocks.QUANTUM_TANK_T3.get()).defaultBlockState(), 2);
        for (BlockPos c : cables) level.setBlock(c, fluidCableState(3), 2);
        level.setBlock(leer, ((Block) ModBlocks.QUANTUM_TANK_T3.get()).defaultBlockState(), 2);

        if (!(level.getBlockEntity(voll) instanceof TankBlockEntity source)
                || !(level.getBlockEntity(leer) instanceof TankBlockEntity target)) {
            out.add("Tank: Bloecke nicht entstanden (falsch!)");
            clearBusTest(level, voll, cables[0], cables[1], cables[2], leer);
            return out;
        }
        int capacity = source.getFluidTank().getCapacity();
        int want = TierStats.tankCapacity(3);
        out.add("Tank: T3 fasst " + capacity + " mB (" + capacity / 1000 + " Eimer), erwartet "
                + want + " " + (capacity == want ? "(richtig)" : "(falsch!)"));

        int filled = source.getFluidTank().fill(new FluidStack(
                Fluids.WATER, 16000), IFluidHandler.FluidAction.EXECUTE);
        // The check requires a partial fill level, from 1 through 3 out of 4.
        int stand = (Integer) level.getBlockState(voll).getValue((Property) TankBlock.LEVEL);
        out.add("Tank: " + filled + " mB drin -> Fuellstand im Blockzustand " + stand + "/4 "
                + (stand > 0 && stand < 4 ? "(richtig)" : "(falsch!)"));

        // The second tank, behind three fluid cables, must receive fluid.
        for (int i = 0; i < 600; i++) {
            for (BlockPos c : cables) {
                if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                    CableBlockEntity.serverTick(level, c, level.getBlockState(c), cbe);
            }
        }
        int imZiel = target.getFluidTank().getFluidAmount();
        int inQuelle = source.getFluidTank().getFluidAmount();
        int inKabeln = 0;
        for (BlockPos c : cables) {
            if (level.getBlockEntity(c) instanceof CableBlockEntity cbe)
                inKabeln += cbe.getFluidTank().getFluidAmount();
        }
        out.add("Tank: ueber drei Kabel kamen " + imZiel + " mB im zweiten Tank an "
                + (imZiel > 0 ? "(richtig)" : "(falsch!)"));
        // Source plus cables plus target must equal exactly what was filled in.
        out.add("Tank: Bilanz " + inQuelle + " + " + inKabeln + " + " + imZiel + " = "
                + (inQuelle + inKabeln + imZiel) + " von " + filled + " mB "
                + (inQuelle + inKabeln + imZiel == filled ? "(richtig)" : "(falsch!)"));

        // The bucket path against a fake player: water in, water out, empty bucket back.
        BlockPos handTank = voll.south(2);
        level.setBlock(handTank, ((Block) ModBlocks.QUANTUM_TANK_T1.get()).defaultBlockState(), 2);
        Player fake = FakePlayerFactory.getMinecraft(level);
        fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        if (level.getBlockEntity(handTank) instanceof TankBlockEntity hand) {
            // The check below reads the hand afterwards, so useBucket must put the emptied bucket
            // back into the main hand.
            hand.useBucket(fake.getMainHandItem(), fake, InteractionHand.MAIN_HAND);
            int nachEimer = hand.getFluidTank().getFluidAmount();
            boolean eimerWeg = fake.getMainHandItem().getItem() == Items.BUCKET;
            out.add("Tank: Wassereimer von Hand -> " + nachEimer + " mB drin, leerer Eimer zurueck="
                    + eimerWeg + " " + (nachEimer == 1000 && eimerWeg ? "(richtig)" : "(falsch!)"));
            // This call uses the empty bucket now in hand. Reaching 0 means exactly the 1000 mB
            // put in is scooped back out.
            hand.useBucket(fake.getMainHandItem(), fake, InteractionHand.MAIN_HAND);
            int nachAbfuellen = hand.getFluidTank().getFluidAmount();
            out.add("Tank: leerer Eimer schoepft wieder heraus -> " + nachAbfuellen
                    + " mB drin, erwartet 0 " + (nachAbfuellen == 0 ? "(richtig)" : "(falsch!)"));
        }
        // If the block entity was missing, no bucket lines are reported at all. The hand tank is
        // not passed to clearBusTest and is removed here.
        level.setBlock(handTank, Blocks.AIR.defaultBlockState(), 2);
        clearBusTest(level, voll, cables[0], cables[1], cables[2], leer);
        return out;
    }

}
