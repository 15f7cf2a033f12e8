/*
 * Drives MainActivity through Robolectric and checks its panes, the prompt to turn Bluetooth on,
 * discovery, connecting, sending and receiving. Each test gets a fresh activity from setUp. Tests
 * that connect tap a paired or found row and then poll with await, because the link is opened and
 * read on background threads while main-looper work only runs when the test idles it by hand. Sent
 * text is read back from the shadow socket's output sink, and incoming text is pushed in through
 * its input feeder. tearDown closes that feeder so no reader thread stays blocked after its test.
 */
package com.welteto;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What MainActivity does, with Robolectric's Bluetooth shadows as the phone and the board. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The Serial Port Profile UUID, used to ask the board for its socket whenever a test feeds or
	 * reads the link.
	 */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private BluetoothAdapter bluetooth;
	private BluetoothDevice board;

	/**
	 * Runs before each test: builds a board device named HC-05 at a fixed address, which tests add
	 * to the bonded set or broadcast as found, and takes a new activity through setup() up to
	 * resume.
	 */
	@Before
	public void setUp() {
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		board = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(board).setName("HC-05");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Ends any link, so that no reader thread outlives its test. */
	@After
	public void tearDown() throws IOException {
		// Acts only when a reader thread was started; closing the input feeder makes its read
		// return -1, so its run() ends.
		if (activity.connectThread != null && activity.connectThread.socketThread != null)
			shadowOf(board.createRfcommSocketToServiceRecord(SERIAL_PORT)).getInputStreamFeeder().close();
	}

	@Test
	public void startsAsTheLauncherActivityWithTheCommandsPaneAndWiredControls() {
		// The launch intent must resolve to MainActivity, with frame child 0 (the commands pane,
		// holding seekBar3) shown and child 1 (holding scanList) hidden.
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.welteto");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		FrameLayout frame = activity.findViewById(R.id.mainframelayout);
		assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());
		assertNotNull(frame.getChildAt(0).findViewById(R.id.seekBar3));
		assertEquals(View.INVISIBLE, frame.getChildAt(1).getVisibility());
		assertNotNull(frame.getChildAt(1).findViewById(R.id.scanList));
		assertTrue(activity.findViewById(R.id.scanButton).hasOnClickListeners());
	}

	@Test
	public void asksToTurnBluetoothOnAndClosesWhenRefused() {
		// Setup leaves one enable request pending, with request code 2.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(2, request.requestCode);

		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("ACTIVITY_REQUEST_ENABLE returned OK", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// A refusal finishes the activity and starts an intent flagged "Exit me". A new activity
		// built from that intent is already finishing after create.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
		Intent exit = shadowOf(activity).getNextStartedActivity();
		assertTrue(exit.getBooleanExtra("Exit me", false));
		assertTrue(Robolectric.buildActivity(MainActivity.class, exit).create().get().isFinishing());
	}

	@Test
	public void closingCancelsDiscoveryClosesTheLinkAndUnregistersTheReceiver() throws Exception {
		// A served link and a running discovery must both end once the lifecycle runs down to
		// destroy, and no receiver may stay registered.
		connectToPairedBoard();
		activity.findViewById(R.id.scanButton).performClick();
		assertTrue(bluetooth.isDiscovering());

		controller.pause().stop().destroy();
		assertFalse(bluetooth.isDiscovering());
		assertFalse(board.createRfcommSocketToServiceRecord(SERIAL_PORT).isConnected());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void menuSwitchesBetweenThePanes() {
		FrameLayout frame = activity.findViewById(R.id.mainframelayout);
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(View.INVISIBLE, frame.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, frame.getChildAt(1).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.action_commands);
		assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, frame.getChildAt(1).getVisibility());
	}

	@Test
	public void pairedButtonListsPairedDevicesOrSaysThereAreNone() {
		ListView paired = activity.findViewById(R.id.pairedList);
		// One bonded device gives one row of name, newline, address. An empty set clears the list
		// and shows a toast.
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(board));
		activity.findViewById(R.id.pairedButton).performClick();
		assertEquals(1, paired.getAdapter().getCount());
		assertEquals("HC-05\n00:11:22:33:44:55", paired.getAdapter().getItem(0));

		shadowOf(bluetooth).setBondedDevices(Collections.emptySet());
		activity.findViewById(R.id.pairedButton).performClick();
		assertEquals(0, paired.getAdapter().getCount());
		assertEquals("Pas de device", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanListsFoundDevicesAndStartsAgainOnlyOnceDiscoveryFinished() {
		shadowOf(bluetooth).setEnabled(true);
		ListView scan = activity.findViewById(R.id.scanList);
		View spinner = scan.getEmptyView();
		// A device found before the scan starts is gone from the list once the scan button is
		// pressed.
		found(board);
		activity.findViewById(R.id.scanButton).performClick();
		assertEquals(0, scan.getAdapter().getCount());
		assertTrue(bluetooth.isDiscovering());
		// The list's empty view stays attached and visible while no device is listed, and turns
		// GONE once a row appears.
		assertNotNull(spinner.getParent());
		assertEquals(View.VISIBLE, spinner.getVisibility());

		found(board);
		assertEquals("HC-05 : 00:11:22:33:44:55", scan.getAdapter().getItem(0));
		assertEquals(View.GONE, spinner.getVisibility());

		// Pressing again during discovery only shows a toast and keeps the row. After
		// DISCOVERY_FINISHED, a press clears the list and scans again.
		activity.findViewById(R.id.scanButton).performClick();
		assertEquals("Already Scanning", ShadowToast.getTextOfLatestToast());
		assertEquals(1, scan.getAdapter().getCount());

		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Broadcasts are delivered on the main looper, so it must be idled before the next click
		// sees the finished state.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.scanButton).performClick();
		assertEquals(0, scan.getAdapter().getCount());
	}

	@Test
	public void tappingADeviceServesItsLinkUntilItEndsEvenWhileAnotherIsOpen() throws Exception {
		shadowOf(bluetooth).setEnabled(true);
		activity.findViewById(R.id.scanButton).performClick();
		found(board);
		((ListView) activity.findViewById(R.id.scanList)).performItemClick(null, 0, 0);
		ShadowBluetoothSocket socket = awaitLink();
		// Connecting to a found device stops discovery.
		assertFalse(bluetooth.isDiscovering());

		// The first task is kept so the task made by a second tap can be told apart from it. That
		// second link must be served while the first is still open.
		ConnectThread first = activity.connectThread;
		clickPairedRow();
		await("no second link", () -> activity.connectThread != first && activity.connectThread.socketThread != null);

		// Ending the first link's input makes its task report CLOSE.
		socket.getInputStreamFeeder().close();
		waitForToast("CLOSE");
	}

	@Test
	public void nothingIsSentAfterAFailedConnect() throws Exception {
		shadowOf(bluetooth).setEnabled(true);
		BluetoothSocket refusing = board.createRfcommSocketToServiceRecord(SERIAL_PORT);
		ShadowBluetoothSocket socket = shadowOf(refusing);
		// connect() will throw, so the task ends without starting a reader.
		socket.setConnectException(new IOException("refused"));
		refusing.close();
		clickPairedRow();
		waitForToast("CLOSE");
		// After the failed connect, socketThread stays null.
		assertNull(activity.connectThread.socketThread);

		((TextView) activity.findViewById(R.id.sendDataText)).setText("hello");
		// With no served link, neither the send button nor the toggle writes anything.
		activity.findViewById(R.id.sendDataButton).performClick();
		((ToggleButton) activity.findViewById(R.id.toggleButton7)).setChecked(true);
		assertEquals(0, socket.getOutputStreamSink().available());
	}

	@Test
	@Config(shadows = UnavailableRecord.class)
	public void aDeviceWithoutASocketEndsTheTaskInsteadOfCrashing() throws Exception {
		// Every socket request throws, yet the task still ends with CLOSE and the test runs on.
		shadowOf(bluetooth).setEnabled(true);
		clickPairedRow();
		waitForToast("CLOSE");
	}

	/** A device whose serial port record cannot be had, so no socket is made for it. */
	@Implements(BluetoothDevice.class)
	public static class UnavailableRecord extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			// Thrown for every UUID, so no socket exists to connect.
			throw new IOException("no record");
		}
	}

	@Test
	public void sendButtonSendsTheTypedTextAsAsciiLine() throws Exception {
		ShadowBluetoothSocket socket = connectToPairedBoard();
		TextView text = activity.findViewById(R.id.sendDataText);
		text.setText("héllo");
		activity.findViewById(R.id.sendDataButton).performClick();
		// é is outside US-ASCII and arrives as '?'. A newline ends the line, and the field is
		// emptied after sending.
		assertEquals("h?llo\n", sent(socket));
		assertEquals("", text.getText().toString());
	}

	@Test
	public void seekBarShowsAndSendsItsValue() throws Exception {
		ShadowBluetoothSocket socket = connectToPairedBoard();
		((SeekBar) activity.findViewById(R.id.seekBar5)).setProgress(128);
		// Setting the progress updates the label and sends "pin,value" in the default format.
		assertEquals("128", ((TextView) activity.findViewById(R.id.seekBar5Value)).getText().toString());
		assertEquals("5,128\n", sent(socket));
	}

	@Test
	public void toggleSendsFullOnAndZeroOff() throws Exception {
		ShadowBluetoothSocket socket = connectToPairedBoard();
		ToggleButton toggle = activity.findViewById(R.id.toggleButton7);
		// On sends 255 and off sends 0, each as its own line.
		toggle.setChecked(true);
		toggle.setChecked(false);
		assertEquals("7,255\n7,0\n", sent(socket));
	}

	@Test
	public void changedSendFormatShapesLaterSendsAndHelpExplainsIt() throws Exception {
		ShadowBluetoothSocket socket = connectToPairedBoard();
		((EditText) activity.findViewById(R.id.sendFormatText)).setText("P{pin}V{value}");
		// The new format applies only once its button is pressed. {pin} and {value} are filled in
		// and the newline is still added.
		activity.findViewById(R.id.sendFormatButton).performClick();
		((ToggleButton) activity.findViewById(R.id.toggleButton9)).setChecked(true);
		assertEquals("P9V255\n", sent(socket));

		activity.findViewById(R.id.sendFormatHelpButton).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals("SEND FORMAT HELP", shadowOf(help).getTitle());
	}

	@Test
	public void textFromTheBoardShowsInGetDataText() throws Exception {
		ShadowBluetoothSocket socket = connectToPairedBoard();
		// These bytes reach the reader thread, which posts them to the main thread, so the test
		// polls until the field shows them.
		socket.getInputStreamFeeder().write("A0=512".getBytes("US-ASCII"));
		socket.getInputStreamFeeder().flush();
		TextView received = activity.findViewById(R.id.getDataText);
		await("nothing received", () -> received.getText().toString().equals("A0=512"));
	}

	@Test
	public void seekBarValueLabelsComeBackAfterRecreation() {
		((SeekBar) activity.findViewById(R.id.seekBar10)).setProgress(200);
		// Both the progress and its label must survive the activity being destroyed and built
		// again.
		activity = controller.recreate().get();
		assertEquals("200", ((TextView) activity.findViewById(R.id.seekBar10Value)).getText().toString());
		assertEquals(200, ((SeekBar) activity.findViewById(R.id.seekBar10)).getProgress());
	}

	@Test
	public void touchOutsideATextFieldHidesTheKeyboard() {
		EditText text = activity.findViewById(R.id.sendDataText);
		// Focus is set first because hiding by the focused view's token, as Utils.hideSoftKeyboard
		// does, does nothing without one.
		shadowOf(activity).setCurrentFocus(text);
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
		keyboard.showSoftInput(text, 0);

		// A touch on the text field keeps the keyboard open. A touch on a plain label hides it.
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		activity.findViewById(R.id.seekBar3Value).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	private void found(BluetoothDevice device) {
		// Delivers ACTION_FOUND for the device, then idles so the receiver runs before the test
		// goes on.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickPairedRow() {
		// Makes the board the only bonded device, refreshes the paired list and taps its first
		// row.
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(board));
		activity.findViewById(R.id.pairedButton).performClick();
		((ListView) activity.findViewById(R.id.pairedList)).performItemClick(null, 0, 0);
	}

	private ShadowBluetoothSocket connectToPairedBoard() throws Exception {
		// Turns the adapter on first, then taps the board's paired row.
		shadowOf(bluetooth).setEnabled(true);
		clickPairedRow();
		return awaitLink();
	}

	/** Waits until the link that a tapped row opened is served. */
	private ShadowBluetoothSocket awaitLink() throws Exception {
		// Waits for both the connect task and its reader. The socket is then requested again, and
		// its shadow is what tests feed and read.
		await("no link", () -> activity.connectThread != null && activity.connectThread.socketThread != null);
		return shadowOf(board.createRfcommSocketToServiceRecord(SERIAL_PORT));
	}

	private static String sent(ShadowBluetoothSocket socket) throws IOException {
		InputStream sink = socket.getOutputStreamSink();
		// Takes everything written so far in one read. The result is empty when available() is 0.
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes, "US-ASCII");
	}

	private void waitForToast(String text) throws InterruptedException {
		await("no toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits up to 5 s for what the background link does, running what it posts to the main thread. */
	private static void await(String failure, BooleanSupplier done) throws InterruptedException {
		// The condition is checked before the clock, so a condition that is already true returns
		// at once without idling.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue(failure, System.currentTimeMillis() < end);
			Thread.sleep(10);
			// Runs handler messages posted meanwhile, such as received text and toasts, so the
			// next check can see them.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
