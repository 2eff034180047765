/*
 * Extends the base audio player with a track info flow that adds a genre and a comment to the info
 * dialog. Opening dialog 3 while gettingTrackInfo holds a track starts requestTrackInfo with three
 * callbacks. LookupListener keeps an error message and passes a result to applyLookupResult,
 * MetadataListener fills the info fields from the track's tags, and NoMetadataRunnable fills them
 * from the playlist item alone. The last two reset the fields, copy them into the base dialog
 * fields with updateTrackViews, set showTrackInfo and show dialog 2, while NoInfoRunnable only
 * removes dialog 3 and shows a toast. The info fields and trackLookupError are state shared by
 * these steps.
 */
package com.ixlerel.dev16586.app793250;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

/**
 * The audio player screen, whose track info also tells a file's genre from its tags, and keeps a
 * message of a failed stream lookup to show in the comment section.
 */
public class Audioplayer_1592507038_13910380d7 extends Audioplayer_1592507035_6797440f57 {

    /**
     * The message of the last lookup's error, when the error is worth showing.
     */
    String trackLookupError;
    /**
     * Each is set to an empty string by resetTrackInfo before it is filled; genre and comment
     * reach the dialog through onPrepareDialog, the others through updateTrackViews.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    /**
     * The info fields above are ready for the info dialog.
     */
    boolean showTrackInfo;

    // Its own data and its own playlist manager.
    {
        // An instance initializer runs once the superclass constructor has returned, so these ids
        // are in place before any lifecycle callback such as onCreate.
        playerName = "Audioplayer_1592507038_13910380d7";
        titleId = R.string.Audioplayer_1592507038_13910380d7_activity_title;
        trackFilesId = R.array.Audioplayer_1592507038_13910380d7_track_files;
        trackTitlesId = R.array.Audioplayer_1592507038_13910380d7_track_titles;
        trackDescriptionsId = R.array.Audioplayer_1592507038_13910380d7_track_descriptions;
        trackTypesId = R.array.Audioplayer_1592507038_13910380d7_track_types;
    }

