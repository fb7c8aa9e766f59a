/*
 * Lazily creates one shared wrapper around the input method service and uses it to focus an
 * EditText and ask for the soft keyboard.
 */
package com.alremex.adwarego.tools;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Opens the soft keyboard for an input box.
 */
public class InputManager {

    private static InputManager instance;
    private final InputMethodManager imm;

    private InputManager(Context context) {
        // The service comes from the application context, so the context of later callers is never
        // used.
        imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static InputManager getInstances(Context context) {
        if (instance == null) {
            instance = new InputManager(context);
        }
        return instance;
    }

    public void showSoftInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus must come first, because showSoftInput does nothing for a view that is not
        // focused.
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
