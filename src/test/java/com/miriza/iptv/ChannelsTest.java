/*
 * Robolectric tests that drive the channel screens the way a user would and check both the visible
 * table and the rows stored through AABDatabaseManager. Each test seeds rows straight into the
 * database, starts the list activity, then clicks, edits, deletes or drags and compares the
 * result. The helpers turn a table into "NAME url" strings, skipping its first child, so the view
 * can be compared with stored(). A seeded name doubles as its url in lower case, so "B" reads back
 * as "B b".
 */
package com.miriza.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

	/**
	 * Seeding and reading back go through this manager directly, bypassing the screens, so the
	 * screens are checked against the stored rows.
	 */
	private final AABDatabaseManager db = new AABDatabaseManager(RuntimeEnvironment.getApplication());
	private ActivityController<manageChannel> list;

	@Test
	public void launcherListsChannels() throws Exception {
		seed("B", "C");
		// The launcher activity is looked up by intent rather than by class, so the test holds
		// whichever activity the package declares as its entry point.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.miriza.iptv");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		Activity start = open(launch.setClassName(info.activityInfo.packageName, info.activityInfo.name));
		assertEquals(List.of("B b", "C c"), table(start));
	}

	@Test
	public void addedChannelsGoLast() throws Exception {
		start();
		for (String name : new String[] {"bbc", "cnn"}) {
			shadowOf(list.get()).clickMenuItem(R.id.action_add);
			Activity add = save(shadowOf(list.get()).getNextStartedActivity(), name, name + ".tv");
			assertTrue(add.isFinishing());
			// The list is paused and resumed before it is read, as it would be on returning from
			// the add screen.
			list.pause().resume();
		}
		assertEquals(List.of("BBC bbc.tv", "CNN cnn.tv"), table(list.get()));
	}

	@Test
	public void editedChannelKeepsItsPlace() throws Exception {
		seed("B", "C");
		start();
		// Position 1 is the first channel, B, because position 0 is not a channel row.
		row(1).performClick();
		Activity edit = save(shadowOf(list.get()).getNextStartedActivity(), "b one", "b1");
		assertTrue(edit.isFinishing());
		list.pause().resume();
		assertEquals(List.of("B ONE b1", "C c"), table(list.get()));
	}

	@Test
	public void editWithBadIdStaysOpenWithInput() throws Exception {
		// A rowId that is not a number must leave the screen open with the typed text still in
		// place.
		Activity edit = save(new Intent(RuntimeEnvironment.getApplication(), editChannel.class)
				.putExtra("rowId", "x").putExtra("rowName", "B").putExtra("rowUrl", "b"), "b one", "b1");
		assertFalse(edit.isFinishing());
		assertEquals("b one", ((EditText) edit.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void deleteAsksFirst() {
		seed("A", "B", "C");
		start();
		// Position 2 is B; its child 1 is the control that asks before deleting.
		row(2).getChildAt(1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Channel \"B\"", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(List.of("A a", "B b", "C c"), table(list.get()));

		row(2).getChildAt(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets any work queued by the confirm click finish before the
		// table is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("A a", "C c"), table(list.get()));
		assertEquals(List.of("A a", "C c"), stored());
	}

	@Test
	public void draggedDownGoesBelowTarget() {
		seed("A", "B", "C", "D");
		start();
		// Dragging A (sort 1) onto C (sort 3): B and C drop to 1 and 2, A takes 3, giving B, C, A,
		// D.
		drag(1, 3);
		assertEquals(List.of("B b", "C c", "A a", "D d"), table(list.get()));
		assertEquals(List.of("B b", "C c", "A a", "D d"), stored());
	}

	@Test
	public void draggedUpGoesAboveTarget() {
		seed("A", "B", "C", "D");
		start();
		drag(1, 3);
		// Dragging D (sort 4) onto B (sort 1): B, C and A rise to 2, 3 and 4, D takes 1, giving D,
		// B, C, A.
		drag(4, 1);
		assertEquals(List.of("D d", "B b", "C c", "A a"), table(list.get()));
		// Dropping C on its own row moves nothing: both ranges in updateSortId are empty when from
		// equals to.
		drag(3, 3);
		assertEquals(List.of("D d", "B b", "C c", "A a"), stored());
	}

	private void seed(String... names) {
		for (String name : names)
			db.addRow(name, name.toLowerCase());
	}

	private void start() {
		list = Robolectric.buildActivity(manageChannel.class).setup();
	}

	// Starts the activity that the intent names, as the system would.
	private static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	private static Activity save(Intent intent, String name, String url) throws Exception {
		Activity screen = open(intent);
		((EditText) screen.findViewById(R.id.name)).setText(name);
		((EditText) screen.findViewById(R.id.url)).setText(url);
		screen.findViewById(R.id.add_button).performClick();
		return screen;
	}

	private TableRow row(int position) {
		return (TableRow) ((TableLayout) list.get().findViewById(R.id.data_table)).getChildAt(position);
	}

	// Touches the drag icon of one row and drops on another; the label arrives as a copy, as the
	// system hands it on.
	private void drag(int from, int to) {
		ClipData clip = ClipData.newPlainText(new String(row(from).getContentDescription().toString()), "");
		// The touch on child 0 starts the drag; the four events then go to the target row in the
		// order the system sends them.
		row(from).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED,
				DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
			row(to).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setClipData(clip)
					.setClipDescription(clip.getDescription()).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> table(Activity screen) {
		TableLayout table = screen.findViewById(R.id.data_table);
		List<String> rows = new ArrayList<>();
		for (int i = 1; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			// Children 2 and 3 of a row hold the name and the url.
			rows.add(((TextView) row.getChildAt(2)).getText() + " " + ((TextView) row.getChildAt(3)).getText());
		}
		return rows;
	}

	private List<String> stored() {
		List<String> rows = new ArrayList<>();
		for (ArrayList<Object> row : db.getAllRowsAsArrays())
			rows.add(row.get(1) + " " + row.get(2));
		return rows;
	}

}
