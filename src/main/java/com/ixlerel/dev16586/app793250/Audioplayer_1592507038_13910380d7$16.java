package com.ixlerel.dev16586.app793250;

/**
 * Passes a lookup result for audioItem back to its owner.
 */
final class Audioplayer_1592507038_13910380d7$16 implements TrackLookup.ResultListener
{
	final Audioplayer_1592507038_13910380d7 owner;
	final AudioItem audioItem;
	
	Audioplayer_1592507038_13910380d7$16(final Audioplayer_1592507038_13910380d7 owner, final AudioItem audioItem)
	{
		this.owner = owner;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onResult(final LookupResult trackInfo)
	{
		Audioplayer_1592507038_13910380d7.access$2900(owner, audioItem, trackInfo);
	}

	@Override
	public final void onError(String message, int errorCode)
	{
		// Only these two codes keep the message; other errors are dropped.
		if(errorCode == -3 || errorCode == -1) owner.trackLookupError = message;
	}

}
