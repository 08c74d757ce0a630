/*
 * Raises a tiered machine block by exactly one tier in place and keeps its contents when a player
 * right-clicks it with the card. useOn does all checks on the server: it compares the clicked
 * block's current tier with the card's tier and asks TierUpgrade for the block at the next tier.
 * It then calls upgrade, which saves the block entity data, swaps the block, keeps shared state
 * properties through carryOver, and loads the saved data into the new block entity. The card is
 * used up only after a successful swap, and each outcome is reported to the player through say.
 */
package de.dratalix.quantumstorage.item;

import de.dratalix.quantumstorage.api.TierUpgrade;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stufenkarte: hebt eine Maschine um EINE Stufe, mit Inhalt. Rechtsklick auf
 * die Maschine, Karte weg.
 */
public class TierCardItem extends Item {

    /**
     * Tier this card lifts a block to; the card accepts only blocks currently at tier - 1.
     */
    private final int tier;

    public TierCardItem(Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();

        // The client only reports success so the hand swings; the checks and the block swap run on
        // the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockState state = level.getBlockState(pos);
        int current = TierUpgrade.tierOf(state.getBlock());

        // A tier of 0 marks a block outside the tier system, so it is rejected before any tier
        // comparison.
        if (current == 0) {
            say(player, "§c[Stufenkarte]§r Dieser Block hat keine Stufen.");
            return InteractionResult.CONSUME;
        }
        if (current >= tier) {
            say(player, "§c[Stufenkarte]§r Steht schon auf Stufe " + current + ".");
            return InteractionResult.CONSUME;
        }
        // Only single-step upgrades pass. For example, a tier 4 card on a tier 2 block fails here,
        // because 2 is neither >= 4 nor equal to 3.
        if (current != tier - 1) {
            say(player, "§c[Stufenkarte " + roman(tier) + "]§r"
                    + " Hebt nur von T" + (tier - 1) + " auf T" + tier
                    + " - dieser Block steht auf T" + current + ".");
            return InteractionResult.CONSUME;
        }

        // Even at the right tier, the block may have no variant at this tier, so a null target is
        // handled separately.
        Block target = TierUpgrade.at(state.getBlock(), tier);
        if (target == null) {
            say(player, "§c[Stufenkarte]§r Fuer diesen Block gibt es keine Stufe "
                    + tier + ".");
            return InteractionResult.CONSUME;
        }

        if (!upgrade(level, pos, state, target)) {
            say(player, "§c[Stufenkarte]§r Das hat nicht geklappt.");
            return InteractionResult.CONSUME;
        }

        // The card shrinks only after a successful swap, so failed attempts keep it; a creative
        // player keeps it too, while a use with no player still consumes it.
        if (player == null || !player.isCreative()) {
            context.getItemInHand().shrink(1);
        }

        // Passing null as the player plays the sound for everyone nearby, the user included.
        level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.6F, 1.6F);
        say(player, "§a[Stufenkarte]§r " + state.getBlock().getName().getString()
                + " §7->§r " + target.getName().getString());
        // Every server path returns CONSUME, success or not, so the click counts as handled.
        return InteractionResult.CONSUME;
    }

    /**
     * Block tauschen und den Inhalt mitnehmen.
     */
    private static boolean upgrade(Level level, BlockPos pos, BlockState oldState, Block target) {
        // The block entity data is saved before anything changes; saveWithoutMetadata leaves out
        // the id and position, so the data can be loaded into a block entity of another type.
        HolderLookup.Provider lookup = level.registryAccess();
        BlockEntity old = level.getBlockEntity(pos);
        CompoundTag snapshot = old == null ? null : old.saveWithoutMetadata(lookup);

        if (old != null) {
            // Removing the block entity before the swap means the old block's removal logic no
            // longer finds a block entity at pos.
            level.removeBlockEntity(pos);
        }

        BlockState newState = carryOver(oldState, target.defaultBlockState());
        // When setBlock does not place the state, the method returns false and the caller reports
        // the failure.
        if (!level.setBlock(pos, newState, Block.UPDATE_ALL)) {
            return false;
        }

        // Inhalt zurueck in die neue Block-Entity.
        if (snapshot != null) {
            // If the target block has no block entity, the saved contents are not reapplied.
            BlockEntity fresh = level.getBlockEntity(pos);
            if (fresh != null) {
                fresh.loadWithComponents(snapshot, lookup);
                // setChanged marks the loaded data as modified so it is saved with the chunk.
                fresh.setChanged();
            }
        }
        return true;
    }

    /**
     * Uebernimmt alle Properties des alten Zustands, die der neue Block auch hat.
     */
    private static BlockState carryOver(BlockState oldState, BlockState newState) {
        BlockState result = newState;
        // Each property of the old state that the new block also has keeps its old value.
        // Properties only the old block has are dropped, and properties only the new block has
        // keep their defaults.
        for (Property<?> property : oldState.getProperties()) {
            if (result.hasProperty(property)) {
                result = copy(oldState, result, property);
            }
        }
        return result;
    }

    /**
     * A generic helper binds the wildcard Property<?> from carryOver to one type T, so getValue
     * and setValue agree on the value type.
     */
    private static <T extends Comparable<T>> BlockState copy(
            BlockState from, BlockState to, Property<T> property) {
        return to.setValue(property, from.getValue(property));
    }

    /**
     * Every message goes through here, so uses with no player in the context skip messages without
     * failing.
     */
    private static void say(Player player, String message) {
        if (player != null) {
            player.sendSystemMessage(Component.literal(message));
        }
    }

    /**
     * Only 2 to 5 get numerals; any other value, such as 1 or 6, falls back to its decimal digits.
     */
    public static String roman(int value) {
        return switch (value) {
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(value);
        };
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> lines, TooltipFlag advanced) {
        // The tooltip is derived from tier: a tier 3 card names tier 2 here and tier 3 on the next
        // line.
        lines.add(Component.literal("§7Rechtsklick auf eine Maschine der Stufe §e"
                + (tier - 1)));
        lines.add(Component.literal("§7Sie steht danach auf Stufe §e" + tier
                + "§7, mit Inhalt."));
        lines.add(Component.literal("§8Spart das Abreissen und Neubauen."));
    }
}
