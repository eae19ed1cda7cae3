// Stand-in for Paper 1.21.4's API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File configFile;
    private FileConfiguration config;

    public final void init(Server server, File dataFolder) {
        this.server = server;
        this.configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable() {
    }

    public final Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        configFile.getParentFile().mkdirs();
        try (InputStream in = resource()) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // A missing config.yml throws UncheckedIOException here, unlike Bukkit, which logs it and
        // falls back to an empty config backed by the jar's defaults.
        try (InputStream defaults = resource(); InputStream in = new FileInputStream(configFile)) {
            config = new FileConfiguration(load(in), new FileConfiguration(load(defaults), null) {
            }) {
            };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private InputStream resource() {
        return getClass().getClassLoader().getResourceAsStream("config.yml");
    }

    private static Map<?, ?> load(InputStream in) {
        return new Yaml().load(in) instanceof Map<?, ?> map ? map : Map.of();
    }
}
