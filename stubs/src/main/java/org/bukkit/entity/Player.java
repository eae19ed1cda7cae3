// Stand-in for Paper 1.21.4's API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    UUID getUniqueId();

    Location getLocation();

    float getFallDistance();

    boolean isGliding();

    AttributeInstance getAttribute(Attribute attribute);

    void playSound(Location location, Sound sound, SoundCategory category, float volume,
                   float pitch);
}
