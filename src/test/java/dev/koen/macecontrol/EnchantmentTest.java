/*
 * Checks the enchantment rules for maces under the default config, where density is capped at 5,
 * fire aspect is blocked and unlisted enchantments are banned. The rules are applied at the
 * enchanting table, when enchanting, at the anvil, and to carried items on join and inventory
 * close. Most expected results follow from these caps: the ILLEGAL set, with density 9 and fire
 * aspect 2, should always be cut down to density 5 alone.
 */
package dev.koen.macecontrol;

import static org.bukkit.enchantments.Enchantment.DENSITY;
import static org.bukkit.enchantments.Enchantment.FIRE_ASPECT;
import static org.bukkit.enchantments.Enchantment.SMITE;
import static org.bukkit.enchantments.Enchantment.UNBREAKING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import dev.koen.standin.StandInPlayer;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.inventory.view.AnvilView;
import org.junit.jupiter.api.Test;

class EnchantmentTest extends ServerHarness {

    static final ItemStack MACE = new ItemStack(Material.MACE);
    static final Map<Enchantment, Integer> ILLEGAL = Map.of(DENSITY, 9, FIRE_ASPECT, 2);

    PrepareItemEnchantEvent prepare(StandInPlayer player, Material type) {
        // Density 7 is above its cap and smite is unlisted, so one offer should be lowered and the
        // other removed.
        var offers = new EnchantmentOffer[] {
                new EnchantmentOffer(DENSITY, 7), new EnchantmentOffer(SMITE, 3)};
        var event = new PrepareItemEnchantEvent(player, new ItemStack(type), offers);
        server.callEvent(event);
        return event;
    }

    EnchantItemEvent enchant(Map<Enchantment, Integer> enchantments) {
        var event = new EnchantItemEvent(alex, MACE, new HashMap<>(enchantments));
        server.callEvent(event);
        return event;
    }

    @Test
    void tableOffersAreCappedHiddenOrAllWithheld() throws IOException {
        EnchantmentOffer[] offers = prepare(alex, Material.MACE).getOffers();
        // Density 7 is capped to 5, and the banned smite offer becomes null.
        assertEquals(5, offers[0].getEnchantmentLevel());
        assertNull(offers[1]);

        // Items that are not maces keep their offers unchanged.
        assertEquals(7, prepare(alex, Material.DIAMOND_SWORD).getOffers()[0].getEnchantmentLevel());
        alex.permissions.add(EnchantmentPolicy.BYPASS);
        assertTrue(prepare(alex, Material.MACE).getOffers()[1] != null);

        // The old allowed entries move under another key, leaving the allowed map empty. With
        // unlisted 0, no enchantment is allowed at all. Bo is used because Alex now has the bypass
        // permission.
        configure("allowed:", "allowed: {}\n  was-allowed:");
        assertTrue(prepare(join("Bo"), Material.MACE).isCancelled());
    }

    @Test
    void enchantingAppliesOnlyAllowedLevelsAndTellsThePlayer() {
        EnchantItemEvent event = enchant(Map.of(DENSITY, 7, FIRE_ASPECT, 2, UNBREAKING, 3));
        assertFalse(event.isCancelled());
        // Density 7 is lowered to 5, blocked fire aspect is dropped, and unbreaking 3 is within
        // its cap and kept.
        assertEquals(Map.of(DENSITY, 5, UNBREAKING, 3), event.getEnchantsToAdd());
        assertEquals("Some enchantments are not allowed on maces.", plain(alex.actionBar.get(0)));

        // A set that is fully allowed sends no further notice.
        enchant(Map.of(DENSITY, 3));
        assertEquals(1, alex.actionBar.size());
        // Nothing from a smite-only set survives, so the whole enchant is cancelled and the player
        // is told.
        assertTrue(enchant(Map.of(SMITE, 5)).isCancelled());
        assertEquals(2, alex.actionBar.size());
    }

    @Test
    void anvilResultIsCleanedAndTheNoticeRateLimited() {
        AnvilView view = alex.openAnvil();
        view.getTopInventory().setItem(0, item(Material.MACE, Map.of(DENSITY, 2)));
        // The left input carries density 2. The proposed result, with density 9 and smite 1,
        // should be cut down to density 5.
        var event = new PrepareAnvilEvent(view, item(Material.MACE, Map.of(DENSITY, 9, SMITE, 1)));
        server.callEvent(event);
        assertEquals(Map.of(DENSITY, 5), enchantments(event.getResult()));
        server.callEvent(new PrepareAnvilEvent(view, item(Material.MACE, ILLEGAL)));
        // A second illegal result inside the rate limit adds no notice.
        assertEquals(1, alex.actionBar.size());

        server.quit(alex);
        // Rejoining resets the notice rate limit, so the same result notifies again.
        server.join(alex);
        server.callEvent(new PrepareAnvilEvent(view, item(Material.MACE, ILLEGAL)));
        assertEquals(2, alex.actionBar.size());
    }

    @Test
    void anvilResultThatIsTheInputAgainIsRemoved() {
        AnvilView view = alex.openAnvil();
        view.getTopInventory().setItem(0, item(Material.MACE, Map.of(DENSITY, 2)));
        // Removing smite leaves density 2, the same as the input. The repair cost set here differs
        // from the input's, yet the test expects the result to be removed anyway.
        ItemStack result = item(Material.MACE, Map.of(DENSITY, 2, SMITE, 1));
        Repairable meta = (Repairable) result.getItemMeta();
        meta.setRepairCost(3);
        result.setItemMeta(meta);
        var event = new PrepareAnvilEvent(view, result);
        server.callEvent(event);
        assertNull(event.getResult());
    }

    @Test
    void carriedMacesAreCleanedOnJoinAndInventoryClose() {
        // Bo is not online yet, so his inventory, ender chest and cursor are all filled before
        // joining. The join is the only event that cleans them.
        var bo = new StandInPlayer("Bo");
        bo.inventory.setItem(7, item(Material.MACE, ILLEGAL));
        bo.enderChest.setItem(3, item(Material.MACE, ILLEGAL));
        bo.cursor = item(Material.MACE, ILLEGAL);
        server.join(bo);
        for (ItemStack mace : new ItemStack[] {
                bo.inventory.getItem(7), bo.enderChest.getItem(3), bo.cursor}) {
            assertEquals(Map.of(DENSITY, 5), enchantments(mace));
        }
        alex.inventory.setItem(0, item(Material.MACE, ILLEGAL));
        // Closing an inventory cleans the maces the player carries.
        server.callEvent(new InventoryCloseEvent(alex));
        assertEquals(Map.of(DENSITY, 5), enchantments(alex.inventory.getItem(0)));
    }

    @Test
    void carriedMacesAreKeptWhenStripExistingIsOffOrForBypassPlayers() throws IOException {
        // The bypass permission keeps illegal maces untouched.
        alex.permissions.add(EnchantmentPolicy.BYPASS);
        alex.inventory.setItem(0, item(Material.MACE, ILLEGAL));
        server.callEvent(new InventoryCloseEvent(alex));
        assertEquals(ILLEGAL, enchantments(alex.inventory.getItem(0)));

        // With strip-existing off, neither joining nor closing an inventory changes carried maces.
        configure("strip-existing: true", "strip-existing: false");
        var bo = new StandInPlayer("Bo");
        bo.cursor = item(Material.MACE, ILLEGAL);
        server.join(bo);
        server.callEvent(new InventoryCloseEvent(bo));
        assertEquals(ILLEGAL, enchantments(bo.cursor));
    }
}
