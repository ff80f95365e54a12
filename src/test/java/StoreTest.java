/*
 * Checks SaveManager through the instance Engine.engine holds: the byte layout and round trip of
 * the progress record, option defaults, the score limits, MenuScreen's high score table, and the
 * options and confirmation menus that change stored data. restart builds a new Engine over the
 * same in-memory record stores, so a test can tell what outlives closing the application, while
 * boot's Phone.start deletes those stores before each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** SaveManager as Engine.engine.store, through its records and MenuScreen's keys. */
public class StoreTest {
    private static final int UP = -1, DOWN = -2, FIRE = -5, STAR = 42, HASH = 35;
    /**
     * Refreshed after every restart, since each new Engine holds its own store.
     */
    private SaveManager store;

    @Before
    public void boot() throws Exception {
        Phone.start();
        store = Engine.engine.store;
    }

    @Test
    public void progressRecordKeepsEveryFieldLittleEndian() throws Exception {
        Engine.game.player.difficulty = 2;
        Engine.game.player.health = 17;
        store.score = 1000;
        Engine.game.flags = 5;
        Engine.game.sounds.setFlag((short) 255, true);
        // The three arguments become the record's first three bytes.
        store.saveProgress(3, 4, 6);
        byte[] record = store.readRecord("saveData");
        assertEquals(269, record.length);
        // 1000 is 0x3E8, written low byte first as E8 03 00 00 after the three arguments,
        // difficulty and health.
        assertArrayEquals(new byte[] { 3, 4, 6, 2, 17, (byte) 0xE8, 3, 0, 0 }, java.util.Arrays.copyOf(record, 9));
        // Sound flags start at byte 10, one byte each, so flag 255 lands on byte 265; byte 267 is
        // 1 here and byte 268 holds game.flags.
        assertEquals(1, record[10 + 255]);
        assertEquals(1, record[267]);
        assertEquals(5, record[268]);

        // Resetting the state and clearing the flag first means the checks below can pass only if
        // the values came back from the record.
        store.resetSaveState();
        Engine.game.sounds.setFlag((short) 255, false);
        store.loadProgress();
        assertTrue(store.hasSave);
        assertEquals(1000, store.score);
        assertEquals(17, Engine.game.player.health);
        // levelIndex comes back as the second argument given to saveProgress.
        assertEquals(4, Engine.game.levelIndex);
        assertEquals(5, Engine.game.flags);
        assertTrue(Engine.game.sounds.isFlagSet((short) 255));
    }

    @Test
    public void optionsFallBackToDefaultsForAMissingOrShortRecord() throws Exception {
        // A one-byte option record is too short: loadOptions falls back to sound on, and
        // afterwards the record is two bytes long.
        store.writeRecord("option", new byte[] { 0 }, 1);
        store.soundEnabled = false;
        store.loadOptions();
        assertTrue(store.soundEnabled);
        assertEquals(2, store.readRecord("option").length);
        store.soundEnabled = false;
        store.saveOptions();
        store.soundEnabled = true;
        store.loadOptions();
        assertFalse(store.soundEnabled);
    }

    @Test
    public void scoreIsCappedAndHasNoFloor() {
        store.score = 999990;
        // 999990 + 20 stops at 999999, while 0 plus -5 gives -5 because no lower limit applies.
        assertEquals(999999, store.addScore(20));
        store.score = 0;
        assertEquals(-5, store.addScore(-5));
    }

    @Test
    public void aScoreTakesItsPlaceBelowAnEqualOneAndOutlivesARestart() throws Exception {
        // The second 30 goes below the first, giving 50, 30, 30, and hiscore records that the last
        // score took row 2.
        MenuScreen.instance.setscore(30);
        MenuScreen.instance.setscore(50);
        MenuScreen.instance.setscore(30);
        assertArrayEquals(new int[] { 50, 30, 30, 0, 0 }, (int[]) Phone.read(MenuScreen.instance, "rs"));
        assertEquals(2, ((Byte) Phone.read(MenuScreen.instance, "hiscore")).intValue());
        // The raw totalScore bytes must match across the restart, and the table reloads from them.
        byte[] saved = store.loadTotalScore();
        restart();
        assertArrayEquals(saved, store.loadTotalScore());
        assertArrayEquals(new int[] { 50, 30, 30, 0, 0 }, (int[]) Phone.read(MenuScreen.instance, "rs"));
    }

