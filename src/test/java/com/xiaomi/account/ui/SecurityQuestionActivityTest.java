package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.utils.QuestionsArrayAdapter;
import com.xiaomi.accountsdk.account.AccountSdkConfig;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import account.cloud.AppContextHolder;
import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;
import account.cloud.UserAgreementRequester;

/** Four questions from four kinds, each with its own answer, are stored on the server; repeated answers are refused first. */
@RunWith(RobolectricTestRunner.class)
public class SecurityQuestionActivityTest {
    private static final String PHONE = "+8613800000061";
    private AccountServer server;
    private String userId;

    @Before
    public void signIn() throws Exception {
        server = TestAccounts.startServer();
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        // The user accepted the agreement, which lets the app reach the network before any account exists.
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), true);
        userId = TestAccounts.registerAndSignIn(server, PHONE);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fourDistinctAnswersAreStoredAndRepeatedOnesAreRefused() throws Exception {
        SecurityQuestionActivity activity = Robolectric.buildActivity(SecurityQuestionActivity.class).setup().get();
        ViewGroup root = activity.findViewById(R.id.root_layout);
        for (int row = 0; row < 4; row++) {
            Spinner spinner = root.getChildAt(1 + row).findViewById(R.id.question);
            String question = "Security question " + (row + 1) + ".2";
            int position = ((QuestionsArrayAdapter) spinner.getAdapter()).getPosition(question);
            activity.onItemSelected(spinner, null, position, position);
            Spinner other = root.getChildAt(1 + (row + 1) % 4).findViewById(R.id.question);
            // Once chosen, a question is no longer offered on the other rows.
            waitFor(() -> ((QuestionsArrayAdapter) other.getAdapter()).getPosition(question) < 0);
            ((EditText) root.getChildAt(1 + row).findViewById(R.id.answer)).setText("same");
        }

        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.error_duplicate_answers), ShadowToast.getTextOfLatestToast());
        assertNull(server.securityQuestionsOf(userId));

        for (int row = 0; row < 4; row++) {
            ((EditText) root.getChildAt(1 + row).findViewById(R.id.answer)).setText("answer " + row);
        }
        activity.findViewById(R.id.submit).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        JSONArray stored = new JSONArray(server.securityQuestionsOf(userId));
        assertEquals(4, stored.length());
        assertEquals("Security question 3.2", stored.getJSONObject(2).getString("q"));
        assertEquals("answer 2", stored.getJSONObject(2).getString("a"));
    }

    /** Lets the background work run and its results reach the main thread, up to two seconds. */
    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done, 100);
    }
}
