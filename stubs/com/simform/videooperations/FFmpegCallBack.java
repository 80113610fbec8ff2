// Replacement for the FFmpeg wrapper library's callback, which no registry here serves.
package com.simform.videooperations;

public interface FFmpegCallBack {

   void process(LogMessage logMessage);

   void statisticsProcess(Statistics statistics);

   void success();

   void cancel();

   void failed();
}
