package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.account.utils.GlobalCTAController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;

/** C13: another app starts the CTA declaration dialog through its manifest entry; the user's choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class CtaDeclarationDialogActivityTest {
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        // an accepted declaration fetches the CA token from the account server
        server = AccountServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Activity answer(int button) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), CtaDeclarationDialogActivity.class.getName());
        Activity activity = Robolectric.buildActivity(CtaDeclarationDialogActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void agreeingIsKeptAndAnsweredOkAndNotAskedAgain() {
        Activity activity = answer(Dialog.BUTTON_POSITIVE);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(GlobalCTAController.hasAgreedWithCTADeclaration(RuntimeEnvironment.getApplication()));
        Dialog asked = ShadowDialog.getLatestDialog();
        Activity again = Robolectric.buildActivity(CtaDeclarationDialogActivity.class).setup().get();
        assertEquals(asked, ShadowDialog.getLatestDialog());
        // asked again, it answers OK at once rather than staying open blank
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusingIsKeptAndAnsweredCanceled() {
        Activity activity = answer(Dialog.BUTTON_NEGATIVE);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(GlobalCTAController.hasAgreedWithCTADeclaration(RuntimeEnvironment.getApplication()));
    }
}
