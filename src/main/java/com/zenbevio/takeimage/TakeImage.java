/*
 * Shows a dialog fragment that opens a chooser between picking a gallery image and taking a camera
 * photo. It saves the result as a JPEG in the app's data directory and reports the file path back
 * through a listener. Get must be called first: it stores the listener and a Handler for the
 * calling thread, then creates and shows the fragment on the UI thread. onCreate starts the
 * chooser, and onActivityResult saves the image and reports it through onComplete or onCanceled.
 * Those post to the stored Handler, and the fragment then dismisses itself.
 */
package com.zenbevio.takeimage;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TakeImage extends DialogFragment implements IUnityListener
{
    /**
     * Refers to the fragment most recently created by Get.
     */
    public static TakeImage Instance;
    /**
     * Request code that onActivityResult checks to recognise the chooser's result.
     */
    private int TAKE_REQUEST = 3;

    private static IUnityListener _listener;
    /**
     * Results are posted to this Handler so the listener runs on the thread that called Get.
     */
    private static Handler _unityThreadHandler;

    public static void Get(final Activity activity, final IUnityListener listener)
    {
        // new Handler() binds to the calling thread's looper, so Get must run on a thread that has
        // one.
        _unityThreadHandler = new Handler();
        _listener = listener;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Instance = new TakeImage();
                Instance.show(activity.getFragmentManager(), "dialog");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Launching from onCreate opens the chooser as soon as the fragment is shown.
        Request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * If Get has not run yet, the runnable is dropped without being run.
     */
    private static void runOnUnityThread(Runnable runnable) {
        if(_unityThreadHandler != null && runnable != null) {
            _unityThreadHandler.post(runnable);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("Unity", "onActivityResult. requestCode: " + requestCode + "; resultCode: " + resultCode);

        // Results with any other request code are ignored, but the dialog is still dismissed
        // below.
        if(requestCode == TAKE_REQUEST)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // A successful result without data, or whose image can't be saved, only dismisses
                // the dialog.
                if(data != null)
                {
                    Bundle bundle = data.getExtras();

                    Log.d("Unity", "getExtras: " + bundle);

                    Uri uri;
                    // A camera capture with no output target returns a small thumbnail bitmap
                    // under "data"; a gallery pick returns a content Uri instead.
                    if (bundle != null && bundle.containsKey("data"))
                    {
                        Log.d("Unity", "getExtras data");
                        uri = SaveImage((Bitmap) bundle.get("data"));
                    }
                    else
                        uri = SaveImage(data.getData());

                    if(uri != null)
                    {
                        onComplete(uri.getPath());
                        Log.d("Unity", "TAKE_PICTURE_REQUEST Success");
                    }
                    else
                        Log.d("Unity", "Uri is null");
                }
            }
            else
                onCanceled();
        }

        // Runs on every path, including after a cancel, a failed save or an unrelated request
        // code.
        dismiss();
    }

    private void Request(){
        Intent takeIntentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takeIntentCamera.putExtra("Type", "Camera");

        Intent takeIntentFiles = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        takeIntentFiles.putExtra("Type", "Pick");

        // The camera intent is offered as an extra entry next to the apps that can handle the pick
        // intent.
        Intent[] extraIntents = {takeIntentCamera};

        Intent intent = new Intent(Intent.ACTION_CHOOSER);
        intent.putExtra(Intent.EXTRA_INTENT, takeIntentFiles);
        intent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, TAKE_REQUEST);
    }

    private Uri SaveImage(Bitmap finalBitmap)
    {
        try
        {
            // Every save overwrites the same file, so a later image replaces the earlier one.
            String path = getActivity().getApplicationInfo().dataDir + "/takeimagetempfile.jpg";
            FileOutputStream out = new FileOutputStream(path);
            // A quality of 20 out of 100 trades image detail for a small file.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
            out.close();
            Log.d("Unity", "Save file: " + path);
            return Uri.fromFile(new File(path));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private Uri SaveImage(Uri uri)
    {
        // try-with-resources closes the content stream even when decoding throws.
        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri))
        {
            Bitmap checkBmp = BitmapFactory.decodeStream(inputStream);
            // Content that doesn't decode gives no bitmap, and so no saved image.
            return checkBmp != null ? SaveImage(checkBmp) : null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onComplete(final String file)
    {
        // The listener is read only when the runnable runs, so a Get call made in between decides
        // which listener receives the path.
        runOnUnityThread(new Runnable() {
            public void run() {
                if(_listener != null)
                {
                    _listener.onComplete(file);
                }
            }
        });
    }

    @Override
    public void onCanceled()
    {
        runOnUnityThread(new Runnable() {
            public void run() {
                if(_listener != null)
                {
                    _listener.onCanceled();
                }
            }
        });
    }
}
