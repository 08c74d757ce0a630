// Stand-in for NeoForge's mod loader (net.neoforged.fml.ModLoader; the real one cannot be had here): finds the mod, constructs it and fires the mod-bus events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.net.URL;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.SimpleEmiRegistry;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.SimpleJeiRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.placement.VanillaPlacements;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.CapabilityHooks;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.SimpleWailaRegistration;
import snownee.jade.api.WailaPlugin;

/**
 * Loads the mod found on the class path (the class annotated @Mod), as the loader does: builds its
 * mod bus, constructs it with (IEventBus, ModContainer), registers its @EventBusSubscriber classes
 * on their bus, then fires the registry, capability and payload events and the client's screen, key
 * and renderer events, and calls the JEI, EMI and Jade plug-ins. Runs once per process.
 */
public final class ModLoader {
    /** The stand-in runs the client and the integrated server in one process. */
    public static final Dist DIST = Dist.CLIENT;

    private static ModContainer container;
    private static final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    private static final SimpleJeiRegistration jei = new SimpleJeiRegistration();
    private static final SimpleEmiRegistry emi = new SimpleEmiRegistry();
    private static final SimpleWailaRegistration jade = new SimpleWailaRegistration();
    private static List<Class<?>> classes;

    private ModLoader() {}

    public static synchronized ModContainer loadMods() {
        if (container != null) return container;
        bootstrapVanilla();
        classes = scanClasses();
        IEventBus modBus = BusBuilder.builder().build();
        Class<?> modClass = annotated(Mod.class).stream().findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class on the class path"));
        container = new ModContainer(modClass.getAnnotation(Mod.class).value(), modBus);
        try {
            // Only the (IEventBus, ModContainer) constructor is tried here; NeoForge's loader also
            // accepts other combinations of its injectable arguments, such as Dist, or none at
            // all.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modClass, e);
        }
        for (Class<?> subscriber : annotated(EventBusSubscriber.class)) {
            EventBusSubscriber info = subscriber.getAnnotation(EventBusSubscriber.class);
            if (!List.of(info.value()).contains(DIST)) continue;
            (info.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }
        for (ResourceKey<?> key : BuiltInRegistries.keys()) {
            modBus.post(new RegisterEvent((ResourceKey) key, BuiltInRegistries.byKey((ResourceKey) key)));
        }
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        CapabilityHooks.registerVanillaProviders(capabilities);
        modBus.post(capabilities);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(MenuScreens.createRegisterEvent());
        modBus.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
        modBus.post(renderers);
        loadLanguage();
        loadPlugins();
        return container;
    }

    /** The block entity renderers the mod registered. */
    public static EntityRenderersEvent.RegisterRenderers renderers() {
        return renderers;
    }

    /** What the JEI, EMI and Jade plug-ins registered, found by their annotations and called as those mods call them. */
    public static SimpleJeiRegistration jei() {
        return jei;
    }

    public static SimpleEmiRegistry emi() {
        return emi;
    }

    public static SimpleWailaRegistration jade() {
        return jade;
    }

    private static void loadPlugins() {
        try {
            // JEI itself calls many more registration methods on a plug-in, such as categories and
            // recipes; this stub calls only these three, so nothing else a plug-in registers
            // reaches jei().
            for (Class<?> c : annotated(JeiPlugin.class)) {
                IModPlugin plugin = (IModPlugin) c.getConstructor().newInstance();
                plugin.registerGuiHandlers(jei);
                plugin.registerRecipeTransferHandlers(jei);
                plugin.registerRecipeCatalysts(jei);
            }
            for (Class<?> c : annotated(EmiEntrypoint.class)) ((EmiPlugin) c.getConstructor().newInstance()).register(emi);
            for (Class<?> c : annotated(WailaPlugin.class)) {
                IWailaPlugin plugin = (IWailaPlugin) c.getConstructor().newInstance();
                plugin.register(jade);
                plugin.registerClient(jade);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load a plug-in", e);
        }
    }

    /** The classes (after loadMods) that carry the annotation. */
    public static List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        List<Class<?>> out = new ArrayList<>();
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(annotation)) out.add(c);
        }
        return out;
    }

    private static void bootstrapVanilla() {
        // Touching one entry of each class registers the game's own content, before any mod's.
        List.of(Blocks.AIR, Fluids.EMPTY, Items.AIR, BlockEntityType.CHEST, DataComponents.CUSTOM_DATA);
        VanillaPlacements.bootstrap();
    }

    /** Classes of the mod folders (those holding META-INF/neoforge.mods.toml) whose constant pool names one of the loaders' annotations. */
    private static List<Class<?>> scanClasses() {
        List<byte[]> markers = Stream.of("Lnet/neoforged/fml/common/Mod;", "Lnet/neoforged/fml/common/EventBusSubscriber;",
                        "Lmezz/jei/api/JeiPlugin;", "Ldev/emi/emi/api/EmiEntrypoint;", "Lsnownee/jade/api/WailaPlugin;")
                .map(s -> s.getBytes(StandardCharsets.UTF_8)).toList();
        List<Class<?>> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                // Mods packed in jars are skipped, so only class folders on disk are found, while
                // NeoForge reads its mods from jar files.
                if (!url.getProtocol().equals("file")) continue;
                Path root = Paths.get(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                        byte[] bytes = Files.readAllBytes(file);
                        if (markers.stream().noneMatch(m -> contains(bytes, m))) continue;
                        String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                        out.add(Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= bytes.length; i++) {
            for (int j = 0; j < part.length; j++) if (bytes[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }

    /** The en_us lang files of the game and the mods. */
    private static void loadLanguage() {
        for (Path assets : ReloadableServerResources.roots("assets")) {
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path ns : namespaces.toList()) {
                    Path file = ns.resolve("lang/en_us.json");
                    if (!Files.exists(file)) continue;
                    JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(e -> Language.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
