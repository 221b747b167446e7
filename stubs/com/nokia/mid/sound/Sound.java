// Stand-in for the phone's Nokia sound API (com.nokia.mid.sound.Sound), a tone player on the
// device that no registry serves. Plays nothing: it only lets the game's calls run.
package com.nokia.mid.sound;

public class Sound {

    public Sound(byte[] data, int type) {
    }

    public void play(int loops) {
    }
}
