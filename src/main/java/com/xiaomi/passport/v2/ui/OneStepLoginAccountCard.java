/*
 * A FrameLayout card showing an account's icon, title and subtitle from a DisplayInfo, which runs
 * that info's action when tapped. Styled attributes choose which layout is inflated.
 * setDisplayInfoAndAction stores the info and refreshes the views. A remote icon is fetched on
 * ExecutorUtil's executor by AccountImageLoadTask, decoded, transformed by BitmapUtils and set on
 * an ImageView held weakly. The icon view's tag records the URL of the last image that loaded, so
 * the same URL is not fetched again.
 */
package com.xiaomi.passport.v2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.account.AttrIds;
import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;

import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask.CompletionCallback;
import com.xiaomi.passport.utils.ExecutorUtil;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import http.HttpRequest;

import common.Logger;

import imaging.BitmapUtils;

import onestep.DisplayInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class OneStepLoginAccountCard extends FrameLayout {
    private static final String TAG = "OneStepLoginAccountCard";

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private AccountImageLoadTask loadTask;
    private DisplayInfo displayInfo;

    /**
     * The Callable downloads and decodes the image and yields null on any caught exception or when
     * decoding fails. The completion callback shows the transformed bitmap if the view still
     * exists.
     */
    private static class AccountImageLoadTask extends CheckSnsLoginTask {
        public AccountImageLoadTask(final String url, final WeakReference<ImageView> reference) {
            super(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    try {
                        InputStream stream = HttpRequest.requestStream(url, null, null).getStream();
                        try {
                            return BitmapFactory.decodeStream(stream);
                        } finally {
                            // Closed in finally, so the stream is released even when decoding
                            // throws.
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    Logger.logException(OneStepLoginAccountCard.TAG, e);
                                }
                            }
                        }
                    } catch (IOException e) {
                        Logger.logException(OneStepLoginAccountCard.TAG, e);
                    } catch (AccessDeniedException e) {
                        Logger.logException(OneStepLoginAccountCard.TAG, e);
                    } catch (AuthFailedException e) {
                        Logger.logException(OneStepLoginAccountCard.TAG, e);
                    }
                    // Reached only after an exception has been logged; a null result leaves the
                    // placeholder icon in place.
                    return null;
                }
            }, new CompletionCallback() {
                @Override
                public void call(CheckSnsLoginTask task) {
                    try {
                        Bitmap bitmap = (Bitmap) task.get();
                        // Null means the download or decode failed, so the default icon stays.
                        if (bitmap == null) {
                            return;
                        }

                        // The view is held weakly so a pending load does not keep the card alive;
                        // if it has been collected, the bitmap is recycled and dropped.
                        ImageView iconView = reference.get();
                        if (iconView == null) {
                            bitmap.recycle();
                            return;
                        }

                        Bitmap transformedBitmap = BitmapUtils.transform(iconView.getContext(), bitmap);
                        // The untransformed bitmap is recycled after transform; only the
                        // transformed bitmap is shown.
                        bitmap.recycle();
                        // The tag is set only after a successful load, so it marks the image
                        // actually on screen; loadIcon compares against it.
                        iconView.setTag(url);
                        iconView.setImageBitmap(transformedBitmap);
                    } catch (InterruptedException e) {
                        Logger.logException(OneStepLoginAccountCard.TAG, e);
                    } catch (ExecutionException e) {
                        Logger.logException(OneStepLoginAccountCard.TAG, e);
                    }

                }
            });
        }
    }

    public OneStepLoginAccountCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public OneStepLoginAccountCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * Defaults are full width false and separator align 0. Example: align 1 with full width gives
     * the align_one_full_width layout; align 0 ignores full width; any other value, such as 2,
     * picks one of the align_other layouts.
     */
    private void initViews(Context context, AttributeSet attrs) {
        boolean isFullWidth = false;
        int separatorAlign = 0;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, AttrIds.one_step_login_account_card, 0, 0);

        isFullWidth = typedArray.getBoolean(AttrIds.one_step_login_account_card_full_width, isFullWidth);
        separatorAlign = typedArray.getInt(AttrIds.one_step_login_account_card_separator_align, separatorAlign);

        switch (separatorAlign) {
            case 1:
                LayoutInflater.from(context).inflate(isFullWidth ?
                            LayoutRes.one_step_account_card_align_one_full_width : LayoutRes.one_step_account_card_align_one,
                        this);
                break;
            case 0:
                LayoutInflater.from(context).inflate(LayoutRes.one_step_account_card_align_zero,
                        this);
                break;
            default:
                LayoutInflater.from(context).inflate(isFullWidth ?
                                LayoutRes.one_step_account_card_align_other_full_width : LayoutRes.one_step_account_card_align_other,
                        this);

        }

        // Recycled only after both attributes have been read.
        typedArray.recycle();

        iconView = (ImageView) findViewById(IdRes.account_icon);
        titleView = (TextView) findViewById(IdRes.account_title);
        subtitleView = (TextView) findViewById(IdRes.account_subtitle);

        View container = findViewById(IdRes.account_card_container);
        // Layouts without a dedicated container make the whole card respond to taps.
        if (container == null) {
            container = this;
        }
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setDisplayInfoAndAction are ignored.
                if (displayInfo == null) {
                    return;
                }
                displayInfo.action.run();
            }
        });
    }

    /**
     * Any earlier load is cancelled first, even when the URL is unchanged. Example: tag "u1" with
     * iconUrl "u1" loads nothing; iconUrl "u2" shows the placeholder and fetches "u2".
     */
    private void loadIcon() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        Object lastIconUrl = iconView.getTag();
        // A null tag means no image has finished loading yet, so the fetch always runs in that
        // case.
        if (lastIconUrl == null || !TextUtils.equals(displayInfo.iconUrl, (String) lastIconUrl)) {
            iconView.setImageResource(DrawableRes.default_account_icon);
            loadTask = new AccountImageLoadTask(this.displayInfo.iconUrl, new WeakReference<ImageView>(iconView));
            ExecutorUtil.getExecutor().submit(loadTask);
        }
    }

    /**
     * Icon precedence: a non-empty URL, then iconResId, then the default icon. Requires
     * displayInfo to be non-null.
     */
    private void refreshContent() {
        if (!TextUtils.isEmpty(this.displayInfo.iconUrl)) {
            loadIcon();
        } else if (this.displayInfo.iconResId != null) {
                iconView.setImageResource(this.displayInfo.iconResId);
            } else {
                iconView.setImageResource(DrawableRes.default_account_icon);
            }
        titleView.setText(this.displayInfo.title);
        subtitleView.setText(this.displayInfo.subtitle);
    }

    /**
     * The setup guide shows a single card on its own, without the separator.
     */
    public void applySetupStyle() {
        hideSeparator();
    }

    /**
     * A no-op for layouts without a separator.
     */
    public void hideSeparator() {
        View separator = findViewById(IdRes.account_card_separator);
        if (separator != null) {
            separator.setVisibility(GONE);
        }
    }

    /**
     * Replaces the shown info at once; the same object also supplies the click action.
     */
    public void setDisplayInfoAndAction(DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
        refreshContent();
    }

    /**
     * Replaces anything already in the extra container with the layout whose ID is given; a no-op
     * when the inflated layout has no such container.
     */
    public void setExtraView(int id) {
        FrameLayout extraContent = (FrameLayout) findViewById(IdRes.extra_view_container);
        if (extraContent != null) {
            extraContent.removeAllViews();
            inflate(getContext(), id, extraContent);
        }
    }
}
