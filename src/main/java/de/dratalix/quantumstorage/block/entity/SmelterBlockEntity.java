/*
 * Smelts items with stored energy in a two-slot machine. Each server tick, serverTick asks
 * resultFor for the furnace result of the input; resultFor caches one lookup per input item. If
 * that result fits the output and the buffer covers the per-tick cost, the cost is spent and
 * progress advances. After the tier's tick count, finish adds the result to the output and
 * consumes one input. Raw materials and ores yield double, the block's LIT property follows
 * whether the last tick did work, and energy, progress, muffle level, side settings and both slots
 * are saved in NBT.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IMuffleable;
import de.dratalix.quantumstorage.api.ISideConfigurable;
import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.MachineSound;
import de.dratalix.quantumstorage.api.SideConfig;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.SmelterBlock;
import de.dratalix.quantumstorage.energy.BufferEnergy;
import de.dratalix.quantumstorage.init.ModBlockEntities;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

/**
 * Der TQ-Schmelzer: verbraucht Strom, um den Eingang zu schmelzen.
 *
 * - 2 Slots: Eingang und Ausgang (nur das Fertige).
 * - Pro Takt wird Strom verbraucht; nach der Tier-abhaengigen Taktzahl
 *   wird ein Stueck fertig.
 * - Rohmaterial und Erze liefern beim Schmelzen doppelt.
 *
 * Das Ergebnis wird aus dem Vanilla-Schmelzrezept gelesen.
 */
public class SmelterBlockEntity extends BlockEntity implements IStatusProvider, IMuffleable, ISideConfigurable {

    /**
     * Side settings are only saved, loaded and handed out through getSideConfig, where the wrench
     * cycle changes them.
     */
    private final SideConfig sides = new SideConfig();

    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;

    private final int tier;
    private final BufferEnergy energy;
    /**
     * Slot indices are SLOT_INPUT and SLOT_OUTPUT; any change made through the container fires the
     * listener registered in the constructor.
     */
    private final SimpleContainer items = new SimpleContainer(2);

    /**
     * Paid ticks toward the current item; it resets to zero when there is no result or the output
     * cannot take it.
     */
    private int progress = 0;

    /** Ob der Block gerade AN ist - leuchtet, wenn er arbeitet UND Strom hat. */
    private boolean litShown = false;

    /** Cache des Schmelzrezepts fuer den aktuellen Eingang. */
    private ItemStack cachedResult = ItemStack.EMPTY;
    /**
     * Single-count copy of the input the cached result belongs to; EMPTY marks the cache as
     * invalid.
     */
    private ItemStack cachedFor = ItemStack.EMPTY;

