package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * Ausgabe- und Eingabeschnittstelle mit Vorgabepuffer.
 *
 * Was ueber die Vorgabe hinaus im Lager liegt, gibt sie ans Netz ab, und was
 * laut Vorgabe fehlt, holt sie aus dem Netz nach. Der Vorgabepuffer hält neun
 * Sorten.
 */
public class InterfaceBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {

    /**
     * This sizes both lager and vorgabe. The slot checks in setVorgabe and clearVorgabe rely on
     * it.
     */
    public static final int FAECHER = 9;

    /** Alle so vielen Ticks wird abgeglichen. */
    private static final int TAKT = 10;

    /** Das Lager der Schnittstelle. */
    private final SimpleContainer lager = new SimpleContainer(FAECHER) {
        @Override
        public void setChanged() {
            // Changes made through the item handler or the container mark the block entity as
            // changed, so the stock gets saved.
            super.setChanged();
            InterfaceBlockEntity.this.setChanged();
        }
    };

    /** Der Zettel: welche Sorte in welcher Menge immer vorrätig bleiben soll. */
    private final SimpleContainer vorgabe = new SimpleContainer(FAECHER);

    /** Warum der letzte Abgleich nichts getan hat, sonst null. */
    private String letztesProblem = null;

    public InterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.INTERFACE_BE.get(), pos, state);
    }

    public SimpleContainer getLager() { return lager; }
    public SimpleContainer getVorgabe() { return vorgabe; }

    /** Von aussen wird wie bei jedem Behälter herausgeholt und hineingelegt. */
    public IItemHandler itemHandler() { return new InvWrapper(lager); }

    // --- der Zettel -------------------------------------------------------

    /** Trägt eine Vorgabe ein; die Menge ist mindestens eins. */
    public void setVorgabe(int slot, ItemStack stack) {
        // Out-of-range slots are ignored without error.
        if (slot < 0 || slot >= FAECHER) return;
        if (stack.isEmpty()) {
            vorgabe.setItem(slot, ItemStack.EMPTY);
        } else {
            // A copy is stored, so later changes to the passed stack do not change the entry.
            vorgabe.setItem(slot, stack.copyWithCount(Math.max(1, stack.getCount())));
        }
        setChanged();
    }

    /** Streicht eine Zeile. */
    public void clearVorgabe(int slot) {
        if (slot < 0 || slot >= FAECHER) return;
        vorgabe.setItem(slot, ItemStack.EMPTY);
        setChanged();
    }

    /**
     * Counts filled lines. A type listed on two lines counts twice.
     */
    public int vorgabeSorten() {
        int n = 0;
        for (int slot = 0; slot < FAECHER; slot++) {
            if (!vorgabe.getItem(slot).isEmpty()) n++;
        }
        return n;
    }

    public boolean hatVorgabe() { return vorgabeSorten() > 0; }

    // --- Takten -----------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, InterfaceBlockEntity be) {
        // Balancing runs only every TAKT ticks, which is ten ticks or half a second at 20 ticks
        // per second.
        if (level.getGameTime() % TAKT != 0) return;
        be.abgleichen();
    }

    /** Der Abgleich selbst: erst abgeben, dann nachfuellen. */
    public void abgleichen() {
        // Only the server moves stock.
        if (level == null || level.isClientSide()) return;
        StorageNetwork netz = NetworkManager.networkAt(level, worldPosition);
        // The reason is kept for the status text. It is cleared again as soon as a network is
        // online.
        if (netz == null || !netz.isOnline()) {
            letztesProblem = netz == null ? "kein Netz" : "kein Strom";
            return;
        }
        letztesProblem = null;
        // Handing over runs first. This frees slots before nachfuellen looks for space.
        abgeben(netz);
        nachfuellen(netz);
    }

    /**
     * Was hier zu viel liegt, geht hinein. Das gilt auch fuer Sorten, die gar
     * nicht auf dem Zettel stehen.
     */
    private void abgeben(StorageNetwork netz) {
        for (int slot = 0; slot < FAECHER; slot++) {
            ItemStack drin = lager.getItem(slot);
            if (drin.isEmpty()) continue;
            // A type not on the list gives behalten 0, so its whole stack is surplus. The target
            // counts for the whole store, so what the other slots hold of the type is taken off.
            int behalten = Math.max(0, sollMenge(drin) - (zaehleImLager(drin) - drin.getCount()));
            if (drin.getCount() <= behalten) continue;

            // With 40 in the slot and 32 to keep, 8 are offered.
            ItemStack zuviel = drin.copyWithCount(drin.getCount() - behalten);
            ItemStack rest = netz.insert(zuviel);
            // The network may take only part of the offer. The rest stays in the slot.
            int abgegeben = zuviel.getCount() - rest.getCount();
            if (abgegeben <= 0) continue;

            drin.shrink(abgegeben);
            lager.setItem(slot, drin.isEmpty() ? ItemStack.EMPTY : drin);
        }
    }

    private void nachfuellen(StorageNetwork netz) {
        for (int v = 0; v < FAECHER; v++) {
            ItemStack soll = vorgabe.getItem(v);
            if (soll.isEmpty()) continue;
            // Stock is summed across all slots. Wanting 64 with 40 stored fetches 24.
            int fehlt = sollMenge(soll) - zaehleImLager(soll);
            if (fehlt <= 0) continue;

            // The network may return fewer items than asked for, or none.
            ItemStack geholt = netz.extract(StorageKey.fromStack(soll), fehlt);
            if (geholt.isEmpty()) continue;

            ItemStack rest = legeAb(geholt);
            // Whatever does not fit into lager goes back into the network.
            if (!rest.isEmpty()) netz.insert(rest);
        }
    }

    /**
     * Wie viel vorrätig bleiben soll. Steht eine Sorte mehrfach auf dem Zettel,
     * zählen die Zeilen zusammen.
     */
    private int sollMenge(ItemStack stack) {
        int summe = 0;
        for (int v = 0; v < FAECHER; v++) {
            ItemStack soll = vorgabe.getItem(v);
            // Items count as the same type only if their components also match, so differing
            // components make separate types.
            if (!soll.isEmpty() && ItemStack.isSameItemSameComponents(soll, stack)) {
                summe += soll.getCount();
            }
        }
        return summe;
    }

    /** Wie viel von der Sorte im Lager liegt. */
    private int zaehleImLager(ItemStack stack) {
        int summe = 0;
        for (int slot = 0; slot < FAECHER; slot++) {
            ItemStack drin = lager.getItem(slot);
            if (!drin.isEmpty() && ItemStack.isSameItemSameComponents(drin, stack)) {
                summe += drin.getCount();
            }
        }
        return summe;
    }

    /** Legt Geholtes dahin, wo die Sorte schon liegt, sonst in ein freies Fach. */
    private ItemStack legeAb(ItemStack stack) {
        ItemStack rest = stack.copy();

        for (int slot = 0; slot < FAECHER && !rest.isEmpty(); slot++) {
            ItemStack drin = lager.getItem(slot);
            if (drin.isEmpty() || !ItemStack.isSameItemSameComponents(drin, rest)) continue;
            // The slot limit is the smaller of the item's max stack and the container's max stack.
            int platz = Math.min(drin.getMaxStackSize(), lager.getMaxStackSize()) - drin.getCount();
            if (platz <= 0) continue;
            int rein = Math.min(platz, rest.getCount());
            drin.grow(rein);
            rest.shrink(rein);
        }
        // The second pass fills empty slots, each with at most one max stack.
        for (int slot = 0; slot < FAECHER && !rest.isEmpty(); slot++) {
            if (!lager.getItem(slot).isEmpty()) continue;
            int rein = Math.min(rest.getMaxStackSize(), rest.getCount());
            lager.setItem(slot, rest.copyWithCount(rein));
            rest.shrink(rein);
        }
        // grow changes the stacks directly without notifying the container. This single call makes
        // sure the change is saved.
        lager.setChanged();
        return rest;
    }

    // --- INetworkNode -----------------------------------------------------

    @Override
    public String getNodeType() { return "interface"; }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server registers the node with the network.
        if (level != null && !level.isClientSide()) NetworkManager.onNodeAdded(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        // The node is unregistered before the entity is marked removed.
        if (level != null && !level.isClientSide()) NetworkManager.onNodeRemoved(level, worldPosition, this);
        super.setRemoved();
    }

    // --- IStatusProvider --------------------------------------------------

    @Override
    public Component getStatusMessage() {
        int belegt = 0;
        for (int slot = 0; slot < FAECHER; slot++) {
            if (!lager.getItem(slot).isEmpty()) belegt++;
        }
        String was = hatVorgabe()
                ? "§e" + vorgabeSorten() + " Sorten vorraetig"
                : "§7keine - sie reicht alles ans Netz weiter";
        return Component.literal("§b[Schnittstelle]§r Vorgabe: " + was
                + " §r| Belegt: §e" + belegt + "§7/§e" + FAECHER + " Faechern"
                + (letztesProblem == null ? "" : " §r| §c" + letztesProblem));
    }

    // --- Speicher ---------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Lager", lager.createTag(registries));
        tag.put("Vorgabe", vorgabe.createTag(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key leaves that container as it was.
        if (tag.contains("Lager")) lager.fromTag(tag.getList("Lager", Tag.TAG_COMPOUND), registries);
        if (tag.contains("Vorgabe")) vorgabe.fromTag(tag.getList("Vorgabe", Tag.TAG_COMPOUND), registries);
    }

}
