package dev.koen.macecontrol;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

/** Turns the configured message texts into components and formats times for them. */
final class Text {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private Text() {
    }

    /**
     * Parses MiniMessage markup, such as {@code <red>} or the {@code <dark_gray>} of the cooldown
     * bar, into a component.
     *
     * @param markup the text with MiniMessage tags
     * @return the styled component
     */
    static Component parse(String markup) {
        return MiniMessage.miniMessage().deserialize(markup);
    }

    /**
     * Formats a duration as seconds with one decimal, e.g. {@code 2500} as {@code 2.5}.
     *
     * @param millis the duration in milliseconds
     * @return the seconds, for the {@code <time>} placeholder
     */
    static String seconds(long millis) {
        // Locale.ROOT keeps the decimal point a dot on servers with another default locale.
        return String.format(Locale.ROOT, "%.1f", millis / 1000.0);
    }
}