    public SmelterBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.SMELTER_BE.get(), pos, state);
        // The tier is clamped first so that every TierStats lookup below, and in later ticks, uses
        // a valid tier.
        this.tier = TierStats.clamp(tier);
        // The second buffer argument is at least 100 or four times the per-tick cost: a cost of 30
        // gives 120.
        this.energy = new BufferEnergy(TierStats.smelterBuffer(this.tier),
                Math.max(100, TierStats.smelterCost(this.tier) * 4));
        // Clearing cachedFor forces a fresh recipe lookup on the next resultFor call, and
        // setChanged marks the entity for saving.
        items.addListener(c -> {
            cachedFor = ItemStack.EMPTY; // Inhalt veraendert -> Rezept neu lesen
            setChanged();
        });
    }

    private int muffle = 0;

    public int getTier() { return tier; }

    public BufferEnergy getEnergyStorage() { return energy; }

    public SimpleContainer getContainer() { return items; }

    public int getProgress() { return progress; }

    public int getProgressTotal() { return TierStats.smelterTicks(tier); }

    @Override public int getMuffle() { return muffle; }

    @Override
    public void setMuffle(int muffle) {
        // Keeps the level within 0 to 3, so 5 becomes 3 and -1 becomes 0.
        this.muffle = Math.max(0, Math.min(3, muffle));
        setChanged();
    }

    // ---- das VANILLA-Schmelzrezept zum Eingang (Cache) ----
    /** Das Schmelzergebnis zum Eingang - leer, wenn es kein Rezept gibt. */
    public ItemStack resultFor(Level level, ItemStack input) {
        if (input.isEmpty()) return ItemStack.EMPTY;
        // A hit compares item and components but not count, and returns the shared cached stack,
        // so callers must copy it before changing it, as finish does.
        if (!cachedFor.isEmpty() && ItemStack.isSameItemSameComponents(cachedFor, input)) return cachedResult;
        ItemStack result = ItemStack.EMPTY;
        Optional<RecipeHolder<SmeltingRecipe>> found =
                level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(input), level);
        if (found.isPresent()) {
            // The assembled stack is copied so the cached value is not shared with the recipe.
            result = found.get().value().assemble(new SingleRecipeInput(input), level.registryAccess()).copy();
            if (!result.isEmpty() && doubles(input)) {
                // Doubling is capped at the stack limit: a result of 1 becomes 2, while a result
                // of 40 with a limit of 64 becomes 64.
                result.setCount(Math.min(result.getMaxStackSize(), result.getCount() * 2));
            }
        }
        // A count-1 copy keeps the key independent of later changes to the slot's stack.
        cachedFor = input.copyWithCount(1);
        // Empty results are cached too, so an input with no recipe is not looked up again on every
        // tick.
        cachedResult = result;
        return result;
    }

    /** Rohmaterialien und Erze liefern doppelt. */
    private static boolean doubles(ItemStack input) {
        return input.is(Tags.Items.RAW_MATERIALS) || input.is(Tags.Items.ORES);
    }

    /** Gibt es fuer den Stack ein Schmelzrezept? */
    public boolean canSmelt(Level level, ItemStack input) {
        return !resultFor(level, input).isEmpty();
    }

    // ---- die Arbeit ----
    public static void serverTick(Level level, BlockPos pos, BlockState state, SmelterBlockEntity be) {
        ItemStack input = be.items.getItem(SLOT_INPUT);
        ItemStack result = be.resultFor(level, input);

        boolean working = false;
        // fits checks the whole result count, including the doubled amount.
        if (!result.isEmpty() && be.fits(result)) {
            int cost = TierStats.smelterCost(be.tier);
            // Too little energy pauses without resetting progress, whereas a missing recipe or a
            // blocked output resets it in the else branch.
            if (be.energy.getEnergyStored() >= cost) {
                be.energy.extractEnergy(cost, false);
                be.progress++;
                working = true;
                // With a tier needing 100 ticks, the 100th paid tick finishes the item and
                // progress starts over at zero.
                if (be.progress >= TierStats.smelterTicks(be.tier)) {
                    be.finish(result);
                    be.progress = 0;
                }
                be.setChanged();
                // hoerbares Arbeitsgeraeusch, gedaempft nach Daempfungsstufe
                MachineSound.atWork(level, pos, MachineSound.SMELTER, 40, 0.35f, 1.0f, be.muffle);
            }
        } else if (be.progress != 0) {
            be.progress = 0;
            be.setChanged();
        }

        // litShown limits block updates to the ticks where working changes, and setBlock runs only
        // if the state's LIT value differs; flag 3 notifies neighbours and sends the change to
        // clients.
        if (working != be.litShown) {
            be.litShown = working;
            if (state.hasProperty(SmelterBlock.LIT) && state.getValue(SmelterBlock.LIT) != working) {
                level.setBlock(pos, state.setValue(SmelterBlock.LIT, working), 3);
            }
        }
    }

    /** Passt das Ergebnis in den Ausgang (gleiches Item + Platz)? */
    private boolean fits(ItemStack result) {
        ItemStack out = items.getItem(SLOT_OUTPUT);
        if (out.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(out, result)) return false;
        return out.getCount() + result.getCount() <= out.getMaxStackSize();
    }

    private void finish(ItemStack result) {
        ItemStack out = items.getItem(SLOT_OUTPUT);
        // An empty output receives a copy because the cached result must stay unchanged; otherwise
        // the existing stack grows by the result count, which fits has already checked.
        if (out.isEmpty()) items.setItem(SLOT_OUTPUT, result.copy());
        else out.grow(result.getCount());
        // removeItem goes through the container, so the listener clears the recipe cache.
        items.removeItem(SLOT_INPUT, 1);
    }

    // ---- Status-Panel ----
    @Override
    public Component getStatusMessage() {
        int ticks = TierStats.smelterTicks(tier), cost = TierStats.smelterCost(tier);
        String lage;
        // Checks run in order: empty input, then too little energy, then progress; input with
        // energy but no progress means a blocked output or no recipe. Progress 50 of 200 ticks
        // shows 25%.
        if (items.getItem(SLOT_INPUT).isEmpty()) lage = "§7leer";
        else if (energy.getEnergyStored() < cost) lage = "§ckein Strom";
        else if (progress > 0) lage = "§aarbeitet (" + progress * 100 / ticks + "%)";
        else lage = "§7Ausgang voll oder kein Rezept";
        // Seconds per item are ticks divided by 20, so 200 ticks show 10.0 s; ticks times cost
        // gives the energy per item.
        return Component.literal("§b[TQ-Schmelze T" + tier + "]§r Tempo: §e"
                + String.format(Locale.ROOT, "%.1f", ticks / 20.0)
                + " s/Stueck §7(" + ticks * cost + " FE) §r| " + lage + " §r| Puffer: §e"
                + energy.getEnergyStored() + "§7/§e" + energy.getMaxEnergyStored() + " FE"
                + (muffle > 0 ? " §r| Klang: §e" + IMuffleable.describe(muffle) + " §7(" + muffle + "/3)" : ""));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putInt("Progress", progress);
        // Muffle and the slots are written only when non-zero or non-empty; on load a missing key
        // reads as 0 or is turned into EMPTY.
        if (muffle > 0) tag.putInt("Muffle", muffle);
        sides.save(tag);
        if (!items.getItem(SLOT_INPUT).isEmpty()) tag.put("Input", items.getItem(SLOT_INPUT).save(lookup));
        if (!items.getItem(SLOT_OUTPUT).isEmpty()) tag.put("Output", items.getItem(SLOT_OUTPUT).save(lookup));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        energy.setStored(tag.getInt("Energy"));
        progress = Math.max(0, tag.getInt("Progress"));
        muffle = Math.max(0, Math.min(3, tag.getInt("Muffle")));
        sides.load(tag);
        items.setItem(SLOT_INPUT, tag.contains("Input")
                ? ItemStack.parse(lookup, tag.getCompound("Input")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY);
        items.setItem(SLOT_OUTPUT, tag.contains("Output")
                ? ItemStack.parse(lookup, tag.getCompound("Output")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY);
        // The recipe cache is reset so that the first tick after loading reads the recipe for the
        // loaded input.
        cachedFor = ItemStack.EMPTY;
    }

    /** ISideConfigurable: Seiten-Konfiguration, per Werkzeug umschaltbar. */
    @Override public SideConfig getSideConfig() { return sides; }

    @Override
    public Component onWrenchAdjust(Direction face) {
        // Cycles the setting of the clicked face and returns the message built by the shared
        // wrench helper.
        return ISideConfigurable.wrenchCycle(this, face, "TQ-Schmelze T" + tier);
    }
}
