/*
 * Stand-in for the Nokia UI API's DeviceControl (com.nokia.mid.ui), which no registry serves.
 * It only remembers the backlight setting that the MIDlet asks for; there is no device to light.
 */
package com.nokia.mid.ui;

public class DeviceControl {

  private static int lightLevel;

  public static void setLights(int num, int level) {
    lightLevel = level;
  }

  public static int getLights() {
    return lightLevel;
  }
}
