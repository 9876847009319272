/*
 * A themed Dialog showing a title, a message and two buttons, with the layout supplied by an
 * anonymous subclass that Builder.build picks from a mark value. Builder collects texts, listeners
 * and a countdown mode and copies them into the dialog. When the dialog is created, onCreate
 * inflates the subclass layout and initViews binds the views. Depending on flag, it starts a
 * one-second countdown that updates a label, calls onStartWebListener when the count passes zero,
 * and dismisses itself. Button clicks go to the DialogInterface listeners with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE.
 */
package com.lanvitro.giroffo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.lanvitro.giroffo.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public abstract class MessageDialog extends Dialog implements View.OnClickListener {

    /**
     * These fields mirror Builder's and are set by build() before the dialog is shown, so
     * initViews finds them already filled.
     */
    private CharSequence mMessage;
    private DialogInterface.OnClickListener mNegativeListener;
    private CharSequence                    mNegative;
    private DialogInterface.OnClickListener mPositiveListener;
    private CharSequence                    mPositive;
    private CharSequence mTitle;
    private TextView     mTvMessage;

    /**
     * Also used as the countdown label in mode 1.
     */
    TextView btnPositive;
    /**
     * Kept so the tick handler, and a dismiss, can stop the interval.
     */
    Subscription subscribe;
    /**
     * Countdown label for mode 2. It is looked up by id but_Yes2 and may be absent from a layout,
     * hence the null check in initViews.
     */
    private TextView     mTvPayTime;
    private onStartWebListener mListener;

    /**
     * Countdown mode copied from Builder.time: 1 counts on btnPositive, 2 counts on mTvPayTime,
     * and any other value starts no countdown.
     */
    private int flag;
    /**
     * 倒计时剩余秒数
     */
    private int time = 3;

    /**
     * Package-private, so outside the package instances come from Builder.build.
     */
    MessageDialog(@NonNull Context context) {
        super(context, R.style.Theme_Dialog_Dark);
    }

    private TextView     mTvTitle;

    /**
     * Returns the layout resource id that onCreate passes to setContentView.
     */
    protected abstract int initView();

    private void initViews() {
        //标题
        mTvTitle = findViewById(R.id.tv_title);
        if (mTvTitle != null) {
            mTvTitle.setText(mTitle);
        }
        //信息
        mTvMessage = findViewById(R.id.tv_message);
        // When no message was set, whatever text the layout declares stays.
        if (mMessage != null) {
            mTvMessage.setText(mMessage);
        }
        //取消按钮
        final TextView btnNegative = findViewById(R.id.but_no);

        btnPositive = findViewById(R.id.but_yes);
        mTvPayTime = findViewById(R.id.but_Yes2);
        if (mTvPayTime != null){
            // Initial label before the first tick; mode 2 starts at 4 and shows 3 after one
            // second.
            mTvPayTime.setText("跳转中(4S)");
        }
        if (btnNegative != null) {
            btnNegative.setText(mNegative);
            btnNegative.setOnClickListener(this);
            // Focused buttons turn white and unfocused ones grey, so the focused choice stands
            // out.
            btnNegative.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus){
                        btnNegative.setTextColor(Color.parseColor("#FFFFFF"));
                    }else {
                        btnNegative.setTextColor(Color.parseColor("#666666"));
                    }
                }
            });
        }
        if (btnPositive != null) {
            btnPositive.setText(mPositive);
            btnPositive.setOnClickListener(this);
            btnPositive.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus){
                        btnPositive.setTextColor(Color.parseColor("#FFFFFF"));
                    }else {
                        btnPositive.setTextColor(Color.parseColor("#666666"));
                    }

                }
            });
        }
            // The mode is read only here, when the views are built, so setTime must be called
            // before the dialog is first shown.
            if (flag == 1){
                // Interval ticks arrive off the main thread by default. observeOn moves them to
                // the main thread so the label updates touch views safely.
                subscribe = Observable.interval(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            // Mode 1 trace from time = 3: the ticks give 2, 1, 0, then -1 at about
                            // four seconds, which fires the listener and dismisses.
                            time--;
                            if (time < 0){
                                // Flag is checked again on every tick, so a later setTime to
                                // another value suppresses the callback but not the dismiss.
                                if (mListener != null&&flag == 1){
                                    mListener.onStartWeb();
                                }
                                // Reset before the label line below, which still runs on this
                                // final tick and shows the starting value again.
                                time = 3;
                                // The field is already assigned by now, because the first tick
                                // comes only after 1000 ms.
                                subscribe.unsubscribe();
                                dismiss();
                            }
                            btnPositive.setText("立即接入  "+time);
                        });}
                else if (flag == 2){
                // Mode 2 trace: 3, 2, 1, 0 are shown, then -1 on the fifth tick (about five
                // seconds) fires the listener and dismisses.
                time = 4;
                subscribe = Observable.interval(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            time--;
                            if (time < 0){
                                if (mListener!=null&&flag == 2){
                                    mListener.onStartWeb();
                                }
                                time = 4;
                                subscribe.unsubscribe();
                                dismiss();
                            }
                            mTvPayTime.setText("跳转中("+time+"S)");
                        });}

        }

    @Override
    public void onClick(final View v) {
        // The dialog does not dismiss itself on a click, so a listener must call dismiss if the
        // dialog should close.
        switch (v.getId()) {
            case R.id.but_yes:
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }

                break;
            case R.id.but_no:
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }

                break;
        }

    }




    /**
     * A dismissed dialog's countdown stops, so it cannot fire the listener later.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Null when flag was neither 1 nor 2, because no countdown was started.
        if (subscribe != null) {
            subscribe.unsubscribe();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, otherwise findViewById has nothing to search.
        setContentView(initView());
        initViews();
    }
    /**
     * Stores the value for initViews and also updates the view if it is already bound, so this
     * works before or after show.
     */
    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mTvMessage != null) {
            mTvMessage.setText(mMessage);
        }
    }

    public void setPositive(CharSequence positive) {
        mPositive = positive;
        if (btnPositive != null) {
            btnPositive.setText(positive);
        }
    }

    /**
     * Needs btnPositive bound by onCreate. Unlike setPositive, it does not store the text, so the
     * countdown overwrites it.
     */
    public void setTextLeft(String msg){
        btnPositive.setText(msg);
    }


    /**
     * 设置倒计时模式（1 或 2）
     */
    public void setTime(int value){
        flag = value;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTvTitle != null) {
            mTvTitle.setText(mTitle);
        }
    }

    public void setmListener(onStartWebListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Defaults the button texts to the confirm and cancel strings. The listeners and mode stay
     * null or 0 until set.
     */
    public static class Builder {

        private CharSequence mMessage;
        private DialogInterface.OnClickListener mNegativeListener;
        private CharSequence          mNegative;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence          mPositive;
        private CharSequence mTitle;
        private Context mContext;
        /**
         * Copied into the dialog's flag, so it selects the countdown mode, not a number of
         * seconds.
         */
        private int     time;

        public Builder(Context context) {
            mContext = context;
            mPositive = mContext.getString(R.string.confirm);
            mNegative = mContext.getString(R.string.cancel);
        }

        /**
         * Marks 1, 3, 5, 6, 7 and 8 pick the matching layout, and any other value (for example 2
         * or 4) falls back to message_dialog2.
         */
        public MessageDialog build(int mark) {
            MessageDialog dialog;
            if (mark == 1) {
                dialog = new MessageDialog(mContext) {
                    @Override
                    protected int initView() {
                        return R.layout.message_dialog;
                    }
                };
            } else if (mark == 3) {
                dialog = new MessageDialog(mContext) {
                    @Override
                    protected int initView() {
                        return R.layout.message_dialog3;
                    }
                };
            } else if (mark == 5){
                dialog = new MessageDialog(mContext) {
                    @Override
                    protected int initView() {
                        return R.layout.message_dialog5;
                    }
                };
            } else if (mark == 6){
                dialog = new MessageDialog(mContext) {
                    @Override
                    protected int initView() {
                        return R.layout.message_dialog6;
                    }
                };
            }  else if (mark == 7){
                dialog = new MessageDialog(mContext) {
                    @Override
                    protected int initView() {
                        return R.layout.message_dialog7;
                    }
                };
            }else if (mark == 8){
                dialog = new MessageDialog(mContext) {
                    @Override
                    protected int initView() {
                        return R.layout.message_dialog8;
                    }
                };

            } else {
                dialog = new MessageDialog(mContext) {
                    @Override
                    protected int initView() {
                        return R.layout.message_dialog2;
                    }
                };
            }

            // The nested Builder can write the dialog's private fields directly. This happens
            // before show, so onCreate and initViews see these values.
            dialog.mTitle = mTitle;
            dialog.mMessage = mMessage;
            dialog.mPositive = mPositive;
            dialog.mNegative = mNegative;
            dialog.mNegativeListener = mNegativeListener;
            dialog.mPositiveListener = mPositiveListener;
             dialog.flag = time;
            return dialog;
        }

        /**
         * Replaces both listeners and leaves the button texts unchanged.
         */
        public Builder setButtonListener(DialogInterface.OnClickListener positive,
                                         DialogInterface.OnClickListener negative) {
            mPositiveListener = positive;
            mNegativeListener = negative;
            return this;
        }

        public Builder setMessage(int id) {
            return setMessage(mContext.getString(id));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setNegative(int resId, DialogInterface.OnClickListener listener) {
            return setNegative(mContext.getString(resId), listener);
        }

        public Builder setNegative(CharSequence negative, DialogInterface.OnClickListener listener) {
            mNegativeListener = listener;
            mNegative = negative;
            return this;
        }

        /**
         * The button stays in the layout but is shown with no text, and clicks on it do nothing.
         */
        public Builder setNegativeButtonDisable() {
            mNegativeListener = null;
            mNegative = null;
            return this;
        }

        public Builder setPositive(int resId, DialogInterface.OnClickListener listener) {
            return setPositive(mContext.getString(resId), listener);
        }

        /**
         * Takes a String, while setNegative takes any CharSequence.
         */
        public Builder setPositive(String positive, DialogInterface.OnClickListener listener) {
            mPositive = positive;
            mPositiveListener = listener;
            return this;
        }

        public Builder setTime(int time){
            this.time = time;
            return this;
        }

        public Builder setTitle(int resId) {
            return setTitle(mContext.getString(resId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

    }

    /**
     * 倒计时结束时的回调
     */
    public interface onStartWebListener{
        /**
         * Called on the main thread, on the tick that ends the countdown, before the dialog
         * dismisses.
         */
        void onStartWeb();
    }
}
