// Stand-in for Paper 1.21.4's API.
package org.bukkit.plugin;

public interface Plugin {
}
