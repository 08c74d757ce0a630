/*
 * Builds a powered T5 controller with a drive rack above it and a storage monitor to its east,
 * puts a 256k card in the rack, and sets the monitor to watch stone. It then inserts 1234 stone
 * and fetches the monitor's renderer from the loader's registry. It renders into a buffer source
 * whose drawn() list records each item and text drawn. After draining the controller's energy it
 * renders again and expects a dash instead of the count.
 */
package de.dratalix.quantumstorage.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.StorageMonitorBlockEntity;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.Test;

/** The storage monitor's front display, drawn by the renderer the mod registers. */
class StorageMonitorRendererTest {

    /**
     * A new BufferSource is made on every call, so drawn() holds only this frame's draws and never
     * entries from an earlier render.
     */
    private static MultiBufferSource.BufferSource draw(BlockEntityRenderer<StorageMonitorBlockEntity> renderer, StorageMonitorBlockEntity be) {
        MultiBufferSource.BufferSource out = new MultiBufferSource.BufferSource();
        renderer.render(be, 0, new PoseStack(), out, 0xF000F0, 0);
        return out;
    }

    /** Job 23: the registered renderer draws the watched item and its count with thousands dots; a dash when unknown. */
    @Test
    void registeredRendererDrawsItemAndCount() {
        ServerLevel level = TestServer.level();
        BlockPos ctrl = TestServer.area();
        // Flag 3 updates neighbours and sends the change to clients, so the three blocks see each
        // other as they are placed.
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.above(), ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.east(), ModBlocks.STORAGE_MONITOR.get().defaultBlockState(), 3);
        ((DriveRackBlockEntity) level.getBlockEntity(ctrl.above())).insertCard(new ItemStack(ModItems.CARD_256K.get()));
        ControllerBlockEntity controller = (ControllerBlockEntity) level.getBlockEntity(ctrl);
        // Asking for Integer.MAX_VALUE fills the buffer to whatever it can hold.
        controller.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        StorageMonitorBlockEntity monitor = (StorageMonitorBlockEntity) level.getBlockEntity(ctrl.east());
        monitor.setWatched(new ItemStack(Items.STONE));
        // These ticks run before networkAt is called, so the placed blocks have been ticked when
        // the network is looked up.
        TestServer.tick(2);
        NetworkManager.networkAt(level, ctrl).insert(new ItemStack(Items.STONE, 1234));
        // The monitor's reading is taken only after these ticks, before anything is drawn.
        TestServer.tick(20);

        // The renderer comes from the registry rather than a constructor call, so the registration
        // itself is also tested.
        BlockEntityRenderer<StorageMonitorBlockEntity> renderer = ModLoader.renderers().createBlockEntityRenderer(
                ModBlockEntities.STORAGE_MONITOR_BE.get(), new BlockEntityRendererProvider.Context(Minecraft.getInstance().font));
        assertInstanceOf(StorageMonitorRenderer.class, renderer);
        MultiBufferSource.BufferSource out = draw(renderer, monitor);
        assertTrue(out.drawn().stream().anyMatch(d -> d.item() != null && d.item().is(Items.STONE)));
        // 1234 with a dot as thousands separator reads "1.234"; on failure the message lists every
        // recorded draw.
        assertTrue(out.drawn().stream().anyMatch(d -> "1.234".equals(d.text())), String.valueOf(out.drawn()));

        // Emptying the store cuts the network's power; the ticks then let the monitor take the
        // unpowered state.
        controller.getEnergyStorage().setStored(0);
        TestServer.tick(20);
        assertTrue(draw(renderer, monitor).drawn().stream().anyMatch(d -> "-".equals(d.text())), "no power: a dash");
    }
}
