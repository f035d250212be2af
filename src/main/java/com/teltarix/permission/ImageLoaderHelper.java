/*
 * Wraps the Universal Image Loader singleton: init installs a default configuration, and
 * displayImage loads a URL into a view, reporting through the caller's listener.
 */
package com.teltarix.permission;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderHelper {
    /**
     * A repeated call is ignored by the loader, which keeps its first configuration.
     */
    public static void init(Activity activity) {
        // The application context keeps the loader, which outlives the activity, from holding the
        // activity; init must run before displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
    }

    public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, listener);
    }
}
