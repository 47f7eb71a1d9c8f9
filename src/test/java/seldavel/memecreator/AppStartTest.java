package seldavel.memecreator;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import seldavel.memecreator.data.model.template.Template;
import seldavel.memecreator.ui.main.MainActivity;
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
        waitFor("the HotPick list", () -> hotPick.getAdapter().getItemCount() == 4);
        Template first = ((TemplateAdapter) hotPick.getAdapter()).getList().get(0);
        assertEquals("Surprised Cat", first.getDisplayName());
    }
}
