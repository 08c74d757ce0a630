/*
 * Runs a tiered, energy-powered machine that turns one pressable input item into a tier-dependent
 * amount of dust. OreToDust supplies the mapping, and TierStats supplies the duration, the
 * per-tick energy cost, the yield and the buffer size. serverTick does the work: each tick it
 * checks the input's result and the room in the output, spends the per-tick cost from the
 * BufferEnergy, and after enough ticks moves the result into the output and consumes one input. It
 * also keeps the block's LIT property in step with whether work happened and plays the press sound
 * with the muffle level. Energy, progress, muffle, side configuration and both slots are saved.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IMuffleable;
import de.dratalix.quantumstorage.api.ISideConfigurable;
import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.MachineSound;
import de.dratalix.quantumstorage.api.OreToDust;
import de.dratalix.quantumstorage.api.SideConfig;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.PressBlock;
import de.dratalix.quantumstorage.energy.BufferEnergy;
import de.dratalix.quantumstorage.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * TQ-Presse - durch Strom gespeiste Erzpresse.
 *
 * <p>Presst Erze zu Staub (Zuordnung ueber {@link OreToDust}); Ausbeute, Dauer und
 * Stromkosten haengen von der Stufe ab.</p>
 *
 * <p>Slots: 0 = Eingang (Erze), 1 = Ausgang (Staub).</p>
 */
public class PressBlockEntity extends BlockEntity implements IStatusProvider, IMuffleable, ISideConfigurable {

    private final SideConfig sides = new SideConfig();

    @Override
    public SideConfig getSideConfig() { return sides; }

    @Override
    public net.minecraft.network.chat.Component onWrenchAdjust(net.minecraft.core.Direction face) {
        // Side cycling is handed to ISideConfigurable.wrenchCycle, with a label that includes the
        // tier.
        return ISideConfigurable.wrenchCycle(this, face, "TQ-Presse T" + tier);
    }

    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;

    private final int tier;
    private final BufferEnergy energy;
    private final SimpleContainer items = new SimpleContainer(2);
    private int progress = 0;
    private boolean litShown = false;

