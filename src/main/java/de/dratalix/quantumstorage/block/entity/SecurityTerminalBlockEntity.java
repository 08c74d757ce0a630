package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.gui.SecurityMenu;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Das TQ-Sicherheitsterminal:
 *  - Besitzer  : der erste Spieler, der sich eintraegt. Nur er darf
 *                umschalten; jeder Operator darf es ueberbruecken (Notfall).
 *  - Gastrechte: wer NICHT der Besitzer ist, darf nur, was die Gastrechte
 *                DIESES Terminals erlauben.
 *
 * Es ist ein Netz-Knoten und meldet sich beim Laden und Entfernen am Netz an und ab.
 */
public class SecurityTerminalBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {

    private UUID besitzer = null;
    private String besitzerName = "";
    /** Rechte, die GAESTE haben duerfen. */
    private int gastRechte = 7;

    public SecurityTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SECURITY_TERMINAL_BE.get(), pos, state);
    }

    // ---- Besitz ----
    public UUID getBesitzer() { return besitzer; }

    public String getBesitzerName() { return besitzerName.isEmpty() ? "niemand" : besitzerName; }

    /** Setzt den Besitzer - nur der ERSTE darf sich eintragen. */
    public void setBesitzer(Player spieler) {
        // Only the first player is recorded. Later calls leave the owner unchanged, and a null
        // player is ignored.
        if (besitzer != null || spieler == null) return;
        this.besitzer = spieler.getUUID();
        this.besitzerName = spieler.getGameProfile().getName();
        setChanged();
    }

    public boolean istBesitzer(Player p) { return p != null && besitzer != null && besitzer.equals(p.getUUID()); }

    // ---- Gastrechte ----
    public int getGastRechte() { return gastRechte; }

    /** Schaltet ein Recht fuer Gaeste um. */
    public void schalte(int recht) {
        // Rechte.schalten returns the new mask, and setChanged marks the terminal for saving.
        gastRechte = Rechte.schalten(gastRechte, recht);
        setChanged();
    }

    // ---- Pruefungen (die Bloecke/Knoten fragen hier) ----
    /** Darf nach den Rechten DIESES Terminals? Besitzer IMMER; Gaeste nach Gastrechte. */
    public boolean darf(Player p, int recht) {
        // The owner check runs first, so the owner passes even for rights the guest mask lacks.
        if (istBesitzer(p)) return true;
        return Rechte.hat(gastRechte, recht);
    }

    /** Darf umschalten: ohne Besitzer jeder, sonst der Besitzer oder ein Operator (Notfall). */
    public boolean darfEinstellen(Player p) {
        // With no owner recorded, anyone may configure. Permission level 2 is the operator level
        // used as the emergency override.
        return besitzer == null || istBesitzer(p) || p.hasPermissions(2);
    }

    @Override public String getNodeType() { return "security"; }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration and removal happen only on the server side, and both use the same position.
        if (level != null && !level.isClientSide()) NetworkManager.onNodeAdded(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide()) NetworkManager.onNodeRemoved(level, worldPosition, this);
        super.setRemoved();
    }

    // ---- GUI: der Rechtsklick oeffnet die Einstellung ----
    public void openMenu(ServerPlayer sp) {
        if (!darfEinstellen(sp)) {
            sp.sendSystemMessage(Component.literal(
                    "§c[Sicherheitsterminal]§r Das gehoert §e" + getBesitzerName() + "§r."));
            return;
        }
        // Position and owner name are copied into locals so the menu factory and the buffer writer
        // use the same values.
        BlockPos pos = worldPosition;
        String eigentuemer = getBesitzerName();
        sp.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new SecurityMenu(id, inv, pos, eigentuemer),
                Component.literal("Sicherheitsterminal")),
                buf -> {
                    // The client-side menu is built from this buffer, so the write order must
                    // match the order it reads.
                    buf.writeBlockPos(pos);
                    buf.writeUtf(eigentuemer);
                });
    }

    // ---- das Terminal ZEIGT die Rechtslage ----
    @Override
    public Component getStatusMessage() {
        return Component.literal("§b[Sicherheitsterminal]§r Besitzer: §e" + getBesitzerName()
                + " §r| Gaeste duerfen: §e" + Rechte.liste(gastRechte)
                + " §8(Rechtsklick oeffnet die Einstellung - nur fuer den Besitzer)");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        // Owner keys are written only when an owner exists. loadAdditional turns their absence
        // back into null.
        if (besitzer != null) {
            tag.putUUID("Besitzer", besitzer);
            tag.putString("BesitzerName", besitzerName);
        }
        tag.putInt("GastRechte", gastRechte);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        besitzer = tag.hasUUID("Besitzer") ? tag.getUUID("Besitzer") : null;
        besitzerName = tag.getString("BesitzerName");
        // A missing key falls back to 7, the same as the field's initial value.
        gastRechte = tag.contains("GastRechte") ? tag.getInt("GastRechte") : 7;
    }
}
