/*
 * Callback receiving two text values together; EMPTY is a no-op implementation that ignores both.
 */
package com.norvavo.android.dialog;

public interface TextPairListener {
    void onResult(CharSequence text1, CharSequence text2);

    TextPairListener EMPTY = new TextPairListener() {
        @Override
        public void onResult(CharSequence text1, CharSequence text2) {
            // NOOP
        }
    };
}
