/*
 * Extends the base audio player with a track info flow that adds a genre, a comment and the
 * track's path to the info dialog. Opening dialog 3 while gettingTrackInfo holds a track calls
 * requestTrackInfo with three callbacks. LookupListener stores an error message and passes a
 * result to applyLookupResult, MetadataListener fills the track fields from the tags, and
 * NoMetadataRunnable fills them from the playlist item alone. Those two reset the fields, copy
 * them into the base dialog fields, set trackInfoReady and show dialog 2; NoInfoRunnable removes
 * dialog 3 and shows a toast instead. The track fields and lookupError are the state these steps
 * share.
 */
package com.ixlerel.dev16586.app793250;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

/**
 * The audio player screen, whose track info also tells a file's genre from its tags and its path,
 * and keeps a message of a failed stream lookup to show in the comment section.
 */
public class Audioplayer_1592507040_efe388c878 extends Audioplayer_1592507035_6797440f57 {

    /**
     * The message of the last lookup's error, when the error is worth showing.
     */
    String lookupError;
    /**
     * Reset to empty strings by resetTrackInfo before each fill; genre, comment and trackPath go
     * to the dialog through onPrepareDialog, the rest through updateTrackViews.
     */
    String trackTitle;
    String album;
    String artist;
    String genre;
    String comment;
    String trackPath;
    /**
     * The track fields above are ready for the info dialog.
     */
    boolean trackInfoReady;

    // Its own data and its own playlist manager.
    {
        // An instance initializer runs right after the superclass constructor returns, so these
        // ids are set before onCreate or any other lifecycle callback.
        playerName = "Audioplayer_1592507040_efe388c878";
        titleId = R.string.Audioplayer_1592507040_efe388c878_activity_title;
        trackFilesId = R.array.Audioplayer_1592507040_efe388c878_track_files;
        trackTitlesId = R.array.Audioplayer_1592507040_efe388c878_track_titles;
        trackDescriptionsId = R.array.Audioplayer_1592507040_efe388c878_track_descriptions;
        trackTypesId = R.array.Audioplayer_1592507040_efe388c878_track_types;
    }

