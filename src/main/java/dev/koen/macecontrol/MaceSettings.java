package dev.koen.macecontrol;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;

/**
 * An immutable snapshot of config.yml.
 *
 * <p>A new snapshot replaces the old one on reload, so a handler that reads the settings once
 * works with one consistent set of values throughout.
 */
public final class MaceSettings {

    /** Which mace hits start a cooldown. */
    public enum Trigger { ANY_HIT, SMASH_ONLY }

    /** Which targets a hit must land on to start a cooldown. */
    public enum Targets { ALL, PLAYERS_ONLY }

    /** What happens to mace hits while a cooldown runs. */
    public enum OnCooldown { BLOCK, BLOCK_SMASH, NO_SMASH_BONUS }

    /** Where a notice is shown. */
    public enum Notify { NONE, CHAT, ACTIONBAR }

    public final boolean cooldownEnabled;
    public final double cooldownSeconds;
    public final Trigger trigger;
    public final Targets targets;
    public final OnCooldown onCooldown;
    public final boolean resetOnDeath;
    public final boolean showHotbarBar;
    public final boolean denySound;
    public final Notify cooldownNotify;
    public final String cooldownMessage;
    public final long notifyIntervalMillis;
    public final boolean actionBarCountdown;
    public final String actionBarFormat;

    public final boolean restrict;
    /** Enchantments a mace may carry, with the highest level allowed, in config order. */
    public final Map<NamespacedKey, Integer> allowed;
    /** Highest level of an enchantment not in {@link #allowed}; 0 bans it. */
    public final int unlisted;
    public final List<NamespacedKey> blocked;
    public final boolean blockFireAspect;
    public final boolean stripExisting;
    public final Notify enchantNotify;
    public final String enchantMessage;

    /**
     * Reads the settings from a loaded config.yml.
     *
     * @param config the configuration, with the plug-in's own config.yml as defaults
     */
    public MaceSettings(ConfigurationSection config) {
        cooldownEnabled = config.getBoolean("cooldown.enabled");
        cooldownSeconds = config.getDouble("cooldown.seconds");
        trigger = option(config, "cooldown.trigger", Trigger.class);
        targets = option(config, "cooldown.targets", Targets.class);
        onCooldown = option(config, "cooldown.on-cooldown", OnCooldown.class);
        resetOnDeath = config.getBoolean("cooldown.reset-on-death");
        showHotbarBar = config.getBoolean("cooldown.hotbar-bar");
        denySound = config.getBoolean("cooldown.deny-sound");
        cooldownNotify = option(config, "cooldown.notify", Notify.class);
        cooldownMessage = config.getString("cooldown.message");
        notifyIntervalMillis = config.getLong("cooldown.notify-interval-millis");
        actionBarCountdown = config.getBoolean("cooldown.action-bar-countdown");
        actionBarFormat = config.getString("cooldown.action-bar-format");

        restrict = config.getBoolean("enchantments.restrict");
        ConfigurationSection levels = config.getConfigurationSection("enchantments.allowed");
        Map<NamespacedKey, Integer> allowedLevels = new LinkedHashMap<>();
        // Keys keep their config order, which the rules listing shows. A bare name such as density
        // becomes minecraft:density, so it matches Enchantment.getKey().
        for (String key : levels.getKeys(false)) {
            allowedLevels.put(NamespacedKey.fromString(key), levels.getInt(key));
        }
        allowed = Collections.unmodifiableMap(allowedLevels);
        unlisted = config.getInt("enchantments.unlisted");
        // Blocked names are parsed into keys the same way as the allowed ones.
        blocked = config.getStringList("enchantments.blocked").stream()
                .map(NamespacedKey::fromString).toList();
        blockFireAspect = config.getBoolean("enchantments.block-fire-aspect");
        stripExisting = config.getBoolean("enchantments.strip-existing");
        enchantNotify = option(config, "enchantments.notify", Notify.class);
        enchantMessage = config.getString("enchantments.message");
    }

    private static <E extends Enum<E>> E option(ConfigurationSection config, String path,
                                                Class<E> type) {
        // Upper-casing lets config.yml spell an option in any case, e.g. block for BLOCK. A name
        // that matches no constant makes valueOf throw.
        return Enum.valueOf(type, config.getString(path).toUpperCase(Locale.ROOT));
    }

    /** @return the cooldown length in milliseconds */
    public long cooldownMillis() {
        // 10 s gives 10000 ms. Anything under 0.0005 s rounds to 0.
        return Math.round(cooldownSeconds * 1000.0);
    }

    /** @return the cooldown length in server ticks of 50 ms, for the hotbar bar */
    public long cooldownTicks() {
        // Division truncates: 10000 ms gives 200 ticks, and 70 ms gives 1.
        return cooldownMillis() / 50L;
    }

    /** @return whether maces may not be enchanted at all: restricted, none allowed or unlisted */
    public boolean banAllEnchantments() {
        // An empty allowed map passes allMatch, so an empty list with unlisted 0 bans every
        // enchantment.
        return restrict && unlisted <= 0 && allowed.values().stream().allMatch(level -> level <= 0);
    }

    /**
     * The highest level a mace may carry of an enchantment: 0 when it is blocked, no cap when
     * enchantments are not restricted, else its allowed level or the unlisted one.
     *
     * @param enchantment the enchantment
     * @return the highest level allowed; 0 or less bans it
     */
    public int maxLevel(Enchantment enchantment) {
        NamespacedKey key = enchantment.getKey();
        // Blocking wins over both the allowed list and an unrestricted setting.
        if (blocked.contains(key)
                || blockFireAspect && key.equals(Enchantment.FIRE_ASPECT.getKey())) {
            return 0;
        }
        if (!restrict) {
            return Integer.MAX_VALUE;
        }
        // A listed level wins even when it is lower than the unlisted one.
        return allowed.getOrDefault(key, unlisted);
    }
}
