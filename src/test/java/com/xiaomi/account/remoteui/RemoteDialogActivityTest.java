package com.xiaomi.account.remoteui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.xiaomi.account.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

/**
 * Another process shows its dialog here: it gets the controller, sets the dialog's values from its
 * binder thread, and hears the tapped button with the values the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDialogActivityTest {
    private IRemoteDialogController controller;
    private String clicked;
    private Bundle clickedValues;

    @Test
    public void theCallerSetsValuesFromItsThreadAndHearsTheTap() throws Exception {
        Bundle input = new Bundle();
        input.putString("type", "input");
        input.putString("name", "nick");
        input.putString("value", "first");
        Intent intent = new Intent().putExtra(RemoteDialogActivity.EXTRA_STRING_TITLE, "Nickname")
                .putExtra(RemoteDialogActivity.EXTRA_STRING_POSITIVE_BUTTON_TEXT, "OK")
                .putExtra(RemoteDialogActivity.EXTRA_STRING_POSITIVE_BUTTON_NAME, "ok")
                .putExtra(RemoteDialogActivity.EXTRA_BUNDLE_CONTENT_VIEW, input)
                .putExtra(RemoteDialogActivity.EXTRA_PARCEL_CALLBACK, new RemoteDialogCallback(new IRemoteDialogCallback.Stub() {
                    @Override
                    public void onClick(String name, Bundle values) {
                        clicked = name;
                        clickedValues = values;
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onShow(IRemoteDialogController dialogController) {
                        controller = dialogController;
                    }
                }));
        Robolectric.buildActivity(RemoteDialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        EditText nick = ShadowDialog.getLatestDialog().findViewById(R.id.remote_input);
        Thread[] changedOn = new Thread[1];
        nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                changedOn[0] = Thread.currentThread();
            }
        });

        Bundle values = new Bundle();
        values.putString("nick", "second");
        Thread binderThread = new Thread(() -> {
            try {
                controller.updateUIValues(values);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        binderThread.start();
        binderThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), changedOn[0]);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("ok", clicked);
        assertEquals("second", clickedValues.getString("nick"));
    }
}
