/**
 * A small byte list. SaveManager's soundQueue holds the sounds to play this frame; an
 * actor's animation frame is one too, whose data, when it has any, are an attack's pattern,
 * damage and source.
 */
public final class ScoreTable {
    public byte count;
    /**
     * Fixed at 16 bytes; add casts to byte, so 200 reads back as -56, and clear only resets count.
     */
    public byte[] data = new byte[16];

    /** A value past the capacity is dropped. */
    public final void add(int value) {
        if (count < data.length) data[count++] = (byte) value;
    }

    public final void clear() {
        count = 0;
    }
}
