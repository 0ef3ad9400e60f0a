/*
 * Stand-in for the maker's UI library class miuix.appcompat.app.AlertDialog (not served).
 * A real AndroidX AlertDialog. Its Builder keeps what the caller sets and hands it to the AndroidX
 * dialog on create(); lists are a ListView and the "do not ask again" check box a CheckBox in the
 * dialog's content.
 */
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class AlertDialog extends androidx.appcompat.app.AlertDialog {
    private CheckBox mCheckBox;
    private ListView mListView;

    protected AlertDialog(Context context) {
        super(context);
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Dismisses at once; the AndroidX dialog has no exit animation to skip. */
    public void dismissWithoutAnimation() {
        dismiss();
    }

    /** Whether the dialog's check box is ticked; false when it has none. */
    public boolean isChecked() {
        return mCheckBox != null && mCheckBox.isChecked();
    }

    /** The view that shows the message; there once the dialog is created (shown). */
    public TextView getMessageView() {
        return findViewById(android.R.id.message);
    }

    @Override
    public ListView getListView() {
        return mListView != null ? mListView : super.getListView();
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private View mCustomTitle;
        private CharSequence mMessage;
        private Drawable mIcon;
        private int mIconId;
        private View mView;
        private int mViewLayoutResId;
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnKeyListener mOnKeyListener;
        private DialogInterface.OnShowListener mOnShowListener;
        private CharSequence[] mItems;
        private ListAdapter mAdapter;
        private DialogInterface.OnClickListener mItemsListener;
        private int mCheckedItem = -1;
        private boolean mSingleChoice;
        private boolean mMultiChoice;
        private boolean[] mCheckedItems;
        private DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener;
        private boolean mHasCheckBox;
        private boolean mCheckBoxChecked;
        private CharSequence mCheckBoxMessage;
        private boolean mHapticFeedback;
        private boolean mEnterAnim = true;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setCustomTitle(View customTitleView) {
            mCustomTitle = customTitleView;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setIcon(int iconId) {
            mIconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            mViewLayoutResId = 0;
            return this;
        }

        public Builder setView(int layoutResId) {
            mView = null;
            mViewLayoutResId = layoutResId;
            return this;
        }

        private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(0, mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(1, mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(2, mContext.getText(textId), listener);
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mOnKeyListener = listener;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            mOnShowListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            mItemsListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemsListener = listener;
            mSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, listener);
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            mItems = items;
            mCheckedItems = checkedItems;
            mMultiChoiceListener = listener;
            mMultiChoice = true;
            return this;
        }

        /** Adds a check box under the message; AlertDialog.isChecked() reads it. */
        public Builder setCheckBox(boolean isChecked, CharSequence message) {
            mHasCheckBox = true;
            mCheckBoxChecked = isChecked;
            mCheckBoxMessage = message;
            return this;
        }

        /** A short vibration when the dialog shows. */
        public Builder setHapticFeedbackEnabled(boolean enabled) {
            mHapticFeedback = enabled;
            return this;
        }

        /** Off shows the dialog without the window's enter animation. */
        public Builder setEnableEnterAnim(boolean enabled) {
            mEnterAnim = enabled;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext, mTheme);
            if (!mEnterAnim && dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(0);
            }
            if (mCustomTitle != null) {
                dialog.setCustomTitle(mCustomTitle);
            } else if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mIcon != null) {
                dialog.setIcon(mIcon);
            } else if (mIconId != 0) {
                dialog.setIcon(mIconId);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.setButton(which[i], mButtonTexts[i], mButtonListeners[i]);
                }
            }
            View content = mView;
            if (content == null && mViewLayoutResId != 0) {
                content = LayoutInflater.from(dialog.getContext()).inflate(mViewLayoutResId, null);
            }
            ListView list = createList(dialog);
            if (list != null || mHasCheckBox) {
                LinearLayout box = new LinearLayout(dialog.getContext());
                box.setOrientation(LinearLayout.VERTICAL);
                if (list != null) {
                    box.addView(list);
                    dialog.mListView = list;
                }
                if (content != null) {
                    box.addView(content);
                }
                if (mHasCheckBox) {
                    dialog.mCheckBox = new CheckBox(dialog.getContext());
                    dialog.mCheckBox.setText(mCheckBoxMessage);
                    dialog.mCheckBox.setChecked(mCheckBoxChecked);
                    box.addView(dialog.mCheckBox);
                }
                content = box;
            }
            if (content != null) {
                dialog.setView(content);
            }
            dialog.setCancelable(mCancelable);
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            final DialogInterface.OnShowListener showListener = mOnShowListener;
            final boolean haptic = mHapticFeedback;
            if (showListener != null || haptic) {
                dialog.setOnShowListener(d -> {
                    if (haptic && dialog.getWindow() != null) {
                        dialog.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.CONFIRM);
                    }
                    if (showListener != null) {
                        showListener.onShow(d);
                    }
                });
            }
            return dialog;
        }

        private ListView createList(final AlertDialog dialog) {
            if (mItems == null && mAdapter == null) {
                return null;
            }
            final ListView list = new ListView(dialog.getContext());
            int row = mSingleChoice ? android.R.layout.simple_list_item_single_choice
                    : mMultiChoice ? android.R.layout.simple_list_item_multiple_choice
                    : android.R.layout.simple_list_item_1;
            list.setAdapter(mAdapter != null ? mAdapter
                    : new ArrayAdapter<>(dialog.getContext(), row, android.R.id.text1, mItems));
            if (mSingleChoice) {
                list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                if (mCheckedItem >= 0) {
                    list.setItemChecked(mCheckedItem, true);
                }
            } else if (mMultiChoice) {
                list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                for (int i = 0; mCheckedItems != null && i < mCheckedItems.length; i++) {
                    list.setItemChecked(i, mCheckedItems[i]);
                }
            }
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (mMultiChoice) {
                    if (mCheckedItems != null && position < mCheckedItems.length) {
                        mCheckedItems[position] = list.isItemChecked(position);
                    }
                    if (mMultiChoiceListener != null) {
                        mMultiChoiceListener.onClick(dialog, position, list.isItemChecked(position));
                    }
                    return;
                }
                if (mItemsListener != null) {
                    mItemsListener.onClick(dialog, position);
                }
                if (!mSingleChoice) {
                    dialog.dismiss();
                }
            });
            return list;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
