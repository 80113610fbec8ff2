/*
 * Per AsyncTask, onStart runs on the main thread before the query and onDone runs with the result
 * after it. The background step reads each row's title, file path and duration from MediaStore,
 * asking for title order, and wraps them in MediaClass items. Any type other than "audio" gives an
 * empty list, which still goes to onDone.
 */
package com.zalvidex.nadaderingwakeren.pick_media;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zalvidex.nadaderingwakeren.MediaClass;

import java.util.ArrayList;

/**
 * Reads the device's media of one type off the main thread; "audio" reads MediaStore's audio
 * table.
 */
public class MyMediaQuery extends AsyncTask<Void, Void, ArrayList<MediaClass>> {

   public interface OnQueryListener {
      void onStart();

      void onDone(ArrayList<MediaClass> arrayList);
   }

   private final Context context;
   private final String type;
   private final OnQueryListener listener;

   public MyMediaQuery(Context context, String type, OnQueryListener listener) {
      // The application context is kept, so the background work holds no Activity.
      this.context = context.getApplicationContext();
      this.type = type;
      this.listener = listener;
   }

   @Override
   protected void onPreExecute() {
      listener.onStart();
   }

   @Override
   protected ArrayList<MediaClass> doInBackground(Void... voids) {
      ArrayList<MediaClass> list = new ArrayList<>();
      if (!"audio".equals(type)) {
         return list;
      }
      String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
              MediaStore.Audio.Media.DURATION};
      try (Cursor cursor = context.getContentResolver().query(
              MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
              MediaStore.Audio.Media.TITLE)) {
         // The query may return null; try-with-resources skips closing a null resource, and this
         // test stops before the cursor is used.
         while (cursor != null && cursor.moveToNext()) {
            // Indexes follow the projection order: 0 is the title, 1 the path and 2 the duration,
            // so 5000 ms becomes the text "5000".
            list.add(new MediaClass(cursor.getString(0), cursor.getString(1),
                    String.valueOf(cursor.getLong(2))));
         }
      }
      return list;
   }

   @Override
   protected void onPostExecute(ArrayList<MediaClass> list) {
      listener.onDone(list);
   }
}
