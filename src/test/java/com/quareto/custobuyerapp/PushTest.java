/*
 * Robolectric tests of how GCMIntentService handles push data strings: broadcasts with and without
 * a link or picture, buy messages and price drops. Each push starts the service with a "taskType"
 * extra. The tests then check the rows the service wrote to the local database through
 * SignupTest.rows, the notifications posted to the shadow NotificationManager, and the Intent that
 * tapping each notification would start. freshDatabase clears the static database helper before
 * each test, so rows from earlier tests are not seen.
 */
package com.quareto.custobuyerapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.gcmquickstart.GCMIntentService;
import com.quareto.custobuyerapp.internal.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.quareto.custobuyerapp.SignupTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * A picture URL on the custo.domain host, used wherever a push should carry an image.
	 */
	private final String image = "http://" + System.getProperty("custo.domain") + "images/card.png";

	@Before
	public void freshDatabase() {
		// With the static helper cleared, the next DatabaseAdapter opens a fresh database.
		DatabaseAdapter.dh = null;
	}

	/** Delivers a push whose data is taskType=message, as the GCM stand-in hands it on. */
	private void push(String message) {
		Intent data = new Intent(app, GCMIntentService.class).putExtra("from", "custo").putExtra("taskType", message);
		// Builds, creates and starts a new service instance for each push, with start id 1.
		Robolectric.buildService(GCMIntentService.class, data).create().startCommand(0, 1);
	}

	private List<Notification> posted() {
		// Every notification currently posted through the shadowed manager.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The Intent that tapping the notification starts (the last of a back stack). */
	private static Intent tap(Notification n) {
		// An activity PendingIntent holds either a back stack of saved Intents or a single saved
		// Intent. Both cases become one list.
		List<Intent> stack = shadowOf(n.contentIntent).getSavedIntents() == null
				? List.of(shadowOf(n.contentIntent).getSavedIntent()) : List.of(shadowOf(n.contentIntent).getSavedIntents());
		// The last Intent of the stack is the one on top, which is what the user sees after the
		// tap.
		return stack.get(stack.size() - 1);
	}

	@Test
	public void aBroadcastIsStoredOnceAndOpensTheApp() {
		String broadcast = "broadcast=41@@7@@offer@@Diwali offers@@Up to 40% off@@@@13@@logo.png@@Sunbeam Appliances";
		push(broadcast);
		// The same broadcast is delivered twice. The database keeps 1 row, while 2 notifications
		// are posted.
		push(broadcast);
		// root_type holds "broadcast", the part of the data before "=".
		assertEquals("41|7|offer|Diwali offers|Up to 40% off||broadcast|13|Sunbeam Appliances\n",
				rows("select noti_id, item_id, type, title, message, url, root_type, comp_id, comp_name from local_notification_usha"));
		assertEquals(2, posted().size());
		Notification n = posted().get(0);
		assertEquals("Diwali offers", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Up to 40% off", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A broadcast without a link opens the splash screen when tapped.
		assertEquals(SplshScreen.class.getName(), tap(n).getComponent().getClassName());
	}

	@Test
	public void aBroadcastWithALinkOpensTheLinkAndShowsItsPicture() {
		push("broadcast=42@@8@@offer@@Sale@@Today only@@@@13@@logo.png@@Sunbeam@@http://shop.test/sale");
		Intent link = tap(posted().get(0));
		// A broadcast ending with a link opens that link with ACTION_VIEW and also stores it in
		// the url column.
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://shop.test/sale", link.getDataString());
		assertEquals("http://shop.test/sale\n", rows("select url from local_notification_usha where noti_id='42'"));

		push("broadcast=43@@9@@offer@@Big sale@@This week@@" + image + "@@13@@logo.png@@Sunbeam@@http://shop.test/big");
		// posted() follows the ids' hashes, not the order of posting
		Notification n = posted().stream()
				.filter(p -> "Big sale".equals(p.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
		// The push's image field becomes a picture attached to the notification.
		assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
		// the tap opens the splash; for a signed-up user it opens home and then the link
		new TinyDB(app).putString("user_id", "5");
		SplshScreen splash = Robolectric.buildActivity(SplshScreen.class, tap(n)).setup().get();
		// Advances the paused main clock by 3 seconds so the splash's delayed work runs.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		link = shadowOf(splash).getNextStartedActivity(); // the last started comes first
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://shop.test/big", link.getDataString());
		// MainActivity is started before the link, so it comes second here.
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBuyMessageOpensTheSearch() {
		// A buy message carries a title, a text and an image, and opens IWant.
		push("buy=Find a fridge@@Compare prices across shops@@" + image);
		Notification n = posted().get(0);
		assertEquals("Find a fridge", n.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
		assertEquals(IWant.class.getName(), tap(n).getComponent().getClassName());
	}

	@Test
	public void aPriceDropStoresTheNewPriceAndOpensItsLink() {
		push("buyproduct=B0STUB0002@@14499@@13999@@Price drop@@Sunbeam 190 L is cheaper@@" + image
				+ "@@http://shop.test/item/B0STUB0002");
		push("buyproduct=B0STUB0002@@13999@@12999@@Price drop@@Cheaper again@@" + image
				+ "@@http://shop.test/item/B0STUB0002");
		// Two drops for the same product keep one row that holds the latest price, 12999 after
		// 13999.
		assertEquals("12999", new DatabaseAdapter(app).newPrice("B0STUB0002"));
		assertEquals("1\n", rows("select count(*) from buy_new_price"));
		Notification n = posted().get(0);
		// The notification checked carries the second push's text.
		assertEquals("Cheaper again", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping it opens the product link given as the last field.
		assertEquals("http://shop.test/item/B0STUB0002", tap(n).getDataString());
	}
}
