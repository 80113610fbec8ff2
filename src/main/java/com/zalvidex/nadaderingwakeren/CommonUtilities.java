package com.zalvidex.nadaderingwakeren;

import android.app.Activity;
import android.media.RingtoneManager;
import android.widget.Toast;

public class CommonUtilities {

   /**
    * Sets the last cut, titled with the item's name, as the phone's default tone of the given
    * RingtoneManager type.
    */
   public static void setMedia(int type, Activity activity, MediaClass mediaClass) {
      RingtoneManager.setActualDefaultRingtoneUri(activity, type,
              AudioStream.getInstance().insertTone(activity, mediaClass.mSongsName, type));
      String name = type == RingtoneManager.TYPE_ALARM ? "Alarm"
              : type == RingtoneManager.TYPE_NOTIFICATION ? "Notification" : "Ringtone";
      Toast.makeText(activity, name + " set", Toast.LENGTH_SHORT).show();
   }
}