    public PressBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.PRESS_BE.get(), pos, state);
        // The tier is clamped once here, and every later TierStats lookup uses this clamped value.
        this.tier = TierStats.clamp(tier);
        // The second BufferEnergy argument is four times the per-tick press cost but never below
        // 100. For example, a cost of 30 gives 120 and a cost of 10 gives 100.
        this.energy = new BufferEnergy(TierStats.pressBuffer(this.tier),
            Math.max(100, TierStats.pressCost(this.tier) * 4));
        items.addListener(c -> setChanged());
    }

    public int getTier() { return tier; }

    public BufferEnergy getEnergyStorage() { return energy; }

    public SimpleContainer getContainer() { return items; }

    public int getProgress() { return progress; }

    public int getProgressTotal() { return TierStats.pressTicks(tier); }

    // ==== Muffler ====
    private int muffle = 0;

    @Override
    public int getMuffle() { return muffle; }

    @Override
    public void setMuffle(int level) { this.muffle = Math.max(0, Math.min(3, level)); setChanged(); }

    /** Ausgabe je Erz: Staub in stufenabhaengiger Menge, leer wenn das Erz nicht pressbar ist. */
    public ItemStack resultFor(ItemStack input) {
        ItemStack dust = OreToDust.dustFor(input);
        if (dust.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The dust stack's own count is replaced by the tier yield, so one pressed input produces
        // pressYield dust.
        return dust.copyWithCount(TierStats.pressYield(tier));
    }

    public boolean canPress(ItemStack stack) {
        // Only checks that a dust mapping exists; output room and energy are checked separately in
        // serverTick.
        return !OreToDust.dustFor(stack).isEmpty();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PressBlockEntity be) {
        ItemStack input = be.items.getItem(SLOT_INPUT);
        ItemStack result = be.resultFor(input);
        boolean working = false;

        // A missing or unpressable input, or an output that cannot take the result, resets
        // progress. A lack of energy does not: progress is kept and resumes once the buffer
        // refills.
        if (!result.isEmpty() && be.fits(result)) {
            // Energy is charged per tick, not per item. For example, 100 ticks at 20 FE cost 2000
            // FE for one input, the same ticks-times-cost product that the status line shows.
            int cost = TierStats.pressCost(be.tier);
            if (be.energy.getEnergyStored() >= cost) {
                be.energy.extractEnergy(cost, false);
                be.progress++;
                working = true;
                // When progress reaches pressTicks, the output is filled and progress starts over
                // at zero for the next input.
                if (be.progress >= TierStats.pressTicks(be.tier)) {
                    be.finish(result);
                    be.progress = 0;
                }
                be.setChanged();
                // The sound call runs only on ticks where energy was spent, and it passes the
                // current muffle level.
                MachineSound.atWork(level, pos, MachineSound.PRESS, 50, 0.3f, 0.7f, be.muffle);
            }
        } else if (be.progress != 0) {
            be.progress = 0;
            be.setChanged();
        }

        // litShown remembers the last working value, so the block state is only examined when
        // working changes. It is not saved, so after loading it starts false and the first working
        // tick syncs LIT.
        if (working != be.litShown) {
            be.litShown = working;
            // The write also compares against the actual state, which avoids a setBlock when the
            // state already matches, and it skips states that lack the property.
            if (state.hasProperty(PressBlock.LIT)
                && state.getValue(PressBlock.LIT) != working) {
                level.setBlock(pos, state.setValue(PressBlock.LIT, working), Block.UPDATE_ALL);
            }
        }
    }

    private boolean fits(ItemStack result) {
        ItemStack out = items.getItem(SLOT_OUTPUT);
        if (out.isEmpty()) {
            return true;
        }
        if (!ItemStack.isSameItemSameComponents(out, result)) {
            return false;
        }
        // Stacking needs the same item and components plus enough room. With 60 dust in the output
        // and a yield of 3, the total is 63, which fits a 64 stack; 62 plus 3 does not fit.
        return out.getCount() + result.getCount() <= out.getMaxStackSize();
    }

    private void finish(ItemStack result) {
        ItemStack out = items.getItem(SLOT_OUTPUT);
        if (out.isEmpty()) {
            // A copy is stored, so the output slot does not share the stack object returned by
            // resultFor.
            items.setItem(SLOT_OUTPUT, result.copy());
        } else {
            out.grow(result.getCount());
        }
        // Exactly one input item is consumed per finished press, whatever the yield.
        items.removeItem(SLOT_INPUT, 1);
    }

    @Override
    public net.minecraft.network.chat.Component getStatusMessage() {
        int ticks = TierStats.pressTicks(tier);
        int cost = TierStats.pressCost(tier);
        int yield = TierStats.pressYield(tier);
        ItemStack input = items.getItem(SLOT_INPUT);
        String lage;
        if (input.isEmpty()) {
            lage = "§7leer";
        } else if (!canPress(input)) {
            lage = "§ckein Erz";
        } else if (energy.getEnergyStored() < cost) {
            lage = "§ckein Strom";
        } else if (progress > 0) {
            // The percentage uses integer division; for example, progress 25 of 60 ticks shows
            // 41%.
            lage = "§aarbeitet (" + progress * 100 / ticks + "%)";
        } else {
            lage = "§7Ausgang voll";
        }
        return net.minecraft.network.chat.Component.literal(
            "§b[TQ-Presse T" + tier + "]§r Ausbeute: §e" + yield + "x Staub je Erz §7("
                + String.format(java.util.Locale.ROOT, "%.1f", ticks / 20.0) + " s, " + (ticks * cost) + " FE) §r| " + lage
                + " §r| Puffer: §e" + energy.getEnergyStored() + "§7/§e" + energy.getMaxEnergyStored() + " FE"
                + (muffle > 0 ? " §r| Klang: §e" + IMuffleable.describe(muffle) + " §7(" + muffle + "/3)" : ""));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putInt("Progress", progress);
        // Muffle is written only when it is non-zero; a missing key reads back as 0 through
        // getInt.
        if (muffle > 0) tag.putInt("Muffle", muffle);
        sides.save(tag);
        // The slots are stored under separate Input and Output keys, and only when non-empty;
        // loadAdditional sets a slot to empty when its key is missing.
        if (!items.getItem(SLOT_INPUT).isEmpty()) {
            tag.put("Input", items.getItem(SLOT_INPUT).save(registries));
        }
        if (!items.getItem(SLOT_OUTPUT).isEmpty()) {
            tag.put("Output", items.getItem(SLOT_OUTPUT).save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energy.setStored(tag.getInt("Energy"));
        // Progress is floored at 0, while the saved energy is passed to setStored as read.
        progress = Math.max(0, tag.getInt("Progress"));
        muffle = Math.max(0, Math.min(3, tag.getInt("Muffle")));
        sides.load(tag);
        items.setItem(SLOT_INPUT, tag.contains("Input")
            ? ItemStack.parse(registries, tag.getCompound("Input")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY);
        items.setItem(SLOT_OUTPUT, tag.contains("Output")
            ? ItemStack.parse(registries, tag.getCompound("Output")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY);
    }

}
