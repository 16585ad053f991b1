/*
 * Stand-in for the phone's SMS service: MicroEmulator opens "sms://" URLs through this class.
 * No message leaves the machine; sending prints the number and the text, and keeps the last one sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

  public static String lastNumber;
  public static String lastText;

  private String url;

  public javax.microedition.io.Connection open(String name) throws IOException {
    Connection conn = new Connection();
    conn.url = name;
    return conn;
  }

  public Message newMessage(String type) {
    if (!TEXT_MESSAGE.equals(type)) {
      throw new IllegalArgumentException(type);
    }
    return new SmsText(url);
  }

  public void send(Message msg) throws IOException {
    if (msg == null || msg.getAddress() == null) {
      throw new IOException("no address");
    }
    String number = msg.getAddress().substring("sms://".length());
    int port = number.indexOf(':');
    if (port >= 0) {
      number = number.substring(0, port);
    }
    lastNumber = number;
    lastText = ((TextMessage) msg).getPayloadText();
    System.out.println("SMS to " + lastNumber + ": " + lastText);
  }

  public void close() {
  }

  private static class SmsText implements TextMessage {
    private String address;
    private String text;

    SmsText(String address) {
      this.address = address;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String addr) {
      address = addr;
    }

    public String getPayloadText() {
      return text;
    }

    public void setPayloadText(String data) {
      text = data;
    }
  }
}
