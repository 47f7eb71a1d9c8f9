/*
 * Checks the first start of the main screen: three tabs in a fixed order, and the HotPick list
 * filled from the server with Surprised Cat first. It also checks that recreating the activity
 * neither adds a second TemplateFragment nor counts another launch.
 */
package seldavel.memecreator;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import seldavel.memecreator.data.model.template.Template;
import seldavel.memecreator.ui.main.MainActivity;
import seldavel.memecreator.ui.template.TemplateFragment;
import seldavel.memecreator.ui.template.adapter.TemplateAdapter;

public class AppStartTest extends AppHarness {
    @Test
    public void firstLaunchDownloadsTheListAndShowsHotPick() {
        MainActivity activity = launch(MainActivity.class, null);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("HotPick", tabs.getTabAt(0).getText().toString());
        assertEquals("Popular", tabs.getTabAt(1).getText().toString());
        assertEquals("Favorite", tabs.getTabAt(2).getText().toString());

        ViewPager pager = activity.findViewById(R.id.template_view_pager);
        RecyclerView hotPick = pager.getChildAt(0).findViewById(R.id.recycler_view);
        // The list is filled by background work after setup has returned, so it must be awaited
        // rather than read at once.
        waitFor("the HotPick list", () -> hotPick.getAdapter().getItemCount() == 4);
        Template first = ((TemplateAdapter) hotPick.getAdapter()).getList().get(0);
        assertEquals("Surprised Cat", first.getDisplayName());
    }

    @Test
    public void recreatedMainScreenHoldsOneTemplateScreenAndCountsOneLaunch() {
        // Built directly rather than through launch, because the test needs the controller itself
        // to recreate and destroy the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The count after the first start; recreating must leave it unchanged.
        int launches = prefs().getInt("number_open_app", 0);
        // recreate rebuilds the activity from saved state, as a configuration change does, so the
        // fragment manager restores the fragments the first instance added.
        controller.recreate();
        idle();
        // More than one TemplateFragment here would mean the new activity added another on top of
        // the restored one.
        int templateScreens = 0;
        for (Fragment shown : controller.get().getSupportFragmentManager().getFragments()) {
            if (shown instanceof TemplateFragment) templateScreens++;
        }
        // Destroyed by hand because this controller is not in the harness's launched list.
        controller.pause().stop().destroy();
        assertEquals(1, templateScreens);
        assertEquals(launches, prefs().getInt("number_open_app", 0));
    }
}
