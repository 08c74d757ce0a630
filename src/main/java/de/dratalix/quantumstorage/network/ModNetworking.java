/*
 * Registers every client and server payload handler for the mod's menus under one protocol
 * version. Each client-bound handler looks at the local player's open menu and hands the data to
 * it only if that menu is a TerminalMenu with the same containerId. Each server-bound handler
 * first requires a ServerPlayer, then checks both the menu type and the containerId before calling
 * one menu method. The one exception is the craft-finished payload, which is not tied to a menu
 * and queues a toast instead. register must run during the NeoForge payload registration event,
 * before any of these payloads are sent.
 */
package de.dratalix.quantumstorage.network;

import de.dratalix.quantumstorage.client.ClientToasts;
import de.dratalix.quantumstorage.gui.BusMenu;
import de.dratalix.quantumstorage.gui.CellWorkbenchMenu;
import de.dratalix.quantumstorage.gui.IoPortMenu;
import de.dratalix.quantumstorage.gui.LevelEmitterMenu;
import de.dratalix.quantumstorage.gui.PatternEncoderMenu;
import de.dratalix.quantumstorage.gui.SecurityMenu;
import de.dratalix.quantumstorage.gui.TerminalMenu;
import de.dratalix.quantumstorage.network.payload.BusPriorityPayload;
import de.dratalix.quantumstorage.network.payload.BusRedstonePayload;
import de.dratalix.quantumstorage.network.payload.BusSidePayload;
import de.dratalix.quantumstorage.network.payload.CraftDonePayload;
import de.dratalix.quantumstorage.network.payload.EncoderActionPayload;
import de.dratalix.quantumstorage.network.payload.IoPortModePayload;
import de.dratalix.quantumstorage.network.payload.LevelEmitterConfigPayload;
import de.dratalix.quantumstorage.network.payload.SecurityTogglePayload;
import de.dratalix.quantumstorage.network.payload.TerminalBusConfigPayload;
import de.dratalix.quantumstorage.network.payload.TerminalContentsPayload;
import de.dratalix.quantumstorage.network.payload.TerminalCraftPayload;
import de.dratalix.quantumstorage.network.payload.TerminalDeltaPayload;
import de.dratalix.quantumstorage.network.payload.TerminalDevicesPayload;
import de.dratalix.quantumstorage.network.payload.TerminalExtractPayload;
import de.dratalix.quantumstorage.network.payload.TerminalFillPayload;
import de.dratalix.quantumstorage.network.payload.TerminalFluidActionPayload;
import de.dratalix.quantumstorage.network.payload.TerminalFluidsPayload;
import de.dratalix.quantumstorage.network.payload.TerminalFundortFragePayload;
import de.dratalix.quantumstorage.network.payload.TerminalFundortPayload;
import de.dratalix.quantumstorage.network.payload.TerminalInsertPayload;
import de.dratalix.quantumstorage.network.payload.TerminalJobCancelPayload;
import de.dratalix.quantumstorage.network.payload.TerminalJobsPayload;
import de.dratalix.quantumstorage.network.payload.TerminalStatusPayload;
import de.dratalix.quantumstorage.network.payload.TerminalViewPayload;
import de.dratalix.quantumstorage.network.payload.WorkbenchActionPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Meldet alle Netzwerk-Pakete zwischen Server und Client an.
 */
public final class ModNetworking {

    private ModNetworking() {}

