// Stand-in for Paper 1.21.4's API.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    protected FileConfiguration(Map<?, ?> values, ConfigurationSection defaults) {
        super(values, defaults);
    }
}
