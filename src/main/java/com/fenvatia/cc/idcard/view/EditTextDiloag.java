/*
 * Shows a dialog with a title and a single text field, and reports the result to an
 * EditTextDialogListener. The constructors store the title, any initial content and the listener.
 * onCreate sizes the window to the screen width minus 32dp, then initView wires up the buttons,
 * sets the title, attaches an emoji filter and prefills the field. Confirm passes the trimmed text
 * to onConfirm and cancel calls onCancel; both then dismiss the dialog.
 */
package com.fenvatia.cc.idcard.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetia.hongruan.R;
import com.fenvatia.cc.idcard.utils.StringUtil;

public class EditTextDiloag extends Dialog implements View.OnClickListener {

    private String mContent = "";
    private EditTextDialogListener mListener;
    private String mTitle;
    private Context mContext;
    private EditText mEt;

    /**
     * This constructor leaves mListener null; the buttons then only close the dialog.
     */
    public EditTextDiloag(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * mContent stays "", so the field opens empty.
     */
    public EditTextDiloag(Context context, String title, EditTextDialogListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        this.mTitle = title;
    }

    /**
     * Non-empty content is placed in the field when the view is built.
     */
    public EditTextDiloag(Context context, String title, String content, EditTextDialogListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        this.mTitle = title;
        this.mContent=content;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_confirm:
                if (mListener != null) {
                    mListener.onConfirm(mEt.getText().toString().trim());
                }
                dismiss();
                break;
            case R.id.tv_dialog_cancel:
                if (mListener != null) {
                    mListener.onCancel();
                }
                dismiss();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because Android rejects
        // window features requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_with_edittext);
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: on a 1080 px wide display at density 3, 32dp is 96 px, so the dialog is 984 px
        // wide.
        lp.width = display.getWidth() - dp2px(mContext, 32); // 设置宽度

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(mTitle);
        // An empty BitmapDrawable replaces the default window background, so only the layout's own
        // background shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        mEt = (EditText) findViewById(R.id.et_dialog);
        mEt.addTextChangedListener(new TextWatcher() {
            // Holds the field text as it was just before the current edit, so an emoji edit can be
            // undone.
            private String strBeforeInput;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                strBeforeInput = mEt.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String strAfterInput = s.toString();
                // Calling setText re-enters this watcher. The loop stops as long as the restored
                // text contains no emoji.
                if (StringUtil.containsEmoji(strAfterInput)) {
                    Toast.makeText(mContext, mContext.getString(R.string.contains_emoji),
                            Toast.LENGTH_SHORT).show();
                    mEt.setText(strBeforeInput);
                    // Moves the cursor to the end of the restored text.
                    mEt.setSelection(mEt.getText().toString().length());
                }
            }
        });
        mEt.requestFocus();
        // The prefill runs after the watcher is attached, so prefilled content containing an emoji
        // is rejected and the field stays empty.
        if (!"".equals(mContent)) {
            mEt.setText(mContent);
        }
    }




    public interface EditTextDialogListener {
        public void onConfirm(String edit);

        public void onCancel();
    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. Example: 32dp at density 2.0 gives
     * 64.5, which becomes 64.
     */
    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
