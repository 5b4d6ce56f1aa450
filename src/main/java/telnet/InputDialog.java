/*
 * Lets the user compose text and send it to the emulation as typed characters. Enter also sends a
 * newline and Type does not. When getModifiers reports modifiers for the text, only its last
 * character is sent, as a control code.
 */
package telnet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class InputDialog extends TextBox implements CommandListener
{
    public InputDialog()
    {
        super("", "", 1024, TextField.ANY);
        setCommandListener(this);
        addCommand(new Command("Enter", Command.OK, 1));
        addCommand(new Command("Type", Command.ITEM, 2));
    }

    public void commandAction(Command c, Displayable d) {
        Telnet.setDisplay(Telnet.terminal);
        String s = getString();
        int modifiers = Telnet.terminal.getModifiers(s);
        if (modifiers == 0) {
            for (int i = 0; i < s.length(); i++) {
                Telnet.emulation.keyTyped(0, s.charAt(i), 0);
            }
            // Only the Enter command has type OK, so Type leaves the line unterminated.
            if (c.getCommandType() == Command.OK) {
                Telnet.emulation.keyTyped(0, '\n', 0);
            }
        } else {
            // turn the last letter into its control character
            char ch = s.charAt(s.length() - 1);
            // Maps a lowercase letter to its control code; for example, 'c' gives 1 + 99 - 97 = 3.
            ch = (char) (1 + ch - 'a');
            Telnet.emulation.keyTyped(0, ch, modifiers);
        }
    }
}
