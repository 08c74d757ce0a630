package de.dratalix.quantumstorage;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import de.dratalix.quantumstorage.api.crafting.PatternData;
import de.dratalix.quantumstorage.api.crafting.PatternType;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.PatternProviderBlockEntity;
import de.dratalix.quantumstorage.client.layout.TerminalLayout;
import de.dratalix.quantumstorage.gui.TerminalScreen;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.item.PatternItem;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import org.lwjgl.glfw.GLFW;

/** What a player does on the client: clicks, keys, typing, and a look at the drawn screen. */
public final class Gui {
    private Gui() {}

    /** A controller (full of energy), a rack with a 256K card above it and the given block east of it. */
    public static BlockPos network(Supplier<? extends Block> device) {
        ServerLevel level = TestServer.level();
        BlockPos ctrl = TestServer.area();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.above(), ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.east(), device.get().defaultBlockState(), 3);
        ((DriveRackBlockEntity) level.getBlockEntity(ctrl.above())).insertCard(new ItemStack(ModItems.CARD_256K.get()));
        ((ControllerBlockEntity) level.getBlockEntity(ctrl)).getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        TestServer.tick(2);
        return ctrl;
    }

    /** The network with this terminal and these stacks stored; its screen opened and drawn once. */
    public static TerminalScreen terminal(Supplier<? extends Block> terminal, ItemStack... stock) {
        BlockPos ctrl = network(terminal);
        for (ItemStack s : stock) NetworkManager.networkAt(TestServer.level(), ctrl).insert(s);
        Screen screen = open(ctrl.east());
        if (!(screen instanceof TerminalScreen t)) throw new AssertionError("No terminal screen: " + screen);
        render(t);
        return t;
    }

    /**
     * {@link #network} with a T3 terminal, plus a pattern provider holding "two planks on top of each
     * other give four sticks", a crafting core, an assembler and a craft storage.
     */
    public static BlockPos craftingNetwork() {
        BlockPos ctrl = network(ModBlocks.ACCESS_TERMINAL_T3);
        ServerLevel level = TestServer.level();
        level.setBlock(ctrl.north(), ModBlocks.PATTERN_PROVIDER.get().defaultBlockState(), 3);
        level.setBlock(ctrl.south(), ModBlocks.CRAFTING_CORE.get().defaultBlockState(), 3);
        level.setBlock(ctrl.west(), ModBlocks.ASSEMBLER_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.below(), ModBlocks.CRAFT_STORAGE_T5.get().defaultBlockState(), 3);
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        grid.set(0, new ItemStack(Items.OAK_PLANKS));
        grid.set(3, new ItemStack(Items.OAK_PLANKS));
        ((PatternProviderBlockEntity) level.getBlockEntity(ctrl.north())).getPatternContainer().setItem(0,
                PatternItem.encode(new ItemStack(ModItems.PATTERN.get()),
                        PatternData.fromGrid(grid, new ItemStack(Items.STICK, 4), PatternType.WERKBANK)));
        return ctrl;
    }

    /** The game's stick recipe: two planks on top of each other. */
    @SuppressWarnings("unchecked")
    public static RecipeHolder<CraftingRecipe> stickRecipe() {
        return (RecipeHolder<CraftingRecipe>) TestServer.get().getRecipeManager()
                .byKey(ResourceLocation.withDefaultNamespace("stick")).orElseThrow();
    }

    /** Right-click on the block with a bare hand, then let server and client catch up. */
    public static Screen open(BlockPos pos) {
        TestServer.useOn(TestServer.player(), pos, Direction.UP, ItemStack.EMPTY);
        TestServer.tick(2);
        return Minecraft.getInstance().screen;
    }

    public static void close() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) mc.screen.onClose();
        mc.setScreen(null);
    }

    /** Press and release a mouse button at a point. */
    public static void click(double x, double y, int button) {
        Screen screen = Minecraft.getInstance().screen;
        screen.mouseClicked(x, y, button);
        screen.mouseReleased(x, y, button);
    }

    /** The panel's top left corner (leftPos, topPos) of a container screen. */
    public static int[] origin(AbstractContainerScreen<?> screen) {
        try {
            Field left = AbstractContainerScreen.class.getDeclaredField("leftPos");
            Field top = AbstractContainerScreen.class.getDeclaredField("topPos");
            left.setAccessible(true);
            top.setAccessible(true);
            return new int[]{left.getInt(screen), top.getInt(screen)};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Click the middle of a menu slot as it is placed on the screen. */
    public static void clickSlot(AbstractContainerScreen<?> screen, int slotIndex, int button) {
        Slot slot = screen.getMenu().slots.get(slotIndex);
        int[] o = origin(screen);
        click(o[0] + slot.x + 8, o[1] + slot.y + 8, button);
    }

    /** The index of the first menu slot (from the given one on) holding the item, as the client shows it. */
    public static int slotWith(AbstractContainerScreen<?> screen, int from, Item item) {
        for (int i = from; i < screen.getMenu().slots.size(); i++) {
            if (screen.getMenu().slots.get(i).getItem().is(item)) return i;
        }
        throw new AssertionError("No slot with " + item);
    }

    /** Middle of a cell in the terminal's first storage row (the grid sits at gridX/gridY of the default layout). */
    public static int[] cell(TerminalScreen screen, int cell) {
        int[] o = origin(screen);
        TerminalLayout d = TerminalLayout.defaults(screen.getMenu().getTier() >= 2);
        return new int[]{o[0] + d.gridX + 9 + cell * 18, o[1] + d.gridY + 9};
    }

    public static void clickCell(TerminalScreen screen, int cell, int button) {
        int[] at = cell(screen, cell);
        click(at[0], at[1], button);
    }

    /** The first widget whose text starts with the label. */
    public static AbstractWidget widget(Screen screen, String label) {
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget w && w.getMessage().getString().startsWith(label)) return w;
        }
        throw new AssertionError("No widget \"" + label + "\" on " + screen.getClass().getSimpleName());
    }

    /** Click the middle of the widget with this label. */
    public static void press(Screen screen, String label) {
        AbstractWidget w = widget(screen, label);
        click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    public static void type(String text) {
        for (char c : text.toCharArray()) {
            Minecraft.getInstance().keyboardHandler.charTyped(0L, c, 0);
        }
    }

    /** Press and release a key. */
    public static void key(int key) {
        Minecraft.getInstance().keyboardHandler.keyPress(0L, key, 0, GLFW.GLFW_PRESS, 0);
        Minecraft.getInstance().keyboardHandler.keyPress(0L, key, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** Draws the screen (one frame, mouse in the corner) into an image at GUI scale 2. */
    public static BufferedImage render(Screen screen) {
        BufferedImage image = new BufferedImage(screen.width * 2, screen.height * 2, BufferedImage.TYPE_INT_ARGB);
        screen.render(new GuiGraphics(image, 2), 0, 0, 0);
        return image;
    }
}
