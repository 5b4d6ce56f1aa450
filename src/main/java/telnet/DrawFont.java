/*
 * Loads a compact line-segment font from the class resource "font" and draws characters with it,
 * advancing 4 pixels per character. The constructor reads one header byte for each character 33 to
 * 127 and keeps it with that character's segment bytes. drawChar turns each segment byte into one
 * line, and may chain to another character drawn at the same spot.
 */
package telnet;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class DrawFont
{
    public final int width;
    public final int height;
    public int [] [] data;

    public DrawFont()
    {
        width = 4;
        height = 6;
        data = new int [128] [];
        try {
            InputStream in = getClass().getResourceAsStream ("font");
            for (int i = 33; i < 128; i++) {
                // The low two bits plus 2 give num, which counts the header slot plus one to four
                // segment bytes. The upper six bits minus 32 give a character offset. For example,
                // header 0x86 gives num 4 (three segment bytes) and offset 1.
                int head = in.read ();
                int num = (head & 3) + 2;
                data [i] = new int [num];
                data [i] [0] = (head >> 2) - 32;
                for (int k = 1; k < num; k++) {
                    data [i] [k] = in.read ();
                }
            }
            in.close ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    public void drawChars (Graphics g, char[] data, int offset, int length, int x, int y)
    {
        for (int i = offset; i < offset + length; i++) {
            drawChar (g, data [i], x, y);
            x += width;
        }
    }

    public void drawChar (Graphics g, char chr, int x, int y)
    {
        // Characters below 33, including space, have no data and are skipped, as are those past
        // 127.
        if (chr >= data.length || data [chr] == null) return;
        for (int i = 1; i < data [chr].length; i++) {
            // Each byte packs two points as 2-bit x,y fields. An x field of 3 means x takes the y
            // bits and y becomes 4, which reaches the bottom row. For example, 0x4B draws from
            // (2,4) to (0,1).
            int n1 = (data [chr] [i] &    3);
            int m1 = (data [chr] [i] & 0xc) >> 2;
            int n2 = (data [chr] [i] & 0x30) >> 4;
            int m2 = (data [chr] [i] & 0xc0) >> 6;
            if (n1 == 3) { n1 = m1; m1 = 4; }
            if (n2 == 3) { n2 = m2; m2 = 4; }
            g.drawLine (n1 + x, m1 + y, n2 + x, m2 + y);
        }
        // A nonzero offset overlays another glyph, so one character can reuse another's strokes.
        // The chain ends at a glyph whose offset is 0.
        if (data [chr] [0] != 0) drawChar (g, (char) (chr + data [chr][0]), x, y);
    }
}
