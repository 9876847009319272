/*
 * Displays a title-less dialog-style screen that shows the text from the launching intent's
 * "message" extra and closes when its yes button is tapped.
 */
package com.lanvitro.giroffo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvitro.giroffo.R;

public class PaySuccessActivity extends Activity implements View.OnClickListener {

    TextView yesButton;
    TextView messageView;
    String message;

    private void initViews () {
        messageView = findViewById(R.id.tv_message);
        yesButton = findViewById(R.id.but_yes);

        yesButton.setOnClickListener(this);
        messageView.setText(message);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.but_yes:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This must run before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_dialog4);
        if(getIntent() != null) {
            // message stays null when the extra is absent. initViews runs after this, so the text
            // view gets whatever was read.
            message = getIntent().getStringExtra("message");
        }
        initViews();
    }
}
