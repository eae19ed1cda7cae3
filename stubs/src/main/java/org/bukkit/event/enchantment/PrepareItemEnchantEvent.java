// Stand-in for Paper 1.21.4's API.
package org.bukkit.event.enchantment;

import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PrepareItemEnchantEvent extends Event implements Cancellable {
    private final Player enchanter;
    private final ItemStack item;
    private final EnchantmentOffer[] offers;
    private boolean cancelled;

    public PrepareItemEnchantEvent(Player enchanter, ItemStack item, EnchantmentOffer[] offers) {
        this.enchanter = enchanter;
        this.item = item;
        this.offers = offers;
    }

    public Player getEnchanter() {
        return enchanter;
    }

    public ItemStack getItem() {
        return item;
    }

    public EnchantmentOffer[] getOffers() {
        return offers;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
