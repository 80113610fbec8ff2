package com.zalvidex.nadaderingwakeren;

/**
 * One audio item of the device's media: its title, the file's path and its length in whole
 * milliseconds, as text.
 */
public class MediaClass {

   public String mSongsName;
   public String mPath;
   public String mDuration;

   public MediaClass(String songsName, String path, String duration) {
      mSongsName = songsName;
      mPath = path;
      mDuration = duration;
   }
}
