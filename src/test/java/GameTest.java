/*
 * Builds a new game through Phone and checks, against the fixed map and enemy table, how actors
 * are set up. It covers how they turn, see, chase, take damage and return, and how the player
 * moves and scores. Level's geometry and SortedNodeList are also tested on their own. The seeded
 * GameMain.random makes any run that draws from it repeat exactly, so frame counts such as the
 * respawn's hold.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The scene that New game builds, and the rules of PlayerController that it runs on. */
public class GameTest {
    /**
     * The codes these tests send; GameHost.update maps them through getGameAction.
     */
    private static final int UP = -1, RIGHT = -4, FIRE = -5;
    private PlayerController player;

    @Before
    public void boot() throws Exception {
        Phone.start();
        Phone.newGame();
        GameMain.instance.random = new Random(7);
        player = Engine.game.player;
    }

    @Test
    public void spawnConfiguresEachLevelAndVariantAndItsAttackReach() throws Exception {
        // health, sightRange, moveDelay, defaultCooldown, attackRadius per enemy
        int[][] expected = { { 3, 10, 4, 6, 2 }, { 4, 8, 4, 6, 4 }, { 4, 8, 4, 6, 6 }, { 8, 14, 2, 5, 7 } };
        // Enemy i + 1 follows ENEMIES row i; the last row is the level-3 one, hence its larger
        // values.
        for (int i = 0; i < 4; i++) {
            PlayerController enemy = Phone.actor(i + 1);
            assertEquals(expected[i][0], enemy.health);
            assertEquals(expected[i][1], enemy.sightRange);
            assertEquals(expected[i][2], enemy.moveDelay);
            assertEquals(expected[i][3], enemy.defaultCooldown);
            assertEquals(expected[i][4], enemy.attackRadius);
            assertEquals(11, enemy.animState);
            assertEquals(2, enemy.respawnsLeft);
        }
        // 40 is the full health that GameHost.draw's bar is scaled to.
        assertEquals(40, player.health);
        assertEquals(0, player.variant);
    }

    @Test
    public void aPendingGroupStartsWithoutTakingHealth() throws Exception {
        PlayerController enemy = Phone.actor(1);
        // Enemy 1's full health is 3, so an unchanged 3 shows the group change took no health.
        enemy.nextState = 3;
        enemy.tickMovement();
        assertEquals(3, enemy.group);
        assertEquals(0, enemy.slotIndex);
        assertEquals(3, enemy.health);
    }

    @Test
    public void holdingTurnsInOrderAndReversesWhenBlocked() throws Exception {
        PlayerController enemy = Phone.actor(1);
        enemy.hitTest(player.gridX, player.gridY, player.subX, player.subY, false);
        enemy.dir = 0;
        enemy.waitTimer = 0;
        enemy.updateHold();
        assertEquals(1, enemy.dir);
        assertEquals(15, enemy.waitTimer);
        // From (1, 1) the turn to 1 would face the corner wall: the sense flips, 0 turns to 2.
        Phone.put(enemy, 1, 1);
        enemy.hitTest(player.gridX, player.gridY, player.subX, player.subY, false);
        enemy.dir = 0;
        enemy.waitTimer = 0;
        enemy.updateHold();
        assertFalse(enemy.clockwise);
        assertEquals(2, enemy.dir);
    }

    @Test
    public void theBestDirectionLeadsToTheTargetAvoidingWallsAndTheWayBack() throws Exception {
        PlayerController enemy = Phone.actor(2);
        // (6, 9, 4, 2) is half cell (13, 19), straight along direction 2 from (9, 15).
        Phone.put(enemy, 9, 15);
        enemy.hitTest((byte) 6, (byte) 9, (byte) 4, (byte) 2, false);
        enemy.lastDirection = -1;
        assertEquals(2, enemy.pickBestDirection());
        enemy.lastDirection = 2;
        assertTrue(enemy.pickBestDirection() != 2);
        // From (8, 18) toward (5, 15) the way 1 is the wall block at (6..7, 16..17).
        Phone.put(enemy, 8, 18);
        // (2, 7, 4, 2) is half cell (5, 15); direction 0 steps to (7, 19), open floor.
        enemy.hitTest((byte) 2, (byte) 7, (byte) 4, (byte) 2, false);
        enemy.lastDirection = -1;
        assertEquals(0, enemy.pickBestDirection());
    }

    @Test
    public void theSightBoxLiesAheadAndWidensAtTheEdge() throws Exception {
        PlayerController enemy = Phone.actor(1);
        enemy.dir = 0;
        // Set directly, since seesTarget reads cellX/cellY and targetX/targetY as they stand.
        enemy.cellX = 12;
        enemy.cellY = 4;
        // Each true and false pair brackets one edge of the box by a single half cell.
        assertTrue(sees(enemy, 2, 16));
        assertTrue(sees(enemy, 14, 4));
        assertFalse(sees(enemy, 15, 4));
        assertFalse(sees(enemy, 6, 3));
        enemy.cellX = 3;
        assertTrue(sees(enemy, 19, 4));
        assertFalse(sees(enemy, 20, 4));
        enemy.dir = 3;
        assertTrue(sees(enemy, 3, 0));
        assertFalse(sees(enemy, 2, 0));
    }

