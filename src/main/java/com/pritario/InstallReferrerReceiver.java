/*
 * Stores the "referrer" extra from a received broadcast in private shared preferences so other
 * code can read it back later. onReceive passes the extra to Save, which writes it under the key
 * "referrer" in the "appprefs" file. GetReference reads that same file and key, so both must stay
 * in step.
 */
package com.pritario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();

        // An intent without extras stores nothing; with extras but no referrer, a null value still
        // reaches Save.
        if(bundle != null)
            Save(context, bundle.getString("referrer"));
    }

    private void Save(Context context, String reference)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("appprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("referrer", reference);

        // commit writes synchronously, so the value is stored before onReceive returns.
        editor.commit();

        Log.d("Unity Reciever", String.valueOf(reference));
    }

    public static String GetReference(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("appprefs", Context.MODE_PRIVATE);
        // Gives null when no referrer has been saved yet.
        return sharedPreferences.getString("referrer", null);
    }
}
