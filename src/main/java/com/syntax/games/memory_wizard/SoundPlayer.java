/*
 * Loads every sound into one SoundPool at construction and keeps the returned ids in SoundEffect
 * order. play looks up an effect's id by its ordinal, so a new effect needs its resource at the
 * same index.
 */
package com.syntax.games.memory_wizard;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays the game's short sound effects, one res/raw sound each.
 */
public class SoundPlayer {
    public enum SoundEffect {BUTTON_CLICK, SYMBOL_DISPLAYED, CORRECT_SYMBOL_DRAWN, LEVEL_UP, GAME_OVER}

    // In the order of SoundEffect.
    private static final int[] SOUND_RESOURCES = {
            R.raw.button_click,
            R.raw.symbol_displayed,
            R.raw.correct_symbol_drawn,
            R.raw.level_up,
            R.raw.game_over
    };
    private final SoundPool soundPool;
    private final int[] soundIds = new int[SOUND_RESOURCES.length];

    public SoundPlayer(Context context) {
        // Allowing as many streams as there are sounds lets all of them overlap; 0 is the default
        // source quality.
        soundPool = new SoundPool(SOUND_RESOURCES.length, AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < SOUND_RESOURCES.length; i++) {
            soundIds[i] = soundPool.load(context, SOUND_RESOURCES[i], 1);
        }
    }

    public void play(SoundEffect effect) {
        // SoundPool loads asynchronously, so a play issued before loading finishes may make no
        // sound. The arguments are full left and right volume, priority 1, no loop and normal
        // rate.
        soundPool.play(soundIds[effect.ordinal()], 1, 1, 1, 0, 1);
    }
}
