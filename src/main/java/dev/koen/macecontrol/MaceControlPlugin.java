package dev.koen.macecontrol;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: loads the settings and wires the cooldown and enchantment rules into
 * the server.
 */
public final class MaceControlPlugin extends JavaPlugin {

    /** Ticks between action bar refreshes: 0.1 s, the resolution of the shown time. */
    private static final long TICK_PERIOD = 2L;

    private MaceSettings settings;
    private CooldownManager cooldowns;
    private EnchantmentPolicy policy;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet, so it has to run before the
        // settings are read from the file.
        saveDefaultConfig();
        settings = new MaceSettings(getConfig());
        cooldowns = new CooldownManager(this);
        policy = new EnchantmentPolicy(this);

        PluginManager plugins = getServer().getPluginManager();
        plugins.registerEvents(new CooldownListener(this), this);
        plugins.registerEvents(new EnchantmentListener(this), this);

        MaceCommand executor = new MaceCommand(this);
        // The command must be declared in plugin.yml, or getCommand returns null here.
        PluginCommand command = getCommand("macecontrol");
        command.setExecutor(executor);
        command.setTabCompleter(executor);

        // TICK_PERIOD is both the first delay and the period, so the first refresh comes 2 ticks
        // after enabling.
        getServer().getScheduler().runTaskTimer(this, cooldowns::tick, TICK_PERIOD, TICK_PERIOD);
    }

    /** Reads config.yml from disk again; running cooldowns are kept. */
    public void reload() {
        reloadConfig();
        // Handlers already holding the old snapshot finish with its values.
        settings = new MaceSettings(getConfig());
    }

    /** @return the settings in force */
    public MaceSettings settings() {
        return settings;
    }

    /** @return the cooldown tracker */
    public CooldownManager cooldowns() {
        return cooldowns;
    }

    /** @return the enchantment rules */
    public EnchantmentPolicy policy() {
        return policy;
    }

    /** @return one line on the cooldown and the enchantment rules in force */
    public String summary() {
        long millis = settings.cooldownMillis();
        // A length that rounds to 0 ms, such as 0.0004 s, also reads as no cooldown.
        String cooldown = settings.cooldownEnabled && millis > 0L
                ? Text.seconds(millis) + "s cooldown (" + settings.onCooldown + ")"
                : "no cooldown";
        String enchantments = !settings.restrict ? "enchantments unrestricted"
                : settings.banAllEnchantments() ? "no enchantments allowed"
                : settings.allowed.size() + " enchantments allowed";
        return "MaceControl: " + cooldown + ", " + enchantments + ".";
    }
}
