package son.music;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    @Test
    public void startShowsBarNavigationAndCategoryGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridView);
        App.waitUntil("category grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

        TextView title = main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview);
        assertEquals("NGHE NHẠC THEO NHU CẦU", title.getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.text_blue), main.getWindow().getStatusBarColor());
        assertEquals(5, ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu().size());
        assertEquals(4, grid.getAdapter().getCount());
    }
}
