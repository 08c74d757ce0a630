/*
 * Simulates one Jade pass over a placed block. First, each data provider that asks for data writes
 * into one shared server tag. Then each component provider for the block turns that tag into
 * tooltip lines, collected as plain strings. The tests check the lines for a security terminal, a
 * cell workbench holding a card, and a T1 controller, and check that a vanilla chest gets no
 * lines.
 */
package de.dratalix.quantumstorage.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.block.entity.CellWorkbenchBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;

class TqJadePluginTest {
    @BeforeAll
    static void host() {
        TestServer.get();
    }

    /**
     * The accessor supplies only the block entity and the server data, the two parts the providers
     * use here.
     */
    private static BlockAccessor looking(BlockEntity entity, CompoundTag data) {
        return new BlockAccessor() {
            @Override public BlockEntity getBlockEntity() { return entity; }
            @Override public CompoundTag getServerData() { return data; }
        };
    }

    /** What Jade shows for the block at pos: server data from the data providers, then the tooltip lines. */
    private static List<String> tooltip(BlockPos pos) {
        BlockEntity entity = TestServer.level().getBlockEntity(pos);
        CompoundTag data = new CompoundTag();
        // Each provider is asked whether it wants data using an accessor with an empty tag, and
        // all of them write into the same data tag.
        for (IServerDataProvider<BlockAccessor> provider : ModLoader.jade().dataProvidersFor(entity)) {
            if (provider.shouldRequestData(looking(entity, new CompoundTag()))) {
                provider.appendServerData(data, looking(entity, new CompoundTag()));
            }
        }
        List<String> lines = new ArrayList<>();
        for (IBlockComponentProvider provider : ModLoader.jade().componentProvidersFor(TestServer.level().getBlockState(pos).getBlock())) {
            // Each component provider gets its own copy of the data, so one provider changing the
            // tag cannot affect the next.
            provider.appendTooltip(c -> lines.add(c.getString()), looking(entity, data.copy()), null);
        }
        return lines;
    }

    /** Job 39: a mod block's status reaches Jade as tooltip lines, without its title and its hint. */
    @Test
    void statusLinesOfSecurityTerminal() {
        BlockPos pos = TestServer.area();
        TestServer.level().setBlock(pos, ModBlocks.SECURITY_TERMINAL.get().defaultBlockState(), 3);
        List<String> lines = tooltip(pos);
        assertEquals(2, lines.size(), lines.toString());
        // A freshly placed security terminal has no owner.
        assertEquals("Besitzer: §eniemand", lines.get(0));
        assertTrue(lines.get(1).startsWith("Gaeste duerfen: "));
        assertFalse(lines.get(1).contains("Rechtsklick"), "the grey hint is left out");
    }

    /** Job 39: each "|" part is a line; blocks of other mods and entities without status get nothing. */
    @Test
    void segmentsAndForeignBlocks() {
        BlockPos pos = TestServer.area();
        TestServer.level().setBlock(pos, ModBlocks.CELL_WORKBENCH.get().defaultBlockState(), 3);
        ((CellWorkbenchBlockEntity) TestServer.level().getBlockEntity(pos)).getCardSlot()
                .setItem(0, new ItemStack(ModItems.CARD_1K.get()));
        // The workbench status splits at "|" into these two lines, with their colour codes kept.
        assertEquals(List.of("Karte: §e1k-Karte", "Festgelegt: §e0§7/9 §7(nimmt alles an)"), tooltip(pos));

        BlockPos chest = pos.east(2);
        TestServer.level().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        BlockEntity entity = TestServer.level().getBlockEntity(chest);
        // Data providers are returned even for a vanilla chest entity, but each one declines to
        // request data.
        assertFalse(ModLoader.jade().dataProvidersFor(entity).isEmpty());
        for (IServerDataProvider<BlockAccessor> provider : ModLoader.jade().dataProvidersFor(entity)) {
            assertFalse(provider.shouldRequestData(looking(entity, new CompoundTag())));
        }
        // No component provider is registered for the chest, so its tooltip stays empty.
        assertTrue(ModLoader.jade().componentProvidersFor(Blocks.CHEST).isEmpty());
        assertTrue(tooltip(chest).isEmpty());
    }

    /** Job 39: the controller's two status lines reach Jade as lines of their own, split at the line break too. */
    @Test
    void controllerStatusBreaksIntoLines() {
        BlockPos pos = TestServer.area();
        TestServer.level().setBlock(pos, ModBlocks.CONTROLLER_T1.get().defaultBlockState(), 3);
        List<String> lines = tooltip(pos);
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Sorten: ")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("§7Strom: ")), lines.toString());
        // No line may keep a newline; each part of the controller status must be its own line.
        assertTrue(lines.stream().noneMatch(l -> l.contains("\n")), lines.toString());
    }
}
