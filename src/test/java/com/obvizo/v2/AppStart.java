package com.obvizo.v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, the host's part only: runs the stub content server, launches the launcher
 * activity as Android would and follows it, then prints the screen's texts and saves its picture
 * as target/screen.png. Left out of the test run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        View screen = Apps.start(null).get().getWindow().getDecorView();
        Apps.waitFor(() -> Apps.find(screen, ListView.class).get(0).getChildCount() > 0);
        for (TextView text : Apps.find(screen, TextView.class)) System.out.println(text.getText());
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