    /**
     * The overrides below each forward to the matching static member of this screen's own playlist
     * manager class.
     */
    @Override
    String playlistManagerPrefix() {
        return Audioplayer_1592507040_efe388c878_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> playlistManagerClass() {
        return Audioplayer_1592507040_efe388c878_PlaylistManager.class;
    }

    @Override
    Intent playlistLoadIntent(String filename) {
        return Audioplayer_1592507040_efe388c878_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1592507040_efe388c878_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1592507040_efe388c878_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    PlaylistStatus playlistStatus() {
        return Audioplayer_1592507040_efe388c878_PlaylistManager.readStatus(this);
    }

    @Override
    boolean isManagerExpanding() {
        return Audioplayer_1592507040_efe388c878_PlaylistManager.isExpanding(this);
    }

    @Override
    boolean isManagerSavingOrExpanding() {
        return Audioplayer_1592507040_efe388c878_PlaylistManager.isSavingOrExpanding(this);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Every showing of dialog 3 with a track in gettingTrackInfo starts a new lookup; without
        // one, the base preparation handles dialog 3.
        final AudioItem item = this.gettingTrackInfo;
        if ((id == 3) && (item != null)) {
            // Cleared so that an error from an earlier lookup is not shown as this track's
            // comment.
            this.lookupError = null;
            this.requestTrackInfo(item, new LookupListener(this, item), new MetadataListener(this, item),
                    new NoMetadataRunnable(this, item));
            // The base class's preparation of dialog 3 is skipped.
            return;
        }
        // The |= only ever raises showingTrackInfo here, and only for dialog 2 once a callback has
        // set trackInfoReady.
        this.showingTrackInfo |= (id == 2) && this.trackInfoReady;
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // These three sections are filled after the base preparation, since updateTrackViews
            // leaves genre, comment and path out of the base fields.
            this.showTrackInfoSection(R.id.genre_heading, R.id.genre_line, R.id.genre_text, this.genre);
            this.showTrackInfoSection(R.id.comment_heading, R.id.comment_line, R.id.comment_text, this.comment);
            this.showTrackInfoSection(R.id.path_heading, R.id.path_line, R.id.path_text, this.trackPath);
        }
    }

    /**
     * The lookup's result step: the result, or the kept message, is shown in the info dialog.
     */
    static void applyLookupResult(Audioplayer_1592507040_efe388c878 player, AudioItem item, LookupResult result) {
        // The reset clears every field first; only then does the comment take lookupError, which
        // is null unless onError stored a message for this lookup.
        resetTrackInfo(player);
        player.comment = player.lookupError;
        player.showLookupResult(item, result, player.lookupError, new NoInfoRunnable(player));
    }

    /**
     * Clears the track fields, so that nothing of an earlier track is shown.
     */
    static void resetTrackInfo(Audioplayer_1592507040_efe388c878 player) {
        player.trackTitle = "";
        player.album = "";
        player.artist = "";
        player.genre = "";
        player.comment = "";
        player.trackPath = "";
        player.trackInfoReady = false;
    }

    /**
     * Hands the track fields to the screen's info dialog, which shows the sections they fill; the
     * path stands in place of a description.
     */
    static void updateTrackViews(Audioplayer_1592507040_efe388c878 player) {
        // The base description is blanked, and the path, shown in its own section, takes its
        // place; year and Shoutcast are blanked because nothing here fills them.
        player.trackInfoTitle = player.trackTitle;
        player.trackInfoArtist = player.artist;
        player.trackInfoAlbum = player.album;
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = "";
    }

    /**
     * The info dialog opens at its top for a new track.
     */
    static void prepareTrackDialog(Audioplayer_1592507040_efe388c878 player) {
        player.trackInfoScrollY = 0;
    }

    static final class LookupListener implements TrackLookup.ResultListener {
        final Audioplayer_1592507040_efe388c878 player;
        final AudioItem item;

        LookupListener(Audioplayer_1592507040_efe388c878 player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

        @Override
        public final void onError(String message, int resultCode) {
            // Codes -3 and -1 are the only ones whose message is kept for the comment; any other
            // code leaves lookupError unchanged.
            if (resultCode == -3 || resultCode == -1)
                player.lookupError = message;
        }

        @Override
        public final void onResult(LookupResult result) {
            Audioplayer_1592507040_efe388c878.applyLookupResult(player, item, result);
        }
    }

    static final class MetadataListener implements TrackInfoListener {
        final Audioplayer_1592507040_efe388c878 player;
        final AudioItem item;

        MetadataListener(Audioplayer_1592507040_efe388c878 player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackMetadata metadata) {
            // Removing dialog 3 closes it, and its next showDialog(3) builds it anew.
            player.removeDialog(3);
            Audioplayer_1592507040_efe388c878.resetTrackInfo(player);
            player.trackTitle = item.title;
            // Null metadata leaves album, artist and genre empty; the title and path still come
            // from the item.
            if (metadata != null) {
                player.album = metadata.album;
                player.artist = metadata.artist;
                player.genre = metadata.genre;
            } else {
                player.album = "";
                player.artist = "";
                player.genre = "";
            }
            player.comment = "";
            // The item's uri is shown as the path, for example the file name of an asset track.
            player.trackPath = item.uri;
            Audioplayer_1592507040_efe388c878.updateTrackViews(player);
            // Must precede showDialog(2), because that call runs onPrepareDialog, which reads this
            // flag.
            player.trackInfoReady = true;
            Audioplayer_1592507040_efe388c878.prepareTrackDialog(player);
            player.showDialog(2);
        }
    }

    static final class NoMetadataRunnable implements Runnable {
        final Audioplayer_1592507040_efe388c878 player;
        final AudioItem item;

        NoMetadataRunnable(Audioplayer_1592507040_efe388c878 player, AudioItem item) {
            this.player = player;
            this.item = item;
        }

        @Override
        public final void run() {
            // Shows the item's title and uri with empty tag fields, the same result as onTrackInfo
            // with null metadata.
            player.removeDialog(3);
            Audioplayer_1592507040_efe388c878.resetTrackInfo(player);
            Audioplayer_1592507040_efe388c878.prepareTrackDialog(player);
            player.trackTitle = item.title;
            player.album = "";
            player.artist = "";
            player.genre = "";
            player.comment = "";
            player.trackPath = item.uri;
            Audioplayer_1592507040_efe388c878.updateTrackViews(player);
            player.trackInfoReady = true;
            player.showDialog(2);
        }
    }

    static final class NoInfoRunnable implements Runnable {
        final Audioplayer_1592507040_efe388c878 player;

        NoInfoRunnable(Audioplayer_1592507040_efe388c878 player) {
            this.player = player;
        }

        @Override
        public final void run() {
            // trackInfoReady is left as it was and dialog 2 is not shown; the toast alone tells
            // that no info was found.
            player.removeDialog(3);
            Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
