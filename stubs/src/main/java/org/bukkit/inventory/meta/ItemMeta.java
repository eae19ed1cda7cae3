// Stand-in for Paper 1.21.4's API.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface ItemMeta extends Cloneable {
    boolean hasEnchants();

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment enchantment);

    ItemMeta clone();
}
