package com.ixlerel.dev16586.app793250;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audioplayer_1592507038_13910380d7$19 implements Runnable
{
	final Audioplayer_1592507038_13910380d7 owner;
	
	Audioplayer_1592507038_13910380d7$19(final Audioplayer_1592507038_13910380d7 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
        owner.removeDialog(3);
        // A long toast, because this ends the request with no dialog left.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
