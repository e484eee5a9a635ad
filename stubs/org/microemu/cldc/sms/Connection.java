/*
 * Stand-in for the phone network, which is not rebuilt here. MicroEmulator's Connector opens
 * sms:// through this class, in place of the empty one in microemu-jsr-120; it hands out binary
 * messages and reports each one sent, its address and payload, on standard output.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection
{
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException
	{
		address = name;
		return this;
	}

	public Message newMessage(String type)
	{
		return newMessage(type, address);
	}

	public Message newMessage(String type, String to)
	{
		Binary message = new Binary();
		message.setAddress(to);
		return message;
	}

	public int numberOfSegments(Message message)
	{
		return 1;
	}

	public Message receive() throws IOException
	{
		throw new IOException("No phone network to receive from");
	}

	public void send(Message message) throws IOException
	{
		byte[] data = ((BinaryMessage) message).getPayloadData();
		StringBuffer report = new StringBuffer("SMS to " + message.getAddress() + ":");
		for (int i = 0; i < data.length; i++) report.append(' ').append(Integer.toHexString(data[i] & 0xff));
		System.out.println(report);
	}

	public void setMessageListener(MessageListener listener)
	{
	}

	public void close()
	{
	}

	private static final class Binary implements BinaryMessage
	{
		private String address;
		private byte[] data;

		public String getAddress()
		{
			return address;
		}

		public void setAddress(String address)
		{
			this.address = address;
		}

		public Date getTimestamp()
		{
			return null;
		}

		public byte[] getPayloadData()
		{
			return data;
		}

		public void setPayloadData(byte[] data)
		{
			this.data = data;
		}
	}
}
