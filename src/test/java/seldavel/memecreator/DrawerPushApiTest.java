/*
 * Robolectric tests for the main screen's navigation drawer, its rename dialog, the back-press
 * review prompts, Firebase push handling, the HTTP API client and a few small library classes. The
 * tests share the harness's application, its preferences and its local web server. Each test
 * writes its counters or values to preferences before launching an activity, because the
 * activities read them as they start. Most checks act the way a user would: they pick a drawer
 * item, click a view or press back. They then read the started intent, the latest dialog or toast,
 * or the posted notifications through Robolectric shadows.
 */
package seldavel.memecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Maybe;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import seldavel.memecreator.config.ApiConfig;
import seldavel.memecreator.config.AppConfig;
import seldavel.memecreator.data.model.template.Template;
import seldavel.memecreator.data.remote.response.generator.GeneTemplateResponse;
import seldavel.memecreator.data.service.MemeFCMService;
import seldavel.memecreator.ui.adv.AdvTask;
import seldavel.memecreator.ui.creator.MemeCreatorActivity;
import seldavel.memecreator.ui.main.MainActivity;
import seldavel.memecreator.ui.setting.AboutActivity;
import androidx.room.rxjava3.CreateFlowableFunction;
import androidx.room.rxjava3.CreateObservableFunction;

/** Jobs 11 to 14: the drawer and prompts, push, the API client and the library pieces. */
public class DrawerPushApiTest extends AppHarness {

