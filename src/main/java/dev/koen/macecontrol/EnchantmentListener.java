package dev.koen.macecontrol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Enforces the mace enchantment list.
 *
 * <p>{@link PrepareItemEnchantEvent} removes or caps disallowed enchantments in
 * the enchanting table's offers, {@link EnchantItemEvent} filters what the table
 * actually applies, and {@link PrepareAnvilEvent} sanitizes anvil results.
 * Existing maces are cleaned on join and on inventory close when
 * {@code stripExisting} is on.
 *
 * <p>Every handler works through {@link EnchantmentPolicy#isMace} and
 * {@link MaceSettings#maxLevel}.
 */
public final class EnchantmentListener implements Listener {

    /**
     * Quiet gap between anvil notices for the same player, since the anvil
     * prepare event fires repeatedly while a player works the anvil.
     */
    private static final long ANVIL_NOTIFY_GAP_MILLIS = 1_500L;

    private final MaceControlPlugin plugin;
    /**
     * Anvil notify timestamps, removed on quit so the map does not grow with departed players.
     */
    private final Map<UUID, Long> lastAnvilNotify = new HashMap<>();

    public EnchantmentListener(MaceControlPlugin plugin) {
        this.plugin = plugin;
    }

    // ----------------------------------------------------------------- enchant

    /**
     * Strips or caps the enchantments the enchanting table is about to add to a
     * mace.
     *
     * @param event the enchanting event
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEnchant(EnchantItemEvent event) {
        Player player = event.getEnchanter();
        if (!EnchantmentPolicy.isMace(event.getItem())) {
            return;
        }
        if (player.hasPermission(EnchantmentPolicy.BYPASS)) {
            return;
        }
        MaceSettings settings = plugin.settings();

        // The event's own map is changed in place, and those changes decide what the table
        // applies.
        Map<Enchantment, Integer> toAdd = event.getEnchantsToAdd();
        boolean changed = false;
        for (Iterator<Map.Entry<Enchantment, Integer>> it = toAdd.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Enchantment, Integer> entry = it.next();
            // A maximum of zero or less means the enchantment is not allowed, so it is removed
            // instead of capped.
            int max = settings.maxLevel(entry.getKey());
            if (max <= 0) {
                it.remove();
                changed = true;
            } else if (entry.getValue() > max) {
                entry.setValue(max);
                changed = true;
            }
        }
        // Cancelling the event also keeps the player's experience and lapis, since nothing is
        // applied.
        if (toAdd.isEmpty()) {
            // Nothing allowed is left, so cancel rather than enchant with nothing.
            event.setCancelled(true);
            notify(player, settings);
            return;
        }
        if (changed) {
            notify(player, settings);
        }
    }

    // --------------------------------------------------------------- prepare

    /** Removes or caps disallowed enchantments in the table's offers. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPrepareEnchant(PrepareItemEnchantEvent event) {
        if (!EnchantmentPolicy.isMace(event.getItem())) {
            return;
        }
        if (event.getEnchanter().hasPermission(EnchantmentPolicy.BYPASS)) {
            return;
        }
        MaceSettings settings = plugin.settings();
        // Cancelling the prepare event shows no offers at all, instead of three empty slots.
        if (settings.banAllEnchantments()) {
            event.setCancelled(true);
            return;
        }
        EnchantmentOffer[] offers = event.getOffers();
        for (int i = 0; i < offers.length; i++) {
            EnchantmentOffer offer = offers[i];
            if (offer == null) {
                continue;
            }
            int max = settings.maxLevel(offer.getEnchantment());
            if (max <= 0) {
                // Setting an offer slot to null hides it from the table.
                offers[i] = null;
            } else if (offer.getEnchantmentLevel() > max) {
                offer.setEnchantmentLevel(max);
            }
        }
    }

    /**
     * Sanitizes an anvil result that would give a mace disallowed or over-level
     * enchantments, and clears the result when it would be no change at all.
     *
     * @param event the anvil event
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        ItemStack result = event.getResult();
        // Only the result is checked, so an anvil that turns a mace into something else, or has no
        // result, is ignored.
        if (!EnchantmentPolicy.isMace(result)) {
            return;
        }
        // The viewer may be a non-player HumanEntity; then no bypass applies and no notice is
        // sent.
        HumanEntity viewer = event.getView().getPlayer();
        if (viewer instanceof Player player
                && player.hasPermission(EnchantmentPolicy.BYPASS)) {
            return;
        }

        // Work on a copy so the original result is left untouched when nothing
        // needs to change.
        ItemStack sanitized = result.clone();
        // sanitize reports no change when the result already follows the rules, and the anvil is
        // left alone.
        if (!plugin.policy().sanitize(sanitized)) {
            return;
        }

        ItemStack input = event.getInventory().getItem(0);
        // Without this, a book whose only enchantments are disallowed would let the player pay
        // experience to get the same mace back.
        if (EnchantmentPolicy.sameIgnoringRepairCost(input, sanitized)) {
            // The sanitized result is just the input again, so offer nothing.
            event.setResult(null);
        } else {
            event.setResult(sanitized);
        }

        if (viewer instanceof Player player) {
            long now = System.currentTimeMillis();
            Long last = lastAnvilNotify.get(player.getUniqueId());
            // Rate limited per player because the anvil prepare event fires on every input change.
            if (last == null || now - last >= ANVIL_NOTIFY_GAP_MILLIS) {
                lastAnvilNotify.put(player.getUniqueId(), now);
                notify(player, plugin.settings());
            }
        }
    }

    // --------------------------------------------------------------- existing

    /** Cleans maces a player already carries when they join. */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (plugin.settings().stripExisting) {
            plugin.policy().scan(event.getPlayer());
        }
    }

    /**
     * Cleans maces a player carries whenever they close an inventory, when
     * {@code stripExisting} is on.
     *
     * @param event the inventory close
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Scanning on close catches maces that came in through chests, trades or other inventories
        // without a dedicated event.
        if (plugin.settings().stripExisting
                && event.getPlayer() instanceof Player player) {
            plugin.policy().scan(player);
        }
    }

    /**
     * Forgets a player's anvil notification timer when they leave.
     *
     * @param event the player quit
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        lastAnvilNotify.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Sends the configured enchantment notice, if any.
     *
     * @param player   the player to tell
     * @param settings the active settings
     */
    private static void notify(Player player, MaceSettings settings) {
        if (settings.enchantNotify == MaceSettings.Notify.NONE || settings.enchantMessage.isEmpty()) {
            return;
        }
        Component message = Text.parse(settings.enchantMessage);
        if (settings.enchantNotify == MaceSettings.Notify.ACTIONBAR) {
            player.sendActionBar(message);
        } else {
            player.sendMessage(message);
        }
    }
}
