/** A direction that PlayerController.pickBestDirection weighs by its squared distance to the target. */
public final class Candidate {
    /**
     * Squared keeps the compare in integers: dx 3 and dy 4 give 25.
     */
    public int distSq;
    public byte dir;
}
