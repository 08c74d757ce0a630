/*
 * Drives the terminal window for a storage network. On the server it finds the network at the
 * terminal's position in the network's dimension and registers as its listener. It collects the
 * ids of changed entries and, on a throttled schedule in broadcastChanges, sends the player either
 * the whole listing or only the changes, plus status, device, tank and job lists. On the client
 * the set/apply methods fill local copies that the screen reads. The tier decides the slot layout
 * and which actions work: the crafting grid from 2, fluids, crafting jobs and status from 3, bus
 * configuration and the device list from 4. Every request handler re-checks the tier, stillValid
 * and a permission level before it touches the network.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.api.Sicherheit;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.FluidKey;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.CraftingCoreBlockEntity;
import de.dratalix.quantumstorage.block.entity.ExportBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.TankBlockEntity;
import de.dratalix.quantumstorage.init.ModMenuTypes;
import de.dratalix.quantumstorage.network.NetworkListener;
import de.dratalix.quantumstorage.network.NetworkStorage;
import de.dratalix.quantumstorage.network.StorageNetwork;
import de.dratalix.quantumstorage.network.payload.BusInfo;
import de.dratalix.quantumstorage.network.payload.FluidInfo;
import de.dratalix.quantumstorage.network.payload.JobInfo;
import de.dratalix.quantumstorage.network.payload.NetworkItem;
import de.dratalix.quantumstorage.network.payload.TerminalContentsPayload;
import de.dratalix.quantumstorage.network.payload.TerminalDeltaPayload;
import de.dratalix.quantumstorage.network.payload.TerminalDevicesPayload;
import de.dratalix.quantumstorage.network.payload.TerminalFluidsPayload;
import de.dratalix.quantumstorage.network.payload.TerminalFundortPayload;
import de.dratalix.quantumstorage.network.payload.TerminalJobsPayload;
import de.dratalix.quantumstorage.network.payload.TerminalStatusPayload;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Menue des Terminals.
 *
 * Server: liest das Netz und schickt Aenderungen ueber Pakete.
 * Client: haelt eine Kopie und zeigt sie an.
 */
public class TerminalMenu extends AbstractContainerMenu implements NetworkListener
{

    /** Server: Aenderungen werden gesammelt und hoechstens so oft verschickt. */
    private static final int FLUSH_INTERVAL = 4;
    /** Server: wie oft Status und offene Listen (ab Tier 3) geschickt werden. */
    private static final int STATUS_INTERVAL = 20;

    /**
     * Terminal stage; compared against 2, 3 and 4 throughout to switch on the crafting grid, the
     * status and list packets, fluid and crafting actions, and bus configuration.
     */
    private final int tier;
    /** Position des Terminal-Blocks - null, wenn das Menue an keinem Block haengt. */
    private final BlockPos terminalPos;
    /**
     * Dimension, in der das Terminal-Netz liegt - nicht die des Spielers, weil
     * der aus einer anderen Welt kommen kann.
     */
    private final ResourceKey<Level> netzDimension;
    /**
     * Filled by netzWelt only when the network dimension differs from the player's. While they
     * match it stays null and the player's level is returned each time.
     */
    private Level netzWeltCache;

    /**
     * Kept for rebuilding slots in applySlotPositions and for handing items back in the grid and
     * fluid helpers.
     */
    private final Player player;
    private final Inventory playerInventory;

    // Handwerksraster: Eingabe (3x3) + Ausgabe
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    /**
     * Holds the crafting result at container index 0. recalculateResult writes it and also pushes
     * it to the client directly.
     */
    private final ResultContainer resultSlots = new ResultContainer();

    // ---- Server-Zustand ----
    /** Das Netz, an dem wir gerade lauschen. */
    private StorageNetwork boundNetwork;
    /** Eintraege, die sich seit dem letzten Versand geaendert haben. */
    private final IntSet pendingChanges = new IntOpenHashSet();
    /** Beim naechsten Versand die ganze Liste schicken statt nur Deltas. */
    private boolean needFullSync = true;
    /**
     * Calls left until the next item flush. It is reset to FLUSH_INTERVAL after each flush, and
     * forceRefresh sets it to 0 so the very next broadcastChanges flushes.
     */
    private int flushCooldown = 0;
    /**
     * Calls left until status and open lists are sent again. Opening a view or changing a tank,
     * bus or job sets it to 0 so the update goes out on the next call.
     */
    private int statusCooldown = 0;
    /** Ob das Geraete-Fenster offen ist - die Liste geht sonst nicht raus. */
    private boolean busViewOpen = false;
    /**
     * Like busViewOpen, set from the client through the setters; together they decide whether tank
     * and job lists are built and sent at all.
     */
    private boolean fluidViewOpen = false;
    private boolean jobViewOpen = false;

    // ---- Client-Seite ----
    private final Int2ObjectLinkedOpenHashMap<NetworkItem> clientEntries = new Int2ObjectLinkedOpenHashMap<>();
    /**
     * clientEntries (above) is keyed by entry id and keeps insertion order. clientList is the
     * cached copy handed to the screen, rebuilt only when clientListDirty is set.
     */
    private List<NetworkItem> clientList = List.of();
    private boolean clientListDirty = true;
    /**
     * Stays null until the first status payload arrives, which only happens from tier 3.
     */
    private TerminalStatusPayload clientStatus;
    private List<BusInfo> clientBuses = List.of();
    private List<FluidInfo> clientTanks = List.of();
    private List<JobInfo> clientJobs = List.of();
    /**
     * Last location answer from the server; fundortFuer only hands it out for the matching item
     * type.
     */
    private TerminalFundortPayload clientFundort;

