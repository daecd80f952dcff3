package vn.com.welrinix.library.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Writes a copy whose longer side is at most maxSize beside the file and returns its path, or
	 * null when the file can't be read or written.
	 */
	public static String ResizeImage(File file, int maxSize) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		File out = new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_" + maxSize + ".jpg");
		try {
			FileOutputStream stream = new FileOutputStream(out);
			try {
				scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			return null;
		}
		return out.getAbsolutePath();
	}
}
