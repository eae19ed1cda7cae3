/*
 * Checks when a mace hit starts a cooldown, what happens to hits while one runs, and how notices,
 * ticks, rejoin and death treat it. Every test starts with Alex holding a mace and Bo online as
 * the target. Hits go through hit(), which fires the damage event and returns it so its
 * cancellation and damage can be checked. configure() rewrites config.yml and reloads it, so later
 * steps in a test run under new settings while cooldowns already started keep running. Timing
 * checks use real sleeps and accept 9.9 or 10.0 seconds.
 */
package dev.koen.macecontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import dev.koen.standin.StandInPlayer;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CooldownTest extends ServerHarness {

    StandInPlayer bo;

    @BeforeEach
    void arm() {
        // This runs after ServerHarness.startServer, since JUnit runs a superclass's @BeforeEach
        // first, so alex already exists here.
        bo = join("Bo");
        // Slot 0 is the slot StandInInventory reports as the main hand.
        alex.inventory.setItem(0, new ItemStack(Material.MACE));
        // This is the attack damage the player reports. The NO_SMASH_BONUS check expects a
        // 20-damage smash to come out at exactly this 7.0.
        alex.attackDamage = 7.0;
    }

    EntityDamageByEntityEvent hit(Entity target, DamageType type, double damage) {
        // The lambda gives the damage type the listener reads from the event's damage source.
        var event = new EntityDamageByEntityEvent(alex, target, () -> type, damage);
        server.callEvent(event);
        return event;
    }

    boolean starts(DamageType type, Entity target) {
        // Clearing first means each probe begins with no cooldown running, so a true result can
        // only come from this hit.
        plugin.cooldowns().clear(alex);
        hit(target, type, 7.0);
        return plugin.cooldowns().isOnCooldown(alex);
    }

    @Test
    void maceHitStartsTheCooldownAndHotbarBar() {
        assertFalse(hit(bo, DamageType.PLAYER_ATTACK, 7.0).isCancelled());
        assertTrue(plugin.cooldowns().isOnCooldown(alex));
        // 200 ticks is the default 10 s: 10000 ms / 50 ms per tick, recorded by the player's
        // setCooldown.
        assertEquals(200, alex.cooldowns.get(Material.MACE));
    }

    @Test
    void triggerAndTargetsDecideWhichHitsStartIt() throws IOException {
        configure("trigger: ANY_HIT", "trigger: SMASH_ONLY");
        // Under SMASH_ONLY a plain attack does not count, but a MACE_SMASH or a plain attack after
        // a 3-block fall does. A fall while gliding does not.
        assertFalse(starts(DamageType.PLAYER_ATTACK, bo));
        assertTrue(starts(DamageType.MACE_SMASH, bo));
        alex.fallDistance = 3.0F;
        assertTrue(starts(DamageType.PLAYER_ATTACK, bo));
        alex.gliding = true;
        assertFalse(starts(DamageType.PLAYER_ATTACK, bo));

        configure("targets: ALL", "targets: PLAYERS_ONLY");
        // An anonymous Entity is not a player, so PLAYERS_ONLY ignores hits on it.
        assertFalse(starts(DamageType.MACE_SMASH, new Entity() { }));
        assertTrue(starts(DamageType.MACE_SMASH, bo));
    }

    @Test
    void swordsBypassAndDisabledCooldownsStartNothing() throws IOException {
        alex.inventory.setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        assertFalse(starts(DamageType.PLAYER_ATTACK, bo));
        alex.inventory.setItem(0, new ItemStack(Material.MACE));
        // The bypass permission exempts a mace holder from the cooldown.
        alex.permissions.add(CooldownListener.BYPASS);
        assertFalse(starts(DamageType.PLAYER_ATTACK, bo));
        alex.permissions.clear();
        // 0 seconds gives cooldownMillis() 0, which counts as no cooldown.
        configure("seconds: 10", "seconds: 0");
        assertFalse(starts(DamageType.PLAYER_ATTACK, bo));
        // The length goes back to 10 first, so the next step tests only the enabled switch.
        // configure would fail if it were asked to replace text that is no longer there.
        configure("seconds: 0", "seconds: 10");
        configure("enabled: true", "enabled: false");
        assertFalse(starts(DamageType.PLAYER_ATTACK, bo));
    }

    @Test
    void eachOnCooldownModeTreatsHitsAsSet() throws IOException {
        hit(bo, DamageType.PLAYER_ATTACK, 7.0);
        // The default on-cooldown mode, BLOCK, cancels every mace hit while the cooldown runs.
        assertTrue(hit(bo, DamageType.PLAYER_ATTACK, 7.0).isCancelled());

        configure("on-cooldown: BLOCK", "on-cooldown: BLOCK_SMASH");
        assertTrue(hit(bo, DamageType.MACE_SMASH, 20.0).isCancelled());
        // The recorded hotbar ticks are cleared so the next check sees only a fresh restart.
        alex.cooldowns.clear();
        assertFalse(hit(bo, DamageType.PLAYER_ATTACK, 7.0).isCancelled());
        assertEquals(200, alex.cooldowns.get(Material.MACE), "a let-through hit restarts it");

        configure("on-cooldown: BLOCK_SMASH", "on-cooldown: NO_SMASH_BONUS");
        // NO_SMASH_BONUS lets the smash through but cuts 20 down to 7.0. A 5.0 hit is already
        // below that and stays unchanged.
        EntityDamageByEntityEvent smash = hit(bo, DamageType.MACE_SMASH, 20.0);
        assertFalse(smash.isCancelled());
        assertEquals(7.0, smash.getDamage());
        assertEquals(5.0, hit(bo, DamageType.MACE_SMASH, 5.0).getDamage());
    }

    @Test
    void refusedHitsPlayTheSoundAndSendARateLimitedNotice() throws IOException {
        // With a 50 ms interval, the two refused hits after the first each play the deny sound but
        // send only one chat notice. The 60 ms sleeps then open the window again.
        configure("notify-interval-millis: 1000", "notify-interval-millis: 50");
        hit(bo, DamageType.PLAYER_ATTACK, 7.0);
        hit(bo, DamageType.PLAYER_ATTACK, 7.0);
        hit(bo, DamageType.PLAYER_ATTACK, 7.0);
        assertEquals(List.of(Sound.BLOCK_DISPENSER_FAIL, Sound.BLOCK_DISPENSER_FAIL), alex.sounds);
        assertEquals(1, alex.chat.size());
        assertTrue(plain(alex.chat.get(0))
                .matches("Your mace is on cooldown for (9\\.9|10\\.0)s\\."));

        sleep(60);
        configure("notify: CHAT", "notify: ACTIONBAR");
        hit(bo, DamageType.PLAYER_ATTACK, 7.0);
        assertEquals(1, alex.actionBar.size());
        sleep(60);
        configure("notify: ACTIONBAR", "notify: NONE");
        hit(bo, DamageType.PLAYER_ATTACK, 7.0);
        // NONE still plays the deny sound, giving 4 sounds from the refused hits at 346, 347, 355
        // and 359, but sends no chat or action bar notice.
        assertEquals(List.of(1, 1, 4),
                List.of(alex.chat.size(), alex.actionBar.size(), alex.sounds.size()));
    }

    @Test
    void tickShowsTheCountdownAndDropsFinishedCooldowns() throws IOException {
        hit(bo, DamageType.PLAYER_ATTACK, 7.0);
        // The timer runs every 2 ticks after a 2-tick delay, so two server ticks give one
        // countdown refresh. Replacing 9.9s allows for time already passed.
        server.tick();
        server.tick();
        assertEquals(List.of("Mace |||||||||||||||||||| 10.0s"), alex.actionBar.stream()
                .map(ServerHarness::plain).map(text -> text.replace("9.9s", "10.0s")).toList());
        assertTrue(bo.actionBar.isEmpty());

        // 0.05 s is 50 ms, so after the 60 ms sleep Bo's cooldown has ended and gets no bar.
        // Alex's 10 s cooldown, started before the reload, still gets a second bar.
        configure("seconds: 10", "seconds: 0.05");
        plugin.cooldowns().start(bo);
        sleep(60);
        server.tick();
        server.tick();
        assertTrue(bo.actionBar.isEmpty());
        assertEquals(2, alex.actionBar.size());
    }

    @Test
    void rejoinRestoresTheHotbarBarAndDeathClearsTheCooldown() throws IOException {
        hit(bo, DamageType.PLAYER_ATTACK, 7.0);
        server.quit(alex);
        // The recorded ticks are cleared so the check shows that rejoining sets the hotbar bar
        // again. A value above 190 allows for elapsed time.
        alex.cooldowns.clear();
        server.join(alex);
        assertTrue(alex.cooldowns.get(Material.MACE) > 190);

        // By default a death ends the cooldown and resets the hotbar bar to 0.
        server.callEvent(new PlayerDeathEvent(alex));
        assertFalse(plugin.cooldowns().isOnCooldown(alex));
        assertEquals(0, alex.cooldowns.get(Material.MACE));

        configure("reset-on-death: true", "reset-on-death: false");
        hit(bo, DamageType.PLAYER_ATTACK, 7.0);
        server.callEvent(new PlayerDeathEvent(alex));
        assertTrue(plugin.cooldowns().isOnCooldown(alex));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than letting a shortened sleep pass unnoticed.
            throw new AssertionError(e);
        }
    }
}
