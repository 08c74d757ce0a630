// Stand-in for Mojang's brigadier com.mojang.brigadier.arguments.ArgumentType (the real one cannot be had here): only what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads one word of the command line. */
    T parse(String word) throws CommandSyntaxException;
}
