/*
 * Stand-in for the phone's SMS device. MicroEmulator's Connector.open("sms://N") loads the class
 * org.microemu.cldc.<scheme>.Connection, so this is where an SMS goes. Sending prints the number
 * and the text on standard output, one line. Nothing reaches the game server: no payment is made.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection connection = new Connection();
		connection.number = name.substring(name.indexOf("//") + 2);
		return connection;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) {
		System.out.println("SMS " + number + ": " + ((Text) msg).text);
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String text = "";

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