    private static boolean sees(PlayerController enemy, int x, int y) {
        enemy.targetX = (byte) x;
        enemy.targetY = (byte) y;
        return enemy.seesTarget();
    }

    @Test
    public void damageHurtsUntilTheFourthHitThenTurnsInvulnerable() throws Exception {
        PlayerController enemy = Phone.actor(4);
        // Enemy 4 is the level-3 one with health 8; 8 - 2 - 1 - 1 - 1 leaves 3.
        enemy.takeDamage(2, (byte) 0);
        assertEquals(7, enemy.animState);
        assertEquals(2, enemy.nextState);
        assertEquals(1, enemy.lifeCounter);
        enemy.takeDamage(1, (byte) 0);
        enemy.takeDamage(1, (byte) 0);
        // Set by hand before the fourth hit, which must keep it.
        enemy.animState = 8;
        enemy.takeDamage(1, (byte) 0);
        assertEquals(8, enemy.animState);
        assertEquals(30, enemy.invulnTimer);
        assertEquals(0, enemy.lifeCounter);
        assertTrue(enemy.needsRedirect);
        assertEquals(3, enemy.health);
        // 12 is the state a beaten enemy leaves in (see the respawn test), and a hit there takes
        // nothing.
        enemy.animState = 12;
        enemy.takeDamage(1, (byte) 0);
        assertEquals(3, enemy.health);
    }

    @Test
    public void aBeatenEnemyBlinksLeavesAndReturnsWhileItHasRespawns() throws Exception {
        PlayerController enemy = Phone.actor(1);
        // 3 is enemy 1's full health, so this one hit beats it.
        enemy.takeDamage(3, (byte) 0);
        int frames = 0;
        while (enemy.active && frames++ < 100) Phone.frames(1);
        assertEquals(12, enemy.animState);
        assertFalse(inList(enemy));
        assertFalse(Engine.game.map.held[enemy.gridY * 2 + enemy.subY / 2][enemy.gridX * 2 + enemy.subX / 4]);
        // The frame that took it out made the first inactive call; the 172nd brings it back.
        Phone.frames(170);
        assertFalse(enemy.active);
        Phone.frames(1);
        assertTrue(enemy.active);
        assertTrue(inList(enemy));
        assertEquals(3, enemy.health);
        assertEquals(1, enemy.respawnsLeft);
        // With no respawns left, the same defeat keeps it out for 400 frames.
        enemy.respawnsLeft = 0;
        enemy.takeDamage(3, (byte) 0);
        Phone.frames(400);
        assertFalse(enemy.active);
    }

    private static boolean inList(ListNode target) {
        for (ListNode node = Engine.game.list.head; node != null; node = node.next) if (node == target) return true;
        return false;
    }

    @Test
    public void thePlayerStepsWhereTheTilesAllowAndItsAttackScores() throws Exception {
        Phone.keys(new int[] { UP });
        // UP is direction 3, (+1, -1), so the player goes from (3, 21) to (4, 20).
        assertEquals(4, player.gridX * 2 + player.subX / 4);
        assertEquals(20, player.gridY * 2 + player.subY / 2);
        // Toward the bottom-right wall at (x, 23) the way is shut after two steps.
        Phone.keys(new int[] { RIGHT, RIGHT, RIGHT });
        // RIGHT is direction 2: (5, 21), then (6, 22), and (7, 23) is the border wall, so y stops
        // at 22.
        assertEquals(22, player.gridY * 2 + player.subY / 2);
        PlayerController enemy = Phone.actor(2);
        Phone.put(enemy, 8, 20);
        Phone.put(player, 6, 22);
        // Pattern 3 along direction 3 from (6, 22) reaches (7, 21), (8, 20), (9, 19) and (10, 18);
        // the enemy at (8, 20) is the second point.
        player.dir = 3;
        Phone.keys(new int[] { FIRE });
        Phone.frames(3);
        // Enemy 2 starts at 4 health, so one hit of 1 leaves 3 and scores 1.
        assertEquals(3, enemy.health);
        assertEquals(1, Engine.engine.store.score);
        assertEquals(7, enemy.animState);
    }

    @Test
    public void anEnemySeesTheNearbyPlayerChasesItAndItsAttackTakesHealth() throws Exception {
        PlayerController enemy = Phone.actor(2);
        // Frees the half cell the enemy held, so that spot reads as floor again once it is moved.
        Engine.game.map.held[enemy.prevGridY * 2 + enemy.prevSubY / 2][enemy.prevGridX * 2 + enemy.prevSubX / 4] = false;
        Phone.put(enemy, 9, 15);
        enemy.dir = 0;
        boolean chased = false;
        // Stops at the first hit; enemy 2's damage of 1 takes health from 40 to 39.
        for (int i = 0; i < 400 && player.health == 40; i++) {
            Phone.frames(1);
            chased |= enemy.chasing;
        }
        assertTrue(chased);
        assertEquals(39, player.health);
    }

