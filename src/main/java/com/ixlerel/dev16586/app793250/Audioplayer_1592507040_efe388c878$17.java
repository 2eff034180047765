package com.ixlerel.dev16586.app793250;

final class Audioplayer_1592507040_efe388c878$17
	implements TrackInfoListener
{
	final Audioplayer_1592507040_efe388c878 this$0;
	final AudioItem val$item;

	Audioplayer_1592507040_efe388c878$17(Audioplayer_1592507040_efe388c878 directoriesplayer, AudioItem audioitem)
	{
		this$0 = directoriesplayer;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackMetadata trackmetadata)
	{
		// Dialog 3 is removed before the fields are reset and dialog 2 is shown.
		this$0.removeDialog(3);
		Audioplayer_1592507040_efe388c878.resetTrackInfo(this$0);
		this$0.trackTitle = val$item.title;
		// Without metadata, album, artist and genre become empty strings, not null.
		if (trackmetadata != null)
		{
			this$0.album = trackmetadata.album;
			this$0.artist = trackmetadata.artist;
			this$0.genre = trackmetadata.genre;
		} else
		{
			this$0.album = "";
			this$0.artist = "";
			this$0.genre = "";
		}
		// The comment is always cleared, whatever the metadata holds.
		this$0.comment = "";
		this$0.trackPath = val$item.uri;
		Audioplayer_1592507040_efe388c878.updateTrackViews(this$0);
		// Set before prepareTrackDialog and showDialog(2), so both run with trackInfoReady true.
		this$0.trackInfoReady = true;
		Audioplayer_1592507040_efe388c878.prepareTrackDialog(this$0);
		this$0.showDialog(2);
	}
}
