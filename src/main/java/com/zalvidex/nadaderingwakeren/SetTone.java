/*
 * An AsyncTask that enters AudioStream's current cut into MediaStore and makes it the default
 * ringtone in the background, then shows a toast on the main thread. AudioStream's currentFile
 * must be set before execute is called.
 */
package com.zalvidex.nadaderingwakeren;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Sets the last cut as the default ringtone off the main thread.
 */
public class SetTone extends AsyncTask<Void, Void, Void> {

   private final Context context;

   public SetTone(Context context) {
      this.context = context;
   }

   @Override
   protected Void doInBackground(Void... voids) {
      AudioStream stream = AudioStream.getInstance();
      // The cut is entered with its file name as the title, so the media row and the default
      // setting are written in one background step.
      RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
              stream.insertTone(context, stream.currentFile.getName(), RingtoneManager.TYPE_RINGTONE));
      return null;
   }

   @Override
   protected void onPostExecute(Void unused) {
      Toast.makeText(context, "Ringtone set", Toast.LENGTH_SHORT).show();
   }
}
