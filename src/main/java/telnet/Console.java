/*
 * A full-screen list that shows log text, one line per entry. Any command clears every line and
 * returns to the terminal.
 */
package telnet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class Console extends List implements CommandListener
{
    public Console() {
        super("Console", List.IMPLICIT);
        setCommandListener(this);
        addCommand(new Command("Exit", Command.EXIT, 1));
    }

    public void commandAction(Command c, Displayable d) {
        while (size() > 0) delete(0);
        Telnet.setDisplay(Telnet.terminal);
    }

    public void append(String text) {
        // Adds the line with no image.
        append(text, null);
    }
}
