/*
 * Drives the contact screen in Robolectric against a freshly reset test backend. Each test waits
 * until the two contact rows are in, with QQ at position 0 and the phone number at 1. The rows'
 * text and the long-press copy are checked directly. The call path always goes through
 * callAndConfirm, which taps the phone row and confirms the dialog. Whether CALL_PHONE was granted
 * beforehand decides what follows: a direct ACTION_CALL intent, or a permission request whose
 * denial leads to a prompt for the app's settings page.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.utils.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Contact us: QQ and phone from the server, a call after confirming (with the permission), a long press copies. */
@RunWith(RobolectricTestRunner.class)
public class ConnetUsActivityTest {

    private ConnetUsActivity contact;
    private ListView lv;

    @Before
    public void open() throws Exception {
        Backend.start();
        Backend.reset();
        // setup() takes the activity through create, start and resume, so the list exists and its
        // load has been sent before the test reads it.
        contact = Robolectric.buildActivity(ConnetUsActivity.class).setup().get();
        lv = (ListView) contact.findViewById(R.id.lv);
        // The contacts arrive asynchronously, so every test reads rows only after both are in.
        Net.until(() -> lv.getAdapter().getCount() == 2);
    }

    private View row(int i) {
        // Builds a fresh row from the adapter with no recycled view, so it reflects the adapter's
        // data whatever the ListView has laid out.
        return lv.getAdapter().getView(i, null, lv);
    }

    private void callAndConfirm() {
        lv.performItemClick(row(1), 1, 1);
        // The message is checked first, so a wrong or stale dialog fails here and its button is
        // never pressed.
        assertEquals("确认拨打客服电话？", ((TextView) DialogHelper.getDialog().findViewById(R.id.dialog_message)).getText().toString());
        // dialog_btn0 is the confirming button of this dialog.
        DialogHelper.getDialog().findViewById(R.id.dialog_btn0).performClick();
    }

    @Test
    public void showsTheServersContactsAndCopiesOnLongPress() {
        assertEquals("客服QQ", ((TextView) row(0).findViewById(R.id.tv)).getText().toString());
        assertEquals("800012345", ((TextView) row(0).findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("400-800-1234", ((TextView) row(1).findViewById(R.id.tv_msg)).getText().toString());
        // The listener is called directly instead of simulating a long touch, so no press timing
        // is involved.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(1), 1, 1);
        ClipboardManager cm = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("400-800-1234", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialsAfterConfirmingWithThePermission() {
        // The grant comes before the tap, so the activity needs no request and starts the call
        // intent at once.
        shadowOf(contact.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        callAndConfirm();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    @Test
    public void deniedPermissionLeadsToTheSettingsPrompt() {
        callAndConfirm();
        // With no grant, Robolectric records the runtime permission request as a started activity
        // with this action, and the denial is then handed back by calling
        // onRequestPermissionsResult directly.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(contact).getNextStartedActivity().getAction());
        contact.onRequestPermissionsResult(contact.PER_CALLPHONE_REQUEST_CODE, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("去设置", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settings intent is started by work queued on the main looper after the click, so the
        // looper is drained before the intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(contact).getNextStartedActivity().getAction());
    }
}
