package model;

import app.recycler.ViewHolderFactory;

/** The list's footer once every page is loaded. */
public class EndItem extends ViewHolderFactory {
    @Override
    public int getViewType() {
        return 3;
    }
}
