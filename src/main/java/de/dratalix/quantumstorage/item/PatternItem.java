/*
 * Pattern item whose meaning comes entirely from the PATTERN data component. encode writes that
 * component onto a single-count copy of a blank stack and limits the copy's stack size to 1.
 * isEncoded, getName and appendHoverText each count a stack as encoded only when the data is
 * present and isValid returns true. An encoded stack is named after its result, and its tooltip
 * lists the type, result count and inputs; any other stack shows a hint line.
 */
package de.dratalix.quantumstorage.item;

import de.dratalix.quantumstorage.api.crafting.PatternData;
import de.dratalix.quantumstorage.init.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Ein kodiertes Muster. Trägt {@link PatternData} als Datenkomponente; ohne gültige Daten ist es
 * ein leeres Muster. Der Name meldet das Ergebnis, das Tooltip Art, Ergebnis und Zutaten.
 */
public class PatternItem extends Item {
    public PatternItem(Properties properties) {
        super(properties);
    }

    public static PatternData dataOf(ItemStack stack) {
        // Null when the stack carries no pattern component.
        return stack.get(ModDataComponents.PATTERN.get());
    }

    /** Gekodiert und gültig? (vs. leeres Pattern) */
    public static boolean isEncoded(ItemStack stack) {
        PatternData data = dataOf(stack);
        return data != null && data.isValid();
    }

    /** Kopiert das leere Pattern und bettet {@link PatternData} ein (Stack-Größe wird auf 1 fixiert). */
    public static ItemStack encode(ItemStack blank, PatternData data) {
        // copyWithCount leaves the blank stack unchanged and yields a copy of count 1.
        ItemStack out = blank.copyWithCount(1);
        out.set(ModDataComponents.PATTERN.get(), data);
        // Setting MAX_STACK_SIZE to 1 on the copy keeps each encoded pattern in its own slot.
        out.set(DataComponents.MAX_STACK_SIZE, 1);
        return out;
    }

    @Override
    public Component getName(ItemStack stack) {
        PatternData data = dataOf(stack);
        if (data != null && data.isValid()) {
            // The name uses only the result's hover name, not its count.
            return Component.literal("Muster: " + data.result().getHoverName().getString());
        }
        return super.getName(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        PatternData data = dataOf(stack);
        if (data != null && data.isValid()) {
            lines.add(Component.literal("Art: " + data.type().label()).withStyle(ChatFormatting.GOLD));
            lines.add(Component.literal("Ergibt: " + data.result().getCount() + "x "
                    + data.result().getHoverName().getString()).withStyle(ChatFormatting.AQUA));
            lines.add(Component.literal("Braucht:").withStyle(ChatFormatting.GRAY));
            // One line per input, in list order, as count followed by name.
            for (ItemStack input : data.inputs()) {
                lines.add(Component.literal("  " + input.getCount() + "x " + input.getHoverName().getString())
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
        } else {
            lines.add(Component.literal("Leer - im Muster-Kodierer beschreiben")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
