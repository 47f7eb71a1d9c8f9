/*
 * Tests saving a meme, sharing it and managing saved memes. A test opens the creator from the
 * templates list, picks the save menu item and follows it to the saving screen. The saved file's
 * path travels in that screen's file_path extra, and later checks read the path from there.
 * Sharing is checked through the send intents the screens start and the FileProvider content URI
 * they carry. The My memes list, its delete-all dialog and the saving screen's delete are checked
 * against the meme folder on disk.
 */
package seldavel.memecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import seldavel.memecreator.config.AppConfig;
import seldavel.memecreator.data.model.meme.TextObject;
import seldavel.memecreator.ui.creator.MemeCreatorActivity;
import seldavel.memecreator.ui.creator.view.ShareDialog;
import seldavel.memecreator.ui.files.FileFragment;
import seldavel.memecreator.ui.main.MainActivity;
import seldavel.memecreator.ui.saving.SavingActivity;
import seldavel.memecreator.utils.FileUtils;

/** Jobs 8, 9 and 10: save, share and My memes. */
public class SaveShareTest extends AppHarness {

    /**
     * Saved memes are expected in this folder under the app's internal files directory.
     */
    private File memeFolder() {
        return new File(app.getFilesDir(), AppConfig.Companion.getFOLDER_NAME());
    }

    /**
     * Returns the same creator, so the call can be passed straight to follow.
     */
    private static MemeCreatorActivity saveFrom(MemeCreatorActivity creator) {
        shadowOf(creator).clickMenuItem(R.id.action_save);
        return creator;
    }

    private SavingActivity saveFromCreator() {
        return (SavingActivity) follow(saveFrom(openFromTemplates(2)));
    }

