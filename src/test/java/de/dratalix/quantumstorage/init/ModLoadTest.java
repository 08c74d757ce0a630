/*
 * Checks what the mod must provide once it has loaded. Every deferred register must be bound, and
 * each block must have its block item. A block with an entity must have an entity type that
 * rebuilds it with the same class and tier, and each menu type must have a screen. Every tier of
 * each machine family is placed and asked for the capabilities that family serves. Every payload
 * record found in the compiled payload package is sent once, in the direction it accepts.
 * Reflection fills the payloads and reads the tiers, so new classes are checked without edits
 * here.
 */
package de.dratalix.quantumstorage.init;

import static org.junit.jupiter.api.Assertions.*;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.worldgen.ModPlacements;

import java.lang.reflect.RecordComponent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;

/** Job 1: mod load. */
class ModLoadTest {

    /** Job 1: registers attached; each block has its item and a type that rebuilds it with its tier; each menu a screen. */
    @Test
    void registersBlocksItemsTypesAndScreens() {
        TestServer.get();
        for (DeferredRegister<?> register : List.of(ModBlocks.BLOCKS, ModItems.ITEMS, ModBlockEntities.BLOCK_ENTITIES,
                ModMenuTypes.MENU_TYPES, ModDataComponents.COMPONENTS, ModCreativeTabs.CREATIVE_MODE_TABS,
                ModPlacements.PLACEMENTS)) {
            // An unbound holder fails with its id, so the message names the exact entry that did
            // not reach its registry.
            for (DeferredHolder<?, ?> holder : register.getEntries()) assertTrue(holder.isBound(), holder.getId() + " unbound");
        }
        for (DeferredHolder<Block, ? extends Block> holder : ModBlocks.BLOCKS.getEntries()) {
            Block block = holder.get();
            // The block item is looked up under the block's own id, so an item registered under
            // another name fails here as well.
            assertTrue(BuiltInRegistries.ITEM.get(holder.getId()) instanceof BlockItem item && item.getBlock() == block,
                    holder.getId() + " has no block item");
            // Only entity blocks have a type to check; plain blocks stop after the item check.
            if (!(block instanceof EntityBlock entityBlock)) continue;
            BlockEntity placed = entityBlock.newBlockEntity(BlockPos.ZERO, block.defaultBlockState());
            assertTrue(placed.getType().getValidBlocks().contains(block), holder.getId() + " missing from its type");
            // A chunk load rebuilds the entity through its type: same class, same tier.
            BlockEntity reloaded = placed.getType().create(BlockPos.ZERO, block.defaultBlockState());
            assertEquals(placed.getClass(), reloaded.getClass(), holder.getId().toString());
            // tierOf returns the marker "none" for entities without getTier, so untiered entities
            // compare equal and pass.
            assertEquals(tierOf(placed), tierOf(reloaded), holder.getId() + " tier lost on reload");
        }
        ModMenuTypes.MENU_TYPES.getEntries().forEach(holder ->
                assertTrue(MenuScreens.getScreenFactory(holder.get()).isPresent(), holder.getId() + " has no screen"));
    }

