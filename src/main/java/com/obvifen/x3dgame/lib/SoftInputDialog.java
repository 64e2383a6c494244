/*
 * Shows an untitled, transparent dialog anchored at the bottom and half the screen tall, whose
 * only content is an invisible single-line EditText used to raise the soft keyboard and capture
 * typed text. Each edit is pushed at once to qdKeyBoardHelper.getInstance().SetText. Back or the
 * keyboard's Done action sends the trimmed final text the same way, clears
 * qdKeyBoardHelper.mactive and dismisses the dialog held in qdKeyBoardHelper.mSoftInputDialog. The
 * view is built in createSoftInputView and found again by the fixed id in id.txtInput, so the
 * constructor must set the content before it looks the view up.
 */
package com.obvifen.x3dgame.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SoftInputDialog extends Dialog implements TextWatcher {
    /**
     * Text last set through setSoftInputStr or SetText and returned by GetText; typing in the
     * field does not update it.
     */
    public String mtext = "";

    /**
     * txtInput is the id given to the EditText in createSoftInputView and looked up by each
     * findViewById here.
     */
    private static final class id {
        private static final int txtInput = 1057292289;
        private static final int okButton = 1057292290;
    }

    /**
     * Static, so shared by every instance; done is reset to false whenever the field's window
     * gains focus, and active changes only through SetActive.
     */
    private static boolean done;
    private static boolean active;

    private Context mContext = null;

    public SoftInputDialog(Context context,
                           String initText, // 初始化文字
                           int inputType, // 输入类型
                           boolean autoCorrection, // 是否自动更正
                           boolean multiline, // 是否多行
                           boolean secure, // 是否密码输入
                           boolean confirmEnterKey, // 未使用
                           String placeholder // 提示信息
    ) {
        super(context);
        mContext = context;

        this.getWindow().setGravity(Gravity.BOTTOM);
        // requestFeature has to come before setContentView, because Android throws if a window
        // feature is requested after content is added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable dw = new ColorDrawable(0x00000000); // 透明背景
        this.getWindow().setBackgroundDrawable(dw);

        View view = createSoftInputView();
        setContentView(view);

        // 设置高度占屏幕的一半
        android.view.WindowManager.LayoutParams p = this.getWindow()
                .getAttributes();
        // Half the display height in pixels, e.g. 1920 gives 960; the cast truncates, so 1081
        // gives 540.
        double hi = mContext.getResources().getDisplayMetrics().heightPixels * 0.5;
        p.height = (int) hi;
        this.getWindow().setAttributes(p);

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Found only after setContentView; setupTextInput needs a non-null initText because it
        // calls initText.length().
        final EditText txtInput = (EditText) findViewById(id.txtInput);
        setupTextInput(txtInput, initText, inputType, autoCorrection,
                multiline, secure, confirmEnterKey, placeholder);

        txtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Marked active as soon as the dialog is built; a cancel clears it, and so does
        // reportStrAndHide.
        qdKeyBoardHelper.mactive = true;
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                qdKeyBoardHelper.mactive = false;
            }
        });

    }

    private void setupTextInput(EditText edittext, String initText,
                                int inputType, boolean autoCorrection, boolean multiline,
                                boolean secure, boolean confirmEnterKey, String placeholder) {
        edittext.setSelectAllOnFocus(true);
        edittext.setText(initText);
        edittext.setHint(placeholder);
        edittext.setInputType(convertInputType(inputType, autoCorrection,
                multiline, secure));
        edittext.addTextChangedListener(this);
        edittext.setSelected(false);
        // The cursor goes to the end, then selectAll selects the whole text, so the first
        // keystroke replaces the initial text.
        edittext.setSelection(initText.length());

        // setKeyListener resets the input type from the listener, so the type from
        // convertInputType is saved here and restored with setRawInputType.
        int savedInputType = edittext.getInputType();
        edittext.setKeyListener(TextKeyListener.getInstance());
        edittext.setRawInputType(savedInputType);
        edittext.setClickable(true);
        edittext.selectAll();

    }

    @Override
    public void afterTextChanged(Editable edittable) {
        // Forwards the full, untrimmed text after each change, including changes made by setText
        // in setSoftInputStr.
        qdKeyBoardHelper.getInstance().SetText(edittable.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private int convertInputType(int inputType, boolean autoCorrection,
                                 boolean multiline, boolean secure) {
        final int[] inputTypes = new int[]{InputType.TYPE_CLASS_TEXT,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
                InputType.TYPE_CLASS_NUMBER,
                InputType.TYPE_CLASS_PHONE,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        };
        // The flags are ORed first, then an index from 0 to 7 adds its class bits; index 3 with
        // multiline only gives TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_URI |
        // TYPE_TEXT_FLAG_MULTI_LINE = 0x20011, while an index outside 0 to 7 adds nothing, so with
        // all three flags false the result is 0.
        int ret = (autoCorrection ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : 0) | // 0x00008000
                (multiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0) | // 0x00020000
                (secure ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0); // 0x00000080
        if (inputType >= 0 && inputType <= 7) {
            ret |= inputTypes[inputType];
        }
        return ret;
    }

    private void reportStrAndHide(String str, boolean cancel) {
        qdKeyBoardHelper.mactive = false;

        // The text is sent before the dismiss; clearing the reference in qdKeyBoardHelper makes a
        // second call skip the dismiss.
        qdKeyBoardHelper.getInstance().SetText(str);

        if (qdKeyBoardHelper.mSoftInputDialog != null) {
            qdKeyBoardHelper.mSoftInputDialog.dismiss();

            qdKeyBoardHelper.mSoftInputDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // 点击返回按钮取消
        String nowStr = getSoftInputStr();
        // Back still reports the current text instead of discarding it.
        reportStrAndHide(nowStr, true);
    }

    // 构造view
    protected View createSoftInputView() {
        LinearLayout softInputLayout = new LinearLayout(getContext());
        softInputLayout.setOrientation(LinearLayout.HORIZONTAL);
        softInputLayout.setGravity(Gravity.BOTTOM);
        softInputLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        EditText txtInput = new EditText(mContext) {
            // 拦截返回键和搜索键
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // Back is reported here and then still passed on to super; search is consumed, so
                // it does nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    reportStrAndHide(getSoftInputStr(), true);
                }
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true; // 返回true 消耗当前事件
                }
                return super.onKeyPreIme(keyCode, event);
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                if (hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) SoftInputDialog.this.mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Requests the keyboard as soon as the field's window gains focus, and marks
                    // the input active and not done.
                    inputMethodManager.showSoftInput(this, 0);
                    done = false;
                    qdKeyBoardHelper.mactive = true;
                }
            }

        };
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        txtInput.setLayoutParams(params);
        txtInput.setBackground(null);
        txtInput.setBackgroundColor(android.R.color.white);
        // Transparent text and hint, a hidden cursor and zero alpha keep the field invisible while
        // it still takes keyboard input.
        txtInput.setTextColor(0x00000000);
        txtInput.setCursorVisible(false);
        txtInput.setShadowLayer(0, 0, 0, 0);
        txtInput.setAlpha(0);
        txtInput.setDrawingCacheBackgroundColor(0);

        txtInput.setHintTextColor(0x00000000);

        txtInput.setId(id.txtInput);
        softInputLayout.addView(txtInput);
        EditText ediText = (EditText) softInputLayout.findViewById(id.txtInput);
        ediText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only IME_ACTION_DONE ends input; returning false leaves the event to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    reportStrAndHide(getSoftInputStr(), false);
                } // 键盘的完成
                return false;
            }
        });

        return softInputLayout;
    }

    private String getSoftInputStr() {
        EditText txtInput = (EditText) findViewById(id.txtInput);
        if (txtInput == null) {
            return null;
        }
        // Trimmed, so "  abc " is reported as "abc"; null when no view carries the id.
        return txtInput.getText().toString().trim();
    }

    public void setSoftInputStr(String str) {
        EditText txtInput = (EditText) findViewById(id.txtInput);
        if (txtInput == null) {
            return;
        }
        mtext = str;
        // setText triggers afterTextChanged, so the new text also reaches qdKeyBoardHelper; str
        // must be non-null because its length places the cursor.
        txtInput.setText(mtext);
        txtInput.setSelection(mtext.length());
    }

    public static boolean IsDone() {
        return done;
    }

    public static boolean IsActive() {
        return active;
    }

    public String GetText() {
        return mtext;
    }

    public void SetText(String text) {
        // Changes only mtext, not the text shown in the field.
        mtext = text;
    }

    public static void SetActive(boolean val) {
        active = val;
    }
}
