/*
 * Drives the front end of the MIDlet on the Engine render thread. frame() runs once per frame and,
 * by the current State, draws the splash logo, the language list, the loading bar or a menu, while
 * EventKeys and EventKeyReleased turn key presses into menu moves. setNextState and setNextMode
 * only request changes of state and menu mode; setState and setMode apply them at the start of the
 * next frame(), and keys are blocked in between. Loading reads options, then runs prepare stages
 * across frames to measure the font, load saved progress and the five-entry score table, and build
 * the menu string arrays, which setMode points tt at for drawList. Starting a session hands
 * control to Engine and GameHost, and the same object later serves the in-game menu in State 6 and
 * records results through setscore.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MenuScreen  {
    /**
     * Points at the most recently constructed MenuScreen.
     */
    public static MenuScreen instance;
    public TextView textView;
    /**
     * Worked out once when the class loads, so Engine.width and Engine.height must already hold
     * the screen size by then.
     */
    public static final int cx = Engine.width >> 1, cy = Engine.height >> 1;
    /**
     * Read from the MIDlet-Version attribute of the application descriptor when the class loads;
     * the About text appends it.
     */
    public static final String VERSION = "VER. " + Engine.engine.midlet.getAppProperty("MIDlet-Version");
    /**
     * 1 and 2 are the two splash screens, 3 the language list, 4 loading, 5 the main menu, 6 the
     * in-game menu, 7 the hand-off to the game and 8 the exit splash.
     */
    private byte State = 0; //Текущий экран
    /**
     * Mode numbers match the labelled cases in setMode and frame(), from 1 (Menu) to 10
     * (ConfResetData); setMode reads the old value before it overwrites it.
     */
    private byte sm = 0; //Текущий режим меню
    private byte pendingState = 0; // Вставка экрана выполняется в рендере потока Engine
    /**
     * Zero means nothing is pending, which works because states and modes are numbered from 1;
     * setState and setMode set these back to zero after applying them.
     */
    private byte pendingMode = 0;
    /**
     * Frames spent in the current state; setState resets it, and loading state 4 runs one prepare
     * stage every 20 counts.
     */
    private byte Count;
    /**
     * Score row to highlight: 0 to 4 after setscore places a result, 10 when the result did not
     * place, and -1 when no row should be marked.
     */
    private byte hiscore;
    /**
     * hi counts frames in the splash states and drives the Score blink; during loading it holds
     * the next stage, and h holds the stage count, which setState(4) sets to 5.
     */
    private int hi = 0, h = 0; //Программный прогрессбар
    public Image logo;
    private String cnt[], mn[], op[], sp[], tt[]; //Массивы пунктов меню
    /**
     * Each row is {source x, source y, width, height} of a region of the logo sheet, and yarc
     * gives that region's screen y. Rows 0 and 1 make the first splash, and rows 2 and 3 make the
     * second.
     */
    private static final int arc[][] = { {50, 0, 78, 20}, {128, 0, 52, 38}, {50, 20, 78, 16}, {0, 0, 50, 45}};
    private static final byte yarc[] = { 29, 67, 27, 61};
    private boolean selectLanguage = false;
    /**
     * Bottom pixel row of the screen, the base of the soft-key bar.
     */
    private static final int wy = Engine.height - 1;
    /**
     * hel is the font height, and sl is how many text lines fit in the Help or About panel. lid
     * and pid are the Menu rows for resume and new game, and yym is added to any other Menu row to
     * get its mode number.
     */
    private byte sl, padding, hel, lid, pid, yym;
    /**
     * Line count of the current TextView. buildtext adds 2 to it and setText does not.
     */
    public byte ym;
    /**
     * g is the row height, the font height plus 2; indent is the gap between a row's top and its
     * text.
     */
    private short g, indent;
    /**
     * menuTop is the panel top shared by lists and the text panel, padt the y of the first row's
     * text, padb the bottom of the list or text area, and hbi the height of the last dialog drawn.
     */
    private int textHeight, menuTop, padb, padt, hbi;
    /**
     * Five scores, highest first, with their text forms in scoreText; stage 2 of prepare allocates
     * both and stage 3 fills them.
     */
    private int rs[];
    private String scoreText[];
    private String at;
    /**
     * Becomes true once ConfExit has reset selected to 0. While it stays true, reopening ConfExit
     * keeps the row the player came back from.
     */
    public boolean showed;
    /**
     * True once State 7 has started a session. It switches Options, Help and the save dialog to
     * their in-session behaviour, and drawPanel then leaves the area above the panel as it was.
     */
    private boolean finished;
    /**
     * True when stage 3 finds a save; it selects the seven-entry menu, which has a resume row.
     */
    private boolean hin;
    /**
     * When true, State 5 opens Score mode with a blinking message dialog; FIRE on that dialog
     * clears it.
     */
    public boolean inlist;
    /**
     * Marks that Score mode was opened for a new result; the table then offers only the left soft
     * key, and FIRE returns to the menu.
     */
    private boolean hinup;
    /**
     * Asks drawPanel to stop the music once when ConfExit is drawn during a session.
     */
    public boolean trans;
    public Image hi_image;
    public Image headertext;
    /**
     * True while UP or DOWN is held in Help or About.
     */
    private boolean scrolling;
    /**
     * EventKeys ignores every key while this is false, from a setNextState or setNextMode request
     * until the frame that applies it.
     */
    private boolean keysEnabled;
    /**
     * The highlighted row in lists and the chosen language in State 3; in Help and About it holds
     * the scroll step, -1 or 1.
     */
    public byte selected;
    /**
     * Menu row remembered when a submenu or dialog opens, and put back into selected when the
     * player backs out.
     */
    private byte menuSel;
    /**
     * Index of the first visible text line in Help or About.
     */
    private byte scroll;
    /**
     * Running sum of the key codes pressed in Help or About, checked against 259 in EventKeys.
     */
    public int cheatSum = 0;

    /**
     * A failed load is swallowed and leaves the field null; loading state 4 checks hi_image for
     * null and falls back to a cleared screen.
     */
    public MenuScreen() {
        instance = this;
        try {
            logo = Engine.engine.loadImage("li");
            hi_image = Engine.engine.loadImage("m");
        } catch (Exception e) { }
    }

    /**
     * Sets State directly instead of going through setState, so no images are released and hi and
     * Count keep their starting zeros.
     */
    public final void preStart() {
        keysEnabled = true;
        State = 1;
    }

    /**
     * Runs once at the end of splash state 2. It restores saved options, then loads the image for
     * the soft-key bar through stage 0.
     */
    private void initResources() {
        Engine.engine.store.loadOptions();
        prepare(0);
    }

    public final void prepare(int i) { //Подготовка ресурсов в обработчике потока
        // Stages 1 to 4 run one per 20 frames from loading state 4 of frame(), in rising order, and
        // stage 0 runs from initResources. The order matters: stage 2 allocates rs and scoreText,
        // which stage 3 fills, and stage 3 sets hin, which stage 4 uses to build the menu. Stage 5
        // falls to default.
        switch (i) {
            case 0:
                try {
                    headertext = Engine.engine.loadImage("lo");
                } catch (IOException ex) {
                }
                return;
            case 1:
                // Row height and the panel top come from the font. With a 10 pixel font on a 208
                // pixel screen, g is 12 and menuTop = 104 - ((7 * 14 + 4) >> 1) - 6 = 47.
                hel = (byte) Engine.engine.font.height();
                g = (short) (this.hel + 2);
                indent = 2;
                menuTop = cy - ((7 * (this.hel + 4) + 4) >> 1) - 6;
                padb = 0;
                return;
            case 2:
                // A pending result message keeps its highlighted row and its new-result flag;
                // otherwise both are cleared.
                if(!inlist) {
                    hiscore = -1;
                    hinup = false;
                }
                hbi = 0;
                selected = 0;
                finished = false;
                rs = new int[5];
                scoreText = new String[5];
                return;
            case 3:
                Engine.engine.store.loadProgress();
                hin = Engine.engine.store.hasSave;
                byte dnb[] = Engine.engine.store.loadTotalScore();
                if (dnb != null) {
                    for (byte b = 0; b < rs.length; b++) {
                        // Each score takes four bytes at offset 4 * index. When no table is
                        // stored, the zeros from stage 2 remain.
                        rs[b] = Engine.engine.store.readInt(dnb, b * 4);
                    }
                }
                refreshScoreText();
                return;
            case 4:
                if (hin) {
                    mn = new String[7];
                    lid = 0;
                    pid = 1;
                    yym = 2;
                } else {
                    mn = new String[6];
                    pid = 0;
                    yym = 3;
                }
                byte b = 0, t = 0;
                cnt = new String[4];
                op = new String[2];
                sp = new String[1];
                for (b = 0; b < mn.length; b++) {
                    // Strings start at 3 with a save and at 4 without one, so the list without a
                    // save is the same list minus its first string, the resume row.
                    mn[b] = TextResources.getString((hin ? 3 : 4) + b);
                }
                // After the first pass b jumps from 0 to 5 and then by two, so cnt takes strings 0,
                // 5, 7 and 9, the labels of its rows: continue, Options, Help, and save and quit.
                for (b = 0; b < 10 && t < cnt.length; b++) {
                    cnt[t++] = TextResources.getString(0 + b);
                    if (b == 0) b += 4;
                    else b++;
                }
                // op holds strings 10 and 11 for the main-menu Options. sp holds only string 10,
                // the sound row, which is the whole of Options during a session.
                for (b = 0; b < 2; b++) op[b] = TextResources.getString(10 + b);
                sp[0] = TextResources.getString(10);
                return;
            default:
                return;
        }
    }

    /**
     * Builds the same menu that stage 4 builds when there is no save. rs is zeroed, so every Score
     * row shows the empty-slot text until a new result arrives.
     */
    private void resetMenu() {
        hin = false;
        mn = new String[6];
        pid = 0;
        yym = 3;
        scoreText = new String[5];
        rs = new int[5];
        for (byte b = 0; b < mn.length; b++) {
            mn[b] = TextResources.getString(4 + b);
        }
    }

    /**
     * Merges value into the descending top-five table, saves it and sets hiscore to the row it
     * landed in. Example: rs {500, 300, 200, 0, 0} with value 250 gives {500, 300, 250, 200, 0}
     * and hiscore 2.
     */
    public final void setscore(int value) {
        int dn[] = new int[5];
        // dn is a snapshot of the old table. The local h indexes it and lags i by one after the
        // insert, which shifts the lower scores down and drops the fifth; this h shadows the
        // progress field.
        System.arraycopy(rs, 0, dn, 0, rs.length);
        int h = 0;
        hiscore = 10; //10 - результат не попал в таблицу
        for (int i = 0; i < 5; i++) {
            // Strict >, so a tie ranks below the stored score. After the insert value is 0, so the
            // remaining rows copy the old entries.
            if (value > dn[h]) {
                hiscore = (byte) i;
                rs[i] = value;
                value = 0;
            } else {
                rs[i] = dn[h];
                h++;
            }
        }
        refreshScoreText();
        // Four bytes per score, the same layout that stage 3 reads back.
        byte[] dnb = new byte[rs.length * 4];
        for (int i = 0; i < rs.length; i++) {
            Engine.engine.store.writeInt(dnb, i * 4, rs[i]);
        }
        Engine.engine.store.saveTotalScore(dnb);
    }

    public final void refreshScoreText() {
        // scoreText must already have at least rs.length entries; stage 2 and resetMenu allocate
        // five.
        for (byte i = 0; i < rs.length; i++) scoreText[i] = Integer.toString(rs[i]);
    }

    /**
     * Releases the images of the state being left. Case 1 falls through to case 2, so both reset
     * the frame counter hi. After entering loading states 2 and 4, keysEnabled stays as
     * setNextState left it, so keys remain blocked.
     */
    public final void setState(byte number) {
        // Only a real change frees images, so re-entering the current state keeps them.
        if (State != number) releaseImages(State);
        switch (number) {
            case 1:

            case 2:
                hi = 0;
                break;
            case 3:
                selected = 0;
                break;
            case 4:
                // Loading runs stages 1 to 4 and stops when hi reaches h; see state 4 of frame().
                hi = 1;
                h = 5;
                // headertext was released after a game, and the main menu's soft-key bar draws it.
                if (headertext == null) prepare(0);
                break;
            case 5:
                // The main menu opens in Menu mode, or in Score mode when a result message is
                // waiting.
                if(!inlist) {
                    setNextMode((byte) 1);
                    break;
                }
                hinup = true;
                setNextMode((byte) 5);
                break;
            case 6:
                setNextMode((byte) 9);
                break;
            case 7:
                // Marks the session as started and hands the screen back to Engine state 1.
                finished = true;
                Engine.engine.setState((byte) 1);
                break;
            case 8:
                hi = 0;
                try {
                    // Leaving loading released logo, so the exit splash reloads it.
                    logo = Engine.engine.loadImage("li");
                } catch (Exception e) { }
                break;
        }
        // Count restarts in each state, and the pending request is cleared so frame() does not
        // apply it again.
        Count = 0;
        State = number;
        pendingState = 0;
        if (number != 4 && number != 2) keysEnabled = true;
    }

    /**
     * Deferred: frame() applies pendingState at the start of the next frame, so the switch
     * happens on the render thread. keysEnabled stays false until then, which blocks keys.
     */
    public final void setNextState(byte state) {
        this.pendingState = state;
        keysEnabled = false;
    }

    /**
     * Same deferral for modes: pendingMode is applied in frame() states 5 and 6 before drawing,
     * and setMode sets keysEnabled again.
     */
    public final void setNextMode(byte mode) {
        this.pendingMode = mode;
        keysEnabled = false;
    }

    /**
     * Points tt at the strings for the mode, sets the row gap padding and the first-row y padt,
     * then derives padb. The dialog modes 3, 8 and 10 keep tt from the previous mode and only
     * build textView. Keys are enabled again at the end.
     */
    public final void setMode(byte mode) {
        switch (mode) {
            case 1: //"Menu"
                tt = mn;
                padding = 4;
                padt = menuTop + padding + indent;
                break;
            case 3: //"ConfSaveChooseGame"
            case 8: //"ConfSaveInGame"
                selected = 1;
                setText(TextResources.getString(mode == 3 ? 27 : 30));
                break;
            case 4: //"Options"
                // sm still holds the previous mode here, so coming back from ConfResetData keeps
                // the reset row selected.
                if (sm != 10) {
                    selected = 0;
                }
                padding = 6;
                if(!finished) {
                    tt = op;
                    padt = menuTop + padding + indent;
                }else {
                    tt = sp;
                    // During a session the list is only the sound row. padt moves 2 pixels down
                    // from its current value, the first-row y of the mode shown before.
                    padt += 2;
                }
                break;
            case 5: //"Score"
                tt = scoreText;
                selected = 0;
                padding = 4;
                if(inlist) {
                    setText(TextResources.getString(29));
                    hi = 0;
                }
                hi = 0;
                padt = menuTop + padding + indent;
                break;
            case 6: //"Help"
            case 7: //"About"
                buildtext(mode);
                break;
            case 9: //"ConfExit"
                trans = true;
                tt = cnt;
                padding = 4;
                // ConfExit sits a fixed 70 pixels up from the bottom of the screen instead of
                // under menuTop.
                padt = Engine.height - 70 + padding + indent;
                if(!showed){
                    selected = 0;
                    showed = true;
                }
                break;
            case 10: //"ConfResetData"
                selected = 1;
                setText(TextResources.getString(39));
                break;
            default:
                break;
        }
        // Help and About set padb in buildtext. Example: the six-row menu with g 12 and padding 4
        // gives padb = menuTop + 4 + 6 * 16 = menuTop + 100.
        if(mode != 6 && mode != 7) padb = menuTop + padding + tt.length * (g + padding);
        pendingMode = 0;
        sm = mode;
        keysEnabled = true;
    }
    /**
     * Builds About (mode 7, its text plus the version) or Help (mode 6, two texts), wraps it to
     * the screen width minus 10, then works out how many lines fit and resets scrolling to the
     * top.
     */
    private void buildtext(byte type) {
        padding = 0;
        selected = 0;
        scroll = 0;
        padb = Engine.height - 11;
        String text;
        if (type == 7) {//"About"
            text = TextResources.getString(31);
            text += ("$r$r" + VERSION);
        } else {//"Help"
            text = TextResources.getString(19);
            text += ("$r" + TextResources.getString(32));
        }
        textView = new TextView(text);
        textView.wrap(Engine.width - 10);
        ym = (byte) textView.lineCount;
        // The two extra lines give two more scroll steps past the last line of text.
        ym += 2;
        // This reduces to padb - menuTop, that is, height - 11 - menuTop.
        textHeight = Engine.height - (this.menuTop + (Engine.height - this.padb));
        // Lines that fit, rounded up. On a 176 pixel screen with a 10 pixel font, menuTop is 31
        // and textHeight 134, and 114 / 10 leaves remainder 4, so sl becomes 12.
        sl = (byte) ((this.textHeight - 20) / Engine.engine.font.height());
        if ((this.textHeight - 20) % Engine.engine.font.height() > 0) {
            this.sl = (byte) (sl + 1);
        }
    }

    /**
     * drawDialog uses ym to centre these lines vertically.
     */
    private void setText(String str) {
        textView = new TextView(str);
        ym = (byte) textView.lineCount;
    }

    public final void frame() {
        // A state requested by a key handler is applied here, before drawing, so it shows in this
        // frame.
        if (pendingState != 0) setState(this.pendingState);
        switch (State) {
            case 1:
                drawSplash();
                // Post-increment means the check first passes when hi was 51, on the 52nd frame of
                // the state.
                if (hi++ > 50) setNextState((byte) 2);
                return;
            case 2:
                drawSplash();
                if (hi++ > 50) {
                    // After the second splash, options and the soft-key image load, then language
                    // 0 and the character titles, and loading state 4 is requested.
                    initResources();
                    if(selectLanguage) {
                        setNextState((byte) 3);
                        return;
                    }
                    new TextResources().loadLanguage(0);
                    System.out.println("Language done");
                    // Index 0 of titles is an empty string, and indexes 1 to 4 take strings 47 to
                    // 50.
                    Engine.titles = new String[] {"", TextResources.getString(47), TextResources.getString(48), TextResources.getString(49), TextResources.getString(50)};
                    System.out.println("Char names");
                    setNextState((byte) 4);
                    return;
                }
                return;
            case 3:
                drawLanguages(9);
                return;
            case 4:
                int y1 = cy;
                if (hi_image != null) {
                    drawHeader();
                    // The progress bar sits 10 pixels under the header image, which drawHeader
                    // centres on cy.
                    y1 = ((cy - 16) + this.hi_image.getHeight()) + 10;
                } else {
                    Engine.engine.clearScreen(0);
                }
                Engine.engine.drawProgress((byte) (this.hi - 1), y1, (byte) (this.h - 1));
                // Count starts at 0, so stage 1 runs on the first loading frame, stage 2 at Count
                // 20, 3 at 40 and 4 at 60. At 80 stage 5 does nothing and hi equals h, so State 5
                // is requested. The bar shows hi - 1 of h - 1, which is 0 to 4 of 4.
                if (Count++ % 20 == 0) {
                    prepare(hi);
                    if (hi >= h) {
                        setNextState((byte) 5);
                    } else {
                        this.hi++;
                    }
                }
                return;
            case 5:
            case 6:
                // Applying the pending mode before the draw switch makes the screen match the new
                // mode in the same frame.
                if (pendingMode != 0) setMode(pendingMode);
                switch (sm) {
                    case 1: //"Menu"
                        drawList(TextResources.getString(1), TextResources.getString(13), null, TextResources.getString(9));
                        break;
                    case 3: //"ConfSaveChooseGame"
                    case 8: //"ConfSaveInGame"
                    case 10: //"ConfResetData"
                        drawDialog(Engine.width - 40 >> 1, 40, (byte) 1);
                        break;
                    case 4: //"Options"
                        drawList(mn[hin ? 2 : 1], TextResources.getString(13), null, TextResources.getString(12));
                        break;
                    case 5: //"Score"
                        // hi counts frames here for the blinking text in drawDialog.
                        hi++;
                        if (hinup) { //При наборке рекорда
                            drawList(mn[hin ? 3 : 2], TextResources.getString(26), null, null);
                        } else {
                            drawList(mn[hin ? 3 : 2], null, null, TextResources.getString(12));
                        }
                        break;
                    case 6: //"Help"
                    case 7: //"About"
                        // While UP or DOWN is held, selected holds -1 or +1 and scroll moves one
                        // line per frame until EventKeyReleased clears scrolling. The result is
                        // clamped to 0..ym-sl, and stays 0 when the text fits the panel.
                        if (scrolling) {
                            scroll += selected;
                            if (scroll < 0) {
                                scroll = 0;
                            } else if (scroll > ym - sl) {
                                scroll = (byte) Math.max(ym - sl, 0);
                            }
                        }
                        drawTextPanel(sm != 6 ? TextResources.getString(8) : TextResources.getString(7));
                        break;
                    case 9: //"ConfExit"
                        drawList(TextResources.getString(24), TextResources.getString(13), null, TextResources.getString(12));
                        break;
                }
                return;
            case 8:
                drawSplash();
                if (hi++ > 20) {
                    Engine.engine.store.saveOptions();
                    Engine.engine.running = false;
                    Engine.engine.midlet.notifyDestroyed();
                }
                return;
        }
    }

    /**
     * Each logo piece is drawn by clipping to its screen rectangle and drawing the whole sheet
     * shifted, so only that region shows; anchor 20 is TOP|LEFT. Each piece is centred at x = cx -
     * width / 2.
     */
    private void drawSplash() { //Логотип и текст перед запуском экрана
        Engine.engine.clearScreen(0);
        switch (this.State) {
            case 1:
                for (byte index = 0; index < 2; index++) {
                    int ind = cx - (arc[index][2] >> 1);
                    Engine.engine.graphics.setClip(ind, yarc[index], arc[index][2], arc[index][3]);
                    Engine.engine.graphics.drawImage(logo, 0 - arc[index][0] + ind, yarc[index] - arc[index][1], 20);
                }
                return;
            case 2:
                for (byte b = 2; b < 4; b++) {
                    int durr;
                    if (b == 0) {
                        durr = (cx - (arc[b][2] >> 1)) + 3;
                    } else {
                        durr = cx - (arc[b][2] >> 1);
                    }
                    Engine.engine.graphics.setClip(durr, yarc[b], arc[b][2], arc[b][3]);
                    Engine.engine.graphics.drawImage(logo, 0 - arc[b][0] + durr, yarc[b] - arc[b][1], 20);
                }
                return;
            case 8:
                // The exit splash shows the 78 by 15 region at source x 50, the top of the region
                // in arc row 0, then restores the full clip before drawing the texts.
                int cxx = cx - 39;
                int cy3 = cy - 8;
                Engine.engine.graphics.setClip(cxx, cy3, 78, 15);
                Engine.engine.graphics.drawImage(this.logo, -50 + cxx, cy3, 20);
                Engine.engine.graphics.setClip(0, 0, Engine.width, Engine.height);
                Engine.engine.font.drawString(Engine.engine.graphics, "(C)2006 SAMPLE SOFT LTD.", cx, 13, 17);
                Engine.engine.font.drawString(Engine.engine.graphics, TextResources.getString(25), cx, Engine.height - 20, 17);
                return;
        }
    }

    /**
     * arg is the row height. Rows are 6 + arg apart and start 6 pixels below the header image;
     * with arg 9, row 2's text begins at header height + 38.
     */
    private void drawLanguages(int arg) {
        Engine.engine.clearScreen(0);
        Engine.engine.graphics.drawImage(hi_image, cx, 0, 17);
        int ystartMenu = hi_image.getHeight() + 6;
        Engine.engine.graphics.setColor(33989);
        Engine.engine.graphics.fillRoundRect(0, ystartMenu + (selected * (6 + arg)), Engine.width, arg, 5, 5);
        for (byte language_index = 0; language_index < TextResources.languageNames.length; language_index++) {
            Engine.engine.font.drawString(Engine.engine.graphics, TextResources.languageNames[language_index], Engine.width >> 1, (ystartMenu + 2) + (language_index * (6 + arg)), 17);
        }
        Engine.engine.font.drawString(Engine.engine.graphics, "OK", 10, Engine.height - 7, 17);
        Engine.engine.font.drawString(Engine.engine.graphics, "EXIT", Engine.width - 10, Engine.height - 7, 17);
    }

    private void drawHeader() {
        Engine.engine.clearScreen(0);
        // Anchor 17 is TOP|HCENTER, so the top is set half the image's height above cy to centre
        // it.
        Engine.engine.graphics.drawImage(hi_image, cx, cy - (hi_image.getHeight() >> 1), 17);
    }

    /**
     * Draws the panel for the current tt, then the marker, then each row at padt + o * (g +
     * padding), then the soft keys. left, mid and right are the soft-key labels, with null meaning
     * none.
     */
    private void drawList(String title, String left, String mid, String right) {
        drawPanel(padt - indent, (byte) tt.length, title);
        if (sm != 5) {
            // In lists the marker follows selected. The score table marks the row of the last
            // placed score instead, and marks nothing when hiscore is -1 or 10 (not placed).
            mark(padt - indent + (selected * (g + padding)), g);
        } else {
            if (hiscore != -1 && hiscore != 10) {
                mark(padt - indent + (hiscore * (g + padding)), g);
            }
        }
        for (byte o = 0; o < tt.length; o++) {
            int s = padt + (o * (g + padding));
            switch (sm) {
                case 1: //"Menu"
                    Engine.engine.font.drawString(Engine.engine.graphics, tt[o], cx, s, 17);
                    break;
                case 4: //"Options"
                    // Row 0 of Options is the sound row: its label is placed at cx - 10, and the
                    // on or off word from soundEnabled at cx + 22, on row 0's y (padt).
                    if (o == 0) {
                        Engine.engine.font.drawString(Engine.engine.graphics, tt[o], cx - 10, s, 24);
                        Engine.engine.font.drawString(Engine.engine.graphics, Engine.engine.store.soundEnabled ? TextResources.getString(17) : TextResources.getString(18), cx + 22, padt, 17);
                    } else {
                        Engine.engine.font.drawString(Engine.engine.graphics, tt[o], cx, s, 17);
                    }
                    break;
                case 5: //"Score"
                    // A zero score shows string 22 in place of a rank. Other rows show rank o + 1,
                    // a one-pixel dot after it, and the score.
                    if (rs[o] == 0) {
                        Engine.engine.font.drawString(Engine.engine.graphics, TextResources.getString(22), cx + 2, s, 17);
                    } else {
                        Engine.engine.font.drawString(Engine.engine.graphics, String.valueOf(o + 1), cx - 16, s, 17);
                        Engine.engine.graphics.fillRect(cx - 13, s + 4, 1, 1);
                        Engine.engine.font.drawString(Engine.engine.graphics, tt[o], cx - 8, s, 20);
                    }
                    break;
                case 9: //"ConfExit"
                    Engine.engine.font.drawString(Engine.engine.graphics, tt[o], cx, s, 17);
                    break;
            }
        }
        drawSoftButtons(left, mid, right);
        // drawDialog clears the screen first, so while inlist is set the message takes the place
        // of the table drawn above.
        if (sm == 5 && inlist) drawDialog(Engine.width - 40 >> 1, 40, (byte) 2);
    }

    /**
     * A panel with no rows (tsl 0) and a text area textHeight tall. The text is clipped to the
     * inner area and drawn from line scroll, sl lines at most.
     */
    private void drawTextPanel(String title) {
        drawPanel(menuTop, (byte) 0, title);
        Engine.engine.graphics.setColor(12874);
        Engine.engine.graphics.fillRect(0, menuTop + 2, Engine.width, textHeight - 3);
        Engine.engine.graphics.setClip(0, menuTop + 9, Engine.width, textHeight - 16);
        textView.draw(Engine.engine.graphics, 5, menuTop + 10, scroll, sl);
        Engine.engine.graphics.setClip(0, 0, Engine.width, Engine.height);
        if (scroll == 0) {//Если на начале, то стрелка вниз
            at = "`";
        } else if (scroll == (ym - sl)) {//Если на конце, то стрелка вверх
            at = "_";
        } else {//стрелки вверхвниз
            at = "_`";
        }

        drawSoftButtons(null, at + TextResources.getString(21), TextResources.getString(12));

        // The indicator appears only when the text is longer than the panel, which also keeps ym -
        // sl above zero for the divisions. Example: textHeight 134, ym 20, sl 12 and scroll 4 put
        // the cross 115 * 4 / 8 = 57 pixels below menuTop + 9.
        if (ym > sl) {
            Engine.engine.graphics.setColor(3448998);
            Engine.engine.graphics.drawLine(Engine.width - 5, menuTop + 9, Engine.width - 5, padb - 8);
            Engine.engine.graphics.setColor(16770560);
            Engine.engine.graphics.fillRect((Engine.width - 6), (menuTop + 9 + ((textHeight - 19) * scroll / (ym - sl))) + 1, 3, 1);
            Engine.engine.graphics.fillRect(Engine.width - 5, (menuTop + 9 + ((textHeight - 19) * scroll / (ym - sl))), 1, 3);
        }
    }

    public final void drawDialog(int width, int offy, byte index) { //Текст с подсказками софт-кнопок
        Engine.engine.clearScreen(0);
        this.hbi = offy;
        // The shift binds after the subtraction, so the whole difference is halved. Example: offy
        // 40, a 10 pixel font and two lines give top (40 - 20) >> 1 = 10, box y cy - 20 and text y
        // cy - 8.
        short top = (short) (this.hbi - hel * ym >> 1);
        short y = (short) (cy - (offy >> 1));
        // Index 1, used by the confirm dialogs, labels both soft keys; any other index draws a
        // frame and only the * label.
        if (index == 1) {
            short footerY = (short) (Engine.height - 7);
            Engine.engine.font.drawString(Engine.engine.graphics, "* " + TextResources.getString(15), 2, footerY, 20);
            Engine.engine.font.drawString(Engine.engine.graphics, "# " + TextResources.getString(16), Engine.width - 2, footerY, 24);
        } else {
            Engine.engine.graphics.setColor(11396863);
            Engine.engine.graphics.drawRect(2, y, Engine.width - 4, offy);
            Engine.engine.font.drawString(Engine.engine.graphics, "* " + TextResources.getString(26), 2, Engine.height - 7, 20);
        }
        short textY = (short) (y + (top + 2));
        if (sm == 5 && inlist) {
            //Мигание текста при наборе рекорда
            if (hi % 20 < 15) {
                // hi % 20 < 15 shows the text for 15 of every 20 frames.
                textView.drawAligned(Engine.engine.graphics, cx, textY, (byte) 2);
            }
        } else {
            textView.drawAligned(Engine.engine.graphics, cx, textY, (byte) 2);
        }
    }

    /**
     * ySTART is the top of the first row and tsl the row count, and the title bar sits padding + 8
     * above ySTART. Rows are g tall and g + padding apart, each edged with lines. With no rows, a
     * single line at height - 11 marks the bottom of the text panel.
     */
    public final void drawPanel(int ySTART, byte tsl, String text) {
        if(!finished) {
            Engine.engine.graphics.setColor(0);
            Engine.engine.graphics.fillRect(0, 0, Engine.width, ySTART - padding);
        } else {
            if(sm == 9 && trans) {
                // Clearing trans makes the music stop only on the first ConfExit draw after trans
                // was set.
                trans = false;
                GameHost.instance.stopMusic();
                Engine.engine.graphics.setClip(0, 0, Engine.width, Engine.height);
            }
        }
        Engine.engine.graphics.setColor(0);
        Engine.engine.graphics.fillRect(0, ySTART - padding, Engine.width, Engine.height - (ySTART - padding));
        Engine.engine.graphics.setColor(3448998);
        Engine.engine.graphics.fillRect(0, ySTART - padding - 8, Engine.width, 10);
        Engine.engine.font.drawString(Engine.engine.graphics, text, cx, ySTART - padding - 6, 17);
        if(tsl != 0) {
            Engine.engine.graphics.drawLine(0, ySTART + tsl * (g + padding), Engine.width, ySTART + tsl * (g + padding));
            for (byte u=0; u < tsl; u++) {
                Engine.engine.graphics.setColor(15191);
                Engine.engine.graphics.fillRect(0, ySTART + u * (g + padding), Engine.width, g);
                Engine.engine.graphics.setColor(28053);
                Engine.engine.graphics.drawLine(0, ySTART + u * (g + padding), Engine.width, ySTART + u * (g + padding));
                Engine.engine.graphics.drawLine(0, ySTART + u * (g + padding) + g, Engine.width, ySTART + u * (g + padding) + g);
            }
        } else {
            Engine.engine.graphics.drawLine(0, Engine.height - 11, Engine.width, Engine.height - 11);
        }
        Engine.engine.graphics.setClip(0, 0, Engine.width, Engine.height);
    }

    /**
     * Callers pass the row's top, padt - indent plus the row offset, and g as the height, so the
     * bar covers exactly one row.
     */
    public final void mark(int mxy, int markerHeight) { //Маркер меню
        Engine.engine.graphics.setColor(33989);
        Engine.engine.graphics.fillRect(0, mxy, Engine.width, markerHeight);
        Engine.engine.graphics.setColor(11593215);
        Engine.engine.graphics.drawLine(0, mxy, Engine.width, mxy);
        Engine.engine.graphics.drawLine(0, mxy + markerHeight, Engine.width, mxy + markerHeight);
    }

    /**
     * Bar from wy - 7 to the bottom edge, with dividers 36 pixels in from each side. The * and #
     * prefixes match the star and pound keys, which EventKeys treats like the soft keys.
     */
    public final void drawSoftButtons(String left, String mid, String right) {//Софт-кнопки
        int ystartFooter = wy - 7;
        Engine.engine.graphics.setColor(6316128);
        Engine.engine.graphics.fillRect(0, ystartFooter, Engine.width, 9);
        Engine.engine.graphics.setColor(9737364);
        Engine.engine.graphics.drawRect(-1, ystartFooter, Engine.width + 1, 8);
        Engine.engine.graphics.setColor(0);
        Engine.engine.graphics.drawLine(36, ystartFooter + 1, 36, wy - 1);
        Engine.engine.graphics.drawLine(Engine.width - 36, ystartFooter + 1, Engine.width - 36, wy - 1);
        if (left != null) {//Левая софт
            Engine.engine.font.drawString(Engine.engine.graphics, "*" + left, 2, ystartFooter, 20);
            
        }
        if (mid != null) {//Средняя софт
            Engine.engine.font.drawString(Engine.engine.graphics, mid, cx, ystartFooter, 17);
        }
        if (right != null) {//Правая софт
            Engine.engine.font.drawString(Engine.engine.graphics, "#" + right, Engine.width - 2, ystartFooter, 24);
        }
        ystartFooter += 2;
        if (sm == 1) {//Отображение иконки в софт-кнопках в меню
            Engine.engine.graphics.drawImage(headertext, cx, ystartFooter, 17);
        }
    }

    /**
     * Called with 1 for the new-game row and 2 for the resume row. Mode 1 plays sound 1 and saves;
     * any other value clears the save state and reloads progress. Both request State 7 and switch
     * GameHost to scene 2.
     */
    private void startSession(byte mode) {
        if(mode == 1) {
            GameHost.instance.sounds.play((byte) 1);
            Engine.engine.store.saveGame();
            setNextState((byte) 7);
            GameHost.instance.setScene((byte) 2);
        } else {
            Engine.engine.store.resetSaveState();
            Engine.engine.store.loadProgress();
            setNextState((byte) 7);
            GameHost.instance.setScene((byte) 2);
        }
    }

    /**
     * touchedUp is a raw key code. Except for -6 and -7 it is first mapped through getGameAction,
     * then codes 50, 52, 53, 54 and 56 (keys 2, 4, 5, 6, 8) override it with the UP, LEFT, FIRE,
     * RIGHT and DOWN values 1, 2, 8, 5 and 6, and -6 and star (42) also become FIRE.
     */
    public final void EventKeys(int touchedUp) { //Нажатие клавиш
        if (!keysEnabled) {
            return;
        }

        int commandId = 0;
        if (touchedUp != -7 & touchedUp != -6) {
            commandId = Engine.engine.getGameAction(touchedUp);
        }
        if (touchedUp == 50) {//UP
            commandId = 1;
        } else if (touchedUp == 56) {//DOWN
            commandId = 6;
        } else if (touchedUp == 53 || touchedUp == -6 || touchedUp == 42) {//Scr1
            commandId = 8;
        } else if (touchedUp == 52) {//LEFT
            commandId = 2;
        } else if (touchedUp == 54) {//RIGHT
            commandId = 5;
        }
        switch (State) {
            case 3: //"ChooseLanguage"
                // The language list exits on -7, moves with UP and DOWN without wrapping, and on
                // FIRE loads the chosen language and goes to loading.
                if (touchedUp == -7) {
                    Engine.engine.midlet.notifyDestroyed();
                }
                if (commandId == 1) {
                    if (selected > 0) {
                        selected = (byte) (selected - 1);
                    }
                }
                if (commandId == 6) {
                    if (selected < TextResources.languageNames.length - 1) {
                        selected = (byte) (selected + 1);
                    }
                }
                if (commandId == 8) {
                    new TextResources().loadLanguage(selected);
                    setNextState((byte) 4);
                }
                return;
            case 5: //Меню
            case 6: //Меню в игре
                // In the in-game menu, key 0 (code 48) works only after the unlock; it calls
                // resetData and returns to Engine state 1.
                if(touchedUp == 48 && State == 6 && GameHost.instance.cheatUnlocked) { //Сброс данных
                    GameHost.instance.resetData();
                    showed = false;
                    Engine.engine.setState((byte) 1);
                }
                boolean flag = false;

                // Rule for cheatSum: key code 50 restarts the sum unless it stands at exactly 153,
                // and reaching exactly 259 unlocks and restarts. Other keys only add, so a sum
                // past 259 cannot unlock until the next restart.
                if(sm == 6 || sm == 7) {
                    //Сумма кодов клавиш, начиная с "2", открывает чит
                    if (touchedUp == 50 && cheatSum != 153) {
                        cheatSum = 0;
                    }
                    cheatSum += touchedUp;
                    // Example: keys 2, 0 and 7 add 50 + 48 + 55 = 153. A second 2 is then kept,
                    // giving 203, and 8 adds 56 to reach 259.
                    if (cheatSum == 259) {
                        GameHost.instance.cheatUnlocked = true;
                        cheatSum = 0;
                    }
                }

                // The left soft key and star answer yes (selected 0) in the dialogs and in Score,
                // and flag records that a soft key, not key 5, gave the FIRE.
                if (touchedUp == -6 || touchedUp == 42) {
                    switch (sm) {
                        case 3: //"ConfSaveChooseGame"
                        case 5: //"Score"
                        case 8: //"ConfSaveInGame"
                        case 10: //"ConfResetData"
                            flag = true;
                            commandId = 8;
                            selected = 0;
                            break;
                    }
                }

                // The right soft key and pound mean back or no. Menu asks to quit, the dialogs
                // answer no (selected 1), Options, Help and About return to Menu or, in a session,
                // to ConfExit on their own row, and ConfExit resumes the game.
                if (touchedUp == -7 || touchedUp == 35) {
                    switch (sm) {
                        case 1: //"Menu"
                            menuSel = selected;
                            setNextMode((byte) 8);
                            break;
                        case 3: //"ConfSaveChooseGame"
                        case 8: //"ConfSaveInGame"
                        case 10: //"ConfResetData"
                            flag = true;
                            commandId = 8;
                            selected = 1;
                            break;
                        case 4: //"Options"
                            if(!finished) {
                                selected = menuSel;
                                Engine.engine.store.saveOptions();
                                setNextMode((byte) 1);
                            } else {
                                trans = true;
                                selected = 1;
                                Engine.engine.store.saveOptions();
                                setNextMode((byte) 9);
                            }
                            break;
                        case 5: //"Score"
                            if(!inlist && !hinup) {
                                selected = menuSel;
                                setNextMode((byte) 1);
                            }
                            break;
                        case 6: //"Help"
                        case 7: //"About"
                            if(!finished) {
                                selected = menuSel;
                                setNextMode((byte) 1);
                            } else {
                                trans = true;
                                selected = 2;
                                setNextMode((byte) 9);
                            }
                            break;
                        case 9: //"ConfExit"
                            showed = false;
                            Engine.engine.setState((byte) 1);
                            break;
                    }
                }
                // UP and DOWN return at once after moving; FIRE acts according to the mode.
                switch (commandId) {
                    case 1: //UP
                        switch (sm) {
                            case 1: //"Menu"
                            case 4: //"Options"
                            case 5: //"Score"
                            case 9: //"ConfExit"
                                if (tt.length != 1) {
                                    // UP wraps from row 0 to the last row, and one-row lists do
                                    // not move.
                                    selected = selected > 0 ? (byte) (selected - 1) : (byte) (tt.length - 1);
                                    if (selected < 0) {
                                        selected = 0;
                                    }
                                }
                                break;
                            case 6: //"Help"
                            case 7: //"About"
                                // selected doubles as the scroll step that frame() adds while
                                // scrolling is set.
                                scrolling = true;
                                selected = -1;
                                break;
                        }
                        return;
                    case 6: //DOWN
                        switch (sm) {
                            case 1: //"Menu"
                            case 4: //"Options"
                            case 5: //"Score"
                            case 9: //"ConfExit"
                                if (tt.length != 1) {
                                    // DOWN wraps by modulo, so in the six-row menu row 5 + 1
                                    // becomes 0.
                                    this.selected = (byte) ((selected + 1) % tt.length);
                                }
                                break;
                            case 6: //"Help"
                            case 7: //"About"
                                scrolling = true;
                                selected = 1;
                                break;
                        }
                        return;
                    case 8: //Scr1
                        switch(sm) {
                            case 1: //"Menu"
                                // With a save, row lid resumes, row pid asks before overwriting
                                // (mode 3), and any other row opens mode row + yym, so row 3 + 2 =
                                // 5 is Score. Without a save, row pid starts a game at once, and
                                // row 2 + 3 = 5 is again Score.
                                if(hin) {
                                    if(selected != lid && selected != pid) {
                                        menuSel = selected;
                                        setNextMode((byte) (selected + yym));
                                        break;
                                    }
                                    if(selected == lid) {//ResumePoint
                                        startSession((byte) 2);
                                        break;
                                    }
                                    menuSel = selected;
                                    setNextMode((byte) 3);
                                    break;
                                }
                                if(selected != pid) {
                                    menuSel = selected;
                                    setNextMode((byte) (selected + yym));
                                    break;
                                }
                                startSession((byte) 1);
                            break;
                            case 3: //"ConfSaveChooseGame"
                            case 8: //"ConfSaveInGame"
                            case 10: //"ConfResetData"
                                // Key 5 also maps to FIRE, but the dialogs act only on the soft
                                // keys, which set flag.
                                if(!flag) {
                                    break;
                                }
                                if(selected == 0) {
                                    switch(sm) {
                                        case 3: //"ConfSaveChooseGame"
                                        // store.deleteRecord("saveData") runs only when a save was found,
                                        // and hin goes false before the new session starts.
                                        if(hin) {
                                            hin = false;
                                            Engine.engine.store.deleteRecord("saveData");
                                        }
                                        startSession((byte) 1);
                                        break;
                                        case 8: //"ConfSaveInGame"
                                            // Yes to quitting: from the main menu it runs the exit
                                            // splash; during a session it switches GameHost to
                                            // scene 3 and reloads the main menu through loading.
                                            if(!finished){
                                                setNextState((byte) 8);
                                            } else {
                                                GameHost.instance.setScene((byte) 3);
                                                showed = false;
                                                setNextState((byte) 4);
                                            }
                                        break;
                                        case 10: //"ConfResetData" (Yes)
                                            Engine.engine.store.deleteRecord("saveData");
                                            Engine.engine.store.deleteRecord("totalScore");
                                            // resetMenu rebuilds the six-entry menu without the resume
                                            // row and empties the score table. selected 1 keeps
                                            // the marker on the reset row.
                                            resetMenu();
                                            selected = 1;
                                            setNextMode((byte) 4);
                                        break;
                                    }
                                    return;
                                }
                                // No returns to where the dialog was opened and puts back its row;
                                // during a session ConfSaveInGame returns to ConfExit on row 3.
                                switch(sm) {
                                    case 3: //"ConfSaveChooseGame"
                                        selected = menuSel;
                                        setNextMode((byte) 1);
                                    break;
                                    case 8: //"ConfSaveInGame"
                                        if(!finished) {
                                            selected = menuSel;
                                            setNextMode((byte) 1);
                                        } else {
                                            selected = 3;
                                            setNextMode((byte) 9); //"ConfExit"
                                        }
                                    break;
                                    case 10: //"ConfResetData" (No)
                                        selected = 1;
                                        setNextMode((byte) 4); //Options
                                    break;
                                }
                            break;
                            case 4: //"Options"
                                if(selected == 1) {//Если "Сброс данных"
                                    setNextMode((byte) 10);
                                    break;
                                }
                                // Any Options row other than 1 toggles sound, and turning it off
                                // also calls store.clearSounds.
                                Engine.engine.store.soundEnabled = !Engine.engine.store.soundEnabled;
                                if(!Engine.engine.store.soundEnabled) {
                                    Engine.engine.store.clearSounds();
                                }
                            break;
                            case 5: //"Score"
                                // FIRE in Score first dismisses the message. After a new result it
                                // returns to Menu on the Score row, 3 with a save and 2 without.
                                if(inlist) {
                                    inlist = false;
                                    break;
                                }
                                if(!inlist) {
                                    if(hinup) {
                                        hinup = false;
                                        hiscore = -1;
                                        selected = hin ? (byte) 3 : (byte) 2;
                                        setNextMode((byte) 1);
                                        break;
                                    }
                                }
                            break;
                            case 9: //"ConfExit"
                                // ConfExit rows follow cnt: 0 resumes the game, 1 opens Options, 2
                                // Help and 3 ConfSaveInGame.
                                switch(selected) {
                                    case 0:
                                        showed = false;
                                        Engine.engine.setState((byte) 1);
                                    break;
                                    case 1:
                                        setNextMode((byte) 4); //"Options"
                                    break;
                                    case 2:
                                        setNextMode((byte) 6); //"Help"
                                    break;
                                    case 3:
                                        setNextMode((byte) 8); //"ConfSaveInGame"
                                    break;
                                }
                            break;
                        }
                    break;
                }
        }
    }

    /**
     * Any key release stops Help or About scrolling, and scroll keeps its position.
     */
    public final void EventKeyReleased(int keyCode){
        if (sm == 6 || sm == 7){
            scrolling = false;
        }
    }

    /**
     * Drops the images of the state being left: logo after loading (4), the header image after the
     * main menu (5), and the soft-key icon after the hand-off (7). System.gc runs on every call,
     * even when nothing was dropped.
     */
    public final void releaseImages(int i) {
        switch (i) {
            case 4:
                logo = null;
                break;
            case 5:
                if (hi_image != null) {
                    hi_image = null;
                }
                break;
            case 7:
                headertext = null;
                break;
        }
        System.gc();
    }
}