    /**
     * Called with the NeoForge registration event. The version string passed to the registrar
     * covers every payload below, so changing any payload's codec without raising it would let
     * mismatched client and server agree on the same version.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // Protokollversion "2"
        final PayloadRegistrar registrar = event.registrar("2");

        // Full item listing for the terminal. The containerId comparison drops packets that arrive
        // after the player closed or replaced the terminal, because the newer menu carries a
        // different id.
        registrar.playToClient(TerminalContentsPayload.TYPE, TerminalContentsPayload.STREAM_CODEC, (payload, context) -> {
            AbstractContainerMenu menu = context.player().containerMenu;
            if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                tm.setFullEntries(payload.items());
            }
        });

        // Incremental counterpart to the full listing: only the changed entries are applied, so it
        // relies on the menu already holding a full set from TerminalContentsPayload.
        registrar.playToClient(TerminalDeltaPayload.TYPE, TerminalDeltaPayload.STREAM_CODEC, (payload, context) -> {
            AbstractContainerMenu menu = context.player().containerMenu;
            if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                tm.applyDelta(payload.changed());
            }
        });

        // Passes the whole payload, not single fields, so the menu reads whatever status values it
        // needs.
        registrar.playToClient(TerminalStatusPayload.TYPE, TerminalStatusPayload.STREAM_CODEC, (payload, context) -> {
            AbstractContainerMenu menu = context.player().containerMenu;
            if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                tm.setClientStatus(payload);
            }
        });

        // Supplies the device (bus) list shown in the terminal's bus view.
        registrar.playToClient(TerminalDevicesPayload.TYPE, TerminalDevicesPayload.STREAM_CODEC, (payload, context) -> {
            AbstractContainerMenu menu = context.player().containerMenu;
            if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                tm.setClientBuses(payload.buses());
            }
        });

        // First server-bound handler. Its shape is repeated for every request below: a non-server
        // player is ignored, and so is a request whose menu type or containerId does not match.
        registrar.playToServer(TerminalExtractPayload.TYPE, TerminalExtractPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            // The pattern match both filters and casts, so the menu methods receive a
            // ServerPlayer.
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                // The entry id and amount are handed on unchanged. Limiting the amount to what the
                // network actually holds is up to handleExtractRequest.
                if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                    tm.handleExtractRequest(sp, payload.entryId(), payload.amount());
                }
            }
        });

        // Fluid tank listing for the terminal's tank view.
        registrar.playToClient(TerminalFluidsPayload.TYPE, TerminalFluidsPayload.STREAM_CODEC, (payload, context) -> {
            AbstractContainerMenu menu = context.player().containerMenu;
            if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                tm.setClientTanks(payload.tanks());
            }
        });

        // The all flag is handed on unchanged to handleInsertCarried, which decides how much of
        // the carried stack goes into the network.
        registrar.playToServer(TerminalInsertPayload.TYPE, TerminalInsertPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                    tm.handleInsertCarried(sp, payload.all());
                }
            }
        });

        // Tells the server which optional terminal views the client currently has open.
        registrar.playToServer(TerminalViewPayload.TYPE, TerminalViewPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                    // All three flags are set from every packet, so the client must send its
                    // complete view state each time. A closed view is a false flag, not a missing
                    // one.
                    tm.setBusViewOpen(payload.wantBuses());
                    tm.setFluidViewOpen(payload.wantTanks());
                    tm.setJobViewOpen(payload.wantJobs());
                }
            }
        });

        // The what value and the fill flag go straight to handleFluidAction, which works out the
        // direction and amount of the fluid transfer.
        registrar.playToServer(TerminalFluidActionPayload.TYPE, TerminalFluidActionPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                    tm.handleFluidAction(sp, payload.what(), payload.fill());
                }
            }
        });

        // Starts a crafting request for the given resource and amount.
        registrar.playToServer(TerminalCraftPayload.TYPE, TerminalCraftPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                    tm.handleCraftRequest(sp, payload.what(), payload.amount());
                }
            }
        });

        // Crafting job list for the terminal's job view.
        registrar.playToClient(TerminalJobsPayload.TYPE, TerminalJobsPayload.STREAM_CODEC, (payload, context) -> {
            AbstractContainerMenu menu = context.player().containerMenu;
            if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                tm.setClientJobs(payload.jobs());
            }
        });

        // Jobs are identified by a block position, not by an index into the list.
        registrar.playToServer(TerminalJobCancelPayload.TYPE, TerminalJobCancelPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                    tm.handleJobCancel(sp, payload.pos());
                }
            }
        });

        // Asks the server where a resource is located. The answer comes back as
        // TerminalFundortPayload.
        registrar.playToServer(TerminalFundortFragePayload.TYPE, TerminalFundortFragePayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                    tm.handleFundortFrage(sp, payload.was());
                }
            }
        });

        // Delivers the location answer to the terminal that asked for it.
        registrar.playToClient(TerminalFundortPayload.TYPE, TerminalFundortPayload.STREAM_CODEC, (payload, context) -> {
            AbstractContainerMenu menu = context.player().containerMenu;
            if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                tm.setClientFundort(payload);
            }
        });

        // Not tied to any menu, so it arrives even when no terminal is open. The toast is queued
        // through the context's enqueueWork rather than shown directly inside the handler.
        registrar.playToClient(CraftDonePayload.TYPE, CraftDonePayload.STREAM_CODEC, (payload, context) ->
            context.enqueueWork(() -> ClientToasts.auftragFertig(payload)));

        // Sets the filter of the bus at the given position through the terminal.
        registrar.playToServer(TerminalBusConfigPayload.TYPE, TerminalBusConfigPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                    tm.handleBusConfig(sp, payload.pos(), payload.filter());
                }
            }
        });

        // The payload carries only the containerId. Every packet steps the redstone mode once, so
        // two packets advance it two steps.
        registrar.playToServer(BusRedstonePayload.TYPE, BusRedstonePayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof BusMenu bm && bm.containerId == payload.containerId()) {
                    bm.cycleRedstone();
                }
            }
        });

        // Like the redstone toggle: each packet moves the bus to its next side.
        registrar.playToServer(BusSidePayload.TYPE, BusSidePayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof BusMenu bm && bm.containerId == payload.containerId()) {
                    bm.cycleSide();
                }
            }
        });

        // Fills the terminal's grid with the requested contents, up to maxMenge.
        registrar.playToServer(TerminalFillPayload.TYPE, TerminalFillPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof TerminalMenu tm && tm.containerId == payload.containerId()) {
                    tm.fuelleRaster(sp, payload.wunsch(), payload.maxMenge());
                }
            }
        });

        // The recht value selects which permission schalte toggles for this player in the security
        // menu.
        registrar.playToServer(SecurityTogglePayload.TYPE, SecurityTogglePayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof SecurityMenu sm && sm.containerId == payload.containerId()) {
                    sm.schalte(sp, payload.recht());
                }
            }
        });

        // Steps the bus priority once per packet, the same way as the side and redstone toggles.
        registrar.playToServer(BusPriorityPayload.TYPE, BusPriorityPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof BusMenu bm && bm.containerId == payload.containerId()) {
                    bm.cyclePriority();
                }
            }
        });

        // Aktion 0: Typ wechseln, 2: Raster leeren, sonst: Muster schreiben
        registrar.playToServer(EncoderActionPayload.TYPE, EncoderActionPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                // After the usual checks, the action number picks the operation. Only 0 and 2 are
                // named, so action 1, action 5 or a negative value all end up in write.
                if (menu instanceof PatternEncoderMenu em && em.containerId == payload.containerId()) {
                    switch (payload.action()) {
                        case 0 -> em.cycleType();
                        case 2 -> em.clearGrid();
                        default -> em.write();
                    }
                }
            }
        });

        // Steps the I/O port mode once per packet.
        registrar.playToServer(IoPortModePayload.TYPE, IoPortModePayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof IoPortMenu im && im.containerId == payload.containerId()) {
                    im.cycleMode();
                }
            }
        });

        // Two-way choice based on the action number.
        registrar.playToServer(WorkbenchActionPayload.TYPE, WorkbenchActionPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof CellWorkbenchMenu wm
                        && wm.containerId == payload.containerId()) {
                    // Only 0 selects uebernehmeInhalt. Every other value, for example 1 or 7,
                    // empties the workbench through leeren.
                    if (payload.action() == 0) wm.uebernehmeInhalt();
                    else wm.leeren();
                }
            }
        });

        // The action number decides whether value is used at all.
        registrar.playToServer(LevelEmitterConfigPayload.TYPE, LevelEmitterConfigPayload.STREAM_CODEC, (payload, context) -> {
            Player p = context.player();
            if (p instanceof ServerPlayer sp) {
                AbstractContainerMenu menu = sp.containerMenu;
                if (menu instanceof LevelEmitterMenu lm
                        && lm.containerId == payload.containerId()) {
                    // For action 0 the value field is ignored and the mode cycles. Any other
                    // action passes value to addThreshold, so action 1 with value 64 calls
                    // addThreshold(64).
                    if (payload.action() == 0) lm.cycleMode();
                    else lm.addThreshold(payload.value());
                }
            }
        });
    }
}
