/*
 * Each test gets its own temporary folder, so the plug-in saves a fresh config.yml from the
 * bundled defaults. Console output collects in a buffer that consoleOutput drains. configure edits
 * the saved file and runs the reload command, so its "Reloaded." reply also lands in that buffer.
 */
package dev.koen.macecontrol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import dev.koen.standin.StandInPlayer;
import dev.koen.standin.StandInServer;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in from plugin.yml on the stand-in server, with one player, Alex, online. */
abstract class ServerHarness {

    @TempDir
    Path folder;
    final ByteArrayOutputStream console = new ByteArrayOutputStream();
    StandInServer server;
    MaceControlPlugin plugin;
    StandInPlayer alex;

    @BeforeEach
    void startServer() throws ReflectiveOperationException {
        // Autoflush makes each console line visible in the buffer as soon as it is printed.
        server = new StandInServer(folder.toFile(), new PrintStream(console, true));
        plugin = (MaceControlPlugin) server.load();
        alex = join("Alex");
    }

    StandInPlayer join(String name) {
        StandInPlayer player = new StandInPlayer(name);
        server.join(player);
        return player;
    }

    /** Edits config.yml as an admin would, then runs {@code /macecontrol reload}. */
    void configure(String from, String to) throws IOException {
        Path file = folder.resolve("MaceControl/config.yml");
        String text = Files.readString(file);
        // A missing search text fails the test with that text as the message, so a configure step
        // that would change nothing cannot pass silently.
        assertTrue(text.contains(from), from);
        // String.replace changes every occurrence, so the search text must appear only once.
        Files.writeString(file, text.replace(from, to));
        server.dispatch(server.console, "macecontrol reload");
    }

    /** The console's output since the last call. */
    String consoleOutput() {
        String text = console.toString(StandardCharsets.UTF_8);
        // Resetting means the next call returns only newer output.
        console.reset();
        return text;
    }

    static String plain(Component component) {
        // Serializing drops colours and styles, so checks compare the bare text.
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    static ItemStack item(Material type, Map<Enchantment, Integer> enchantments) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        // Passing true lets levels above the normal maximum, such as density 9, be stored.
        enchantments.forEach((enchantment, level) -> meta.addEnchant(enchantment, level, true));
        item.setItemMeta(meta);
        return item;
    }

    static Map<Enchantment, Integer> enchantments(ItemStack item) {
        return item.getItemMeta().getEnchants();
    }
}