    /**
     * Each override below forwards to the matching static member of this screen's own playlist
     * manager class.
     */
    @Override
    String playlistManagerPrefix() {
        return Audioplayer_1592507038_13910380d7_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> playlistManagerClass() {
        return Audioplayer_1592507038_13910380d7_PlaylistManager.class;
    }

    @Override
    Intent playlistLoadIntent(String filename) {
        return Audioplayer_1592507038_13910380d7_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1592507038_13910380d7_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1592507038_13910380d7_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    PlaylistStatus playlistStatus() {
        return Audioplayer_1592507038_13910380d7_PlaylistManager.readStatus(this);
    }

    @Override
    boolean isManagerExpanding() {
        return Audioplayer_1592507038_13910380d7_PlaylistManager.isExpanding(this);
    }

    @Override
    boolean isManagerSavingOrExpanding() {
        return Audioplayer_1592507038_13910380d7_PlaylistManager.isSavingOrExpanding(this);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // onPrepareDialog runs before every display, so each opening of dialog 3 starts a new
        // lookup; with no track in gettingTrackInfo, dialog 3 gets the base preparation instead.
        final AudioItem item = this.gettingTrackInfo;
        if ((id == 3) && (item != null)) {
            // Cleared first, so an error kept from an earlier lookup cannot appear in this track's
            // comment.
            this.trackLookupError = null;
            this.requestTrackInfo(item, new LookupListener(this, item), new MetadataListener(this, item),
                    new NoMetadataRunnable(this, item));
            // Returning here skips the base class's preparation of dialog 3.
            return;
        }
        // With |= the flag is never cleared here; this line can only raise it, for dialog 2 once a
        // callback has set showTrackInfo.
        this.showingTrackInfo |= (id == 2) && this.showTrackInfo;
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Genre and comment are filled after the base preparation, because updateTrackViews
            // does not copy them into the base fields.
            this.showTrackInfoSection(R.id.genre_heading, R.id.genre_line, R.id.genre_text, this.infoGenre);
            this.showTrackInfoSection(R.id.comment_heading, R.id.comment_line, R.id.comment_text, this.infoComment);
        }
    }

    /**
     * The lookup's result step: the result, or the kept message, is shown in the info dialog.
     */
    static void applyLookupResult(Audioplayer_1592507038_13910380d7 owner, AudioItem audioItem, LookupResult result) {
        // The reset comes first so the comment can then take the kept error, which is null unless
        // onError stored a message during this lookup.
        resetTrackInfo(owner);
        owner.infoComment = owner.trackLookupError;
        owner.showLookupResult(audioItem, result, owner.trackLookupError, new NoInfoRunnable(owner));
    }

    /**
     * Clears the info fields, so that nothing of an earlier track is shown.
     */
    static void resetTrackInfo(Audioplayer_1592507038_13910380d7 owner) {
        owner.infoTitle = "";
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = "";
        owner.showTrackInfo = false;
    }

    /**
     * Hands the info fields to the screen's info dialog, which shows the sections they fill.
     */
    static void updateTrackViews(Audioplayer_1592507038_13910380d7 owner) {
        // Year and Shoutcast are blanked because no callback here fills them.
        owner.trackInfoTitle = owner.infoTitle;
        owner.trackInfoArtist = owner.infoArtist;
        owner.trackInfoAlbum = owner.infoAlbum;
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = owner.infoDescription;
    }

    /**
     * The info dialog opens at its top for a new track.
     */
    static void prepareTrackDialog(Audioplayer_1592507038_13910380d7 owner) {
        owner.trackInfoScrollY = 0;
    }

    static final class LookupListener implements TrackLookup.ResultListener {
        final Audioplayer_1592507038_13910380d7 owner;
        final AudioItem audioItem;

        LookupListener(final Audioplayer_1592507038_13910380d7 owner, final AudioItem audioItem) {
            this.owner = owner;
            this.audioItem = audioItem;
        }

        @Override
        public final void onResult(final LookupResult trackInfo) {
            Audioplayer_1592507038_13910380d7.applyLookupResult(owner, audioItem, trackInfo);
        }

        @Override
        public final void onError(String message, int errorCode) {
            // Only codes -3 and -1 keep the message, which applyLookupResult later puts in the
            // comment; any other code leaves trackLookupError as it was.
            if (errorCode == -3 || errorCode == -1) owner.trackLookupError = message;
        }
    }

    static final class MetadataListener implements TrackInfoListener {
        final Audioplayer_1592507038_13910380d7 owner;
        final AudioItem audioItem;

        MetadataListener(final Audioplayer_1592507038_13910380d7 owner, final AudioItem audioItem) {
            this.owner = owner;
            this.audioItem = audioItem;
        }

        @Override
        public final void onTrackInfo(final TrackMetadata trackMetadata) {
            // Removing dialog 3 closes it and makes its next showDialog(3) build it again.
            owner.removeDialog(3);

            Audioplayer_1592507038_13910380d7.resetTrackInfo(owner);

            owner.infoTitle = audioItem.title;

            // With null metadata the tag fields stay empty, and only the item's own title and
            // description are shown.
            if (trackMetadata != null) {
                owner.infoArtist = trackMetadata.artist;
                owner.infoAlbum = trackMetadata.album;
                owner.infoGenre = trackMetadata.genre;
            } else {
                owner.infoArtist = "";
                owner.infoAlbum = "";
                owner.infoGenre = "";
            }

            owner.infoComment = "";
            owner.infoDescription = audioItem.description;

            Audioplayer_1592507038_13910380d7.updateTrackViews(owner);

            // Set before showDialog(2), because that call runs onPrepareDialog, which reads the
            // flag to set showingTrackInfo.
            owner.showTrackInfo = true;

            Audioplayer_1592507038_13910380d7.prepareTrackDialog(owner);

            owner.showDialog(2);
        }
    }

    static final class NoMetadataRunnable implements Runnable {
        final Audioplayer_1592507038_13910380d7 owner;
        final AudioItem audioItem;

        NoMetadataRunnable(final Audioplayer_1592507038_13910380d7 owner, final AudioItem audioItem) {
            this.owner = owner;
            this.audioItem = audioItem;
        }

        @Override
        public final void run() {
            // Gives the same result as onTrackInfo with null metadata: the item's title and
            // description, with empty tag fields.
            owner.removeDialog(3);

            Audioplayer_1592507038_13910380d7.resetTrackInfo(owner);

            Audioplayer_1592507038_13910380d7.prepareTrackDialog(owner);

            owner.infoTitle = audioItem.title;
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
            owner.infoComment = "";
            owner.infoDescription = audioItem.description;

            Audioplayer_1592507038_13910380d7.updateTrackViews(owner);

            // As in MetadataListener, this must come before showDialog(2) for onPrepareDialog to
            // see it.
            owner.showTrackInfo = true;

            owner.showDialog(2);
        }
    }

    static final class NoInfoRunnable implements Runnable {
        final Audioplayer_1592507038_13910380d7 owner;

        NoInfoRunnable(final Audioplayer_1592507038_13910380d7 owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            // Nothing here sets showTrackInfo or shows dialog 2; the toast alone reports that no
            // info was found.
            owner.removeDialog(3);
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
