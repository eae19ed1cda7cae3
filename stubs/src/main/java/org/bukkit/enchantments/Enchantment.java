// Stand-in for Paper 1.21.4's API.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    public static final Enchantment DENSITY = of("density");
    public static final Enchantment FIRE_ASPECT = of("fire_aspect");
    public static final Enchantment SMITE = of("smite");
    public static final Enchantment UNBREAKING = of("unbreaking");

    private static Enchantment of(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return new Enchantment() {
            @Override
            public NamespacedKey getKey() {
                return namespacedKey;
            }
        };
    }
}
