package com.ixlerel.dev16586.app793250;

final class Audioplayer_1592507040_efe388c878$18
	implements Runnable
{
	final Audioplayer_1592507040_efe388c878 this$0;
	final AudioItem val$item;

	Audioplayer_1592507040_efe388c878$18(Audioplayer_1592507040_efe388c878 directoriesplayer, AudioItem audioitem)
	{
		this$0 = directoriesplayer;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		// This path fills only the title and path. The other fields are emptied.
		this$0.removeDialog(3);
		Audioplayer_1592507040_efe388c878.resetTrackInfo(this$0);
		// Runs here before the fields are set. In the metadata path it runs after them.
		Audioplayer_1592507040_efe388c878.prepareTrackDialog(this$0);
		this$0.trackTitle = val$item.title;
		this$0.album = "";
		this$0.artist = "";
		this$0.genre = "";
		this$0.comment = "";
		this$0.trackPath = val$item.uri;
		Audioplayer_1592507040_efe388c878.updateTrackViews(this$0);
		// Set before showing dialog 2, as in the metadata path.
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}
}
