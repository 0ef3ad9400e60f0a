package model;

import app.recycler.ViewHolderFactory;

/** The list's "loading more" footer: showing it asks for the next page. */
public class ActionItem extends ViewHolderFactory {
    public interface Callback {
        void onAction();
    }

    private final Callback callback;

    public ActionItem(Callback callback) {
        this.callback = callback;
    }

    public void onBind() {
        if (callback != null) {
            callback.onAction();
        }
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
