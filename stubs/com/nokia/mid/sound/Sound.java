/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves.
 * Only what VelmeRio calls. The WAV bytes are handed on to the MIDP media API; where the host has
 * no audio line the failure is printed and the sound stays stopped.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {
    public static final int FORMAT_WAV = 5;

    private Player player;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    /** Replaces the sound; the game calls this again right after the constructor. */
    public void init(byte[] data, int type) {
        try {
            if (player != null) {
                player.close();
            }
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
        } catch (Exception e) {
            System.out.println("Sound: " + e);
            player = null;
        }
    }

    /** 0 while playing, 1 otherwise. */
    public int getState() {
        return player != null && player.getState() == Player.STARTED ? 0 : 1;
    }

    public void play(int loop) {
        if (player == null) {
            return;
        }
        try {
            player.setLoopCount(loop);
            player.start();
        } catch (Exception e) {
            System.out.println("Sound: " + e);
        }
    }
}
