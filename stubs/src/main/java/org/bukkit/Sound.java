// Stand-in for Paper 1.21.4's API.
package org.bukkit;

public interface Sound extends Keyed {
    Sound BLOCK_DISPENSER_FAIL = () -> NamespacedKey.minecraft("block.dispenser.fail");
}
