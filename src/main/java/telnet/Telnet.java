/*
 * Connects to a telnet host on a reader thread of its own and moves bytes both ways. connect()
 * stores the target and starts run(), which opens the socket, answers option negotiation, passes
 * every other byte to the emulation and types the login and password when their prompts show. Keys
 * and actions go out through the synchronized send(), which writes only while socket is set and
 * drops the connection when a write fails. The static fields are shared by the UI, the reader
 * thread and a timer that runs each second and keeps an idle connection alive with a NOP.
 */
package telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: holds the terminal, the emulation, the console and the connection to the host.
 */
public class Telnet extends MIDlet implements Runnable
{
    // telnet commands
    static final int SE = 240, NOP = 241, SB = 250, WILL = 251, WONT = 252, DO = 253, DONT = 254, IAC = 255;

    public static Telnet midlet;
    public static Terminal terminal;
    public static Emulation emulation;
    public static Console console;
    public static InputDialog inputDialog;

    /** null when not connected */
    public static StreamConnection socket;
    /**
     * Opened by run() before socket is set, so send(), which checks only socket, finds it ready.
     */
    static OutputStream out;

    static String host;
    static String login;
    static String password;

    static int sleepTime = 100;
    static int keepConnectionTime = 300;
    /**
     * lastSent is in milliseconds and is reset on connect, so the keep-alive timer counts from
     * then; received and sent count every byte, telnet commands included, and nothing here resets
     * them.
     */
    static long lastSent;
    static int received;
    static int sent;

    public Telnet() {
        midlet = this;
        console = new Console();
        emulation = new Emulation(80, 24);
        inputDialog = new InputDialog();
        terminal = new Terminal();
        terminal.displayHelp();
        // sends a NOP when nothing has been sent for keepConnectionTime seconds
        new Timer().schedule(new TimerTask() {
            public void run() {
                // Example: with keepConnectionTime 300, a NOP goes out once 300000 ms pass without
                // a send; send() resets lastSent, so it repeats at that interval, and it does
                // nothing while disconnected.
                if (System.currentTimeMillis() - lastSent > keepConnectionTime * 1000L) {
                    send(new byte[] {(byte) IAC, (byte) NOP});
                }
            }
        }, 1000, 1000);
    }

    protected void startApp() {
        setDisplay(terminal);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        disconnect();
    }

    public static void setDisplay(Displayable d) {
        Display.getDisplay(midlet).setCurrent(d);
    }

    /**
     * host is "host" or "host:port"; an empty login turns the automatic login off.
     */
    public static void connect(String host, String login, String password) {
        disconnect();
        // "myhost" becomes "myhost:23"; any host containing a colon is kept as given.
        Telnet.host = host.indexOf(':') < 0 ? host + ":23" : host;
        Telnet.login = login;
        Telnet.password = password;
        // The new thread reads the static host, login and password, so they are set before it
        // starts.
        new Thread(midlet).start();
    }

    public static void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (Exception e) {
        }
        socket = null;
    }

    /**
     * Sends the bytes to the host; nothing is sent when not connected.
     */
    public static synchronized void send(byte[] b) {
        // The method is static synchronized, so the reader, the timer and the UI thread cannot
        // interleave their writes or their updates of the counters.
        if (socket == null) return;
        try {
            out.write(b);
            out.flush();
            sent += b.length;
            lastSent = System.currentTimeMillis();
        } catch (Exception e) {
            console.append("send failed: " + e);
            disconnect();
        }
    }

    public static void send(String s) {
        // Uses the platform's default character encoding.
        send(s.getBytes());
    }

    /**
     * The reader: answers option requests, feeds the text into the emulation and logs in.
     */
    public void run() {
        StreamConnection s = null;
        // An empty login marks both prompts as answered, so nothing is typed automatically.
        boolean loginSent = login.length() == 0;
        boolean passwordSent = loginSent;
        StringBuffer line = new StringBuffer();
        try {
            s = (StreamConnection) Connector.open("socket://" + host);
            InputStream in = s.openInputStream();
            out = s.openOutputStream();
            // socket is set only after both streams are open, so send() stays silent until then.
            socket = s;
            lastSent = System.currentTimeMillis();
            int b;
            while ((b = read(in)) >= 0) {
                if (b == IAC) {
                    b = read(in);
                    if (b == WILL || b == DO) {
                        // Accepts every option the host offers (WILL gets DO) and refuses every
                        // option it asks for (DO gets WONT), repeating the option byte read next.
                        send(new byte[] {(byte) IAC, (byte) (b == WILL ? DO : WONT), (byte) read(in)});
                    } else if (b == WONT || b == DONT) {
                        // Skips the option byte; a refusal gets no answer.
                        read(in);
                    } else if (b == SB) {
                        while ((b = read(in)) != SE && b >= 0);
                    }
                    // Every command ends here except IAC IAC, which falls through so that a single
                    // 255 reaches the screen.
                    if (b != IAC) continue;
                }
                emulation.putChar((char) b);
                // line holds the text since the last control character, so ESC, CR or LF start a
                // new prompt candidate.
                if (b < ' ') line.setLength(0);
                else line.append((char) b);
                // Prompts are checked and the screen is repainted only once the host's burst is
                // used up; the sleep then lets more data collect before the next repaint.
                if (in.available() == 0) {
                    String prompt = line.toString().trim();
                    if (!loginSent && prompt.endsWith("login:")) {
                        loginSent = true;
                        emulation.type(login + "\n");
                    } else if (!passwordSent && prompt.endsWith("assword:")) {
                        passwordSent = true;
                        emulation.type(password + "\n");
                    }
                    terminal.repaint();
                    Thread.sleep(sleepTime);
                }
            }
            console.append("connection closed");
        } catch (Exception e) {
            console.append("connection failed: " + e);
        }
        // Disconnects only if this thread's connection is still the current one, so a reader ended
        // by a newer connect() leaves the new socket open.
        if (socket == s) disconnect();
        terminal.repaint();
    }

    private static int read(InputStream in) throws IOException {
        int b = in.read();
        // End of stream (-1) is not counted.
        if (b >= 0) received++;
        return b;
    }
}
