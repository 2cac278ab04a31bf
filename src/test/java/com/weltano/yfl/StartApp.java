package com.weltano.yfl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.weltano.yfl.activity.MainActivity;
import com.weltano.yfl.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

/**
 * The start command (see README): starts the stand-in server, launches the launcher activity, lets it
 * run on into the main screen, prints each screen and its texts, and writes target/main-screen.png.
 * Its name keeps it out of the normal test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server on 127.0.0.1:" + Driver.server().port());
        Activity screen = Driver.open(SplashActivity.class, null);
        show(screen);
        // The loop has no step limit; it ends only on a MainActivity.
        while (!(screen instanceof MainActivity)) {
            screen = Driver.next();
            show(screen);
        }
        // Lets the main screen's loads finish, so the texts and the screenshot show loaded
        // content.
        Driver.settle();
        show(screen);
        View root = screen.getWindow().getDecorView();
        // The qualifiers give 360x640 dp at xhdpi, twice mdpi, so the decor view and the bitmap
        // are 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : Driver.texts(screen.getWindow().getDecorView())) {
            // Newlines are flattened so each text prints on one line.
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
