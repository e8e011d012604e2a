/*
 * Declares an empty subclass of the support-library FileProvider that adds no behavior.
 */
package com.renvozo.libmtsns;

import android.support.v4.content.FileProvider;

public class MTSNSFileProvider extends FileProvider {
}
