/*
 * Tests SettingActivity: incoming frames set the banner, timer row and three seek bars, and each
 * settings dialog either writes one command to the board or refuses with a toast. setUp marks the
 * board connected in preferences before building the activity, since the dialogs check that flag.
 * The helpers open a dialog by clicking its row, confirm it and let queued work run, release a
 * seek bar to bring up its confirm dialog, and fill the three password fields.
 */
package com.torrotro.eboard.ui;

import static com.torrotro.eboard.Board.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torrotro.eboard.Board;
import com.torrotro.eboard.R;
import com.torrotro.eboard.util.MyApplication;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The hex form of the ASCII bytes of RC, matching how board.written records commands.
     */
    private static final String RC = hex("RC".getBytes());

    private Board board;
    private ActivityController<SettingActivity> controller;
    private SettingActivity setting;

    @Before
    public void setUp() {
        board = Board.connected();
        // Set before setup so the activity starts out connected.
        MyApplication.preferences.edit().putBoolean("isConnect", true).commit();
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        setting = controller.get();
    }

    private AlertDialog open(int id) {
        setting.findViewById(id).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Board.idle();
    }

    private void assertToast(int id) {
        assertEquals(setting.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private SeekBar bar(int id) {
        return setting.findViewById(id);
    }

    private Dialog release(int id, int progress) {
        bar(id).setProgress(progress);
        // Setting progress by code does not fire the stop-tracking callback, so it is called by
        // hand to bring up the confirm dialog.
        setting.onStopTrackingTouch(bar(id));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Expects exactly three entries, the old password, the new one and its repeat, filled in that
     * field order.
     */
    private Dialog password(String... entries) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.tv_content_p0, R.id.tv_content_p1, R.id.tv_content_p2};
        for (int i = 0; i < 3; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(entries[i]);
        }
        dialog.findViewById(R.id.ble_set_ok).performClick();
        return dialog;
    }

    @Test
    public void framesSetBannerTimerRowAndBarsBackCloses() {
        ImageView banner = setting.findViewById(R.id.set_banner_view);
        // A last byte of 0 selects set_banner_sl and hides the timer row; 1 selects set_banner and
        // shows it.
        board.send(0xFA, 0x3C, 0);
        assertEquals(R.drawable.set_banner_sl, shadowOf(banner.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, setting.findViewById(R.id.tbrow_timer).getVisibility());
        board.send(0xFA, 0x3C, 1);
        assertEquals(R.drawable.set_banner, shadowOf(banner.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.tbrow_timer).getVisibility());
        // 0x35 splits into 3 and 5, giving orientation 3 and rolling 5; the max bar reads 6 from
        // 0x47.
        board.send(0xF6, 0x35, 0x47);
        assertEquals(5, bar(R.id.seekBar_rolling).getProgress());
        assertEquals(3, bar(R.id.seekBar_oriatation).getProgress());
        assertEquals(6, bar(R.id.seekBar_max).getProgress());

        setting.findViewById(R.id.top_bar_setting).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void dialogsRefuseWhileNotConnected() {
        MyApplication.preferences.edit().putBoolean("isConnect", false).commit();
        // Pausing and resuming lets the activity see the cleared flag before the rows are clicked.
        controller.pause().resume();
        open(R.id.setting_timer);
        open(R.id.setting_setname);
        open(R.id.setting_setpwd);
        assertEquals(3, ShadowToast.shownToastCount());
        assertToast(R.string.label_warning_disconnected);
        // No dialog of any kind may open while disconnected.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void timerSendsPreselectedOrChosenOrder() {
        board.send(0xFA, 0x3C, 1);
        AlertDialog dialog = open(R.id.setting_timer);
        // The 0x3C value from the earlier frame preselects item 2 and is sent back unchanged on
        // OK; choosing item 4 sends 0x78 instead.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        ok(dialog);
        dialog = open(R.id.setting_timer);
        shadowOf(dialog).clickOnItem(4);
        ok(dialog);
        assertEquals(List.of("AABF3C05BB", "AABF7805BB"), board.written);
    }

    @Test
    public void renameSendsNameRefusesEmptyOrOverTen() {
        AlertDialog dialog = open(R.id.setting_setname);
        ((EditText) shadowOf(dialog).getView()).setText("Board7");
        ok(dialog);
        // The name is written as the hex of SN+ followed by the name's bytes.
        assertEquals(List.of(hex("SN+Board7".getBytes())), board.written);

        dialog = open(R.id.setting_setname);
        EditText name = (EditText) shadowOf(dialog).getView();
        // Eleven characters exceed the ten-character limit, so the text is cleared with a toast
        // before OK is pressed.
        name.setText("ABCDEFGHIJK");
        assertToast(R.string.name_length_tip);
        assertEquals("", name.getText().toString());
        // Blank text counts as empty, so only the first rename is ever written.
        name.setText("   ");
        ok(dialog);
        assertToast(R.string.empty_name);
        assertEquals(1, board.written.size());
    }

    @Test
    public void passwordAsksTwiceSendsMatchingNewOne() {
        // Opening the password dialog asks the board for its current password and repeats the
        // request 50 ms later.
        open(R.id.setting_setpwd);
        assertEquals(List.of(RC), board.written);
        Board.idleFor(50);
        assertEquals(List.of(RC, RC), board.written);
        // The board's reply is the raw ASCII digits of the current password.
        board.send("123456".getBytes());
        // A matching old password closes the dialog and sends the new one as the hex of SC+ and
        // its digits.
        assertFalse(password("123456", "654321", "654321").isShowing());
        assertEquals(List.of(RC, RC, hex("SC+654321".getBytes())), board.written);
    }

    @Test
    public void passwordRefusesWrongOldShortOrUnconfirmed() {
        board.send("123456".getBytes());
        open(R.id.setting_setpwd);
        // A wrong old password closes the dialog with its toast, while a short or unconfirmed new
        // one keeps it open for another try.
        assertFalse(password("111111", "654321", "654321").isShowing());
        assertToast(R.string.validation_error_password_not_pare);
        open(R.id.setting_setpwd);
        assertTrue(password("123456", "65432", "65432").isShowing());
        assertToast(R.string.validation_error_password_too_short);
        assertTrue(password("123456", "654321", "654320").isShowing());
        assertToast(R.string.validation_error_password_not_match);
        // Only RC requests were written, however many times, so no new password went out.
        assertEquals(Set.of(RC), Set.copyOf(board.written));
    }

    @Test
    public void seekBarOkSendsCancelSendsNothingBarHeld() {
        // Max released at 3 and confirmed writes its command.
        release(R.id.seekBar_max, 3).findViewById(R.id.blt_set_ok_fix).performClick();
        assertEquals(List.of("AA6F0908BB"), board.written);
        Dialog confirm = release(R.id.seekBar_rolling, 2);
        // While the confirm dialog is open an incoming frame must not move the held bar; after
        // cancel the next frame sets rolling back to 5, and nothing more is written.
        board.send(0xF6, 0x05, 0x47);
        assertEquals(2, bar(R.id.seekBar_rolling).getProgress());
        confirm.findViewById(R.id.blt_set_cancle_fix).performClick();
        board.send(0xF6, 0x05, 0x47);
        assertEquals(5, bar(R.id.seekBar_rolling).getProgress());
        assertEquals(1, board.written.size());
    }
}
