// Replacement for the FFmpeg wrapper library's runner, which no registry here serves: it runs the
// machine's ffmpeg on a background thread and reports to the callback on the main thread.
package com.simform.videooperations;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallBackOfQuery {

   public void callQuery(String[] query, FFmpegCallBack callBack) {
      Handler main = new Handler(Looper.getMainLooper());
      new Thread(() -> {
         List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner"));
         command.addAll(Arrays.asList(query));
         boolean ok;
         try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
               for (String line; (line = reader.readLine()) != null; ) {
                  LogMessage message = new LogMessage(line);
                  main.post(() -> callBack.process(message));
               }
            }
            ok = process.waitFor() == 0;
         } catch (IOException | InterruptedException e) {
            ok = false;
         }
         main.post(ok ? callBack::success : callBack::failed);
      }).start();
   }
}
