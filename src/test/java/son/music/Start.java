/*
 * Launches MainActivity under Robolectric with native graphics. It prints the action bar title,
 * each bottom tab title and each category shown in the home grid, then draws the decor view into
 * target/start.png. The server is started inside the test, since this class has no @BeforeClass.
 */
package son.music;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: MainActivity launched under Robolectric, its host, against the stand-in
 * server. Prints what the home screen shows and draws it to target/start.png.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        ServerProcess.ensureStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = App.grid(main);
        TextView title = main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview);
        System.out.println("Title: " + title.getText());
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            System.out.println("Tab: " + navigation.getMenu().getItem(i).getTitle());
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Category: " + ((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText());
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start.png");
    }
}
