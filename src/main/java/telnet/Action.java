/*
 * Holds a named terminal function together with up to three string arguments. FuncParamsDlg fills
 * those arguments from its text fields, and BindKey stores the finished action against a key. The
 * string constants name the functions. The int constants let code switch on funct.hashCode() with
 * constant case labels, so each int must equal the hashCode of its matching string.
 */
package telnet;

public class Action
{
    /**
     * These names are the text that FuncParamsDlg.setAction hashes to choose fields. If a name
     * changes without recomputing its matching _HASH constant, that function falls to the
     * no-argument default branch.
     */
    public static final String INPUT_DIALOG = "input dialog";

    public static final String KEY_PRESSED = "key pressed";
    public static final String KEY_TYPED = "key typed";
    public static final String TYPE_STRING = "type string";

    public static final String ENTER_STRING = "enter string";

    public static final String SHOW_HELP = "show help";

    public static final String SCROLL_UP = "scroll up";
    public static final String SCROLL_DOWN = "scroll down";
    public static final String SCROLL_LEFT = "scroll left";
    public static final String SCROLL_RIGHT = "scroll right";

    public static final String SET_SCREEN_SIZE = "set size";
    public static final String CONNECT = "connect";
    public static final String TRAFFIC = "traffic";

    public static final String BG_COLOR = "back color";
    public static final String FG_COLOR = "fore color";

    public static final String VIEW_CONSOLE = "view console";

    public static final String SET_SCROLLBACK_SIZE = "set scrollback size";
    public static final String SCROLLBACK_UP = "scrollback up";
    public static final String SCROLLBACK_DOWN = "scrollback down";

    public static final String SHOW_TERMINAL_SIZE = "show terminal size";

    public static final String SET_SLEEP_TIME = "set sleep time";
    public static final String KEEP_CONNECTION_TIME = "keep connection time";

    public static final String EXIT_APP = "exit this application";


    // hash codes of the action names, constant so they can be used as switch labels
    public static final int INPUT_DIALOG_HASH = 619943518;
    /**
     * Recompute each value with String.hashCode whenever its name above changes. Two equal values
     * would be duplicate switch labels and would not compile.
     */
    public static final int KEY_PRESSED_HASH = -1709828255;
    public static final int KEY_TYPED_HASH = 846825321;
    public static final int TYPE_STRING_HASH = 800818103;
    public static final int ENTER_STRING_HASH = -578494887;
    public static final int SHOW_HELP_HASH = -1961870716;

    public static final int SCROLL_UP_HASH = 417730766;
    public static final int SCROLL_DOWN_HASH = 2006803989;
    public static final int SCROLL_LEFT_HASH = 2007032186;
    public static final int SCROLL_RIGHT_HASH = 2094116617;

    public static final int SET_SCREEN_SIZE_HASH = 1357349119;
    public static final int CONNECT_HASH = 951351530;
    public static final int TRAFFIC_HASH = -1067310595;

    public static final int BG_COLOR_HASH = 916242154;
    public static final int FG_COLOR_HASH = -62074113;

    public static final int VIEW_CONSOLE_HASH = 525682396;

    public static final int SET_SCROLLBACK_SIZE_HASH = 513124271;
    public static final int SCROLLBACK_UP_HASH = -1553380089;
    public static final int SCROLLBACK_DOWN_HASH = 1849849870;

    public static final int SHOW_TERMINAL_SIZE_HASH = -2023294142;

    public static final int SET_SLEEP_TIME_HASH = -1895224076;
    public static final int KEEP_CONNECTION_TIME_HASH = 656383028;

    public static final int EXIT_APP_HASH = -514479728;


    /**
     * Function name, expected to be one of the constants above. FuncParamsDlg matches it only by
     * its hash.
     */
    public String funct;
    public String arg0;
    public String arg1;
    public String arg2;

    /**
     * The shorter constructors fill the missing arguments with empty strings, so arg0 to arg2 are
     * non-null unless a caller passes null.
     */
    public Action (String funct) {
        this (funct, "", "", "");
    }

    public Action (String funct, String arg0) {
        this (funct, arg0, "", "");
    }

    public Action (String funct, String arg0, String arg1) {
        this (funct, arg0, arg1, "");
    }

    public Action(String funct, String arg0, String arg1, String arg2) {
        this.funct = funct;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}
