/*
 * Drives a periodic redstone pulse: each tick call advances a counter, raises the output when it
 * reaches intervalTicks, and drops it once the counter reaches pulseTicks after that reset. The
 * setters keep pulseTicks below intervalTicks, and save and load carry all state through a
 * CompoundTag.
 */
package de.dratalix.quantumstorage.content.automation;

import net.minecraft.nbt.CompoundTag;

/**
 * Timer-Logik fuer den Redstone Clock: alle intervalTicks ein Puls, der
 * pulseTicks lang aktiv bleibt. Persistenz ueber CompoundTag.
 */
public class RedstoneClockLogic {
    private int timer = 0;
    private int intervalTicks = 40;
    private int pulseTicks = 5;
    private boolean isOutputActive = false;
    private boolean enabled = true;

    /**
     * With interval 40 and pulse 5, the reset tick and timer values 1 to 4 return true and timer 5
     * returns false, so the output is high for 5 of every 40 ticks.
     */
    public boolean tick() {
        if (!enabled) {
            this.isOutputActive = false;
            return false;
        }
        timer++;
        if (timer >= intervalTicks) {
            timer = 0;
            isOutputActive = true;
            return true;
        }
        if (isOutputActive && timer >= pulseTicks) {
            isOutputActive = false;
            return false;
        }
        return isOutputActive;
    }

    public int getIntervalTicks() { return intervalTicks; }
    public void setIntervalTicks(int ticks) {
        // The interval is at least 2 so that a pulse still leaves a low tick; for example,
        // interval 3 with pulse 5 pulls the pulse down to 2.
        this.intervalTicks = Math.max(2, ticks);
        if (pulseTicks >= intervalTicks) {
            pulseTicks = Math.max(1, intervalTicks - 1);
        }
        if (timer >= intervalTicks) timer = 0;
    }

    public int getPulseTicks() { return pulseTicks; }
    public void setPulseTicks(int ticks) {
        this.pulseTicks = Math.max(1, Math.min(ticks, Math.max(1, intervalTicks - 1)));
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isOutputActive() { return isOutputActive; }

    public CompoundTag save(CompoundTag tag) {
        tag.putInt("IntervalTicks", intervalTicks);
        tag.putInt("PulseTicks", pulseTicks);
        tag.putInt("Timer", timer);
        tag.putBoolean("Enabled", enabled);
        tag.putBoolean("Active", isOutputActive);
        return tag;
    }

    public void load(CompoundTag tag) {
        // The interval is set before the pulse because setPulseTicks clamps against the current
        // interval; a missing key reads as 0 and becomes 2.
        setIntervalTicks(tag.getInt("IntervalTicks"));
        setPulseTicks(tag.getInt("PulseTicks"));
        this.timer = Math.max(0, tag.getInt("Timer"));
        // Tags without an Enabled key load as enabled.
        this.enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
        this.isOutputActive = tag.getBoolean("Active");
    }

}
