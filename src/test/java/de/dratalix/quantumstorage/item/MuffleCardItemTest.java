package de.dratalix.quantumstorage.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.IMuffleable;
import de.dratalix.quantumstorage.block.entity.PressBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class MuffleCardItemTest {

    /** The player right-clicks the top of the block with the stack (sneaking or not); returns the last chat line. */
    private static String use(BlockPos pos, ItemStack stack, boolean sneak) {
        ServerPlayer player = TestServer.player();
        player.setShiftKeyDown(sneak);
        try {
            TestServer.useOn(player, pos, Direction.UP, stack);
        } finally {
            player.setShiftKeyDown(false);
        }
        List<Component> chat = TestServer.client().chat();
        return chat.get(chat.size() - 1).getString();
    }

    private static int cardsHeld(ServerPlayer player) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.MUFFLE_CARD.get())) n += player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    private static int dropped(ServerLevel level, BlockPos pos, Item item) {
        int n = 0;
        for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3))) {
            if (e.getItem().is(item)) n += e.getItem().getCount();
        }
        return n;
    }

    /** Job 31: right-clicks put cards into a press one by one until it is silent; sneaking takes one back; breaking it drops the cards. */
    @Test
    void cardsGoInComeOutAndDropWithTheMachine() {
        ServerLevel level = TestServer.level();
        BlockPos pos = TestServer.area();
        level.setBlock(pos, ModBlocks.QUANTUM_PRESS_T1.get().defaultBlockState(), 3);
        PressBlockEntity press = (PressBlockEntity) level.getBlockEntity(pos);
        press.getContainer().setItem(0, new ItemStack(Items.RAW_IRON, 5));
        ServerPlayer player = TestServer.player();
        player.getInventory().clearContent();

        ItemStack cards = new ItemStack(ModItems.MUFFLE_CARD.get(), 5);
        use(pos, cards, false);
        assertEquals(1, press.getMuffle());
        assertTrue(IMuffleable.volumeFactor(press.getMuffle()) < 1f, "quieter");
        use(pos, cards, false);
        String said = use(pos, cards, false);
        assertEquals(3, press.getMuffle());
        assertTrue(said.contains("stumm"), said);
        assertEquals(0f, IMuffleable.volumeFactor(press.getMuffle()));
        assertTrue(press.getStatusMessage().getString().contains("Klang: §estumm §7(3/3)"));
        assertEquals(2, cards.getCount());

        // A fourth card on a silent machine is refused and kept.
        use(pos, cards, false);
        assertEquals(3, press.getMuffle());
        assertEquals(2, cards.getCount());

        // Sneaking takes exactly one card back into the inventory.
        use(pos, cards, true);
        assertEquals(2, press.getMuffle());
        assertEquals(3, cardsHeld(player));

        // Breaking the press drops the two cards still inside, its input and the press itself.
        level.destroyBlock(pos, true);
        assertEquals(2, dropped(level, pos, ModItems.MUFFLE_CARD.get()));
        assertEquals(5, dropped(level, pos, Items.RAW_IRON));
        assertEquals(1, dropped(level, pos, ModItems.QUANTUM_PRESS_T1.get()));
        player.getInventory().clearContent();
    }

    /** Job 31: a card on a block that makes no noise is kept; sneaking at a machine without cards gives nothing back. */
    @Test
    void nothingHappensWhereThereIsNoNoiseOrNoCard() {
        ServerLevel level = TestServer.level();
        BlockPos stone = TestServer.area();
        BlockPos smelter = stone.east(2);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(smelter, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 3);
        ServerPlayer player = TestServer.player();
        player.getInventory().clearContent();

        ItemStack card = new ItemStack(ModItems.MUFFLE_CARD.get());
        assertTrue(use(stone, card, false).contains("keinen Laerm"));
        assertEquals(1, card.getCount());

        assertTrue(use(smelter, card, true).contains("keine Karte"));
        assertEquals(1, cardsHeld(player), "only the card in hand, none added");
        level.destroyBlock(smelter, false);
        assertEquals(0, dropped(level, smelter, ModItems.MUFFLE_CARD.get()));
        player.getInventory().clearContent();
    }

    /** A creative player mutes the machine and keeps the card that a survival player uses up. */
    @Test
    void creativeKeepsTheCard() {
        BlockPos pos = TestServer.area();
        TestServer.level().setBlock(pos, ModBlocks.QUANTUM_PRESS_T1.get().defaultBlockState(), 3);
        ItemStack card = new ItemStack(ModItems.MUFFLE_CARD.get());
        TestServer.player().setGameMode(GameType.CREATIVE);
        try {
            use(pos, card, false);
        } finally {
            TestServer.player().setGameMode(GameType.SURVIVAL);
        }
        assertEquals(1, ((PressBlockEntity) TestServer.level().getBlockEntity(pos)).getMuffle());
        assertEquals(1, card.getCount());
        use(pos, card, false);
        assertEquals(0, card.getCount());
    }
}
