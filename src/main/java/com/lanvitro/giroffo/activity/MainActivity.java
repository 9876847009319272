/*
 * On creation, parses a fixed JSON response string into a UserInfo object with fastjson and
 * discards the result, then shows the main layout and builds a TextView whose click handler does
 * nothing.
 */
package com.lanvitro.giroffo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvitro.giroffo.R;
import com.lanvitro.giroffo.net.bean.UserInfo;

public class MainActivity extends AppCompatActivity {
    String[] texts = {"",""};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = "{\"ret\":308,\"msg\":\"密码错误\",\"data\":\"\"}";
        // The parsed object is not kept, so only the parse itself, and any exception it throws,
        // has an effect.
        JSON.parseObject(result, UserInfo.class);
        setContentView(R.layout.activity_main);
        TextView textView = new TextView(this);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
