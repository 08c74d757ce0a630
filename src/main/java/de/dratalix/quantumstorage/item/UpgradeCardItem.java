/*
 * Bus upgrade cards are one item class parameterized by a Kind, whose two tooltip lines describe
 * each card's effect. The class stores only the kind and shows its text; isCard and kindOf let
 * other code test a stack and read its kind.
 */
package de.dratalix.quantumstorage.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Upgrade-Karte fuer einen Bus. Ein Item mit KIND, die Art bestimmt die Wirkung.
 */
public class UpgradeCardItem extends Item {

    /**
     * Each constant carries the two tooltip lines shown under a card of that kind.
     */
    public enum Kind {
        SPEED(
                "Verdoppelt das Tempo des Busses",
                "Mehrere Karten multiplizieren sich"),

        FILTER(
                "Vier weitere Filterplaetze",
                "Der Bus kann mehrere Sorten gleichzeitig"),

        FUZZY(
                "Der Filter ignoriert Abnutzung und NBT",
                "Ein Filter erwischt damit auch beschaedigte Werkzeuge"),

        CRAFTING(
                "Bestellt fehlende Sorten nach",
                "Wirkt im Export-Bus"),

        VOID(
                "Vernichtet, was nirgends mehr hinpasst",
                "Wirkt im Speicher-Bus, erst wenn alles andere voll ist");

        private final String line1;
        private final String line2;

        Kind(String line1, String line2) {
            this.line1 = line1;
            this.line2 = line2;
        }
    }

    /**
     * The kind is fixed at construction, so one item instance always represents exactly one kind.
     */
    private final Kind kind;

    public UpgradeCardItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }

    /** Ob der Stapel eine Upgrade-Karte ist. */
    public static boolean isCard(ItemStack stack) {
        // The empty check comes first, so an empty stack never counts as a card.
        return !stack.isEmpty() && stack.getItem() instanceof UpgradeCardItem;
    }

    /** Art der Karte - null, wenn es keine Karte ist. */
    public static Kind kindOf(ItemStack stack) {
        // Returns null for any stack whose item is not an UpgradeCardItem; unlike isCard, this
        // does not check whether the stack is empty.
        return stack.getItem() instanceof UpgradeCardItem card ? card.kind : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag tooltipFlag) {
        // The first line is gray and the second dark gray, followed by a fixed usage hint shared
        // by all kinds.
        tooltip.add(Component.literal("§7" + kind.line1));
        tooltip.add(Component.literal("§8" + kind.line2));
        tooltip.add(Component.literal("§8In einen Bus einsetzen: Rechtsklick"));
    }
}
