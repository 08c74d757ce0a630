// Stand-in for Minecraft's net.minecraft.network.chat.Component (the real one cannot be had here): only what the mod calls.
package net.minecraft.network.chat;

import java.util.List;

/** A text: its own content, a colour and appended parts. */
public interface Component {
    /** The plain text with translations resolved and without colours. */
    String getString();

    MutableComponent copy();

    List<Component> getSiblings();

    /** Colour of the text (RGB), or null for the default. */
    Integer getColor();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
