/*
 * Stand-in for WMA (JSR-120) javax.wireless.messaging.Message, which no registry serves.
 */
package javax.wireless.messaging;

public interface Message {

  String getAddress();

  void setAddress(String addr);
}
