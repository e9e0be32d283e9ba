import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The socket to the server. A reader thread collects whole replies for poll; the queue holds the
 * requests waiting to be sent and the replies waiting to be executed. A frame is the type as a
 * big-endian short, then the data as a short length and UTF-8 bytes.
 */
public final class RequestQueue implements Runnable {
	private static RequestQueue instance;

	public boolean connected = false;
	/** Cleared when sending fails or the server closes the connection. */
	public boolean ready = false;

	private final Vector queue = new Vector();
	private final Vector replies = new Vector();
	private StreamConnection connection;
	private DataInputStream in;
	private OutputStream out;

	public static synchronized RequestQueue getInstance() {
		if (instance == null) {
			instance = new RequestQueue();
		}
		return instance;
	}

	/**
	 * Opens the socket named by the JAD property NW-Server, e.g. socket://localhost:7077.
	 */
	public synchronized void connect() {
		try {
			connection = (StreamConnection) Connector.open(GameScreen.getInstance().game.getAppProperty("NW-Server"));
			out = connection.openOutputStream();
			in = connection.openDataInputStream();
			connected = true;
			ready = true;
			new Thread(this).start();
		} catch (Exception e) {
			Util.printError(e);
			connected = false;
			ready = false;
		}
	}

	public void run() {
		DataInputStream input = in;
		byte[] header = new byte[4];
		try {
			while (true) {
				input.readFully(header);
				byte[] bytes = new byte[Util.readShort(header, 2) & 0xffff];
				input.readFully(bytes);
				replies.addElement(new Request(Util.readShort(header, 0), new String(bytes, "UTF-8")));
			}
		} catch (IOException e) {
			synchronized (this) {
				if (input == in) {
					ready = false;
				}
			}
		}
	}

	public void send(Request request) {
		try {
			byte[] bytes = request.data.getBytes("UTF-8");
			byte[] frame = new byte[4 + bytes.length];
			Util.writeShort(frame, 0, request.type);
			Util.writeShort(frame, 2, bytes.length);
			System.arraycopy(bytes, 0, frame, 4, bytes.length);
			out.write(frame);
			out.flush();
		} catch (Exception e) {
			Util.printError(e);
			ready = false;
		}
	}

	/**
	 * The oldest reply that has fully arrived, or null. Never blocks.
	 */
	public synchronized Request poll() {
		if (replies.isEmpty()) {
			return null;
		}
		Request reply = (Request) replies.elementAt(0);
		replies.removeElementAt(0);
		return reply;
	}

	public synchronized void add(Request request) {
		queue.addElement(request);
	}

	/**
	 * The first queued entry whose sending has not failed.
	 */
	public synchronized Request next() {
		for (int i = 0; i < queue.size(); i++) {
			Request request = (Request) queue.elementAt(i);
			if (request.status != -4) {
				return request;
			}
		}
		return null;
	}

	public synchronized void finish(Request request, boolean sent) {
		queue.removeElement(request);
	}

	/**
	 * Drops everything queued and opens a new connection. ready is set even if that fails, so the
	 * next request finds out and offers to reconnect again.
	 */
	public synchronized void reset() {
		queue.removeAllElements();
		replies.removeAllElements();
		close();
		connect();
		ready = true;
	}

	public synchronized void close() {
		try {
			if (connection != null) {
				in.close();
				out.close();
				connection.close();
			}
		} catch (IOException e) {
			Util.printError(e);
		}
	}
}
