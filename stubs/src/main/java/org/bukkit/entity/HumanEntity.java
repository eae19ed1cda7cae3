// Stand-in for Paper 1.21.4's API.
package org.bukkit.entity;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity {
    PlayerInventory getInventory();

    Inventory getEnderChest();

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);

    void setCooldown(Material material, int ticks);
}
