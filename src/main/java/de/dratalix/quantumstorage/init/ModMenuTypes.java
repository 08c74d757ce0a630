/*
 * Registers the mod's menu types, each with a client-side factory that rebuilds its menu from the
 * extra data buffer sent when a menu is opened. Every factory reads its fields in a fixed order,
 * so the server side that opens the menu must write the same fields in the same order. Terminal,
 * smelter, press and burner read an int tier and then a block position. The bus menu reads more
 * fields, the security menu reads a position and a string, and the rest read only a position.
 */
package de.dratalix.quantumstorage.init;

import de.dratalix.quantumstorage.gui.BurnerMenu;
import de.dratalix.quantumstorage.gui.BusMenu;
import de.dratalix.quantumstorage.gui.CellWorkbenchMenu;
import de.dratalix.quantumstorage.gui.InterfaceMenu;
import de.dratalix.quantumstorage.gui.IoPortMenu;
import de.dratalix.quantumstorage.gui.LevelEmitterMenu;
import de.dratalix.quantumstorage.gui.PatternEncoderMenu;
import de.dratalix.quantumstorage.gui.PatternProviderMenu;
import de.dratalix.quantumstorage.gui.PressMenu;
import de.dratalix.quantumstorage.gui.SecurityMenu;
import de.dratalix.quantumstorage.gui.SmelterMenu;
import de.dratalix.quantumstorage.gui.TerminalMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registriert die {@link MenuType}s der Mod; die Client-Menues lesen ihre Daten aus dem Puffer.
 */
public class ModMenuTypes {

    /**
     * Deferred register for menu types in the "tq_storage" namespace; the ids below are joined to
     * it, e.g. tq_storage:terminal_menu.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "tq_storage");

    /**
     * IMenuTypeExtension.create gives a factory that also receives the extra data buffer, which
     * plain MenuType construction does not provide.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<TerminalMenu>> TERMINAL_MENU =
            MENU_TYPES.register("terminal_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                        // The tier has to be read before the position. Swapping the two reads
                        // would interpret position bytes as the tier and leave the buffer
                        // misaligned.
                        int tier = data.readInt();
                        BlockPos pos = data.readBlockPos();
                        return new TerminalMenu(windowId, inv, tier, pos);
                    }));

    /**
     * The bus buffer layout is int tier, int kind, boolean canStock, then block position; the
     * opener must write exactly these four values in this order.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BusMenu>> BUS_MENU =
            MENU_TYPES.register("bus_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                        int tier = data.readInt();
                        int kind = data.readInt();
                        boolean canStock = data.readBoolean();
                        BlockPos pos = data.readBlockPos();
                        // The values read from the buffer are passed to the constructor in the
                        // same order they were read.
                        return new BusMenu(windowId, inv, tier, kind, canStock, pos);
                    }));

    /**
     * Level emitter, I/O port, cell workbench, interface, pattern provider and pattern encoder
     * carry only a block position in their buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<LevelEmitterMenu>> LEVEL_EMITTER_MENU =
            MENU_TYPES.register("level_emitter_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                        BlockPos pos = data.readBlockPos();
                        return new LevelEmitterMenu(windowId, inv, pos);
                    }));

    public static final DeferredHolder<MenuType<?>, MenuType<IoPortMenu>> IO_PORT_MENU =
            MENU_TYPES.register("io_port_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) ->
                            new IoPortMenu(windowId, inv, data.readBlockPos())));

    public static final DeferredHolder<MenuType<?>, MenuType<CellWorkbenchMenu>> CELL_WORKBENCH_MENU =
            MENU_TYPES.register("cell_workbench_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) ->
                            new CellWorkbenchMenu(windowId, inv, data.readBlockPos())));

    public static final DeferredHolder<MenuType<?>, MenuType<InterfaceMenu>> INTERFACE_MENU =
            MENU_TYPES.register("interface_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) ->
                            new InterfaceMenu(windowId, inv, data.readBlockPos())));

    /**
     * Java evaluates arguments left to right, so the position is read before the UTF string. The
     * opener must therefore write the position first and then the string.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SecurityMenu>> SECURITY_MENU =
            MENU_TYPES.register("security_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) ->
                            new SecurityMenu(windowId, inv, data.readBlockPos(), data.readUtf())));

    public static final DeferredHolder<MenuType<?>, MenuType<PatternProviderMenu>> PATTERN_PROVIDER_MENU =
            MENU_TYPES.register("pattern_provider_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) ->
                            new PatternProviderMenu(windowId, inv, data.readBlockPos())));

    public static final DeferredHolder<MenuType<?>, MenuType<PatternEncoderMenu>> PATTERN_ENCODER_MENU =
            MENU_TYPES.register("pattern_encoder_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) ->
                            new PatternEncoderMenu(windowId, inv, data.readBlockPos())));

    /**
     * Smelter, press and burner share the terminal's layout: an int tier followed by a block
     * position.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SmelterMenu>> SMELTER_MENU =
            MENU_TYPES.register("smelter_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                        int tier = data.readInt();
                        BlockPos pos = data.readBlockPos();
                        return new SmelterMenu(windowId, inv, tier, pos);
                    }));

    public static final DeferredHolder<MenuType<?>, MenuType<PressMenu>> PRESS_MENU =
            MENU_TYPES.register("press_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                        int tier = data.readInt();
                        BlockPos pos = data.readBlockPos();
                        return new PressMenu(windowId, inv, tier, pos);
                    }));

    public static final DeferredHolder<MenuType<?>, MenuType<BurnerMenu>> BURNER_MENU =
            MENU_TYPES.register("burner_menu",
                    () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                        // As in the other tiered menus, the tier read comes first; any change to
                        // this order must be matched where the burner menu is opened.
                        int tier = data.readInt();
                        BlockPos pos = data.readBlockPos();
                        return new BurnerMenu(windowId, inv, tier, pos);
                    }));
}
