/*
 * Stand-in for WMA (JSR-120) javax.wireless.messaging.TextMessage, which no registry serves.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

  String getPayloadText();

  void setPayloadText(String data);
}
