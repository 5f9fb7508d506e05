/*
 * Launches SplashActivity, then follows each Intent that next returns by building the activity
 * class it names with that Intent, until next gives null. The screen reached last is the one
 * reported. Its view tree is walked to print every visible TextView's text, or its hint in
 * parentheses when the text is empty. The decor view is then drawn into an ARGB bitmap and saved
 * as a PNG. The fixed screen qualifiers give the window a known size for the picture.
 */
package gr.brivetia.beeasy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gr.brivetia.beeasy.activities_primary.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): SplashActivity launched by its host, Robolectric, with no stored
 * session and the web API's stand-in on 127.0.0.1. Prints the screen the app lands on with its
 * texts and saves a picture of it as target/start.png. Run alone: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.content.Intent next;
        // Class.forName rebuilds each target from the component's class name; a target that is not
        // an Activity makes asSubclass throw a ClassCastException.
        while ((next = next(screen)) != null) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        waitFor(() -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // NATIVE graphics mode is what lets draw fill the bitmap with real pixels of the laid-out
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    private static void print(View view) {
        // A view that is not visible skips its whole subtree, so its children are never printed,
        // even those marked visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextView subclasses, so they are printed here as well.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
