// Stand-in for Paper 1.21.4's API.
package org.bukkit.damage;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface DamageType extends Keyed {
    DamageType MACE_SMASH = () -> NamespacedKey.minecraft("mace_smash");
    DamageType PLAYER_ATTACK = () -> NamespacedKey.minecraft("player_attack");
}
