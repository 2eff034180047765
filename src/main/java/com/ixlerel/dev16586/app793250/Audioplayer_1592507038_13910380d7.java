package com.ixlerel.dev16586.app793250;

import android.app.Dialog;
import android.content.Intent;

/**
 * The audio player screen, whose track info also tells a file's genre from its tags, and keeps a
 * message of a failed stream lookup to show in the comment section.
 */
public class Audioplayer_1592507038_13910380d7 extends Audioplayer_1592507035_6797440f57 {

    /**
     * The message of the last lookup's error, when the error is worth showing.
     */
    String trackLookupError;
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
        playerName = "Audioplayer_1592507038_13910380d7";
        titleId = R.string.Audioplayer_1592507038_13910380d7_activity_title;
        trackFilesId = R.array.Audioplayer_1592507038_13910380d7_track_files;
        trackTitlesId = R.array.Audioplayer_1592507038_13910380d7_track_titles;
        trackDescriptionsId = R.array.Audioplayer_1592507038_13910380d7_track_descriptions;
        trackTypesId = R.array.Audioplayer_1592507038_13910380d7_track_types;
    }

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
        final AudioItem item = this.gettingTrackInfo;
        if ((id == 3) && (item != null)) {
            this.trackLookupError = null;
            this.requestTrackInfo(item, new Audioplayer_1592507038_13910380d7$16(this, item),
                    new Audioplayer_1592507038_13910380d7$17(this, item), new Audioplayer_1592507038_13910380d7$18(this, item));
            return;
        }
        this.showingTrackInfo |= (id == 2) && this.showTrackInfo;
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            this.showTrackInfoSection(R.id.genre_heading, R.id.genre_line, R.id.genre_text, this.infoGenre);
            this.showTrackInfoSection(R.id.comment_heading, R.id.comment_line, R.id.comment_text, this.infoComment);
        }
    }

    /**
     * The lookup's result step: the result, or the kept message, is shown in the info dialog.
     */
    static void access$2900(Audioplayer_1592507038_13910380d7 owner, AudioItem audioItem, LookupResult result) {
        access$4500(owner);
        owner.infoComment = owner.trackLookupError;
        owner.showLookupResult(audioItem, result, owner.trackLookupError, new Audioplayer_1592507038_13910380d7$19(owner));
    }

    /**
     * Clears the info fields, so that nothing of an earlier track is shown.
     */
    static void access$4500(Audioplayer_1592507038_13910380d7 owner) {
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
    static void access$4300(Audioplayer_1592507038_13910380d7 owner) {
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
    static void access$4700(Audioplayer_1592507038_13910380d7 owner) {
        owner.trackInfoScrollY = 0;
    }
}
