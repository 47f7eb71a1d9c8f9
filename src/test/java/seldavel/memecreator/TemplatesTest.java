/*
 * Tests when the main screen downloads the template list, the download helper, opening the creator
 * from the template lists and from the gallery, favorites stored in Room, and search.
 * launchDownloads seeds the launch and version counters, leaves the list file stale or absent,
 * launches, and polls for fresh list contents. The search test replaces RxJava's computation
 * scheduler with a TestScheduler, so debounced input only runs when the test advances time. The
 * @After method undoes that for the tests that follow.
 */
package seldavel.memecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import seldavel.memecreator.config.AppConfig;
import seldavel.memecreator.data.model.template.Template;
import seldavel.memecreator.data.service.DownloadHelper;
import seldavel.memecreator.ui.creator.MemeCreatorActivity;
import seldavel.memecreator.ui.main.MainActivity;
import seldavel.memecreator.ui.template.favorite.FavoriteFragment;
import seldavel.memecreator.ui.template.hotpick.HotPickFragment;
import seldavel.memecreator.ui.template.popular.PopularFragment;

/** Jobs 2 to 5: the template list download, browsing, favorites and search. */
public class TemplatesTest extends AppHarness {

    @After
    public void resetRx() {
        // Clears the computation scheduler handler the search test installs; otherwise later tests
        // would run on its paused scheduler.
        RxJavaPlugins.reset();
    }

    private File listFile() {
        // The list lives in the app's external files directory.
        return new File(app.getExternalFilesDir(null), "template_url.txt");
    }

