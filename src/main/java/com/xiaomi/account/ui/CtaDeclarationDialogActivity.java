package com.xiaomi.account.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.xiaomi.account.R;
import com.xiaomi.account.utils.GlobalCTAController;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.ParcelableAttackGuardian;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import miui.app.AlertDialog;

/**
 * This activity shows the CTA agreement page to the user and passes the user's choice (agree or not)
 * to the caller. If the user chooses to agree, then we set activity result to  {@link
 * Activity#RESULT_OK}. Otherwise, we set activity result to {@link Activity#RESULT_CANCELED}.
 */
public class CtaDeclarationDialogActivity extends Activity {
    private static final String TAG = "CtaDeclarationDialogAct";

    /**
     * The copy-on-write set lets listeners be added or removed during dispatch without
     * ConcurrentModificationException, and each loop iterates a snapshot. Adding an equal listener
     * twice has no effect.
     */
    private static volatile CopyOnWriteArraySet<CTAEventListener> listeners =
            new CopyOnWriteArraySet<>();

    public interface CTAEventListener {
        /**
         * The user was asked to agree (or not) with CTA.
         */
        void onAsked();

        /**
         * The user chose to agree with CTA.
         */
        void onAllowed();

        /**
         * The user chose to NOT agree with CTA.
         */
        void onDenied();
    }

    static {
        // More listeners can be registered via addCTAEventListener by the caller.
        addCTAEventListener(new GlobalCTAController());
    }

    public static void addCTAEventListener(CTAEventListener listener) {
        // Nulls are rejected, so dispatch never calls a method on null.
        if (listener == null) {
            throw new IllegalArgumentException("listener == null");
        }
        listeners.add(listener);
    }

    public static void removeCTAEventListener(CTAEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a copy, so changes to it do not affect the registered listeners.
     */
    public static Set<CTAEventListener> getCTAEventListenersForTest() {
        return new HashSet<>(listeners);
    }

    public static void onCTAAsked() {
        for (CTAEventListener listener : listeners) {
            listener.onAsked();
        }
    }

    public static void onCTAAllowed() {
        for (CTAEventListener listener : listeners) {
            listener.onAllowed();
        }
    }

    public static void onCTADenied() {
        for (CTAEventListener listener : listeners) {
            listener.onDenied();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failed check finishes without setResult, so the caller receives RESULT_CANCELED.
        if (!new ParcelableAttackGuardian().safeCheck(this)) {
            finish();
            return;
        }

        // If the user already agreed, this sets RESULT_OK and finishes without showing the dialog
        // or notifying listeners.
        if (GlobalCTAController.hasAgreedWithCTADeclaration(this)) {
            AccountLog.i(TAG, "CTA allowed already. Bail");
            setResult(RESULT_OK);
            finish();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.cta_declaration_title)
                .setMessage(R.string.cta_declaration_message)
                .setPositiveButton(
                        R.string.cta_declaration_agree_and_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onCTAAllowed();
                                // The result is set before finish so that the caller receives
                                // RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                .setNegativeButton(
                        R.string.cta_declaration_exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // No result is set, so the caller receives RESULT_CANCELED.
                                onCTADenied();
                                finish();
                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onCTADenied();
                                finish();
                            }
                        })
                .setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Any dismissal finishes the activity, including dismissals that
                                // reach neither a button nor the cancel listener.
                                finish();
                            }
                        })
                .create()
                .show();
        // Called right after show(). Button clicks arrive later on the main thread, so listeners
        // always see onAsked before onAllowed or onDenied.
        onCTAAsked();
    }
}
