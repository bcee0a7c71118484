package com.dalratix.ccuconfig;

import static com.dalratix.ccuconfig.AppTestSupport.idle;
import static com.dalratix.ccuconfig.AppTestSupport.setUnitAddress;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.ccu.CcuUnitServer;

/**
 * Starts the app as its launcher does, under Robolectric, with the unit's stand-in on this
 * machine, and writes the started screen to target/main-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        CcuUnitServer unit = new CcuUnitServer();
        unit.start();
        try {
            setUnitAddress("127.0.0.1");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Lets pending work finish before drawing, so the picture shows the settled screen.
            idle();
            View screen = activity.getWindow().getDecorView();
            // The decor view must already be laid out; a width or height of 0 would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png.getAbsolutePath());
        } finally {
            unit.stop();
        }
    }
}
