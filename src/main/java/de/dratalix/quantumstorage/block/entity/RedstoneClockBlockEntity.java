/*
 * Drives a redstone clock whose POWERED block state follows a RedstoneClockLogic that is ticked
 * once per server tick. Intervals are taken from a fixed step list, CYCLE. The tier sets the
 * starting minimum, and each inserted card moves the allowed minimum one step toward the fast end.
 * The wrench and cycleInterval step through that list, and setKarten raises the interval when it
 * falls below the new minimum. The clock registers itself as a network node on the server, and
 * both the logic state and the card count are saved.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.block.RedstoneClockBlock;
import de.dratalix.quantumstorage.content.automation.RedstoneClockLogic;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Redstone-Takt: schaltet den POWERED-Zustand im Rhythmus von {@link RedstoneClockLogic}.
 * Stufe und eingesetzte Karten bestimmen das kuerzeste erlaubte Intervall.
 */
public class RedstoneClockBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {

	/** Schrittfolge der manuellen Taktwahl in Ticks. */
	private static final int[] CYCLE = { 100, 80, 60, 40, 20, 10, 5, 2 };

	/** Maximalzahl der Karten; jede Karte erlaubt einen Schritt schnelleren Takt. */
	public static final int MAX_KARTEN = 2;

	private final int tier;
	private final RedstoneClockLogic logic = new RedstoneClockLogic();
	/** Eingesetzte Karten (0..{@value #MAX_KARTEN}). */
	private int karten = 0;

	public RedstoneClockBlockEntity(BlockPos pos, BlockState state, int tier) {
		super(ModBlockEntities.REDSTONE_CLOCK_BE.get(), pos, state);
		this.tier = tier;
		// Starttakt: Stufenminimum, aber mindestens 20 Ticks
		logic.setIntervalTicks(Math.max(20, minIntervalForTier(tier)));
	}

	/**
	 * Minimales Intervall in Ticks je Stufe, ohne Karten.
	 */
	public static int minIntervalForTier(int tier) {
		// Any tier other than 2 to 5 falls back to 40 ticks. Every returned value is an entry of
		// CYCLE, which minInterval relies on to find its starting index.
		switch (tier) {
			case 2: return 20;
			case 3: return 10;
			case 4: return 5;
			case 5: return 2;
			default: return 40;
		}
	}

	/** Server tick. Only the powered state is written if it changes. */
	public static void serverTick(Level level, BlockPos pos, BlockState state, RedstoneClockBlockEntity be) {
		boolean active = be.logic.tick();
		// The block state is written only when the logic's output differs from POWERED. Neighbours
		// are then updated so the changed signal reaches them.
		if (state.getValue(RedstoneClockBlock.POWERED) != active) {
			level.setBlock(pos, state.setValue(RedstoneClockBlock.POWERED, active), Block.UPDATE_ALL);
			level.updateNeighborsAt(pos, state.getBlock());
		}
	}

	/** Schraubenschlüssel: schaltet auf den nächsten erlaubten Takt der Schrittfolge. */
	@Override
	public Component onWrenchAdjust() {
		// Cycles first, then reports the new interval in ticks and in seconds.
		cycleInterval();
		return Component.literal("§a[Redstone Clock]§r Takt: §e" + getIntervalTicks() + " Ticks ("
			+ (getIntervalTicks() / 20.0f) + "s)");
	}

	/** Schnellstmögliches Intervall für Stufe + Karten. */
	public int minInterval() {
		int basis = minIntervalForTier(tier);
		int idx = 0;
		// Finds the tier minimum in CYCLE; if it were missing, the search would stay at index 0.
		for (int i = 0; i < CYCLE.length; i++) {
			if (CYCLE[i] == basis) { idx = i; break; }
		}
		// Each card moves one step toward the fast end, capped at the last entry. Tier 3 starts at
		// 10 (index 5) and with 2 cards reaches index 7, which is 2 ticks. Tier 5 already sits at
		// the last entry, so cards change nothing for it.
		return CYCLE[Math.min(CYCLE.length - 1, idx + karten)];
	}

	public int getKarten() { return karten; }

	/** Setzt die Karten (0..{@value #MAX_KARTEN}) und kappt den Takt. */
	public void setKarten(int anzahl) {
		karten = Math.max(0, Math.min(MAX_KARTEN, anzahl));
		// Removing cards can raise the minimum, so an interval now below it is raised to match.
		if (logic.getIntervalTicks() < minInterval()) {
			logic.setIntervalTicks(minInterval());
		}
		setChanged();
	}

	/** Manuelle Taktwahl: nächst niedriger Wert über dem Minimum; am Ende Umlauf. */
	public void cycleInterval() {
		int min = minInterval();
		int current = logic.getIntervalTicks();
		int index = 0;
		for (int i = 0; i < CYCLE.length; i++) {
			// An interval that is not in CYCLE leaves index at 0, so the search for the next value
			// starts after 100.
			if (CYCLE[i] == current) {
				index = i;
				break;
			}
		}
		// Steps forward with wrap-around and takes the first value at or above the minimum. With a
		// minimum of 20 and a current interval of 20, the values 10, 5 and 2 are skipped and 100
		// is chosen.
		for (int step = 1; step <= CYCLE.length; step++) {
			int next = CYCLE[(index + step) % CYCLE.length];
			if (next >= min) {
				logic.setIntervalTicks(next);
				break;
			}
		}
		setChanged();
	}

	public int getIntervalTicks() {
		return logic.getIntervalTicks();
	}

	public int getTier() {
		return tier;
	}

	@Override
	public String getNodeType() {
		return "redstone_clock";
	}

	@Override
	public void onLoad() {
		super.onLoad();
		if (level != null && !level.isClientSide()) {
			NetworkManager.onNodeAdded(level, worldPosition);
		}
	}

	@Override
	public void setRemoved() {
		if (level != null && !level.isClientSide()) {
			NetworkManager.onNodeRemoved(level, worldPosition, this);
		}
		super.setRemoved();
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.put("Clock", logic.save(new CompoundTag()));
		// Cards are saved only when some are inserted; a missing key reads back as 0.
		if (karten > 0) {
			tag.putInt("Karten", karten);
		}
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// Cards are clamped to 0..MAX_KARTEN on load. The interval is taken from the saved Clock
		// tag as stored, and it keeps the constructor's value when that tag is missing.
		karten = Math.max(0, Math.min(MAX_KARTEN, tag.getInt("Karten")));
		if (tag.contains("Clock")) {
			logic.load(tag.getCompound("Clock"));
		}
	}

	@Override
	public Component getStatusMessage() {
		// The card-free tier minimum is shown in brackets only when at least one card is inserted.
		return Component.literal("§b[Redstone Clock T" + tier + "]§r Takt: §e" + logic.getIntervalTicks()
			+ " Ticks §r(" + (logic.getIntervalTicks() / 20.0f) + "s) | Puls: §e" + logic.getPulseTicks()
			+ " Ticks §r| min. moeglich: §e" + minInterval() + " Ticks"
			+ " §r| Karten: §e" + karten + "§7/§e" + MAX_KARTEN
			+ (karten > 0 ? " §7(ohne: " + minIntervalForTier(tier) + ")" : ""));
	}
}
