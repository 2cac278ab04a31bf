/*
 * Wraps a plain Dialog around a full-window layout whose background area acts as the outside of a
 * card. Chained setters fill in the title, message, custom content and up to three buttons before
 * show. The title and the button bar start hidden and appear only when a setter fills them. The
 * background click handler reads mCanceledOnTouchOutside on every tap, so changing it after show
 * still takes effect.
 */
package com.talrinex.material.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrinex.material.R;

/**
 * Material 风格对话框，setter 均返回自身以便链式调用；按钮点击后不会自动关闭
 */
public class MaterialDialog {
    private final Context mContext;
    private final Dialog mDialog;
    private final View mView;
    private final TextView mTitle;
    private final TextView mMessage;
    private boolean mCanceledOnTouchOutside = true;

    public MaterialDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent because setContentView below gives it the dialog window as its
        // parent.
        mView = LayoutInflater.from(context).inflate(R.layout.layout_material_dialog, null);
        mDialog.setContentView(mView);
        Window window = mDialog.getWindow();
        // A transparent background and a match-parent window size make the layout fill the screen,
        // so the layout's own background view receives taps around the card instead of the window
        // frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mTitle = (TextView) mView.findViewById(R.id.title);
        mMessage = (TextView) mView.findViewById(R.id.message);
        mTitle.setVisibility(View.GONE);
        mView.findViewById(R.id.buttonLayout).setVisibility(View.GONE);
        // 点击卡片以外的背景时关闭
        mView.findViewById(R.id.contentView).setClickable(true);
        mView.findViewById(R.id.material_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanceledOnTouchOutside) {
                    // cancel rather than dismiss runs the dialog's cancel path, which then
                    // dismisses it and fires any listener set through setOnDismissListener.
                    mDialog.cancel();
                }
            }
        });
    }

    public MaterialDialog setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setTitle(int resId) {
        return setTitle(mContext.getText(resId));
    }

    public MaterialDialog setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    public MaterialDialog setMessage(int resId) {
        return setMessage(mContext.getText(resId));
    }

    /**
     * 用自定义 View 替换消息区域
     */
    public MaterialDialog setContentView(View view) {
        ViewGroup root = (ViewGroup) mView.findViewById(R.id.message_content_root);
        // Every child is removed first, so each call replaces the previous custom view instead of
        // stacking views.
        root.removeAllViews();
        root.addView(view);
        return this;
    }

    public MaterialDialog setPositiveButton(CharSequence text, OnClickListener listener) {
        return setButton(R.id.btn_positive, text, listener);
    }

    public MaterialDialog setPositiveButton(int resId, OnClickListener listener) {
        return setButton(R.id.btn_positive, mContext.getText(resId), listener);
    }

    public MaterialDialog setNegativeButton(CharSequence text, OnClickListener listener) {
        return setButton(R.id.btn_negative, text, listener);
    }

    public MaterialDialog setNegativeButton(int resId, OnClickListener listener) {
        return setButton(R.id.btn_negative, mContext.getText(resId), listener);
    }

    public MaterialDialog setNeutralButton(CharSequence text, OnClickListener listener) {
        return setButton(R.id.btn_neutral, text, listener);
    }

    /**
     * All button setters share this method. It looks the button up by id, shows it and wires it to
     * the caller's listener, which must not be null because the click calls it unchecked.
     */
    private MaterialDialog setButton(int id, CharSequence text, final OnClickListener listener) {
        Button button = (Button) mView.findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(MaterialDialog.this, v);
            }
        });
        // Showing the bar here means it stays hidden when no button setter has been called.
        mView.findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        // Affects only taps on the background view handled in the constructor; the Dialog's own
        // cancelable setting is left as it is.
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public interface OnClickListener {
        void onClick(MaterialDialog dialog, View view);
    }
}
