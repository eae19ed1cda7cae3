// Stand-in for Paper 1.21.4's API.
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Attribute extends Keyed {
    Attribute ATTACK_DAMAGE = () -> NamespacedKey.minecraft("attack_damage");
}
