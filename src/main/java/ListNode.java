/**
 * A node of the depth-sorted draw list (SortedNodeList), placed in half cells: x = gridX*2 +
 * subX/4, y = gridY*2 + subY/2. The list sorts on the prev* position, the last one settled.
 */
public abstract class ListNode {
    /**
     * Set by the list that holds the node; null at the ends, which is where the walks in
     * GameHost.draw stop.
     */
    public ListNode next, prev;
    public byte gridX, gridY, subX, subY;
    public byte prevGridX, prevGridY, prevSubX, prevSubY;
    public byte dir;

    public abstract void render();
}
