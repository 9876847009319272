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
     * Only the first call's context and view are used. Later calls return that same instance and
     * ignore both arguments.
     */
    public static PrgDialog getDialog(Context context, View view){
        if (sDialog == null){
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
