package com.zalvidex.nadaderingwakeren;

public class StorageConfiguration {

   /**
    * The cut's file name: the song name with every character that is unsafe in a file name
    * replaced by '_', and the .mp3 ending.
    */
   public static String getName(String songName) {
      return songName.replaceAll("[^A-Za-z0-9._-]", "_") + ".mp3";
   }
}
