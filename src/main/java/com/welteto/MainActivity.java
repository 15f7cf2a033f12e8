/*
 * Runs a Bluetooth serial remote: it lists paired or discovered devices, connects to a chosen one
 * in the background, and sends text lines built from sliders, toggles and typed input. Discovery
 * results come through a broadcast receiver that fills the scan list. A click in either list
 * starts a BluetoothDeviceConnectTask, which stores its ConnectThread in connectThread. sendData
 * writes through that thread's socketThread once it exists, and text passed back to the handler is
 * shown in the receive box. Slider and toggle messages follow the editable sendFormat template.
 */
package com.welteto;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Set;

public class MainActivity extends Activity {

    private FrameLayout mainFrameLayout;
    /**
     * True from the start of a discovery until DISCOVERY_FINISHED arrives or startDiscovery
     * refuses; scanning() checks it to ignore repeat presses.
     */
    private Boolean scanning = false;
    private BluetoothAdapter mBluetoothAdapter = null;
    private Boolean bluetoothActivated = false;
    private Boolean bluetoothConnected = false;
    /**
     * The scan list's names and devices are parallel lists, so a row's position picks the matching
     * device; the same holds for the two paired lists.
     */
    ArrayList<String> bluetoothDevicesNames = new ArrayList<String>();
    ArrayList<BluetoothDevice> bluetoothDevices = new ArrayList<BluetoothDevice>();
    ArrayList<BluetoothDevice> pairedBluetoothDevices = new ArrayList<BluetoothDevice>();
    ArrayList<String> pairedBluetoothDevicesNames = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> pairedAdapter;
    BroadcastReceiver mReceiver;
    ConnectThread connectThread = null;
    ListView listView = null; 
    ListView pairedListView = null;
    private EditText getDataEditText;
    /**
     * Top of every seek bar's range (0 to 255), and the value a toggle sends when it is switched
     * on.
     */
    private int MAX_VALUE = 255;
    /**
     * Template for slider and toggle messages; {pin} and {value} are replaced in formatData, and
     * the send format button can replace the whole template.
     */
    private String sendFormat = "{pin},{value}";
   
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery(); //just in case...
		// Closing the socket ends the link, so its thread does not outlive the screen.
		if (connectThread != null)
			connectThread.cancel();
		// One call removes the receiver from all three filters it was registered with in onCreate.
		unregisterReceiver(mReceiver);
	}
	
    
   /**
    * Walks the whole view tree depth first, so every view that is not an EditText, containers
    * included, hides the keyboard when touched.
    */
   public void setupUI(View view) {

	    //Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)) {

	        final Activity activity = this;
	        view.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                Utils.hideSoftKeyboard(activity);
	                // Returning false leaves the touch unconsumed, so buttons, sliders and lists
	                // still get it after the keyboard is hidden.
	                return false;
	            }

	        });
	    }

	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {

	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

	            View innerView = ((ViewGroup) view).getChildAt(i);

	            setupUI(innerView);
	        }
	    }
	}

    /**
     * Rebuilds the paired list from the adapter's bonded devices each time the paired button is
     * pressed, so earlier rows never pile up.
     */
    private void getPairedDevices(){
    	Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
    	pairedBluetoothDevicesNames.clear();
    	pairedBluetoothDevices.clear();
    	

    	// pairedAdapter wraps pairedBluetoothDevicesNames, so this clear and the adds below change
    	// the same list, and the notify redraws it.
    	pairedAdapter.clear();
		if(pairedDevices.size()>0) {
	        for(BluetoothDevice device : pairedDevices) {
	            // Rows are added in the same order as the devices, so a row's position matches its
	            // device in the paired click handler.
	            pairedBluetoothDevicesNames.add(device.getName()+"\n"+device.getAddress());
	            pairedBluetoothDevices.add(device);
	        }
	    } else {
			Toast.makeText(getApplicationContext(), "Pas de device", 500).show();
		}
		pairedAdapter.notifyDataSetChanged();
    }

    /**
     * Besides building the screen, this registers for discovery broadcasts and sets up both device
     * lists and the send buttons. The sliders, toggles and Bluetooth setup are wired later, in
     * onCreateOptionsMenu.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	Intent in = getIntent();
        boolean exit = in.getBooleanExtra("Exit me", false);
        // closeApplication relaunches this activity with the "Exit me" extra; seeing it, the
        // activity finishes itself.
        if(exit) {
           finish();
        }
        setContentView(R.layout.activity_main);
        
        pairedAdapter = new ArrayAdapter<String>
		(this, android.R.layout.simple_list_item_1, pairedBluetoothDevicesNames);
        
        mainFrameLayout = (FrameLayout) findViewById(R.id.mainframelayout);
        setupUI(mainFrameLayout);
        
        // Only the value labels come back after recreation, read under the keys the slider
        // listener saves through Session; the slider positions are not restored here.
        if(savedInstanceState!=null){
        	((TextView)mainFrameLayout.findViewById(R.id.seekBar3Value)).setText(savedInstanceState.getString("seekBar3Value"));
        	((TextView)mainFrameLayout.findViewById(R.id.seekBar5Value)).setText(savedInstanceState.getString("seekBar5Value"));
        	((TextView)mainFrameLayout.findViewById(R.id.seekBar6Value)).setText(savedInstanceState.getString("seekBar6Value"));
        	((TextView)mainFrameLayout.findViewById(R.id.seekBar9Value)).setText(savedInstanceState.getString("seekBar9Value"));
        	((TextView)mainFrameLayout.findViewById(R.id.seekBar10Value)).setText(savedInstanceState.getString("seekBar10Value"));
        	((TextView)mainFrameLayout.findViewById(R.id.seekBar11Value)).setText(savedInstanceState.getString("seekBar11Value"));
        }

		// One receiver handles all three discovery broadcasts and tells them apart by action.
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// adapter is built in scanning() before discovery starts; devices found before the
				// first scan are ignored. Each found device goes into bluetoothDevices and the
				// adapter's list at the same index, which the scan list click relies on.
				if(BluetoothDevice.ACTION_FOUND.equals(action) && adapter != null) {
					BluetoothDevice device = intent.getParcelableExtra
					(BluetoothDevice.EXTRA_DEVICE);
					bluetoothDevices.add(device);
					// adapter wraps bluetoothDevicesNames, so this add also appends the name that
					// the scan list click reads back at the same position.
					adapter.add(device.getName()+" : "+device.getAddress());
					adapter.notifyDataSetChanged();
				} else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
					// Clearing the flag here lets the next scan button press start a new
					// discovery.
					scanning = false;
					Toast.makeText(getApplicationContext(), "getBtDevices FINISHED", Toast.LENGTH_LONG).show();
				} else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
					Toast.makeText(getApplicationContext(), "getBtDevices STARTED", Toast.LENGTH_LONG).show();
				}
			}
		};

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter);

		IntentFilter filterFinished = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filterFinished);

		IntentFilter filterStarted = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		registerReceiver(mReceiver, filterStarted);

		pairedListView = (ListView)findViewById(R.id.pairedList);
		pairedListView.setAdapter(pairedAdapter);
		// A paired row click connects to the device at the same position, on the thread pool, so
		// the UI thread never blocks on the connect.
		pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int pos, long id) {
				Toast.makeText(getApplicationContext(), "ITEM : "+pairedBluetoothDevicesNames.get(pos), Toast.LENGTH_LONG).show();
				BluetoothDevice btDevice = pairedBluetoothDevices.get(pos);
				BluetoothDeviceConnectTask connectTask = new BluetoothDeviceConnectTask();
				connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, btDevice);
			}
		});

		listView = (ListView)findViewById(R.id.scanList);
		
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		progressBar.setIndeterminate(true);
		// The spinner shows while the scan list is empty, for example before the first device is
		// found. It sits beside the list, in the settings pane.
		listView.setEmptyView(progressBar);
		((ViewGroup) listView.getParent()).addView(progressBar);
		
		// A scan row click works like a paired row click, but reads the discovered devices
		// instead.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int pos, long id) {
				Toast.makeText(getApplicationContext(), "ITEM : "+bluetoothDevicesNames.get(pos), Toast.LENGTH_LONG).show();
				BluetoothDevice btDevice = bluetoothDevices.get(pos);
				BluetoothDeviceConnectTask connectTask = new BluetoothDeviceConnectTask();
				connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, btDevice);
			}
		});

		Button sendDataButton = (Button) mainFrameLayout.findViewById(R.id.sendDataButton);
		sendDataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView sendDataText = (TextView)mainFrameLayout.findViewById(R.id.sendDataText);
				// Typed text goes out as it is, without the sendFormat template; sendData only
				// adds the newline. The box is cleared even when no link exists and nothing was
				// sent.
				sendData(sendDataText.getText().toString());
				sendDataText.setText("");

			}
		});
		
		getDataEditText = (EditText)mainFrameLayout.findViewById(R.id.getDataText);
		Button sendFormatButton = (Button) mainFrameLayout.findViewById(R.id.sendFormatButton);
		sendFormatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView sendFormatText = (TextView)mainFrameLayout.findViewById(R.id.sendFormatText);
				// The new template applies from the next slider or toggle message on; nothing
				// checks that it contains {pin} or {value}.
				sendFormat = sendFormatText.getText().toString();

			}
		});
		Button sendFormatHelpButton = (Button) mainFrameLayout.findViewById(R.id.sendFormatHelpButton);
		sendFormatHelpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
				alertDialog.setTitle("SEND FORMAT HELP");
				alertDialog.setMessage("You could change the format of the transmitted message.\nUse {pin} to send the selected pin value.\nUse {value} to send the value associated of the selected pin.");
				// The OK button only closes the dialog.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				return;   }
				});
			
				// Set the Icon for the Dialog
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.show();

			}
		});
    }
    
    
  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
  	super.onSaveInstanceState(savedInstanceState);
    	
    	// Adds whatever Session holds to the saved state, where onCreate looks for the
    	// seekBarNValue keys.
    	savedInstanceState.putAll(Session.getBundle());
  }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    
    /**
     * Besides inflating the menu, this wires the sliders, toggles, Bluetooth enable request and
     * the scan and paired buttons, so they get their listeners only once the menu has been
     * created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        
        @SuppressWarnings("deprecation")
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){
            // Shared by all bars, it holds the last progress of whichever bar moved, which
            // onStopTrackingTouch shows.
            int progressChanged = 0;
    
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
	            progressChanged = progress;
                    int id = seekBar.getId();
                	// Each step of a drag sends a message, whether or not the user made the
                	// change. For example, seekBar9 at 128 with the default template sends "9,128"
                	// plus a newline.
                	int value = seekBar.getProgress();
                    TextView textView;
                    
                    switch (id) {
	                    case R.id.seekBar3:
	                    	textView = (TextView) mainFrameLayout.findViewById(R.id.seekBar3Value);
	                    	textView.setText(""+value);
	                    	Session.put("seekBar3Value", ""+value);
	                    	sendData(formatData(3, value));
	                    	break;
	                    case R.id.seekBar5:
	                    	textView = (TextView) mainFrameLayout.findViewById(R.id.seekBar5Value);
	                    	textView.setText(""+value);
	                    	Session.put("seekBar5Value", ""+value);
	                    	sendData(formatData(5, value));
	                    	break;
	                    case R.id.seekBar6:
	                    	textView = (TextView) mainFrameLayout.findViewById(R.id.seekBar6Value);
	                    	textView.setText(""+value);
	                    	Session.put("seekBar6Value", ""+value);
	                    	sendData(formatData(6, value));
	                    	break;
	                    case R.id.seekBar9:
	                    	textView = (TextView) mainFrameLayout.findViewById(R.id.seekBar9Value);
	                    	textView.setText(""+value);
	                    	Session.put("seekBar9Value", ""+value);
	                    	sendData(formatData(9, value));
	                    	break;
	                    case R.id.seekBar10:
	                    	textView = (TextView) mainFrameLayout.findViewById(R.id.seekBar10Value);
	                    	textView.setText(""+value);
	                    	Session.put("seekBar10Value", ""+value);
	                    	sendData(formatData(10, value));
	                    	break;
	                    case R.id.seekBar11:
	                    	textView = (TextView) mainFrameLayout.findViewById(R.id.seekBar11Value);
	                    	textView.setText(""+value);
	                    	Session.put("seekBar11Value", ""+value);
	                    	sendData(formatData(11, value));
	                    	break;
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                        //will be executed when touch started
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                   	 Toast.makeText(getApplicationContext(), "seek bar progress:"+progressChanged, Toast.LENGTH_SHORT).show();
                }           
            };
	    
        ((SeekBar) findViewById(R.id.seekBar3)).setOnSeekBarChangeListener(onSeekBarChangeListener);
        ((SeekBar) findViewById(R.id.seekBar3)).setMax(MAX_VALUE);
        
        ((SeekBar) findViewById(R.id.seekBar5)).setOnSeekBarChangeListener(onSeekBarChangeListener);
        ((SeekBar) findViewById(R.id.seekBar5)).setMax(MAX_VALUE);
        
        ((SeekBar) findViewById(R.id.seekBar6)).setOnSeekBarChangeListener(onSeekBarChangeListener);
        ((SeekBar) findViewById(R.id.seekBar6)).setMax(MAX_VALUE);
        
        ((SeekBar) findViewById(R.id.seekBar9)).setOnSeekBarChangeListener(onSeekBarChangeListener);
        ((SeekBar) findViewById(R.id.seekBar9)).setMax(MAX_VALUE);
        
        ((SeekBar) findViewById(R.id.seekBar10)).setOnSeekBarChangeListener(onSeekBarChangeListener);
        ((SeekBar) findViewById(R.id.seekBar10)).setMax(MAX_VALUE);
        
        ((SeekBar) findViewById(R.id.seekBar11)).setOnSeekBarChangeListener(onSeekBarChangeListener);
        ((SeekBar) findViewById(R.id.seekBar11)).setMax(MAX_VALUE);
        
       
        // Each toggle's tag holds its pin number as text, so one listener serves all twelve
        // toggles.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {
				Toast.makeText(getApplicationContext(), "button : "+isChecked, Toast.LENGTH_SHORT).show();
				String id = toggleButton.getTag().toString();
				// A toggle sends full or zero: tag "13" switched on gives "13,255", switched off
				// gives "13,0".
				sendData(formatData(Integer.parseInt(id), isChecked ? MAX_VALUE : 0));
			}
        };
    
				((ToggleButton) findViewById(R.id.toggleButton2)).setOnCheckedChangeListener(onCheckedChangeListener);
				((ToggleButton) findViewById(R.id.toggleButton3)).setOnCheckedChangeListener(onCheckedChangeListener);
				((ToggleButton) findViewById(R.id.toggleButton4)).setOnCheckedChangeListener(onCheckedChangeListener);
				((ToggleButton) findViewById(R.id.toggleButton5)).setOnCheckedChangeListener(onCheckedChangeListener);
				((ToggleButton) findViewById(R.id.toggleButton6)).setOnCheckedChangeListener(onCheckedChangeListener);
				((ToggleButton) findViewById(R.id.toggleButton7)).setOnCheckedChangeListener(onCheckedChangeListener);
				((ToggleButton) findViewById(R.id.toggleButton8)).setOnCheckedChangeListener(onCheckedChangeListener);
				((ToggleButton) findViewById(R.id.toggleButton9)).setOnCheckedChangeListener(onCheckedChangeListener);
				((ToggleButton) findViewById(R.id.toggleButton10)).setOnCheckedChangeListener(onCheckedChangeListener);
				((ToggleButton) findViewById(R.id.toggleButton11)).setOnCheckedChangeListener(onCheckedChangeListener);
				((ToggleButton) findViewById(R.id.toggleButton12)).setOnCheckedChangeListener(onCheckedChangeListener);
				((ToggleButton) findViewById(R.id.toggleButton13)).setOnCheckedChangeListener(onCheckedChangeListener);
				
			// When Bluetooth is off, the system is asked to turn it on, and the answer comes back
			// in onActivityResult under ACTIVITY_REQUEST_ENABLE.
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(!mBluetoothAdapter.isEnabled()) {
				Intent btActivation = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				try{
					startActivityForResult(btActivation, ACTIVITY_REQUEST_ENABLE);
				} catch (ActivityNotFoundException e){
					
					Toast.makeText(this, "Bluetooth refused", Toast.LENGTH_LONG).show();
				}
			}   
				
			findViewById(R.id.scanButton).setOnClickListener(new View.OnClickListener(){
		         @Override
		          public void onClick(View  v){
					scanning();
		           }});
				
				findViewById(R.id.pairedButton).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View  v){
						getPairedDevices();
					}});


        return true;
    }

    /**
     * Replaces every {pin} and {value} in the template; for example pin 5, value 0 with
     * "{pin},{value}" gives "5,0". Placeholders missing from the template are simply not filled.
     */
    public String formatData(int pin, int value){
    	return sendFormat.replace("{pin}", ""+pin).replace("{value}", ""+value);
    }
    
