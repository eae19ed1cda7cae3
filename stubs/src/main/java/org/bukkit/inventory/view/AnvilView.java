// Stand-in for Paper 1.21.4's API.
package org.bukkit.inventory.view;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.AnvilInventory;

public interface AnvilView {
    HumanEntity getPlayer();

    AnvilInventory getTopInventory();
}
