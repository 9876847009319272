/*
 * Runs one Robolectric test from a plain main method. JUnitCore executes Launch, failure traces go
 * to stderr, and the exit code is 0 only on success. Launch first points the app at a freshly
 * started ApiStandInServer and signs in with a fixed device id. It then opens whichever activity
 * the sign-in intent names, prints its visible texts and saves a 1280×720 rendering to
 * target/screen.png before stopping the server.
 */
package com.lanvitro.giroffo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import apistandin.ApiStandInServer;

/**
 * The app's start on this machine (README): the stand-in API server, then the app under Robolectric
 * as a TV launches it, up to the first screen after sign-in, which it prints and draws.
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            ApiStandInServer server = new ApiStandInServer().start(0);
            AppTest.pointAppAt(server);
            AppTest.giveDeviceId("a1b2c3d4e5f60718");
            Intent next = AppTest.signIn();
            // The screen class is read from the sign-in intent's component, so whatever activity
            // sign-in chose is opened with that same intent.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            AppTest.waitFor(() -> true);
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            printTexts(root);
            // Measuring with EXACTLY at 1280×720 and laying out at that size gives the decor view
            // a TV-sized frame. Without it the views would have no size to draw into.
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
            Bitmap picture = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // try-with-resources closes the file even if compress throws; the target directory
            // must already exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
            server.stop();
        }

        /**
         * Walks the tree depth first and skips a hidden view together with all its children. Every
         * non-empty TextView prints indented, buttons included, since Button extends TextView.
         */
        static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE || !view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
