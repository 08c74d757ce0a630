package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.crafting.CraftingPlan;
import de.dratalix.quantumstorage.api.crafting.PatternData;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.CraftingCoreBlock;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;
import de.dratalix.quantumstorage.network.payload.CraftDonePayload;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Der Handwerks-Kern übernimmt einen einzigen Auftrag und arbeitet ihn
 * Schritt für Schritt ab.
 *
 * Jeder Crafting-Schritt kostet Strom. Die Auftragsgröße begrenzen die
 * Handwerks-Speicher des Netzes, das Tempo die Montage-Einheiten.
 *
 * Alles passiert auf dem Server und keinem Client-Tick im Block.
 * Aufträge überleben Server-Neustarts.
 */
public class CraftingCoreBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {
    /**
     * steps is the plan being run. buffer holds intermediate results owned by the job, and they go
     * back to the network on finish, cancel or removal.
     */
    private final List<CraftingPlan.Step> steps = new ArrayList<>();
    private final Object2LongOpenHashMap<StorageKey> buffer = new Object2LongOpenHashMap<>();

    private StorageKey target = null;
    private long targetAmount = 0;
    /**
     * nextStep indexes into steps. doneOfStep counts the finished repetitions of that step, from 0
     * to times()-1. progressMilli holds the fraction of a step budget carried between ticks and is
     * not saved.
     */
    private int nextStep = 0;
    private int doneOfStep = 0;
    private int progressMilli = 0;
    private String lastProblem = null;
    /** Wer den Auftrag gegeben hat; null bei Aufträgen ohne bekannten Besteller. */
    private UUID besteller = null;

