package com.xiaomi.passport.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A captcha: its image, loaded from the server (a tap loads a new one), and a box for the code.
 * The key of the image shown goes with the typed code.
 */
public class CaptchaView extends LinearLayout {
    private final ImageView mImageView;
    private final EditText mCodeView;
    private String mCaptchaUrl;
    private String mCaptchaIck;
    private ImageTask mImageTask;

    public CaptchaView(Context context) {
        this(context, null);
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mCodeView = new EditText(context);
        mCodeView.setInputType(InputType.TYPE_CLASS_TEXT);
        mCodeView.setSingleLine(true);
        addView(mCodeView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mImageView = new ImageView(context);
        mImageView.setAdjustViewBounds(true);
        mImageView.setOnClickListener(v -> loadImage());
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden until the server asks for a captcha.
        setVisibility(GONE);
    }

    /**
     * Shows the captcha at the address; the key is the one the server gave, replaced by the key
     * that comes with the image.
     */
    public void showCaptcha(String captchaUrl, String captchaIck) {
        mCaptchaUrl = captchaUrl;
        mCaptchaIck = captchaIck;
        mCodeView.setText("");
        setVisibility(VISIBLE);
        loadImage();
    }

    public String getCaptchaCode() {
        return mCodeView.getText().toString().trim();
    }

    public String getCaptchaIck() {
        return mCaptchaIck;
    }

    private void loadImage() {
        if (mCaptchaUrl != null) {
            if (mImageTask != null) {
                mImageTask.cancel(true);
            }
            mImageTask = new ImageTask(this);
            mImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCaptchaUrl);
        }
    }

    private static class ImageTask extends AsyncTask<String, Void, Bitmap> {
        private final CaptchaView mView;
        private String mIck;

        ImageTask(CaptchaView view) {
            mView = view;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    mIck = connection.getHeaderField("ick");
                    return BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (mView.mImageTask != this) {
                return;
            }
            if (bitmap != null) {
                mView.mImageView.setImageBitmap(bitmap);
            }
            if (mIck != null) {
                mView.mCaptchaIck = mIck;
            }
        }
    }
}
