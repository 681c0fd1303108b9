/*
 * Stand-in for the engine's native-library bootstrap (part of the Unity host, not rebuilt): the
 * real one loads the game's native libraries from the files dir before the player starts; this one
 * only keeps the dir it was given.
 */
package io.github.noodle1983;

public class Boostrap {
    public static String nativeLibDir;

    public static void InitNativeLibBeforeUnityPlay(String filesDir) {
        nativeLibDir = filesDir;
    }
}
