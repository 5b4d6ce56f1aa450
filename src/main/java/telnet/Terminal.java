/*
 * Draws a window onto the emulation's screen and scrollback and turns device keys into actions or
 * characters for the host. Bindings map a shifted key code to an Action. keyPressed() runs the
 * bound action through run() or else sends the key as a character, and run() dispatches on the
 * action name, then clamps the view offsets top, left and back and repaints. The Bind command
 * leads through actionList to a parameter dialog for the chosen action. Bindings are loaded from
 * the record store on construction and written back by saveBindings().
 */
package telnet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * The terminal screen: shows a part of the emulation's screen and runs the actions bound to keys.
 */
public class Terminal extends Canvas implements CommandListener
{
    /**
     * The entries appear in this order in the Bind list, and the selected entry's text becomes the
     * action name handed to the parameter dialog; the test picks VIEW_CONSOLE by its index, 15.
     */
    static final String [] ACTIONS = {
        Action.INPUT_DIALOG, Action.KEY_PRESSED, Action.KEY_TYPED, Action.TYPE_STRING,
        Action.ENTER_STRING, Action.SHOW_HELP, Action.SCROLL_UP, Action.SCROLL_DOWN,
        Action.SCROLL_LEFT, Action.SCROLL_RIGHT, Action.SET_SCREEN_SIZE, Action.CONNECT,
        Action.TRAFFIC, Action.BG_COLOR, Action.FG_COLOR, Action.VIEW_CONSOLE,
        Action.SET_SCROLLBACK_SIZE, Action.SCROLLBACK_UP, Action.SCROLLBACK_DOWN,
        Action.SHOW_TERMINAL_SIZE, Action.SET_SLEEP_TIME, Action.KEEP_CONNECTION_TIME, Action.EXIT_APP
    };

    /**
     * 0xRRGGBB values of the kind color() builds: white background and black text at start.
     */
    public int bgcolor = 0xffffff;
    public int fgcolor = 0x000000;

    /** key code + 64 -> Action */
    public Hashtable bindings = new Hashtable();

    DrawFont font = new DrawFont();
    List actionList = new List("Bind", List.IMPLICIT, ACTIONS, null);

    // the first row and column shown, and how many lines back into the scrollback
    int top;
    int left;
    int back;

    public Terminal() {
        addCommand(new Command("Bind", Command.SCREEN, 1));
        setCommandListener(this);
        actionList.setCommandListener(this);
        // A load failure is reported on the console and leaves the bindings read so far, possibly
        // none.
        loadBindings();
    }

