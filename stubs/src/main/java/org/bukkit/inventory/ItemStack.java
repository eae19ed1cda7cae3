// Stand-in for Paper 1.21.4's API.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;

public class ItemStack implements Cloneable {
    private final Material type;
    private Meta meta = new Meta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /**
     * Returns a copy for every material, AIR included, while Bukkit gives null for AIR.
     */
    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = (Meta) meta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && meta.equals(other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.meta = meta.clone();
        return copy;
    }

    private static final class Meta implements Repairable {
        private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        private int repairCost;

        @Override
        public boolean hasEnchants() {
            return !enchants.isEmpty();
        }

        @Override
        public Map<Enchantment, Integer> getEnchants() {
            return Map.copyOf(enchants);
        }

        @Override
        public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevel) {
            return !Objects.equals(enchants.put(enchantment, level), level);
        }

        @Override
        public boolean removeEnchant(Enchantment enchantment) {
            return enchants.remove(enchantment) != null;
        }

        @Override
        public boolean hasRepairCost() {
            return repairCost > 0;
        }

        @Override
        public void setRepairCost(int cost) {
            repairCost = cost;
        }

        @Override
        public Meta clone() {
            try {
                Meta copy = (Meta) super.clone();
                copy.enchants = new LinkedHashMap<>(enchants);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Meta meta
                    && enchants.equals(meta.enchants) && repairCost == meta.repairCost;
        }

        @Override
        public int hashCode() {
            return Objects.hash(enchants, repairCost);
        }
    }
}
