/*
 * Lists the device's audio items, opens a trim dialog with a preview player and a two-thumb range
 * bar when one is tapped, and cuts the chosen span with FFmpeg into a file in the app cache. When
 * the cut succeeds, it checks the write-settings, storage and contacts permissions. If they are
 * held it shows a menu that applies the selected item as a ringtone, alarm or notification sound,
 * or to a picked contact. Otherwise it asks for the permissions, and the menu appears on the next
 * successful cut. The tapped item, the shared MediaPlayer, the trim bounds and the last output
 * file live in fields that the dialog, FFmpeg callbacks and result handlers all read.
 */
package com.zalvidex.nadaderingwakeren.ui;

import adsringtones.ads.AdsHandler;
import adsringtones.ads.GoogleAds;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;
import com.zalvidex.nadaderingwakeren.AudioStream;
import com.zalvidex.nadaderingwakeren.CONST;
import com.zalvidex.nadaderingwakeren.CommonUtilities;
import com.zalvidex.nadaderingwakeren.MediaClass;
import com.zalvidex.nadaderingwakeren.R;
import com.zalvidex.nadaderingwakeren.SetTone;
import com.zalvidex.nadaderingwakeren.StorageConfiguration;
import com.zalvidex.nadaderingwakeren.adapter.AudioAdapter;
import com.zalvidex.nadaderingwakeren.pick_media.MyMediaQuery;
import com.simform.videooperations.CallBackOfQuery;
import com.simform.videooperations.FFmpegCallBack;
import com.simform.videooperations.FFmpegQueryExtension;
import com.simform.videooperations.LogMessage;
import com.simform.videooperations.Statistics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AudioActivity extends AppCompatActivity {

   /**
    * Log tag for the FFmpeg progress, statistics, cancel and failure messages.
    */
   String TAG = "AudioActivity";

   private LinearLayout adContainer;
   private RecyclerView recyclerView;
   private LinearLayout wait;
   private AudioAdapter adapter;
   private ImageView refresh, back_bt;

   private Dialog dialog;
   /**
    * Path of the last FFmpeg output, set on success and handed to the share row through a
    * FileProvider URI.
    */
   private File currentFile = null;
   private Uri currentUri = null;

   /**
    * One player is shared by the trim dialog. It is replaced on each selection and released in
    * onDestroy.
    */
   private MediaPlayer mediaPlayer;
   private RangeSeekBar rangeSeekBar;
   private TextView musicTitle, musicDuration;
   private ImageView dlPlayPause, dlCancel;
   private RelativeLayout selectDialog;

   /**
    * Trim bounds in milliseconds. Each selection resets them to 0 and the full duration, and
    * range-bar drags update them.
    */
   private int startTrim = 0, endTrim = 0;
   /**
    * Mirrors the play/pause button state rather than querying the player.
    */
   private boolean isPlaying = false;

   /**
    * Must run after setContentView, because the lookups search the inflated activity layout.
    */
   private void bindView() {
      adContainer = findViewById(R.id.adContainer);
      recyclerView = findViewById(R.id.recyclerView);
      wait = findViewById(R.id.wait);
      refresh = findViewById(R.id.refresh);
      back_bt = findViewById(R.id.back_bt);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_audio);
      bindView();

      // Hides the container when ads are off, though the native ad view is still added to it.
      adContainer.setVisibility(AdsHandler.isAdsOn() ? View.VISIBLE : View.GONE);
      GoogleAds.getInstance().addBigNativeView(this, adContainer);

      // The adapter is created before getData so the query's onDone finds it non-null. setupDialog
      // runs before any item can be tapped, which the click handler relies on.
      setAdapter();
      getData();
      refresh.setOnClickListener(view -> getData());
      back_bt.setOnClickListener(view -> onBackPressed());

      setupDialog();

   }

   /**
    * Runs MyMediaQuery for "audio" items. onStart shows the wait view and onDone replaces the
    * adapter's list; the refresh button calls this again for a full reload.
    */
   private void getData() {
      new MyMediaQuery(this, "audio", new MyMediaQuery.OnQueryListener() {
         @Override
         public void onStart() {
            wait.setVisibility(View.VISIBLE);
         }

         @Override
         public void onDone(ArrayList<MediaClass> arrayList) {
            if (adapter != null) {
               adapter.updateList(arrayList);
            }
            // Keeps the wait view up for 500 ms after the new list is handed to the adapter.
            new Handler().postDelayed(() -> wait.setVisibility(View.GONE), 500);
         }
      }).execute();
   }

   /**
    * Always produces three fields for the FFmpeg cut and truncates milliseconds. For example,
    * 3725400 ms gives hrs 1, mns 62 % 60 = 2 and scs 5400 / 1000 = 5, so "01:02:05". The long is
    * narrowed to int first, and hours are not wrapped at 24.
    */
   public String timerConversionFfmpeg(long value) {
      int dur = (int) value;
      int hrs = (dur / 3600000);
      int mns = (dur / 60000) % 60;
      int scs = dur % 60000 / 1000;

      return String.format("%02d:%02d:%02d", hrs, mns, scs);
   }

   /**
    * Same arithmetic as the FFmpeg form, but the hour field is dropped below one hour. For
    * example, 95000 ms gives "01:35", while 3725400 ms gives "01:02:05".
    */
   public String timerConversion(long value) {
      int dur = (int) value;
      int hrs = (dur / 3600000);
      int mns = (dur / 60000) % 60;
      int scs = dur % 60000 / 1000;

      if (hrs > 0) {
         return String.format("%02d:%02d:%02d", hrs, mns, scs);
      } else {
         return String.format("%02d:%02d", mns, scs);
      }
   }

   /**
    * Last item tapped in the list; the option-menu rows pass this to CommonUtilities.setMedia.
    */
   MediaClass mediaClass;
   /**
    * Wires the list to a click handler that loads the tapped item into the trim dialog and arms
    * its select button.
    */
   private void setAdapter() {
      adapter = new AudioAdapter(this);
      adapter.setOnClickListener((position, mediaClass) -> {
         this.mediaClass = mediaClass;
         // Playback of the previous selection is paused and its player released before a new
         // player is built for this item.
         pauseMediaPlayer();

         if (musicTitle != null){
            musicTitle.setText(mediaClass.mSongsName);
         }
         if (musicDuration != null){
            // mDuration is parsed as whole milliseconds. A non-numeric value would throw
            // NumberFormatException here.
            musicDuration.setText(timerConversion(Integer.parseInt(mediaClass.mDuration)));
         }
         if (rangeSeekBar != null){
            rangeSeekBar.setProgressDescription("0");
         }

         // Range spans the whole track and both thumbs start at its ends, so an untouched dialog
         // cuts the full duration.
         if (rangeSeekBar != null){
            rangeSeekBar.setRange(0, Float.parseFloat(mediaClass.mDuration));
         }
         if (rangeSeekBar != null){
            rangeSeekBar.setValue(0, Float.parseFloat(mediaClass.mDuration));
         }
         startTrim = 0;
         endTrim = Integer.parseInt(mediaClass.mDuration);

         if (mediaPlayer != null) {
            mediaPlayer.release();
         }
         // A fresh player is built for each selection so it holds only this item's data source.
         mediaPlayer = new MediaPlayer();
         // The listener is replaced on every selection and only reacts to user drags. Moving the
         // left thumb seeks the preview to the new start; the right thumb only updates endTrim and
         // its label.
         rangeSeekBar.setOnRangeChangedListener((view, min, max, isFromUser) -> {
            if (isFromUser) {
               mediaPlayer.seekTo((int) (min));
               startTrim = (int) (min);
               endTrim = (int) (max);
               rangeSeekBar.setLeftProgressDescription(timerConversion((int) min));
               rangeSeekBar.setRightProgressDescription(timerConversion((int) max));
            }
         });
         try {
            // Prepares synchronously from the item's path parsed as a Uri. On IOException the
            // stack trace is printed and the player stays unprepared.
            mediaPlayer.setDataSource(this, Uri.parse(mediaClass.mPath));
            mediaPlayer.prepare();
         } catch (IOException e) {
            e.printStackTrace();
         }
         // The dialog is shown after the player is prepared, so play can start at once.
         if (dialog != null){
         dialog.show();}
         // Re-registered per selection so the handler captures this item. It writes into a hidden
         // folder in the cache directory and deletes any earlier file of the same name, so FFmpeg
         // writes a fresh one.
         selectDialog.setOnClickListener(view -> {
            dialog.dismiss();
            String folderPath = getCacheDir() + "/.tempRing";
            File folder = new File(folderPath);
            if (!folder.exists()) {
               folder.mkdirs();
            }
            mediaPlayer.pause();
            String outPath = folderPath + "/" + StorageConfiguration.getName(mediaClass.mSongsName);
            File outputFile = new File(outPath);
            if (outputFile.exists()) {
               outputFile.delete();
            }
            // Bounds lose sub-second precision in the conversion. For example, startTrim 1500
            // becomes "00:00:01".
            trimAudio(mediaClass.mPath, timerConversionFfmpeg(startTrim), timerConversionFfmpeg(endTrim), outputFile.getAbsolutePath());
         });
      });

      recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
      recyclerView.setAdapter(adapter);
   }

   /**
    * Shows a progress dialog, builds the cut command with FFmpegQueryExtension and runs it through
    * CallBackOfQuery. Success or failure dismisses the dialog; cancel is only logged.
    */
   public void trimAudio(String filePath, String startTime, String endTime, String outputPath) {
      ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
      progressDialog.show();

      String[] complexCommand = new FFmpegQueryExtension().cutAudio(filePath,startTime,endTime,outputPath);

      new CallBackOfQuery().callQuery(complexCommand, new FFmpegCallBack() {
         @Override
         public void process(LogMessage logMessage) {
            Log.e(TAG, "process: " + logMessage);
         }

         @Override
         public void statisticsProcess(Statistics statistics) {
            Log.e(TAG, "statisticsProcess: " + statistics);
         }

         @Override
         public void success() {
            progressDialog.dismiss();
            // Records the output where the share row and AudioStream can reach it, then goes
            // straight to the permission check that leads to the option menu.
            currentFile = new File(outputPath);
            currentUri = Uri.fromFile(currentFile);
            AudioStream.getInstance().currentFile = currentFile;
            checkPermission();
         }

         @Override
         public void cancel() {
            Log.e(TAG, "cancel: ");
         }

         @Override
         public void failed() {
            Log.e(TAG, "failed: ");
            // The toast is shown before the progress dialog is dismissed; the user can pick a
            // range and select again.
            Toast.makeText(AudioActivity.this, "Failed! Try Again.", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
         }
      });
   }

   /**
    * Registers a file with MediaStore flagged only as a ringtone, then stores the inserted row's
    * URI and goes to the same permission check as a successful cut.
    */
   private void setMedia(String path) {
      File file = new File(path);
      ContentValues values = new ContentValues();
      values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
      values.put(MediaStore.Audio.Media.TITLE, file.getName());
      values.put(MediaStore.Audio.Media.SIZE, file.length());
      values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
      values.put(MediaStore.MediaColumns.ARTIST, "Alex Sample");
      values.put(MediaStore.Audio.Media.DURATION, 230);

      values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
      values.put(MediaStore.Audio.Media.IS_ALARM, false);
      values.put(MediaStore.Audio.Media.IS_MUSIC, false);

      // getContentUriForPath chooses the audio collection matching the file's storage location.
      Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
      currentUri = AudioActivity.this.getContentResolver().insert(uri, values);

      currentFile = file;
      checkPermission();
   }

   /**
    * Builds the trim dialog once, full-screen over a transparent background. The views it assigns
    * are the ones the adapter click handler fills for each selection.
    */
   private void setupDialog() {
      dialog = new Dialog(this);
      dialog.setContentView(R.layout.dailog_audio_cut);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

      rangeSeekBar = dialog.findViewById(R.id.rangeSeekBar);
      musicTitle = dialog.findViewById(R.id.music_title);
      musicDuration = dialog.findViewById(R.id.music_duration);
      musicDuration.setText("00:00");
      dlPlayPause = dialog.findViewById(R.id.dl_playpause);
      dlCancel = dialog.findViewById(R.id.cancel);
      selectDialog = dialog.findViewById(R.id.selectDialog);

      // Toggles playback. The end-of-range check runs only at the moment play is pressed.
      dlPlayPause.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (mediaPlayer != null) {
               // isPlaying tracks the toggle state of this button; pauseMediaPlayer clears it.
               if (!isPlaying) {
                  mediaPlayer.start();
                  dlPlayPause.setImageResource(R.drawable.ic_pause);
                  isPlaying = true;
                  musicDuration.setText(timerConversion(mediaPlayer.getCurrentPosition()));
                  // If the position is already past the right thumb, playback is paused and
                  // rewound to the left thumb instead of continuing.
                  if (mediaPlayer.getCurrentPosition() > endTrim) {
                     pauseMediaPlayer();
                     mediaPlayer.seekTo(startTrim);
                  }
               } else {
                  isPlaying = false;
                  pauseMediaPlayer();
               }
            }
         }
      });

      // Cancel pauses but keeps the player; it is released on the next selection or in onDestroy.
      dlCancel.setOnClickListener(view -> {
         pauseMediaPlayer();
         if (dialog != null) {
            dialog.dismiss();
         }
      });
   }

   /**
    * Always clears the flag, but only pauses and resets the icon when the player is actually
    * playing.
    */
   private void pauseMediaPlayer() {
      isPlaying = false;
      if (mediaPlayer != null && mediaPlayer.isPlaying()) {
         mediaPlayer.pause();
         if (dlPlayPause != null)
            dlPlayPause.setImageResource(R.drawable.ic_play);
      }
   }

   /**
    * If the app can already write system settings, the menu opens directly. Otherwise, on API 33
    * and above the media, contacts and settings permissions must all report granted, and below
    * that storage, contacts and settings. Any missing one leads to the explanation dialog.
    */
   private void checkPermission() {
      if (Settings.System.canWrite(this)) {
         optionMenu();
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED :
              ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                      && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                      && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
         optionMenu();
      } else {
         openDialogForPermission();
      }
   }

   /**
    * The single positive button first requests the runtime permissions and then opens the
    * write-settings screen. No negative button is added because both of those arguments are null.
    */
   private void openDialogForPermission() {
      showDialog(this,
              getResources().getString(R.string.permission_title),
              getResources().getString(R.string.permission_msg),
              getResources().getString(R.string.permission_positive),
              new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialogInterface, int i) {
                    GrantAllPermissions();
                    permissionForWRITE_SETTINGS();
                 }
              },
              null, null
      );
   }

   /**
    * Request code 101 is matched in onRequestPermissionsResult, which checks the first three
    * results.
    */
   private void GrantAllPermissions() {
      ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{
              Manifest.permission.READ_MEDIA_IMAGES,
              Manifest.permission.READ_MEDIA_VIDEO,
              Manifest.permission.READ_MEDIA_AUDIO,
              Manifest.permission.READ_CONTACTS,
              Manifest.permission.WRITE_CONTACTS
      } : new String[]{
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.READ_CONTACTS,
              Manifest.permission.WRITE_CONTACTS
      }, 101);
   }

   /**
    * The package: URI opens the settings screen for this app only. Request code 404 is handled in
    * onActivityResult.
    */
   public void permissionForWRITE_SETTINGS() {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
         Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
         intent.setData(Uri.parse("package:" + this.getPackageName()));
         startActivityForResult(intent, 404);
      }
   }

   /**
    * Any null title, message or button label is left out of the dialog, and the dialog is shown
    * immediately.
    */
   public static void showDialog(Context context, String title, String message, String positiveButton, DialogInterface.OnClickListener onPClickListener, String negativeButton, DialogInterface.OnClickListener negClick) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      if (title != null) {
         builder.setTitle(title);
      }
      if (message != null) {
         builder.setMessage(message);
      }
      if (positiveButton != null) {
         builder.setPositiveButton(positiveButton, onPClickListener);
      }
      if (negativeButton != null) {
         builder.setNegativeButton(negativeButton, negClick);
      }
      AlertDialog dialog = builder.create();
      dialog.show();
   }

   /**
    * A new menu dialog is built on each call. Rows 5 and 6 are hidden, so four rows are visible.
    */
   private void optionMenu() {
      Dialog dialog = new Dialog(this);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.dialog_lay);
      dialog.show();

      LinearLayout lay1 = dialog.findViewById(R.id.lay1);
      LinearLayout lay2 = dialog.findViewById(R.id.lay2);
      LinearLayout lay3 = dialog.findViewById(R.id.lay3);
      LinearLayout lay4 = dialog.findViewById(R.id.lay4);
      LinearLayout lay5 = dialog.findViewById(R.id.lay5);
      LinearLayout lay6 = dialog.findViewById(R.id.lay6);
      lay5.setVisibility(View.GONE);
      lay6.setVisibility(View.GONE);

      lay1.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Each row passes its own RingtoneManager type to CommonUtilities.setMedia, together
            // with the selected item.
            CommonUtilities.setMedia(RingtoneManager.TYPE_RINGTONE, AudioActivity.this,mediaClass);
            dialog.dismiss();
         }
      });
      lay2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            CommonUtilities.setMedia(RingtoneManager.TYPE_ALARM, AudioActivity.this,mediaClass);
            dialog.dismiss();
         }
      });
      lay3.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            CommonUtilities.setMedia(RingtoneManager.TYPE_NOTIFICATION, AudioActivity.this,mediaClass);
            dialog.dismiss();
         }
      });
      // Opens the contact picker with code 505. The chosen contact is handled in onActivityResult.
      lay4.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, 505);
            dialog.dismiss();
         }
      });
      // Shares the last output through this app's FileProvider authority, granting read access to
      // the receiving app.
      lay5.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialog.dismiss();
            Uri uri = FileProvider.getUriForFile(AudioActivity.this, AudioActivity.this.getPackageName() + ".provider", currentFile);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("audio/mp3");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            Intent chooser = Intent.createChooser(i, CONST.SHARE_AUDIO_TITLE);
            startActivity(chooser);
         }
      });
      lay6.setOnClickListener(view -> {
         dialog.dismiss();
      });
   }

   /**
    * Only request code 101 is handled; any other code falls through the switch.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      switch (requestCode) {
         case 101:
            // Only the first three results are checked: the three media permissions on API 33 and
            // above, or storage and both contacts permissions below that. A refusal, or an
            // interrupted request with no results, shows the explanation dialog again.
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
               permissionForWRITE_SETTINGS();
            } else {
               openDialogForPermission();
            }
            break;
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 505: contact picked for the ringtone, 404: returned from the write-settings screen
      if (requestCode == 505 && resultCode == RESULT_OK && data.getData() != null) {
         // AudioStream's currentFile was set on the last successful cut, so the contact receives
         // that output.
         AudioStream.getInstance().assignRingtoneToContact(this, data.getData());
      } else if (requestCode == 404) {
         if (Settings.System.canWrite(this)) {
            // SetTone runs only if write-settings access was granted on the settings screen.
            new SetTone(this).execute();
         }
      }
   }

   /**
    * Releases the player's native resources; the field is not cleared.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (mediaPlayer != null) {
         mediaPlayer.release();
      }
   }

   /**
    * Pauses the preview when the activity leaves the foreground. isPlaying and the button icon are
    * not changed here.
    */
   @Override
   protected void onPause() {
      super.onPause();
      if (mediaPlayer != null) {
         mediaPlayer.pause();
      }
   }
}
