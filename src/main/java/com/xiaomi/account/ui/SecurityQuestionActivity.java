/*
 * Lets the user pick four security questions from five groups, type an answer for each, and submit
 * them. onCreate loads the question groups, then inflates four spinner-and-answer rows whose
 * adapters all start from the same combined question list. Each spinner choice is recorded per
 * row, and every other row's adapter is rebuilt so that a question chosen in one row drops out of
 * the others. A whole group also drops out once two of its questions are taken. Submit gathers the
 * filled rows, checks the count, the answer byte length and that answers are distinct, then starts
 * a SetSecurityQuestionTask that finishes the activity on success.
 */
package com.xiaomi.account.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.xiaomi.account.R;
import com.xiaomi.account.task.SetSecurityQuestionTask;
import com.xiaomi.account.utils.QuestionsArrayAdapter;
import com.xiaomi.accountsdk.account.data.SecurityQuestion;
import com.xiaomi.accountsdk.utils.ParcelableAttackGuardian;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import miui.app.Activity;

public class SecurityQuestionActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Number of question-and-answer rows; it is also the exact number of filled rows and distinct
     * answers that validation requires.
     */
    private static final int COUNT_SECURITY_QUESTION = 4;
    /**
     * Number of question groups, one for each string array loaded in initQuestionsData.
     */
    private static final int COUNT_QUESTION_TYPE = 5;

    /**
     * Every question of groups 0 to 4, joined in group order; each row's adapter is built from
     * this one list.
     */
    private LinkedList<String> mQuestionsList = new LinkedList<>();
    /**
     * Maps a question string to its group index; if the same string appears in two groups, the
     * later group wins.
     */
    private HashMap<String, Integer> mQuestionTypes = new HashMap<>();
    /**
     * Maps a row index to the question chosen in that row; a row with no key has no choice yet,
     * and the lookups treat that as empty.
     */
    private HashMap<Integer, String> mSelectedQuestion = new HashMap<>();
    private List<String>[] mQuestions = new LinkedList[COUNT_QUESTION_TYPE];
    /**
     * The first string of each group, handed to every adapter as unclickable.
     */
    private List<String> mUnClickableQuestions = new ArrayList<>();

    private EditText[] mAnswerViews = new EditText[COUNT_SECURITY_QUESTION];
    private Spinner[] mSpinnerViews = new Spinner[COUNT_SECURITY_QUESTION];
    private QuestionsArrayAdapter[] mAdapters = new QuestionsArrayAdapter[COUNT_SECURITY_QUESTION];
    private Button mSubmitBtn;

    private SetSecurityQuestionTask mSetSecurityQuestionTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check intent for attack.
        if (!new ParcelableAttackGuardian().safeCheck(this)) {
            // When the check fails the activity finishes straight away, so no views or question
            // data are set up.
            finish();
        } else {
            setContentView(R.layout.security_requestion);

            // Must run before the rows are built, since each adapter takes mQuestionsList and the
            // unclickable list when it is created.
            initQuestionsData();

            LinearLayout rootView = (LinearLayout) findViewById(R.id.root_layout);
            // A base index of 1 inserts the four rows at child positions 1 to 4 of the root
            // layout, after its first child.
            initQuestionAndAnswerViews(rootView, 1);
            mSubmitBtn = (Button) findViewById(R.id.submit);
            mSubmitBtn.setOnClickListener(this);
        }
    }

    private void initQuestionAndAnswerViews(View parentView, int baseIndex) {
        for (int index = 0; index < COUNT_SECURITY_QUESTION; ++index) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_question_and_answer,
                    (ViewGroup) parentView, false);
            initEachQuestionAndAnswerView(index,
                    (Spinner) view.findViewById(R.id.question),
                    (EditText) view.findViewById(R.id.answer));
            ((ViewGroup) parentView).addView(view, baseIndex + index);
        }
    }

    private void initEachQuestionAndAnswerView(int index, Spinner spinner, EditText editText) {
        mSpinnerViews[index] = spinner;
        mAnswerViews[index] = editText;
        // Each row gets its own adapter, but all of them start from the shared mQuestionsList;
        // later removals for a row go through that row's adapter.
        mAdapters[index] = new QuestionsArrayAdapter(this,
                android.R.layout.simple_spinner_item,
                mQuestionsList);
        mAdapters[index].setDropDownViewResource(miui.R.layout.immersion_popup_menu_item);
        mAdapters[index].addUnClickableQuestion(mUnClickableQuestions);
        mSpinnerViews[index].setAdapter(mAdapters[index]);
        mSpinnerViews[index].setOnItemSelectedListener(this);
    }

    private void initQuestionsData() {
        initEachQuestions(0, new LinkedList<>(
                Arrays.asList(getResources().getStringArray(R.array.question_no1))));
        initEachQuestions(1, new LinkedList<>(
                Arrays.asList(getResources().getStringArray(R.array.question_no2))));
        initEachQuestions(2, new LinkedList<>(
                Arrays.asList(getResources().getStringArray(R.array.question_no3))));
        initEachQuestions(3, new LinkedList<>(
                Arrays.asList(getResources().getStringArray(R.array.question_no4))));
        initEachQuestions(4, new LinkedList<>(
                Arrays.asList(getResources().getStringArray(R.array.question_no5))));
    }

    private void initEachQuestions(int index, List<String> questions) {
        mQuestions[index] = questions;
        mQuestionsList.addAll(mQuestions[index]);
        markQuestionType(mQuestions[index], index);
        // Index 0 of each group's array is the entry marked unclickable, so each array needs at
        // least one string.
        mUnClickableQuestions.add(mQuestions[index].get(0));
    }

    /**
     * Mark each question , we should divide questions into five type.
     *
     * @param questions       question list
     * @param whichOneKind    question type, from 0 to {@code COUNT_QUESTION_TYPE -1}
     */
    private void markQuestionType(List<String> questions, int whichOneKind) {
        for (String item : questions) {
            mQuestionTypes.put(item, whichOneKind);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a submission that is still running when the activity is destroyed, and drops the
        // reference to it.
        if (mSetSecurityQuestionTask != null) {
            mSetSecurityQuestionTask.cancel(true);
            mSetSecurityQuestionTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, View view, final int position, long id) {
        // Position 0 is ignored, so selecting the first item of a row records no question.
        if (position != 0) {
            // Adapter updates run on the UI thread, since the spinners show these adapters.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processOnItemSelected(adapterView, position);
                }
            });
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //no-op
    }

    private void processOnItemSelected(AdapterView<?> adapterView, final int position) {
        for (int index = 0; index < mSpinnerViews.length; ++index) {
            // The spinner that fired is found by identity among the four rows; its array index is
            // the row key used in mSelectedQuestion.
            if (adapterView == mSpinnerViews[index]) {
                final int currentIndex = index;
                // A position restored after another row's choice keeps this row's question, so
                // the focus stays where it is.
                if (TextUtils.equals(mAdapters[index].getItem(position), mSelectedQuestion.get(index))) {
                    break;
                }
                // Records the choice and rebuilds the other rows first, then moves focus to this
                // row's answer field.
                updateAdapterQuestions(index, mAdapters[index].getItem(position));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAnswerViews[currentIndex].requestFocus();
                    }
                });
                break;
            }
        }
    }

    private void updateAdapterQuestions(int selectedQuestionIndex, String question) {
        // A repeat of the recorded question changes nothing, so the other rows are not rebuilt.
        if (!TextUtils.equals(question, mSelectedQuestion.get(selectedQuestionIndex))) {
            mSelectedQuestion.put(selectedQuestionIndex, question);
            for (int currentIndex = 0; currentIndex < COUNT_SECURITY_QUESTION; ++currentIndex) {
                if (currentIndex != selectedQuestionIndex) {
                    // Rebuilding an adapter shifts positions, so each other row's own choice is
                    // found again by its text. Example: row 1 holds the question at position 5,
                    // and row 0 picks the one at position 3, which row 1's adapter drops;
                    // restoreSelection then moves row 1's spinner to position 4.
                    removeSelectedQuestions(currentIndex);
                    restoreSelection(currentIndex);
                }
            }
        }
    }

    private void restoreSelection(int index) {
        String question = mSelectedQuestion.get(index);
        // A row with no choice keeps whatever position its spinner already has.
        if (TextUtils.isEmpty(question)) {
            return;
        }
        for (int position = 0; position < mAdapters[index].getCount(); ++position) {
            if (TextUtils.equals(question, mAdapters[index].getItem(position))) {
                mSpinnerViews[index].setSelection(position);
                return;
            }
        }
    }

    /**
     * Removes the questions selected in the other spinners from the given adapter. If more than
     * one removed question belongs to the same type, all questions of that type are removed.
     *
     * @param currentIndex Current spinner adapter index.
     */
    private void removeSelectedQuestions(int currentIndex) {
        // Starts from the adapter's reset() each time, then removes the choices of the other rows;
        // this row's own choice is never removed, so it stays selectable.
        mAdapters[currentIndex].reset();
        for (int index = 0; index < COUNT_SECURITY_QUESTION; ++index) {
            if (index != currentIndex && !TextUtils.isEmpty(mSelectedQuestion.get(index))) {
                mAdapters[currentIndex].remove(mSelectedQuestion.get(index));
            }
        }

        List<String> mRemovedQuestions = mAdapters[currentIndex].getRemovedQuestion();

        // The group rule needs at least two removed questions, since a single question cannot
        // share a group with another.
        if(mRemovedQuestions.size() != 0 && mRemovedQuestions.size() != 1) {
            List<Integer> mRemovedItemType = new ArrayList<>();

            for(int i = 0; i < mRemovedQuestions.size(); i++) {
                int itemType = mQuestionTypes.get(mRemovedQuestions.get(i));
                // A group seen a second time is taken out whole. Example: rows 0 and 1 chose
                // questions from group 2; for row 3 the second lookup finds 2 already listed, so
                // all of mQuestions[2] is removed from row 3's adapter.
                if(mRemovedItemType.contains(itemType)) {
                    mAdapters[currentIndex].removeAll(mQuestions[itemType]);
                }
                mRemovedItemType.add(itemType);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mSubmitBtn) {
            submitSecurityQuestions();
        }
    }

    /**
     * Outcome of checkSecurityQuestionValid; showErrorMessage maps each value other than OK to a
     * toast message.
     */
    public enum Result {
        OK,
        ERROR_INCOMPLETE_QUESTIONS_OR_ANSWER,
        ERROR_SHORTER_ANSWER_LENGTH,
        ERROR_LONGER_ANSWER_LENGTH,
        ERROR_DUPLICATE_ANSWER
    }

    private void submitSecurityQuestions() {
        List<SecurityQuestion> questionAndAnswers = getQuestionsAndAnswer();
        Result result = checkSecurityQuestionValid(
                questionAndAnswers, COUNT_SECURITY_QUESTION, 2, 128);
        if (result != Result.OK) {
            showErrorMessage(result);
        } else if (mSetSecurityQuestionTask == null ||
                mSetSecurityQuestionTask.getStatus() == AsyncTask.Status.FINISHED) {
            // The listener closes the activity when the task reports success.
            mSetSecurityQuestionTask = new SetSecurityQuestionTask(this, questionAndAnswers,
                    new SetSecurityQuestionTask.Listener() {
                        @Override
                        public void onSuccess() {
                            finish();
                        }
                    });
            mSetSecurityQuestionTask
                    .executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
        }
    }

    private List<SecurityQuestion> getQuestionsAndAnswer() {
        List<SecurityQuestion> securityQuestions = new ArrayList<>();
        for (int index = 0; index < COUNT_SECURITY_QUESTION; ++index) {
            String question = mSelectedQuestion.get(index);
            String answer = getAnswerForQuestion(index);
            // Rows lacking a question or an answer are skipped, so an incomplete form yields fewer
            // than four entries and fails the count check.
            if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer)) {
                securityQuestions.add(new SecurityQuestion(question, answer));
            }
        }
        return securityQuestions;
    }

    private void showErrorMessage(Result result) {
        int resId;
        switch (result) {
            case ERROR_DUPLICATE_ANSWER:
                resId = R.string.error_duplicate_answers;
                break;
            case ERROR_INCOMPLETE_QUESTIONS_OR_ANSWER:
                resId = R.string.error_incomplete_question_or_answer;
                break;
            case ERROR_SHORTER_ANSWER_LENGTH:
                resId = R.string.error_shorter_answer_length;
                break;
            case ERROR_LONGER_ANSWER_LENGTH:
                resId = R.string.error_longer_answer_length;
                break;
            case OK:
            default:
                // OK also falls here, but this method is only called with a result other than OK.
                resId = R.string.passport_error_unknown;
                break;
        }
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    private Result checkSecurityQuestionValid(List<SecurityQuestion> securityQuestions,
                                              int count, int minAnswerLength, int maxAnswerLength) {
        // Any shortfall from skipped rows is reported as incomplete before any length is checked.
        if (securityQuestions == null || securityQuestions.size() < count) {
            return Result.ERROR_INCOMPLETE_QUESTIONS_OR_ANSWER;
        }
        Result result;
        Set<String> answers = new HashSet<>();
        try {
            for (SecurityQuestion securityQuestion : securityQuestions) {
                // Length is counted in bytes of the platform default charset, not in characters.
                // Example with UTF-8: "ab" is 2 bytes and meets the minimum of 2, while "a" is 1
                // byte and fails; a character outside ASCII takes two or more bytes. Answers are
                // checked in row order, and the first one out of range decides the error.
                int length = securityQuestion.answer.getBytes().length;
                if (length < minAnswerLength) {
                    return Result.ERROR_SHORTER_ANSWER_LENGTH;
                } else if (length > maxAnswerLength) {
                    return Result.ERROR_LONGER_ANSWER_LENGTH;
                } else {
                    answers.add(securityQuestion.answer);
                }
            }

            // Identical answers collapse in the set, so four entries with only three distinct
            // strings give 3 < 4 and a duplicate error. The comparison is exact, so answers that
            // differ only in case count as distinct.
            if (answers.size() < count) {
                result = Result.ERROR_DUPLICATE_ANSWER;
            } else {
                result = Result.OK;
            }
        } finally {
            answers.clear();
        }

        return result;
    }

    private String getAnswerForQuestion(int index) {
        return mAnswerViews != null && mAnswerViews.length >= index ?
                mAnswerViews[index].getText().toString() : null;
    }
}
