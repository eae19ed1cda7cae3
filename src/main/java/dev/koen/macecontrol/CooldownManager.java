package dev.koen.macecontrol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

/**
 * Tracks per-player mace cooldowns and renders them.
 *
 * <p>Each cooldown is an absolute expiry timestamp held in memory, so it keeps
 * running while a player is logged out. While a cooldown runs, the mace can also
 * be greyed out in the hotbar through the client's native cooldown bar, and
 * optionally an action bar shows a countdown; both are managed here.
 */
public final class CooldownManager {

    /** Number of segments drawn for the action bar {@code <bar>} placeholder. */
    private static final int BAR_WIDTH = 20;

    private final MaceControlPlugin plugin;
    /**
     * Keyed by UUID, so entries survive logout; finished entries are dropped lazily by remaining()
     * and by tick().
     */
    private final Map<UUID, Long> expiry = new HashMap<>();
    /**
     * Timestamps of the last cooldown message per player, used to rate limit notifyBlocked.
     */
    private final Map<UUID, Long> lastNotify = new HashMap<>();

    public CooldownManager(MaceControlPlugin plugin) {
        this.plugin = plugin;
    }

    // ------------------------------------------------------------------- state

    /**
     * Starts (or restarts) the cooldown for a player and drives their hotbar bar.
     *
     * @param player the player whose cooldown starts
     */
    public void start(Player player) {
        MaceSettings settings = plugin.settings();
        long millis = settings.cooldownMillis();
        if (millis <= 0L) {
            return;
        }
        // Wall-clock time, so the cooldown keeps running while the player is offline or the server
        // is lagging.
        expiry.put(player.getUniqueId(), System.currentTimeMillis() + millis);
        if (settings.showHotbarBar) {
            // cooldownTicks() may return a long; it is clamped so the cast to int cannot overflow
            // into a negative value.
            player.setCooldown(Material.MACE, (int) Math.min(Integer.MAX_VALUE, settings.cooldownTicks()));
        }
    }

    /**
     * Returns the milliseconds left on a player's cooldown, or {@code 0} when
     * they are not on cooldown.
     *
     * @param player the player
     * @return remaining time, in milliseconds
     */
    public long remaining(Player player) {
        Long until = expiry.get(player.getUniqueId());
        if (until == null) {
            return 0L;
        }
        long left = until - System.currentTimeMillis();
        if (left <= 0L) {
            // Removing the entry here lets any read also prune an expired cooldown.
            expiry.remove(player.getUniqueId());
            return 0L;
        }
        return left;
    }

    /**
     * Returns whether the player is currently on a mace cooldown.
     *
     * @param player the player
     * @return {@code true} while a cooldown is running
     */
    public boolean isOnCooldown(Player player) {
        return remaining(player) > 0L;
    }

    /**
     * Ends a player's cooldown immediately and clears their hotbar bar.
     *
     * @param player the player
     */
    public void clear(Player player) {
        expiry.remove(player.getUniqueId());
        lastNotify.remove(player.getUniqueId());
        // Also clears a hotbar bar that was started for another item cooldown on the mace,
        // whatever showHotbarBar is set to.
        player.setCooldown(Material.MACE, 0);
    }

    /** Ends every running cooldown and clears all hotbar bars. */
    public void clearAll() {
        expiry.clear();
        lastNotify.clear();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            player.setCooldown(Material.MACE, 0);
        }
    }

    /**
     * Re-applies the hotbar bar for a player who logged back in mid cooldown, so
     * the greyed-out state is not lost on rejoin.
     *
     * @param player the rejoining player
     */
    public void restore(Player player) {
        long left = remaining(player);
        if (left > 0L && plugin.settings().showHotbarBar) {
            // 50 ms is one server tick at 20 TPS, so 3000 ms left gives 60 ticks of greyed-out
            // hotbar.
            player.setCooldown(Material.MACE, (int) Math.min(Integer.MAX_VALUE, left / 50L));
        }
    }

    // -------------------------------------------------------------- presentation

    /**
     * Plays an optional sound and message when a hit is refused or weakened mid
     * cooldown. The message is rate limited so repeated attacks do not spam the
     * player.
     *
     * @param player        the player whose hit was refused
     * @param remainingMillis time left on the cooldown, substituted for
     *                        {@code <time>} in the message
     */
    public void notifyBlocked(Player player, long remainingMillis) {
        MaceSettings settings = plugin.settings();
        if (settings.denySound) {
            player.playSound(player.getLocation(), Sound.BLOCK_DISPENSER_FAIL,
                    SoundCategory.PLAYERS, 0.7F, 1.2F);
        }
        // The deny sound plays even when messages are off or rate limited.
        if (settings.cooldownNotify == MaceSettings.Notify.NONE || settings.cooldownMessage.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        Long last = lastNotify.get(player.getUniqueId());
        // With an interval of 1000 ms, attacks at 0, 400 and 1100 ms send messages only at 0 and
        // 1100.
        if (last != null && now - last < settings.notifyIntervalMillis) {
            return;
        }
        lastNotify.put(player.getUniqueId(), now);

        Component message = Text.parse(
                settings.cooldownMessage.replace("<time>", Text.seconds(remainingMillis)));
        if (settings.cooldownNotify == MaceSettings.Notify.ACTIONBAR) {
            player.sendActionBar(message);
        } else {
            player.sendMessage(message);
        }
    }

    /**
     * Drops the finished cooldowns and, when enabled, refreshes the action bar
     * countdown of the rest.
     */
    public void tick() {
        MaceSettings settings = plugin.settings();
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> iterator = expiry.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            long left = entry.getValue() - now;
            if (left <= 0L) {
                iterator.remove();
                // Dropping the notify timestamp together with the expiry means the next cooldown's
                // first refusal is always reported.
                lastNotify.remove(entry.getKey());
                continue;
            }
            if (!settings.actionBarCountdown) {
                continue;
            }
            Player player = plugin.getServer().getPlayer(entry.getKey());
            if (player != null) {
                // Offline players keep their entry but get no action bar, since getPlayer returns
                // null for them.
                player.sendActionBar(Text.parse(settings.actionBarFormat
                        .replace("<bar>", bar(left, settings.cooldownMillis()))
                        .replace("<time>", Text.seconds(left))));
            }
        }
    }

    /**
     * Renders a text progress bar that fills as the cooldown runs out; the
     * unfilled part is drawn in dark gray so the bar keeps a constant width.
     *
     * @param remaining the milliseconds left
     * @param total     the full cooldown length in milliseconds
     * @return a {@link #BAR_WIDTH}-segment bar
     */
    private static String bar(long remaining, long total) {
        if (total <= 0L) {
            return "";
        }
        // Example: with 5000 ms remaining of a 20000 ms cooldown, 1 - 0.25 = 0.75, so 15 of 20
        // segments are filled. Math.min keeps the value at zero or above when remaining is larger
        // than a total that was shortened by a reload.
        int filled = (int) Math.round(BAR_WIDTH * (1.0 - Math.min(1.0, (double) remaining / total)));
        // The dark_gray tag starts the unfilled segments, so the text must be parsed as
        // MiniMessage-style markup by Text.parse.
        return "|".repeat(filled) + "<dark_gray>" + "|".repeat(Math.max(0, BAR_WIDTH - filled));
    }
}
