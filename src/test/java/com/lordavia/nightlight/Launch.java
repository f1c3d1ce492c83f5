/*
 * Builds MainActivity through its full lifecycle, makes it visible and renders its decor view into
 * a bitmap the size of the window. It writes the bitmap as a PNG and prints the component name and
 * size. Native graphics mode makes the drawing produce real pixels.
 */
package com.lordavia.nightlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lordavia.nightlight.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: launches MainActivity as Android would and draws its window into
 * target/main.png. Run with {@code mvn -B test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View window = activity.getWindow().getDecorView();
        // The window must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            // The quality argument 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getComponentName().flattenToShortString()
                + " (" + window.getWidth() + "x" + window.getHeight() + "), drawn into target/main.png");
    }
}
