/*
 * Stand-in for the maker's UI library class miuix.bottomsheet.BottomSheetBehavior (not served):
 * how a bottom sheet (f_2) sits. The code calls it by the short names f1 (state), W0 (peek
 * height), M0 (hideable) and e1 (skip the collapsed state).
 */
package miuix.bottomsheet;

public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private int mState = STATE_COLLAPSED;
    private int mPeekHeight;
    private boolean mHideable;
    private boolean mSkipCollapsed;
    private Runnable mOnChanged;

    void setOnChanged(Runnable onChanged) {
        mOnChanged = onChanged;
    }

    /** Sets the state: STATE_EXPANDED, STATE_COLLAPSED or (when hideable) STATE_HIDDEN. */
    public void f1(int state) {
        if (state == STATE_HIDDEN && !mHideable) {
            return;
        }
        mState = state == STATE_COLLAPSED && mSkipCollapsed ? STATE_EXPANDED : state;
        if (mOnChanged != null) {
            mOnChanged.run();
        }
    }

    public int getState() {
        return mState;
    }

    /** The height shown when collapsed, in pixels. */
    public void W0(int peekHeight) {
        mPeekHeight = peekHeight;
    }

    public int getPeekHeight() {
        return mPeekHeight;
    }

    public void M0(boolean hideable) {
        mHideable = hideable;
    }

    public boolean isHideable() {
        return mHideable;
    }

    public void e1(boolean skipCollapsed) {
        mSkipCollapsed = skipCollapsed;
    }

    public boolean getSkipCollapsed() {
        return mSkipCollapsed;
    }
}
