// Stand-in for Mojang's com.mojang.authlib.GameProfile (the real one cannot be had here): only what the mod calls.
package com.mojang.authlib;

import java.util.UUID;

/** A player's name and id. */
public record GameProfile(UUID id, String name) {
    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
