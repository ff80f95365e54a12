/*
 * Runs a play session: setScene(2) builds the map, the player and the four armed enemies, and
 * update then runs one tick per frame for all of them. update takes the key stored by keyPressed
 * and turns it into a move or an attack. It lets the player's attack frame strike, lets the
 * enemies act, then steps each actor and settles its hold, list place and shadow. The soft keys
 * and the player's death both hand control to MenuScreen and switch Engine to the menu state. draw
 * paints the map, the sorted list, and the score and health on top.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game scene: its level, the player and the enemies, and the depth-sorted list they are
 * drawn from. Engine.game is GameHost.instance.
 */
public final class GameHost {
    public static GameHost instance;
    /** Per enemy: half-cell x, y, level, variant, attack pattern, damage. */
    private static final byte[][] ENEMIES = { { 5, 5, 1, 1, 0, 1 }, { 15, 9, 1, 2, 3, 1 }, { 8, 10, 1, 3, 4, 2 }, { 18, 2, 3, 1, 6, 2 } };
    /** The direction each game action moves the player: UP 3, LEFT 1, RIGHT 2, DOWN 0. */
    private static final byte[] DIRECTIONS = { -1, 3, 1, -1, -1, 2, 0 };
    public PlayerController player;
    public Level map;
    public SoundBank sounds;
    public SortedNodeList list;
    public boolean cheatUnlocked;
    public byte levelIndex, stageIndex, worldIndex, flags;
    /**
     * actors[0] is always the player and the rest are the enemies in ENEMIES order; strike relies
     * on this by starting at 1.
     */
    private PlayerController[] actors;
    private int key;

    /** The player lives from start-up on: SaveManager sets its health while the menu loads. */
    public GameHost() {
        instance = this;
        sounds = new SoundBank();
        player = new PlayerController();
        // Pattern 3 reaches four half cells, with damage 1 per hit.
        arm(player, 3, 1);
    }

    /** The second frame of the attack group carries the attack; its source is the actor's tileIndex. */
    private static void arm(PlayerController actor, int pattern, int damage) {
        // The three bytes land in order, so data[0], [1] and [2] are the pattern, damage and
        // source that strike reads.
        actor.slots[3][1].add(pattern);
        actor.slots[3][1].add(damage);
        actor.slots[3][1].add(actor.tileIndex);
    }

    /** 2 builds the scene for the indices and starts play; 3 saves the progress. */
    public final void setScene(byte scene) {
        switch (scene) {
            case 2:
                list = new SortedNodeList();
                // One sprite per actor, the player included.
                map = new Level(ENEMIES.length + 1);
                actors = new PlayerController[ENEMIES.length + 1];
                actors[0] = player;
                // spawn sets health; the player keeps what saveGame or loadProgress gave it.
                byte health = player.health;
                player.spawn(levelIndex, (byte) 0);
                player.setState(health);
                player.moveTo(3, 21);
                player.syncSprite();
                for (int i = 0; i < ENEMIES.length; i++) {
                    PlayerController enemy = actors[i + 1] = new PlayerController();
                    // Set before arm, since arm records tileIndex as the attack's source.
                    enemy.tileIndex = (byte) (i + 1);
                    arm(enemy, ENEMIES[i][4], ENEMIES[i][5]);
                    enemy.spawn(ENEMIES[i][2], ENEMIES[i][3]);
                    enemy.moveTo(ENEMIES[i][0], ENEMIES[i][1]);
                    enemy.syncSprite();
                }
                // Drops any key pressed before the scene existed, so it cannot act on the first
                // tick.
                key = 0;
                break;
            case 3:
                Engine.engine.store.saveProgress(worldIndex, levelIndex, stageIndex);
                break;
        }
    }

    public final void addEntity(ListNode node) {
        list.insert(node);
        list.reposition(node);
    }

    public final void stopMusic() {
        sounds.stop();
    }

    public final void resetData() {
        Engine.engine.store.resetSaveState();
    }

    /** Keys are taken on the loop's thread, in update. */
    public final void keyPressed(int keyCode) {
        key = keyCode;
    }

