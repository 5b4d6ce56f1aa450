/*
 * Waits for one key press, binds the given Action to that key in the terminal's binding table,
 * saves the table and returns to the terminal.
 */
package telnet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BindKey extends Canvas
{
    Action action;

    public BindKey(Action action) {
        this.action = action;
    }

    protected void paint(Graphics g) {
        g.setColor(Telnet.terminal.bgcolor);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Telnet.terminal.fgcolor);
        g.drawString("hit key", 10, getHeight()/2, 0);
    }

    protected void keyPressed(int keyCode) {
        // bindings are stored with the key code shifted by 64
        Telnet.terminal.bindings.put(new Integer(keyCode + 64), action);
        Telnet.terminal.saveBindings();
        Telnet.setDisplay(Telnet.terminal);
        // Help is shown again on return only while no socket is open.
        if (Telnet.socket == null) {
            Telnet.terminal.displayHelp();
        }
    }
}