/**
 * Sends only once a connection task has set connectThread and its SocketThread exists; before that
 * the data is dropped without notice.
 */
public void sendData(String data) {
    	System.err.println(connectThread);
    	if(connectThread != null && connectThread.socketThread!= null){
		// The newline ends each message; the text is then encoded as US-ASCII before writing, and
		// any failure is only printed.
		data+="\n";
		System.err.println("connectThread="+connectThread+", connectThread.isAlive()="+connectThread.isAlive()+", data="+data);
    	    	try {
    				connectThread.socketThread.write(data.getBytes("US-ASCII"));
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    	}
    }
    
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	// Child 0 of the frame is the commands pane and child 1 the settings pane; each menu item
    	// shows one and hides the other.
    	FrameLayout mainFrameLayout = (FrameLayout)findViewById(R.id.mainframelayout);
        switch(item.getItemId()) {
        case R.id.action_settings:
        	Toast.makeText(getApplicationContext(), "SETTINGS", Toast.LENGTH_LONG).show();
        	mainFrameLayout.getChildAt(0).setVisibility(View.INVISIBLE);
        	mainFrameLayout.getChildAt(1).setVisibility(View.VISIBLE);
        	break;
        case R.id.action_commands:
        	Toast.makeText(getApplicationContext(), "COMMANDS", Toast.LENGTH_LONG).show();
        	mainFrameLayout.getChildAt(0).setVisibility(View.VISIBLE);
        	mainFrameLayout.getChildAt(1).setVisibility(View.INVISIBLE);
        	break;
        default:
        	 result = super.onOptionsItemSelected(item);
        }
        
        return result; 
    }
    
	/**
	 * Each new scan empties both discovery lists and builds a fresh adapter on them, so the
	 * receiver starts adding at position 0.
	 */
	public void scanning(){
		Toast.makeText(getApplicationContext(), "Scanning", Toast.LENGTH_LONG).show();
		// The flag is cleared by DISCOVERY_FINISHED, or at once when discovery fails to start, so a
		// second press during discovery does nothing.
		if(scanning)
			Toast.makeText(getApplicationContext(), "Already Scanning", Toast.LENGTH_LONG).show();
		else{
			bluetoothDevicesNames.clear();
			bluetoothDevices.clear();
			
			adapter = new ArrayAdapter<String>
			(this, android.R.layout.simple_list_item_1, bluetoothDevicesNames);
			listView.setAdapter(adapter);
			// Setting the flag before starting discovery keeps repeat presses out; getBtDevices
			// clears it again if discovery cannot start.
			adapter.notifyDataSetChanged();
			scanning = true;
			getBtDevices();
		}
	}

	
	private static final int ACTIVITY_REQUEST_ENABLE = 2;
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case ACTIVITY_REQUEST_ENABLE:
			// If the user declines to turn Bluetooth on, the app closes.
			if(resultCode == RESULT_OK){
				Toast.makeText(getApplicationContext(), "ACTIVITY_REQUEST_ENABLE returned OK", Toast.LENGTH_LONG).show();
			} else {
				closeApplication();
			}
			break;
		}
	}

	protected void getBtDevices() {
		  Toast.makeText(getApplicationContext(), "getBtDevices", Toast.LENGTH_LONG).show();
		  // When startDiscovery returns false no FINISHED broadcast follows, so the flag is
		  // cleared here instead.
		  if (!mBluetoothAdapter.startDiscovery())
			  scanning = false;
	  } 

