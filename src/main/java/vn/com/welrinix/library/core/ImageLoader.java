package vn.com.welrinix.library.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the loading image at once, then the image of a local path or an http(s) URL loaded on a
 * background thread, or the error image when it can't be had.
 */
public class ImageLoader {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private final Handler handler;
	private final int loadingRes;
	private final int errorRes;

	public ImageLoader(Context context, int loadingRes, int errorRes) {
		this.handler = new Handler(context.getMainLooper());
		this.loadingRes = loadingRes;
		this.errorRes = errorRes;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageView.setImageResource(loadingRes);
		imageView.setTag(url);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled row may show another image by now.
						if (url == null ? imageView.getTag() != null : !url.equals(imageView.getTag())) {
							return;
						}
						if (bitmap == null) {
							imageView.setImageResource(errorRes);
						} else {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		if (StringUtils.IsNullOrWhiteSpace(url)) {
			return null;
		}
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				InputStream stream = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(stream);
				} finally {
					stream.close();
				}
			}
			return BitmapFactory.decodeFile(url);
		} catch (Exception e) {
			return null;
		}
	}
}
