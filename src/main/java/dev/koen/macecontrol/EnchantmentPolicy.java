package dev.koen.macecontrol;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;

/**
 * Applies the enchantment rules to maces.
 *
 * <p>Given the loaded settings, decides which enchantments a mace may wear and at
 * what level, and brings a mace that breaks that back into line. Shared by the
 * listeners so the rules are applied the same way everywhere.
 */
public final class EnchantmentPolicy {

    /** Permission that exempts a player from every enchantment rule. */
    public static final String BYPASS = "macecontrol.bypass.enchantments";

    private final MaceControlPlugin plugin;

    public EnchantmentPolicy(MaceControlPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Whether an item is a mace.
     *
     * @param item the item to test, may be {@code null}
     * @return {@code true} for a mace item stack
     */
    public static boolean isMace(ItemStack item) {
        return item != null && item.getType() == Material.MACE;
    }

    /**
     * Strips or caps every enchantment on a mace that the rules do not allow.
     *
     * <p>Operates on the given stack and reports whether it changed.
     *
     * @param item the mace to inspect, altered in place when it breaks the rules
     * @return {@code true} when the stack was changed
     */
    public boolean sanitize(ItemStack item) {
        if (!isMace(item)) {
            return false;
        }
        // getItemMeta gives a copy, so changes have to be written back with setItemMeta.
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasEnchants()) {
            return false;
        }
        MaceSettings settings = plugin.settings();

        boolean changed = false;
        // Copy first: the meta is modified while iterating.
        for (Map.Entry<Enchantment, Integer> entry : Map.copyOf(meta.getEnchants()).entrySet()) {
            Enchantment enchantment = entry.getKey();
            int level = entry.getValue();
            int max = settings.maxLevel(enchantment);
            if (max <= 0) {
                meta.removeEnchant(enchantment);
                changed = true;
            } else if (level > max) {
                // The existing level is removed first so the capped one replaces it instead of
                // being ignored.
                meta.removeEnchant(enchantment);
                // Ignore the vanilla level restriction so the configured cap is applied as is.
                meta.addEnchant(enchantment, max, true);
                changed = true;
            }
        }
        if (changed) {
            item.setItemMeta(meta);
        }
        return changed;
    }

    /**
     * Cleans every illegal enchantment from a player's inventory, ender chest
     * and cursor.
     *
     * @param player the player to scan
     * @return the number of items that were changed
     */
    public int scan(Player player) {
        // Bypass players are skipped entirely, so their held maces keep any enchantments.
        if (player.hasPermission(BYPASS)) {
            return 0;
        }
        int fixed = scanInventory(player.getInventory());
        fixed += scanInventory(player.getEnderChest());

        ItemStack cursor = player.getItemOnCursor();
        // sanitize changes only the local stack, so the cursor has to be set again for the change
        // to show.
        if (sanitize(cursor)) {
            player.setItemOnCursor(cursor);
            fixed++;
        }
        return fixed;
    }

    /**
     * Cleans every mace in one inventory and writes any change back to its slot,
     * returning how many slots changed.
     */
    private int scanInventory(Inventory inventory) {
        int fixed = 0;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (sanitize(item)) {
                // The changed stack is written back to its slot, since a stack returned from an
                // inventory may be a copy.
                inventory.setItem(slot, item);
                fixed++;
            }
        }
        return fixed;
    }

    /**
     * Compares two stacks ignoring the {@link Repairable} repair cost, so stacks
     * that differ only in repair cost count as the same. Returns {@code false}
     * when either is {@code null}.
     */
    public static boolean sameIgnoringRepairCost(ItemStack a, ItemStack b) {
        if (a == null || b == null) {
            return false;
        }
        // Both sides are compared without repair cost, because the anvil raises the repair cost
        // even when nothing else changes.
        return withoutRepairCost(a).isSimilar(withoutRepairCost(b));
    }

    /** A copy of the stack with any repair cost zeroed, for comparison only. */
    private static ItemStack withoutRepairCost(ItemStack item) {
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        // Repair cost is zeroed only when it is set, so stacks with no cost are left unmodified.
        if (meta instanceof Repairable repairable && repairable.hasRepairCost()) {
            repairable.setRepairCost(0);
            copy.setItemMeta(meta);
        }
        return copy;
    }
}
