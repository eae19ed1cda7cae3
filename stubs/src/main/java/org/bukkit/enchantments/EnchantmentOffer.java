// Stand-in for Paper 1.21.4's API.
package org.bukkit.enchantments;

public class EnchantmentOffer {
    private final Enchantment enchantment;
    private int level;

    public EnchantmentOffer(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }

    public Enchantment getEnchantment() {
        return enchantment;
    }

    public int getEnchantmentLevel() {
        return level;
    }

    /**
     * Accepts any level, unlike Bukkit, which rejects levels below 1.
     */
    public void setEnchantmentLevel(int level) {
        this.level = level;
    }
}
