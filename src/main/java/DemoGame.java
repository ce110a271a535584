/*
 * Enforces one of four trial limits for a demo build and draws the demo screen. initDemo parses a
 * dot-separated setting into mode and a limit held in static fields, and checkUnlocked later tests
 * the limit picked by mode. A single RMS record holds a level byte and a player name, in the store
 * named through setStoreName. That record backs the launch-count mode and the name used by the
 * score mode. setMessage wraps the message once into lines. drawDemoScreen pages through those
 * lines using pageIndex, which handleKey changes, and drawPagedList records pageSize, which
 * handleKey needs before it can page down.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class DemoGame {

    /**
     * Used by wrapText to measure widths, so wrapping matches the small plain system font
     * drawDemoScreen uses for the text.
     */
    public static final Font smallFont =
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static {
        // the result is not kept
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    /**
     * Highest level allowed in mode 1; e.g. with maxLevel 3, checkUnlocked reports the limit
     * reached once trialLevel is 4.
     */
    public static byte maxLevel = 100;
    public static byte trialLevel = 1;
    public static boolean unlocked = false;
    /**
     * Score compared against requiredScore when mode is 4.
     */
    static int reachedScore;
    /**
     * Lines per page, written only by drawPagedList; handleKey divides by it, so a draw must
     * happen before a DOWN key, or the division by zero throws.
     */
    static int pageSize;
    /**
     * Minutes since the epoch at the moment initDemo ran in mode 2; it is not persisted, so the
     * time limit counts from each launch.
     */
    public static int baseMinutes;
    public static int intervalMinutes;
    public static int currentMinutes;
    /**
     * Launch count read from the store in mode 3, taken before this launch's increment is saved.
     */
    public static byte countValue;
    public static byte threshold;
    /**
     * Limit type: 1 level, 2 minutes, 3 launches, 4 score; any other value leaves checkUnlocked
     * returning unlocked unchanged.
     */
    public static byte mode;
    public static boolean demoExpired;
    public static String demoMessage = "This is a demo version. Please purchase the full version.";
    private static RecordStore rs;
    public static Vector lines = new Vector();
    static String entryName = null;
    static int requiredScore;
    /**
     * Current page of the demo text, kept between 0 and the last page by handleKey.
     */
    static byte pageIndex = 0;
    private static String storeName;
    static String demoUrl;
    /**
     * Byte persisted as the int field of record 1; in mode 3 it holds the launch count.
     */
    private static byte level;
    /**
     * Second field of record 1; an empty store yields the current time in milliseconds as a
     * decimal string.
     */
    private static String playerName;

    static final void setDemoLimit(byte levelLimit, boolean isExpired, byte type) {
        maxLevel = levelLimit;
        demoExpired = isExpired;
        mode = type;
    }

    static final void setTimeLimit(
        int baseValue,
        int limitValue,
        byte type) {
        baseMinutes = baseValue;
        mode = type;
        intervalMinutes = limitValue;
    }

    static final void setLevelLimit(
        byte levelValue,
        byte limitValue,
        byte type) {
        countValue = levelValue;
        threshold = limitValue;
        mode = type;
    }

    /**
     * Clears a fixed 128 by 128 area to white, then draws the current page of wrapped text: 10
     * lines per page, 15 pixels apart, starting at (15, 55). The title and the "Press 5" hint are
     * drawn after the text in larger and bold fonts, centred at x 64.
     */
    static final void drawDemoScreen(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0, 0, 0);

        g.setFont(Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawPagedList(g, getLines(), 10, 15, 15, 55, pageIndex);

        g.setFont(Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

        g.drawString("Demo Version", 64, 5,
            Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("Press 5", 64, 126,
            Graphics.HCENTER | Graphics.BOTTOM);

    }

    /**
     * Key codes and game actions share one switch, so the argument is matched against both sets of
     * constants.
     */
    static final void handleKey(int keypress) {
        System.out.println(" key pressd  8");

        switch (keypress) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                if (pageIndex == 0) {
                }
                /// do nothing
                else {
                    pageIndex--;
                }
                break;

            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                // The last page index is (lines - 1) / pageSize; e.g. 23 lines and pageSize 10
                // give 2, so pages 0, 1 and 2 are reachable.
                if (pageIndex >= ((getLines().size() - 1) / pageSize)) {
                    /// do nothing
                } else {
                    pageIndex++;
                }
                break;

            case Canvas.FIRE:
            case Canvas.KEY_NUM5:

                // showEndAd first stops the canvas and releases the game, then shows the end
                // screen.
                GameCanvas.midlet.showEndAd();

                System.out.println(" key pressd");

                break;
        }
    }

    /**
     * The value has five dot-separated fields: the first is the mode, and the field at position
     * mode, counting from 0, holds that mode's limit. The message and URL are applied before any
     * parsing, so they take effect even when value is null or is the disabling value checked
     * below.
     */
    public static final void initDemo(String value, String message, String url) {

        setMessage(message);
        demoUrl = url;

        // A null value skips all parsing, leaving mode and the limits untouched.
        if (value == null) {
            return;
        } else if (value.equals("0.0.0.0.0")) {
            demoExpired = false;
            return;
        }

        String data = value;
        String type = data.substring(0, data.indexOf('.'));
        mode = Byte.parseByte(type);
        // Drops the first mode fields, the mode field included, so the wanted limit comes first;
        // e.g. "2.0.30.0.0" gives mode 2, and after two removals data is "30.0.0", so the limit is
        // 30.
        for (byte i = 0; i < mode; i++) {
            data = data.substring(data.indexOf('.') + 1);
        }

        switch (mode) {
            case 1:
                type = data.substring(0, data.indexOf('.'));
                byte levelLimit = Byte.parseByte(type);
                setDemoLimit(levelLimit, demoExpired, (byte) 1);
                break;
            case 2:
                type = data.substring(0, data.indexOf('.'));
                int limit = Integer.parseInt(type);
                // The time limit counts from now, in whole minutes since the epoch.
                int minutes = (int) (System.currentTimeMillis() / 60000l);
                setTimeLimit(minutes, limit, (byte) 2);
                break;
            case 3:
                type = data.substring(0, data.indexOf('.'));
                byte levelvalue = Byte.parseByte(type);
                setStoreName("Demo");
                // Counts launches: the stored count becomes countValue, then count + 1 is saved
                // for the next launch. With limit 5, the first launch reads 0 and the sixth reads
                // 5, the first to pass the check.
                byte levelsCompleted = DemoGame.loadLevel();
                setLevelLimit(levelsCompleted, (byte) levelvalue,
                    (byte) 3);
                byte completed = (byte) (levelsCompleted + 1);
                saveLevel(completed);

                break;

            case 4:
                // The mode 4 limit is the last field, so the rest of the string is taken whole
                // rather than up to a dot.
                type = data.substring(0);


                byte reqlevel = Byte.parseByte(type);
                setStoreName("Demo");
                // Reads the stored name, getting a time-based one on an empty store, then starts a
                // DataFetcher thread.
                entryName = DemoGame.getPlayerName();
                requiredScore = reqlevel;
                DemoGame.startLoader();
            // Case 4 has no break and falls into default, which only breaks.
            default:
                break;
        }
    }

    /**
     * Splits text into lines narrower than lineWidth - 10 pixels in smallFont, breaking only at
     * spaces. Characters gather in a word until a space. The word, with that space, then joins the
     * current line if the combined width fits; otherwise the line is emitted and the word starts
     * the next one. A '^' emits the line built so far at once.
     */
    public final static Vector wrapText(String text, int lineWidth) {
        Vector retVector = new Vector(0);
        int textLength = text.length();
        int i = 0;
        StringBuffer currentLine = new StringBuffer();
        StringBuffer currentWord = new StringBuffer();

        while (i < textLength) {
            char currentChar = text.charAt(i++);

            if (currentChar == '^') {
                retVector.addElement(currentLine.toString());
                currentLine.delete(0, currentLine.length());
            } // else if currentChar == '^'
            else if (currentChar != ' ') {
                currentWord.append(currentChar);
            } // end else if currentChar == '^'
            else {
                currentWord.append(currentChar);

                // E.g. with lineWidth 108, a word stays on the line only while line plus word
                // measure under 98 pixels.
                if (
                    smallFont.stringWidth(
                        currentLine.toString() + currentWord.toString()) <
                        lineWidth - 10) {
                    currentLine.append(currentWord);

                    currentWord.delete(0, currentWord.length());
                } // end if
                else {
                    retVector.addElement(currentLine.toString());

                    currentLine.delete(0, currentLine.length());

                    currentLine.append(currentWord);

                    currentWord.delete(0, currentWord.length());
                } // end else
            } // end else if currentChar == '^'
        } // end while

        // The last word has no trailing space; it joins the last line if it fits, otherwise the
        // line and the word are emitted as two entries.
        if (
            smallFont.stringWidth(
                currentLine.toString() + currentWord.toString()) <
                lineWidth - 10) {
            if (currentWord.charAt(0) == '^') {
                currentWord.deleteCharAt(0);
            }

            currentLine.append(currentWord);

            retVector.addElement(currentLine.toString());
        } else {
            if (currentWord.charAt(0) == '^') {
                currentWord.deleteCharAt(0);
            }
            retVector.addElement(currentLine.toString());
            retVector.addElement(currentWord.toString());
        }

        return retVector;
    }

    /**
     * Draws entries from pageIndex * lines onward, each lineHeight pixels below the last from (x,
     * y), and stores lines in pageSize for handleKey. pages is the last page index; e.g. 23
     * entries at 10 per page give 2.
     */
    public final static void drawPagedList(Graphics g, Vector lineVector,
        int lines, int lineHeight, int x, int y, int pageIndex) {
        pageSize = lines;
        int pages = ((lineVector.size() - 1) / lines);
        int firstLine = pageIndex * lines;

        // A full page is drawn when entries remain beyond it; otherwise the loop stops at the end
        // of the vector, so the last page may be short.
        if (firstLine + lines < lineVector.size()) {
            for (int i = firstLine; i < firstLine + lines; i++) {
                g.drawString(lineVector.elementAt(i).toString(), x, y,
                    Graphics.LEFT | Graphics.TOP);
                y += lineHeight;
            }
        } else {
            for (int i = firstLine; i < lineVector.size(); i++) {
                g.drawString(lineVector.elementAt(i).toString(), x, y,
                    Graphics.LEFT | Graphics.TOP);
                y += lineHeight;
            }
        } // end else

        // Arrows appear only when there is more than one page. A downward triangle shows while a
        // later page exists, and an upward one while an earlier page exists. Each triangle has
        // five rows shrinking from 9 to 1 pixels, centred at x 64.
        if (pages != 0) {
            if (pageIndex >= 0 && pageIndex < pages) {
                g.fillRect(60, 106, 9, 1);
                g.fillRect(61, 107, 7, 1);
                g.fillRect(62, 108, 5, 1);
                g.fillRect(63, 109, 3, 1);
                g.fillRect(64, 110, 1, 1);
            }

            if (pageIndex > 0 && pageIndex <= pages) {
                g.fillRect(60, 103, 9, 1);
                g.fillRect(61, 102, 7, 1);
                g.fillRect(62, 101, 5, 1);
                g.fillRect(63, 100, 3, 1);
                g.fillRect(64, 99, 1, 1);
            }
        }
    }

    public final static void setMessage(String str) {
        // use message from JAD if not null
        if (str != null) {
            demoMessage = str;
        }

        // Rewraps on every call, even for null, replacing lines with a wrap at 108 pixels.
        lines = wrapText(demoMessage, 108);
    }

    public final static Vector getLines() {
        return lines;
    }

    public final static byte getMaxLevel() {
        return maxLevel;
    }

    public final static void setTrialLevel(byte currentLevelValue) {
        trialLevel = currentLevelValue;
    }

    /**
     * Returns true once the active limit has been reached and stores the result in unlocked. E.g.
     * in mode 2 with base 1000 and interval 30, it returns true from minute 1030 on.
     */
    public final static boolean checkUnlocked() {
        switch (mode) {
            case 1:
                // Strictly greater, so playing level maxLevel itself is still allowed.
                if (trialLevel > maxLevel) {
                    unlocked = true;
                } else {
                    unlocked = false;
                }

                break;
            case 2:
                currentMinutes = (int) (System.currentTimeMillis() / 60000l);
                if ((currentMinutes - baseMinutes) >= intervalMinutes) {
                    unlocked = true;
                } else {
                    unlocked = false;
                }
                break;
            case 3:
                if (countValue >= threshold) {
                    unlocked = true;
                } else {
                    unlocked = false;
                }
                break;
            case 4:
                if (reachedScore >= requiredScore) {
                    unlocked = true;
                } else {
                    unlocked = false;
                }
                break;
            default:
                break;
        }

        return unlocked;
    }

    static final void setStoreName(String name) {
        storeName = name;
    }

    /**
     * setStoreName must run first, since the store name comes from storeName; the store is created
     * if missing. Record 1 holds an int, narrowed to byte, followed by a modified UTF-8 string, in
     * the order writeRms writes them.
     */
    public final static void readRms() // reads Trial Rms Records
    {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            rs = RecordStore.openRecordStore(storeName, true);

            // An empty store gives level 0 and a name made of the current time in milliseconds;
            // neither is saved here.
            if (rs.getNumRecords() == 0) {
                level = 0;
                Calendar calendar = Calendar.getInstance();
                String name = "" + calendar.getTime().getTime();
                playerName = name;
            } else {
                byte[] dataRead = rs.getRecord(1);
                bais = new ByteArrayInputStream(dataRead);
                dis = new DataInputStream(bais);
                int levelRead = dis.readInt();
                level = (byte) levelRead;
                String playername = dis.readUTF();

                playerName = playername;
            }


        } catch (RecordStoreNotFoundException rsErr) {
        } catch (Exception e) {
            System.out.println(
                "Error in DemoGame.readRms() = " + e);
        } finally {
            try {
                // The streams exist only when a record was read, so they are closed only in that
                // case.
                if (rs.getNumRecords() != 0) {
                    bais.close();
                    dis.close();
                    System.gc();
                }
                rs.closeRecordStore();
            } catch (Exception e) {
                System.out.println(
                    "Error in closing Rms while reading Trial  " + e);
            }
        }
    }

    /**
     * Replaces the whole store: after the delete, the reopened store is empty, so the record is
     * added and becomes record 1, the ID readRms reads.
     */
    public final static void writeRms() // writes Trial Rms Records
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try {
            RecordStore.deleteRecordStore(storeName);
            rs = RecordStore.openRecordStore(storeName, true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // Write data to ByteArrayOutputStream
            // using the DataOutputStream wrapper
            dos.writeInt((int) level);
            dos.writeUTF(playerName);

            // Save it to the RMS
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, baos.toByteArray(), 0, baos.size());
            } // end if
            else {
                rs.addRecord(baos.toByteArray(), 0, baos.size());
            } // end else

        }
        // end try
        catch (Exception e) {
            System.out.println(
                "Error in DemoGame.writeRms() = " + e);
        }
        // end catch
        finally {
            try {
                if (rs.getNumRecords() != 0) {
                    baos.close();
                    dos.close();
                    System.gc();
                }
                rs.closeRecordStore();
            } catch (Exception e) {
                System.out.println(
                    "Error in closing Rms while writing TrialRMS  " + e);
            }
        }
    }

    /**
     * Writes both level and the current playerName, since they share one record.
     */
    public final static void saveLevel(byte lvl) {
        level = lvl;
        writeRms();
    }

    /**
     * Each call reopens and reads the store, so the result reflects the saved record, or 0 on an
     * empty store.
     */
    public final static byte loadLevel()
    {
        readRms();
        return level;
    }

    /**
     * Reads the store first, so the name is the saved one, or a fresh time-based name on an empty
     * store.
     */
    public final static String getPlayerName() {
        readRms();
        return playerName;
    }

    /**
     * The thread runs alongside the caller; nothing here waits for it.
     */
    public final static void startLoader() {
        DataFetcher loader = new DataFetcher();
        loader.start();
    }
}
