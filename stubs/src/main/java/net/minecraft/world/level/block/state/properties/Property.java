// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property with a fixed list of values. Compared by identity, as the game does. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public abstract List<T> getPossibleValues();

    public abstract String getName(T value);

    @Override
    public String toString() {
        return name;
    }
}
