package telnet;

import java.util.Vector;

/**
 * The terminal emulation: a screen of characters with a cursor, fed by what the host sends, and
 * the keys that go to the host.
 */
public class Emulation
{
    public int width;
    public int height;
    public char [] [] screen;
    public int x;
    public int y;

    /** lines that scrolled off the top, oldest first */
    public Vector scrollback = new Vector();
    public int scrollbackSize = 100;

    // 0: text, 1: after ESC, 2: in ESC [, 3: one more character to skip
    private int state;
    private int [] args = new int [2];
    private int arg;

    // AWT key codes and the VT220 sequences they send after ESC
    private static final int [] KEYS = {37, 38, 39, 40, 36, 35, 33, 34, 155, 127, 27};
    private static final String [] SEQUENCES = {"[D", "[A", "[C", "[B", "[1~", "[4~", "[5~", "[6~", "[2~", "[3~", ""};

    public Emulation(int width, int height) {
        setSize(width, height);
    }

    /**
     * Makes the screen that size, keeping its text where it fits.
     */
    public void setSize(int width, int height) {
        char [] [] old = screen;
        screen = new char [height] [width];
        this.width = width;
        this.height = height;
        // New rows hold '\0' until erased. The erase comes before the copy, so only cells the old
        // screen did not cover end up blank.
        erase(0, width * height);
        for (int i = 0; old != null && i < Math.min(height, old.length); i++) {
            System.arraycopy(old [i], 0, screen [i], 0, Math.min(width, old [i].length));
        }
        // After a full row x may equal width while it waits to wrap, so both are brought back onto
        // the screen.
        x = Math.min(x, width - 1);
        y = Math.min(y, height - 1);
    }

    public void print(String s) {
        for (int i = 0; i < s.length(); i++) putChar(s.charAt(i));
    }

    /**
     * Puts one character that the host sent on the screen.
     */
    public void putChar(char c) {
        if (state == 1) {
            // After ESC, '(' ')' and '#' take one more character, as in ESC ( B. Any byte other
            // than those and '[' ends the sequence. Each sequence starts with zeroed parameters.
            state = c == '[' ? 2 : c == '(' || c == ')' || c == '#' ? 3 : 0;
            args [0] = args [1] = arg = 0;
        } else if (state == 3) {
            state = 0;
        } else if (state == 2) {
            // Characters below '@' other than digits and ';', such as '?', are ignored; the first
            // one from '@' up ends the sequence.
            if (c >= '0' && c <= '9') {
                args [arg] = args [arg] * 10 + c - '0';
            } else if (c == ';') {
                arg = 1;
            } else if (c >= '@') {
                state = 0;
                control(c);
            }
        } else if (c == 27) {
            state = 1;
        } else if (c == '\r') {
            x = 0;
        } else if (c == '\n') {
            lineFeed();
        } else if (c == '\b') {
            if (x > 0) x--;
        } else if (c == '\t') {
            // Moves to the next multiple of 8 but stays on the last column: x 5 gives 8, and x 78
            // on 80 columns gives 79.
            x = Math.min((x / 8 + 1) * 8, width - 1);
        } else if (c >= ' ' && c < 127 || c >= 160) {
            // The wrap is deferred: writing the last column leaves x at width, and the next
            // printable character starts a new line.
            if (x >= width) {
                x = 0;
                lineFeed();
            }
            screen [y] [x++] = c;
        }
    }

    /**
     * ESC [ sequences: cursor position and movement, erase.
     */
    private void control(char c) {
        // A missing or zero count counts as 1.
        int n = Math.max(args [0], 1);
        int pos = y * width + x;
        int line = y * width;
        switch (c) {
            case 'H':
            // Parameters are 1-based: ESC [ 2 ; 3 H puts the cursor on row 1, column 2.
            case 'f': y = n - 1; x = Math.max(args [1], 1) - 1; break;
            case 'A': y -= n; break;
            case 'B': y += n; break;
            case 'C': x += n; break;
            case 'D': x -= n; break;
            // 0 erases from the cursor to the end, 1 from the start through the cursor, and any
            // other value erases everything. K does the same within the cursor's row.
            case 'J': erase(args [0] == 0 ? pos : 0, args [0] == 1 ? pos + 1 : width * height); break;
            case 'K': erase(args [0] == 0 ? pos : line, args [0] == 1 ? pos + 1 : line + width); break;
        }
        x = Math.max(0, Math.min(x, width - 1));
        y = Math.max(0, Math.min(y, height - 1));
    }

    private void erase(int from, int to) {
        // Cells are numbered row by row: cell i is at row i / width, column i % width.
        for (int i = from; i < to && i < width * height; i++) screen [i / width] [i % width] = ' ';
    }

    private void lineFeed() {
        if (y < height - 1) {
            y++;
            return;
        }
        // The top row's array itself goes into the scrollback, so the bottom row gets a new array
        // instead of reusing it. Scrollback rows keep the width they had.
        scrollback.addElement(screen [0]);
        setScrollbackSize(scrollbackSize);
        System.arraycopy(screen, 1, screen, 0, height - 1);
        screen [height - 1] = new char [width];
        erase((height - 1) * width, height * width);
    }

    public void setScrollbackSize(int size) {
        scrollbackSize = size;
        while (scrollback.size() > size) scrollback.removeElementAt(0);
    }

    /**
     * Sends a character to the host, a newline as CR LF.
     */
    public void keyTyped(int keyCode, char keyChar, int modifiers) {
        Telnet.send(keyChar == '\n' ? "\r\n" : String.valueOf(keyChar));
    }

    /**
     * Sends the VT220 sequence of an AWT key code, else the key's character if it has one.
     */
    public void keyPressed(int keyCode, char keyChar, int modifiers) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS [i] == keyCode) {
                Telnet.send("\033" + SEQUENCES [i]);
                return;
            }
        }
        // 65535 is AWT's CHAR_UNDEFINED, so a key without a character sends nothing.
        if (keyChar != 65535) keyTyped(keyCode, keyChar, modifiers);
    }

    public void type(String s) {
        for (int i = 0; i < s.length(); i++) keyTyped(0, s.charAt(i), 0);
    }
}
