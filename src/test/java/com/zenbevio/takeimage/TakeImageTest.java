/*
 * Drives TakeImage.Get under Robolectric with native graphics, so bitmaps are really encoded and
 * decoded. setUp opens the flow on a fresh activity and keeps the chooser intent that Get started.
 * Each test answers that chooser through answer, which idles the looper and checks that the dialog
 * fragment is gone. Listener calls are logged in heard as paths or "canceled", so comparing the
 * whole list catches extra or missing calls.
 */
package com.zenbevio.takeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakeImageTest
{
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    /**
     * receiveResult needs this same started intent to route each answer back to its request.
     */
    private Intent chooser;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TakeImage.Get(activity, new IUnityListener()
        {
            public void onComplete(String path) { heard.add(path); }
            public void onCanceled() { heard.add("canceled"); }
        });
        // Idling runs whatever Get posted to the main looper, so the chooser has been started
        // before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Answers the chooser as the player would; the dialog must be gone afterwards. */
    private void answer(int resultCode, Intent data)
    {
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
    }

    /** The listener heard only the saved JPEG's path, and the file decodes to width x height. */
    private void assertSavedJpeg(int width, int height) throws Exception
    {
        // The single file name the saved image is expected at, inside the app's data directory.
        String path = activity.getApplicationInfo().dataDir + "/takeimagetempfile.jpg";
        assertEquals(List.of(path), heard);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills in the mime type and size without building any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new FileInputStream(path), null, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    @Test
    public void galleryPickIsSavedAsJpeg() throws Exception
    {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The pick intent is the chooser's main choice, and the camera capture is offered as an
        // extra initial one.
        assertEquals(Intent.ACTION_PICK, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());

        File png = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            // A 5x3 PNG, so the check proves both the conversion to JPEG and that the dimensions
            // are unchanged.
            Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertSavedJpeg(5, 3);
    }

    @Test
    public void cameraBitmapIsSavedAsJpeg() throws Exception
    {
        // A 4x7 bitmap in the data extra, the way a camera returns a shot; it is non-square, so
        // swapped sides would fail.
        answer(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 7, Bitmap.Config.ARGB_8888)));
        assertSavedJpeg(4, 7);
    }

    @Test
    public void okWithoutDataOnlyDismisses()
    {
        // OK with no data carries no image, so there is no listener call, yet the dialog still
        // closes.
        answer(Activity.RESULT_OK, null);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void unreadablePickOnlyDismisses() throws Exception
    {
        File text = new File(activity.getCacheDir(), "picked.txt");
        try (FileOutputStream out = new FileOutputStream(text))
        {
            out.write("no picture".getBytes());
        }
        // Text bytes behind a file Uri don't decode as a picture, so nothing is reported.
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void cancelTellsTheListener()
    {
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(List.of("canceled"), heard);
    }
}
