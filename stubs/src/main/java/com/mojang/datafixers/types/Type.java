// Stand-in for Mojang's com.mojang.datafixers.types.Type (the real one cannot be had here): named by BlockEntityType.Builder.build; never used.
package com.mojang.datafixers.types;

public interface Type<A> {
}
