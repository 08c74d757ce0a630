/*
 * Burns furnace fuel from a one-slot container to generate FE into its own buffer, and pushes
 * stored FE to neighbouring energy capabilities on sides the side config allows. Each server tick
 * spends one tick of burn time to generate the tier output. It pulls new fuel only when burn time
 * is used up and one more tick of output still fits. It then pushes energy out and updates the LIT
 * block state. litShown caches the last LIT value applied, so the block state is only rewritten
 * when burning starts or stops. Energy, burn times, muffle level, side config and fuel are all
 * saved and restored.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IMuffleable;
import de.dratalix.quantumstorage.api.ISideConfigurable;
import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.MachineSound;
import de.dratalix.quantumstorage.api.SideConfig;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.BurnerBlock;
import de.dratalix.quantumstorage.energy.GeneratorEnergy;
import de.dratalix.quantumstorage.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** Verbrennungsmotor – verbrennt Ofen-Brennstoff und speist den FE-Puffer. */
public class BurnerBlockEntity extends BlockEntity implements IStatusProvider, IMuffleable, ISideConfigurable {

    /** IO-Seiten-Konfiguration: abgehende Seiten als Ableiter nutzen
     *  (Kraftwerke speisen aktiv). */
    private final SideConfig sides = new SideConfig();

    @Override
    public SideConfig getSideConfig() { return sides; }

    @Override
    public Component onWrenchAdjust(Direction face) {
        return ISideConfigurable.wrenchCycle(this, face, "Verbrenner T" + tier);
    }

    /** Klangdaempfung Stufe 0..3. */
    private int muffle = 0;

    @Override
    public int getMuffle() { return muffle; }

    @Override
    public void setMuffle(int level) {
        // Out-of-range values are clamped, so 5 becomes 3 and -1 becomes 0.
        this.muffle = Math.max(0, Math.min(3, level));
        setChanged();
    }

    private final int tier;
    private final GeneratorEnergy energy;
    private final SimpleContainer fuelSlot = new SimpleContainer(1);

    private int burnTime = 0;       // Restzeit des aktuellen Brennstoffs [Ticks]
    private int burnTimeTotal = 0;  // Gesamtdauer des aktuellen Brennstoffs (Anzeige)
    /**
     * Compared against the burning state each tick, so that setBlock runs only when that state
     * flips.
     */
    private boolean litShown = false;

