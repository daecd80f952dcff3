/*
 * Tests the message screens and the NotifyService timer. poll runs one round of the started
 * service and waits for its messenger broadcast; one round fetches new messages, which opens the
 * message list, and a later round uploads read marks, which CompanyServer stores. reminderAt
 * shifts the default time zone so that the current instant falls at a chosen time of day, to test
 * when the upload reminder notification is posted.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import vn.com.garromex.lenovo.data.MessengerController;
import vn.com.garromex.lenovo.services.NotifyService;
import vn.com.garromex.stub.CompanyServer;

public class MessengerActivityTest extends AppTest {

	/** Runs the started NotifyService for one round of its timer, then destroys it. */
	static void poll() throws Exception {
		// The broadcast listener is set up before the service starts, so a broadcast sent during
		// its first round is not missed.
		final AtomicReference<Intent> polled = expectBroadcast("action.spiral.lenovo.messenger");
		NotifyService service = runStartedService(NotifyService.class);
		try {
			waitFor("the poll", () -> polled.get() != null);
		} finally {
			// Destroying the service in finally stops its timer even if the wait fails, so no
			// round runs on into the next poll or test.
			service.onDestroy();
		}
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void newMessagesOpenTheListAndAReadMessageIsReported() throws Exception {
		login("pc01", "pc123");
		Robolectric.buildActivity(MainActivity.class).setup();
		poll();
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(MessengerActivity.class.getName(), next.getComponent().getClassName());

		MessengerActivity activity = Robolectric.buildActivity(MessengerActivity.class, next).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listView1);
		waitFor("the messages", () -> list.getCount() == 2);
		assertEquals("Gửi báo cáo", text(list.getAdapter().getView(0, null, list), R.id.title));
		assertEquals("Bạn chưa đọc", text(list.getAdapter().getView(0, null, list), R.id.description));
		// Opening the first message shows its body and sender and marks it as read.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));

		MessengerViewActivity view = Robolectric.buildActivity(MessengerViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("Nhớ gửi báo cáo bán hàng trước 22:00 mỗi ngày.", text(view.getWindow().getDecorView(), R.id.description));
		assertEquals("SUP01", text(view.getWindow().getDecorView(), R.id.fullName));
		// The read mark is kept locally until the next poll uploads it.
		waitFor("the read mark", () -> new MessengerController(null).getStatus() != null);
		assertEquals(1, new MessengerController(null).getStatus().size());

		poll();
		JSONObject status = null;
		for (JSONObject o : CompanyServer.stored("MESSENGER"))
			if (o.getLong("MessageId") == 2)
				status = o;
		// The stored status of message 2 carries Status 1 and the reader's code, PC01.
		assertEquals("{\"MessageId\":2,\"Status\":1,\"UploadedBy\":\"PC01\"}", status.toString());
		waitFor("the list reloaded", () -> text(list.getAdapter().getView(0, null, list), R.id.description).equals("Đã đọc"));
	}

	/** The service's clock is the device's: a zone is picked in which now is the given time of day. */
	static Notification reminderAt(int hour, int minute) throws Exception {
		// at is the wanted time of day in ms plus 30 s, so the clock sits well inside the chosen
		// minute; for 22:00 it is 1320 * 60000 + 30000 = 79,230,000.
		long day = 24 * 3600000L, at = (hour * 60 + minute) * 60000L + 30000;
		TimeZone zone = TimeZone.getDefault();
		// Java's % keeps the sign of the dividend, so adding a day and taking % day again gives an
		// offset in [0, day); local time of day then equals at.
		TimeZone.setDefault(new SimpleTimeZone((int) (((at - System.currentTimeMillis()) % day + day) % day), "DEVICE"));
		try {
			// The service is started first so that poll finds a started NotifyService to run.
			app().startService(new Intent(app(), NotifyService.class));
			poll();
		} finally {
			// The old zone is restored even on failure, so other tests keep the normal device
			// clock.
			TimeZone.setDefault(zone);
		}
		// Notification id 100 is where the reminder is expected; null means no reminder was
		// posted.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
	}

	@Test
	public void theUploadReminderComesAtTenPm() throws Exception {
		// At 21:59 no reminder is posted; at 22:00 it is, with its title and text.
		assertNull(reminderAt(21, 59));
		Notification reminder = reminderAt(22, 0);
		assertEquals("Gửi báo cáo", reminder.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bạn đã gửi báo cáo chưa?", reminder.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void theUploadReminderComesInTheFiveMinutesAfterTenPm() throws Exception {
		// The timer runs every five minutes from the service's start, not on the hour.
		assertNull(reminderAt(22, 5));
		// 22:04 still lies within the five minutes after ten, so the reminder is posted.
		assertNotNull(reminderAt(22, 4));
	}
}