    public final void update() {
        // Taken and cleared at once: a key acts on one tick only, and a second press before the
        // tick replaces the first.
        int keyCode = key;
        key = 0;
        // -6 and -7 are the soft keys (FlowTest sends -6); returning skips the actors, so nothing
        // moves on the tick that opens the pause menu.
        if (keyCode == -6 || keyCode == -7) {
            MenuScreen.instance.setNextState((byte) 6);
            Engine.engine.setState((byte) 0);
            return;
        }
        // The player moves or attacks from its walk group, not while it attacks or is hurt.
        if (keyCode != 0 && player.group == 1 && player.moveStep == 0) {
            // Key 53, the 5 key, counts as fire whatever game action the phone maps it to.
            int action = keyCode == 53 ? Canvas.FIRE : Engine.engine.getGameAction(keyCode);
            if (action == Canvas.FIRE) {
                player.nextState = 3;
            } else if (action < DIRECTIONS.length && DIRECTIONS[action] != -1) {
                player.setDirection(DIRECTIONS[action]);
                // UP gives direction 3, so from (3, 21) the player heads for (4, 20).
                if (player.canMoveTo(player.dir)) player.moveStep = player.speedStep;
            }
        }
        for (int i = 0; i < actors.length; i++) {
            PlayerController actor = actors[i];
            // The player gets strike instead of an AI update; it runs before tickMovement, so it
            // sees the frame the previous tick showed.
            if (actor == player) strike();
            else actor.update();
            actor.tickMovement();
            actor.updateRespawn();
            // The shadow settles where tickMovement put it; a hidden actor's keeps the zeros
            // removeFromScene left.
            if (actor.active) {
                Sprite sprite = actor.sprite;
                sprite.dir = actor.dir;
                sprite.prevGridX = sprite.gridX;
                sprite.prevGridY = sprite.gridY;
                sprite.prevSubX = sprite.subX;
                sprite.prevSubY = sprite.subY;
                list.reposition(sprite);
            }
        }
        // Checked after all actors have run, so an enemy hit on this tick ends the game on the
        // same frame.
        if (player.health <= 0) {
            MenuScreen.instance.setscore(Engine.engine.store.score);
            MenuScreen.instance.inlist = true;
            MenuScreen.instance.setNextState((byte) 4);
            Engine.engine.setState((byte) 0);
        }
    }

    /**
     * The player's attack frame hits the enemies it reaches, as checkCollision hits the player;
     * the health each hit takes is added to the score.
     */
    private void strike() {
        // A negative slotIndex means the group has not shown a frame yet; an empty frame carries
        // no attack.
        if (player.slotIndex < 0 || player.slots[player.group][player.slotIndex].count == 0) return;
        byte[] attack = player.slots[player.group][player.slotIndex].data;
        for (int i = 1; i < actors.length; i++) {
            PlayerController enemy = actors[i];
            // Fills the player's cellX/cellY and targetX/targetY, which patternHits then compares.
            player.hitTest(enemy.gridX, enemy.gridY, enemy.subX, enemy.subY, false);
            if (enemy.active && map.patternHits(attack[0], player.cellX, player.cellY, player.dir, player.targetX, player.targetY)) {
                int health = enemy.health;
                enemy.takeDamage(attack[1], attack[2]);
                // Only health actually lost counts: an enemy at 4 hit for 1 adds 1, and one that
                // takes no damage adds 0.
                Engine.engine.store.addScore(health - enemy.health);
            }
        }
    }

    /** The map, then the list head to tail, so nodes nearer the bottom cover those behind them; the score and health above. */
    public final void draw() {
        Graphics g = Engine.engine.graphics;
        Engine.engine.clearScreen(0);
        map.draw();
        for (ListNode node = list.head; node != null; node = node.next) node.render();
        // Anchor 20 is TOP | LEFT.
        Engine.engine.font.drawString(g, String.valueOf(Engine.engine.store.score), 2, 0, 20);
        g.setColor(0xC03030);
        // The bar is full at 40 health: 30 draws 45 of 60 pixels, and negative health clamps to an
        // empty bar.
        g.fillRect(Engine.width - 62, 4, Math.max(0, player.health) * 60 / 40, 6);
        g.setColor(0xF0F0F0);
        g.drawRect(Engine.width - 62, 4, 60, 6);
    }
}
