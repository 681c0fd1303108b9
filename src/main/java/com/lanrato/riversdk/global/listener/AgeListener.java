package com.lanrato.riversdk.global.listener;

/**
 * Told whether the user meets the game's age rating.
 */
public interface AgeListener {
    void satifyRequiredAge();

    void underRequiredAge();
}