    /** Launches the main screen with these stored counts and reports whether it downloaded the list. */
    private boolean launchDownloads(int launches, int storedVersionCode, boolean listExists) throws Exception {
        // The stale contents written here let the check tell a fresh download, one containing
        // rage_sad, from the old file.
        prefs().edit().putInt("number_open_app", launches).putInt("code_version", storedVersionCode).commit();
        if (listExists) Files.write(listFile().toPath(), "stale".getBytes());
        else listFile().delete();
        launch(MainActivity.class, null);
        // Polls in 100 ms settles for up to about 4 seconds; when no fresh list appears in that
        // time, the result is false.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            settle(100);
            if (listFile().exists() && new String(Files.readAllBytes(listFile().toPath())).contains("rage_sad")) return true;
        }
        return false;
    }

    @Test
    public void tenthLaunchMissingListAndNewVersionDownloadTheList() throws Exception {
        assertTrue("every 10th launch", launchDownloads(10, 4, true));
        assertTrue("no list yet", launchDownloads(3, 4, false));
        // A stored version code of 3 is older than the app's, so the list downloads and the stored
        // code becomes 4.
        assertTrue("newer versionCode", launchDownloads(3, 3, true));
        assertEquals(4, prefs().getInt("code_version", 0));
        // With a count of 3, an existing list and the current version code, no download happens.
        assertFalse("none of them", launchDownloads(3, 4, true));
    }

    @Test
    public void remoteFlagDownloadsWhileYesAndOnceMoreAfter() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setServerValues(Collections.singletonMap("force_update_template", "yes"));
        // While the flag is yes, the list downloads and previous_update_state records yes.
        assertTrue(launchDownloads(3, 4, true));
        assertEquals("yes", prefs().getString("previous_update_state", ""));

        config.setServerValues(Collections.singletonMap("force_update_template", "no"));
        // The flag turns to no while the previous state is still yes, so one more download happens
        // and no is recorded.
        assertTrue(launchDownloads(4, 4, true));
        assertEquals("no", prefs().getString("previous_update_state", ""));

        // With the previous state at no, the next launch does not download.
        assertFalse(launchDownloads(5, 4, true));
        config.setServerValues(null);
        // With no server values, the default flag leaves the list alone.
        assertFalse("no server: the default stands", launchDownloads(6, 4, true));
    }

    @Test
    public void downloadHelperWritesTheFileAndCallsItsListener() throws Exception {
        Activity activity = launch(MainActivity.class, null);
        File image = new File(app.getCacheDir(), "dog.png");
        List<String> done = new ArrayList<>();
        DownloadHelper helper = new DownloadHelper(activity);
        helper.setDownloadListener(() -> done.add("done"));
        // The server has no such image, so the listener must not be called; the settle gives the
        // failed request time to end.
        helper.downloadImage(server.url("images/no_such.png"), image.getPath(), false);
        settle(500);
        assertTrue("a failed download is not reported done", done.isEmpty());
        helper.downloadImage(server.url("images/happy_dog.png"), image.getPath(), false);
        waitFor("the image download", () -> done.size() == 1);
        // The written file must match the served image's size on disk.
        assertEquals(new File("stubs/server/images/happy_dog.png").length(), image.length());

        // Deleting the list first makes the content check below reflect this download and not an
        // earlier file.
        listFile().delete();
        helper.downloadFromDropbox(server.url("template_url.txt"));
        waitFor("the list download", () -> done.size() == 2);
        assertTrue(new String(Files.readAllBytes(listFile().toPath())).contains("Surprised Cat"));
    }

    private static Template extraTemplate(Intent intent) {
        return intent.getParcelableExtra("template_item");
    }

    @Test
    public void tapOnHotPickAndPopularOpensTheCreatorWithThatTemplate() {
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView hotPick = page(main, HotPickFragment.class, R.id.recycler_view);
        // The list fills asynchronously, so the test waits for its four entries before tapping
        // one.
        waitFor("HotPick", () -> hotPick.getAdapter().getItemCount() == 4);
        tap(hotPick, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MemeCreatorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Happy Dog", extraTemplate(intent).getDisplayName());
        assertEquals(server.url("images/happy_dog.png"), extraTemplate(intent).getImageUrl());

        // every 4th open asks for an interstitial first; the ad stand-in has none, so the creator opens at once
        prefs().edit().putInt("number_open_detail", 1).commit();
        RecyclerView popular = page(main, PopularFragment.class, R.id.recycler_view);
        waitFor("Popular", () -> popular.getAdapter().getItemCount() == 3);
        tap(popular, 1);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Proud-Parrot", extraTemplate(intent).getDisplayName());
    }

    @Test
    public void galleryPickOpensTheCreatorAsAGalleryTemplate() {
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.imv_gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The file URI of a local image is returned as the picker's result through receiveResult.
        Uri picked = Uri.fromFile(new File("stubs/server/images/angry_chef.png").getAbsoluteFile());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AppConfig.Companion.getTEMPLATE_TYPE_GALLERY(), open.getIntExtra("template_type", 0));
        // The picked URI reaches the creator as a string in file_uri.
        assertEquals(picked.toString(), open.getStringExtra("file_uri"));
    }

    private boolean stored(long id) {
        // Room rejects queries on the main thread, so the lookup runs on the io scheduler; a null
        // result means no row.
        return app.appDatabase.getFavoriteDao().isFavorite(id).subscribeOn(Schedulers.io()).blockingGet() != null;
    }

    private static int favoriteIcon(Activity creator) {
        Toolbar toolbar = creator.findViewById(R.id.toolbar);
        // The favorite toggle is the toolbar's first menu item, and its drawable's source id shows
        // the state.
        return shadowOf(toolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId();
    }

    @Test
    public void favoriteItemStoresTheTemplateAndTheFavoriteTabListsIt() {
        // Clearing all tables also runs off the main thread, so the favorite list starts with only
        // the fixed entries.
        Completable.fromAction(() -> app.appDatabase.clearAllTables()).subscribeOn(Schedulers.io()).blockingAwait();
        Template dog = new Template();
        dog.setImageID(103);
        dog.setDisplayName("Happy Dog");
        dog.setImageUrl(server.url("images/happy_dog.png"));
        Intent open = new Intent(app, MemeCreatorActivity.class).putExtra("template_item", dog);
        Activity creator = launch(MemeCreatorActivity.class, open);
        assertEquals(R.drawable.ic_favorite_black, favoriteIcon(creator));
        shadowOf(creator).clickMenuItem(R.id.action_favorite);
        waitFor("the favorite stored", () -> stored(103));
        // The settle lets the icon refresh after the row is stored.
        settle(300);
        assertEquals(R.drawable.ic_favorite_selected, favoriteIcon(creator));
        Toolbar bar = creator.findViewById(R.id.toolbar);
        bar.showOverflowMenu();
        idle();
        // The toolbar menu must still hold 3 items after the overflow opens.
        assertEquals("the overflow adds no items", 3, bar.getMenu().size());

        Activity reopened = launch(MemeCreatorActivity.class, open);
        waitFor("the favorite icon", () -> favoriteIcon(reopened) == R.drawable.ic_favorite_selected);

        MainActivity main = launch(MainActivity.class, null);
        RecyclerView favorites = page(main, FavoriteFragment.class, R.id.list_favorite);
        // Two fixed entries come before the stored template. Tapping them opens the pure-white and
        // pure-black types, while the stored one opens with its template and no type.
        waitFor("the favorite list", () -> favorites.getAdapter().getItemCount() == 3);
        assertEquals("Happy Dog", names(favorites).get(2));
        tap(favorites, 0);
        assertEquals(AppConfig.Companion.getTEMPLATE_TYPE_PURE_WHITE(), shadowOf(main).getNextStartedActivity().getIntExtra("template_type", 0));
        tap(favorites, 1);
        assertEquals(AppConfig.Companion.getTEMPLATE_TYPE_PURE_BLACK(), shadowOf(main).getNextStartedActivity().getIntExtra("template_type", 0));
        tap(favorites, 2);
        Intent third = shadowOf(main).getNextStartedActivity();
        assertFalse(third.hasExtra("template_type"));
        assertEquals(103, extraTemplate(third).getImageID());

        // Toggling again on the reopened creator deletes the row and resets the icon.
        shadowOf(reopened).clickMenuItem(R.id.action_favorite);
        waitFor("the favorite removed", () -> !stored(103));
        settle(300);
        assertEquals(R.drawable.ic_favorite_black, favoriteIcon(reopened));
    }

    @Test
    public void searchFindsTrendingAndPopularNamesAndGoesBack() {
        TestScheduler pause = new TestScheduler();
        // Every computation scheduler request now gets the paused TestScheduler, so debounce
        // delays pass only through advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> pause);
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView popular = page(main, PopularFragment.class, R.id.recycler_view);
        waitFor("the lists", () -> popular.getAdapter().getItemCount() == 3);
        main.findViewById(R.id.imv_search).performClick();
        idle();
        SearchView search = main.findViewById(R.id.search_view);
        RecyclerView suggestions = main.findViewById(R.id.list_suggestion);

        search.setQuery("dog", false);
        pause.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        waitFor("typed search", () -> names(suggestions).equals(Collections.singletonList("Happy Dog")));
        search.setQuery("big parrot", false);
        pause.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        // No name matches big, so the search falls back to the second word and finds Proud-Parrot.
        waitFor("second-word fallback", () -> names(suggestions).equals(Collections.singletonList("Proud-Parrot")));
        search.setQuery("", false);
        pause.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        // An empty query lists all four names.
        waitFor("empty query", () -> names(suggestions).size() == 4);

        // Submitting shows results without advancing the paused scheduler.
        search.setQuery("owl", true);
        waitFor("submitted search", () -> names(suggestions).equals(Collections.singletonList("Thinking Owl")));
        tap(suggestions, 0);
        assertEquals("Thinking Owl", extraTemplate(shadowOf(main).getNextStartedActivity()).getDisplayName());

        // The search bar's up button is an ImageButton child of the toolbar. Clicking it closes
        // search: the search view is removed and the pager's container shows again.
        Toolbar toolbar = (Toolbar) search.getParent();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
        assertNull(main.findViewById(R.id.search_view));
        assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.template_view_pager).getParent()).getVisibility());

        // A second visit must handle both a submitted and a typed query again.
        main.findViewById(R.id.imv_search).performClick();
        idle();
        SearchView again = main.findViewById(R.id.search_view);
        RecyclerView againSuggestions = main.findViewById(R.id.list_suggestion);
        again.setQuery("owl", true);
        waitFor("submitted search on the next visit", () -> names(againSuggestions).equals(Collections.singletonList("Thinking Owl")));
        again.setQuery("dog", false);
        pause.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        waitFor("typed search on the next visit", () -> names(againSuggestions).equals(Collections.singletonList("Happy Dog")));
    }
}
