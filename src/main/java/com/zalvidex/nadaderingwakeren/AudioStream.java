package com.zalvidex.nadaderingwakeren;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * Keeps the last cut, the tone that the option menu, the contact picker and SetTone set.
 */
public class AudioStream {

   private static AudioStream instance;

   public File currentFile;

   public static synchronized AudioStream getInstance() {
      if (instance == null) {
         instance = new AudioStream();
      }
      return instance;
   }

   /**
    * Enters the cut in MediaStore's audio table as a tone of the given RingtoneManager type and
    * returns its content Uri.
    */
   public Uri insertTone(Context context, String title, int type) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.Audio.Media.DATA, currentFile.getAbsolutePath());
      values.put(MediaStore.Audio.Media.TITLE, title);
      values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
      values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
      values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
      return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
   }

   public void assignRingtoneToContact(Context context, Uri contactUri) {
      Uri tone = insertTone(context, currentFile.getName(), RingtoneManager.TYPE_RINGTONE);
      ContentValues values = new ContentValues();
      values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, tone.toString());
      context.getContentResolver().update(contactUri, values, null, null);
      Toast.makeText(context, "Contact ringtone set", Toast.LENGTH_SHORT).show();
   }
}
