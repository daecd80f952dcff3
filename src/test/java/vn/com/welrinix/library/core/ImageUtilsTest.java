package vn.com.welrinix.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

	@Test
	public void resizeScalesTheLongerSideIntoANewFile() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.query");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(300, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		String small = ImageUtils.ResizeImage(photo, 200);
		assertNotEquals(photo.getAbsolutePath(), small);
		Bitmap scaled = BitmapFactory.decodeFile(small);
		assertEquals(75, scaled.getWidth());
		assertEquals(200, scaled.getHeight());
		assertEquals(800, BitmapFactory.decodeFile(photo.getPath()).getHeight());
		assertEquals(800, BitmapFactory.decodeFile(ImageUtils.ResizeImage(photo, 1000)).getHeight());
	}
}