    public BurnerBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.BURNER_BE.get(), pos, state);
        this.tier = TierStats.clamp(tier);

        int output = TierStats.burnerOutput(this.tier);
        // Buffer and transfer scale with output but have floors. Output 20 gives a capacity of
        // 4000 and a transfer of 40. Output 50 gives 10000 and 100. Output 5 hits both floors,
        // giving 2000 and 40.
        this.energy = new GeneratorEnergy(Math.max(2_000, output * 200), Math.max(40, output * 2));
        // Any change to the slot contents marks the entity dirty, so the fuel is saved.
        fuelSlot.addListener(c -> setChanged());
    }

    public int getTier() { return tier; }
    /** Eigener FE-Puffer. */
    public GeneratorEnergy getEnergyStorage() { return energy; }
    public SimpleContainer getFuelContainer() { return fuelSlot; }
    public int getBurnTime() { return burnTime; }
    public int getBurnTimeTotal() { return burnTimeTotal; }
    public boolean isBurning() { return burnTime > 0; }

    // ===== Server-Tick =====

    public static void serverTick(Level level, BlockPos pos, BlockState state, BurnerBlockEntity be) {
        int output = TierStats.burnerOutput(be.tier);
        // Read before the decrement, so fuel that runs out during this tick is still seen as a
        // start/stop change below.
        boolean wasBurning = be.burnTime > 0;

        if (be.burnTime > 0) {
            be.burnTime--;
            be.energy.generate(output); // erzeugt direkt in den Puffer
            // Klang nur beim Verbrennen - stoppt, sobald der Brennstoff alle ist.
            MachineSound.atWork(level, pos, MachineSound.BURNER, 0x3C, 0.3F, 1.0F, be.muffle);
        }

        // Neuen Brennstoff ziehen, wenn abgebrannt und der Puffer Platz hat
        boolean hasRoom = be.energy.getEnergyStored() + output <= be.energy.getMaxEnergyStored();
        // With 3990 stored, output 20 and a maximum of 4000, the total 4010 does not fit, so no
        // new fuel is taken. The burner idles until pushing drains the buffer. Fresh fuel taken
        // here first generates on the next tick.
        if (be.burnTime <= 0 && hasRoom) {
            be.consumeFuel(level);
        }

        // Runs even while nothing is burning, so stored energy keeps draining to neighbours.
        be.pushToNeighbours(level, pos);

        boolean burning = be.burnTime > 0;
        if (burning != be.litShown) {
            be.litShown = burning;
            // Also checks the current block state, so a state that already matches is not
            // rewritten.
            if (state.hasProperty(BurnerBlock.LIT) && state.getValue(BurnerBlock.LIT) != burning) {
                level.setBlock(pos, state.setValue(BurnerBlock.LIT, burning), 3);
            }
        }
        // Also marked dirty when burning starts or stops.
        if (wasBurning != burning) be.setChanged();
    }

    /** Zieht ein einzelnes Brennstoff-Item aus dem Slot nach. */
    private void consumeFuel(Level level) {
        ItemStack fuel = fuelSlot.getItem(0);
        if (fuel.isEmpty()) return;

        int ticks = fuelTicks(level, fuel);
        // A non-fuel item stays in the slot and nothing burns.
        if (ticks <= 0) return;

        burnTime = ticks;
        burnTimeTotal = ticks;

        // Restitem (z. B. Eimer) ersetzt den leer gewordenen Slot.
        ItemStack remainder = fuel.getCraftingRemainingItem();
        // The remainder is read before shrinking, because afterwards the stack may already be
        // empty.
        fuel.shrink(1);
        // The remainder is placed only when the slot has become empty.
        if (fuel.isEmpty() && !remainder.isEmpty()) fuelSlot.setItem(0, remainder);
        setChanged();
    }

    /**
     * Brenndauer in Ticks (oder 0, wenn nicht brennbar).
     */
    public static int fuelTicks(Level level, ItemStack stack) {
        if (stack.isEmpty()) return 0;
        // The value is the stack's smelting-fuel burn time; items that are not fuel give 0.
        return stack.getBurnTime(RecipeType.SMELTING);
    }

    /** Öffentliche Brennstoff-Erkennung. */
    public static boolean isFuel(Level level, ItemStack stack) {
        return fuelTicks(level, stack) > 0;
    }

    /** Beliefert benachbarte FE-Verbraucher auf den abgehenden Seiten. */
    private void pushToNeighbours(Level level, BlockPos pos) {
        int available = energy.getEnergyStored();
        if (available <= 0) return;

        for (Direction dir : Direction.values()) {
            if (available <= 0) break;
            if (!sides.allows(dir, 2)) {
                continue;
            }
            IEnergyStorage cap = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos.relative(dir), dir.getOpposite());
            if (cap == null || !cap.canReceive()) continue;

            // Each side is capped at maxOutput, but several sides can each take a share in one
            // tick. With 100 available and a maxOutput of 40, three sides receive 40, 40 and 20.
            int offer = Math.min(available, energy.maxOutput());
            // There is no simulation step: the neighbour receives for real, and only the amount it
            // accepted is extracted afterwards.
            int moved = cap.receiveEnergy(offer, false);
            if (moved > 0) {
                energy.extractEnergy(moved, false);
                available -= moved;
                setChanged();
            }
        }
    }

    // ===== Status =====

    @Override
    public Component getStatusMessage() {
        int output = TierStats.burnerOutput(tier);
        // Seconds come from integer division, so 59 ticks shows "1 s". When nothing is burning, an
        // empty slot shows "no fuel", and any item in the slot shows the waiting text.
        String state = burnTime > 0
                ? "§abrennt noch " + (burnTime / 20) + " s"
                : fuelSlot.getItem(0).isEmpty() ? "§7kein Brennstoff" : "§7Puffer voll - wartet";
        return Component.literal("§b[Verbrenner T" + tier + "]§r Leistung: §e" + output + " FE/t §r| " + state
                + " §r| Puffer: §e" + energy.getEnergyStored() + "§7/§e" + energy.getMaxEnergyStored() + " FE"
                + (muffle > 0 ? " §r| Klang: §e" + IMuffleable.describe(muffle) + " §7(" + muffle + "/3)" : ""));
    }

    // ===== NBT =====

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putInt("BurnTime", burnTime);
        tag.putInt("BurnTimeTotal", burnTimeTotal);
        // Muffle is written only when non-zero; a missing key loads as 0 through getInt.
        if (muffle > 0) tag.putInt("Muffle", muffle);
        sides.save(tag);
        if (!fuelSlot.getItem(0).isEmpty()) {
            tag.put("Fuel", fuelSlot.getItem(0).save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energy.setStored(tag.getInt("Energy"));
        // Negative stored times are raised to 0.
        burnTime = Math.max(0, tag.getInt("BurnTime"));
        burnTimeTotal = Math.max(0, tag.getInt("BurnTimeTotal"));
        muffle = Math.max(0, Math.min(3, tag.getInt("Muffle")));
        sides.load(tag);
        // A missing or unparsable fuel tag leaves the slot empty.
        fuelSlot.setItem(0, tag.contains("Fuel")
                ? ItemStack.parse(registries, tag.getCompound("Fuel")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY);
        // Derived from the loaded burn time, so the first tick rewrites LIT only if burning
        // changes after loading.
        litShown = burnTime > 0;
    }
}