    /**
     * The name label sits in the drawer's first header view, so it is found there and not on the
     * activity's own layout.
     */
    private TextView headerName(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_name);
    }

    /**
     * Relies on the edit icon's dialog being the most recent dialog shown. The idle call lets the
     * posted UI work run, so the header and preferences are updated before the caller asserts.
     */
    private void rename(MainActivity main, String typed) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imv_edit_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_new_name)).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void renameStoresAndShowsTheNameAndBlankKeepsIt() {
        // commit() rather than apply() writes the name synchronously, so it is stored before the
        // activity starts and reads it.
        prefs().edit().putString("user_name", "Bob").commit();
        MainActivity main = launch(MainActivity.class, null);
        assertEquals("the stored name shows at start", "Bob", headerName(main).getText().toString());
        rename(main, "Alice");
        assertEquals("Alice", headerName(main).getText().toString());
        assertEquals("Alice", prefs().getString("user_name", ""));
        // A blank entry must leave both the header text and the stored name as they were.
        rename(main, "");
        assertEquals("Alice", headerName(main).getText().toString());
        assertEquals("Alice", prefs().getString("user_name", ""));
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        MainActivity main = launch(MainActivity.class, null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        Activity about = follow(main);
        assertTrue(about instanceof AboutActivity);
        // The About screen's text is read as the first child of the platform content frame.
        TextView text = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Meme Creator\nVersion 1.3", text.getText().toString());
    }

    /**
     * Registers a fake activity that handles http VIEW intents. checkActivities(true) makes
     * Robolectric resolve every started intent and fail when no activity matches.
     */
    private void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Open");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(app).checkActivities(true);
    }

    @Test
    public void sendOpensTheStoreOrItsWebPage() {
        MainActivity main = launch(MainActivity.class, null);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_send, 0);
        assertEquals("market://details?id=seldavel.memecreator", shadowOf(main).getNextStartedActivity().getData().toString());
        // After installBrowser, activities are checked and nothing handles the market URI, so the
        // test expects the send action to fall back to the http store page that the fake browser
        // handles.
        installBrowser();
        drawer.getMenu().performIdentifierAction(R.id.nav_send, 0);
        assertEquals("http://play.google.com/store/apps/details?id=seldavel.memecreator",
                shadowOf(main).getNextStartedActivity().getData().toString());
    }

    /**
     * Returns the resource id that the star's drawable was created from, so full and empty stars
     * can be told apart.
     */
    private static int icon(AlertDialog dialog, int star) {
        return shadowOf(((ImageView) dialog.findViewById(star)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenBackAsksForAReviewOrToPressAgain() {
        // launch count 1 after this start: 1 % 3 == 1 and not reviewed
        MainActivity main = launch(MainActivity.class, null);
        main.onBackPressed();
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        // Tapping the third star should fill stars one to three and leave four and five empty,
        // which is the i < 3 split in the loop below.
        review.findViewById(R.id.star_3).performClick();
        int[] stars = {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};
        for (int i = 0; i < stars.length; i++) {
            assertEquals(i < 3 ? R.drawable.ic_star_full_48dp : R.drawable.ic_star_empty_48dp, icon(review, stars[i]));
        }
        // Rate now must record reviewed = true, dismiss the dialog and open the market page, all
        // from a single click.
        review.findViewById(R.id.btn_rate_now).performClick();
        assertTrue(prefs().getBoolean("reviewed", false));
        assertFalse(review.isShowing());
        assertEquals("market://details?id=seldavel.memecreator", shadowOf(main).getNextStartedActivity().getData().toString());

        // reviewed: a back asks to press again, the second exits
        main.onBackPressed();
        // Only a second back press finishes the screen; the first one shows a toast and leaves it
        // running.
        assertEquals("Press Back again to exit app !", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // every 15th count asks again even when reviewed; Later closes the screen
        prefs().edit().putInt("number_open_app", 14).commit();
        MainActivity fifteenth = launch(MainActivity.class, null);
        fifteenth.onBackPressed();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.btn_later).performClick();
        assertTrue(fifteenth.isFinishing());
    }

    @Test
    public void creatorBackAsksForAReviewOnItsCountRule() {
        // With a detail count of 7 the creator's back press shows the prompt and does not finish;
        // with 8 it finishes at once.
        prefs().edit().putInt("number_open_app", 2).putInt("number_open_detail", 7).commit();
        // An empty Template with the pure-white type lets the creator open without fetching any
        // template image.
        Intent open = new Intent(app, MemeCreatorActivity.class).putExtra("template_item", new Template())
                .putExtra("template_type", AppConfig.Companion.getTEMPLATE_TYPE_PURE_WHITE());
        MemeCreatorActivity creator = launch(MemeCreatorActivity.class, open);
        creator.onBackPressed();
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        assertFalse(creator.isFinishing());

        prefs().edit().putInt("number_open_detail", 8).commit();
        MemeCreatorActivity next = launch(MemeCreatorActivity.class, open);
        next.onBackPressed();
        assertTrue("count 8: no prompt", next.isFinishing());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushPostsTheNewMemeAndMemeOfTheWeekNotifications() {
        MainActivity main = launch(MainActivity.class, null);
        // The main screen's start has to subscribe to both the new-template and the
        // meme-of-the-week topics.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(AppConfig.Companion.getFCM_NEW_TEMPLATE_TOPIC()));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(AppConfig.Companion.getFCM_MEME_OF_WEEK_TOPIC()));
        // buildService().create() runs the service's onCreate, so onMessageReceived can be called
        // on it directly.
        MemeFCMService service = Robolectric.buildService(MemeFCMService.class).create().get();

        Map<String, String> data = new HashMap<>();
        data.put("title", "New memes");
        data.put("message", "Ten new templates");
        // A message from an unrelated topic must post nothing; the test topic posts notification
        // 1111 with the title and message taken from the data map.
        service.onMessageReceived(new RemoteMessage("/topics/someone_else", data));
        assertEquals(0, shadowOf(notifications()).size());
        service.onMessageReceived(new RemoteMessage("/topics/NEW_MEME_TEST", data));
        Notification newMeme = shadowOf(notifications()).getNotification(1111);
        assertEquals("New memes", shadowOf(newMeme).getContentTitle().toString());
        assertEquals("Ten new templates", shadowOf(newMeme).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(newMeme.contentIntent).getSavedIntent().getComponent().getClassName());

        Map<String, String> week = new HashMap<>();
        week.put("name", "sleepy-panda");
        // The template URL first points at the text list, not at an image. The settle gives the
        // failing fetch time to finish before the check that no notification 222 exists.
        week.put("template_url", server.url("template_url.txt"));
        week.put("example_url", server.url("images/happy_dog.png"));
        // The first caption gives y as the string "20" and the second as a number; both must come
        // out as plain numbers, joined by :: within a caption and ;; between captions.
        week.put("captions", "[{\"text\":\"Zzz\",\"x\":10,\"y\":\"20\"},{\"text\":\"Wake up\",\"x\":30,\"y\":80}]");
        service.onMessageReceived(new RemoteMessage("/topics/meme_of_week", week));
        settle(500);
        assertNull("no meme of the week without its image", shadowOf(notifications()).getNotification(222));
        week.put("template_url", server.url("images/sleepy_panda.png"));
        service.onMessageReceived(new RemoteMessage("/topics/meme_of_week", week));
        waitFor("the meme of the week", () -> shadowOf(notifications()).getNotification(222) != null);
        Notification notification = shadowOf(notifications()).getNotification(222);
        assertEquals("Meme of the week", shadowOf(notification).getContentTitle().toString());
        // The name sleepy-panda is expected as the text Sleepy panda.
        assertEquals("Sleepy panda", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MemeCreatorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(AppConfig.Companion.getTEMPLATE_TYPE_MEME_OF_WEEK(), open.getIntExtra("template_type", 0));
        assertEquals("Zzz::10::20::;;Wake up::30::80", open.getStringExtra("caption"));
        Template template = open.getParcelableExtra("template_item");
        assertEquals(server.url("images/sleepy_panda.png"), template.getImageUrl());
    }

    @Test
    public void apiClientGetsBothPathsWithTheStoredTokenWhenThereIsOne() throws Exception {
        // try-with-resources shuts this separate MockWebServer down even when an assertion fails.
        try (MockWebServer api = new MockWebServer()) {
            String body = "{\"success\":true,\"result\":[{\"imageID\":7,\"displayName\":\"Owl\",\"imageUrl\":\"u\",\"box_count\":2}]}";
            api.enqueue(new MockResponse().setBody(body));
            // Two responses are enqueued, one for each request the test makes.
            api.enqueue(new MockResponse().setBody(body));
            // The base URL is set before app.onCreate(), so the API service built during onCreate
            // points at this server.
            ApiConfig.Companion.setBASE_URL(api.url("/").toString());
            app.onCreate();

            Map<String, Object> query = new HashMap<>();
            query.put("apiKey", "demo");
            GeneTemplateResponse popular = app.apiService.getPopularTemplate(query).blockingFirst();
            assertEquals("Owl", popular.result.get(0).getDisplayName());
            // takeRequest returns recorded requests in arrival order, so this is the popular call.
            RecordedRequest first = api.takeRequest();
            assertEquals("/Generators_Select_ByPopular?apiKey=demo", first.getPath());
            assertNull(first.getHeader("Authorization"));

            // The token is stored after the client is built; the second request still carries it,
            // so it is read for each request and sent as the bare Authorization value.
            prefs().edit().putString("token", "secret-token").commit();
            app.apiService.getTrendingTemplate(query).blockingFirst();
            RecordedRequest second = api.takeRequest();
            assertEquals("/Generators_Select_ByTrending?apiKey=demo", second.getPath());
            assertEquals("secret-token", second.getHeader("Authorization"));
        }
    }

    @Test
    public void roomRxFunctionsReturnTheirMaybeAndAdvTaskYieldsOne() throws Exception {
        Maybe<String> maybe = Maybe.just("row");
        // apply ignores its argument and returns the very Maybe given to the constructor, which
        // assertSame checks.
        assertSame(maybe, new CreateFlowableFunction(maybe).apply("value"));
        assertSame(maybe, new CreateObservableFunction(maybe).apply("value"));
        AdvTask task = new AdvTask(app, "advert");
        // execute runs the task off the main thread, so the test polls its status until FINISHED
        // before reading the result with get().
        task.execute();
        waitFor("the task", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(Integer.valueOf(1), task.get());
    }
}
