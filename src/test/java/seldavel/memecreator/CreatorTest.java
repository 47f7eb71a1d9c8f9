/*
 * Drives MemeCreatorActivity the way a finger would. touch converts a view's position into
 * coordinates inside main_view and sends one MotionEvent there, so the creator's own touch
 * handling decides what was hit: an object, a handle or the empty area. Most tests enter through
 * openFromTemplates with two texts placed. Blank and meme-of-the-week templates are started from
 * hand-built intents, and photo, crop and rage results are passed back through Robolectric's
 * receiveResult. The assertions read views: texts, colours, typefaces, margins and bitmap sizes.
 */
package seldavel.memecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.util.List;

import seldavel.memecreator.config.AppConfig;
import seldavel.memecreator.data.model.meme.ImageObject;
import seldavel.memecreator.data.model.meme.RageObject;
import seldavel.memecreator.data.model.meme.TextObject;
import seldavel.memecreator.data.model.template.Template;
import seldavel.memecreator.ui.creator.MemeCreatorActivity;
import seldavel.memecreator.ui.main.MainActivity;

/** Jobs 6 and 7: the meme creator with texts, objects, fonts, expand, photos and rage stickers. */
public class CreatorTest extends AppHarness {

    /**
     * Each TextObject keeps its visible TextView under R.id.text; colour, typeface and caps are
     * read from that inner view.
     */
    private static TextView textView(TextObject text) {
        return text.findViewById(R.id.text);
    }

