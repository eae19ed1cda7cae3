// Stand-in server: a plain host that loads MaceControl.
package dev.koen.standin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

public final class StandInPlayer implements Player {
    public final Set<String> permissions = new HashSet<>();
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    public final StandInInventory inventory = new StandInInventory(36);
    public final StandInInventory enderChest = new StandInInventory(27);
    public ItemStack cursor = new ItemStack(Material.AIR);
    public float fallDistance;
    public boolean gliding;
    public double attackDamage = 1.0;
    private final String name;
    private final UUID id = UUID.randomUUID();
    private final Location location = new Location();

    public StandInPlayer(String name) {
        this.name = name;
    }

    public AnvilView openAnvil() {
        StandInInventory anvil = new StandInInventory(3);
        return new AnvilView() {
            @Override
            public HumanEntity getPlayer() {
                return StandInPlayer.this;
            }

            @Override
            public AnvilInventory getTopInventory() {
                return anvil;
            }
        };
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the explicit set counts here, unlike Bukkit, which also applies op status and
        // permission defaults.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(Component message) {
        chat.add(message);
    }

    @Override
    public void sendActionBar(Component message) {
        actionBar.add(message);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public void playSound(Location at, Sound sound, SoundCategory category, float volume,
                          float pitch) {
        // Records only the sound; location, category, volume and pitch are ignored and nothing
        // plays.
        sounds.add(sound);
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        // Stores the ticks, which never count down here, unlike on a server.
        cooldowns.put(material, ticks);
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.ATTACK_DAMAGE ? () -> attackDamage : null;
    }

    @Override
    public StandInInventory getInventory() {
        return inventory;
    }

    @Override
    public StandInInventory getEnderChest() {
        return enderChest;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }
}
