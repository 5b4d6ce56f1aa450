/*
 * Asks for the arguments of a chosen terminal function before it is bound to a key. setAction adds
 * one to three text fields, with labels and default values for that function. OK then calls done,
 * which builds an Action from however many fields exist and hands it to BindKey to capture the
 * key. Functions without listed arguments skip the form and go straight to BindKey.
 */
package telnet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class FuncParamsDlg extends Form implements CommandListener
{
    String funct;

    TextField tfArg0;
    TextField tfArg1;
    TextField tfArg2;

    private final String LINES_TO_SCROLL = "lines to scroll";

    public FuncParamsDlg() {
        super("Function args");
        setCommandListener(this);
        addCommand(new Command("OK", Command.OK, 1));
    }

    /**
     * Expects a fresh dialog, because fields are only ever added. done uses whichever of tfArg0 to
     * tfArg2 are non-null to pick the argument count.
     */
    public void setAction (String funct) {
        this.funct = funct;
        // Only an equal hash selects a case; the name itself is never compared.
        switch (funct.hashCode ()) {
            case Action.ENTER_STRING_HASH     : add1("string to enter", ""); break;
            case Action.TYPE_STRING_HASH      : add1("string", ""); break;
            case Action.INPUT_DIALOG_HASH     : add1("default text", ""); break;
            case Action.SCROLL_DOWN_HASH      : add1(LINES_TO_SCROLL, "5"); break;
            case Action.SCROLL_LEFT_HASH      : add1(LINES_TO_SCROLL, "5"); break;
            case Action.SCROLL_RIGHT_HASH     : add1(LINES_TO_SCROLL, "5"); break;
            case Action.SCROLL_UP_HASH        : add1(LINES_TO_SCROLL, "5"); break;
            case Action.SCROLLBACK_UP_HASH    : add1(LINES_TO_SCROLL, "5"); break;
            case Action.SCROLLBACK_DOWN_HASH  : add1(LINES_TO_SCROLL, "5"); break;
            case Action.SET_SCROLLBACK_SIZE_HASH: add1(LINES_TO_SCROLL, "100"); break;
            // The first field takes a key name such as ctrl+c, and the other two start empty.
            case Action.KEY_TYPED_HASH        : add3("key or code", "(keychar)", "(modifiers)", "ctrl+c", "", ""); break;
            case Action.KEY_PRESSED_HASH      : add3("keycode", "keychar", "modifiers", "37", "65535", "8"); break;
            case Action.SET_SCREEN_SIZE_HASH  : add2("width", "height", "80", "24"); break;
            case Action.FG_COLOR_HASH         : add3("r", "g", "b", "0", "0", "0"); break;
            case Action.BG_COLOR_HASH         : add3("r", "g", "b", "255", "255", "255"); break;
            case Action.CONNECT_HASH          : add3("host", "login", "password", "203.0.113.10", "guest", "pwd"); break;
            case Action.SET_SLEEP_TIME_HASH   : add1("time in ms", "1000"); break;
            case Action.KEEP_CONNECTION_TIME_HASH: add1("seconds after it dies", "300"); break;

            // Functions not listed, such as show help or view console, take no arguments and go
            // directly to key capture.
            default : done();
        }
    }

    private void add1(String label0, String arg0) {
        tfArg0 = new TextField(label0, arg0, 64, TextField.ANY);
        append(tfArg0);
    }

    private void add2(String label0, String label1, String arg0, String arg1) {
        add1(label0, arg0);
        tfArg1 = new TextField(label1, arg1, 64, TextField.ANY);
        append(tfArg1);
    }

    private void add3(String label0, String label1, String label2, String arg0, String arg1, String arg2) {
        add2(label0, label1, arg0, arg1);
        tfArg2 = new TextField(label2, arg2, 64, TextField.ANY);
        append(tfArg2);
    }

    private void done()
    {
        Action action = null;
        // Fields are created in order, so a null tfArg0 means none, a null tfArg1 means one, and
        // so on. For example, set size with 80 and 24 becomes an Action with arg0 "80" and arg1
        // "24".
        if (tfArg0 == null) {
            action = new Action (funct);
        } else if (tfArg1 == null) {
            action = new Action (funct, tfArg0.getString());
        } else if (tfArg2 == null) {
            action = new Action (funct, tfArg0.getString(), tfArg1.getString());
        } else {
            action = new Action (funct, tfArg0.getString(), tfArg1.getString(), tfArg2.getString());
        }
        // The binding is stored only once a key is pressed on this next screen.
        Telnet.setDisplay(new BindKey(action));
    }

    public void commandAction(Command c, Displayable d) {
        done();
    }
}
