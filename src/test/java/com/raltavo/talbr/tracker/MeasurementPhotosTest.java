/*
 * Covers photos on MeasurActivity: one taken with the camera and one picked from the gallery, each
 * tagged in a dialog. One is saved to the device gallery and the other deleted from the long-press
 * popup, then the stored image columns and the Photos tab filter are checked. A second test checks
 * the thumbnails of a list row.
 */
package com.raltavo.talbr.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.bumptech.glide.request.GenericRequest;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import com.raltavo.talbr.tracker.AddActivitys.MeasurActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MeasurementPhotosTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The custom frame of the tag dialog holds the EditText as its first child.
     */
    private static void tag(String tag) {
        ViewGroup custom = (ViewGroup) Screens.dialog().findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(tag);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The new-picture button opens a chooser dialog, whose camera or gallery button starts the
     * intent returned here.
     */
    private static Intent takePhoto(MeasurActivity editor, int source) {
        editor.findViewById(R.id.new_picture_button).performClick();
        Screens.dialog().findViewById(source).performClick();
        return shadowOf(editor).getNextStartedActivity();
    }

    private static void popUp(View thumbnail, int item) {
        thumbnail.performLongClick();
        // The long press shows its choices as a ListView in a popup window; as used below, item 1
        // saves and item 2 deletes.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, item);
        Screens.idle();
    }

    @Test
    public void photosAreAddedTaggedSavedAndDeleted() throws Exception {
        Screens.forgetFileProviderRoots();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real 4 by 4 PNG file stands behind the gallery pick.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri gallery = Uri.parse("content://gallery/images/5");
        // A query on the gallery uri yields that file's path in MediaStore's DATA column.
        RoboCursor data = new RoboCursor();
        data.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        data.setResults(new Object[][]{{picked.getPath()}});

        MainActivity main = Screens.main();
        View tab = Screens.tab(main, 1).getView();
        tab.findViewById(R.id.measures_activity_add_button).performClick();
        MeasurActivity editor = Screens.next(main, MeasurActivity.class);
        LinearLayout thumbnails = (LinearLayout) editor.findViewById(R.id.my_layout);
        shadowOf(editor.getContentResolver()).setCursor(gallery, data);

        Intent camera = takePhoto(editor, R.id.camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result comes back with no data intent, while the gallery result carries the
        // picked uri.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        tag("Front");
        Intent pick = takePhoto(editor, R.id.gallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery));
        tag("Back");
        assertEquals(2, thumbnails.getChildCount());

        popUp(thumbnails.getChildAt(1), 1);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Saving adds one image to the shadow MediaStore external images table.
        assertEquals(1, editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        popUp(thumbnails.getChildAt(0), 2);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, thumbnails.getChildCount());

        Screens.menu(editor, R.id.main_menu_save_button);
        Cursor row = new DbHelper(app).getWritableDatabase().rawQuery("SELECT * FROM Measurements", null);
        row.moveToFirst();
        String pickedUri = "file://" + picked.getPath();
        // Only the picked file remains: frontImg is its file uri plus a comma, and sideImg is the
        // tag then that uri, each entry ending in a comma.
        assertEquals(pickedUri + ",", row.getString(row.getColumnIndex("frontImg")));
        assertEquals("Back," + pickedUri + ",", row.getString(row.getColumnIndex("sideImg")));

        Screens.back(editor);
        Spinner filter = (Spinner) Screens.tab(main, 6).getView().findViewById(R.id.spinner);
        // The filter lists "Show all" and the one remaining tag, Back, because the deleted photo's
        // Front tag is gone.
        assertEquals(2, filter.getCount());
        assertEquals("Back", filter.getItemAtPosition(1));
    }

    /**
     * Glide keeps its request on the ImageView, and the private model field of that request holds
     * what was passed to load(); a view given a null model yields null.
     */
    private static Object shown(View row, int id) throws Exception {
        Request request = new GlideDrawableImageViewTarget((ImageView) row.findViewById(id)).getRequest();
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void listRowShowsTheRecordsFirstPhotos() throws Exception {
        Screens.insert("Measurements", "Date", "01/01/2026", "DateToSort", 1000, "frontImg", "file:///a.jpg,file:///b.jpg,",
                "sideImg", "Front,file:///a.jpg,");
        ListView list = (ListView) Screens.tab(Screens.main(), 1).getView().findViewById(R.id.measures_activity_list_view);
        View row = Screens.row(list, 0);
        assertEquals("file:///a.jpg", shown(row, R.id.image_view1));
        assertEquals("file:///b.jpg", shown(row, R.id.image_view2));
        // A record with two photos fills only the first two image views.
        assertEquals(null, shown(row, R.id.image_view3));
    }
}
