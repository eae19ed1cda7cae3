// Stand-in for Paper 1.21.4's API.
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {
    boolean hasRepairCost();

    void setRepairCost(int cost);
}
