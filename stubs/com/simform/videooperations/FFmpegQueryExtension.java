// Replacement for the FFmpeg wrapper library's command builder, which no registry here serves.
package com.simform.videooperations;

public class FFmpegQueryExtension {

   /** The ffmpeg arguments that cut input from start to end (HH:MM:SS) into output. */
   public String[] cutAudio(String input, String start, String end, String output) {
      return new String[]{"-y", "-i", input, "-ss", start, "-to", end, "-vn", output};
   }
}