    @Test
    public void soundSwitchGovernsTheQueueAndLastsAcrossARestart() throws Exception {
        // Row 1 opens Options, mode 4; FIRE on its first row switches sound off.
        Phone.keys(new int[] { DOWN, FIRE });
        Phone.until(5, 4);
        Phone.keys(new int[] { FIRE });
        assertFalse(store.soundEnabled);
        Engine.game.sounds.play((byte) 3);
        // With sound off, play queues nothing.
        assertEquals(0, store.soundQueue.count);
        // FIRE switches sound back on and HASH returns to the main menu.
        Phone.keys(new int[] { FIRE, HASH });
        Phone.until(5, 1);
        assertTrue(store.soundEnabled);
        Engine.game.sounds.play((byte) 3);
        assertEquals(1, store.soundQueue.count);
        // One frame empties the queue.
        Phone.frames(1);
        assertEquals(0, store.soundQueue.count);
        Phone.keys(new int[] { FIRE });
        Phone.until(5, 4);
        // Sound off again; the restart below shows the setting was stored.
        Phone.keys(new int[] { FIRE, HASH });
        Phone.until(5, 1);
        restart();
        assertFalse(store.soundEnabled);
    }

    @Test
    public void resetDataAsksThenDeletesTheSaveAndTheTable() throws Exception {
        store.saveProgress(0, 1, 29);
        MenuScreen.instance.setscore(40);
        restart();
        // Resume as the first row shows the save was found after the restart.
        assertEquals("Resume", ((String[]) Phone.read(MenuScreen.instance, "tt"))[0]);
        // Options' second row opens the reset question, mode 10; HASH declines and keeps row 1,
        // then STAR accepts.
        Phone.keys(new int[] { DOWN, DOWN, FIRE });
        Phone.until(5, 4);
        Phone.keys(new int[] { DOWN, FIRE });
        Phone.until(5, 10);
        Phone.keys(new int[] { HASH });
        Phone.until(5, 4);
        assertEquals(1, MenuScreen.instance.selected);
        Phone.keys(new int[] { FIRE });
        Phone.until(5, 10);
        Phone.keys(new int[] { STAR });
        Phone.until(5, 4);
        // Both records are gone, so after going back the first row is New game again and the table
        // is all zeros.
        assertNull(store.readRecord("saveData"));
        assertNull(store.readRecord("totalScore"));
        Phone.keys(new int[] { HASH });
        Phone.until(5, 1);
        assertEquals("New game", ((String[]) Phone.read(MenuScreen.instance, "tt"))[0]);
        assertArrayEquals(new int[5], (int[]) Phone.read(MenuScreen.instance, "rs"));
    }

    @Test
    public void newGameOverASaveAsksFirst() throws Exception {
        store.saveProgress(0, 1, 29);
        restart();
        // With a save the first row is Resume, so New game is row 1 and asks first, mode 3.
        Phone.keys(new int[] { DOWN, FIRE });
        Phone.until(5, 3);
        Phone.keys(new int[] { HASH });
        Phone.until(5, 1);
        assertEquals(1, MenuScreen.instance.selected);
        Phone.keys(new int[] { FIRE });
        Phone.until(5, 3);
        // STAR accepts; one frame later the game is in state 7, byte 267 of the save is 0 and
        // health is 40.
        Phone.keys(new int[] { STAR });
        Phone.frames(1);
        assertEquals(0, store.readRecord("saveData")[267]);
        assertEquals(40, Engine.game.player.health);
        assertEquals(7, ((Byte) Phone.read(MenuScreen.instance, "State")).intValue());
    }

    /** The application closed and started again on the same record store. */
    private void restart() throws Exception {
        Engine.engine = null;
        new Engine(new GameMain());
        store = Engine.engine.store;
        Phone.until(5, 1);
    }
}