/**
 * CLEAR_TOP brings back the existing MainActivity instance or makes a new one, carrying the exit
 * extra that onCreate checks; finish then closes this one.
 */
public void closeApplication() {
	Intent intent = new Intent(MainActivity.this, MainActivity.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	intent.putExtra("Exit me", true);
	startActivity(intent);
	finish();
}

/**
 * Runs the whole connection on a background thread. doInBackground returns only when the
 * connection ends, so onPostExecute marks its close. The tasks run on the thread pool, so a
 * second device can be linked while an earlier link is still open.
 */
private class BluetoothDeviceConnectTask extends AsyncTask<BluetoothDevice, String, String> {

	/**
	 * Calls run() directly, so the connect and the SocketThread work both happen on this pool
	 * thread and not on a thread of their own.
	 */
	protected String doInBackground(BluetoothDevice... device) {

		// Storing the thread in the field first lets sendData and onDestroy reach it; a later
		// connection task replaces it, so writes go to the newest link.
		connectThread = new ConnectThread(device[0], mBluetoothAdapter, handler);
		connectThread.run();

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		Toast.makeText(getApplicationContext(), "CLOSE", 100).show();

	}
}

/**
 * Built when the activity is created, so handleMessage runs on the UI thread and can set the edit
 * text. It is passed to each ConnectThread, and messages must carry their text under
 * "receivedData".
 */
final Handler handler = new Handler(){
	  public void handleMessage(Message message) {
		  Bundle bundle = message.getData();
		  String result = bundle.getString("receivedData");
		  getDataEditText.setText(result);
	  }
  };
}
