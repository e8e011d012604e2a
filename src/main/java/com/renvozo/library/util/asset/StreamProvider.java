/*
 * Opens an input stream, given an Android context, for its caller to read.
 */
package com.renvozo.library.util.asset;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public interface StreamProvider {
	public InputStream open(Context context) throws IOException;
}
