/*
 * Runs AudioActivity under Robolectric against a TableProvider registered as MediaStore. A real 5
 * s sine-tone MP3 is made in a temporary folder with the machine's ffmpeg, so ffmpeg and ffprobe
 * must be on the PATH. Helpers launch the activity and wait for the background query to fill the
 * list, tap a row to open the cut dialog, move the seek bar thumbs by touch, and press cut and
 * wait until the progress dialog is replaced. The tests then check the dialogs and player state,
 * the cut's length through ffprobe, and the default tones and contact ringtone stored in the
 * providers.
 */
package com.zalvidex.nadaderingwakeren.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.nadaderingwakeren.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

   /**
    * The rule makes a new folder for each test and deletes it afterwards, together with the
    * generated song and any broken file.
    */
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private TableProvider media;
   private String song;

   @Before
   public void setUp() throws Exception {
      // Registers the table under the media authority, so the activity's MediaStore queries and
      // inserts land in this provider.
      media = Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
      song = new File(folder.getRoot(), "song.mp3").getPath();
      // lavfi's sine source makes 5 s of tone, and the .mp3 ending picks the output format. "-v
      // error" keeps the output, and so any failure message from run, down to real errors.
      run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=5", song);
      addSong("Song A", song);
   }

   private static String run(String... command) throws Exception {
      // stderr is merged into stdout, and all output is read before waitFor, so the process cannot
      // stall on a full pipe.
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      String out = new String(process.getInputStream().readAllBytes()).trim();
      // A non-zero exit fails the test with the tool's output as the message. The trimmed text is
      // returned for ffprobe's reading.
      assertEquals(out, 0, process.waitFor());
      return out;
   }

   /** Enters a 5 s song in MediaStore and tells MediaPlayer its length, as a device would know it. */
   private void addSong(String title, String path) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.Audio.Media.TITLE, title);
      values.put(MediaStore.Audio.Media.DATA, path);
      values.put(MediaStore.Audio.Media.DURATION, 5000);
      media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
      // MediaInfo(5000, 0) gives a 5000 ms length, matching the DURATION column, and no
      // preparation delay, so the shadow player can prepare this path.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
   }

   private static void idle() {
      // Runs only the main-looper tasks queued so far, such as posted AsyncTask results and ffmpeg
      // callbacks.
      shadowOf(Looper.getMainLooper()).idle();
   }

   private static void waitFor(BooleanSupplier condition) throws InterruptedException {
      // Polls at most 3000 times, 10 ms apart, about 30 s in all, and idles each round so results
      // posted from background threads are delivered.
      for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
         Thread.sleep(10);
         idle();
      }
      // Checks once more after the loop, so the test fails if the condition never held.
      assertTrue(condition.getAsBoolean());
   }

   private static void setCanWrite(boolean allowed) {
      Application app = RuntimeEnvironment.getApplication();
      // Sets the WRITE_SETTINGS app op for this app's uid and package; MODE_ERRORED denies it.
      shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(),
              app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
   }

   private static RecyclerView list(Activity activity) {
      return activity.findViewById(R.id.recyclerView);
   }

   private static AudioActivity launch() throws InterruptedException {
      // setup() takes the activity through create, start and resume, but the list fills from a
      // background query, hence the wait for at least one row.
      AudioActivity activity = Robolectric.buildActivity(AudioActivity.class).setup().get();
      waitFor(() -> list(activity).getAdapter().getItemCount() > 0);
      return activity;
   }

   /** Taps the row and returns the cut dialog. */
   private static Dialog select(AudioActivity activity, int position) {
      list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
      idle();
      return ShadowDialog.getLatestDialog();
   }

   private static MediaPlayer player(AudioActivity activity) {
      // Reads the activity's private field by name through reflection, so renaming that field
      // breaks these tests.
      return ReflectionHelpers.getField(activity, "mediaPlayer");
   }

   /** Presses the seek bar at a fraction of its width, which moves the nearer thumb. */
   private static void drag(Dialog dialog, float fraction) {
      View bar = dialog.findViewById(R.id.rangeSeekBar);
      // obtain's arguments are down time, event time, action, x, y and meta state. A single
      // ACTION_DOWN is enough because RangeSeekBar treats it like a move.
      bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, 1, 0));
      idle();
   }

   private static void click(Dialog dialog, int id) {
      dialog.findViewById(id).performClick();
      idle();
   }

   /** Sets the bounds to 1 s and 3 s, presses cut and waits until ffmpeg is done. */
   private static File cut(AudioActivity activity) throws InterruptedException {
      Dialog dialog = select(activity, 0);
      // The right bound must be set first. From the end positions, 0.6 of the width lies nearer
      // the right thumb (0.4 away against 0.6). 0.2 then lies nearer the left thumb at 0 (0.2 away
      // against 0.4).
      drag(dialog, 0.6f);
      drag(dialog, 0.2f);
      dialog.findViewById(R.id.selectDialog).performClick();
      // The progress dialog must be showing at once, before ffmpeg has finished.
      assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
      waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
      // The expected path is the cache's .tempRing folder plus the cleaned name: "Song A" has its
      // space replaced by '_' and gains .mp3, which gives Song_A.mp3.
      return new File(activity.getCacheDir(), ".tempRing/Song_A.mp3");
   }

   private static String pathOf(Activity activity, String uri) {
      // A null Uri gives null, so an unset default tone or contact ringtone compares equal to
      // null.
      if (uri == null) {
         return null;
      }
      // TableProvider finds the row by the Uri's trailing id, and DATA holds that row's file path.
      try (Cursor cursor = activity.getContentResolver().query(Uri.parse(uri), new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
         cursor.moveToFirst();
         return cursor.getString(0);
      }
   }

   private static String defaultTone(Activity activity, int type) {
      // Reads the default tone for the type and resolves it to a file path, so tests compare it
      // with the cut file's path.
      Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
      return pathOf(activity, uri == null ? null : uri.toString());
   }

   @Test
   public void launchListsAudioAndHidesSpinner() throws Exception {
      AudioActivity activity = Robolectric.buildActivity(AudioActivity.class).setup().get();
      View wait = activity.findViewById(R.id.wait);
      // The spinner must still show right after setup, because the background query has not yet
      // delivered its result.
      assertEquals(View.VISIBLE, wait.getVisibility());
      assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
      waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
      // Advances the main looper's clock 500 ms before the check, so a hide posted with a delay of
      // up to that long still counts.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      assertEquals(View.GONE, wait.getVisibility());
      assertEquals("Song A", ((TextView) list(activity).getChildAt(0)).getText().toString());
   }

   @Test
   public void refreshListsAudioAddedAfterLaunch() throws Exception {
      AudioActivity activity = launch();
      // Song B's path is no real file; only the row count is checked, so it need not exist.
      addSong("Song B", "/music/b.mp3");
      activity.findViewById(R.id.refresh).performClick();
      waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
   }

   @Test
   public void backFinishes() throws Exception {
      AudioActivity activity = launch();
      activity.findViewById(R.id.back_bt).performClick();
      assertTrue(activity.isFinishing());
   }

   @Test
   public void selectOpensDialogWithPreparedPlayer() throws Exception {
      AudioActivity activity = launch();
      Dialog dialog = select(activity, 0);
      assertTrue(dialog.isShowing());
      assertEquals("Song A", ((TextView) dialog.findViewById(R.id.music_title)).getText().toString());
      ShadowMediaPlayer player = shadowOf(player(activity));
      assertEquals(DataSource.toDataSource(song), player.getDataSource());
      assertEquals(ShadowMediaPlayer.State.PREPARED, player.getState());
      select(activity, 0);
      // Selecting again must release the player fetched earlier, so that same object ends in the
      // END state.
      assertEquals(ShadowMediaPlayer.State.END, player.getState());
   }

   @Test
   public void previewTogglesAndRewindsPastEndBound() throws Exception {
      AudioActivity activity = launch();
      Dialog dialog = select(activity, 0);
      ImageView playPause = dialog.findViewById(R.id.dl_playpause);
      MediaPlayer player = player(activity);
      click(dialog, R.id.dl_playpause);
      assertTrue(player.isPlaying());
      assertEquals(R.drawable.ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
      click(dialog, R.id.dl_playpause);
      assertFalse(player.isPlaying());
      assertEquals(R.drawable.ic_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());

      drag(dialog, 0.6f);
      drag(dialog, 0.2f);
      // After the drags, the player is expected to sit at the 1000 ms left bound.
      assertEquals(1000, player.getCurrentPosition());
      click(dialog, R.id.dl_playpause);
      // Playing from 1000 ms for 2500 ms reaches 3500 ms, past the 3000 ms right bound.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
      click(dialog, R.id.dl_playpause);
      click(dialog, R.id.dl_playpause);
      // The two further clicks must leave the player paused and back at the 1000 ms start bound.
      assertFalse(player.isPlaying());
      assertEquals(1000, player.getCurrentPosition());
   }

   @Test
   public void timesAreShownAsMinutesAndSeconds() throws Exception {
      AudioActivity activity = launch();
      // 65000 ms is 1 min 5 s, giving "01:05"; 3725000 ms is 1 h 2 min 5 s, giving "01:02:05".
      assertEquals("01:05", activity.timerConversion(65000));
      assertEquals("01:02:05", activity.timerConversion(3725000));
      assertEquals("01:02:05", activity.timerConversionFfmpeg(3725000));
   }

   @Test
   public void cancelPausesAndCloses() throws Exception {
      AudioActivity activity = launch();
      Dialog dialog = select(activity, 0);
      click(dialog, R.id.dl_playpause);
      click(dialog, R.id.cancel);
      assertFalse(player(activity).isPlaying());
      assertFalse(dialog.isShowing());
   }

   @Test
   public void cutWritesTheChosenSpan() throws Exception {
      File out = cut(launch());
      assertTrue(ShadowDialog.getLatestDialog().isShowing());
      String length = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getPath());
      // ffprobe prints the container's duration in seconds; 3 s minus 1 s gives 2.0, checked with
      // a tolerance of 0.1 s.
      assertEquals(2.0, Double.parseDouble(length), 0.1);
   }

   @Test
   public void cutOfUnreadableFileFails() throws Exception {
      File broken = folder.newFile("broken.mp3");
      Files.writeString(broken.toPath(), "not audio");
      addSong("Broken", broken.getPath());
      AudioActivity activity = launch();
      // TableProvider ignores the sort order, so Broken, inserted after Song A, is at position 1.
      // It is cut without any drag, and ffmpeg's failure must bring the toast.
      click(select(activity, 1), R.id.selectDialog);
      waitFor(() -> "Failed! Try Again.".equals(ShadowToast.getTextOfLatestToast()));
   }

   @Test
   public void optionMenuWithWriteSettingsShowsFourRows() throws Exception {
      // Write-settings access is not denied here, so the dialog after the cut must show the first
      // four rows and hide the last two.
      cut(launch());
      Dialog menu = ShadowDialog.getLatestDialog();
      for (int id : new int[]{R.id.lay1, R.id.lay2, R.id.lay3, R.id.lay4}) {
         assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
      }
      assertEquals(View.GONE, menu.findViewById(R.id.lay5).getVisibility());
      assertEquals(View.GONE, menu.findViewById(R.id.lay6).getVisibility());
   }

   @Test
   public void permissionFlowEndsWithCutAsRingtone() throws Exception {
      setCanWrite(false);
      AudioActivity activity = launch();
      File out = cut(activity);
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals(activity.getString(R.string.permission_title),
              ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
      assertEquals(activity.getString(R.string.permission_msg),
              ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
      assertEquals(activity.getString(R.string.permission_positive), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
      // Pressing the positive button is expected to do two things: request runtime permissions
      // with code 101, and open the write-settings screen for this package with code 404.
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      idle();

      ShadowActivity shadow = shadowOf(activity);
      ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
      assertEquals(101, request.requestCode);
      ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
      assertEquals(404, settings.requestCode);
      assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
      assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

      // First an empty result, then one with every permission denied (-1 is PERMISSION_DENIED).
      // After the second result a new dialog must be showing.
      activity.onRequestPermissionsResult(101, new String[0], new int[0]);
      activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{-1, -1, -1});
      idle();
      assertNotSame(dialog, ShadowDialog.getLatestDialog());
      assertTrue(ShadowDialog.getLatestDialog().isShowing());

      setCanWrite(true);
      // With the app op now allowed, returning from the settings screen must make the cut the
      // default ringtone.
      shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
      waitFor(() -> out.getPath().equals(defaultTone(activity, RingtoneManager.TYPE_RINGTONE)));
   }

   @Test
   public void rowsSetEachTypeOfDefaultTone() throws Exception {
      AudioActivity activity = launch();
      int[] rows = {R.id.lay1, R.id.lay2, R.id.lay3};
      int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
      for (int i = 0; i < 3; i++) {
         // Each pass cuts the same song to the same path. So types set in earlier passes still
         // show that path, types not yet set stay null, and the rows run ringtone, alarm,
         // notification.
         String out = cut(activity).getPath();
         click(ShadowDialog.getLatestDialog(), rows[i]);
         for (int j = 0; j < 3; j++) {
            assertEquals(j <= i ? out : null, defaultTone(activity, types[j]));
         }
      }
   }

   @Test
   public void contactRowSetsPickedContactsRingtone() throws Exception {
      // A second TableProvider serves Contacts; its single empty row gets id 1.
      TableProvider contacts = Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
      Uri contact = contacts.insert(ContactsContract.Contacts.CONTENT_URI, new ContentValues());
      AudioActivity activity = launch();
      ShadowActivity shadow = shadowOf(activity);
      // A cancelled pick must leave CUSTOM_RINGTONE null. A successful pick with the contact's Uri
      // must make it point at the MediaStore row of the cut.
      for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
         File out = cut(activity);
         click(ShadowDialog.getLatestDialog(), R.id.lay4);
         ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
         assertEquals(505, picker.requestCode);
         assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
         shadow.receiveResult(picker.intent, result, result == Activity.RESULT_OK ? new Intent().setData(contact) : null);
         try (Cursor cursor = contacts.query(contact, new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(result == Activity.RESULT_OK ? out.getPath() : null, pathOf(activity, cursor.getString(0)));
         }
      }
   }
}
