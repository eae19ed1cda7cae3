/*
 * Routes the plugin command by its first argument to a handler, checking that subcommand's
 * permission before any action runs, and answers with single-colour text lines through send. The
 * handlers read the plugin's settings, summary and cooldown manager, and look up online players by
 * exact name through the server. Tab completion works the same way: it suggests subcommand names
 * for the first argument, and online player names for the second argument of clear and status.
 * Both paths use filter, a case-insensitive prefix match.
 */
package dev.koen.macecontrol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles the plugin command and its subcommands:
 *
 * <ul>
 *   <li>{@code reload} &mdash; reloads the plugin.</li>
 *   <li>{@code status [player]} &mdash; shows a player's cooldown state or the summary.</li>
 *   <li>{@code clear <player|*>} &mdash; ends a cooldown, for one player or all.</li>
 *   <li>{@code rules} &mdash; lists the active cooldown and enchantment rules.</li>
 * </ul>
 */
public final class MaceCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("reload", "status", "clear", "rules");

    private final MaceControlPlugin plugin;

    public MaceCommand(MaceControlPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the command acts as status. ROOT lowercasing makes a subcommand typed
        // in capitals still match, whatever the server's default locale.
        String sub = args.length == 0 ? "status" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "reload" -> {
                // require has already sent the denial message, so returning true here only stops
                // the handler.
                if (!require(sender, "macecontrol.reload")) return true;
                plugin.reload();
                send(sender, NamedTextColor.GREEN, "Reloaded. " + plugin.summary());
            }
            case "status" -> {
                if (!require(sender, "macecontrol.status")) return true;
                status(sender, args);
            }
            case "rules" -> {
                // rules shares the status permission, so anyone who may check cooldowns may also
                // read the rule list.
                if (!require(sender, "macecontrol.status")) return true;
                rules(sender);
            }
            case "clear" -> {
                if (!require(sender, "macecontrol.clear")) return true;
                clear(sender, args);
            }
            default -> send(sender, NamedTextColor.RED,
                    "Usage: /" + label + " <reload|status|clear|rules>");
        }
        // Always reports the command as handled, even for an unknown subcommand, because the
        // default branch prints its own usage line.
        return true;
    }

    /**
     * Prints the cooldown state of a player, or the plugin summary when no
     * player could be resolved.
     */
    private void status(CommandSender sender, String[] args) {
        // A name that matches no online player also yields null, so "/<label> status Someone" with
        // that player offline prints the summary rather than an error.
        Player target = resolve(sender, args, 1);
        if (target == null) {
            send(sender, NamedTextColor.GRAY, plugin.summary());
            return;
        }
        long remaining = plugin.cooldowns().remaining(target);
        send(sender, NamedTextColor.GRAY, remaining > 0
                ? target.getName() + "'s mace is on cooldown for " + Text.seconds(remaining) + "s."
                : target.getName() + "'s mace is ready.");
    }

    /** Clears one player's cooldown, or every cooldown when the selector is a star. */
    private void clear(CommandSender sender, String[] args) {
        // The star is checked before resolve so that it is never looked up as a player name.
        if (args.length > 1 && args[1].equals("*")) {
            plugin.cooldowns().clearAll();
            send(sender, NamedTextColor.GREEN, "Cleared every mace cooldown.");
            return;
        }
        // With no name given, a player clears their own cooldown, while the console, which has no
        // player to fall back on, gets the usage line.
        Player target = resolve(sender, args, 1);
        if (target == null) {
            send(sender, NamedTextColor.RED, "Usage: /macecontrol clear <player|*>");
            return;
        }
        plugin.cooldowns().clear(target);
        send(sender, NamedTextColor.GREEN, "Cleared " + target.getName() + "'s mace cooldown.");
    }

    /** Lists the active cooldown and enchantment rules. */
    private void rules(CommandSender sender) {
        MaceSettings settings = plugin.settings();
        send(sender, NamedTextColor.GOLD, "MaceControl rules");
        send(sender, NamedTextColor.GRAY, "  cooldown: "
                + (settings.cooldownEnabled ? settings.cooldownSeconds + "s" : "off")
                + ", starts on " + settings.trigger + " vs " + settings.targets
                + ", while active: " + settings.onCooldown);
        // restrict is tested first, and banning all enchantments is tested before the allowed
        // list, so only one of the three enchantment lines is ever shown.
        if (!settings.restrict) {
            send(sender, NamedTextColor.GRAY, "  enchantments: unrestricted");
        } else if (settings.banAllEnchantments()) {
            send(sender, NamedTextColor.GRAY, "  enchantments: maces cannot be enchanted at all");
        } else {
            send(sender, NamedTextColor.GRAY,
                    "  enchantments: only the list below, unlisted = " + settings.unlisted);
            for (Map.Entry<NamespacedKey, Integer> entry : settings.allowed.entrySet()) {
                send(sender, NamedTextColor.DARK_GRAY,
                        "    " + entry.getKey().getKey() + " up to " + entry.getValue());
            }
        }
        // The fire aspect and blocked lines are printed after every branch above, including the
        // unrestricted one.
        if (settings.blockFireAspect) {
            send(sender, NamedTextColor.DARK_GRAY, "    fire_aspect blocked");
        }
        for (NamespacedKey key : settings.blocked) {
            send(sender, NamedTextColor.DARK_GRAY, "    " + key.getKey() + " blocked");
        }
    }

    /** Resolves an optional player name argument, falling back to the sender. */
    private Player resolve(CommandSender sender, String[] args, int index) {
        if (args.length > index) {
            // getPlayerExact looks only at online players and needs the whole name, not a prefix.
            return plugin.getServer().getPlayerExact(args[index]);
        }
        return sender instanceof Player player ? player : null;
    }

    private boolean require(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) return true;
        send(sender, NamedTextColor.RED, "You do not have permission to do that.");
        return false;
    }

    private static void send(CommandSender sender, NamedTextColor color, String message) {
        sender.sendMessage(Component.text(message, color));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String alias, String[] args) {
        if (args.length == 1) {
            // The first argument completes against the fixed subcommand list, so "re" gives
            // "reload".
            return filter(SUBCOMMANDS, args[0]);
        }
        if (args.length == 2
                && (args[0].equalsIgnoreCase("clear") || args[0].equalsIgnoreCase("status"))) {
            List<String> names = new ArrayList<>();
            // The star is offered only for clear, because status has no all-players form.
            if (args[0].equalsIgnoreCase("clear")) names.add("*");
            plugin.getServer().getOnlinePlayers().forEach(player -> names.add(player.getName()));
            return filter(names, args[1]);
        }
        return Collections.emptyList();
    }

    private static List<String> filter(List<String> options, String prefix) {
        // Both sides are lowercased for the comparison, but each match is returned in its original
        // casing, and an empty prefix matches every option.
        String lower = prefix.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(lower)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
