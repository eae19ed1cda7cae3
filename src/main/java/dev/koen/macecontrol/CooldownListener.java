package dev.koen.macecontrol;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Watches mace attacks and imposes the per-player cooldown.
 *
 * <p>A hit counts as a <em>smash</em> when it deals the {@code mace_smash}
 * damage type, or when the player hit after falling more than
 * {@link #SMASH_FALL_DISTANCE} while not gliding. Which hits start the cooldown
 * is set by the trigger and targets settings; what happens to hits while it is
 * running is set by the on-cooldown setting.
 */
public final class CooldownListener implements Listener {

    /** Permission that exempts a player from mace cooldowns entirely. */
    public static final String BYPASS = "macecontrol.bypass.cooldown";

    /**
     * Falling more than this far (while not gliding) marks a hit as a mace smash
     * rather than an ordinary attack.
     */
    private static final float SMASH_FALL_DISTANCE = 1.5F;

    private final MaceControlPlugin plugin;

    public CooldownListener(MaceControlPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        MaceSettings settings = plugin.settings();
        // Settings are read once per hit so a reload mid-event cannot mix old and new values; a
        // cooldown length of zero or less turns the whole listener off.
        if (!settings.cooldownEnabled || settings.cooldownSeconds <= 0) {
            return;
        }
        if (!(event.getDamager() instanceof Player attacker)) {
            return;
        }
        // Only the main hand counts, so a mace carried in the off hand never starts or checks a
        // cooldown.
        if (attacker.getInventory().getItemInMainHand().getType() != Material.MACE) {
            return;
        }

        boolean smash = isSmash(event, attacker);
        // A smash is never also counted as melee, so the two flags are exclusive and later checks
        // can rely on exactly one being true.
        boolean melee = !smash && isPlayerAttack(event);
        if (!smash && !melee) {
            // Neither a smash nor a plain player attack: leave the cooldown alone.
            return;
        }
        // The bypass check comes after classification so that exempt players skip only the
        // cooldown, while the cheaper type checks run first.
        if (attacker.hasPermission(BYPASS)) {
            return;
        }

        CooldownManager cooldowns = plugin.cooldowns();
        long remaining = cooldowns.remaining(attacker);
        if (remaining > 0L) {
            // BLOCK_SMASH and NO_SMASH_BONUS fall out of the switch for melee hits, and a smash
            // under NO_SMASH_BONUS goes on with reduced damage, so these hits still reach the
            // restart logic below.
            switch (settings.onCooldown) {
                case BLOCK -> {
                    event.setCancelled(true);
                    cooldowns.notifyBlocked(attacker, remaining);
                    return;
                }
                case BLOCK_SMASH -> {
                    if (smash) {
                        event.setCancelled(true);
                        cooldowns.notifyBlocked(attacker, remaining);
                        return;
                    }
                }
                case NO_SMASH_BONUS -> {
                    if (smash) {
                        capToMeleeDamage(event, attacker);
                        cooldowns.notifyBlocked(attacker, remaining);
                    }
                }
                default -> {
                    // The hit proceeds unchanged.
                }
            }
        }

        // A hit let through mid cooldown restarts the timer from now, so repeated permitted hits
        // keep extending it.
        if (settings.trigger == MaceSettings.Trigger.SMASH_ONLY && !smash) {
            return;
        }
        // Under PLAYERS_ONLY, hits on mobs never start a cooldown but can still be blocked by one
        // that is already running.
        if (settings.targets == MaceSettings.Targets.PLAYERS_ONLY
                && !(event.getEntity() instanceof Player)) {
            return;
        }
        cooldowns.start(attacker);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Expiry times are absolute and kept across logout, so only the client hotbar bar has to
        // be sent again on join.
        plugin.cooldowns().restore(event.getPlayer());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        if (plugin.settings().resetOnDeath) {
            plugin.cooldowns().clear(event.getEntity());
        }
    }

    /**
     * Decides whether the hit is a mace smash.
     *
     * @param event  the damage event being evaluated
     * @param player the attacking player
     * @return {@code true} when the hit should be treated as a smash
     */
    private static boolean isSmash(EntityDamageByEntityEvent event, Player player) {
        DamageSource source = event.getDamageSource();
        // Registry keys are compared instead of the damage type objects, so the check does not
        // depend on instance identity.
        if (source != null
                && source.getDamageType().getKey().equals(DamageType.MACE_SMASH.getKey())) {
            return true;
        }
        // Fall-distance fallback: a player falling past the threshold while not
        // gliding is smashing.
        return player.getFallDistance() > SMASH_FALL_DISTANCE
                && !player.isGliding();
    }

    /**
     * Whether the hit is an ordinary player melee attack, compared by the damage
     * type's registry key.
     *
     * @param event the damage event being evaluated
     * @return {@code true} for a plain player attack
     */
    private static boolean isPlayerAttack(EntityDamageByEntityEvent event) {
        DamageSource source = event.getDamageSource();
        return source != null
                && source.getDamageType().getKey().equals(DamageType.PLAYER_ATTACK.getKey());
    }

    /**
     * Caps the hit at the attacker's {@link Attribute#ATTACK_DAMAGE} value, so a
     * smash loses its bonus. Damage already at or below that value is left alone.
     *
     * @param event  the damage event being evaluated
     * @param player the attacking player
     */
    private static void capToMeleeDamage(EntityDamageByEntityEvent event, Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.ATTACK_DAMAGE);
        // Fallback value when the player has no attack damage attribute.
        double melee = attribute != null ? attribute.getValue() : 7.0;
        // The cap only lowers damage, so a weaker hit, such as a weak-charge swing, is never
        // raised to the attribute value.
        if (event.getDamage() > melee) {
            event.setDamage(melee);
        }
    }
}
