/*
 * Gives each scene actor a place on the diagonal half-cell map, a strip of animation frames per
 * group, and holds on the map's held grid. Each tick runs through advanceMove: while moveStep
 * lasts it takes one half-cell step, then moves to the next frame, and calls chooseAction once it
 * passes the last frame. updateRespawn then frees the hold on the last settled position, holds the
 * new one and reorders the draw list. The map and the list therefore follow the actor once per
 * tick.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A moving, animated node of the scene; PlayerController's base. slots holds, per group (0
 * idle, 1 walk, 2 hurt, 3 attack), its frames, one frame a tick. A frame with data carries an
 * attack: pattern, damage, source. An actor holds the half cell it stands on.
 */
public abstract class Actor extends ListNode {
    /**
     * FRAMES is also each group's length, so a group always lasts four ticks before chooseAction
     * runs.
     */
    public static final int FRAMES = 4;
    public boolean active = true;
    public byte health;
    public byte level;
    /**
     * The constructor makes every ScoreTable, so no frame is ever null; an empty one carries no
     * attack.
     */
    public ScoreTable[][] slots = new ScoreTable[4][FRAMES];
    public byte group;
    /**
     * -1 means the group has not shown its first frame yet; GameHost.strike skips a negative
     * index.
     */
    public byte slotIndex = -1;
    /**
     * -1 is no pending group; GameHost sets 3 here to ask for an attack.
     */
    public byte nextState = -1;
    public int tickCounter;
    public byte moveStep, nextSpeed;
    public byte cellX, cellY, targetX, targetY;
    public byte hitSource;

    public Actor() {
        for (int g = 0; g < slots.length; g++)
            for (int f = 0; f < FRAMES; f++) slots[g][f] = new ScoreTable();
    }

    /** Called when the last frame of the group ends. */
    public abstract void chooseAction();

    /**
     * Writes health itself; group changes go through changePhase instead.
     */
    public final void setState(int n) {
        health = (byte) n;
    }

    public final void applyDamage(int n) {
        health -= n;
    }

    /** Starts group g with nothing pending; its first frame shows from the next advance. */
    public final void changePhase(byte g) {
        group = g;
        slotIndex = -1;
        nextState = -1;
    }

    public final void setDirection(byte d) {
        dir = d;
    }

    /** The direction from (cx, cy) toward (tx, ty); on the same half cell the facing stays. */
    public final byte directionTo(byte cx, byte cy, byte tx, byte ty) {
        if (cx == tx && cy == ty) return dir;
        // From (5, 5) to (8, 3), x grows so 2, and y shrinks so +1, giving 3, the (+1, -1) step; a
        // target with tx == cx gets 0 or 1, a leftward facing.
        return (byte) ((tx > cx ? 2 : 0) + (ty < cy ? 1 : 0));
    }

    /** Own half cell into cellX/cellY, the given one into targetX/targetY. */
    public final void hitTest(byte gx, byte gy, byte sx, byte sy, boolean flag) {
        // After moveTo, subX is 0 or 4 and subY is 0 or 2, so gridX 3 with subX 4 gives half cell
        // 7.
        cellX = (byte) (gridX * 2 + subX / 4);
        cellY = (byte) (gridY * 2 + subY / 2);
        targetX = (byte) (gx * 2 + sx / 4);
        targetY = (byte) (gy * 2 + sy / 2);
    }

    /**
     * One half cell along dir while moveStep is above zero, then the next frame. PlayerController
     * skips this in its dying state, which holds the frame it stopped on.
     */
    public final void advanceMove() {
        if (moveStep > 0) {
            // moveTo makes no wall check; GameHost sets the player's moveStep only after canMoveTo
            // allows the step.
            moveTo(Engine.game.map.stepX(dir, (byte) (gridX * 2 + subX / 4), (byte) 1), Engine.game.map.stepY(dir, (byte) (gridY * 2 + subY / 2), (byte) 1));
            moveStep--;
        }
        // The frame advances after the step, so both land on the same tick; from -1 the first call
        // shows frame 0, and the fifth call reaches FRAMES.
        if (++slotIndex >= slots[group].length) chooseAction();
    }

    /** Puts the actor on half cell (x, y). */
    public final void moveTo(int x, int y) {
        // For example, x 7 gives gridX 3 and subX 4, and y 21 gives gridY 10 and subY 2; hitTest
        // and the others invert this.
        gridX = (byte) (x >> 1);
        subX = (byte) ((x & 1) * 4);
        gridY = (byte) (y >> 1);
        subY = (byte) ((y & 1) * 2);
    }

    /** Sets (hold) or frees the hold on the half cell at the position. */
    public final void releaseCells(byte gx, byte gy, byte sx, byte sy, boolean hold) {
        // held is indexed [y][x]; a position off the map throws instead of being ignored.
        Engine.game.map.held[gy * 2 + sy / 2][gx * 2 + sx / 4] = hold;
    }

    /** The same for the half cell one step from the position along d. */
    public final void releaseCells(byte gx, byte gy, byte sx, byte sy, byte d, boolean hold) {
        Engine.game.map.held[Engine.game.map.stepY(d, (byte) (gy * 2 + sy / 2), (byte) 1)][Engine.game.map.stepX(d, (byte) (gx * 2 + sx / 4), (byte) 1)] = hold;
    }

    /** Hidden, the actor is inactive, holds no half cell and leaves the draw list; addEntity brings it back. */
    public final void setHidden(boolean shown) {
        active = shown;
        // Uses the current position, which matches the settled one only once updateRespawn has
        // run.
        releaseCells(gridX, gridY, subX, subY, shown);
        if (!shown) Engine.game.list.removeNode(this);
    }

    /** Settles the position the actor moved to: the hold moves with it and the draw order follows. */
    public void updateRespawn() {
        // Freeing the old hold before taking the new one matters when the actor has not moved:
        // both are the same half cell, and the reverse order would leave it free.
        releaseCells(prevGridX, prevGridY, prevSubX, prevSubY, false);
        prevGridX = gridX;
        prevGridY = gridY;
        prevSubX = subX;
        prevSubY = subY;
        releaseCells(gridX, gridY, subX, subY, true);
        Engine.game.list.reposition(this);
    }

    /** A body standing on its half cell: blue for the player, white while hurt, a line while attacking. */
    public void render() {
        Graphics g = Engine.engine.graphics;
        int x = Level.screenX(gridX * 2 + subX / 4), y = Level.screenY(gridY * 2 + subY / 2);
        // White for the hurt group wins over the player's blue.
        g.setColor(group == 2 ? 0xFFFFFF : this == Engine.game.player ? 0x3C8CFF : level == 3 ? 0xC040C0 : 0xE05030);
        g.fillRoundRect(x - 4, y - 14, 9, 14, 6, 6);
        if (group == 3) {
            g.setColor(0xFFE000);
            // A dir below 2 points left and an even dir points down, as in Level's steps; dir 3
            // draws to (x + 10, y - 12).
            g.drawLine(x, y - 7, x + (dir < 2 ? -10 : 10), y - 7 + ((dir & 1) == 0 ? 5 : -5));
        }
    }
}
