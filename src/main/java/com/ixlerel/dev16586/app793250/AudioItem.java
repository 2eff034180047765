package com.ixlerel.dev16586.app793250;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One track of a playlist. Parcelable, so the player keeps it in its saved state and hands it to
 * SetRingtoneService.
 */
public class AudioItem implements Parcelable {

    /**
     * The track types named in the *_track_types arrays, in lower case there.
     */
    public enum Type {
        /** A file in assets/, under the playlist's asset folder. */
        ASSET,
        /** A remote file. */
        URL,
        /** A live stream. */
        STREAM,
        /** The URL of an .m3u file whose entries become tracks when the list is expanded. */
        PLAYLIST;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        static Type of(String name) {
            return valueOf(name.toUpperCase(Locale.US));
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", Type.ASSET);

    public String title;
    public String description;
    public String uri;
    public String artist;
    public String album;
    public String year;
    public Type type;

    public AudioItem(String title, String description, String uri, Type type) {
        this.title = title;
        this.description = description;
        this.uri = uri;
        this.type = type;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    /**
     * An asset's path in assets/: "folder/uri", or the uri alone when there is no folder.
     */
    public String getAssetPath(String assetFolder) {
        return ((assetFolder != null) && (assetFolder.length() > 0)) ? assetFolder + "/" + uri : uri;
    }

    /**
     * A remote file can be downloaded; a live stream has no end to download.
     */
    public boolean isDownloadable() {
        return type == Type.URL;
    }

    /**
     * Only a remote track has an address that means something to someone else.
     */
    public boolean isShareable() {
        return type != Type.ASSET;
    }

    /**
     * The same track: same address, type and title.
     */
    public boolean matches(AudioItem other) {
        return (other != null) && (type == other.type) && equal(uri, other.uri) && equal(title, other.title);
    }

    public static boolean isSame(AudioItem a, AudioItem b) {
        return (a == b) || ((a != null) && a.matches(b));
    }

    private static boolean equal(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(uri);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        dest.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.type = Type.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
