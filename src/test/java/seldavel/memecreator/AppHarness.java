/*
 * Each test gets a new local template server in startServer, with the template list setting
 * pointed at it before any activity exists. stopAll destroys every activity started through
 * launch, then closes that server. The helpers follow a person's path: launch and follow start
 * activities, page picks a tab, tap sends a real down and up to a row, and waitFor alternates
 * looper runs with real sleeps until a condition holds. openFromTemplates joins these into the
 * route from HotPick into the creator.
 */
package seldavel.memecreator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import seldavel.memecreator.app.App;
import seldavel.memecreator.config.AppConfig;
import seldavel.memecreator.data.model.meme.BaseObject;
import seldavel.memecreator.data.model.meme.TextObject;
import seldavel.memecreator.data.model.template.Template;
import seldavel.memecreator.ui.base.view.BaseRecyclerViewAdapter;
import seldavel.memecreator.ui.creator.MemeCreatorActivity;
import seldavel.memecreator.ui.main.MainActivity;
import seldavel.memecreator.ui.template.TemplateFragment;
import seldavel.memecreator.ui.template.hotpick.HotPickFragment;
import seldavel.stubs.TemplateServer;

/**
 * Test helper: the template server stand-in with the app's setting pointing at it, activities
 * started as the app starts them, and a wait that runs the main looper while background work
 * (AsyncTask, Rx, Glide) finishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHarness {
    protected TemplateServer server;
    protected App app;
    /**
     * Filled only by launch, so stopAll cleans up exactly those; an activity built directly with
     * Robolectric must be destroyed by its own test.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = TemplateServer.start();
        AppConfig.Companion.setTEMPLATE_URL(server.url("template_url.txt"));
        FirebaseRemoteConfig.getInstance().setServerValues(null);
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : launched) {
            // Skips what the test already destroyed; the rest go through pause, stop and destroy
            // in the order Android uses.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        server.close();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible; the idle after it runs what
        // those steps posted to the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    protected Activity follow(Activity from) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next start, and null means nothing new was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity was started");
        return launch(classOf(next), next);
    }

    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
    }

    public static void idle() {
        // Runs the main looper's due tasks and moves its clock 20 ms forward, so posts delayed up
        // to 20 ms run too; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is in real time, since the awaited work runs on background threads that the
        // looper's clock does not drive.
        long end = System.currentTimeMillis() + 20_000;
        // The condition is checked before any idle, so one that is already true costs a single
        // idle. Otherwise each round runs the looper, then sleeps 20 ms so background threads can
        // post their results.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle lets callbacks queued by the change that satisfied the condition run before
        // the caller asserts.
        idle();
    }

    /** Lets a fixed time pass, for checks that something does not happen. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) waitFor("", () -> true);
    }

    /** A tap in the middle of the row at this position, as a finger gives it. */
    public static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition stays null until the row is bound and laid out, so the
        // wait must come first.
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's bounds are in the list's own frame, which dispatchTouchEvent on the list
        // expects; a row at 0,200 sized 100x300 is tapped at 50,350.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well under the long-press timeout, so GestureDetector
        // sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The list of the tab of this type, as the pager shows it. */
    static RecyclerView page(MainActivity main, Class<? extends Fragment> type, int listId) {
        for (Fragment top : main.getSupportFragmentManager().getFragments()) {
            if (!(top instanceof TemplateFragment)) continue;
            ViewPager pager = top.requireView().findViewById(R.id.template_view_pager);
            FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
            for (int i = 0; i < tabs.getCount(); i++) {
                if (!type.isInstance(tabs.getItem(i))) continue;
                pager.setCurrentItem(i);
                idle();
                return tabs.getItem(i).requireView().findViewById(listId);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((BaseRecyclerViewAdapter<?>) list.getAdapter()).getList()) {
            names.add(((Template) item).getDisplayName());
        }
        return names;
    }

    /** Opens the creator from the HotPick tab as a person would, and waits for its texts. */
    protected MemeCreatorActivity openFromTemplates(int position) {
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView hotPick = TemplatesTest.page(main, HotPickFragment.class, R.id.recycler_view);
        // The count must be exactly four; a list of any other size keeps waiting until the 20 s
        // limit fails the test.
        waitFor("HotPick", () -> hotPick.getAdapter().getItemCount() == 4);
        tap(hotPick, position);
        // The cast also checks that the tap started MemeCreatorActivity and not another screen.
        MemeCreatorActivity creator = (MemeCreatorActivity) follow(main);
        waitFor("the template's texts", () -> objects(creator, TextObject.class).size() == 2);
        return creator;
    }

    static <T extends BaseObject> List<T> objects(Activity creator, Class<T> type) {
        ViewGroup mainView = creator.findViewById(R.id.main_view);
        List<T> found = new ArrayList<>();
        for (int i = 0; i < mainView.getChildCount(); i++) {
            if (type.isInstance(mainView.getChildAt(i))) found.add(type.cast(mainView.getChildAt(i)));
        }
        return found;
    }

}
