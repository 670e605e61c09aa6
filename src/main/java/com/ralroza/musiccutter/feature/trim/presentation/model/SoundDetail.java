/*
 * Parcelable record of one audio item in one of two modes: a MediaStore entry known by mediaId and
 * file path (fromMediaStore true), or an entry wrapping a Uri string with an empty path
 * (fromMediaStore false). getUri chooses between the two and feeds deletion, the delete-permission
 * IntentSender and, when isAtLeastAndroidQ() is true, the metadata query. loadMetadata updates the
 * fields in place from MediaStore, falling back to the file and AudioUtils probes when values are
 * missing or the query throws. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.ralroza.musiccutter.feature.trim.presentation.model;

import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import com.ralroza.musiccutter.shared.presentation.utils.AudioUtils;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;

public class SoundDetail implements Parcelable {

    /**
     * Required by Parcelable; createFromParcel goes through the Parcel constructor, which reads
     * fields in the order writeToParcel writes them.
     */
    public static final Creator<SoundDetail> CREATOR = new Creator<SoundDetail>() {
        @Override
        public SoundDetail createFromParcel(Parcel source) {
            return new SoundDetail(source);
        }

        @Override
        public SoundDetail[] newArray(int size) {
            return new SoundDetail[size];
        }
    };

    /**
     * MediaStore row id; getUri appends it to the audio collection URI for MediaStore entries, and
     * the path-based lookup in loadMetadata can overwrite it.
     */
    public long mediaId;

    public String displayName;

    public String title;

    public String artist;

    /**
     * Filesystem path; empty for Uri-backed entries, which getFile, getRingtoneType and the
     * path-based query all read.
     */
    public String path;

    public long size;

    /**
     * Holds the durationMs value stored by loadMetadata; may be zero or negative before metadata
     * is loaded, which getDuration reports as 0.
     */
    public long duration;

    /**
     * Epoch milliseconds, from DATE_MODIFIED seconds times 1000 or from File.lastModified.
     */
    public long lastModified;

    public long albumId;

    /**
     * Non-null only for entries built from a Uri, or unparcelled from one; getUri ignores it for
     * MediaStore entries.
     */
    public String uriString;

    public boolean fromMediaStore;

    /**
     * Builds a MediaStore entry: uriString stays null and getUri is derived from mediaId.
     */
    public SoundDetail(long mediaId, long albumId, String artist, String title, String displayName,
                       String path, long duration, long size, long lastModified) {
        this.mediaId = mediaId;
        this.albumId = albumId;
        this.artist = artist;
        this.title = title;
        this.displayName = displayName;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.lastModified = lastModified;
        this.uriString = null;
        this.fromMediaStore = true;
    }

    /**
     * Builds a Uri-backed entry: path is empty and getUri parses the stored string back. uri must
     * be non-null, since toString is called on it.
     */
    public SoundDetail(long mediaId, long albumId, String artist, String title, String displayName,
                       Uri uri, long duration, long size, long lastModified) {
        this.mediaId = mediaId;
        this.albumId = albumId;
        this.artist = artist;
        this.title = title;
        this.displayName = displayName;
        this.path = "";
        this.duration = duration;
        this.size = size;
        this.lastModified = lastModified;
        this.uriString = uri.toString();
        this.fromMediaStore = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change must be made in both
     * places.
     */
    public SoundDetail(Parcel in) {
        this.mediaId = in.readLong();
        this.albumId = in.readLong();
        this.artist = in.readString();
        this.title = in.readString();
        this.displayName = in.readString();
        this.path = in.readString();
        this.duration = in.readLong();
        this.size = in.readLong();
        this.lastModified = in.readLong();
        this.uriString = in.readString();
        this.fromMediaStore = in.readByte() != 0;
    }

    /**
     * Deletes the file on disk first and returns false without touching the content resolver if
     * that fails; a missing file is skipped and only the resolver delete runs. The resolver's row
     * count is ignored, so true means the file step passed. Exceptions thrown by the resolver
     * delete, such as a SecurityException, are not caught here.
     */
    public boolean deleteSound(Context context) {
        if (getFile().exists() && !getFile().delete()) {
            return false;
        }
        // Delete media file
        context.getContentResolver().delete(getUri(), null, null);
        return true;
    }

    /**
     * Tries the resolver delete and returns null once it completes. If it throws a
     * RecoverableSecurityException while isAtLeastAndroidQ() is true, returns the IntentSender
     * from the exception's user action so the caller can ask the user to allow the delete. Any
     * other SecurityException is caught and also yields null, so null follows both a completed
     * delete and a refused one.
     */
    public IntentSender getDeleteIntentSender(Context context) {
        try {
            context.getContentResolver().delete(getUri(), null, null);
        } catch (SecurityException securityException) {
            if (AudioUtils.isAtLeastAndroidQ() && securityException instanceof RecoverableSecurityException) {
                RecoverableSecurityException recoverable = (RecoverableSecurityException) securityException;
                return recoverable.getUserAction().getActionIntent().getIntentSender();
            }
        }
        return null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDuration() {
        // Negative stored durations are reported as 0.
        return duration > 0 ? duration : 0;
    }

    /**
     * Returns the text after the last dot of displayName, otherwise of path; for example
     * displayName song.final.mp3 gives mp3. A null displayName, or a dotless displayName with a
     * null path, throws NullPointerException inside the try and falls back to mp4, as does a case
     * where neither has a dot.
     */
    public String getExtension() {
        try {
            if (displayName.contains(".")) {
                return displayName.substring(displayName.lastIndexOf(".") + 1);
            }
            if (path.contains(".")) {
                return path.substring(path.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            //do nothing
        }
        // default
        return "mp4";
    }

    public File getFile() {
        return new File(path);
    }

    public String getMimeType() {
        // MimeTypeMap returns null for an extension it does not know, so this can return null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension());
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    // 2 for the alarms folder, 1 for the ringtones folder, 0 otherwise
    public int getRingtoneType() {
        // Compares string prefixes against the public Alarms and Ringtones directories, checking
        // alarms first.
        File alarmFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
        File ringtoneFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        if (path.startsWith(alarmFolder.getPath())) {
            return 2;
        } else if (path.startsWith(ringtoneFolder.getPath())) {
            return 1;
        }
        return 0;
    }

    public Uri getUri() {
        if (fromMediaStore) {
            // For MediaStore entries, appends mediaId to the external-volume audio collection when
            // isAtLeastAndroidQ() is true, else to EXTERNAL_CONTENT_URI; for example mediaId 42
            // gives that collection URI followed by /42.
            return ContentUris.withAppendedId(AudioUtils.isAtLeastAndroidQ()
                            ? MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mediaId);
        } else {
            // uriString is set here for entries built from a Uri.
            return Uri.parse(uriString);
        }
    }

    public boolean isFromMediaStore() {
        return fromMediaStore;
    }

    /**
     * This and the setters below are how loadMetadata writes the refreshed values.
     */
    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SoundDetail that = (SoundDetail) o;
        return mediaId == that.mediaId
                && albumId == that.albumId
                && duration == that.duration
                && size == that.size
                && lastModified == that.lastModified
                && TextUtils.equals(artist, that.artist)
                && TextUtils.equals(title, that.title)
                && TextUtils.equals(displayName, that.displayName)
                && TextUtils.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(mediaId, albumId, artist, title, displayName, path, duration, size, lastModified);
    }

    @NonNull
    @Override
    public String toString() {
        return "SoundDetail{" +
                "id=" + mediaId +
                ", albumId=" + albumId +
                ", artist='" + artist + '\'' +
                ", title='" + title + '\'' +
                ", displayName='" + displayName + '\'' +
                ", path='" + path + '\'' +
                ", duration='" + duration + '\'' +
                ", size='" + size + '\'' +
                ", lastModified=" + lastModified +
                '}';
    }

    /**
     * Suppresses lint's API-level check for the calls inside the isAtLeastAndroidQ() branch. That
     * branch reads the row behind getUri() and also takes DATA as the new path; the other branch
     * finds the row by path and also takes _ID. A row is applied only when the resolved duration
     * and size are both positive, otherwise fields stay as they were. Any exception goes to a
     * catch that fills size, duration and lastModified, only where still non-positive, from the
     * file at the stored path.
     */
    @SuppressWarnings("NewApi")
    public void loadMetadata(final Context context) {
        if (AudioUtils.isAtLeastAndroidQ()) {
            try (Cursor mCursor = context.getContentResolver().query(getUri(),
                    new String[]{
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.DATE_MODIFIED
                    }, null, null, null)) {
                // A null cursor or an empty result leaves every field unchanged and never reaches
                // the catch.
                if (mCursor != null) {
                    if (mCursor.moveToNext()) {
                        // getColumnIndex returns -1 for a column that is absent, and reading index
                        // -1 throws, which ends in the catch below.
                        int albumIdCol = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                        int artistCol = mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                        int durationCol = mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                        int pathCol = mCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        int sizeCol = mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                        int lastModifiedCol = mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                        final String path = mCursor.getString(pathCol);
                        int durationMs = mCursor.getInt(durationCol);
                        long size = mCursor.getLong(sizeCol);
                        // A null DATA value makes new File(null) throw NullPointerException,
                        // handled by the catch.
                        File file = new File(path);
                        // A non-positive MediaStore size is replaced by the file length when the
                        // file exists.
                        if (size <= 0 && file.exists()) {
                            size = file.length();
                        }
                        // Duration fallback: MediaStore value, then a probe of getUri(), then a
                        // probe of the DATA path.
                        if (durationMs <= 0) {
                            durationMs = AudioUtils.getDurationFromUri(context, getUri());
                            if (durationMs <= 0) {
                                durationMs = AudioUtils.getDurationFromPath(context, path);
                            }
                        }
                        if (durationMs > 0 && size > 0) {
                            // DATE_MODIFIED is in seconds, so 5 becomes 5000 ms; the atZone and
                            // toInstant steps give back the same epoch value.
                            long lastModified = Instant.ofEpochMilli(mCursor.getLong(lastModifiedCol) * 1000)
                                    .atZone(ZoneId.systemDefault())
                                    .toInstant()
                                    .toEpochMilli();
                            if (lastModified <= 0) {
                                // File.lastModified returns 0 when the file is missing, so the
                                // value can stay 0.
                                lastModified = file.lastModified();
                            }
                            setAlbumId(mCursor.getLong(albumIdCol));
                            setArtist(mCursor.getString(artistCol));
                            // Only this branch replaces path, with the DATA value just read.
                            setPath(path);
                            setDuration(durationMs);
                            setSize(size);
                            setLastModified(lastModified);
                        }
                    }
                }
            } catch (Exception e) {
                // Uses the stored path rather than the DATA value read above, and only fills
                // fields that are still non-positive.
                File file = getFile();
                if (size <= 0 && file.exists()) {
                    setSize(file.length());
                }
                if (duration <= 0 && file.exists()) {
                    setDuration(AudioUtils.getDurationFromPath(context, path));
                }
                if (lastModified <= 0 && file.exists()) {
                    setLastModified(file.lastModified());
                }
            }
        } else {
            // Matches rows whose DATA equals the stored path, so the result depends on path being
            // set.
            try (Cursor mCursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.DATE_MODIFIED
                    },
                    MediaStore.Audio.Media.DATA + " = ?",
                    new String[]{path}, null)) {
                if (mCursor != null) {
                    if (mCursor.moveToNext()) {
                        int albumIdCol = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                        int artistCol = mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                        int mediaIdCol = mCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                        int durationCol = mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                        int sizeCol = mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                        int lastModifiedCol = mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                        int durationMs = mCursor.getInt(durationCol);
                        long size = mCursor.getLong(sizeCol);
                        // The file here comes from the stored path, not from the cursor.
                        File file = getFile();
                        if (size <= 0 && file.exists()) {
                            size = file.length();
                        }
                        if (durationMs <= 0) {
                            // getUri() still uses the mediaId held before this query; the row's
                            // _ID is applied only below.
                            durationMs = AudioUtils.getDurationFromUri(context, getUri());
                            if (durationMs <= 0) {
                                durationMs = AudioUtils.getDurationFromPath(context, path);
                            }
                        }
                        if (durationMs > 0 && size > 0) {
                            long lastModified = Instant.ofEpochMilli(mCursor.getLong(lastModifiedCol) * 1000)
                                    .atZone(ZoneId.systemDefault())
                                    .toInstant()
                                    .toEpochMilli();
                            if (lastModified <= 0) {
                                lastModified = file.lastModified();
                            }
                            setAlbumId(mCursor.getLong(albumIdCol));
                            setArtist(mCursor.getString(artistCol));
                            // This branch refreshes mediaId from _ID but leaves path unchanged.
                            setMediaId(mCursor.getLong(mediaIdCol));
                            setDuration(durationMs);
                            setSize(size);
                            setLastModified(lastModified);
                        }
                    }
                }
            } catch (Exception e) {
                // Same fallbacks as the other branch, driven by the stored path.
                File file = getFile();
                if (size <= 0 && file.exists()) {
                    setSize(file.length());
                }
                if (duration <= 0 && file.exists()) {
                    setDuration(AudioUtils.getDurationFromPath(context, path));
                }
                if (lastModified <= 0 && file.exists()) {
                    setLastModified(file.lastModified());
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // 0 means no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly; fromMediaStore goes out as one byte, 1
        // or 0, and is read back with readByte.
        dest.writeLong(this.mediaId);
        dest.writeLong(this.albumId);
        dest.writeString(this.artist);
        dest.writeString(this.title);
        dest.writeString(this.displayName);
        dest.writeString(this.path);
        dest.writeLong(this.duration);
        dest.writeLong(this.size);
        dest.writeLong(this.lastModified);
        dest.writeString(this.uriString);
        dest.writeByte(this.fromMediaStore ? (byte) 1 : (byte) 0);
    }
}
