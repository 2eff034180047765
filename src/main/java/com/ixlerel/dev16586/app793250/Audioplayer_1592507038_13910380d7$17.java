package com.ixlerel.dev16586.app793250;

final class Audioplayer_1592507038_13910380d7$17 implements TrackInfoListener
{
	final Audioplayer_1592507038_13910380d7 owner;
	final AudioItem audioItem;
	
	Audioplayer_1592507038_13910380d7$17(final Audioplayer_1592507038_13910380d7 owner, final AudioItem audioItem)
	{
		this.owner = owner;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onTrackInfo(final TrackMetadata trackMetadata)
	{
        // Dialog 3 is closed before dialog 2 is shown with the new fields.
        owner.removeDialog(3);

        Audioplayer_1592507038_13910380d7.access$4500(owner);
        
        owner.infoTitle = audioItem.title;

        // A missing metadata result clears these fields, so values from an earlier track are not
        // shown.
        if(trackMetadata != null)
        {
        	owner.infoArtist = trackMetadata.artist;
        	owner.infoAlbum = trackMetadata.album;
        	owner.infoGenre = trackMetadata.genre;
		}
        else
        {
        	owner.infoArtist = "";
        	owner.infoAlbum = "";
        	owner.infoGenre = "";
        }

        // The comment field is always cleared, since the metadata supplies none.
        owner.infoComment = "";
        owner.infoDescription = audioItem.description;
        
        Audioplayer_1592507038_13910380d7.access$4300(owner);
        
        owner.showTrackInfo = true;
        
        Audioplayer_1592507038_13910380d7.access$4700(owner);
        
        // All info fields are set first, because the dialog shows them.
        owner.showDialog(2);
	}
}
