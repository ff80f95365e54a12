/**
 * The scene's one small map and its geometry. Positions are in half cells: x = gridX*2 + subX/4,
 * y = gridY*2 + subY/2. Directions step diagonally: 0 (-1,+1), 1 (-1,-1), 2 (+1,+1), 3 (+1,-1).
 * Tile codes 0, 3 and 8 are walkable; a half cell an actor holds, and any place off the map,
 * answers as a wall.
 */
public final class Level {
    /**
     * CELL is the pixel size of one map character, which is one half cell; TOP leaves 14 pixels
     * above the map for the score and health bar that GameHost.draw puts there.
     */
    public static final int CELL = 8, TOP = 14;
    private static final byte WALL = 1;
    /** How far each attack pattern reaches along its direction, in half cells. */
    private static final byte[] REACH = { 2, 2, 2, 4, 6, 6, 7 };
    /**
     * Each character is one half cell, read as MAP[y].charAt(x); the border of 1s walls in the
     * 22-by-24 area.
     */
    private static final String[] MAP = {
        "1111111111111111111111",
        "1000000000000000000001",
        "1000000000000000000001",
        "1003330000000000000001",
        "1003330000000000000001",
        "1000000000000000000001",
        "1000000000110000000001",
        "1000000000110000000001",
        "1000000000000000000001",
        "1000000000000000000001",
        "1011000000000000001101",
        "1011000000000000001101",
        "1888888888888888888881",
        "1000000000000000000001",
        "1000000000000011000001",
        "1000000000000011000001",
        "1000001100000000000001",
        "1000001100000000000001",
        "1000000000003333000001",
        "1000000000003333000001",
        "1000000000003333000001",
        "1000000000000000000001",
        "1000000000000000000001",
        "1111111111111111111111" };
    public Sprite[] sprites;
    /**
     * Same shape as MAP; a true cell reads as a wall in tileAt, which is how actors block each
     * other.
     */
    public boolean[][] held = new boolean[MAP.length][MAP[0].length()];

    public Level(int spriteCount) {
        sprites = new Sprite[spriteCount];
        for (int i = 0; i < spriteCount; i++) sprites[i] = new Sprite();
    }

    public final byte stepX(byte dir, byte x, byte n) {
        // Directions 0 and 1 go left and 2 and 3 go right, while stepY sends even ones down;
        // stepX(0, 5, 2) is 3.
        return (byte) (dir < 2 ? x - n : x + n);
    }

    public final byte stepY(byte dir, byte y, byte n) {
        return (byte) ((dir & 1) == 0 ? y + n : y - n);
    }

    public final boolean rectContains(byte x, byte y, byte w, byte h, byte tx, byte ty) {
        // Half-open: a 3-wide box at 2 holds 2, 3 and 4 but not 5.
        return x <= tx && tx < x + w && y <= ty && ty < y + h;
    }

    /** Whether attack pattern from (x, y) facing dir reaches (tx, ty); an unknown pattern reaches nothing. */
    public final boolean patternHits(byte pattern, byte x, byte y, byte dir, byte tx, byte ty) {
        for (byte n = 1; pattern >= 0 && pattern < REACH.length && n <= REACH[pattern]; n++) {
            // Only points on the diagonal count: pattern 3 from (10, 10) along 2 hits (11, 11)
            // through (14, 14), never (11, 9).
            if (stepX(dir, x, n) == tx && stepY(dir, y, n) == ty) return true;
        }
        return false;
    }

    /** The map has one layer of codes, whatever layer is asked for. */
    public final byte tileAt(byte gx, byte gy, byte sx, byte sy, byte layer) {
        int x = gx * 2 + sx / 4, y = gy * 2 + sy / 2;
        // The bound checks come before the array reads, so off-map and held cells both answer WALL
        // without an exception.
        if (x < 0 || y < 0 || y >= MAP.length || x >= MAP[y].length() || held[y][x]) return WALL;
        return (byte) (MAP[y].charAt(x) - '0');
    }

    public final byte tileToward(byte layer, byte gx, byte gy, byte sx, byte sy, byte dir) {
        byte x = stepX(dir, (byte) (gx * 2 + sx / 4), (byte) 1), y = stepY(dir, (byte) (gy * 2 + sy / 2), (byte) 1);
        // Split back into grid and sub form because tileAt rebuilds the half cell; x = -1 gives
        // gridX -1 and subX 4, which tileAt turns back into -1 and rejects.
        return tileAt((byte) (x >> 1), (byte) (y >> 1), (byte) ((x & 1) * 4), (byte) ((y & 1) * 2), layer);
    }

    public final void draw() {
        for (byte y = 0; y < MAP.length; y++) {
            for (byte x = 0; x < MAP[y].length(); x++) {
                char c = MAP[y].charAt(x);
                Engine.engine.graphics.setColor(c == '1' ? 0x5A4632 : c == '3' ? 0x2E6B2E : c == '8' ? 0x8C7A52 : 0x3C5A3C);
                Engine.engine.graphics.fillRect(x * CELL, TOP + y * CELL, CELL, CELL);
            }
        }
    }

    /** The screen point a half cell's node stands on: the middle of its bottom edge. */
    public static int screenX(int x) {
        // Half cell 3 maps to x 28, and row 21 maps to y 14 + 168 + 8 = 190.
        return x * CELL + CELL / 2;
    }

    public static int screenY(int y) {
        return TOP + y * CELL + CELL;
    }
}
