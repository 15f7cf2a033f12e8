/*
 * An ArrayAdapter of strings that adds no behaviour of its own; its constructor hands all four
 * arguments straight to ArrayAdapter.
 */
package com.welteto;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class BluetoothDevicesAdapter extends ArrayAdapter<String> {
	
	  public BluetoothDevicesAdapter(Context context, int resource,
			int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
