/*
 * Runs the app once. StubServer answers at the app's own server_url, MainActivity is built through
 * its full lifecycle setup, and the main looper is drained so posted work has run. Then the
 * window's decor view is drawn into a bitmap and written out as a PNG. NATIVE graphics mode makes
 * the drawing produce real pixels, and the fixed qualifiers give a set screen size and density, so
 * every run captures the same dimensions.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.appyet.activity.MainActivity;
import com.betting.tips.prediction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.StubServer;

/**
 * The start command (see README): starts the stand-in server, launches MainActivity under
 * Robolectric and saves a screenshot of its window. Not a test; surefire runs it only when
 * asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The server must be listening before the activity starts, since setup may already request
        // data from that URL.
        StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs everything that setup posted to the main thread, so the capture shows its results
        // and not the first frame.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory, and the absolute path is printed so the file is
        // easy to find.
        File out = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot saved to " + out);
    }
}
