// Stand-in for Paper 1.21.4's API.
package org.bukkit.damage;

public interface DamageSource {
    DamageType getDamageType();
}
