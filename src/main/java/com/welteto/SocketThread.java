package com.welteto;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a connected socket: run() hands each piece of text read to the handler under
 * "receivedData" until the link ends, and write() sends bytes to the board.
 */
public class SocketThread extends Thread {
	private final BluetoothSocket mmSocket;
	private final Handler handler;

	public SocketThread(BluetoothSocket socket, Handler aHandler) {
		mmSocket = socket;
		handler = aHandler;
	}

	public void run() {
		byte[] buffer = new byte[1024];
		try {
			InputStream in = mmSocket.getInputStream();
			int bytes;
			// read returns -1, or throws, when the link ends.
			while ((bytes = in.read(buffer)) != -1) {
				Bundle bundle = new Bundle();
				bundle.putString("receivedData", new String(buffer, 0, bytes, "US-ASCII"));
				Message message = handler.obtainMessage();
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void write(byte[] bytes) throws IOException {
		OutputStream out = mmSocket.getOutputStream();
		out.write(bytes);
		out.flush();
	}
}
