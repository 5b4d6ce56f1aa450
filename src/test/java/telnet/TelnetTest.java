/*
 * Starts the MIDlet once in a headless emulator with an in-memory record store and drives it
 * through Terminal's actions, checking the emulation's screen text, the bytes a local socket
 * server receives and the painted pixels. All tests share the one MIDlet and its static state, so
 * screen size, scrollback and bindings set in one test remain for the next. await() polls for
 * results that the reader thread or display changes deliver later.
 */
package telnet;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TelnetTest
{
    static Terminal t;

    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "telnet.Telnet"});
        t = Telnet.terminal;
        // The constructor's displayHelp() leaves the help heading on row 0.
        assertTrue(screen().startsWith("Bind:"));
    }

    static void await(BooleanSupplier done) throws Exception {
        // Polls up to 500 times at 10 ms, about 5 s, then asserts, so a timeout fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    static Displayable current(Class c) throws Exception {
        // Matches the exact class of the current screen, not subclasses.
        await(() -> Display.getDisplay(Telnet.midlet).getCurrent().getClass() == c);
        return Display.getDisplay(Telnet.midlet).getCurrent();
    }

    static String screen() {
        String s = "";
        // Each row is trimmed, so blank cells at its ends drop out: a row holding only "a" reads
        // "a".
        for (int y = 0; y < Telnet.emulation.height; y++) s += new String(Telnet.emulation.screen [y]).trim() + "\n";
        return s;
    }

    static String read(InputStream in, int n) throws Exception {
        byte [] b = new byte [n];
        for (int i = 0; i < n; i += in.read(b, i, n - i));
        // ISO-8859-1 maps every byte to the char of the same value, so octal escapes compare byte
        // for byte.
        return new String(b, "ISO-8859-1");
    }

    @Test
    public void bindKeyThroughTheBindList() throws Exception {
        t.commandAction(null, t);
        assertSame(t.actionList, current(List.class));
        // Index 15 of Terminal.ACTIONS is VIEW_CONSOLE.
        t.actionList.setSelectedIndex(15, true);
        t.commandAction(List.SELECT_COMMAND, t.actionList);
        ((BindKey) current(BindKey.class)).keyPressed(49);
        assertEquals(Action.VIEW_CONSOLE, ((Action) t.bindings.get(new Integer(49 + 64))).funct);
        assertTrue(screen().indexOf("\n1: view console") > 0);
        t.bindings.clear();
        // Clearing and reloading shows the binding reached the record store, not only memory.
        t.loadBindings();
        t.keyPressed(49);
        assertSame(Telnet.console, current(Console.class));
    }

    @Test
    public void fontDrawsEachCharacterInItsCell() {
        Image image = Image.createImage(20, 6);
        new DrawFont().drawChars(image.getGraphics(), "#X\u00e9g~".toCharArray(), 0, 5, 0, 0);
        int [] rgb = new int [20 * 6];
        image.getRGB(rgb, 0, 20, 0, 0, 20, 6);
        int [] set = new int [5];
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb [i] & 0xffffff) == 0xffffff) continue;
            // Since 20 is a multiple of 4, i % 4 is the column within a 4-pixel cell: ink is
            // allowed only in the first 3 columns and 5 rows of each cell.
            assertTrue(i % 4 < 3 && i / 20 < 5);
            set [i % 20 / 4]++;
        }
        // The third character, é, draws nothing, while each of the others leaves ink in its own
        // cell.
        assertEquals(0, set [2]);
        assertTrue(set [0] > 0 && set [1] > 0 && set [3] > 0 && set [4] > 0);
    }

    @Test
    public void connectLogInTypeAndShow() throws Exception {
        // Port 0 lets the system pick a free port.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        t.run(new Action(Action.CONNECT, "127.0.0.1:" + server.getLocalPort(), "me", "secret"));
        Socket host = server.accept();
        host.setSoTimeout(5000);
        InputStream in = host.getInputStream();
        OutputStream out = host.getOutputStream();
        out.write("\377\373\001\377\375\030\377\372\030\001\377\360login: ".getBytes("ISO-8859-1"));
        // WILL is answered with DO and DO with WONT, the subnegotiation is skipped, and the login
        // prompt brings me plus CR LF: 10 bytes.
        assertEquals("\377\375\001\377\374\030me\r\n", read(in, 10));
        out.write("me\r\nPassword: ".getBytes());
        assertEquals("secret\r\n", read(in, 8));
        // Trace: clear, then "ab"; ESC ( B skips the B; c; the unhandled ESC [ 1 m is ignored; CR
        // LF; the doubled 255 prints one 255; d; ESC [ 2 ; 3 H puts x at row 2, column 3; ESC [ 1
        // ; 2 H and ESC [ K erase row 1 from column 2, leaving "a".
        out.write("\033[H\033[2Jab\033(Bc\033[1m\r\n\377\377d\033[2;3Hx\033[1;2H\033[K".getBytes("ISO-8859-1"));
        await(() -> screen().startsWith("a\n\377dx\n"));
        t.run(new Action(Action.ENTER_STRING, "ls"));
        t.run(new Action(Action.KEY_PRESSED, "37", "65535", "0"));
        t.run(new Action(Action.INPUT_DIALOG, "ctrl+c"));
        assertSame(Telnet.inputDialog, current(InputDialog.class));
        Telnet.inputDialog.commandAction(new Command("Type", Command.ITEM, 2), null);
        t.keyPressed('q');
        // ENTER_STRING gives ls CR LF, key code 37 the sequence ESC [ D, the dialog's ctrl+c the
        // byte 3, and the unbound q itself: 9 bytes.
        assertEquals("ls\r\n\033[D\003q", read(in, 9));
        t.run(new Action(Action.TRAFFIC));
        // received counts all three host writes, commands included: 19 + 14 + 38 = 71; sent is 6
        // option bytes + 4 + 8 + 9 = 27.
        assertEquals("received 71 bytes, sent 27 bytes", Telnet.console.getString(Telnet.console.size() - 1));
        t.run(new Action(Action.KEEP_CONNECTION_TIME, "1"));
        // With a 1 s limit, the timer sends IAC NOP within about two seconds.
        assertEquals("\377\361", read(in, 2));
        host.close();
        // Closing the host ends the reader, which clears socket.
        await(() -> Telnet.socket == null);
        server.close();
    }

    @Test
    public void viewSizeAndColours() throws Exception {
        t.run(new Action(Action.SET_SCREEN_SIZE, "100", "40"));
        FuncParamsDlg dlg = new FuncParamsDlg();
        dlg.setAction(Action.SCROLL_RIGHT);
        dlg.tfArg0.setString("500");
        dlg.commandAction(null, dlg);
        ((BindKey) current(BindKey.class)).keyPressed(50);
        // Key 50 is now bound to scrolling right by 500, which the clamp cuts to 100 columns minus
        // those visible.
        t.keyPressed(50);
        t.run(new Action(Action.SCROLL_DOWN, "99"));
        // The expected values assume font cells 4 pixels wide and 6 high.
        assertEquals(100 - t.getWidth() / 4, t.left);
        assertEquals(40 - t.getHeight() / 6, t.top);
        // 50 line feeds on a 40-row screen push lines into the scrollback; after shrinking it to
        // 5, scrolling back 9 is clamped to 5.
        for (int i = 0; i < 50; i++) Telnet.emulation.print("\r\n");
        t.run(new Action(Action.SET_SCROLLBACK_SIZE, "5"));
        t.run(new Action(Action.SCROLLBACK_UP, "9"));
        assertEquals(5, t.back);
        t.run(new Action(Action.SHOW_TERMINAL_SIZE));
        assertEquals("100x40", Telnet.console.getString(Telnet.console.size() - 1));
        t.run(new Action(Action.BG_COLOR, "0", "0", "255"));
        Image image = Image.createImage(4, 4);
        t.paint(image.getGraphics());
        int [] rgb = new int [1];
        image.getRGB(rgb, 0, 1, 3, 3, 1, 1);
        // Pixel (3,3) lies in the fourth column of a cell, where the font test expects no ink, so
        // it shows the blue background 0x0000ff.
        assertEquals(0xff, rgb [0] & 0xffffff);
    }
}