    @Test
    public void theListDrawsLowerNodesLater() throws Exception {
        Phone.keys(new int[] { UP, UP, UP, UP, UP });
        // 300 frames let the actors move and the list be repositioned many times before the order
        // is checked.
        Phone.frames(300);
        int last = -1;
        for (ListNode node = Engine.game.list.head; node != null; node = node.next) {
            // The key is the settled y in half cells, which the list sorts on; equal keys may sit
            // side by side.
            int key = node.prevGridY * 2 + node.prevSubY / 2;
            assertTrue(key >= last);
            last = key;
        }
    }

    @Test
    public void geometryStepsDiagonallyAndAttacksReachAlongTheirDirection() {
        Level map = Engine.game.map;
        // Direction 0 steps (-1, +1), giving 5 - 2 = 3 and 5 + 2 = 7; direction 3 steps (+1, -1).
        assertEquals(3, map.stepX((byte) 0, (byte) 5, (byte) 2));
        assertEquals(7, map.stepY((byte) 0, (byte) 5, (byte) 2));
        assertEquals(7, map.stepX((byte) 3, (byte) 5, (byte) 2));
        assertEquals(3, map.stepY((byte) 3, (byte) 5, (byte) 2));
        assertTrue(map.rectContains((byte) 2, (byte) 2, (byte) 3, (byte) 3, (byte) 4, (byte) 2));
        assertFalse(map.rectContains((byte) 2, (byte) 2, (byte) 3, (byte) 3, (byte) 5, (byte) 2));
        byte[] reach = { 2, 2, 2, 4, 6, 6, 7 };
        for (byte p = 0; p < reach.length; p++) {
            // Along direction 2 the reach's last point (10 + r, 10 + r) is hit, and one step
            // further is not.
            assertTrue(map.patternHits(p, (byte) 10, (byte) 10, (byte) 2, (byte) (10 + reach[p]), (byte) (10 + reach[p])));
            assertFalse(map.patternHits(p, (byte) 10, (byte) 10, (byte) 2, (byte) (11 + reach[p]), (byte) (11 + reach[p])));
        }
        assertFalse(map.patternHits((byte) 2, (byte) 10, (byte) 10, (byte) 2, (byte) 11, (byte) 9));
        // Grid -1 with sub 4 is half cell x = -1, off the map, so WALL.
        assertEquals(1, map.tileAt((byte) -1, (byte) 3, (byte) 4, (byte) 0, (byte) 1));
        // (2, 6, 0, 0) is half cell (4, 12), in the row of 8s.
        assertEquals(8, map.tileAt((byte) 2, (byte) 6, (byte) 0, (byte) 0, (byte) 1));
        // From half cell (1, 1), direction 1 steps to (0, 0), the border corner.
        assertEquals(1, map.tileToward((byte) 1, (byte) 0, (byte) 0, (byte) 4, (byte) 2, (byte) 1));
        // The player holds the floor it stands on.
        assertEquals(1, map.tileAt(player.gridX, player.gridY, player.subX, player.subY, (byte) 1));
    }

    @Test
    public void theSortedListKeepsOrderAndCounts() {
        SortedNodeList list = new SortedNodeList(), other = new SortedNodeList();
        Sprite a = new Sprite(), b = new Sprite(), c = new Sprite(), d = new Sprite();
        // The keys are the half-cell y values: b 2, a and c 4, d 9.
        Phone.put(a, 0, 4);
        Phone.put(b, 0, 2);
        Phone.put(c, 0, 4);
        Phone.put(d, 0, 9);
        list.insert(a);
        list.insert(b);
        list.reposition(b);
        list.insert(c);
        list.reposition(c);
        list.insert(d);
        // Equal keys keep arrival order: c, repositioned after a, sits behind it.
        assertEquals("" + b + a + c + d, order(list));
        Phone.put(b, 0, 4);
        list.reposition(b);
        // Moved to key 4, b goes behind both a and c, after the equal keys already there.
        assertEquals("" + a + c + b + d, order(list));
        assertTrue(list.transferTo(other, a));
        list.removeNode(b);
        assertTrue(list.transferTo(other, d));
        assertEquals("" + c, order(list));
        assertEquals(1, list.count);
        assertEquals(2, other.count);
        assertEquals("" + a + d, order(other));
        // Once transferred, a is no longer in list, so removeNode returns null and transferTo
        // false.
        assertNull(list.removeNode(a));
        assertFalse(list.transferTo(other, a));
    }

    private static String order(SortedNodeList list) {
        String text = "";
        for (ListNode node = list.head; node != null; node = node.next) text += node;
        String back = "";
        // The backward walk checks that the prev links mirror the next links.
        for (ListNode node = list.tail; node != null; node = node.prev) back = node + back;
        assertEquals(text, back);
        return text;
    }
}
