// Stand-in for Mojang's brigadier com.mojang.brigadier.exceptions.CommandSyntaxException (the real one cannot be had here): only what the host calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
