package de.dratalix.quantumstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Item-Zugriff auf das Netz an einer Kabelposition: was hineingeht (etwa aus
 * einem Trichter), wandert direkt ins Netz; was nicht passt, kommt zurueck.
 *
 * <p>Herausgeholt wird hier nichts, sonst koennte ein Trichter unter dem Kabel
 * das ganze Netz leeren.
 */
public class NetworkItemHandler implements IItemHandler {

    private final Level level;
    private final BlockPos pos;

    public NetworkItemHandler(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** Ein Einwurf-Platz. */
    @Override
    public int getSlots() { return 1; }

    /**
     * The slot always reads empty, so a hopper never sees it as full and always offers its items.
     */
    @Override
    public ItemStack getStackInSlot(int slot) { return ItemStack.EMPTY; }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return stack;
        // On the client, or without a network, nothing is taken.
        StorageNetwork network = NetworkStorage.networkAt(level, pos);
        if (network == null) return stack;
        if (simulate) {
            // The probe reports what the real insert would take, without touching the network.
            int passt = network.simulateInsert(stack);
            return passt >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - passt);
        }
        // The network gets a copy, so the caller's stack is never changed.
        return network.insert(stack.copy());
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }

    @Override
    public int getSlotLimit(int slot) { return 64; }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return true; }
}
