package de.dratalix.quantumstorage;

import de.dratalix.quantumstorage.gui.BurnerScreen;
import de.dratalix.quantumstorage.gui.BusScreen;
import de.dratalix.quantumstorage.gui.CellWorkbenchScreen;
import de.dratalix.quantumstorage.gui.InterfaceScreen;
import de.dratalix.quantumstorage.gui.IoPortScreen;
import de.dratalix.quantumstorage.gui.LevelEmitterScreen;
import de.dratalix.quantumstorage.gui.PatternEncoderScreen;
import de.dratalix.quantumstorage.gui.PatternProviderScreen;
import de.dratalix.quantumstorage.gui.PressScreen;
import de.dratalix.quantumstorage.gui.SecurityScreen;
import de.dratalix.quantumstorage.gui.SmelterScreen;
import de.dratalix.quantumstorage.gui.TerminalScreen;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModCreativeTabs;
import de.dratalix.quantumstorage.init.ModDataComponents;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.init.ModMenuTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Haupt-Klasse des Mods.
 *
 * Dieser Einstiegspunkt wird vom Mod-Loader gefunden und aufgerufen.
 * Hier registrieren wir alle unsere Inhalte:
 * Bloecke, Items, Block-Entities, Menues, Data-Components,
 * Kreativ-Reiter und Platzierungen.
 */
@Mod(QuantumStorage.MOD_ID)
public class QuantumStorage {

    /** Mod-ID. */
    public static final String MOD_ID = "tq_storage";

    /**
     * Runs once when the loader constructs the mod. Content registries and the menu, networking
     * and capability hooks go on the mod bus, while world, tag, tick and command events go on the
     * game bus (NeoForge.EVENT_BUS).
     */
    public QuantumStorage(IEventBus modEventBus, ModContainer modContainer) {
        // Alle DeferredRegister an den Mod-Event-Bus binden.
        ModBlocks.BLOCKS.register(modEventBus);            // Bloecke
        // Every DeferredRegister must be attached to the mod bus here, before registration runs. A
        // register left out keeps its entries unregistered, and their get() calls fail.
        ModItems.ITEMS.register(modEventBus);              // Items
        // Block entity types refer to the registered blocks, and menus and creative tabs refer to
        // items. The bus fires registry events itself, so this call order only attaches the
        // registers.
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus); // Logik-Teile der Bloecke
        ModMenuTypes.MENU_TYPES.register(modEventBus);     // Container (GUI-Inhalte)
        ModDataComponents.COMPONENTS.register(modEventBus); // Zusatzdaten
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus); // Kreativ-Reiter
        // The placements register comes from worldgen and is attached here like the others, so its
        // entries exist before world generation uses them.
        de.dratalix.quantumstorage.worldgen.ModPlacements.PLACEMENTS.register(modEventBus); // Platzierungen
        // Bildschirme den Menue-Typen zuordnen.
        modEventBus.addListener(this::registerScreens);
        // Paket-Anmeldung (Client <> Server).
        modEventBus.addListener(de.dratalix.quantumstorage.network.ModNetworking::register);
        // Capabilities anmelden.
        modEventBus.addListener(de.dratalix.quantumstorage.init.ModCapabilities::register);

        // Server-Konfiguration anmelden.
        modContainer.registerConfig(ModConfig.Type.SERVER, de.dratalix.quantumstorage.config.QuantumStorageConfig.SPEC);
        // Wenn eine Welt entlaedt, das Netzwerk-Gedaechtnis dieser Welt loeschen.
        NeoForge.EVENT_BUS.addListener(de.dratalix.quantumstorage.network.NetworkManager::onLevelUnload);
        // Wenn die Tags neu geladen sind, die Staub-Tabelle leeren.
        NeoForge.EVENT_BUS.addListener(de.dratalix.quantumstorage.api.OreToDust::onTagsUpdated);
        // Anker-Aufgaben bei jedem Server-Tick.
        NeoForge.EVENT_BUS.addListener(de.dratalix.quantumstorage.network.AnkerAufgaben::onServerTick);
        // Den Test-Befehl anmelden.
        NeoForge.EVENT_BUS.addListener(de.dratalix.quantumstorage.command.BenchCommand::register);
        // Test-Laeufer beim Server-Start.
        NeoForge.EVENT_BUS.addListener(de.dratalix.quantumstorage.command.BenchRunner::onServerStarted);
    }

    /**
     * Verbindet die Container-Typen mit ihren Bildschirm-Klassen.
     * Wird nur auf der Client-Seite ausgeloest.
     */
    private void registerScreens(final RegisterMenuScreensEvent event) {
        // Each menu type needs a screen entry here. Without one, the client has no screen to show
        // when the server opens that menu. get() works here because registration has finished by
        // the time this event fires.
        event.register(ModMenuTypes.TERMINAL_MENU.get(), TerminalScreen::new);
        event.register(ModMenuTypes.BUS_MENU.get(), BusScreen::new);
        event.register(ModMenuTypes.BURNER_MENU.get(), BurnerScreen::new);
        event.register(ModMenuTypes.SMELTER_MENU.get(), SmelterScreen::new);
        event.register(ModMenuTypes.PRESS_MENU.get(), PressScreen::new);
        event.register(ModMenuTypes.IO_PORT_MENU.get(), IoPortScreen::new);
        event.register(ModMenuTypes.CELL_WORKBENCH_MENU.get(), CellWorkbenchScreen::new);
        event.register(ModMenuTypes.INTERFACE_MENU.get(), InterfaceScreen::new);
        event.register(ModMenuTypes.SECURITY_MENU.get(), SecurityScreen::new);
        event.register(ModMenuTypes.LEVEL_EMITTER_MENU.get(), LevelEmitterScreen::new);
        event.register(ModMenuTypes.PATTERN_PROVIDER_MENU.get(), PatternProviderScreen::new);
        event.register(ModMenuTypes.PATTERN_ENCODER_MENU.get(), PatternEncoderScreen::new);
    }
}
