/*
 * Tests the gallery picker. setUp registers a TableProvider as MediaStore holding one media row
 * with _id 5, starts the picker through ImagePlugin.getImage, and keeps the started request so
 * each test can answer it. pick() replies RESULT_OK with a content Uri. The plug-in turns that Uri
 * into a file path by reading the row's _data column, and the listener receives the path, a cancel
 * or a failure.
 */
package com.lorvimex.androidplugin.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorvimex.androidplugin.TableProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePluginTest {
    private Activity activity;
    private IntentForResult picker;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TableProvider media = Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
        media.db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT)");
        // This is the row that the Uri ".../images/media/5" resolves to; any other id finds
        // nothing.
        media.db.execSQL("INSERT INTO media VALUES (?, ?)", new Object[] {5, "/sdcard/DCIM/beach.jpg"});
        UnityPlayer.currentActivity = activity;
        new ImagePlugin();
        ImagePlugin.init();
        shadowOf(activity.getMainLooper()).idle();
        ImagePlugin.setImagePickerCallbackListener(new IImageCallback() {
            public void GetImageComplete(String path) {
                results.add(path);
            }

            public void GetImageCancel() {
                results.add("cancel");
            }

            public void GetImageFail() {
                results.add("fail");
            }
        });
        ImagePlugin.getImage();
        // getNextStartedActivityForResult consumes the recorded start; every result in a test is
        // delivered against this same request.
        picker = shadowOf(activity).getNextStartedActivityForResult();
    }

    private void pick(String uri) {
        // The reply carries only a data Uri, so the path must come from querying the provider.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    @Test
    public void givesThePickedImagesPath() {
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        pick("content://media/external/images/media/5");
        assertEquals("[/sdcard/DCIM/beach.jpg]", results.toString());
    }

    @Test
    public void cancelsAndFailsWhenNoPathIsRead() {
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result reports "cancel". Id 9 matches no row, so no path can be read and the
        // listener gets "fail" instead of an empty path.
        pick("content://media/external/images/media/9");
        assertEquals("[cancel, fail]", results.toString());
    }
}
