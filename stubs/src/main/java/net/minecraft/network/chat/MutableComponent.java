// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (the real one cannot be had here): only what the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Integer color;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component part) {
        siblings.add(part);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /**
     * Only the format's colour is kept here, unlike the game, whose withStyle also applies bold,
     * italic and the other non-colour formats.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        if (format.getColor() != null) color = format.getColor();
        return this;
    }

    @Override
    public Integer getColor() {
        return color;
    }

    /** Own text: the literal, or the translation with %s / %1$s filled in. */
    public String ownText() {
        if (literal != null) return literal;
        Object[] plain = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        try {
            return String.format(Language.getOrDefault(key), plain);
        } catch (java.util.IllegalFormatException e) {
            return Language.getOrDefault(key);
        }
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.color = color;
        for (Component s : siblings) copy.siblings.add(s.copy());
        return copy;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(m.literal, literal) && Objects.equals(m.key, key)
                && Arrays.equals(m.args, args) && m.siblings.equals(siblings) && Objects.equals(m.color, color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, siblings, color);
    }

    @Override
    public String toString() {
        return getString();
    }
}
