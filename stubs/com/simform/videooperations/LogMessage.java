// Replacement for the FFmpeg wrapper library's log line, which no registry here serves.
package com.simform.videooperations;

public class LogMessage {

   private final String text;

   public LogMessage(String text) {
      this.text = text;
   }

   @Override
   public String toString() {
      return text;
   }
}
