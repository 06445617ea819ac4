package com.brinovio.arirangtv;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.brinovio.arirangtv.db.DBMgr;
import com.brinovio.arirangtv.util.Setting;

import java.io.File;

/**
 * The application: sets up the settings and the database once, and shares one image loader with
 * an in-memory bitmap cache.
 */
public class SharedManager extends Application {
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        Setting.INSTANCE.initialize(this);
        DBMgr.INSTANCE.initialize(this);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Built on HurlStack directly: Volley.newRequestQueue also links the Apache HTTP client,
            // which current Android no longer has.
            RequestQueue requestQueue = new RequestQueue(
                    new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
            mImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(50);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
