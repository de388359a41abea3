// Stand-in for the socialbase downloader's monitor dependency type handed to a task.
package com.ss.android.socialbase.downloader.depend;

public interface z {
}
