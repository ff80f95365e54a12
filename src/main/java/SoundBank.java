/**
 * The game's sounds and its 256 flags. Every sound goes through SaveManager's queue, so the
 * Options switch governs all of them.
 */
public final class SoundBank {
    public boolean musicOn, sfxOn;
    public byte volume, soundLevel;
    /**
     * Indexed by the short flag number; anything outside 0..255 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final boolean[] flags = new boolean[256];

    public final void play(byte sound) {
        Engine.engine.store.queueSound(sound);
    }

    public final void play(byte sound, byte source) {
        play(sound);
    }

    public final void stop() {
        // Empties only this frame's queue; tones Engine.frame has already played are past.
        Engine.engine.store.clearSounds();
    }

    public final boolean isFlagSet(short flag) {
        return flags[flag];
    }

    public final void setFlag(short flag, boolean set) {
        flags[flag] = set;
    }
}
