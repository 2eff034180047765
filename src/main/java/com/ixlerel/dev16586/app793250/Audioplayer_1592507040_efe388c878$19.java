package com.ixlerel.dev16586.app793250;

import android.widget.Toast;

final class Audioplayer_1592507040_efe388c878$19
	implements Runnable
{
	final Audioplayer_1592507040_efe388c878 this$0;

	Audioplayer_1592507040_efe388c878$19(Audioplayer_1592507040_efe388c878 directoriesplayer)
	{
		this$0 = directoriesplayer;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is removed before the toast, as on the other outcomes.
		this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
