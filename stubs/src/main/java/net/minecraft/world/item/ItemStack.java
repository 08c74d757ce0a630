// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.ItemCapability;

/** An amount of one item with its component changes. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Saves a non-empty stack as {id, count, components}; removed components are saved as "!id". */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::toData, ItemStack::fromData);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            ItemStack::writeStack, ItemStack::readStack);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                // The game throws Netty's EncoderException here and DecoderException on the read
                // side; this stub throws IllegalArgumentException both ways.
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                writeStack(buf, stack);
            },
            buf -> {
                ItemStack stack = readStack(buf);
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                return stack;
            });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        // A null item gives an empty stack here, while the game's constructor calls asItem on it
        // and fails.
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount off this stack as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean isItemEnabled(net.minecraft.world.flag.FeatureFlagSet enabled) {
        // Always true in this stub; the game checks the item's required feature flags against the
        // given set.
        return true;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public Stream<TagKey<Item>> getTags() {
        return getItem().builtInRegistryHolder().tags();
    }

    // ---- components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return getItem().components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets a component; a value equal to the item's default leaves no change behind. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        T old = (T) get(type);
        if (value == null) {
            remove(type);
        } else if (Objects.equals(getItem().components().get(type), value)) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (getItem().components().has(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return old;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(patch);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentPatch changes) {
        changes.changes().forEach((type, value) -> {
            if (value.isPresent()) set((DataComponentType) type, value.get());
            else remove(type);
        });
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        // The game keeps a damageable item stackable while it is undamaged; here any stack with
        // damage components counts as unstackable, even at damage 0.
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public boolean isDamageableItem() {
        // The game also requires the UNBREAKABLE component to be absent; this stub ignores it.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.max(0, getOrDefault(DataComponents.DAMAGE, 0));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public Component getHoverName() {
        // The game returns the CUSTOM_NAME component first when the stack has one; here the item's
        // name is always used.
        return getItem().getName(this);
    }

    public Component getDisplayName() {
        return Component.literal("[").append(getHoverName()).append("]");
    }

    /** Burn time in ticks in a furnace; 0 for what does not burn. */
    public int getBurnTime(RecipeType<?> recipeType) {
        return isEmpty() ? 0 : Items.FUEL.getOrDefault(getItem(), 0);
    }

    public ItemStack getCraftingRemainingItem() {
        return getItem().hasCraftingRemainingItem() ? new ItemStack(getItem().getCraftingRemainingItem()) : EMPTY;
    }

    /** A capability of this stack (e.g. a bucket's fluid handler); null when it has none. */
    public <T> T getCapability(ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) count = max;
    }

    // ---- comparing ----

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.getComponentsPatch().equals(b.getComponentsPatch());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.getComponentsPatch().hashCode();
    }

    // ---- saving ----

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this).getOrThrow();
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // The game logs a parse error and keeps a partial result; here any failure just gives an
        // empty Optional.
        return CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).result();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toData(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
        out.put("count", stack.count);
        if (!stack.patch.isEmpty()) {
            Map<String, Object> components = new LinkedHashMap<>();
            stack.patch.forEach((type, value) -> {
                String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
                if (value.isPresent()) components.put(id, ((Codec) type.codec()).write(value.get()));
                else components.put("!" + id, new LinkedHashMap<>());
            });
            out.put("components", components);
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack fromData(Object data) {
        Map<String, Object> map = Codec.asMap(data);
        ResourceLocation id = ResourceLocation.parse((String) map.get("id"));
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
        int count = map.get("count") instanceof Number n ? n.intValue() : 1;
        if (item == Items.AIR || count <= 0) throw new IllegalArgumentException("Empty ItemStack");
        ItemStack stack = new ItemStack(item, count);
        if (map.get("components") instanceof Map<?, ?> components) {
            components.forEach((k, v) -> {
                String key = (String) k;
                boolean removed = key.startsWith("!");
                DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(removed ? key.substring(1) : key));
                if (type == null) return;
                if (removed) stack.patch.put(type, Optional.empty());
                else stack.patch.put(type, Optional.of(type.codec().read(v)));
            });
        }
        return stack;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void writeStack(RegistryFriendlyByteBuf buf, ItemStack stack) {
        if (stack.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        // The game sends the item and component types as numeric registry ids and groups set and
        // removed components under two counts; this string-id layout matches only readStack here.
        buf.writeVarInt(stack.count);
        buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
        buf.writeVarInt(stack.patch.size());
        stack.patch.forEach((type, value) -> {
            buf.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> ((StreamCodec) type.streamCodec()).encode(buf, v));
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack readStack(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf())), count);
        for (int i = buf.readVarInt(); i > 0; i--) {
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(buf.readUtf()));
            stack.patch.put(type, buf.readBoolean() ? Optional.of(type.streamCodec().decode(buf)) : Optional.empty());
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
