package com.talvolix.mobil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -Pstart test): Android's part, as the host. The backend stand-in runs on loopback
 * and the server setting points at it (AppTest); the launcher activity starts, the looper and the
 * network run until the home screen has its sections and showcase, then its texts are printed and
 * it is saved as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1120dp-xhdpi") // tall enough for the showcase and all six section buttons
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pager = activity.findViewById(R.id.pager);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the image loader's batch delay
            return texts(activity.findViewById(R.id.BtnMainFilm)).size() > 0 && pager.findViewById(R.id.galleryImageView) != null
                    && ((ImageView) pager.findViewById(R.id.galleryImageView)).getDrawable() != null;
        });

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts(screen))
            System.out.println(text);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/home.png");
    }
}
