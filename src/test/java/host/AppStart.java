/*
 * Runs one full start of the app and reports what it shows. It brings up the backend replacement,
 * grants the permissions and launches through AppHost, then lets the first real screen settle for
 * the milliseconds in the settle system property (3000 by default). It prints that activity's
 * class name and visible texts. Because the class runs in native graphics mode, it then tries to
 * draw the decor view into target/screen.png.
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: `mvn -q test -Dtest=AppStart` runs the app and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void run() throws Exception {
        System.out.println("backend replacement: " + AppHost.startServer().apiUrl());
        AppHost.grantPermissions();
        Activity activity = AppHost.launch();
        AppHost.settle(Long.getLong("settle", 3000));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==\n" + AppHost.screenText(root));
        // Any failure while drawing, such as a view of zero width, which createBitmap rejects, or
        // graphics that are not available, is only printed, so the text output above still stands.
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("screen written to target/screen.png");
        } catch (Throwable e) {
            System.out.println("no native drawing here: " + e);
        }
    }
}
