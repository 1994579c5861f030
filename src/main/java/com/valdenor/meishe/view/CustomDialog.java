/*
 * Two-button dialog whose title and body text are stored through chainable setters and copied into
 * the views only in onCreate. Set them before the dialog is first shown, because later calls do
 * not update text already displayed. The left button reports to the cancel listener and the right
 * to the confirm listener, each receiving this dialog as the DialogInterface.
 */
package com.valdenor.meishe.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.valdenor.meishe.R;

public class CustomDialog extends Dialog {

    private TextView  mTitle;
    private TextView  mContent;
    private TextView  mCancel;
    private TextView  mConfirm;
    private int       mLayoutId;
    private String    mTitleString;
    private String    mContentString;
    private OnConfirmListener mConfirmListener;
    private OnCancelListener  mCancelListener;

    public CustomDialog(Context context, OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        super(context, R.style.CustomDialog);
        this.mConfirmListener = confirmListener;
        this.mCancelListener  = cancelListener;

        mLayoutId = R.layout.custom_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutId);
        mTitle   = findViewById(R.id.tv_title);
        mContent = findViewById(R.id.tv_content);
        mCancel  = findViewById(R.id.tv_left_btn);
        mConfirm = findViewById(R.id.tv_right_btn);

        mTitle.setText(mTitleString);
        mContent.setText(mContentString);

        // Neither button dismisses the dialog itself, so it stays open unless the listener
        // dismisses it.
        mCancel.setOnClickListener(v -> mCancelListener.onCancel(this));
        mConfirm.setOnClickListener(v -> mConfirmListener.onConfirm(this));
    }

    /**
     * Takes a String, so it overloads rather than overrides Dialog's CharSequence setTitle; it
     * only stores the text and leaves the window title unset.
     */
    public CustomDialog setTitle(String title) {
        this.mTitleString = title;
        return this;
    }

    public CustomDialog setContent(String content) {
        this.mContentString = content;
        return this;
    }

    public interface OnConfirmListener {
        void onConfirm(DialogInterface dialog);
    }

    public interface OnCancelListener {
        void onCancel(DialogInterface dialog);
    }

}
