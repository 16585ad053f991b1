/*
 * Stand-in for WMA (JSR-120) javax.wireless.messaging.MessageConnection, which no registry serves.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

  String TEXT_MESSAGE = "text";

  Message newMessage(String type);

  void send(Message msg) throws IOException;
}
