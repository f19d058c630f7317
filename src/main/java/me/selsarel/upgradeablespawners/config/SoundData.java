/*
 * Holds a sound with the volume and pitch passed to Player.playSound; the no-argument constructor
 * leaves sound null and both floats 0.
 */
package me.selsarel.upgradeablespawners.config;

import org.bukkit.Sound;

public class SoundData {
    public Sound sound;
    public float volume;
    public float pitch;
    private static int defaultLimit = 16;

    public SoundData(Sound sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public SoundData() {
    }

}
