/*
 * Edits one display: its note and up to four photos, each slot tied to a camera request code. The
 * display arrives through the intent, possibly unsaved. Each photo button calls Save first, so the
 * display has a record id before the photo row pointing to it is inserted. Captured photos are
 * shrunk and stored as item rows typed 0 to 3 by slot. On every resume the items are reloaded and
 * each slot shows a small thumbnail. A locked display disables the note and photo buttons and is
 * never written.
 */
package vn.com.garromex.lenovo;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import vn.com.welrinix.library.core.ImageThreadLoader;
import vn.com.welrinix.library.core.ImageUtils;
import vn.com.welrinix.library.core.StringUtils;
import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.data.DisplayController;
import vn.com.garromex.lenovo.entites.DisplayInfo;
import vn.com.garromex.lenovo.entites.DisplayItemInfo;
import vn.com.garromex.lenovo.ui.PhotoAcyivity;

public class DisplayEditorActivity extends PhotoAcyivity implements IResultCallback {
	private DisplayInfo DISPLAY;
	private EditText note;
	private TextView date;

	private final DisplayController controller = new DisplayController(new Handler());

	final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private long runId = -1;
	private long iImage = -1;

	final ImageThreadLoader loader = new ImageThreadLoader();

	ImageView control1;
	ImageView control2;
	ImageView control3;
	ImageView control4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_displayeditor);
		setLeftIcon(R.drawable.ic_action_save);
		setRightIcon(R.drawable.ic_noicon);
		setRightEnabled(false);
		setTitle(getString(R.string.lable_display));

		date = (TextView) findViewById(R.id.date);
		note = (EditText) findViewById(R.id.note);

		DISPLAY = (DisplayInfo) getIntent().getSerializableExtra("DISPLAY");

		note.setText(DISPLAY.Note);
		note.setEnabled(!DISPLAY.IsLocked);

		date.setText(format.format(new Date(DISPLAY.Time)));

		// Child
		control1 = findView(R.id.control1);
		control1.setEnabled(!DISPLAY.IsLocked);
		control1.setOnClickListener(this);

		control2 = findView(R.id.control2);
		control2.setEnabled(!DISPLAY.IsLocked);
		control2.setOnClickListener(this);

		control3 = findView(R.id.control3);
		control3.setEnabled(!DISPLAY.IsLocked);
		control3.setOnClickListener(this);

		control4 = findView(R.id.control4);
		control4.setEnabled(!DISPLAY.IsLocked);
		control4.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Request codes 500 to 503 stand for the four photo slots and come back to onImage with
		// the captured file.
		if (v.getId() == R.id.control1) {
			Save();
			startCamera(500);
		} else if (v.getId() == R.id.control2) {
			Save();
			startCamera(501);
		} else if (v.getId() == R.id.control3) {
			Save();
			startCamera(502);
		} else if (v.getId() == R.id.control4) {
			Save();
			startCamera(503);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		controller.getItems(DISPLAY._id, this);
	}

	@Override
	public void onLeftClick() {
		Save();
		onBackPressed();
	}

	public void Save() {

		if (!DISPLAY.IsLocked) {
			DISPLAY.Note = this.note.getText().toString();

			// An _id below 1 means the display was never stored. After the insert it is read back
			// by ShopCode and Time, the pair the list screen stamps on a new display, to obtain
			// its id.
			if (DISPLAY._id < 1) {
				controller.insert(DISPLAY);
				DISPLAY = controller.getEntity(DISPLAY, "ShopCode", "Time");
			} else {
				DISPLAY = controller.update(DISPLAY);
			}
		}

	}

	@Override
	protected void onImage(int requestCode, String filePath) {

		if (requestCode == 500 || requestCode == 501 || requestCode == 502 || requestCode == 503) {

			// RESIZE IMAGE
			try {
				// The captured photo is resized with 600 as the size argument. When a new path
				// comes back, the original file is deleted and the row keeps the resized path; any
				// failure keeps the original path.
				String NewFilePath = ImageUtils.ResizeImage(new File(filePath), 600);

				if (!StringUtils.IsNullOrWhiteSpace(NewFilePath))
					try {
						File f = new File(filePath);
						f.delete();
					} catch (Exception ex) {
					} finally {
						filePath = NewFilePath;
					}

			} catch (Exception ex) {
			}

			DisplayItemInfo info = new DisplayItemInfo();
			info.DisplayId = DISPLAY._id;
			info.ImagePath = filePath;
			info.Time = System.currentTimeMillis();
			// The slot type is the offset from 500, so request code 502 becomes ImageType 2 and
			// later fills control3.
			info.ImageType = requestCode == 500 ? 0 : requestCode == 501 ? 1 : requestCode == 502 ? 2 : 3;

			controller.insert(info);
		}
	}

	@Override
	public void done(long id, List<?> items, boolean failed) {

		List<DisplayItemInfo> list = (List<DisplayItemInfo>) items;

		// A null result leaves the slots as they are.
		if (list == null) {
			return;
		}

		// Each item replaces its slot's image with a copy resized with 200 as the size argument;
		// if several items share a type, the last one stays shown.
		for (DisplayItemInfo info : list) {

			if (info.ImageType == 0) {
				control1.setImageURI(Uri.parse(ImageUtils.ResizeImage(new File(info.ImagePath), 200)));
				control1.setOnClickListener(this);
			} else if (info.ImageType == 1) {
				control2.setImageURI(Uri.parse(ImageUtils.ResizeImage(new File(info.ImagePath), 200)));
				control2.setOnClickListener(this);
			} else if (info.ImageType == 2) {
				control3.setImageURI(Uri.parse(ImageUtils.ResizeImage(new File(info.ImagePath), 200)));
				control3.setOnClickListener(this);
			} else if (info.ImageType == 3) {
				control4.setImageURI(Uri.parse(ImageUtils.ResizeImage(new File(info.ImagePath), 200)));
				control4.setOnClickListener(this);
			}
		}
	}
}
