package com.calraro.Utils;

import android.util.Log;

/**
 * Thin static wrappers over android.util.Log, one per level, passing tag and message through
 * unchanged.
 */
public class WriteLog
{
	public final static void V(final String TAG, final String MESSAGE)
	{
		Log.v(TAG, MESSAGE);
	}

	public final static void I(final String TAG, final String MESSAGE)
	{
		Log.i(TAG, MESSAGE);
	}

	public final static void E(final String TAG, final String MESSAGE)
	{
		Log.e(TAG, MESSAGE);
	}

	public final static void D(final String TAG, final String MESSAGE)
	{
		Log.d(TAG, MESSAGE);
	}

	public final static void W(final String TAG, final String MESSAGE)
	{
		Log.w(TAG, MESSAGE);
	}

}
