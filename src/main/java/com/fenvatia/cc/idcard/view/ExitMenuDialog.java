/*
 * Shows a two-row menu dialog sized to the screen width minus 32dp. Tapping a row sends
 * LOGOUT_CURRENT_ACCOUNT (1) or EXIT_APPLICATION (2) to MyMenuDialogListener.processResult, then
 * dismisses the dialog. With no listener set, either row only closes the dialog.
 */
package com.fenvatia.cc.idcard.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.fendetia.hongruan.R;
import com.fenvatia.cc.idcard.utils.DensityUtil;

public class ExitMenuDialog extends Dialog implements View.OnClickListener {
    /**
     * Result codes passed to processResult; which one is sent depends on the row that was tapped.
     */
    public static final int LOGOUT_CURRENT_ACCOUNT = 1;
    public static final int EXIT_APPLICATION = 2;
    private MyMenuDialogListener listener;
    private Context mContext;

    /**
     * Only the three-argument constructor sets the listener; without one the menu rows only close
     * the dialog.
     */
    public ExitMenuDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * theme goes straight to Dialog and styles the window.
     */
    public ExitMenuDialog(Context context, MyMenuDialogListener listenter, int theme) {
        super(context, theme);
        this.mContext = context;
        this.listener = listenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_exit_menu);
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Leaves a 32dp margin in total across the screen width; the height follows the content.
        lp.width = display.getWidth() - DensityUtil.dip2px(mContext, 32); // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        initView();
    }

    private void initView() {
        findViewById(R.id.ll_logout_current_account).setOnClickListener(this);
        findViewById(R.id.ll_close_enter_cc).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_logout_current_account:
                if (listener != null) {
                    listener.processResult(LOGOUT_CURRENT_ACCOUNT);
                }
                dismiss();
                break;
            case R.id.ll_close_enter_cc:
                if (listener != null) {
                    listener.processResult(EXIT_APPLICATION);
                }
                dismiss();
                break;
        }
    }


}
