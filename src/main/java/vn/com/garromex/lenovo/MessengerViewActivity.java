package vn.com.garromex.lenovo;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import vn.com.garromex.lenovo.data.MessengerController;
import vn.com.garromex.lenovo.entites.MessengeInfo;
import vn.com.garromex.lenovo.ui.YActivity;

/**
 * Shows one message and marks it read (Status 1), which NotifyService then reports.
 */
public class MessengerViewActivity extends YActivity {

	private final MessengerController controller = new MessengerController(new Handler());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messengerview);

		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_noicon);
		setRightEnabled(false);
		setTitle(getString(R.string.lable_notify));

		// The list loads only MessageId, MessageTitle and Status, so the full row is read again by
		// its MessageId.
		MessengeInfo item = controller.getEntity((MessengeInfo) getIntent().getSerializableExtra("MESSENGER"));

		TextView name = findView(R.id.name);
		TextView date = findView(R.id.date);
		TextView description = findView(R.id.description);
		TextView fullName = findView(R.id.fullName);
		name.setText(item.MessageTitle);
		date.setText(item.CreateDate);
		description.setText(item.MessageBody);
		fullName.setText(item.CreatorBy);

		controller.setStatus(item.MessageId, 1);
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
		super.onLeftClick();
	}
}
