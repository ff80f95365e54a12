/*
 * Draws an actor's shadow in the depth-sorted list, at the position GameHost.update settles after
 * each tick and facing the dir it copies there.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An actor's shadow, drawn under it at its settled position, with a mark toward its facing. A
 * prev position of all zeros (removeFromScene's) is no place on the map: nothing is drawn then.
 */
public final class Sprite extends ListNode {

    public final void render() {
        // Half cell (0, 0) is a wall corner of the map, so the zero test does not hide a shadow on
        // open floor.
        if ((prevGridX | prevGridY | prevSubX | prevSubY) == 0) return;
        Graphics g = Engine.engine.graphics;
        int x = Level.screenX(prevGridX * 2 + prevSubX / 4), y = Level.screenY(prevGridY * 2 + prevSubY / 2);
        g.setColor(0x202020);
        g.fillArc(x - 6, y - 3, 12, 6, 0, 360);
        g.setColor(0xF0F0F0);
        g.drawLine(x, y, x + (dir < 2 ? -6 : 6), y + ((dir & 1) == 0 ? 3 : -3));
    }
}
