/*
 * Stands in for the phone's JSR-135 media system: the MetaDataControl interface, which MicroEmulator 2.0.4
 * lacks. The players of the stand-in Manager offer it for the tags of the data they play.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {

  String AUTHOR_KEY = "author";
  String COPYRIGHT_KEY = "copyright";
  String DATE_KEY = "date";
  String TITLE_KEY = "title";

  String[] getKeys();

  String getKeyValue(String key);
}
