package cn.solvadex.mall.common;

import android.os.Environment;

import java.io.File;

/**
 * Constants shared by the screens.
 */
public class CommonConstants {

	/** Cache age (ms) up to which AQuery may answer a request from its cache. */
	public static long expire = 10 * 1000;

	public static class FILE {
		/** Where the update APK is downloaded: a directory the package installer can read. */
		public static final File APKDownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	/** sortCondition of the product lists, indexed like R.array.region_sort. */
	public static class SORT {
		public static final String[] SORT_TYPE = { "NEWITEM", "POPULAR", "LOWPRICE", "HIGHPRICE" };
	}

	/** sortVal of the lookbook list, indexed by sortKind: 1 = popularity, 2 = newest (0 is not used). */
	public static class SORT_LOOKBOOK {
		public static final String[] SORT_TYPE = { "", "POPULAR", "NEW" };
	}
}
