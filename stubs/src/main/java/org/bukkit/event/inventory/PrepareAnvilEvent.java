// Stand-in for Paper 1.21.4's API.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

public class PrepareAnvilEvent extends Event {
    private final AnvilView view;
    private ItemStack result;

    public PrepareAnvilEvent(AnvilView view, ItemStack result) {
        this.view = view;
        this.result = result;
    }

    public AnvilView getView() {
        return view;
    }

    public AnvilInventory getInventory() {
        return view.getTopInventory();
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
