// Stand-in for Paper 1.21.4's API.
package org.bukkit;

/**
 * Unlike Bukkit, the constructor here accepts invalid namespaces and keys without throwing.
 */
public record NamespacedKey(String namespace, String key) {
    public static final String MINECRAFT = "minecraft";

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    public static NamespacedKey fromString(String string) {
        int colon = string.indexOf(':');
        String namespace = colon < 0 ? "" : string.substring(0, colon);
        String key = string.substring(colon + 1);
        if (!namespace.matches("[a-z0-9._-]*") || !key.matches("[a-z0-9._/-]+")) {
            return null;
        }
        return new NamespacedKey(namespace.isEmpty() ? MINECRAFT : namespace, key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
