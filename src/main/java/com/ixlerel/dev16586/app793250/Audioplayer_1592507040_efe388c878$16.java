package com.ixlerel.dev16586.app793250;

final class Audioplayer_1592507040_efe388c878$16
	implements TrackLookup.ResultListener
{
	final Audioplayer_1592507040_efe388c878 this$0;
	final AudioItem val$item;

	Audioplayer_1592507040_efe388c878$16(Audioplayer_1592507040_efe388c878 directoriesplayer, AudioItem audioitem)
	{
		this$0 = directoriesplayer;
		val$item = audioitem;
	}

	@Override
	public final void onError(String message, int resultCode)
	{
		// Only codes -3 and -1 record the message in lookupError. Other codes are ignored.
		if (resultCode == -3 || resultCode == -1)
			this$0.lookupError = message;
	}

	@Override
	public final void onResult(LookupResult lookupresult)
	{
		// A successful lookup is applied to the item this listener was created for.
		Audioplayer_1592507040_efe388c878.applyLookupResult(this$0, val$item, lookupresult);
	}
}
