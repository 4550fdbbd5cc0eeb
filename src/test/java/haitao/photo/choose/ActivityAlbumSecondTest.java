/*
 * Drives ActivityAlbumSecond under Robolectric through its intent extras (data, maxSize,
 * statuscolor, selecImg), then inspects the grid adapter's cells, the title text, clicks and the
 * result intent. Images load on real pool threads, so any test that reads a bitmap must call
 * settle first. Example is a manual run over a real image folder.
 */
package haitao.photo.choose;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumSecondTest {

    /**
     * Three paths that are not real files and a limit of two. A null picked value leaves selecImg
     * as a null list. setup() drives the activity through create, start and resume.
     */
    private static Activity start(String picked, int statuscolor) {
        return Robolectric.buildActivity(ActivityAlbumSecond.class, new Intent().putExtra("maxSize", 2).putExtra("statuscolor", statuscolor)
                .putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList("a", "b", "c")))
                .putStringArrayListExtra("selecImg", picked == null ? null : new ArrayList<String>(Arrays.asList(picked)))).setup().get();
    }

    /**
     * Asks the adapter directly rather than relying on layout. Passing an earlier cell as
     * convertView reproduces the grid recycling a view.
     */
    static View cell(Activity activity, int position, View convertView) {
        GridView grid = activity.findViewById(R.id.child_grid);
        return grid.getAdapter().getView(position, convertView, grid);
    }

    /** Runs what the background loads post to the main thread within a second. */
    static void settle() throws InterruptedException {
        // A fixed wait for pool threads to finish decoding. idle() then runs the results they
        // posted to the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap shown(View cell) {
        return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.child_image)).getDrawable()).getBitmap();
    }

    static CharSequence title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText();
    }

    @Test
    public void opensWithCellsAndPickedCount() {
        Activity activity = start("b", -88);
        // One pick, "b", came in through selecImg.
        assertEquals("已选1张", title(activity));
        assertEquals(3, ((GridView) activity.findViewById(R.id.child_grid)).getCount());
    }

    @Test
    public void cellsShowTheirOwnImageSampledDown() throws Exception {
        ArrayList<String> data = new ArrayList<String>();
        // The two files are 2000x1200 and 1200x2000, so one is landscape and the other portrait.
        for (int width : new int[] {2000, 1200}) {
            File file = File.createTempFile("album", ".png");
            ImageIO.write(new BufferedImage(width, 3200 - width, BufferedImage.TYPE_INT_RGB), "png", file);
            data.add(file.getPath());
        }
        // Not laid out, so no cell loads before this test asks.
        Activity activity = Robolectric.buildActivity(ActivityAlbumSecond.class, new Intent().putStringArrayListExtra("data", data)).create().get();
        View first = cell(activity, 0, null);
        settle();
        // The shown width is half of 2000, so the first image was sampled down by 2.
        assertEquals(1000, shown(first).getWidth());
        // Recycled for the first path while the second loads: it keeps the first image.
        View recycled = cell(activity, 1, null);
        // The first path is already cached, so the recycled cell gets its bitmap at once. When the
        // second path's load posts, the tag check skips it because the cell now belongs to the
        // first path.
        cell(activity, 0, recycled);
        settle();
        assertEquals(1000, shown(recycled).getWidth());
    }

    @Test
    public void picksAndUnpicksUpToTheLimit() {
        Activity activity = start(null, -88);
        View check = cell(activity, 0, null).findViewById(R.id.child_checkbox);
        ((View) check.getParent()).findViewById(R.id.child_image).performClick();
        assertTrue(check.isSelected());
        assertEquals("已选1张", title(activity));
        check.performClick();
        assertFalse(check.isSelected());
        // With nothing picked, cells 0 and 1 are accepted and cell 2 is refused with a toast,
        // because maxSize is 2.
        for (int i = 0; i < 3; i++) {
            cell(activity, i, null).findViewById(R.id.child_checkbox).performClick();
        }
        assertEquals("最多2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("已选2张", title(activity));
    }

    @Test
    public void okAndBackHandThePicksBack() {
        // Id 0 stands for the system back press after unpicking "b", which returns an empty list.
        // Only btn_ok sets close to true; back_img returns the picks with close false.
        for (int id : new int[] {R.id.btn_ok, R.id.back_img, 0}) {
            Activity activity = start("b", -88);
            if (id == 0) {
                cell(activity, 1, null).findViewById(R.id.child_checkbox).performClick();
                activity.onBackPressed();
            } else {
                activity.findViewById(id).performClick();
            }
            assertTrue(activity.isFinishing());
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(id == 0 ? Arrays.asList() : Arrays.asList("b"), result.getStringArrayListExtra("selecImg"));
            assertEquals(id == R.id.btn_ok, result.getBooleanExtra("close", false));
        }
        // With no picks, OK sets no result at all.
        Activity activity = start(null, -88);
        activity.findViewById(R.id.btn_ok).performClick();
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void statusColourSetsTheBarAndTintsBack() {
        // -1 is Color.WHITE, which is expected to give a white bar with a light-status-bar flag
        // and a tinted back icon. Any other colour, such as red, is applied to the bar as it is.
        Activity activity = start(null, -1);
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertNotNull(((ImageView) activity.findViewById(R.id.back_img)).getColorFilter());
        assertEquals(Color.RED, start(null, Color.RED).getWindow().getStatusBarColor());
    }

    /** The calling app's part (run only when asked): opens the screen on the images in -Dimages. */
    @RunWith(RobolectricTestRunner.class)
    public static class Example {

        @Test
        public void run() throws Exception {
            ArrayList<String> data = new ArrayList<String>();
            // -Dimages must name a directory: listFiles returns null otherwise. The limit comes
            // from -DmaxSize, defaulting to ActivityAlbumSecond.maxSzie.
            for (File file : new File(System.getProperty("images")).listFiles()) {
                data.add(file.getPath());
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumSecond.class).putStringArrayListExtra("data", data);
            Activity activity = Robolectric.buildActivity(ActivityAlbumSecond.class,
                    intent.putExtra("maxSize", Integer.getInteger("maxSize", ActivityAlbumSecond.maxSzie))).setup().get();
            for (int i = 0; i < data.size(); i++) {
                // The first pass only starts the loads. After settle, the second pass finds every
                // bitmap in the cache and sets it synchronously.
                cell(activity, i, null);
            }
            settle();
            System.out.println(title(activity) + ", " + data.size() + " cells");
            for (int i = 0; i < data.size(); i++) {
                Bitmap bitmap = shown(cell(activity, i, null));
                System.out.println(data.get(i) + ": " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        }
    }
}
