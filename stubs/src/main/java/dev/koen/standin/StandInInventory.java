// Stand-in server: a plain host that loads MaceControl.
package dev.koen.standin;

import org.bukkit.Material;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInInventory implements PlayerInventory, AnvilInventory {
    private final ItemStack[] items;

    public StandInInventory(int size) {
        items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public ItemStack getItemInMainHand() {
        // Always slot 0 here, unlike Bukkit, which uses the selected hotbar slot.
        return items[0] != null ? items[0] : new ItemStack(Material.AIR);
    }
}
