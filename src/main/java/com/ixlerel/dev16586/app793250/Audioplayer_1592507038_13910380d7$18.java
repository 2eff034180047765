package com.ixlerel.dev16586.app793250;

/**
 * Fallback that shows only the title and description when no metadata is used.
 */
final class Audioplayer_1592507038_13910380d7$18 implements Runnable
{
	final Audioplayer_1592507038_13910380d7 owner;
	final AudioItem audioItem;
	
	Audioplayer_1592507038_13910380d7$18(final Audioplayer_1592507038_13910380d7 owner, final AudioItem audioItem)
	{
		this.owner = owner;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run()
	{
        owner.removeDialog(3);

        Audioplayer_1592507038_13910380d7.access$4500(owner);

        Audioplayer_1592507038_13910380d7.access$4700(owner);

        owner.infoTitle = audioItem.title;
        // Cleared so fields from an earlier track are not shown.
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = audioItem.description;
        
        Audioplayer_1592507038_13910380d7.access$4300(owner);
        
        owner.showTrackInfo = true;
        
        owner.showDialog(2);
	}
}
