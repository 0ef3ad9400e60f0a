/*
 * Shows one phone account as a card in either a big or a small layout, chosen once from a styled
 * attribute when the view is built. initView inflates that layout and finds the title, subtitle
 * and avatar views. update then fills them from a PhoneAccount, reading the avatar from a cached
 * file when the account allows it. Clicks reach the OnActionListener with the account last passed
 * to update, but only in small mode.
 */
package com.xiaomi.passport.ui.view;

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

import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.passport.ui.settings.utils.NetworkCircleImageSaver;

import java.io.File;

import resources.CommonResource;
import resources.DrawableRes;
import resources.LayoutIds;
import resources.ResourceIds;
import resources.StyleableIds;

public class PhoneCard extends FrameLayout implements View.OnClickListener {
    private OnActionListener mOnActionListener;
    /**
     * Set only by update, so a click before the first update reports a null account to the
     * listener.
     */
    private PhoneAccount mPhoneAccount;
    private TextView mTitleText;
    private TextView mSubTitleText;
    private ImageView mAvatarImage;
    /**
     * True when the styled mode is 0 or absent; it never changes afterwards, because it decides
     * which layout was inflated.
     */
    private boolean mIsBigMode;

    public interface OnActionListener {
        /**
         * 卡片被点击回调
         *
         * @param view         卡片view
         * @param phoneAccount 卡片数据
         */
        void onCardClick(View view, PhoneAccount phoneAccount);
    }

    public PhoneCard(Context context) {
        super(context);
        initView(context, null);
    }

    public PhoneCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PhoneCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    /**
     * Returns null when no regular file exists for this user in the network image cache, or when
     * BitmapFactory cannot decode it; update shows the default avatar in that case.
     */
    private static Bitmap getUserAvatarFileBitmap(Context appContext, String userId) {
        Bitmap bitmap = null;
        File file = NetworkCircleImageSaver.getDefaultNetworkImageCacheFile(appContext, userId);
        if (file != null && file.isFile() && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    private void initView(Context context, AttributeSet attrs) {
        // 获取属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.phoneCard, 0, 0);
        // The default of 0 means that a card declared without the mode attribute, or built in code
        // with null attrs, ends up in big mode.
        int mode = a.getInt(StyleableIds.phoneCardMode, 0);
        mIsBigMode = mode == 0;
        a.recycle();
        // 加载View
        if (mIsBigMode) {
            LayoutInflater.from(context).inflate(LayoutIds.phoneCardBig, this);
        } else {
            LayoutInflater.from(context).inflate(LayoutIds.phoneCardSmall, this);
        }
        // Both layouts must provide these ids; in big mode the subtitle is looked up but update
        // never writes to it.
        mTitleText = findViewById(ResourceIds.title);
        mSubTitleText = findViewById(ResourceIds.subTitle);
        mAvatarImage = findViewById(ResourceIds.avatar);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mIsBigMode) {
            // 大尺寸模式不可点击
            return;
        }
        if (mOnActionListener == null) {
            return;
        }
        mOnActionListener.onCardClick(view, mPhoneAccount);
    }

    /**
     * 设置卡片事件点击监听器
     *
     * @param listener listener
     */
    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    /**
     * 根据数据更新卡片
     *
     * @param phoneAccount 卡片数据
     */
    public void update(PhoneAccount phoneAccount) {
        // phoneAccount must be non-null and have registerUserInfo set, since every branch below
        // dereferences both.
        mPhoneAccount = phoneAccount;
        // 加载数据
        if (mPhoneAccount.canShowUserAvatar()) {
            Bitmap avatarBitmap = getUserAvatarFileBitmap(getContext(),
                    mPhoneAccount.registerUserInfo.userId);
            // A null bitmap, from a missing or undecodable cache file, falls back to the default
            // avatar, not to the placeholder used when the avatar may not be shown.
            if (avatarBitmap == null) {
                mAvatarImage.setImageResource(DrawableRes.defaultAvatar);
            } else {
                mAvatarImage.setImageBitmap(avatarBitmap);
            }
        } else {
            mAvatarImage.setImageResource(DrawableRes.placeholderAvatar);
        }
        // Big mode shows only the phone number, as the title; small mode shows a name as the title
        // and the number as the subtitle.
        if (mIsBigMode) {
            mTitleText.setText(phoneAccount.registerUserInfo.phoneNumber);
        } else {
            if (mPhoneAccount.canShowUserName()) {
                String userName = mPhoneAccount.registerUserInfo.userName;
                // If the nickname is empty too, the title ends up blank rather than showing the
                // unknown-name text.
                if (TextUtils.isEmpty(userName)) {
                    // fallback to nick Name
                    userName = mPhoneAccount.registerUserInfo.nickname;
                }
                mTitleText.setText(userName);
            } else {
                mTitleText.setText(CommonResource.unknownUserName);
            }
            mSubTitleText.setText(mPhoneAccount.registerUserInfo.phoneNumber);
        }
    }
}
