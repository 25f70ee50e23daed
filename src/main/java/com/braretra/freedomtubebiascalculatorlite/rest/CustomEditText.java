package com.braretra.freedomtubebiascalculatorlite.rest;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An EditText that hands every key it sees before the input method (such as back while the
 * keyboard is open) to a listener, so that an edit can be ended there.
 */
public class CustomEditText extends AppCompatEditText {

    public interface KeyImeChangeListener {
        void onPreImeKey(int keyCode, KeyEvent event);
    }

    private KeyImeChangeListener keyImeChangeListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyImeChangeListener(KeyImeChangeListener listener) {
        keyImeChangeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null) {
            keyImeChangeListener.onPreImeKey(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