    /** A touch on the target at (dx, dy) from its centre, given to the editing area as a finger gives it. */
    static void touch(Activity creator, View target, int action, float dx, float dy) {
        ViewGroup mainView = creator.findViewById(R.id.main_view);
        int[] area = new int[2];
        int[] at = new int[2];
        mainView.getLocationInWindow(area);
        target.getLocationInWindow(at);
        // Both locations are window pixels, and subtracting main_view's turns them into
        // main_view's own frame. A target at 100,500 sized 80x40 inside a main_view at 0,300, with
        // dx 30, gives x 170 and y 220.
        float x = at[0] - area[0] + target.getWidth() / 2f + dx;
        float y = at[1] - area[1] + target.getHeight() / 2f + dy;
        long now = SystemClock.uptimeMillis();
        // Each call sends a single event whose down time equals its event time. A gesture is built
        // from separate calls, one per action, with an idle after each so that whatever the last
        // event posted can run.
        mainView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    static void tapOn(Activity creator, View target) {
        // A down then an up at the centre, with no move, so nothing is dragged.
        touch(creator, target, MotionEvent.ACTION_DOWN, 0, 0);
        touch(creator, target, MotionEvent.ACTION_UP, 0, 0);
    }

    @Test
    public void templateLoadsWithItsTextsAndTheCaptionEditsThem() {
        // Position 1 is the template named Thinking Owl, with a 300-pixel-wide image; its texts
        // come in child order, bottom first and upper second.
        MemeCreatorActivity creator = openFromTemplates(1);
        ImageView image = creator.findViewById(R.id.imv_image_detail);
        View mainView = creator.findViewById(R.id.main_view);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("Thinking Owl", ((TextView) creator.findViewById(R.id.tv_template_name)).getText().toString());
        // The image spans the editing area's full width.
        assertEquals(mainView.getWidth(), image.getWidth());
        List<TextObject> texts = objects(creator, TextObject.class);
        assertEquals("Bottom text", texts.get(0).getText());
        assertEquals("Upper text", texts.get(1).getText());

        // Before anything is selected, the caption edits texts.get(1), the upper text, and leaves
        // the bottom one alone.
        EditText caption = creator.findViewById(R.id.et_caption);
        caption.setText("top words");
        assertEquals("top words", texts.get(1).getText());
        assertEquals("Bottom text", texts.get(0).getText());

        // touching a text selects it and puts its words in the caption field
        tapOn(creator, texts.get(0));
        assertEquals("Bottom text", caption.getText().toString());
        assertTrue(texts.get(0).getHasSelected());
        // Once the bottom text is selected, the caption writes into it instead.
        caption.setText("bottom words");
        assertEquals("bottom words", texts.get(0).getText());

        // touching the empty area clears the selection, and the caption then edits nothing
        touch(creator, mainView, MotionEvent.ACTION_DOWN, 0, mainView.getHeight() / 2f - 2);
        // The touch above lands at main_view's height minus 2 in its own frame, for example y 598
        // in a 600-pixel area, just inside the bottom edge.
        assertEquals("", caption.getText().toString());
        caption.setText("lost");
        assertEquals("top words", texts.get(1).getText());
        assertEquals("bottom words", texts.get(0).getText());

        // The new text follows the two template texts in child order, so it is index 2, with Text
        // as its words.
        creator.findViewById(R.id.btn_add_text).performClick();
        assertEquals(3, objects(creator, TextObject.class).size());
        assertEquals("Text", objects(creator, TextObject.class).get(2).getText());
    }

    @Test
    public void handlesMoveRotateResizeAndDeleteTheSelectedObject() {
        MemeCreatorActivity creator = openFromTemplates(0);
        // Index 1 is the upper text and index 0 the bottom one, as in the test above.
        TextObject upper = objects(creator, TextObject.class).get(1);
        TextObject bottom = objects(creator, TextObject.class).get(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) upper.getLayoutParams();
        // The drag must shift leftMargin and topMargin by exactly 30 and 20; a text at left 50 and
        // top 100 ends at 80 and 120.
        int left = (int) upper.getX();
        int top = params.topMargin;
        touch(creator, upper, MotionEvent.ACTION_DOWN, 0, 0);
        // Each touch is placed from the target's position at that moment, so move and up use the
        // same offset from the text.
        touch(creator, upper, MotionEvent.ACTION_MOVE, 30, 20);
        touch(creator, upper, MotionEvent.ACTION_UP, 30, 20);
        assertEquals(left + 30, params.leftMargin);
        assertEquals(top + 20, params.topMargin);

        // The rotate handle is dragged 60 pixels down, and any rotation beyond 0.1 degree passes;
        // the angle itself is not checked.
        touch(creator, upper.getRotate(), MotionEvent.ACTION_DOWN, 0, 0);
        touch(creator, upper.getRotate(), MotionEvent.ACTION_MOVE, 0, 60);
        touch(creator, upper.getRotate(), MotionEvent.ACTION_UP, 0, 60);
        assertNotEquals(0f, upper.getRotation(), 0.1f);

        // Resizing is judged by the border view growing wider after a 40-pixel drag to the right.
        int width = upper.getBorder().getWidth();
        touch(creator, upper.getResize(), MotionEvent.ACTION_DOWN, 0, 0);
        touch(creator, upper.getResize(), MotionEvent.ACTION_MOVE, 40, 0);
        touch(creator, upper.getResize(), MotionEvent.ACTION_UP, 40, 0);
        assertTrue(upper.getBorder().getWidth() > width);

        // deleting one of the two texts leaves one, which the caption then edits with nothing selected
        touch(creator, bottom.getDelete(), MotionEvent.ACTION_DOWN, 0, 0);
        // A single down on the delete handle is enough to remove the text.
        assertEquals(1, objects(creator, TextObject.class).size());
        // The deleted text is detached from main_view, not just hidden.
        assertNull(bottom.getParent());
        View mainView = creator.findViewById(R.id.main_view);
        touch(creator, mainView, MotionEvent.ACTION_DOWN, 0, mainView.getHeight() / 2f - 2);
        ((EditText) creator.findViewById(R.id.et_caption)).setText("alone");
        assertEquals("alone", upper.getText());
    }

    @Test
    public void fontDialogChangesTheSelectedTextOrAll() {
        MemeCreatorActivity creator = openFromTemplates(0);
        TextObject bottom = objects(creator, TextObject.class).get(0);
        TextObject upper = objects(creator, TextObject.class).get(1);
        // An untouched text shows this white; later asserts use it to prove a change reached only
        // one text.
        int white = ContextCompat.getColor(creator, R.color.color_white);
        creator.findViewById(R.id.imv_font).performClick();
        idle();
        // The dialog is found by its fragment tag; the idle after the click lets the fragment
        // transaction commit, so the view exists.
        View dialog = creator.getSupportFragmentManager().findFragmentByTag("font_size").requireView();
        android.widget.Spinner fonts = dialog.findViewById(R.id.font_spinner);
        // The spinner's adapter must name position 1 Impact, the font later selected by position.
        assertEquals("Impact", ((TextView) fonts.getAdapter().getView(1, null, fonts)).getText().toString());

        // Before apply-all, a swatch colours only the upper text. cl_1_2 shows while cl_1 is
        // picked and becomes INVISIBLE once cl_4 is.
        dialog.findViewById(R.id.cl_1).performClick();
        assertEquals(ContextCompat.getColor(creator, R.color.color_red), textView(upper).getCurrentTextColor());
        assertEquals(white, textView(bottom).getCurrentTextColor());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cl_1_2).getVisibility());
        dialog.findViewById(R.id.cl_4).performClick();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.cl_1_2).getVisibility());
        assertEquals(white, textView(bottom).getCurrentTextColor());

        // After tv_apply_all, both the next swatch and the size button change both texts: cl_8
        // turns them yellow and font_size_up takes both sizes to 27.
        dialog.findViewById(R.id.tv_apply_all).performClick();
        dialog.findViewById(R.id.cl_8).performClick();
        int yellow = ContextCompat.getColor(creator, R.color.color_yellow);
        assertEquals(yellow, textView(bottom).getCurrentTextColor());
        assertEquals(yellow, textView(upper).getCurrentTextColor());
        dialog.findViewById(R.id.font_size_up).performClick();
        assertEquals(27, bottom.getTextSize());
        assertEquals(27, upper.getTextSize());
        // The label and the caps state are checked separately: the label reads UPPERCASE while
        // neither inner TextView is in all caps.
        dialog.findViewById(R.id.btn_all_cap).performClick();
        assertEquals("UPPERCASE", ((TextView) dialog.findViewById(R.id.btn_all_cap)).getText().toString());
        assertTrue(!textView(bottom).isAllCaps() && !textView(upper).isAllCaps());

        // The spinner reports a selection through the looper, hence the idle. With apply-all still
        // on, both texts get the Typeface that ResourcesCompat returns for R.font.impact.
        fonts.setSelection(1);
        idle();
        android.graphics.Typeface impact = androidx.core.content.res.ResourcesCompat.getFont(creator, R.font.impact);
        assertEquals(impact, textView(bottom).getTypeface());
        assertEquals(impact, textView(upper).getTypeface());
    }

    @Test
    public void expandCyclesTopBottomBothAndBack() {
        MemeCreatorActivity creator = openFromTemplates(0);
        View expand = creator.findViewById(R.id.btn_expand);
        RelativeLayout.LayoutParams image = (RelativeLayout.LayoutParams) creator.findViewById(R.id.imv_image_detail).getLayoutParams();
        View editor = creator.findViewById(R.id.main_editor);
        int h = creator.getResources().getDimensionPixelSize(R.dimen.expand_height);
        // Each click moves to the next top and bottom margin pair: top only, bottom only, both,
        // then none, so the fourth click returns to the start. With expand_height 100 the pairs
        // are 100,0, then 0,100, then 100,100, then 0,0.
        int[][] margins = {{h, 0}, {0, h}, {h, h}, {0, 0}};
        for (int[] expected : margins) {
            expand.performClick();
            assertEquals(expected[0], image.topMargin);
            assertEquals(expected[1], image.bottomMargin);
            // main_editor is color_grey only when both margins are zero, and bg_grey whenever
            // either margin is set.
            int background = expected[0] + expected[1] == 0 ? R.color.color_grey : R.color.bg_grey;
            assertEquals(ContextCompat.getColor(creator, background), ((ColorDrawable) editor.getBackground()).getColor());
        }
    }

    @Test
    public void blankTemplatesTakeTheirColourWithoutTexts() {
        // Each pair is a template_type value and the colour the image view's background must take
        // for it.
        int[][] blanks = {{AppConfig.Companion.getTEMPLATE_TYPE_PURE_WHITE(), Color.WHITE}, {AppConfig.Companion.getTEMPLATE_TYPE_PURE_BLACK(), Color.BLACK}};
        for (int[] blank : blanks) {
            Intent intent = new Intent(app, MemeCreatorActivity.class)
                    .putExtra("template_item", new Template()).putExtra("template_type", blank[0]);
            Activity creator = launch(MemeCreatorActivity.class, intent);
            // Nothing signals that loading is over, so 300 ms of real time is allowed to pass
            // before asserting that no text appeared.
            settle(300);
            assertEquals(blank[1], ((ColorDrawable) creator.findViewById(R.id.imv_image_detail).getBackground()).getColor());
            assertEquals(0, objects(creator, TextObject.class).size());
        }
    }

    @Test
    public void memeOfTheWeekPlacesItsCaptionsAndGoesHomeOnBack() {
        Template template = new Template();
        template.setDisplayName("Sleepy panda");
        template.setImageUrl(server.url("images/sleepy_panda.png"));
        Intent intent = new Intent(app, MemeCreatorActivity.class).putExtra("template_item", template)
                .putExtra("template_type", AppConfig.Companion.getTEMPLATE_TYPE_MEME_OF_WEEK())
                .putExtra("caption", "Hello::10::20::;;World::50::80");
        MemeCreatorActivity creator = launch(MemeCreatorActivity.class, intent);
        waitFor("the captions", () -> objects(creator, TextObject.class).size() == 2);
        View mainView = creator.findViewById(R.id.main_view);
        TextObject world = objects(creator, TextObject.class).get(1);
        assertEquals("Hello", objects(creator, TextObject.class).get(0).getText());
        assertEquals("World", world.getText());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) world.getLayoutParams();
        assertEquals(mainView.getWidth() * 50 / 100, params.leftMargin);
        // the editing area's height when the captions were placed: the image's, before the captions grew it
        assertEquals(creator.findViewById(R.id.imv_image_detail).getHeight() * 80 / 100, params.topMargin);

        // Back must both start MainActivity and finish the creator.
        creator.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(creator).getNextStartedActivity().getComponent().getClassName());
        assertTrue(creator.isFinishing());
    }

    @Test
    public void photoIsAddedAndItsCropHandleReplacesIt() {
        MemeCreatorActivity creator = openFromTemplates(0);
        creator.findViewById(R.id.btn_photo).performClick();
        // The same intent that started the picker is handed back to receiveResult, which lets
        // Robolectric find its request code.
        Intent pick = shadowOf(creator).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A PNG from the local server's folder, given as a file URI the way a picker result would
        // carry it.
        Uri photo = Uri.fromFile(new File("stubs/server/images/angry_chef.png").getAbsoluteFile());
        shadowOf(creator).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        ImageObject image = objects(creator, ImageObject.class).get(0);
        // Until it is cropped, the new ImageObject keeps the picked URI.
        assertEquals(photo, image.getImageUri());

        tapOn(creator, image.getIvCrop());
        Intent crop = shadowOf(creator).getNextStartedActivityForResult().intent;
        // The crop screen is started from its own intent, whichever class that intent names.
        Activity cropper = launch(classOf(crop), crop);
        ViewGroup content = cropper.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        // The click above presses the crop screen's first inner view; the crop screen's result
        // code and intent go back to the creator unchanged.
        Intent cropped = shadowOf(cropper).getResultIntent();
        shadowOf(creator).receiveResult(crop, shadowOf(cropper).getResultCode(), cropped);
        idle();
        // After cropping, the object holds a different URI and a 110 by 110 bitmap.
        assertNotEquals(photo, image.getImageUri());
        android.graphics.Bitmap bitmap = ((BitmapDrawable) image.getImage().getDrawable()).getBitmap();
        assertEquals(110, bitmap.getWidth());
        assertEquals(110, bitmap.getHeight());
    }

    @Test
    public void rageStickerIsAddedAndFlips() {
        MemeCreatorActivity creator = openFromTemplates(0);
        creator.findViewById(R.id.btn_rage).performClick();
        // The rage picker is another activity started for a result, and it must list three
        // stickers.
        Intent open = shadowOf(creator).getNextStartedActivityForResult().intent;
        Activity rages = launch(classOf(open), open);
        RecyclerView list = rages.findViewById(R.id.recycler_view);
        waitFor("the rage list", () -> list.getAdapter().getItemCount() == 3);
        // Tapping row 1 finishes the picker, and its result names that sticker's server URL under
        // rage_url.
        tap(list, 1);
        assertTrue(rages.isFinishing());
        Intent picked = shadowOf(rages).getResultIntent();
        assertEquals(server.url("images/rage_angry.png"), picked.getStringExtra("rage_url"));
        shadowOf(creator).receiveResult(open, Activity.RESULT_OK, picked);
        waitFor("the sticker", () -> objects(creator, RageObject.class).size() == 1);

        RageObject rage = objects(creator, RageObject.class).get(0);
        // On a rage sticker, the ivCrop handle flips the image: scaleX becomes exactly -1, a
        // horizontal mirror.
        tapOn(creator, rage.getIvCrop());
        assertEquals(-1f, rage.getImage().getScaleX(), 0f);
    }
}
