/*
 * Reads audio metadata from content URIs and file paths and turns it into SoundDetail values, with
 * small helpers for save directories, API level checks and sharing. getSoundDetail queries the
 * content resolver, dropping columns the provider rejects, then fills any missing size, duration
 * or modified time from the file on disk and from the two duration helpers. Each duration helper
 * tries MediaMetadataRetriever first and falls back to MediaPlayer, returning 0 when both fail. No
 * state is kept between calls.
 */
package com.ralroza.musiccutter.shared.presentation.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralroza.musiccutter.R;
import com.ralroza.musiccutter.feature.trim.presentation.model.SoundDetail;
import com.telriro.premiumhelper.PremiumHelper;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;

public class AudioUtils {
  /**
   * Returns milliseconds; a missing duration tag makes parseInt throw, which sends control to the
   * MediaPlayer fallback instead of the retriever result.
   */
  public static int getDurationFromUri(Context context, Uri uri) {
    int duration = 0;

    try {
      var metaDataSource = new MediaMetadataRetriever();
      try {
        metaDataSource.setDataSource(context, uri);

        String duration_str = metaDataSource.extractMetadata(
            MediaMetadataRetriever.METADATA_KEY_DURATION);
        duration = Integer.parseInt(duration_str);
      } finally {
        // Runs before the catch below, so the retriever is released even when reading or parsing
        // fails.
        metaDataSource.release();
      }
    } catch (Exception e) {
      try {
        // create returns null when the source cannot be prepared, leaving the result at 0.
        var mp = MediaPlayer.create(context, uri);

        if (mp != null) {
          duration = mp.getDuration();
          mp.release();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return duration;
  }

  public static int getDurationFromPath(Context context, String path) {
    int duration = 0;

    try {
      var metaDataSource = new MediaMetadataRetriever();
      try {
        metaDataSource.setDataSource(path);

        var duration_str = metaDataSource.extractMetadata(
            MediaMetadataRetriever.METADATA_KEY_DURATION);
        duration = Integer.parseInt(duration_str);
      } finally {
        metaDataSource.release();
      }
    } catch (Exception e) {
      try {
        var mp = MediaPlayer.create(context, Uri.parse("file://" + path));

        if (mp != null) {
          duration = mp.getDuration();
          mp.release();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return duration;
  }

  /**
   * Mode 1 gives "Ringtones/<package>/", mode 2 "Alarms/<package>/", and any other value
   * "Music/<package>/"; the path is relative and ends with a slash.
   */
  public static String getSoundDirectory(Context context, int selectedMode) {
    return switch (selectedMode) {
      case 1 -> Environment.DIRECTORY_RINGTONES + "/" + context.getPackageName() + "/";
      case 2 -> Environment.DIRECTORY_ALARMS + "/" + context.getPackageName() + "/";
      default -> Environment.DIRECTORY_MUSIC + "/" + context.getPackageName() + "/";
    };
  }

  /**
   * Returns null when the query yields no cursor, no rows, or throws; only the first row is read.
   */
  public static SoundDetail getSoundDetail(Context context, Uri uri) {
    Cursor cursor = null;
    try {
      var mContentResolver = context.getContentResolver();
      var projection = new ArrayList<String>(Arrays.asList(
          MediaStore.Audio.Media._ID,
          MediaStore.Audio.Media.ALBUM_ID,
          MediaStore.Audio.Media.ARTIST,
          MediaStore.Audio.Media.TITLE,
          MediaStore.Audio.Media.DISPLAY_NAME,
          MediaStore.Audio.Media.DATA,
          MediaStore.Audio.Media.DURATION,
          MediaStore.Audio.Media.SIZE,
          MediaStore.Audio.Media.DATE_MODIFIED
      ));
      // Retry the query, dropping each column the provider reports as invalid
      while (cursor == null) {
        try {
          cursor = mContentResolver.query(uri, projection.toArray(new String[0]), null, null, null);
          // A provider that returns null ends the retries, and the method returns null.
          if (cursor == null) {
            break;
          }
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
          var msg = e.getMessage();
          // Only "Invalid column" errors with columns left are retried; any other
          // IllegalArgumentException ends the loop with no cursor.
          if (msg != null && msg.contains("Invalid column") && !projection.isEmpty()) {
            // Skips the 14-character marker plus one space and keeps the name up to the next
            // non-word character, so "Invalid column foo (bar)" leaves "foo". A name that is not in
            // the projection ends the loop instead of repeating the same query.
            var invalidColumn = msg.substring(msg.indexOf("Invalid column") + 15).split("\\W", 2)[0];
            if (!projection.remove(invalidColumn)) {
              break;
            }
          } else {
            break;
          }
        }
      }
      if (cursor != null && cursor.moveToFirst()) {
        // Each column dropped from the projection falls back to 0 for numbers or "Unknown" for
        // text.
        long id = cursor.getColumnIndex(MediaStore.Audio.Media._ID) > -1
            ? cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
            : 0L;
        long albumId = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) > -1
            ? cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
            : 0L;
        var artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST) > -1
            ? cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
            : "Unknown";
        var title = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE) > -1
            ? cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
            : "Unknown";
        var name = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME) > -1
            ? cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))
            : "Unknown";
        // A path column decides whether the result holds a file path or the original URI.
        boolean hasData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA) > -1;
        var data = hasData ? cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)) : "";
        long duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION) > -1
            ? cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
            : 0L;
        long size = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE) > -1
            ? cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))
            : 0L;
        long modifiedTime;
        if (hasData) {
          var file = new File(data);
          // The file length is used only when the provider reports no positive size.
          if (size <= 0 && file.exists()) {
            size = file.length();
          }
          if (duration <= 0) {
            // Tries the URI first, then the path, so a URI the retriever cannot open can still be
            // measured from the file.
            duration = getDurationFromUri(context, uri);
            if (duration <= 0) {
              duration = getDurationFromPath(context, data);
            }
          }
          // DATE_MODIFIED is in seconds, so 1000 becomes 1,000,000 ms; if that column was dropped,
          // getColumnIndex gives -1 and the read throws, ending in null.
          modifiedTime = Instant.ofEpochMilli(
              cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000)
              .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
          if (modifiedTime <= 0) {
            // lastModified gives 0 when the file does not exist.
            modifiedTime = file.lastModified();
          }
        } else {
          // Without a path there is no file to ask, so the time stays 0.
          modifiedTime = 0L;
        }
        cursor.close();
        if (hasData) {
          // Artist and title fall back to "Unknown" when empty, but the display name is passed as
          // read.
          return new SoundDetail(
              id, albumId,
              TextUtils.isEmpty(artist) ? "Unknown" : artist,
              TextUtils.isEmpty(title) ? "Unknown" : title,
              name,
              data, duration, size, modifiedTime
          );
        } else {
          // Builds the detail from the URI in place of a file path.
          return new SoundDetail(
              id, albumId,
              TextUtils.isEmpty(artist) ? "Unknown" : artist,
              TextUtils.isEmpty(title) ? "Unknown" : title,
              name,
              uri, duration, size, modifiedTime
          );
        }
      }
    } catch (Exception e) {
      // The error is only logged, and the method returns null.
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Q is API level 29.
   */
  public static boolean isAtLeastAndroidQ() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }

  /**
   * R is API level 30.
   */
  public static boolean isAtLeastAndroidR() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
  }

  /**
   * Sends the sound's URI as a stream with its MIME type through a chooser; the share is tracked
   * as soon as the chooser starts, whether or not a target is picked.
   */
  public static void shareSound(Context context, SoundDetail sound) {
    var shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_STREAM, sound.getUri());
    shareIntent.setType(sound.getMimeType());
    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
    PremiumHelper.trackShareAction();
  }
}
