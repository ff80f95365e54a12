/*
 * Drives the real Engine through Phone, sending key codes and running frames, then checks Engine's
 * state, MenuScreen's fields and the saved values. Each test starts from a fresh start-up and a
 * new game, so it begins in the game state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The ways between the menu and the game: pause, save and quit, resume, game over, the cheat. */
public class FlowTest {
    /**
     * SOFT matches the pause code in GameHost.update; STAR and HASH are the character codes of *
     * and #.
     */
    private static final int DOWN = -2, FIRE = -5, SOFT = -6, STAR = 42, HASH = 35;

    @Before
    public void boot() throws Exception {
        Phone.start();
        Phone.newGame();
    }

    private static int engineState() throws Exception {
        // state is private, so it is read by name; 0 is the menu and 1 the game, as Engine.frame
        // splits them.
        return ((Byte) Phone.read(Engine.engine, "state")).intValue();
    }

    @Test
    public void aSoftKeyPausesAndContinueOrHashPlaysOn() throws Exception {
        assertEquals(1, engineState());
        Phone.keys(new int[] { SOFT });
        // Queued while the pause menu opens; the queue is empty afterwards because Engine.frame
        // clears it every frame.
        Engine.game.sounds.play((byte) 2);
        Phone.until(6, 9);
        assertEquals(0, engineState());
        assertEquals(0, Engine.engine.store.soundQueue.count);
        Phone.keys(new int[] { FIRE });
        assertEquals(1, engineState());
        Phone.keys(new int[] { SOFT });
        Phone.until(6, 9);
        Phone.keys(new int[] { DOWN, FIRE });
        Phone.until(6, 4);
        assertEquals("[Sound]", java.util.Arrays.asList((String[]) Phone.read(MenuScreen.instance, "tt")).toString());
        Phone.keys(new int[] { HASH });
        Phone.until(6, 9);
        assertEquals(1, MenuScreen.instance.selected);
        Phone.keys(new int[] { HASH });
        assertEquals(1, engineState());
    }

    @Test
    public void saveAndQuitThenResumeGoesOnFromTheSave() throws Exception {
        Engine.game.player.health = 30;
        Engine.engine.store.score = 12;
        Phone.keys(new int[] { SOFT });
        Phone.until(6, 9);
        Phone.keys(new int[] { DOWN, DOWN, DOWN, FIRE });
        Phone.until(6, 8);
        Phone.keys(new int[] { HASH });
        Phone.until(6, 9);
        assertEquals(3, MenuScreen.instance.selected);
        Phone.keys(new int[] { FIRE });
        Phone.until(6, 8);
        Phone.keys(new int[] { STAR });
        Phone.until(5, 1);
        assertEquals("Resume", ((String[]) Phone.read(MenuScreen.instance, "tt"))[0]);
        // Changed after saving, so the asserts below can pass only if resuming loads the saved
        // health and score.
        Engine.game.player.health = 1;
        Engine.engine.store.score = 0;
        Phone.keys(new int[] { FIRE });
        Phone.frames(1);
        assertEquals(1, engineState());
        assertEquals(30, Engine.game.player.health);
        assertEquals(12, Engine.engine.store.score);
    }

    @Test
    public void gameOverShowsTheNewScoreInTheTable() throws Exception {
        Engine.engine.store.score = 25;
        // Health 0 meets the <= 0 test in update on the next frame.
        Engine.game.player.health = 0;
        Phone.frames(1);
        Phone.until(5, 5);
        assertTrue(MenuScreen.instance.inlist);
        assertEquals("[New high score!]", Phone.read(MenuScreen.instance.textView, "lines").toString());
        assertEquals(25, ((int[]) Phone.read(MenuScreen.instance, "rs"))[0]);
        // hiscore is read as a byte field.
        assertEquals(0, ((Byte) Phone.read(MenuScreen.instance, "hiscore")).intValue());
        Phone.keys(new int[] { STAR });
        assertFalse(MenuScreen.instance.inlist);
        Phone.keys(new int[] { FIRE });
        Phone.until(5, 1);
        assertEquals(2, MenuScreen.instance.selected);
    }

    @Test
    public void theCheatFromHelpLetsZeroResetTheSaveStateInGame() throws Exception {
        Phone.keys(new int[] { SOFT });
        Phone.until(6, 9);
        Phone.keys(new int[] { DOWN, DOWN, FIRE });
        Phone.until(6, 6);
        // From the help screen, this key sequence must set cheatUnlocked.
        Phone.keys(new int[] { 50, 51, 52, 50, 56 });
        assertTrue(Engine.game.cheatUnlocked);
        Phone.keys(new int[] { HASH });
        Phone.until(6, 9);
        Engine.engine.store.score = 9;
        // Key 48 must zero the score through the save-state reset and leave the engine in the game
        // state.
        Phone.keys(new int[] { 48 });
        assertEquals(0, Engine.engine.store.score);
        assertEquals(1, engineState());
    }
}
