/*
 * Checks startup wiring, every macecontrol subcommand and MaceSettings.maxLevel under the bundled
 * config. Replies are read from the console buffer or a player's chat.
 */
package dev.koen.macecontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.damage.DamageType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MaceControlPluginTest extends ServerHarness {

    @Test
    void startSavesTheDefaultConfigAndRegistersListenersCommandAndTask() throws IOException {
        try (var bundled = MaceControlPlugin.class.getResourceAsStream("/config.yml")) {
            // The saved config.yml must match the bundled resource.
            assertEquals(new String(bundled.readAllBytes()),
                    Files.readString(folder.resolve("MaceControl/config.yml")));
        }
        alex.inventory.setItem(0, new ItemStack(Material.MACE));
        alex.enderChest.setItem(0, item(Material.MACE, Map.of(Enchantment.SMITE, 1)));
        server.quit(alex);
        // The rejoin strips smite from the ender chest mace, which shows the enchantment listener
        // is registered.
        server.join(alex);
        assertEquals(Map.of(), enchantments(alex.enderChest.getItem(0)));

        server.callEvent(new EntityDamageByEntityEvent(alex, join("Bo"),
                () -> DamageType.PLAYER_ATTACK, 7.0));
        // A countdown appearing after two ticks shows the cooldown listener and the timer task are
        // both running.
        server.tick();
        server.tick();
        assertTrue(plain(alex.actionBar.get(0)).startsWith("Mace ||||"));

        server.dispatch(server.console, "macecontrol status");
        // The 5 allowed are density, breach, wind_burst, unbreaking and mending, as the rules
        // listing below shows.
        assertEquals("MaceControl: 10.0s cooldown (BLOCK), 5 enchantments allowed.\n",
                consoleOutput());
    }

    @Test
    void reloadReadsTheEditedConfig() throws IOException {
        configure("seconds: 10", "seconds: 3");
        // A reload replies with "Reloaded. " followed by the summary. 3 s becomes 3000 ms through
        // cooldownMillis().
        assertEquals("Reloaded. MaceControl: 3.0s cooldown (BLOCK), 5 enchantments allowed.\n",
                consoleOutput());
        assertEquals(3000L, plugin.settings().cooldownMillis());
    }

    @Test
    void statusShowsRemainingTimeReadyOrTheSummary() {
        alex.permissions.add("macecontrol.status");
        // A player with the status permission sees their own state. The bare command, sent after
        // the cooldown starts, gives the same reply.
        server.dispatch(alex, "macecontrol status");
        plugin.cooldowns().start(alex);
        server.dispatch(alex, "macecontrol");
        // For an unknown player name, the console gets the summary line.
        server.dispatch(server.console, "macecontrol status Nobody");
        assertEquals("Alex's mace is ready.", plain(alex.chat.get(0)));
        assertTrue(plain(alex.chat.get(1))
                .matches("Alex's mace is on cooldown for (9\\.9|10\\.0)s\\."));
        assertTrue(consoleOutput().startsWith("MaceControl: "));
    }

    @Test
    void clearEndsOneOrEveryCooldown() {
        var bo = join("Bo");
        plugin.cooldowns().start(alex);
        plugin.cooldowns().start(bo);
        // Clearing one player ends only that cooldown and resets that player's hotbar bar to 0.
        server.dispatch(server.console, "macecontrol clear Alex");
        assertEquals(0L, plugin.cooldowns().remaining(alex));
        assertEquals(0, alex.cooldowns.get(Material.MACE));
        assertTrue(plugin.cooldowns().isOnCooldown(bo));

        server.dispatch(server.console, "macecontrol clear *");
        // clear with no argument prints usage instead of clearing anything.
        server.dispatch(server.console, "macecontrol clear");
        assertEquals(0, bo.cooldowns.get(Material.MACE));
        assertEquals(0L, plugin.cooldowns().remaining(bo));
        assertEquals("Cleared Alex's mace cooldown.\nCleared every mace cooldown.\n"
                + "Usage: /macecontrol clear <player|*>\n", consoleOutput());
    }

    @Test
    void rulesListTheConfiguredRules() throws IOException {
        server.dispatch(server.console, "macecontrol rules");
        assertEquals("""
                MaceControl rules
                  cooldown: 10.0s, starts on ANY_HIT vs ALL, while active: BLOCK
                  enchantments: only the list below, unlisted = 0
                    density up to 5
                    breach up to 4
                    wind_burst up to 3
                    unbreaking up to 3
                    mending up to 1
                    fire_aspect blocked
                """, consoleOutput());

        configure("blocked: []", "blocked: [smite]");
        configure("enabled: true", "enabled: false");
        configure("allowed:", "allowed: {}\n  was-allowed:");
        // This drains the three "Reloaded." replies so only the rules listing is compared.
        consoleOutput();
        server.dispatch(server.console, "macecontrol rules");
        // With no allowed entries and unlisted 0, maces cannot be enchanted at all. The blocked
        // list still shows fire aspect, from block-fire-aspect, before smite.
        assertEquals("""
                MaceControl rules
                  cooldown: off, starts on ANY_HIT vs ALL, while active: BLOCK
                  enchantments: maces cannot be enchanted at all
                    fire_aspect blocked
                    smite blocked
                """, consoleOutput());

        configure("restrict: true", "restrict: false");
        consoleOutput();
        server.dispatch(server.console, "macecontrol rules");
        assertTrue(consoleOutput().contains("  enchantments: unrestricted\n"));
    }

    @Test
    void tabCompletionUsageAndPermissions() {
        join("Alice");
        // Subcommand matching ignores case. clear offers * and the online names, and rules takes
        // no argument.
        assertEquals(List.of("clear"), server.tabComplete(alex, "macecontrol C"));
        assertEquals(List.of("*", "Alex", "Alice"), server.tabComplete(alex, "macecontrol clear "));
        assertEquals(List.of("Alex", "Alice"), server.tabComplete(alex, "macecontrol status al"));
        assertEquals(List.of(), server.tabComplete(alex, "macecontrol rules x"));

        server.dispatch(alex, "macecontrol reload");
        server.dispatch(alex, "macecontrol bogus");
        // Alex lacks the reload permission. The unknown subcommand gets the usage line.
        assertEquals("You do not have permission to do that.", plain(alex.chat.get(0)));
        assertEquals("Usage: /macecontrol <reload|status|clear|rules>", plain(alex.chat.get(1)));
    }

    @Test
    void maxLevelFollowsBlockedFireAspectAllowedAndUnlisted() throws IOException {
        MaceSettings settings = plugin.settings();
        assertEquals(5, settings.maxLevel(Enchantment.DENSITY));
        assertEquals(0, settings.maxLevel(Enchantment.SMITE));
        assertEquals(0, settings.maxLevel(Enchantment.FIRE_ASPECT));

        configure("unlisted: 0", "unlisted: 2");
        configure("blocked: []", "blocked: [density]");
        // Blocking density overrides its allowed 5, and unlisted 2 now lets smite through.
        assertEquals(0, plugin.settings().maxLevel(Enchantment.DENSITY));
        assertEquals(2, plugin.settings().maxLevel(Enchantment.SMITE));
        assertEquals(0, plugin.settings().maxLevel(Enchantment.FIRE_ASPECT));

        configure("restrict: true", "restrict: false");
        configure("block-fire-aspect: true", "block-fire-aspect: false");
        // Unrestricted and not blocked gives Integer.MAX_VALUE. Density stays 0 because it is
        // still blocked.
        assertEquals(Integer.MAX_VALUE, plugin.settings().maxLevel(Enchantment.FIRE_ASPECT));
        assertEquals(0, plugin.settings().maxLevel(Enchantment.DENSITY));
    }
}