    /** Job 1: the capability providers answer for every tier of every block family they serve. */
    @Test
    void capabilitiesAnswerForEveryTier() {
        var level = TestServer.level();
        BlockPos base = TestServer.area();
        BlockCapability<?, Direction> energy = Capabilities.EnergyStorage.BLOCK;
        BlockCapability<?, Direction> items = Capabilities.ItemHandler.BLOCK;
        // Keys are id prefixes that are joined with tiers 1 to 5, for example
        // tq_storage:controller_t3. The tank family is asked only for a fluid handler.
        Map<String, List<BlockCapability<?, Direction>>> families = Map.of("controller_t", List.of(energy),
                "solar_panel_t", List.of(energy), "burner_t", List.of(energy), "battery_t", List.of(energy),
                "quantum_smelter_t", List.of(energy, items), "quantum_press_t", List.of(energy, items),
                "quantum_tank_t", List.of(Capabilities.FluidHandler.BLOCK));
        int row = 0;
        for (var family : families.entrySet()) {
            // Each family gets its own row and each tier its own column, both two blocks apart.
            // For example, the third family's tier 4 goes to offset (8, 0, 6), so no two placed
            // blocks touch.
            row += 2;
            for (int tier = 1; tier <= 5; tier++) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tq_storage", family.getKey() + tier);
                BlockPos pos = base.offset(tier * 2, 0, row);
                level.setBlock(pos, BuiltInRegistries.BLOCK.get(id).defaultBlockState(), 3);
                // The null side asks for the capability without a face. On failure, the message
                // names the block id and the capability.
                for (var cap : family.getValue()) assertNotNull(level.getCapability(cap, pos, null), id + " " + cap.name());
            }
        }
        // The interface has no tiers, so it is checked once at the base corner, which no family
        // block uses.
        level.setBlock(base, ModBlocks.INTERFACE.get().defaultBlockState(), 3);
        assertNotNull(level.getCapability(items, base, null), "interface items");
    }

    /** Job 1: every payload record of the mod is registered and crosses the wire in its direction. */
    @Test
    void everyPayloadIsRegistered() throws Exception {
        TestServer.get();
        // The payload package is read as a directory from the class loader's resource, and the
        // test lists its class files.
        Path dir = Path.of(getClass().getClassLoader().getResource("de/dratalix/quantumstorage/network/payload").toURI());
        int sent = 0;
        for (Path file : Files.list(dir).toList()) {
            String name = file.getFileName().toString().replace(".class", "");
            Class<?> type = Class.forName("de.dratalix.quantumstorage.network.payload." + name);
            // Nested classes (names with $) and classes that are not payloads are skipped.
            // Class.forName runs before this check, so every listed file must still load.
            if (name.contains("$") || !CustomPacketPayload.class.isAssignableFrom(type)) continue;
            CustomPacketPayload payload = sample(type);
            // Container id -1 matches no open menu, so every handler drops it after decoding.
            try {
                // The payload is sent to the server first. If that throws IllegalStateException,
                // the payload is treated as client-bound and is sent to the test player instead.
                PacketDistributor.sendToServer(payload);
            } catch (IllegalStateException clientBound) {
                PacketDistributor.sendToPlayer(TestServer.player(), payload);
            }
            sent++;
        }
        // At least 25 payloads must have been sent, so a scan that finds too few classes fails and
        // reports the count.
        assertTrue(sent >= 25, "payload classes found: " + sent);
    }

    /**
     * Builds a payload through its record constructor, using one fixed sample per component type:
     * ints get -1, longs 1, booleans false, and so on down the chain. Any other component type
     * yields null and fails the assertion, so a new component type needs its own case here.
     */
    private static CustomPacketPayload sample(Class<?> type) throws Exception {
        RecordComponent[] parts = type.getRecordComponents();
        Class<?>[] types = new Class<?>[parts.length];
        Object[] values = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            Class<?> t = types[i] = parts[i].getType();
            values[i] = t == int.class ? -1 : t == long.class ? 1L : t == boolean.class ? false
                    : t == ItemStack.class ? new ItemStack(Items.STONE) : t == BlockPos.class ? BlockPos.ZERO
                    : t == FluidStack.class ? new FluidStack(Fluids.WATER, 1) : t == List.class ? List.of()
                    : t == String.class ? "" : null;
            assertNotNull(values[i], type.getSimpleName() + " has a part of type " + t);
        }
        return (CustomPacketPayload) type.getDeclaredConstructor(types).newInstance(values);
    }

    /**
     * Reads the tier through a public getTier method by reflection, so any entity class works. A
     * missing method or a failing call yields "none".
     */
    private static Object tierOf(BlockEntity be) {
        try {
            return be.getClass().getMethod("getTier").invoke(be);
        } catch (ReflectiveOperationException e) {
            return "none";
        }
    }
}
