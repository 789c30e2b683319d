/*
 * Checks two info screens: each writes one request when it starts, recorded in hex in
 * board.written, and then renders the frame that board.send delivers.
 */
package com.torrotro.eboard.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.torrotro.eboard.Board;
import com.torrotro.eboard.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private Board board;

    @Before
    public void setUp() {
        board = Board.connected();
    }

    /**
     * Reads a view's text as a plain String; the cast throws if id is not a TextView.
     */
    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void versionScreenAsksOnStartAndShowsFirmwareAndSoftware() {
        Activity version = Robolectric.buildActivity(LogInfoActivity.class).setup().get();
        assertEquals(List.of("AA9F0109BB"), board.written);
        // Bytes 12 and 5 are expected to appear as 1.2 and 0.5.
        board.send(0xF9, 12, 5);
        assertEquals("1.2 0.5", text(version, R.id.set_detai_firmware) + " " + text(version, R.id.set_detai_software));
    }

    @Test
    public void diagnosticsScreenAsksOnStartAndListsLongFramesInHex() {
        Activity check = Robolectric.buildActivity(CheckInfoActivity.class).setup().get();
        assertEquals(List.of("AA8F010ABB"), board.written);
        board.send(0xF1, 60, 125);
        // A short data frame is not logged at all.
        assertEquals("", text(check, R.id.log_text));
        board.send(new byte[] {(byte) 0xAA, 0x01, 0x0A, (byte) 0xFF, 0x10, 0x20, (byte) 0xBB});
        // The raw seven-byte frame is logged one byte per line in lowercase hex without zero
        // padding, so 0x01 prints as 1 and 0x0A as a.
        assertEquals("1\na\nff\n10\n20\nbb\n", text(check, R.id.log_text));
    }
}