    /** Baut einen neuen Handwerks-Kern ohne aktiven Auftrag. */
    public CraftingCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRAFTING_CORE_BE.get(), pos, state);
    }

    /** Sagt ob dieser Handwerks-Kern gerade einen aktiven Auftrag trägt. */
    public boolean isBusy() {
        return target != null;
    }

    /** Liefert den Grund, warum der Auftrag steht, oder null. */
    public String getProblem() {
        return lastProblem;
    }

    /** Liefert das Ziel des aktuellen Auftrags. */
    public StorageKey getTarget() {
        return target;
    }

    /** Liefert wie viele Stück des Ziels dieser Auftrag produzieren soll. */
    public long getTargetAmount() {
        return targetAmount;
    }

    /** Liefert die UUID des Bestellers oder null, wenn er nicht bekannt ist. */
    public UUID getBesteller() {
        return besteller;
    }

    /** Liefert den Fortschritt des aktuellen Auftrags als Wert zwischen null und eins. */
    public float progress() {
        if (steps.isEmpty()) {
            return 0f;
        }
        // E.g. step 3 of 12 gives 0.25. The result never goes above 1.
        return Math.min(1f, (float) nextStep / (float) steps.size());
    }

    /** Liefert die Anzahl der Schritte des aktuellen Auftrags. */
    public int stepCount() {
        return steps.size();
    }

    /** Liefert den derzeit abgearbeiteten Rechenschritt als Index. */
    public int currentStep() {
        return nextStep;
    }

    /**
     * Nimmt einen neuen Crafting-Auftrag an. Null bei Erfolg, sonst der Grund,
     * warum es nicht klappt. Unbekannter Besteller.
     */
    public String startJob(StorageKey wanted, long amount) {
        return startJob(wanted, amount, null);
    }

    /**
     * Nimmt einen neuen Crafting-Auftrag an. Null bei Erfolg, sonst der Grund,
     * warum es nicht klappt. Wer {@code wer} mitgibt, bekommt beim Fertigwerden
     * eine Meldung.
     */
    public String startJob(StorageKey wanted, long amount, UUID wer) {
        // besteller is set only when the job is accepted, so a refused start leaves the current
        // holder untouched.
        String problem = startJobIntern(wanted, amount);
        if (problem == null) {
            besteller = wer;
        }
        return problem;
    }

    private String startJobIntern(StorageKey wanted, long amount) {
        if (level == null || level.isClientSide()) {
            return "nur auf dem Server";
        }
        if (isBusy()) {
            return "Dieser Kern arbeitet schon";
        }
        StorageNetwork net = NetworkManager.networkAt(level, worldPosition);
        if (net == null || !net.isOnline()) {
            return "Das Netz hat keinen Strom";
        }
        
        // The network's job limit is handed to the planner as the upper bound for the plan.
        int cap = net.craftingJobLimit();
        if (cap <= 0) {
            return "Es fehlt ein Handwerks-Speicher";
        }
        if (net.craftingStepsPerSecond() <= 0) {
            return "Es fehlt eine Montage-Einheit";
        }

        CraftingPlan plan = CraftingPlan.plan(net, wanted, amount, cap);
        if (!plan.isPossible()) {
            // Only a planning failure is remembered in lastProblem. The earlier refusals are only
            // returned.
            lastProblem = plan.problem();
            return lastProblem;
        }
        // Job state is replaced only after the plan succeeded. Every refusal above leaves the
        // fields unchanged.
        steps.clear();
        steps.addAll(plan.steps());
        returnBuffer();
        target = wanted;
        targetAmount = amount;
        nextStep = 0;
        doneOfStep = 0;
        progressMilli = 0;
        lastProblem = null;
        setChanged();
        updateLit(true);
        return null;
    }

    /** Bricht den aktuellen Handwerks-Auftrag ab und gibt Zwischenstände wieder frei. */
    public void cancelJob() {
        // Buffered items go back to the network before the job fields are reset.
        if (level != null && !level.isClientSide()) {
            returnBuffer();
        } else {
            buffer.clear();
        }
        steps.clear();
        target = null;
        targetAmount = 0;
        nextStep = 0;
        doneOfStep = 0;
        besteller = null;
        setChanged();
        updateLit(false);
    }

    // --- Ticking ---------------------------------------------------------------

    /** Läuft jeden Tick auf dem Server für alle Blockentities dieses Typs. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CraftingCoreBlockEntity be) {
        if (be.target == null) {
            return;
        }
        
        StorageNetwork net = NetworkManager.networkAt(level, pos);
        // An offline network pauses the job without recording a problem and without earning
        // budget.
        if (net == null || !net.isOnline()) {    // kein Tempo ohne Strom
            return;
        }

        int perSecond = net.craftingStepsPerSecond();
        if (perSecond <= 0) {
            be.lastProblem = "Es fehlt eine Montage-Einheit";
            return;
        }
        // 20 ticks make a second, so each tick earns perSecond/20 steps in milli units. E.g. 5
        // steps/s adds 250 per tick, which is one step every 4 ticks. 30 steps/s adds 1500, which
        // alternates between budgets of 1 and 2.
        be.progressMilli += perSecond * 1000 / 20;
        int budget = be.progressMilli / 1000;
        if (budget <= 0) {
            return;
        }
        // The fraction carries over. Whole budget units not spent in this tick are lost, unless
        // the next step waits for a larger share: then they are kept until it fits.
        be.progressMilli %= 1000;
        
        while (budget > 0 && be.nextStep < be.steps.size()) {
            CraftingPlan.Step step = be.steps.get(be.nextStep);
            int weight = step.pattern().stepWeight();
            // A step that has already started keeps running even if its weight exceeds what is
            // left. budget may then drop below zero, which ends the loop.
            if (weight > budget && be.doneOfStep == 0 && budget < weight) {
                be.progressMilli += budget * 1000;
                break;  // Schritt passt nicht ins restliche Budget dieses Ticks
            }
            // On failure neither nextStep nor doneOfStep moves, so the same repetition is retried
            // on a later tick.
            if (!be.runOnce(net, step.pattern())) {
                be.lastProblem = "Zutaten fehlen - Auftrag steht";
                return;     // Pause — weitergemacht wird, sobald Zutaten da sind
            }
            budget -= weight;
            be.lastProblem = null;
            // E.g. times() of 3 runs the pattern three times, and doneOfStep goes 1, 2, 3 before
            // resetting to 0 and advancing.
            if (++be.doneOfStep >= step.times()) {
                be.doneOfStep = 0;
                be.nextStep++;
            }
        }
        // An empty step list also counts as done here.
        if (be.nextStep >= be.steps.size()) {
            be.finish(net);
        }
    }

    /** Eine Fertigung: Zutaten prüfen, Strom buchen, Zutaten verbrauchen, Ausbeute in den Puffer. */
    private boolean runOnce(StorageNetwork net, PatternData pattern) {
        // Schritt 1: alle Zutaten da? (Puffer zählt mit)
        for (ItemStack input : pattern.inputs()) {
            if (input.isEmpty()) {
                continue;
            }
            
            StorageKey key = StorageKey.fromStack(input);
            // Results already in the buffer count as available, which lets later steps use earlier
            // outputs.
            long have = buffer.getLong(key) + net.getAmount(key);
            if (have < input.getCount()) {
                return false;
            }
        }
        
        // Energy is drawn only after every ingredient was found and before any is taken. A
        // shortfall refuses the run and leaves ingredients and buffer as they were.
        int cost = TierStats.craftCostPerStep() * pattern.stepWeight();
        if (net.drainEnergy(cost) < cost) {
            return false;   // nicht genug Saft für einen ganzen Batzen — Puffer bleibt
        }
        
        // Schritt 2: Zutaten verbrauchen, zuerst aus dem Puffer, dann aus dem Netz
        for (ItemStack input : pattern.inputs()) {
            if (input.isEmpty()) {
                continue;
            }
            StorageKey key = StorageKey.fromStack(input);
            int need = input.getCount();
            // The buffer is used up first and an emptied entry is removed, so no key is left at
            // zero or below.
            long fromBuffer = Math.min(need, buffer.getLong(key));
            if (fromBuffer > 0) {
                buffer.addTo(key, -fromBuffer);
                if (buffer.getLong(key) <= 0) {
                    buffer.removeLong(key);
                }
                need -= (int) fromBuffer;
            }
            // extract may hand back less than asked, so it repeats until the need is met or the
            // network returns nothing.
            while (need > 0) {
                ItemStack taken = net.extract(key, need);
                if (taken.isEmpty()) {
                    break;
                }
                need -= taken.getCount();
            }
        }
        // Schritt 3: Ausbeute -> Puffer
        buffer.addTo(pattern.resultKey(), pattern.result().getCount());
        setChanged();
        return true;
    }

    /** Auftrag fertig: Puffer zurück, dann ist der Kern wieder frei. */
    private void finish(StorageNetwork net) {
        // The buffer is returned and the message sent before target and besteller are cleared,
        // because meldeFertig reads both.
        returnBuffer();
        meldeFertig();
        steps.clear();
        target = null;
        targetAmount = 0;
        nextStep = 0;
        doneOfStep = 0;
        besteller = null;
        lastProblem = null;
        setChanged();
        updateLit(false);
    }

    /**
     * Schickt dem Besteller die Fertigmeldung per Payload. Spieler offline → still.
     */
    private void meldeFertig() {
        if (besteller == null || target == null || level == null || level.isClientSide()) {
            return;
        }
        if (!(level.getServer() instanceof MinecraftServer server)) {
            return;
        }
        // An offline player gets no message, and nothing retries later.
        ServerPlayer spieler = server.getPlayerList().getPlayer(besteller);
        if (spieler == null) {
            return;
        }
        PacketDistributor.sendToPlayer(spieler,
                new CraftDonePayload(target.toStack(1), targetAmount));
    }

    private void returnBuffer() {
        if (level == null) {
            return;
        }
        StorageNetwork net = NetworkManager.networkAt(level, worldPosition);
        if (net == null) {
            return;
        }
        ObjectIterator<Object2LongMap.Entry<StorageKey>> iterator = buffer.object2LongEntrySet().iterator();
        while (iterator.hasNext()) {
            Object2LongMap.Entry<StorageKey> entry = iterator.next();
            StorageKey key = entry.getKey();
            long left = entry.getLongValue();
            // Items go back in stack-sized chunks, e.g. 150 with a stack size of 64 inserts 64, 64
            // and then 22.
            int max = key.maxStackSize();
            while (left > 0) {
                int chunk = (int) Math.min(max, left);
                ItemStack rest = net.insert(key.toStack(chunk));
                // rest is the part of the chunk that did not fit, so only the accepted count is
                // subtracted.
                left -= chunk - rest.getCount();
                if (!rest.isEmpty()) {
                    entry.setValue(left);
                    // The unplaced amount is written back and later entries stay untouched.
                    // buffer.clear below is reached only when everything fit.
                    return;     // Netz voll — der Rest wartet weiter im Puffer
                }
            }
            // A fully returned entry is removed through the iterator, which is safe while
            // iterating.
            iterator.remove();
        }
        buffer.clear();
    }

    private void updateLit(boolean lit) {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        // Skip blocks without the WORKING property and unchanged values, so no needless block
        // update is sent.
        if (!state.hasProperty(CraftingCoreBlock.WORKING)
                || state.getValue(CraftingCoreBlock.WORKING) == lit) {
            return;
        }
        level.setBlock(worldPosition, state.setValue(CraftingCoreBlock.WORKING, lit), Block.UPDATE_ALL);
    }

    // --- Lifecycle -------------------------------------------------------------

    /** Liefert den Node Typ für das Netzwerksystem. */
    @Override
    public String getNodeType() {
        return "crafting_core";
    }

    /**
     * Stößt Registrierung im Netzwerk an. Wird von Minecraft automatisch
     * aufgerufen wenn das Chunk geladen wird.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeAdded(level, worldPosition);
        }
    }

    /**
     * Stößt Deregistrierung im Netzwerk an und gibt den Puffer vorher ans Netz
     * zurück. Wird von Minecraft automatisch aufgerufen.
     */
    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide()) {
            // This runs before deregistration, because returnBuffer needs networkAt to still find
            // the network.
            returnBuffer();     // Puffer-Inhalt ist sonst unwiederbringlich weg
            NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    /**
     * Liefert den aktuellen Status dieses Blocks als eine klar formatierte Textreplik.
     */
    @Override
    public Component getStatusMessage() {
        StorageNetwork net = level == null ? null : NetworkManager.networkAt(level, worldPosition);
        if (net == null) {
            return Component.literal("§b[Handwerks-Kern]§r §ckein Netz");
        }
        
        String job = target == null
                ? "§7nichts zu tun"
                : "§e" + targetAmount + "x " + target.toStack(1).getHoverName().getString()
                        + " §7(Schritt " + nextStep + "/" + steps.size() + ")";
        return Component.literal("§b[Handwerks-Kern]§r Auftrag: " + job
                + " §r| Tempo: §e" + net.craftingStepsPerSecond() + " Schritte/s"
                + " §r| Auftragsgroesse: §e" + net.craftingJobLimit()
                + " §r| Muster im Netz: §e" + net.getPatternCount()
                + (lastProblem == null ? "" : " §r| §c" + lastProblem));
    }

    // --- NBT -------------------------------------------------------------------

    /**
     * Speichert den aktuellen Auftrag samt Puffer in der NBT des Blocks.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag buf = new ListTag();
        for (var entry : buffer.object2LongEntrySet()) {
            CompoundTag one = new CompoundTag();
            one.put("Key", entry.getKey().save(registries));
            one.putLong("Count", entry.getLongValue());
            buf.add(one);
        }
        tag.put("Buffer", buf);
        // An idle core writes only its leftover buffer and no job data. loadAdditional clears its
        // fields first, so such a save loads as idle.
        if (target == null) {
            return;
        }
        tag.put("Target", target.save(registries));
        tag.putLong("Amount", targetAmount);
        if (besteller != null) {
            tag.putUUID("Besteller", besteller);
        }
        tag.putInt("NextStep", nextStep);
        tag.putInt("DoneOfStep", doneOfStep);
        ListTag list = new ListTag();
        for (CraftingPlan.Step step : steps) {
            CompoundTag one = new CompoundTag();
            one.putInt("Times", step.times());
            // A pattern that fails to encode is written without a Pattern entry, and any error is
            // swallowed.
            PatternData.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), step.pattern())
                    .resultOrPartial(err -> { })
                    .ifPresent(encoded -> one.put("Pattern", encoded));
            list.add(one);
        }
        tag.put("Steps", list);
    }

    /**
     * Lädt den gespeicherten Auftrag samt Puffer aus der NBT des Blocks.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        steps.clear();
        buffer.clear();
        target = null;
        besteller = null;
        ListTag buf = tag.getList("Buffer", Tag.TAG_COMPOUND);
        for (int i = 0; i < buf.size(); i++) {
            CompoundTag one = buf.getCompound(i);
            // Entries with unreadable keys are dropped, and addTo sums counts if a key appears
            // twice.
            StorageKey.load(one.get("Key"), registries)
                    .ifPresent(key -> buffer.addTo(key, one.getLong("Count")));
        }
        if (!tag.contains("Target")) {
            return;
        }
        // If the key can't be read, target becomes null and the core counts as idle despite the
        // rest of the data.
        target = StorageKey.load(tag.get("Target"), registries).orElse(null);
        targetAmount = tag.getLong("Amount");
        if (tag.hasUUID("Besteller")) {
            besteller = tag.getUUID("Besteller");
        }
        nextStep = tag.getInt("NextStep");
        doneOfStep = tag.getInt("DoneOfStep");
        ListTag list = tag.getList("Steps", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.getCompound(i);
            // Steps whose pattern doesn't parse are skipped, so the list can be shorter than the
            // one saved.
            PatternData.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), one.get("Pattern"))
                    .resultOrPartial(err -> { })
                    .ifPresent(pattern -> steps.add(new CraftingPlan.Step(pattern, one.getInt("Times"))));
        }
    }
}
