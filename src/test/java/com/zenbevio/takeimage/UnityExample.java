package com.zenbevio.takeimage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.pritario.InstallReferrerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An example, not a test: it plays the Unity game's part, with Robolectric standing in for Android, and
 * asserts nothing. Its name keeps it out of mvn test; the README tells how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityExample
{
    private static Bitmap Load(String path) throws IOException
    {
        try (InputStream in = new FileInputStream(path))
        {
            // The stream is closed even when decoding fails.
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void Run() throws IOException
    {
        // The game's activity.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The store's broadcast to the app's package.
        String referrer = System.getProperty("referrer");
        // The broadcast is sent only when the referrer system property is given.
        if(referrer != null)
        {
            // setPackage limits delivery to this app's receivers, as the store's broadcast does.
            activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(activity.getPackageName()).putExtra("referrer", referrer));
            // Delivery is only queued; idling runs the receiver before the stored referrer is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("referrer: " + InstallReferrerReceiver.GetReference(activity));
        }

        TakeImage.Get(activity, new IUnityListener()
        {
            @Override
            public void onComplete(String path)
            {
                // This override declares no IOException, so a failed load is printed instead of
                // thrown.
                try
                {
                    Bitmap bitmap = Load(path);
                    System.out.println("picked: " + path + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCanceled()
            {
                System.out.println("canceled");
            }
        });
        // Idle so the chooser Get starts has been started before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();

        // The player answers the chooser: a gallery pick, a camera shot, or backing out.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // System properties pick the answer: image wins over camera, and neither means the player
        // backs out.
        String image = System.getProperty("image");
        String camera = System.getProperty("camera");
        if(image != null)
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image).getAbsoluteFile())));
        else if(camera != null)
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", Load(camera)));
        else
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        // The listener's call arrives on the thread that called Get.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
