/*
 * Builds its whole view in the constructor and talks to the game only through qdKeyBoardHelper's
 * shared static state. mactive is set when the dialog is built and cleared in reportTextAndHide.
 * Live edits reach SetText untrimmed, but the final report is trimmed, so edge spaces typed last
 * can vanish from what the helper keeps.
 */
package com.obvifen.x3dgame.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Edit-box dialog used by qdKeyBoardHelper for input methods that can't drive the hidden field of
 * SoftInputDialog: a visible text field at the bottom of the screen. Each change is passed to
 * qdKeyBoardHelper.SetText; Done or back passes the trimmed text, clears the active flag and
 * closes the dialog. inputMode, inputFlag and returnType are kept for the caller's call form; the
 * field is plain text with a Done key, at most maxLength characters.
 */
public class Cocos2dxEditBoxDialog extends Dialog implements TextWatcher {

    private final EditText mInputEditText;

    public Cocos2dxEditBoxDialog(Context context, String title, String text, int inputMode,
                                 int inputFlag, int returnType, int maxLength) {
        super(context);
        // requestFeature has to run before setContentView below, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Half-transparent black backdrop behind the field.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
        getWindow().setGravity(Gravity.BOTTOM);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (title != null && !title.equals("")) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            layout.addView(titleView);
        }
        mInputEditText = new EditText(context);
        mInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mInputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The filter also cuts the initial text on setText: maxLength 5 with text "abcdefg" shows
        // "abcde".
        mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        mInputEditText.setText(text == null ? "" : text);
        // Puts the caret after the last character.
        mInputEditText.setSelection(mInputEditText.getText().length());
        // Added after setText, so the initial text is not echoed to SetText.
        mInputEditText.addTextChangedListener(this);
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    reportTextAndHide();
                    return true;
                }
                return false;
            }
        });
        layout.addView(mInputEditText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
        // Keeps the keyboard up as soon as the dialog shows, with the field focused next.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mInputEditText.requestFocus();

        qdKeyBoardHelper.mactive = true;
        // Back cancels the dialog, and cancelling reports the text the same way Done does.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reportTextAndHide();
            }
        });
    }

    /**
     * Shared by Done and cancel.
     */
    private void reportTextAndHide() {
        qdKeyBoardHelper.getInstance().SetText(mInputEditText.getText().toString().trim());
        qdKeyBoardHelper.mactive = false;
        dismiss();
        // The field is cleared only when it still points at this dialog, so a dialog registered
        // later stays referenced.
        if (qdKeyBoardHelper.cocosDialog == this) {
            qdKeyBoardHelper.cocosDialog = null;
        }
    }

    /**
     * Every edit reaches the helper as typed, before trimming.
     */
    @Override
    public void afterTextChanged(Editable s) {
        qdKeyBoardHelper.getInstance().SetText(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
