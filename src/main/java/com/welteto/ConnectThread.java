package com.welteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens an RFCOMM link to one device, then serves it through a SocketThread on the same thread
 * that called run().
 */
public class ConnectThread extends Thread {
	private final BluetoothSocket mmSocket;
	private final BluetoothDevice mmDevice;
	private BluetoothAdapter mBluetoothAdapter = null;
	private Handler handler = null;
	public SocketThread socketThread;
	
	
	public ConnectThread(BluetoothDevice device, BluetoothAdapter aBluetoothAdapter, Handler aHandler) {
		// Use a temporary object that is later assigned to mmSocket,
		// because mmSocket is final

		mBluetoothAdapter = aBluetoothAdapter;
		handler = aHandler;

		BluetoothSocket tmp = null;
		mmDevice = device;
		
		// Get a BluetoothSocket to connect with the given BluetoothDevice
		try {
			// Serial Port Profile UUID
			tmp = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stays null when no socket could be made; run() and cancel() then have nothing to use.
		mmSocket = tmp;
	}
 
	public void run() {
		// Cancel discovery because it will slow down the connection
		mBluetoothAdapter.cancelDiscovery();
		if (mmSocket == null)
			return;
 
		try {
			// Connect the device through the socket. This will block
			// until it succeeds or throws an exception
			mmSocket.connect();
			System.err.println("CONNECTTHREAD CONNECT");
		} catch (IOException connectException) {
			// Unable to connect; close the socket and get out
			try {
				connectException.printStackTrace();
				System.err.println("CONNECTTHREAD CLOSE");
				mmSocket.close();
			} catch (IOException closeException) { 
				closeException.printStackTrace();
			}
			// After a failed connect, socketThread stays null, so sendData drops everything.
			return;
		}
 
		// Do work to manage the connection
		manageConnectedSocket(mmSocket);
	}
 
	public void manageConnectedSocket(BluetoothSocket bluetoothSocket){
		// socketThread is assigned before run() so MainActivity.sendData, on another thread, can
		// write while the read side is still running.
		socketThread = new SocketThread(bluetoothSocket, handler);
		System.err.println("NEW SocketThread");
		// This is a direct call, so manageConnectedSocket and the caller's run() return only when
		// SocketThread.run returns.
		socketThread.run();
	}
	
	/** Will cancel an in-progress connection, and close the socket */
	public void cancel() {
		try {
			if (mmSocket != null)
				mmSocket.close();
		} catch (IOException e) { }
	}
}