    @Test
    public void saveRendersTheMemeToAJpegAndOpensTheSavingScreen() throws Exception {
        MemeCreatorActivity creator = openFromTemplates(2);
        // The second text object is the one selected when the creator opens, so typed captions go
        // into it.
        TextObject upper = objects(creator, TextObject.class).get(1);
        assertTrue(upper.getHasSelected());
        ((EditText) creator.findViewById(R.id.et_caption)).setText("KEYBOARD CRIES OUT LOUD");
        // Idling lets the caption change reach the text view before its line count is read.
        idle();
        TextView words = upper.findViewById(R.id.text);
        // A wrapped caption makes the pixel comparison below cover multi-line text as well.
        assertTrue("the caption wraps", words.getLineCount() > 1);
        SavingActivity saving = (SavingActivity) follow(saveFrom(creator));
        assertFalse("the save clears the selection", upper.getHasSelected());
        String path = saving.getIntent().getStringExtra("file_path");
        File saved = new File(path);
        assertEquals(memeFolder(), saved.getParentFile());
        // The file name is two digit runs joined by an underscore, with a .jpg extension.
        assertTrue(saved.getName().matches("\\d+_\\d+\\.jpg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, which is enough to learn the MIME type without
        // decoding pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new java.io.FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals("image/jpeg", bounds.outMimeType);
        // the meme is main_view as the editor shows it, wrapped lines included
        android.view.View mainView = creator.findViewById(R.id.main_view);
        // main_view is redrawn into a bitmap of its own size, so it can be compared pixel by pixel
        // with the saved file.
        Bitmap shown = Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(), Bitmap.Config.ARGB_8888);
        mainView.draw(new Canvas(shown));
        Bitmap meme = BitmapFactory.decodeFile(path);
        assertEquals(shown.getWidth(), meme.getWidth());
        assertEquals(shown.getHeight(), meme.getHeight());
        int differing = 0;
        for (int y = 0; y < meme.getHeight(); y++) {
            for (int x = 0; x < meme.getWidth(); x++) {
                int a = shown.getPixel(x, y), b = meme.getPixel(x, y);
                // A pixel counts as different when its red, green and blue gaps add up to more
                // than 96; for example 40 + 30 + 30 = 100 counts, which allows for JPEG loss.
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b)) > 96) differing++;
            }
        }
        // Fewer than one pixel in 200 may differ; for a 400 by 300 image that is under 600 of its
        // 120000 pixels.
        assertTrue(differing + " pixels differ", differing < meme.getWidth() * meme.getHeight() / 200);
        assertEquals("0/Easy Meme/" + saved.getName(), ((TextView) saving.findViewById(R.id.tv_file_name)).getText().toString());
        // The saved image loads asynchronously, so the test polls until the view has a drawable.
        waitFor("the saved image", () -> ((ImageView) saving.findViewById(R.id.saved_image)).getDrawable() != null);
    }

    /** One test, as FileProvider keeps the roots of its first use for the whole run. */
    @Test
    public void creatorAndSavingScreenShareThroughTheFileProvider() throws Exception {
        MemeCreatorActivity creator = openFromTemplates(0);
        creator.findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(creator).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // A send with no package lets any app that takes images handle it.
        assertNull(send.getPackage());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("seldavel.memecreator", uri.getAuthority());
        // The creator's share writes meme.jpg into the meme folder, and the content URI must serve
        // exactly that file's bytes.
        File meme = new File(memeFolder(), "meme.jpg");
        try (InputStream shared = app.getContentResolver().openInputStream(uri)) {
            assertEquals(meme.length(), shared.readAllBytes().length);
        }

        SavingActivity saving = (SavingActivity) follow(saveFrom(creator));
        // From here on, started intents must resolve to a registered activity. Only the share
        // target registered below exists, so the other named target has none.
        shadowOf(app).checkActivities(true);
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception, which is rethrown as an AssertionError so
            // the test fails plainly.
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);

        saving.findViewById(R.id.share_whatsapp).performClick();
        Intent sent = shadowOf(saving).getNextStartedActivity();
        // A named target's share is aimed at its package while still passing the FileProvider URI.
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("seldavel.memecreator", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        saving.findViewById(R.id.normal_share).performClick();
        sent = shadowOf(saving).getNextStartedActivity();
        assertNull(sent.getPackage());
        assertEquals("image/*", sent.getType());

        saving.findViewById(R.id.share_twitter).performClick();
        // No registered activity takes this target's share, so nothing starts and the app shows
        // its not-found toast.
        assertNull(shadowOf(saving).getNextStartedActivity());
        assertEquals("App not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareDialogForwardsEachRowUntilDismissed() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app theme is set before the dialog is shown, so the dialog's views inflate under it.
        host.setTheme(R.style.AppTheme);
        ShareDialog dialog = new ShareDialog();
        List<String> taps = new ArrayList<>();
        dialog.setShareListener(new ShareDialog.ShareListener() {
            public void onFacebookShare() { taps.add("facebook"); }
            public void onMessengerShare() { taps.add("messenger"); }
            public void onTwitterShare() { taps.add("twitter"); }
            public void onWhatsappShare() { taps.add("whatsapp"); }
            public void onViberShare() { taps.add("viber"); }
            public void onRedditShare() { taps.add("reddit"); }
            public void onGetLinkShare() { taps.add("link"); }
            public void onNormalShare() { taps.add("normal"); }
        });
        dialog.show(host.getSupportFragmentManager(), "share");
        idle();
        int[] rows = {R.id.share_fb, R.id.share_messenger, R.id.share_twitter, R.id.share_whatsapp,
                R.id.share_viber, R.id.share_reddit, R.id.share_get_link, R.id.normal_share};
        android.view.View view = dialog.requireView();
        // Rows are clicked in the same order as the listener's methods, so the recorded list must
        // match exactly.
        for (int row : rows) view.findViewById(row).performClick();
        assertEquals(List.of("facebook", "messenger", "twitter", "whatsapp", "viber", "reddit", "link", "normal"), taps);
        dialog.dismiss();
        idle();
        // A click on the kept view after dismissing must not reach the listener, so the count
        // stays at 8.
        view.findViewById(R.id.share_fb).performClick();
        assertEquals(8, taps.size());
    }

    /**
     * Several fragments can be attached at once, so only a visible FileFragment counts; without
     * one the test fails.
     */
    private RecyclerView myMemes(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileFragment && fragment.isVisible()) {
                return fragment.requireView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("My memes is not shown");
    }

    @Test
    public void myMemesListsSavedMemesOpensThemAndDeletesAll() {
        SavingActivity saving = saveFromCreator();
        String saved = saving.getIntent().getStringExtra("file_path");
        MainActivity main = launch(MainActivity.class, null);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_my_meme, 0);
        idle();
        RecyclerView grid = myMemes(main);
        // The saved memes load asynchronously, so the test polls until the one saved file is
        // listed.
        waitFor("the saved meme", () -> grid.getAdapter().getItemCount() == 1);
        tap(grid, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SavingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(saved, open.getStringExtra("file_path"));

        // the toolbar's icon on the Templates screen shows them too
        drawer.getMenu().performIdentifierAction(R.id.nav_template, 0);
        idle();
        main.findViewById(R.id.imv_my_meme).performClick();
        idle();
        RecyclerView again = myMemes(main);
        waitFor("the saved meme again", () -> again.getAdapter().getItemCount() == 1);

        // The delete icon is looked up from the root view because it lies outside the list itself.
        again.getRootView().findViewById(R.id.imv_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, again.getAdapter().getItemCount());
        // FileUtils rereads the folder from disk, so this confirms the files were deleted and not
        // only dropped from the adapter.
        assertEquals(0, FileUtils.INSTANCE.getMemeInFolder(app, AppConfig.Companion.getFOLDER_NAME()).size());
    }

    @Test
    public void savingScreenDeleteRemovesThatFileAndCloses() {
        SavingActivity saving = saveFromCreator();
        File saved = new File(saving.getIntent().getStringExtra("file_path"));
        assertTrue(saved.exists());
        // The delete menu item must remove this file and finish the screen.
        shadowOf(saving).clickMenuItem(R.id.action_delete);
        assertFalse(saved.exists());
        assertTrue(saving.isFinishing());
    }
}
