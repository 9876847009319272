package com.lanvitro.giroffo.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

public class PrgDialog extends Dialog {

    private static PrgDialog sDialog = null;
    private static AlertDialog.Builder sBuilder;


    private PrgDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * One instance per context: later calls with the same context return it and ignore the view,
     * a call with another context builds a new one for it.
     */
    public static PrgDialog getDialog(Context context, View view){
        if (sDialog == null || sDialog.mContext != context){
            sDialog = new PrgDialog(context);
            sBuilder = new AlertDialog.Builder(context);
            sBuilder.setView(view);
        }

        return sDialog;
    }

    public void init(int layoutResId) {
        setContentView(layoutResId);
    }

    private Context mContext;

}
