/*
 * Drives the menus through Phone: each test starts a fresh game at the main menu, feeds key codes
 * to Engine, runs frames until MenuScreen reaches a given state and mode, then reads private
 * fields by reflection to check rows, selection, scroll and wrapped text. The tests rely on boot
 * running Phone.start first, since it wipes the record stores and builds a new Engine.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The menus as the Engine drives them: key codes in, frames out. */
public class MenuTest {
    /**
     * Key codes as Engine's keyPressed takes them; 42 and 35 are the character codes of '*' and
     * '#', which the menus use to accept and to go back.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, STAR = 42, HASH = 35;

    @Before
    public void boot() throws Exception {
        Phone.start();
    }

    @Test
    public void mainMenuRowsWrapAround() throws Exception {
        String[] rows = (String[]) Phone.read(MenuScreen.instance, "tt");
        assertEquals("New game,Options,High scores,Help,About,Exit", String.join(",", rows));
        // UP from row 0 wraps to the last of the six rows, index 5; two DOWN presses then pass row
        // 0 and stop on row 1.
        Phone.keys(new int[] { UP });
        assertEquals(5, MenuScreen.instance.selected);
        Phone.keys(new int[] { DOWN, DOWN });
        assertEquals(1, MenuScreen.instance.selected);
    }

    @Test
    public void aboutEndsWithTheVersionAndBackReturnsToItsRow() throws Exception {
        // Four DOWN presses reach row 4, About; FIRE opens it, and until waits for mode 7, the
        // mode About shows in.
        Phone.keys(new int[] { DOWN, DOWN, DOWN, DOWN, FIRE });
        Phone.until(5, 7);
        TextView text = MenuScreen.instance.textView;
        assertEquals("VER. 1.0.0", ((java.util.Vector) Phone.read(text, "lines")).lastElement());
        // HASH goes back to the main menu, mode 1, with About's row still selected.
        Phone.keys(new int[] { HASH });
        Phone.until(5, 1);
        assertEquals(4, MenuScreen.instance.selected);
    }

    @Test
    public void helpScrollsWhileAKeyIsHeldAndStopsAtTheEnd() throws Exception {
        Phone.keys(new int[] { DOWN, DOWN, DOWN, FIRE });
        Phone.until(5, 6);
        // keyPressed without keyReleased holds DOWN, so each frame moves scroll by one: three
        // frames give 3.
        Engine.engine.keyPressed(DOWN);
        Phone.frames(3);
        assertEquals(3, ((Byte) Phone.read(MenuScreen.instance, "scroll")).intValue());
        // A hundred frames outrun the text, so scroll settles at ym minus sl and stays there.
        Phone.frames(100);
        int last = MenuScreen.instance.ym - ((Byte) Phone.read(MenuScreen.instance, "sl")).intValue();
        assertEquals(last, ((Byte) Phone.read(MenuScreen.instance, "scroll")).intValue());
        // The text is longer than the panel, so the scrollbar shows.
        assertTrue(last > 0);
        Engine.engine.keyReleased(DOWN);
        // One frame of UP moves back a single step; the five frames after release leave scroll at
        // last - 1.
        Engine.engine.keyPressed(UP);
        Phone.frames(1);
        Engine.engine.keyReleased(UP);
        Phone.frames(5);
        assertEquals(last - 1, ((Byte) Phone.read(MenuScreen.instance, "scroll")).intValue());
    }

    @Test
    public void exitAsksFirstThenClosesTheApplication() throws Exception {
        // HASH on the main menu opens the exit question, mode 8, and HASH again declines it,
        // leaving the selection on row 1.
        Phone.keys(new int[] { DOWN, HASH });
        Phone.until(5, 8);
        Phone.keys(new int[] { HASH });
        Phone.until(5, 1);
        assertEquals(1, MenuScreen.instance.selected);
        // UP twice from row 1 wraps to row 5, Exit; STAR accepts, state 8 follows, and 30 frames
        // later Engine has stopped running.
        Phone.keys(new int[] { UP, UP, FIRE });
        Phone.until(5, 8);
        Phone.keys(new int[] { STAR });
        Phone.until(8, 8);
        Phone.frames(30);
        assertFalse(Engine.engine.running);
    }

    @Test
    public void inGameMenuRowsNameWhatTheyDo() throws Exception {
        assertEquals("Continue,Options,Help,Exit", String.join(",", (String[]) Phone.read(MenuScreen.instance, "cnt")));
    }

    @Test
    public void textViewBreaksAtTheMarkerAndWrapsAtSpaces() throws Exception {
        // $r is the break marker: this text counts three lines before wrapping, and the two
        // markers leave an empty line between three and four.
        TextView text = new TextView("one two three$r$rfour");
        assertEquals(3, text.lineCount);
        int width = Engine.engine.font.stringWidth("one two");
        text.wrap(width);
        assertEquals("[one two, three, , four]", Phone.read(text, "lines").toString());
        // A width of 1 fits no word, so each word takes a line of its own and none is split.
        text.wrap(1);
        assertEquals("[one, two, three, , four]", Phone.read(text, "lines").toString());
    }
}
