// The host's start, not a test: runs the app in Robolectric as Android would (App from the
// manifest, then MainActivity), with the template server stand-in on this machine and the
// template list setting pointing at it. It lets the first-launch download finish, prints what the
// screen shows and writes a PNG of the window to target/screen.png.
package seldavel.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import seldavel.memecreator.R;
import seldavel.memecreator.config.AppConfig;
import seldavel.memecreator.data.model.template.Template;
import seldavel.memecreator.ui.main.MainActivity;
import seldavel.memecreator.ui.template.adapter.TemplateAdapter;
import seldavel.stubs.TemplateServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        try (TemplateServer server = TemplateServer.start()) {
            AppConfig.Companion.setTEMPLATE_URL(server.url("template_url.txt"));
            System.out.println("template server: " + server.baseUrl());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = activity.findViewById(R.id.template_view_pager);
            RecyclerView hotPick = pager.getChildAt(0).findViewById(R.id.recycler_view);
            // the list first, then a few seconds more for the cells' images
            long end = System.currentTimeMillis() + 20_000;
            while (hotPick.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            for (end = System.currentTimeMillis() + 3_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }

            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText()
                        + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
            }
            for (Template template : ((TemplateAdapter) hotPick.getAdapter()).getList()) {
                System.out.println("HotPick template: " + template.getDisplayName() + " " + template.getImageUrl());
            }

            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            // a first draw starts the images' cross-fade, the second shows them
            window.draw(new android.graphics.Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            window.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/screen.png");
        }
    }
}
