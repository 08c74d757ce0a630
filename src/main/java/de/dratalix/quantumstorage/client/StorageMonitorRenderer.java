package de.dratalix.quantumstorage.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.dratalix.quantumstorage.block.StorageMonitorBlock;
import de.dratalix.quantumstorage.block.entity.StorageMonitorBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Rendert, was der {@link de.dratalix.quantumstorage.block.StorageMonitorBlock}
 * überwacht: das Item-Bild auf der Vorderfront und die Menge darunter.
 */
public class StorageMonitorRenderer implements BlockEntityRenderer<StorageMonitorBlockEntity> {

    /** Abstand der Zeichenebene von der Blockmitte nach vorn, in Blockeinheiten. */
    private static final float VOR_DER_PLATTE = 0.385F;

    private final Font font;

    public StorageMonitorRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(StorageMonitorBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        ItemStack stack = be.getWatchedStack();
        if (stack.isEmpty()) return;           // nichts gewählt → Front bleibt leer

        Direction schaut = be.getBlockState().hasProperty(StorageMonitorBlock.FACING)
                ? be.getBlockState().getValue(StorageMonitorBlock.FACING) : Direction.NORTH;

        pose.pushPose();
        // Ursprung in die Blockmitte, dann zur Front drehen — gezeichnet wird nach +Z.
        pose.translate(0.5, 0.5, 0.5);
        switch (schaut) {
            case NORTH -> pose.mulPose(Axis.YP.rotationDegrees(180f));
            case EAST  -> pose.mulPose(Axis.YP.rotationDegrees(90f));
            case WEST  -> pose.mulPose(Axis.YP.rotationDegrees(270f));
            case UP    -> pose.mulPose(Axis.XP.rotationDegrees(270f));
            case DOWN  -> pose.mulPose(Axis.XP.rotationDegrees(90f));
            default    -> {
            }
        }
        pose.translate(0, 0, VOR_DER_PLATTE);

        // ── Item-Bild ───────────────────────────────────────────────────────
        pose.pushPose();
        pose.translate(0, 0.08, 0);
        pose.scale(0.5f, 0.5f, 0.5f);
        Minecraft.getInstance().getItemRenderer().renderStatic(
                stack, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY,
                pose, buffers, be.getLevel(), 0);
        pose.popPose();

        // ── Mengen-Text ─────────────────────────────────────────────────────
        String text = beschriftung(be.getAmount());
        pose.pushPose();
        pose.translate(0, -0.26, 0.005);
        pose.scale(0.01f, -0.01f, 0.01f);   // Minecrafts GUI-Textgröße auf Weltmaß
        float breite = font.width(text) / 2f;
        font.drawInBatch(text,
                -breite, 0, farbe(be.getAmount()),
                false, pose.last().pose(), buffers,
                Font.DisplayMode.NORMAL, 0, light);
        pose.popPose();

        pose.popPose();
    }

    /**
     * Die Beschriftung für eine Menge: bei negativer Menge ein Strich, sonst die Zahl,
     * mit Punkten in Dreiergruppen getrennt.
     */
    private static String beschriftung(long amount) {
        if (amount < 0) return "-";

        // Tausendertrennung für lesbare Mengen (1.234.567 statt 1234567).
        String ziffern = Long.toString(amount);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ziffern.length(); i++) {
            if (i > 0 && (ziffern.length() - i) % 3 == 0) out.append('.');
            out.append(ziffern.charAt(i));
        }
        return out.toString();
    }

    /**
     * Die Farbe der Zahl: der Akzent, wenn etwas vorhanden ist, Grau bei null und Rot bei
     * negativer Menge.
     */
    private static int farbe(long amount) {
        if (amount < 0) return 0xFFE06C6C;
        if (amount == 0) return 0xFF9AA6B2;
        return 0xFF00E5FF;
    }

    /** Sichtweite in Blöcken. */
    @Override
    public int getViewDistance() {
        return 48;
    }
}
