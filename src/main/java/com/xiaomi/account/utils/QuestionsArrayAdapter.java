/*
 * Backs a security-question spinner with a working copy of a question list. Questions can be
 * removed and are recorded as removed, and reset restores the copy, while a separate set of
 * questions is shown disabled in the drop-down. Each method that changes the list or the disabled
 * set then calls updateUnClickablePosition, which maps the disabled questions to their current
 * indexes, so getDropDownView and isEnabled stay in step with the rows. The collapsed view shows a
 * fixed prompt in place of the item at position 0.
 */
package com.xiaomi.account.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.account.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class QuestionsArrayAdapter extends BaseAdapter {

    private int mDropDownResource;
    private int mResource;
    private LayoutInflater mInflater;

    /**
     * Holds a separate copy of the caller's list, so removals leave that list as it was; reset
     * copies it back.
     */
    private List<String> mQuestions = new LinkedList<String>();
    private final Object mLock = new Object();

    private List<String> mUnClickableQuestions = new ArrayList<String>(); //需要禁用的问题
    /**
     * Built from mUnClickableQuestions by looking up each one in the current list. A question no
     * longer in the list adds -1, which matches no row.
     */
    private List<Integer> mUnClickablePositions = new ArrayList<Integer>();
    private List<String> mRemovedQuestions = new ArrayList<String>(); // 移除的问题
    private List<String> mOriginalQuestions;

    public QuestionsArrayAdapter(Context context, int textViewResourceId, List<String> questions) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDropDownResource = textViewResourceId;
        mResource = textViewResourceId;
        mOriginalQuestions = questions;
        mQuestions.addAll(mOriginalQuestions);
    }

    /**
     * Removes the first occurrence and records the item, then remaps the disabled positions
     * because the rows after it shift up by one.
     */
    public void remove(String item) {
        synchronized (mLock) {
            mQuestions.remove(item);
            mRemovedQuestions.add(item);
        }
        updateUnClickablePosition();
    }

    public void remove(int position) {
        synchronized (mLock) {
            String removed = mQuestions.remove(position);
            mRemovedQuestions.add(removed);
        }
        updateUnClickablePosition();
    }

    public List<String> getRemovedQuestion() {
        return mRemovedQuestions;
    }

    /**
     * When every item is present, removeAll drops all occurrences at once. Otherwise only the
     * present items are removed and recorded, one occurrence each; for example, removing A and Z
     * when only A is listed removes and records just A.
     */
    public void removeAll(Collection<? extends String> collection) {
        synchronized (mLock) {
            if (containAll(collection)) {
                mQuestions.removeAll(collection);
                mRemovedQuestions.addAll(collection);
            } else {
                // 部分问题可能不在mQuestions中，只移除并记录包含的问题
                for (String item : collection) {
                    if (contain(item)) {
                        mQuestions.remove(item);
                        mRemovedQuestions.add(item);
                    }
                }
            }
        }
        updateUnClickablePosition();
    }

    public boolean contain(String question) {
        return mQuestions.contains(question);
    }

    public boolean containAll(Collection<? extends String> collection) {
        return mQuestions.containsAll(collection);
    }

    /**
     * Restores the original questions and clears the removed record, but does nothing when the
     * current list already equals the original element by element.
     */
    public void reset() {
        if (!mQuestions.equals(mOriginalQuestions)) {
            mQuestions.clear();
            mQuestions.addAll(mOriginalQuestions);
            mRemovedQuestions.clear();
            updateUnClickablePosition();
        }
    }

    public int getCount() {
        return mQuestions.size();
    }

    public String getItem(int position) {
        return mQuestions.get(position);
    }

    public int getPosition(String item) {
        return mQuestions.indexOf(item);
    }

    public long getItemId(int position) {
        return position;
    }

    public void addUnClickableQuestion(Collection<? extends String> collection) {
        mUnClickableQuestions.addAll(collection);
        updateUnClickablePosition();
    }

    /**
     * Sets the layout resource to create the drop down views.
     * 
     * @param resource the layout resource defining the drop down views
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    /**
     * Rebuilt from scratch on each call. For example, with the list Q0, Q1, Q2 and Q2 disabled,
     * removing Q1 changes the stored position from 2 to 1.
     */
    private void updateUnClickablePosition() {
        mUnClickablePositions.clear();

        for (String item : mUnClickableQuestions) {
            mUnClickablePositions.add(getPosition(item));
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final TextView text;

        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);
        } else {
            view = convertView;
        }

        text = (TextView) view;
        final String item = getItem(position);
        text.setText(item);

        // Row 0 of the collapsed view shows the fixed security-question prompt instead of its item
        // text.
        if (position == 0) {
            text.setText(R.string.security_question);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final View view;
        final TextView text;

        if (convertView == null) {
            view = mInflater.inflate(mDropDownResource, parent, false);
        } else {
            view = convertView;
        }

        text = (TextView) view;
        text.setText(getItem(position));
        // A recycled view may come back disabled, so it is set back to enabled before the check.
        text.setEnabled(true);

        if (mUnClickablePositions.contains(position)) {
            text.setEnabled(false);
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        if (mUnClickablePositions.contains(position)) {
            return false;
        }

        return super.isEnabled(position);
    }
}
