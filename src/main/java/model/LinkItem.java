package model;

import app.recycler.ViewHolderFactory;

/** The list's footer after a failed page load: its link tries again. */
public class LinkItem extends ViewHolderFactory {
    public interface Callback {
        void onAction();
    }

    private final Callback callback;

    public LinkItem(Callback callback) {
        this.callback = callback;
    }

    public void performAction() {
        if (callback != null) {
            callback.onAction();
        }
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