    protected void paint(Graphics g) {
        Emulation e = Telnet.emulation;
        g.setColor(bgcolor);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(fgcolor);
        // Rows are drawn until the canvas height is covered, whatever the emulation's height.
        for (int row = 0; row * font.height < getHeight(); row++) {
            int i = top + row - back;
            char [] line = null;
            if (i < 0 && i + e.scrollback.size() >= 0) line = (char []) e.scrollback.elementAt(i + e.scrollback.size());
            // Indices past the emulation's last line leave the row in the background colour.
            if (i >= 0 && i < e.height) line = e.screen [i];
            // Drawing starts at column left, so a line no longer than left shows nothing.
            if (line != null && left < line.length) {
                font.drawChars(g, line, left, line.length - left, 0, row * font.height);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        // Bindings are stored under keyCode + 64, the offset that displayHelp() removes and
        // saveBindings() writes out as is.
        Action action = (Action) bindings.get(new Integer(keyCode + 64));
        if (action != null) {
            run(action);
        } else if (keyCode > 0) {
            Telnet.emulation.keyTyped(0, (char) keyCode, 0);
        }
    }

    public void commandAction(Command c, Displayable d) {
        // The Bind command on the canvas opens the action list; any command from the list opens
        // the parameter dialog for the selected action.
        if (d == this) {
            Telnet.setDisplay(actionList);
        } else {
            FuncParamsDlg dlg = new FuncParamsDlg();
            Telnet.setDisplay(dlg);
            dlg.setAction(actionList.getString(actionList.getSelectedIndex()));
        }
    }

    /**
     * "ctrl+c" gives AWT's CTRL_MASK, plain text 0.
     */
    public int getModifiers(String s) {
        return s.startsWith("ctrl+") ? 2 : 0;
    }

    public void run(Action a) {
        Emulation e = Telnet.emulation;
        // Dispatch compares the hash of the action name with Action's hash constants; a name
        // matching none changes nothing but still gets the clamping and repaint below.
        switch (a.funct.hashCode()) {
            case Action.INPUT_DIALOG_HASH:
                Telnet.inputDialog.setString(a.arg0);
                Telnet.setDisplay(Telnet.inputDialog);
                break;
            case Action.KEY_PRESSED_HASH:
                e.keyPressed(Integer.parseInt(a.arg0), (char) Integer.parseInt(a.arg1), Integer.parseInt(a.arg2));
                break;
            case Action.KEY_TYPED_HASH:
                // a combination as the input dialog takes it, a character or its code
                char ch = a.arg0.charAt(a.arg0.length() - 1);
                if (getModifiers(a.arg0) != 0) {
                    ch = (char) (1 + ch - 'a');
                } else if (a.arg0.length() > 1) {
                    ch = (char) Integer.parseInt(a.arg0);
                }
                e.keyTyped(0, a.arg1.length() > 0 ? a.arg1.charAt(0) : ch, getModifiers(a.arg0));
                break;
            case Action.TYPE_STRING_HASH: e.type(a.arg0); break;
            case Action.ENTER_STRING_HASH: e.type(a.arg0 + "\n"); break;
            case Action.SHOW_HELP_HASH: displayHelp(); break;
            case Action.SCROLL_UP_HASH: top -= Integer.parseInt(a.arg0); break;
            case Action.SCROLL_DOWN_HASH: top += Integer.parseInt(a.arg0); break;
            case Action.SCROLL_LEFT_HASH: left -= Integer.parseInt(a.arg0); break;
            case Action.SCROLL_RIGHT_HASH: left += Integer.parseInt(a.arg0); break;
            // Resizing keeps the text that fits; the clamping below pulls the view back inside the
            // new size.
            case Action.SET_SCREEN_SIZE_HASH: e.setSize(Integer.parseInt(a.arg0), Integer.parseInt(a.arg1)); break;
            case Action.CONNECT_HASH: Telnet.connect(a.arg0, a.arg1, a.arg2); break;
            case Action.TRAFFIC_HASH:
                Telnet.console.append("received " + Telnet.received + " bytes, sent " + Telnet.sent + " bytes");
                Telnet.setDisplay(Telnet.console);
                break;
            case Action.BG_COLOR_HASH: bgcolor = color(a); break;
            case Action.FG_COLOR_HASH: fgcolor = color(a); break;
            case Action.VIEW_CONSOLE_HASH: Telnet.setDisplay(Telnet.console); break;
            case Action.SET_SCROLLBACK_SIZE_HASH: e.setScrollbackSize(Integer.parseInt(a.arg0)); break;
            // back counts scrollback lines, so scrolling up increases it.
            case Action.SCROLLBACK_UP_HASH: back += Integer.parseInt(a.arg0); break;
            case Action.SCROLLBACK_DOWN_HASH: back -= Integer.parseInt(a.arg0); break;
            case Action.SHOW_TERMINAL_SIZE_HASH:
                Telnet.console.append(e.width + "x" + e.height);
                Telnet.setDisplay(Telnet.console);
                break;
            case Action.SET_SLEEP_TIME_HASH: Telnet.sleepTime = Integer.parseInt(a.arg0); break;
            case Action.KEEP_CONNECTION_TIME_HASH: Telnet.keepConnectionTime = Integer.parseInt(a.arg0); break;
            // destroyApp() closes the connection before the MIDlet is ended.
            case Action.EXIT_APP_HASH: Telnet.midlet.destroyApp(true); Telnet.midlet.notifyDestroyed(); break;
        }
        // the view stays within the screen and the stored scrollback
        top = Math.max(0, Math.min(top, e.height - getHeight() / font.height));
        left = Math.max(0, Math.min(left, e.width - getWidth() / font.width));
        // back may reach the whole scrollback, and shrinking the scrollback pulls it down to the
        // new size on the next action.
        back = Math.max(0, Math.min(back, e.scrollback.size()));
        repaint();
    }

    private static int color(Action a) {
        // arg0, arg1 and arg2 are the red, green and blue parts: "0", "0", "255" gives 0x0000ff.
        return Integer.parseInt(a.arg0) << 16 | Integer.parseInt(a.arg1) << 8 | Integer.parseInt(a.arg2);
    }

    /**
     * Writes how to bind keys and each binding into the emulation's screen.
     */
    public void displayHelp() {
        Emulation e = Telnet.emulation;
        // ESC [ H homes the cursor and ESC [ 2 J erases the whole screen, so the help starts on a
        // blank screen at row 0.
        e.print("\033[H\033[2JBind: action, arguments, then the key\r\n");
        // Hashtable enumeration has no fixed order, so neither does the list of bindings.
        for (Enumeration keys = bindings.keys(); keys.hasMoreElements();) {
            Integer key = (Integer) keys.nextElement();
            Action a = (Action) bindings.get(key);
            // The key name comes from Canvas.getKeyName() on the code with the 64 offset removed.
            e.print(getKeyName(key.intValue() - 64) + ": " + a.funct + " " + a.arg0 + " " + a.arg1 + " " + a.arg2 + "\r\n");
        }
        repaint();
    }

    /**
     * Keeps the bindings in the first record of the record store "bindings".
     */
    public void saveBindings() {
        // Record layout, repeated per binding: the shifted key as an int, then the action name and
        // its three arguments as UTF strings; loadBindings() reads the same sequence back.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (Enumeration keys = bindings.keys(); keys.hasMoreElements();) {
                Integer key = (Integer) keys.nextElement();
                Action a = (Action) bindings.get(key);
                out.writeInt(key.intValue());
                out.writeUTF(a.funct);
                out.writeUTF(a.arg0);
                out.writeUTF(a.arg1);
                out.writeUTF(a.arg2);
            }
            RecordStore store = RecordStore.openRecordStore("bindings", true);
            // A new store has no records, so an empty one is added first; record IDs start at 1,
            // so setRecord(1, ...) then replaces that single bindings record.
            if (store.getNumRecords() == 0) store.addRecord(null, 0, 0);
            store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
            store.closeRecordStore();
        } catch (Exception e) {
            Telnet.console.append("saving the bindings failed: " + e);
        }
    }

    void loadBindings() {
        try {
            RecordStore store = RecordStore.openRecordStore("bindings", true);
            // An empty store leaves the current bindings as they are; loaded entries overwrite
            // bindings with the same key.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // Reads bindings until the record's bytes are used up; a truncated record ends in
                // an exception reported below, keeping the entries already read.
                while (in.available() > 0) {
                    bindings.put(new Integer(in.readInt()), new Action(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            Telnet.console.append("loading the bindings failed: " + e);
        }
    }
}
