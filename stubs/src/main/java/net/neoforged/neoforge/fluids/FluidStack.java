// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidStack (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** An amount (in mB) of one fluid with its component changes. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    /**
     * Writes and reads only "id" and "amount", so component changes are lost; NeoForge's codec
     * also carries the stack's components.
     */
    public static final Codec<FluidStack> CODEC = Codec.of(f -> {
        if (f.isEmpty()) throw new IllegalStateException("Cannot encode empty FluidStack");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", BuiltInRegistries.FLUID.getKey(f.fluid).toString());
        out.put("amount", f.amount);
        return out;
    }, data -> {
        Map<String, Object> map = Codec.asMap(data);
        Fluid fluid = BuiltInRegistries.FLUID.getOptional(ResourceLocation.parse((String) map.get("id")))
                .orElseThrow(() -> new IllegalArgumentException("Unknown fluid " + map.get("id")));
        FluidStack stack = new FluidStack(fluid, ((Number) map.get("amount")).intValue());
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty FluidStack");
        return stack;
    });

    /**
     * Sends the amount, then the fluid id as text, with no component patch; NeoForge's stream
     * codec also writes the components, so a stack sent through this stub arrives without them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, f) -> {
                buf.writeVarInt(f.getAmount());
                if (!f.isEmpty()) buf.writeUtf(BuiltInRegistries.FLUID.getKey(f.fluid).toString());
            },
            buf -> {
                int amount = buf.readVarInt();
                return amount <= 0 ? EMPTY : new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(buf.readUtf())), amount);
            });

    private final Fluid fluid;
    private int amount;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void grow(int n) {
        amount += n;
    }

    public void shrink(int n) {
        amount -= n;
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public FluidStack copy() {
        if (isEmpty()) return EMPTY;
        FluidStack copy = new FluidStack(fluid, amount);
        copy.patch.putAll(patch);
        return copy;
    }

    public FluidStack copyWithAmount(int amount) {
        if (isEmpty()) return EMPTY;
        FluidStack copy = copy();
        copy.amount = amount;
        return copy;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(patch);
    }

    public void applyComponents(DataComponentPatch changes) {
        changes.changes().forEach((type, value) -> {
            if (value.isPresent()) patch.put(type, value);
            else patch.remove(type);
        });
    }

    /** The fluid's name from the lang file, e.g. "Water". */
    public Component getHoverName() {
        // The key comes from the fluid's own registry name; NeoForge takes it from the fluid's
        // type, so a flowing fluid shares its source's name there but gets its own key here.
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(getFluid());
        return Component.translatable("fluid_type." + id.getNamespace() + "." + id.getPath());
    }

    public static boolean isSameFluid(FluidStack a, FluidStack b) {
        return a.getFluid() == b.getFluid();
    }

    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        return isSameFluid(a, b) && a.getComponentsPatch().equals(b.getComponentsPatch());
    }

    public static boolean matches(FluidStack a, FluidStack b) {
        return a.getAmount() == b.getAmount() && isSameFluidSameComponents(a, b);
    }

    public Tag save(HolderLookup.Provider registries) {
        return CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this).getOrThrow();
    }

    public static Optional<FluidStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).result();
    }

    @Override
    public String toString() {
        return getAmount() + " mB " + BuiltInRegistries.FLUID.getKey(getFluid());
    }
}
