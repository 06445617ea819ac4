/*
 * A single test that starts the app, waits until the home list has at least six children and both
 * the headline and the banner hold decoded bitmaps, then prints the section name and each text
 * line of the home list. Finally it draws the whole window into an ARGB bitmap and writes it as a
 * PNG at quality 100.
 */
package com.brinovio.arirangtv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's host for the start command (mvn -q test -Dtest=AppHost): runs the app under
 * Robolectric from its launcher against the broadcaster stand-in, prints what the main screen
 * shows and saves it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        View home = main.findViewById(R.id.ll_home_list);
        TestSupport.waitFor("the home lists", () -> ((ViewGroup) home).getChildCount() >= 6);
        ImageView headline = (ImageView) main.findViewById(R.id.iv_headline_thumbnail);
        ImageView banner = (ImageView) main.findViewById(R.id.iv_banner);
        TestSupport.waitFor("the images", () -> hasBitmap(headline) && hasBitmap(banner));

        String title = ((TextView) main.findViewById(R.id.tv_topbar_title)).getText().toString();
        // An empty top bar title is printed as Home.
        System.out.println("Section: " + (title.isEmpty() ? "Home" : title));
        for (String text : TestSupport.texts(home)) {
            System.out.println("  " + text);
        }

        // The decor view covers the whole window, so the image includes the toolbar as well as the
        // content.
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist; FileOutputStream does not create directories.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    /**
     * An image counts as loaded only when it holds a BitmapDrawable with a bitmap, not some other
     * drawable type.
     */
    private static boolean hasBitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }
}
