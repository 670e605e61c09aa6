/*
 * Parcelable description of one track: id, artist, title, file path and duration. It can cross
 * activity boundaries in an intent. It derives media-store content URIs from the id. writeToParcel
 * and the Parcel constructor must keep the same field order. equals and hashCode cover all five
 * fields.
 */
package com.ralroza.musicplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class SoundDetail implements Parcelable {
  /**
   * Android rebuilds instances through this, calling the Parcel constructor.
   */
  public static final Creator<SoundDetail> CREATOR = new Creator<SoundDetail>() {
    @Override
    public SoundDetail createFromParcel(Parcel in) {
      return new SoundDetail(in);
    }

    @Override
    public SoundDetail[] newArray(int size) {
      return new SoundDetail[size];
    }
  };
  /**
   * MusicPlayer treats -1 as "play from path"; any other value is used in the content URIs below.
   */
  public int id;
  public String artist;
  public String title;
  public String path;
  /**
   * MusicPlayer uses this as the progress maximum in milliseconds, cast to int.
   */
  public long duration;

  public SoundDetail(int id, String artist, String title, String path, long duration) {
    this.id = id;
    this.artist = artist;
    this.title = title;
    this.path = path;
    this.duration = duration;
  }

  public String getArtist() {
    return artist;
  }

  public String getCoverUri() {
    return "content://media/external/audio/media/" + id + "/albumart";
  }

  public long getDuration() {
    return duration;
  }

  public int getId() {
    return id;
  }

  public String getPath() {
    return path;
  }

  public String getTitle() {
    return title;
  }

  public String getUri() {
    return "content://media/external/audio/media/" + id;
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags.
    return 0;
  }

  @Override
  public int hashCode() {
    int result = id;
    // A null field contributes 0; each step multiplies the running result by 31 before adding.
    result = 31 * result + (artist != null ? artist.hashCode() : 0);
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + (path != null ? path.hashCode() : 0);
    // Folds the high 32 bits into the low ones; for example, 5000 has zero high bits and
    // contributes 5000.
    result = 31 * result + (int) (duration ^ (duration >>> 32));
    return result;
  }

  @NonNull
  @Override
  public String toString() {
    return "SoundDetail{"
        + "id="
        + id
        + ", artist='"
        + artist
        + '\''
        + ", title='"
        + title
        + '\''
        + ", path='"
        + path
        + '\''
        + ", duration="
        + duration
        + '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the Parcel constructor, or fields would be read into the wrong
    // members.
    dest.writeInt(id);
    dest.writeString(artist);
    dest.writeString(title);
    dest.writeString(path);
    dest.writeLong(duration);
  }

  public SoundDetail(Parcel in) {
    this.id = in.readInt();
    this.artist = in.readString();
    this.title = in.readString();
    this.path = in.readString();
    this.duration = in.readLong();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // An exact class match is required, so a subclass instance never equals a SoundDetail.
    if (o == null || SoundDetail.class != o.getClass()) return false;

    SoundDetail that = (SoundDetail) o;

    if (id != that.id) return false;
    if (duration != that.duration) return false;
    // Null-safe comparison: two null artists are equal, while null against non-null is not.
    if (artist != null ? !artist.equals(that.artist) : that.artist != null) return false;
    if (title != null ? !title.equals(that.title) : that.title != null) return false;
    return path != null ? path.equals(that.path) : that.path == null;
  }
}