    /**
     * Client-Seite: liest Stufe, Position und Netz-Dimension aus den Zusatzdaten.
     */
    public TerminalMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf extraData)
    {
        // Reads the tier, then the block position, then the dimension key; the server must write
        // the extra data in exactly this order.
        this(containerId, playerInv, extraData.readInt(), extraData.readBlockPos(),
             extraData.readResourceKey(Registries.DIMENSION));
    }

    public TerminalMenu(int containerId, Inventory playerInv, int tier, BlockPos terminalPos)
    {
        // Server-side shortcut: the network is assumed to lie in the dimension the player is in
        // right now.
        this(containerId, playerInv, tier, terminalPos, playerInv.player.level().dimension());
    }

    public TerminalMenu(int containerId, Inventory playerInv, int tier, BlockPos terminalPos,
                        ResourceKey<Level> netzDimension)
    {
        // The super call must come first; everything below depends on the fields being set before
        // any slot is added.
        super(ModMenuTypes.TERMINAL_MENU.get(), containerId);
        this.tier = tier;
        this.terminalPos = terminalPos;
        this.netzDimension = netzDimension;
        this.player = playerInv.player;
        this.playerInventory = playerInv;

        // Ab Tier 2: Ergebnis-Slot und Handwerksraster
        if (tier >= 2)
        {
            // Added first so the result slot gets menu index 0. The grid slots follow as indices 1
            // to 9, with container index col + row * 3; for example row 1, col 2 is container slot
            // 5, drawn at x 66, y 135.
            addSlot(new ResultSlot(this.player, this.craftSlots, this.resultSlots, 0, 128, 126));
            for (int row = 0; row < 3; row++)
            {
                for (int col = 0; col < 3; col++)
                {
                    addSlot(new Slot(this.craftSlots, col + row * 3, 30 + col * 18, 117 + row * 18));
                }
            }
        }

        // Spielerinventar
        int invStartY = tier >= 2 ? 182 : 124;
        // Main inventory slots use player inventory indices 9 to 35 (col + row * 9 + 9). They
        // start at y 182 with a grid and at y 124 without one.
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, invStartY + row * 18));
            }
        }
        // Hotbar
        int hotbarY = invStartY + 58;
        // Hotbar slots use player inventory indices 0 to 8 and sit 58 pixels below the top
        // inventory row.
        for (int col = 0; col < 9; col++)
        {
            addSlot(new Slot(playerInv, col, 8 + col * 18, hotbarY));
        }

        // Serverseitig: Ergebnis gegen das aktuelle Raster berechnen
        if (tier >= 2 && !player.level().isClientSide())
        {
            // Computes the result for the current grid once and sends slot 0 to the client, so the
            // result slot is in sync from the start.
            recalculateResult(containerId, player.level(), this.player, this.craftSlots, this.resultSlots, this);
        }
    }

    public int getTier()
    {
        return tier;
    }

    public BlockPos getTerminalPos()
    {
        return terminalPos;
    }

    /**
     * Die Welt, in der das Netz liegt.
     *
     * Liegt das Netz in der Welt des Spielers, ist es einfach diese.
     * Sonst holen wir die Welt vom Server - sonst fragen wir das NetworkStorage
     * der falschen Welt und die Liste bliebe leer. Gibt es keinen Server oder
     * keine solche Welt, bleibt es bei der Welt des Spielers.
     */
    private Level netzWelt()
    {
        // Once a foreign world has been looked up, it is reused for the rest of the menu's life.
        if (netzWeltCache != null)
        {
            return netzWeltCache;
        }
        // No dimension, or the player's own one: the player's level is used and nothing is cached.
        if (netzDimension == null || this.player.level().dimension().equals(netzDimension))
        {
            return this.player.level();
        }
        // On the client getServer gives null, so the fallback below caches the player's level
        // instead.
        var server = this.player.getServer();
        Level welt = server == null ? null : server.getLevel(netzDimension);
        netzWeltCache = welt != null ? welt : this.player.level();
        return netzWeltCache;
    }

    /**
     * Wo im Menue die Spieler-Slots anfangen.
     *
     * Unter Tier 2 fehlen das Handwerksraster und das Ergebnis - dann rutschen
     * alle Indizes nach vorn und die Spieler-Slots beginnen bei null.
     */
    public int playerSlotStart()
    {
        // 10 = one result slot + nine grid slots, matching the order in which the constructor adds
        // them.
        return tier >= 2 ? 10 : 0;
    }

    /**
     * Verschiebt die Menuefelder an neue Bildschirmpositionen, indem die Slots
     * durch neue an den angegebenen Koordinaten ersetzt werden.
     */
    public void applySlotPositions(int craftX, int craftY, int resultX, int resultY,
                                   int invX, int invY, int hotbarY)
    {
        // The indices must match the constructor's layout: result 0, grid 1 to 9, then the player
        // slots from playerSlotStart.
        if (tier >= 2)
        {
            replaceSlot(0, new ResultSlot(player, craftSlots, resultSlots, 0, resultX, resultY));
            for (int row = 0; row < 3; row++)
            {
                for (int col = 0; col < 3; col++)
                {
                    int i = col + row * 3;
                    replaceSlot(1 + i, new Slot(craftSlots, i, craftX + col * 18, craftY + row * 18));
                }
            }
        }
        int start = playerSlotStart();
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                int i = col + row * 9;
                // The same inventory mapping as the constructor: main slots read inventory index i
                // + 9, and hotbar slots read indices 0 to 8.
                replaceSlot(start + i, new Slot(playerInventory, i + 9, invX + col * 18, invY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++)
        {
            replaceSlot(start + 27 + col, new Slot(playerInventory, col, invX + col * 18, hotbarY));
        }
    }

    /**
     * Ersetzt den Slot an dieser Stelle der Liste; ungueltige Indizes werden ignoriert.
     */
    private void replaceSlot(int index, Slot slot)
    {
        if (index < 0 || index >= this.slots.size())
        {
            return;
        }
        // addSlot normally assigns the index. A slot swapped in by hand needs it set directly so
        // it refers to its position in the list.
        slot.index = index;
        this.slots.set(index, slot);
    }

// ------------------------------------------------------------------ Client-Seite

    /** Voller Bestand aus dem ersten Paket. */
    public void setFullEntries(List<NetworkItem> items)
    {
        // A full packet replaces everything, so entries absent from it disappear on the client.
        clientEntries.clear();
        for (NetworkItem item : items)
        {
            // Nur herstellbare Sorten kommen mit Menge 0 und negativer id; auch sie stehen in der Liste.
            if (item.count() > 0 || item.id() < 0)
            {
                // Real entries with count 0 are dropped. Synthetic craftable-only entries are kept
                // because their ids are negative.
                clientEntries.put(item.id(), item);
            }
        }
        clientListDirty = true;
    }

    /** Ein Delta anwenden - nur das, was sich geaendert hat. */
    public void applyDelta(List<NetworkItem> changed)
    {
        for (NetworkItem item : changed)
        {
            // A count of 0 or less in a delta means the type ran out; for example, id 7 arriving
            // with count 0 removes entry 7.
            if (item.count() <= 0)
            {
                clientEntries.remove(item.id());
            }
            else
            {
                clientEntries.put(item.id(), item);
            }
        }
        clientListDirty = true;
    }

    public List<NetworkItem> getClientEntries()
    {
        // Nicht bei jedem Rendern neu bauen - der Screen fragt das pro Bild ab.
        // Nur wenn sich was geaendert hat.
        if (clientListDirty)
        {
            // A fresh list is built so the screen keeps a stable list until the next change. Its
            // order follows the insertion order of clientEntries.
            clientList = new ArrayList<>(clientEntries.values());
            clientListDirty = false;
        }
        return clientList;
    }

    public void setClientStatus(TerminalStatusPayload status)
    {
        this.clientStatus = status;
    }

    public TerminalStatusPayload getClientStatus()
    {
        return clientStatus;
    }

    public void setClientBuses(List<BusInfo> buses)
    {
        this.clientBuses = buses;
    }

    public List<BusInfo> getClientBuses()
    {
        return clientBuses;
    }

    public void setClientTanks(List<FluidInfo> tanks)
    {
        this.clientTanks = tanks;
    }

    public List<FluidInfo> getClientTanks()
    {
        return clientTanks;
    }

    public void setClientJobs(List<JobInfo> jobs)
    {
        this.clientJobs = jobs;
    }

    public List<JobInfo> getClientJobs()
    {
        return clientJobs;
    }

    public void setClientFundort(TerminalFundortPayload antwort)
    {
        this.clientFundort = antwort;
    }

    /** Treffer fuer genau diesen Typ - nicht fuer einen, den der Spieler schon gewechselt hat. */
    public TerminalFundortPayload fundortFuer(net.minecraft.world.item.ItemStack was)
    {
        // No answer yet, or nothing to compare against, means there are no hits to show.
        if (clientFundort == null || was == null || was.isEmpty())
        {
            return null;
        }
        // Compares item and components and ignores count; an answer for a type the player has
        // since switched away from yields null.
        return net.minecraft.world.item.ItemStack.isSameItemSameComponents(clientFundort.was(), was)
                ? clientFundort : null;
    }

// ------------------------------------------------------------------ Server-Seite

    /** Ein Eintrag hat sich geaendert - merken. Verschickt wird erst beim naechsten Flush. */
    @Override
    public void onNetworkItemChanged(int entryId, long newAmount)
    {
        // newAmount is ignored. The flush re-reads the current amount, so several changes to one
        // id collapse into a single delta entry.
        pendingChanges.add(entryId);
    }

    @Override
    public void onNetworkInvalidated()
    {
        // With boundNetwork null, the next broadcastChanges looks the network up again, registers
        // on it and sends a full list.
        boundNetwork = null;
        needFullSync = true;
        pendingChanges.clear();
    }

    /** Nach eigenem Ein-/Auslagern: das ganze Netz nochmal zustellen. */
    public void forceRefresh()
    {
        // Setting the cooldown to 0 makes the next broadcastChanges flush, and that flush sends
        // the full list.
        flushCooldown = 0;
        needFullSync = true;
    }

    /** Energie fuer die Drahtlos-Verbindung, einmal pro Sekunde abgezogen (-1: noch nicht ermittelt). */
    private int funkVerbrauch = -1;
    /**
     * Calls left until the next energy drain for wireless access.
     */
    private int funkCooldown = 0;

    @Override
    public void broadcastChanges()
    {
        // The normal slot synchronisation runs first; the network traffic below is extra.
        super.broadcastChanges();
        // Only the server side of a block-bound menu talks to the network.
        if (terminalPos == null || !(player instanceof ServerPlayer serverPlayer))
        {
            return;
        }

        // Looked up on every call, so a rebuilt or replaced network is noticed on the next call.
        StorageNetwork network = NetworkStorage.networkAt(netzWelt(), terminalPos);
        // Netz gewechselt: am alten nicht mehr lauschen, vom neuen den Vollstand holen.
        if (network != boundNetwork)
        {
            // The listener is moved from the old network to the new one so change events come only
            // from the network now shown.
            if (boundNetwork != null)
            {
                boundNetwork.removeListener(this);
            }
            boundNetwork = network;
            if (boundNetwork != null)
            {
                boundNetwork.addListener(this);
            }
            // Changes collected for the old network mean nothing for the new one; a full list
            // replaces them.
            needFullSync = true;
            pendingChanges.clear();
        }
        // Without a network, boundNetwork is now null too, so a network that appears later is
        // bound by the change check above.
        if (network == null)
        {
            return;
        }

        // Drahtloser Zugriff zieht Energie, einmal pro Sekunde. Der Verbrauch
        // wird beim ersten Aufruf ermittelt.
        if (funkVerbrauch < 0)
        {
            // Decided once per menu. A wireless point costs the cross-dimension rate or its tier's
            // wireless rate; any other block entity costs 0, so no energy is ever drained.
            funkVerbrauch = netzWelt().getBlockEntity(terminalPos) instanceof de.dratalix.quantumstorage.block.entity.WirelessPointBlockEntity punkt
                    ? (punkt.istUeberDimensionen()
                        ? de.dratalix.quantumstorage.api.TierStats.dimensionDrainPerSecond()
                        : de.dratalix.quantumstorage.api.TierStats.wirelessDrainPerSecond(punkt.getTier()))
                    : 0;
        }
        // The post-decrement fires on the first call (cooldown 0). After being reset to 20, the
        // following calls see 20 down to 0, so the drain repeats every 21st call.
        if (funkVerbrauch > 0 && funkCooldown-- <= 0)
        {
            funkCooldown = 20;
            network.drainEnergy(funkVerbrauch);
        }

        // Ab Tier 3: Status und offene Listen einmal pro Sekunde.
        if (tier >= 3 && statusCooldown-- <= 0)
        {
            // Same pattern as the energy drain: after the reset, the status goes out again on the
            // 21st call.
            statusCooldown = STATUS_INTERVAL;
            PacketDistributor.sendToPlayer(serverPlayer, buildStatus(network));
            // Erst wenn das Fenster auf ist - sonst geht die Geraete-Liste raus,
            // um die nie jemand gebeten hat
            if (tier >= 4 && busViewOpen)
            {
                // The device list needs tier 4 as well as an open device window.
                PacketDistributor.sendToPlayer(serverPlayer, new TerminalDevicesPayload(containerId, buildBuses(network)));
            }
            // Tankliste nur, wenn der Tank-Reiter offen ist.
            if (tier >= 3 && fluidViewOpen)
            {
                PacketDistributor.sendToPlayer(serverPlayer, new TerminalFluidsPayload(containerId, buildTanks(network)));
            }
            if (tier >= 3 && jobViewOpen)
            {
                PacketDistributor.sendToPlayer(serverPlayer, new TerminalJobsPayload(containerId, buildJobs(network)));
            }
        }

        if (flushCooldown-- > 0)
        {
            return;
        }
        // Calls see 4, 3, 2 and 1 and return, so with no forceRefresh a flush happens on every
        // fifth call.
        flushCooldown = FLUSH_INTERVAL;

        // Muster kamen dazu oder sind weggefallen - die Liste muss neu raus,
        // sonst fehlen neu herstellbare Eintraege im Terminal
        if (tier >= 3 && network.getPatternCount() != lastPatternCount)
        {
            // lastPatternCount starts at -1, so the first flush at tier 3 and above always records
            // the count. After that, any change in the number of patterns forces a full list.
            lastPatternCount = network.getPatternCount();
            needFullSync = true;
        }

        if (needFullSync)
        {
            // The snapshot below covers every entry, so the collected ids are dropped rather than
            // sent again as a delta.
            needFullSync = false;
            pendingChanges.clear(); // das Paket enthaelt ja eh alles
            List<StorageNetwork.Entry> snapshot = network.snapshot();
            List<NetworkItem> items = new ArrayList<>(snapshot.size());
            for (StorageNetwork.Entry entry : snapshot)
            {
                // Each entry carries a one-item stack as the type marker and its real amount as a
                // separate long count.
                items.add(new NetworkItem(entry.id(), entry.key().toStack(1), entry.count()));
            }
            // Was nur uebers Handwerk zu haben ist, muss trotzdem erscheinen -
            // mit Anzahl 0 und negativer ID, damit es keinen echten Eintrag abloest.
            addCraftableOnly(network, items);
            PacketDistributor.sendToPlayer(serverPlayer, new TerminalContentsPayload(containerId, items));
        }
        else if (!pendingChanges.isEmpty())
        {
            // Only the ids changed since the last flush go out, each with its current key and
            // amount. An amount of 0 makes the client remove the entry in applyDelta.
            List<NetworkItem> changed = new ArrayList<>(pendingChanges.size());
            for (IntIterator it = pendingChanges.iterator(); it.hasNext(); )
            {
                // Ids that keyOf no longer resolves are skipped and not sent.
                int id = it.nextInt();
                StorageKey key = network.keyOf(id);
                if (key == null)
                {
                    continue;
                }
                changed.add(new NetworkItem(id, key.toStack(1), network.getAmount(key)));
            }
            pendingChanges.clear();
            if (!changed.isEmpty())
            {
                // A delta packet is sent only when at least one id still resolved.
                PacketDistributor.sendToPlayer(serverPlayer, new TerminalDeltaPayload(containerId, changed));
            }
        }
    }

    /** Zuletzt gesehene Musterzahl - aendert sie sich, geht die volle Liste neu raus. */
    private int lastPatternCount = -1;
    /** Ab dieser Stufe gibt es den Fluessigkeits-Reiter. */
    public static final int FLUID_TIER = 3;
    /** Ab dieser Stufe lassen sich Handwerksauftraege starten. */
    public static final int CRAFT_TIER = 3;
    /** Hoechstzahl gemeldeter Fundorte. */
    public static final int FUNDORT_MAX = 8;

    /** Haengt herstellbare, aber nicht gelagerte Eintraege mit Anzahl 0 und negativer ID an. */
    private void addCraftableOnly(StorageNetwork network, List<NetworkItem> items)
    {
        // Craftable-only entries belong to tier 3 and above; lower tiers see only stored items.
        if (tier < 3)
        {
            return;
        }
        // Ids count down from -1: the first craftable-only key gets -1 and the next gets -2. Being
        // negative, they survive the count filter in setFullEntries.
        int synthetic = -1;
        for (StorageKey key : network.craftableKeys())
        {
            // Keys that are in stock already appear in the snapshot with their real id and amount.
            if (network.getAmount(key) > 0L)
            {
                continue;
            }
            items.add(new NetworkItem(synthetic--, key.toStack(1), 0L));
        }
    }

    /** Startet einen Handwerksauftrag auf dem ersten freien Handwerks-Kern im Netz. */
    public void handleCraftRequest(ServerPlayer serverPlayer, ItemStack what, int amount)
    {
        // Crafting needs CRAFT_TIER, a block position and a non-empty stack to craft.
        if (tier < CRAFT_TIER || terminalPos == null || what == null || what.isEmpty())
        {
            return;
        }
        if (!stillValid(serverPlayer))
        {
            return;
        }
        // Starting a job needs the order permission; a refusal is reported to the player by
        // Sicherheit.abweisen.
        if (!Sicherheit.darf(netzWelt(), terminalPos, serverPlayer, Rechte.BESTELLEN))
        {
            Sicherheit.abweisen(serverPlayer, Rechte.BESTELLEN);
            return;
        }
        StorageNetwork network = NetworkStorage.networkAt(netzWelt(), terminalPos);
        if (network == null)
        {
            return;
        }
        // Without any crafting core in the network there is nothing to try, so the player is told
        // at once.
        if (network.getCraftingCores().isEmpty())
        {
            serverPlayer.sendSystemMessage(Component.literal("\u00a7c[Terminal]\u00a7r Es fehlt ein Handwerks-Kern im Netz."));
            return;
        }
        StorageKey key = StorageKey.fromStack(what);
        // Clamps the amount to 1 to 9999; for example 0 becomes 1 and 20000 becomes 9999.
        int want = Math.max(1, Math.min(9999, amount));
        String lastProblem = null;
        // Tries the cores in the network's order. Busy cores are skipped, and the first startJob
        // that returns null wins. Positions whose block entity is not a crafting core are passed
        // over without setting any message.
        for (BlockPos pos : network.getCraftingCores())
        {
            if (netzWelt().getBlockEntity(pos) instanceof CraftingCoreBlockEntity core)
            {
                if (core.isBusy())
                {
                    lastProblem = "Alle Handwerks-Kerne arbeiten schon";
                    continue;
                }
                String problem = core.startJob(key, want, serverPlayer.getUUID());
                if (problem == null)
                {
                    serverPlayer.sendSystemMessage(Component.literal("\u00a7a[Terminal]\u00a7r Auftrag laeuft: \u00a7e"
                            + want + "x " + what.getHoverName().getString() + " \u00a77(" + core.stepCount()
                            + " Schritte) \u00a78- es meldet sich, wenn er fertig ist"));
                    // A started job can change stock and craftable entries, so the full list is
                    // sent on the next broadcast.
                    forceRefresh();
                    return;
                }
                lastProblem = problem;
            }
        }
        // If no core produced a problem text, for example because no position held a crafting
        // core, the generic "no free core" text is sent.
        serverPlayer.sendSystemMessage(Component.literal("\u00a7c[Terminal]\u00a7r "
                + (lastProblem == null ? "Kein freier Handwerks-Kern" : lastProblem)));
    }

    /** Legt den Stack am Zeiger (ganz oder ein Stueck) ins Netz. */
    public void handleInsertCarried(ServerPlayer serverPlayer, boolean all)
    {
        // Inserting needs a bound block and a player still in range.
        if (terminalPos == null || !stillValid(serverPlayer))
        {
            return;
        }
        if (!Sicherheit.darf(netzWelt(), terminalPos, serverPlayer, Rechte.EINLAGERN))
        {
            Sicherheit.abweisen(serverPlayer, Rechte.EINLAGERN);
            return;
        }
        ItemStack carried = getCarried();
        if (carried.isEmpty())
        {
            return;
        }
        // all takes the whole cursor stack; otherwise just one item is offered.
        int gewuenscht = all ? carried.getCount() : 1;
        ItemStack teil = carried.copyWithCount(gewuenscht);
        ItemStack rest = NetworkStorage.insert(netzWelt(), terminalPos, teil);
        // Inserting returns what did not fit. For example, 64 carried with all set and 10 left
        // over means 54 leave the cursor and 10 stay.
        int abgelegt = gewuenscht - rest.getCount();
        if (abgelegt <= 0)
        {
            return;
        }
        carried.shrink(abgelegt);
        // An emptied stack is replaced by the shared EMPTY stack.
        setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
        // forceRefresh sets the flush cooldown to 0, so the broadcastChanges right after it sends
        // the full list at once.
        forceRefresh();
        broadcastChanges();
    }

    /**
     * Opening the device window resets the cooldown so the list arrives on the next broadcast.
     * Closing it only stops further lists; the client keeps its last copy.
     */
    public void setBusViewOpen(boolean open)
    {
        busViewOpen = open;
        if (open)
        {
            statusCooldown = 0;
        }
    }

    public void setJobViewOpen(boolean open)
    {
        jobViewOpen = open;
        if (open)
        {
            statusCooldown = 0;
        }
    }

    /**
     * Sorting by the packed position keeps the job order stable between updates. An idle core is
     * shown with an empty stack, and a missing problem is sent as an empty string.
     */
    private List<JobInfo> buildJobs(StorageNetwork network)
    {
        List<BlockPos> positions = new ArrayList<>(network.getCraftingCores());
        positions.sort(Comparator.comparingLong(BlockPos::asLong));
        List<JobInfo> out = new ArrayList<>(positions.size());
        for (BlockPos pos : positions)
        {
            if (netzWelt().getBlockEntity(pos) instanceof CraftingCoreBlockEntity core)
            {
                StorageKey ziel = core.getTarget();
                out.add(new JobInfo(pos, ziel == null ? ItemStack.EMPTY : ziel.toStack(1), core.getTargetAmount(),
                        core.currentStep(), core.stepCount(), core.getProblem() == null ? "" : core.getProblem()));
            }
        }
        return out;
    }

    /**
     * Cancelling needs tier 3, a block position and a target position.
     */
    public void handleJobCancel(ServerPlayer serverPlayer, BlockPos pos)
    {
        if (tier < 3 || terminalPos == null || pos == null)
        {
            return;
        }
        if (!stillValid(serverPlayer))
        {
            return;
        }
        // Cancelling uses the same order permission as starting a job.
        if (!Sicherheit.darf(netzWelt(), terminalPos, serverPlayer, Rechte.BESTELLEN))
        {
            Sicherheit.abweisen(serverPlayer, Rechte.BESTELLEN);
            return;
        }
        // Only cores that belong to this terminal's network can be cancelled from here.
        StorageNetwork network = NetworkStorage.networkAt(netzWelt(), terminalPos);
        if (network == null || !network.getCraftingCores().contains(pos))
        {
            return;
        }
        if (netzWelt().getBlockEntity(pos) instanceof CraftingCoreBlockEntity core)
        {
            // A core with no running job has nothing to cancel.
            if (!core.isBusy())
            {
                return;
            }
            // The job name is read before cancelJob is called, so the message describes the job as
            // it was before the cancel.
            String name = core.getTarget() == null ? "Auftrag"
                    : core.getTargetAmount() + "x " + core.getTarget().toStack(1).getHoverName().getString();
            core.cancelJob();
            // Sends fresh status and job lists on the next call; forceRefresh also brings the item
            // list up to date.
            statusCooldown = 0;
            forceRefresh();
            serverPlayer.sendSystemMessage(Component.literal("\u00a7e[Terminal]\u00a7r Abgebrochen: \u00a7f"
                    + name + " \u00a78- Zwischenergebnisse liegen wieder im Netz"));
        }
    }

    /** Meldet, wo im Netz ein Typ liegt - hoechstens FUNDORT_MAX Orte, plus ob es mehr gibt. */
    public void handleFundortFrage(ServerPlayer serverPlayer, ItemStack was)
    {
        // Lookup needs a bound block and a non-empty item to look for.
        if (terminalPos == null || was == null || was.isEmpty())
        {
            return;
        }
        if (!stillValid(serverPlayer))
        {
            return;
        }
        StorageNetwork network = NetworkStorage.networkAt(netzWelt(), terminalPos);
        if (network == null)
        {
            return;
        }
        // Einen mehr holen, um zu wissen, ob es weitere gibt.
        List<StorageNetwork.Fundort> orte = network.fundorte(StorageKey.fromStack(was), FUNDORT_MAX + 1);
        // With FUNDORT_MAX at 8, up to 9 places are asked for. Nine results set mehr and are cut
        // down to 8; eight or fewer are sent unchanged.
        boolean mehr = orte.size() > FUNDORT_MAX;
        if (mehr)
        {
            orte = orte.subList(0, FUNDORT_MAX);
        }
        PacketDistributor.sendToPlayer(serverPlayer,
                new TerminalFundortPayload(containerId, was.copyWithCount(1), orte, mehr));
    }

    /**
     * Opening the tank tab resets the cooldown so the tank list arrives on the next broadcast.
     */
    public void setFluidViewOpen(boolean open)
    {
        fluidViewOpen = open;
        if (open)
        {
            statusCooldown = 0;
        }
    }

    /**
     * Same stable position order as the other lists. The fluid is copied so the payload never
     * holds the tank's own stack.
     */
    private List<FluidInfo> buildTanks(StorageNetwork network)
    {
        List<BlockPos> positions = new ArrayList<>(network.getTanks());
        positions.sort(Comparator.comparingLong(BlockPos::asLong));
        List<FluidInfo> out = new ArrayList<>(positions.size());
        for (BlockPos pos : positions)
        {
            if (netzWelt().getBlockEntity(pos) instanceof TankBlockEntity tank)
            {
                out.add(new FluidInfo(pos, tank.getTier(), tank.getFluidTank().getFluid().copy(),
                        tank.getFluidTank().getCapacity()));
            }
        }
        return out;
    }

    /**
     * Fuellt das Handwerksraster nach einem Wunschbild.
     *
     * Was schon im Raster liegt, geht zuerst ins Netz zurueck. Geholt wird aus dem
     * Netz, fehlende Teile aus dem Spielerinventar. Mit maxMenge wird so oft
     * gefuellt, wie der Bestand fuer jede Zutat reicht (hoechstens 64).
     */
    public void fuelleRaster(ServerPlayer serverPlayer, List<ItemStack> wunsch, boolean maxMenge)
    {
        // The grid exists only from tier 2.
        if (tier < 2 || terminalPos == null || wunsch == null)
        {
            return;
        }
        if (!stillValid(serverPlayer))
        {
            return;
        }
        StorageNetwork network = NetworkStorage.networkAt(netzWelt(), terminalPos);
        if (network == null)
        {
            return;
        }
        // This overload checks the permission against the network itself and sends its own message
        // instead of calling abweisen.
        if (!Sicherheit.darf(network, netzWelt(), serverPlayer, Rechte.ENTNEHMEN))
        {
            serverPlayer.sendSystemMessage(Component.literal("\u00a7c[Terminal]\u00a7r Du darfst aus diesem Netz nichts entnehmen."));
            return;
        }
        // The grid is emptied into the network first, so its old contents count as available below
        // and every cell starts empty.
        raeumeRasterZurueck(network);
        int wiederholungen = 1;
        if (maxMenge)
        {
            // bedarf counts how many cells ask for each type. For example, 4 plank cells with 100
            // in the network and 30 in the inventory give 130 / 4 = 32 rounds. The lowest count
            // over all types wins, capped at 64.
            wiederholungen = 64;
            Map<StorageKey, Integer> bedarf = new HashMap<>();
            for (ItemStack s : wunsch)
            {
                if (s != null && !s.isEmpty())
                {
                    bedarf.merge(StorageKey.fromStack(s), 1, Integer::sum);
                }
            }
            for (Map.Entry<StorageKey, Integer> e : bedarf.entrySet())
            {
                long da = network.getAmount(e.getKey()) + imInventar(serverPlayer, e.getKey());
                int moeglich = (int) Math.min(64L, da / e.getValue());
                wiederholungen = Math.min(wiederholungen, moeglich);
            }
            // With nothing available, the result still becomes 1, so one round is attempted and
            // the missing types are reported.
            wiederholungen = Math.max(1, wiederholungen);
        }
        int gefuellt = 0;
        Set<String> fehlt = new LinkedHashSet<>();
        // Only the first nine wishes are used, one per grid cell in container order.
        for (int i = 0; i < 9 && i < wunsch.size(); i++)
        {
            ItemStack will = wunsch.get(i);
            if (will == null || will.isEmpty())
            {
                continue;
            }
            StorageKey key = StorageKey.fromStack(will);
            // Each cell holds at most a stack; for example 32 rounds of an item that stacks to 16
            // put 16 into that cell.
            int menge = Math.min(wiederholungen, will.getMaxStackSize());
            // The network is asked first, and the player's inventory only makes up the shortfall.
            // A partly filled cell is still placed.
            ItemStack holt = network.extract(key, menge);
            if (holt.getCount() < menge)
            {
                holt = ausInventar(serverPlayer, key, menge - holt.getCount(), holt);
            }
            if (holt.isEmpty())
            {
                // Names of types found nowhere are collected; LinkedHashSet keeps the first-seen
                // order and lists each name once.
                fehlt.add(will.getHoverName().getString());
            }
            else
            {
                craftSlots.setItem(i, holt);
                gefuellt++;
            }
        }
        // The result is recomputed once for the whole new grid, then the slot changes are sent.
        // forceRefresh comes after broadcastChanges, so the full list goes out on the following
        // call.
        recalculateResult(containerId, netzWelt(), player, craftSlots, resultSlots, this);
        broadcastChanges();
        forceRefresh();
        if (!fehlt.isEmpty())
        {
            serverPlayer.sendSystemMessage(Component.literal("\u00a7e[Terminal]\u00a7r Es fehlt: \u00a7c"
                    + String.join("\u00a7r, \u00a7c", fehlt)));
        }
        else if (gefuellt > 0 && wiederholungen > 1)
        {
            // A success message appears only when nothing was missing and more than one round was
            // filled.
            serverPlayer.sendSystemMessage(Component.literal("\u00a7b[Terminal]\u00a7r Raster " + wiederholungen
                    + "-fach gefuellt."));
        }
    }

    /** Wie viele Teile dieses Typs der Spieler im Inventar hat. */
    private long imInventar(ServerPlayer serverPlayer, StorageKey key)
    {
        // Counts across every slot the inventory reports, matching types by StorageKey so
        // components count as well as the item.
        long summe = 0L;
        Inventory inv = serverPlayer.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++)
        {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && StorageKey.fromStack(s).equals(key))
            {
                summe += s.getCount();
            }
        }
        return summe;
    }

    /** Nimmt bis zu {@code fehlend} Teile aus dem Spielerinventar und haengt sie an {@code bisher} an. */
    private ItemStack ausInventar(ServerPlayer serverPlayer, StorageKey key, int fehlend, ItemStack bisher)
    {
        // Shrinks the matching inventory stacks in place. For example, with 5 missing, a slot
        // holding 3 gives 3 and a later slot holding 10 gives 2.
        Inventory inv = serverPlayer.getInventory();
        ItemStack ergebnis = bisher;
        for (int i = 0; i < inv.getContainerSize() && fehlend > 0; i++)
        {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && StorageKey.fromStack(s).equals(key))
            {
                int nimm = Math.min(fehlend, s.getCount());
                s.shrink(nimm);
                fehlend -= nimm;
                // Starting from an empty stack, a new stack of the key is made; otherwise the
                // stack already taken from the network grows.
                if (ergebnis.isEmpty())
                {
                    ergebnis = key.toStack(nimm);
                }
                else
                {
                    ergebnis.grow(nimm);
                }
            }
        }
        return ergebnis;
    }

    /** Leert das Raster ins Netz; was dort nicht passt, geht ans Spielerinventar oder wird fallengelassen. */
    private void raeumeRasterZurueck(StorageNetwork network)
    {
        // Each cell's copy is inserted and then the cell is cleared. What the network rejects goes
        // to the player's inventory, or is dropped at the player when that is full.
        for (int i = 0; i < craftSlots.getContainerSize(); i++)
        {
            ItemStack drin = craftSlots.getItem(i);
            if (drin.isEmpty())
            {
                continue;
            }
            ItemStack rest = network.insert(drin.copy());
            craftSlots.setItem(i, ItemStack.EMPTY);
            if (!rest.isEmpty() && !player.getInventory().add(rest))
            {
                player.drop(rest, false);
            }
        }
    }

    /**
     * Fuellt den Behaelter am Zeiger aus dem Netz (fill) oder leert ihn ins Netz.
     */
    public void handleFluidAction(ServerPlayer serverPlayer, FluidStack what, boolean fill)
    {
        // Fluid actions exist only from FLUID_TIER.
        if (tier < FLUID_TIER || terminalPos == null)
        {
            return;
        }
        if (!stillValid(serverPlayer))
        {
            return;
        }
        // Filling a container takes fluid out of the network and needs the withdraw permission;
        // emptying one needs the insert permission.
        int stufe = fill ? Rechte.ENTNEHMEN : Rechte.EINLAGERN;
        if (!Sicherheit.darf(netzWelt(), terminalPos, serverPlayer, stufe))
        {
            Sicherheit.abweisen(serverPlayer, stufe);
            return;
        }
        StorageNetwork network = NetworkStorage.networkAt(netzWelt(), terminalPos);
        if (network == null)
        {
            return;
        }
        ItemStack carried = getCarried();
        if (carried.isEmpty())
        {
            return;
        }
        // Works on a one-item copy, so a stack of containers is handled one at a time. The handler
        // changes that copy, and getContainer returns it afterwards.
        ItemStack single = carried.copyWithCount(1);
        IFluidHandlerItem handler = single.getCapability(Capabilities.FluidHandler.ITEM);
        if (handler == null)
        {
            serverPlayer.sendSystemMessage(Component.literal("\u00a7c[Terminal]\u00a7r Das am Zeiger ist kein Behaelter fuer Fluessigkeiten."));
            return;
        }
        IFluidHandler.FluidAction action = IFluidHandler.FluidAction.EXECUTE;
        int moved;
        String verb;
        if (fill)
        {
            // Filling needs a named fluid; emptying takes whatever the container holds.
            if (what == null || what.isEmpty())
            {
                return;
            }
            FluidKey key = FluidKey.fromStack(what);
            // A simulated fill with the largest amount tells how much room the container has for
            // this fluid.
            int room = handler.fill(key.toStack(Integer.MAX_VALUE), IFluidHandler.FluidAction.SIMULATE);
            if (room <= 0)
            {
                return;
            }
            // Only the amount that fits is taken from the network.
            FluidStack taken = network.extractFluid(key, room, action);
            if (taken.isEmpty())
            {
                return;
            }
            // Whatever the real fill refuses is put back into the network below.
            moved = handler.fill(taken, action);
            // Was nicht in den Behaelter passte, geht zurueck ins Netz.
            if (moved < taken.getAmount())
            {
                network.insertFluid(taken.copyWithAmount(taken.getAmount() - moved), action);
            }
            verb = "entnommen";
        }
        else
        {
            // A simulated drain shows what the container would give up.
            FluidStack offered = handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
            if (offered.isEmpty())
            {
                return;
            }
            // The network is asked first how much it can take, so the container gives up only
            // that. For example, a container offering 5000 mB to tanks with room for 3000 gives up
            // 3000.
            int fits = network.insertFluid(offered, IFluidHandler.FluidAction.SIMULATE);
            if (fits <= 0)
            {
                serverPlayer.sendSystemMessage(Component.literal("\u00a7c[Terminal]\u00a7r Kein Tank im Netz hat dafuer Platz."));
                return;
            }
            FluidStack drained = handler.drain(fits, action);
            moved = network.insertFluid(drained, action);
            verb = "eingelagert";
        }
        if (moved <= 0)
        {
            return;
        }
        // The changed container replaces the one on the cursor through swapCarried.
        setCarried(swapCarried(carried, handler.getContainer()));
        serverPlayer.sendSystemMessage(Component.literal("\u00a7b[Terminal]\u00a7r " + moved + " mB " + verb + "."));
        // Sends fresh status and tank lists on the next broadcast.
        statusCooldown = 0;
    }

    /** Ersetzt einen Behaelter am Zeiger durch das Ergebnis; bei mehreren geht das Ergebnis ins Inventar. */
    private ItemStack swapCarried(ItemStack carried, ItemStack result)
    {
        // A single container is simply replaced. From a stack of, say, 3, the cursor keeps 2, and
        // the changed one goes to the inventory or is dropped at the player.
        if (carried.getCount() <= 1)
        {
            return result;
        }
        carried.shrink(1);
        if (!player.getInventory().add(result))
        {
            player.drop(result, false);
        }
        return carried;
    }

    /**
     * Without a controller block entity at the network's first controller position, the no-network
     * texts and a drain of 0 are sent.
     */
    private TerminalStatusPayload buildStatus(StorageNetwork network)
    {
        String label = "\u00a77KEIN NETZ";
        String reason = "\u00a77kein Controller";
        int drainMilli = 0;
        if (!network.getControllers().isEmpty()
                && netzWelt().getBlockEntity(network.getControllers().get(0)) instanceof ControllerBlockEntity ctrl)
        {
            label = ctrl.getStatus().label;
            reason = ctrl.getStatus().reason;
            int devices = network.getDeviceCount();
            // Only the first controller's tier counts. For example, 10 devices drain idleMilli +
            // 10 * energyPerDeviceMilli(tier) per the payload's milli unit, and 0 devices drain
            // nothing.
            drainMilli = devices <= 0 ? 0
                    : TierStats.idleMilli() + devices * TierStats.energyPerDeviceMilli(ctrl.getTier());
        }
        return new TerminalStatusPayload(containerId, network.getNodeCount(), network.getCableCount(),
                network.getRackCount(), network.getTerminalCount(), network.getBusCount(), network.getControllerCount(),
                network.getDeviceCount(), network.getDeviceLimit(), network.getStoredEnergy(),
                network.getEnergyCapacity(), drainMilli, TierStats.energyEnabled(), network.getUsedSU(),
                network.getTotalCapacitySU(), network.getItemTypeCount(), label, reason);
    }

    /**
     * Buses are listed in position order. A bus has a target when the block in front of it offers
     * an item handler on the side facing the bus; a bus without a FACING property reports none.
     */
    private List<BusInfo> buildBuses(StorageNetwork network)
    {
        List<BlockPos> positions = new ArrayList<>(network.getBuses());
        positions.sort(Comparator.comparingLong(BlockPos::asLong));
        List<BusInfo> out = new ArrayList<>(positions.size());
        for (BlockPos pos : positions)
        {
            if (netzWelt().getBlockEntity(pos) instanceof BusBlockEntity bus)
            {
                // Ob vor dem Bus etwas mit Item-Inventar steht
                boolean hasTarget = false;
                BlockState state = netzWelt().getBlockState(pos);
                if (state.hasProperty(BlockStateProperties.FACING))
                {
                    Direction facing = state.getValue(BlockStateProperties.FACING);
                    hasTarget = netzWelt()
                            .getCapability(Capabilities.ItemHandler.BLOCK, pos.relative(facing), facing.getOpposite())
                            != null;
                }
                out.add(new BusInfo(pos, bus instanceof ExportBusBlockEntity, bus.getTier(), bus.getFilter(), hasTarget,
                        TierStats.transferPerSecond(bus.getTier())));
            }
        }
        return out;
    }

    /**
     * Changing a bus filter needs tier 4 and the setup permission.
     */
    public void handleBusConfig(ServerPlayer serverPlayer, BlockPos busPos, ItemStack filter)
    {
        if (tier < 4 || terminalPos == null || busPos == null)
        {
            return;
        }
        if (!stillValid(serverPlayer))
        {
            return;
        }
        if (!Sicherheit.darf(netzWelt(), terminalPos, serverPlayer, Rechte.EINSTELLEN))
        {
            Sicherheit.abweisen(serverPlayer, Rechte.EINSTELLEN);
            return;
        }
        // Only buses of this terminal's network can be changed from here.
        StorageNetwork network = NetworkStorage.networkAt(netzWelt(), terminalPos);
        if (network == null || !network.getBuses().contains(busPos))
        {
            return;
        }
        if (netzWelt().getBlockEntity(busPos) instanceof BusBlockEntity bus)
        {
            bus.setFilter(filter);
            // Sends fresh status and device lists on the next broadcast so the new filter shows
            // up.
            statusCooldown = 0;
        }
    }

    /** Holt hoechstens einen Stapel des Eintrags ins Spielerinventar. */
    public void handleExtractRequest(ServerPlayer serverPlayer, int entryId, int amount)
    {
        // Extraction needs a bound block and a positive amount.
        if (terminalPos == null || amount <= 0)
        {
            return;
        }
        if (!stillValid(serverPlayer))
        {
            return;
        }
        if (!Sicherheit.darf(netzWelt(), terminalPos, serverPlayer, Rechte.ENTNEHMEN))
        {
            Sicherheit.abweisen(serverPlayer, Rechte.ENTNEHMEN);
            return;
        }
        StorageNetwork network = NetworkStorage.networkAt(netzWelt(), terminalPos);
        if (network == null)
        {
            return;
        }
        // The entry id is resolved on the server; an id that keyOf does not know ends the request
        // here.
        StorageKey key = network.keyOf(entryId);
        if (key == null)
        {
            return;
        }
        // Capped at one stack; for example 200 requested of an item that stacks to 64 takes 64.
        int wanted = Math.min(amount, key.maxStackSize());
        ItemStack extracted = network.extract(key, wanted);
        if (extracted.isEmpty())
        {
            return;
        }
        // What does not fit in the inventory is dropped at the player.
        if (!serverPlayer.getInventory().add(extracted))
        {
            serverPlayer.drop(extracted, false);
        }
        forceRefresh();
    }

    @Override
    public void slotsChanged(Container inventory)
    {
        // Any change to the grid recomputes the result, but only on the server.
        if (tier >= 2 && !player.level().isClientSide())
        {
            recalculateResult(containerId, player.level(), player, craftSlots, resultSlots, this);
        }
    }

    private static void recalculateResult(int containerId, Level level, Player player, CraftingContainer craftSlots, ResultContainer resultSlots, AbstractContainerMenu menu)
    {
        // The result is computed only on the server; the client receives it through the packet
        // below.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer))
        {
            return;
        }
        else
        {
            ItemStack result = ItemStack.EMPTY;
            CraftingInput input = craftSlots.asCraftInput();
            // The first crafting recipe that matches the grid input, if any.
            Optional<RecipeHolder<CraftingRecipe>> optional = level.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);

            if (optional.isPresent())
            {
                RecipeHolder<CraftingRecipe> holder = optional.get();
                // When setRecipeUsed refuses the recipe for this player, the result stays empty.
                if (resultSlots.setRecipeUsed(level, serverPlayer, holder))
                {
                    ItemStack assembled = holder.value().assemble(input, level.registryAccess());
                    // An item whose feature is disabled in this world is not offered as a result.
                    if (assembled.isItemEnabled(level.enabledFeatures()))
                    {
                        result = assembled;
                    }
                }
            }

            resultSlots.setItem(0, result);
            // setRemoteSlot records what the client now holds, so the normal sync does not send
            // slot 0 again. The packet then delivers it with a new state id.
            menu.setRemoteSlot(0, result);
            serverPlayer.connection.send(new ClientboundContainerSetSlotPacket(containerId, menu.incrementStateId(), 0, result));
        }
    }

    /**
     * Shift-Klick.
     *
     * Aus Raster oder Ergebnis geht es ins Spielerinventar, aus dem
     * Spielerinventar ins Netz.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index)
    {
        // Out-of-range indices and empty slots move nothing.
        if (index < 0 || index >= this.slots.size())
        {
            return ItemStack.EMPTY;
        }
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem())
        {
            return ItemStack.EMPTY;
        }
        ItemStack inSlot = slot.getItem();
        int playerStart = playerSlotStart();

        // Aus dem Raster: einfach ins Spielerinventar
        if (index < playerStart)
        {
            ItemStack before = inSlot.copy();
            // Index 0 is the result slot; onCraftedBy runs before the item leaves it.
            if (index == 0) // Ergebnis entnommen
            {
                inSlot.getItem().onCraftedBy(inSlot, player.level(), player);
            }
            // The reverse flag fills the player slots from the hotbar end first; if nothing moves,
            // the click does nothing.
            if (!this.moveItemStackTo(inSlot, playerStart, this.slots.size(), true))
            {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(inSlot, before);
            if (inSlot.isEmpty())
            {
                slot.set(ItemStack.EMPTY);
            }
            else
            {
                slot.setChanged();
            }
            // onTake lets the result slot consume the grid ingredients. Returning EMPTY ends the
            // shift-click instead of repeating it.
            slot.onTake(player, inSlot);
            return ItemStack.EMPTY;
        }

        // Aus dem Inventar: ins Netz
        if (!player.level().isClientSide() && terminalPos != null)
        {
            // The insert permission is checked only when the player is a ServerPlayer.
            if (player instanceof ServerPlayer sp && !Sicherheit.darf(netzWelt(), terminalPos, sp, Rechte.EINLAGERN))
            {
                Sicherheit.abweisen(sp, Rechte.EINLAGERN);
                return ItemStack.EMPTY;
            }
            ItemStack remainder = NetworkStorage.insert(netzWelt(), terminalPos, inSlot.copy());
            // An unchanged count means nothing fitted, so the slot is left alone and no refresh is
            // forced.
            if (remainder.getCount() != inSlot.getCount())
            {
                slot.set(remainder.isEmpty() ? ItemStack.EMPTY : remainder);
                slot.setChanged();
                forceRefresh();
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player)
    {
        // Unregistering first stops change events from reaching a closed menu.
        if (boundNetwork != null)
        {
            boundNetwork.removeListener(this);
            boundNetwork = null;
        }
        super.removed(player);
        if (tier >= 2)
        {
            // Items left in the grid are handed back to the player by clearContainer instead of
            // staying in the transient grid.
            this.clearContainer(player, craftSlots);
        }
    }

    @Override
    public boolean stillValid(Player player)
    {
        // A menu without a block position is always valid.
        if (terminalPos == null)
        {
            return true; // ohne Block-Position: keine Reichweitenpruefung
        }
        // Drahtlospunkt: der Punkt entscheidet ueber die Reichweite.
        net.minecraft.world.level.block.entity.BlockEntity be = netzWelt().getBlockEntity(terminalPos);
        // A wireless point alone decides the range; the dimension check below does not apply to
        // it.
        if (be instanceof de.dratalix.quantumstorage.block.entity.WirelessPointBlockEntity punkt)
        {
            return punkt.inRange(player);
        }
        // Any other block, including a removed terminal, ends the menu.
        if (!(be instanceof de.dratalix.quantumstorage.block.entity.AccessTerminalBlockEntity))
        {
            return false;
        }
        // Terminal-Block: nur aus derselben Dimension und hoechstens 8 Bloecke entfernt
        if (!player.level().dimension().equals(netzDimension))
        {
            return false;
        }
        // 64 is 8 squared, measured from the player to the centre of the terminal block.
        return player.distanceToSqr(terminalPos.getX() + 0.5, terminalPos.getY() + 0.5, terminalPos.getZ() + 0.5) <= 64;
    }
}
