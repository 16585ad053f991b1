/*
 * Drives a MIDP music library screen: a root menu whose rows open song lists (all songs, by
 * singer, playlists, by folder, short songs), and each change of list plays a sliding transition.
 * Key presses arrive through queueKey and flushKey and are turned into actions on the next tick.
 * That tick also handles held-key repeat, the slide animation and scroll tips, and open overlays
 * (song info, playlist chooser, folder picker) take keys before the list does. Popup menu choices
 * come back through onResult, which runs commands against the PlaylistManager and starts
 * background tasks, with GlobalState.taskState set for each. The list, the current level and the
 * open-group flags are shared state that enterLevel rebuilds together.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Implements MenuListener so the shared menu renderer reports popup choices back through onResult;
 * show and enterLevel register this instance as the listener.
 */
public final class MusicBrowser implements MenuListener {
   /**
    * Source of songs, groups and playlists, and the playback engine; every list is rebuilt from it
    * and every play or edit command goes through it.
    */
   private PlaylistManager controller;
   /**
    * Screen size, captured once in the constructor; used for clipping and for placing the
    * right-hand icon.
    */
   private int width;
   private int height;
   /**
    * 0 before the first show, 1 for the root menu, and 2 to 6 for the lists opened by root rows 0
    * to 4. Level minus 2 is the list type passed to the controller, e.g. level 4 maps to type 2.
    */
   private int currentLevel;
   /**
    * The visible list. In every level but the root, row 0 is the back row added by addBackItem, so
    * a song's index is its row minus one.
    */
   private ListMenu list;
   /**
    * Copy of the list taken when a slide starts, drawn beside the new list while the slide runs.
    */
   private ListMenu exitingList;
   /**
    * Name of the open group or playlist, or one of the fixed keys "allmusic*" and "rings*";
    * compared with GlobalState.currentListName to tell whether this list is the one playing.
    */
   private String selectedKey;
   /**
    * Set while a singer group's songs are listed at level 3 instead of the list of singers;
    * playlistOpen and folderOpen do the same for levels 4 and 5.
    */
   private boolean singerOpen;
   private boolean playlistOpen;
   private boolean folderOpen;
   /**
    * Song info dialog built by showSongInfo and dropped when that dialog is closed.
    */
   private AlertDialog alert;
   /**
    * Folder picker, created by menu commands 28 and 45 and set back to null when the picker
    * closes.
    */
   private FileBrowserView folderBrowser;
   /**
    * Playlist chooser built by command 33; its last entry starts a new playlist.
    */
   private ChoiceMenu choice;
   /**
    * Root row labels, read once from lang/list.txt and shared by all instances; enterLevel(1)
    * builds one row per label.
    */
   private static String[] rowLabels;
   /**
    * Selection indexes of parent rows, at most three; pushed on entering a level or group and
    * popped on leaving, to restore the parent's selection.
    */
   private int[] navStack;
   private int stackTop = 0;
   // key held down, waiting to become a repeating key
   private int pendingKey;
   // ticks the pending key has been held
   private int holdTicks;
   // key repeating while held
   private int repeatKey;
   // key released before it started repeating
   private int tappedKey;
   // repeating key that was released
   private int releasedRepeatKey;
   // key pressed and not yet handled
   private int pressedKey;
   /**
    * True while the slide loop in tick runs; paint then draws both lists shifted by slideOffset.
    */
   private boolean sliding;
   /**
    * Slide direction: true moves the content right (going back), false moves it left (going
    * deeper).
    */
   private boolean slideBack = false;
   private int slideOffset;
   /**
    * Single up and down presses counted in song lists; six within one burst bring up a scroll tip.
    */
   private int scrollPresses = 0;
   /**
    * Ticks since the last scroll action; once it passes four, the burst ends and the count resets.
    */
   private int scrollIdleTicks = 0;
   private boolean scrollActive = false;
   /**
    * Limits the held-key tip to once per hold; cleared when the repeating key is released.
    */
   private boolean hasShownTip = false;

   /**
    * Only stores the controller and the screen size; the list is built on the first show.
    */
   public MusicBrowser(PlaylistManager controller) {
      this.controller = controller;
      this.width = GlobalState.screenWidth;
      this.height = GlobalState.screenHeight;
   }

   /**
    * Call on each entry to the screen. The first call (level 0) creates the list and the
    * three-slot history and builds the root; later calls keep the level and list as they were.
    */
   public final void show() {
      // Labels are loaded on first use and kept in the static field.
      if(rowLabels == null) {
         rowLabels = Resources.readLines("lang/list.txt", '\r');
         System.out.println(rowLabels.length);
      }

      // Registers again as the menu listener so popup results reach this browser's onResult.
      GlobalState.menuRenderer.setListener(this);
      if(this.currentLevel == 0) {
         this.list = new ListMenu(Resources.layout[8], Resources.layout[9], Resources.layout[10]);
         this.list.enableMarquee(10, 2);
         this.navStack = new int[3];
         this.setLevel(1);
      }

      GlobalState.needsContentRepaint = true;
      // Level minus 2 gives the list type, so at level 5 the check uses type 3. When the shown
      // list is the one playing, the playing song's row is selected, one past its index because of
      // the back row; e.g. index 4 selects row 5.
      if(this.currentLevel != 1 && isCurrentPlaylist(this.selectedKey, this.currentLevel - 2)) {
         this.list.setSelectedIndex(this.controller.getCurrentIndex() + 1);
      }

      // Clears any key or scroll state left from before the screen was shown again.
      this.resetState();
   }

   /**
    * Loads the popup menu tree with one of the GlobalState key maps, chosen by level and by the
    * selected row; every branch uses menuLayout[0].
    */
   private void loadPopupMenu(int level) {
      if(level == 1) {
         GlobalState.menuRenderer.load(GlobalState.keyMapLeft, Resources.menuLayout[0]);
      } else {
         // Outside the root, row 0 is the back row and gets its own map: the right map at level 2
         // and the left map elsewhere.
         if(this.list.getSelectedIndex() == 0) {
            if(level == 2) {
               GlobalState.menuRenderer.load(GlobalState.keyMapRight, Resources.menuLayout[0]);
               return;
            }

            GlobalState.menuRenderer.load(GlobalState.keyMapLeft, Resources.menuLayout[0]);
            return;
         }

         // At level 4, an open playlist uses the soft-right map. In the list of playlists, any row
         // but the new-playlist row (text uiStrings[0]) uses the soft-left map, and that row uses
         // the left map.
         if(level == 4) {
            if(this.playlistOpen) {
               GlobalState.menuRenderer.load(GlobalState.keyMapSoftRight, Resources.menuLayout[0]);
               return;
            }

            if(!this.list.getSelectedItem().getText().equals(GlobalState.uiStrings[0])) {
               GlobalState.menuRenderer.load(GlobalState.keyMapSoftLeft, Resources.menuLayout[0]);
               return;
            }

            GlobalState.menuRenderer.load(GlobalState.keyMapLeft, Resources.menuLayout[0]);
            return;
         }

         if(level == 6) {
            GlobalState.menuRenderer.load(GlobalState.keyMapFire, Resources.menuLayout[0]);
            return;
         }

         if(level == 2) {
            GlobalState.menuRenderer.load(GlobalState.keyMapDown, Resources.menuLayout[0]);
            return;
         }

         // The remaining levels 3 and 5 use the left map while the group list is shown and the up
         // map once a group is open.
         if(!this.singerOpen && !this.playlistOpen && !this.folderOpen) {
            GlobalState.menuRenderer.load(GlobalState.keyMapLeft, Resources.menuLayout[0]);
            return;
         }

         GlobalState.menuRenderer.load(GlobalState.keyMapUp, Resources.menuLayout[0]);
         return;
      }

   }

   /**
    * Drops pending key state and closes the popup menu so nothing carries over while hidden.
    */
   public final void hide() {
      this.resetState();
      GlobalState.menuRenderer.setActive(false);
   }

   /**
    * drawBackground decides whether the tiled background is redrawn under the list. The list's own
    * repaint flag comes from GlobalState.needsContentRepaint, except during a slide, when both
    * lists are drawn in full.
    */
   public final void paint(Graphics g, boolean drawBackground) {
      g.setClip(0, 0, this.width, this.height);
      if(drawBackground && GlobalState.backgroundImage != null) {
         ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Resources.frameLayout[2], Resources.frameLayout[3], GlobalState.backgroundTileRows, GlobalState.backgroundTileColumns, 16, 20, Resources.frameLayout[2], Resources.frameLayout[3], Resources.frameLayout[4], Resources.frameLayout[5]);
      }

      // Both lists are drawn in one translated frame: the exiting list at its normal x, the new
      // one a screen width away, to the right when going deeper and to the left when going back.
      // As slideOffset moves toward minus or plus the slide width, the new list moves into place;
      // e.g. going forward with x 4 and a 240-pixel screen, the new list starts at 244.
      if(this.sliding) {
         g.translate(this.slideOffset, 0);
         this.exitingList.paintWithSelector(g, Resources.layout[5], Resources.layout[6], Resources.layout[7], Resources.layout[8], true, this.controller);
         int listX;
         if(this.slideBack) {
            listX = Resources.layout[5] - GlobalState.screenWidth;
         } else {
            listX = GlobalState.screenWidth + Resources.layout[5];
         }

         this.list.paintWithSelector(g, listX, Resources.layout[6], Resources.layout[7], Resources.layout[8], true, this.controller);
         // Undoes whatever x translation is in effect, putting the origin back at x 0 for later
         // drawing.
         g.translate(-g.getTranslateX(), 0);
      } else {
         this.list.paintWithSelector(g, Resources.layout[5], Resources.layout[6], Resources.layout[7], Resources.layout[8], GlobalState.needsContentRepaint, this.controller);
      }
   }

   /**
    * Precondition: alert is non-null, as it is after showSongInfo sets isSongInfoOpen.
    */
   public final void paintAlert(Graphics g) {
      this.alert.paint(g, Resources.dialogLayout[3], Resources.dialogLayout[4], Resources.frame.getWidth(), Resources.frame.getHeight(), 0);
   }

   /**
    * Draws nothing while no picker is open.
    */
   public final void paintFolderBrowser(Graphics g) {
      if(this.folderBrowser != null) {
         this.folderBrowser.draw(g, Resources.alertLayout[4], Resources.alertLayout[5], Resources.alertLayout[13]);
      }

   }

   /**
    * Draws the dialog frame, then the chooser's title and rows when a chooser exists. The clip is
    * then reset to the full screen so the two icons at the top corners can be drawn outside the
    * frame; the right icon is inset by iconPos[0] from the right edge.
    */
   public final void paintChooser(Graphics g) {
      AppUtils.drawImage(Resources.frame, Resources.alertLayout[4], Resources.alertLayout[5], g);
      if(this.choice != null) {
         g.setColor(Resources.alertLayout[1]);
         g.drawString(this.choice.getTitle(), Resources.alertLayout[6], Resources.alertLayout[7], Resources.alertLayout[8]);
         this.choice.paint(Resources.alertLayout[9], Resources.alertLayout[10], Resources.alertLayout[11], Resources.alertLayout[12], g);
      }

      g.setClip(0, 0, GlobalState.screenWidth, GlobalState.screenHeight);
      g.drawImage(Resources.icons[1], Resources.iconPos[0], Resources.iconPos[1], Graphics.TOP | Graphics.LEFT);
      g.drawImage(Resources.icons[2], this.width - Resources.icons[2].getWidth() - Resources.iconPos[0], Resources.iconPos[1], Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Called once per frame, and the order matters: a fresh press is handled first, then held-key
    * repeat, then any slide runs to the end, then the scroll-burst counters age. A fresh press
    * goes first to the open overlay (song info, then playlist chooser, then folder picker), then
    * to the popup menu, and only then to the list.
    */
   public final void tick() {
      // A repeating key was released, so the held-key tip may show again on the next hold.
      if(this.releasedRepeatKey != 0) {
         this.hasShownTip = false;
         this.releasedRepeatKey = 0;
      }

      // pressedKey is set by queueKey and cleared at the end of this block, so each press is
      // handled once even if the key is also held.
      if(this.pressedKey != 0) {
         int key = this.pressedKey;
         if(GlobalState.isSongInfoOpen) {
            // With song info open: -1 and -2 scroll, -7 closes it, and -6 rebuilds it for the same
            // track with read mode 1.
            if(key == -1) {
               this.alert.scrollUp();
            } else if(key == -2) {
               this.alert.scrollDown();
            } else if(key == -7) {
               this.alert = null;
               GlobalState.isSongInfoOpen = false;
            } else if(key == -6) {
               this.showSongInfo(this.trackAt(this.list.getSelectedIndex() - 1), true, 1);
            }
         } else if(GlobalState.isPlaylistChoiceOpen) {
            if(key == -1) {
               this.choice.moveUp();
            } else if(key == -2) {
               this.choice.moveDown();
            } else if(key == -7) {
               this.choice = null;
               GlobalState.isPlaylistChoiceOpen = false;
            } else if(key == -6 || key == -5) {
               // In the chooser, the last entry is the one appended after the playlist names, so
               // it opens the new-playlist form for the selected track. Any other entry adds the
               // track to that playlist and saves it on a background thread, with taskState 3 set
               // meanwhile.
               GlobalState.isPlaylistChoiceOpen = false;
               int choiceIndex = this.choice.getSelectedIndex();
               if(choiceIndex == this.choice.getItemCount() - 1) {
                  this.resetState();
                  KuGouPlayer.mainScreen.showNewPlaylistForm(GlobalState.uiStrings[1], this.trackAt(this.list.getSelectedIndex() - 1));
               } else {
                  String playlistName = this.choice.getItem(choiceIndex);
                  this.controller.addToPlaylist(this.trackAt(this.list.getSelectedIndex() - 1), playlistName);
                  GlobalState.taskState = 3;
                  (new Thread(new SavePlaylistTask(this, playlistName))).start();
               }
            }
         } else if(GlobalState.isFolderPickerOpen) {
            // Folder picker keys: -4 enters a directory, and -3 goes up and closes the picker once
            // goUp returns false. -5 stores the current path in GlobalState.chosenFolder and
            // starts a scan thread with taskState 1, -6 returns to the root, and -7 closes.
            if(key == -1) {
               this.folderBrowser.moveUp();
            } else if(key == -2) {
               this.folderBrowser.moveDown();
            } else if(key == -4) {
               this.folderBrowser.enterDirectory();
            } else if(key == -3) {
               if(!this.folderBrowser.goUp()) {
                  this.folderBrowser = null;
                  GlobalState.isFolderPickerOpen = false;
               }
            } else if(key == -5) {
               GlobalState.isFolderPickerOpen = false;
               GlobalState.chosenFolder = this.folderBrowser.getCurrentPath();
               GlobalState.taskState = 1;
               (new Thread(new FolderScanTask(this))).start();
            } else if(key == -6) {
               this.folderBrowser.resetToRoot();
            } else if(key == -7) {
               this.folderBrowser = null;
               GlobalState.isFolderPickerOpen = false;
            }
         } else if(key == -1) {
            // Up and down go to the popup menu when it is open, else to the list. Presses count
            // toward the scroll tip only in song lists: level 2 or an open group.
            if(GlobalState.menuRenderer.isActive()) {
               GlobalState.menuRenderer.moveUp();
            } else {
               if(this.currentLevel == 2 || this.singerOpen || this.playlistOpen || this.folderOpen) {
                  ++this.scrollPresses;
                  this.scrollActive = true;
                  this.scrollIdleTicks = 0;
               }

               this.list.moveUp();
            }
         } else if(key == -2) {
            if(GlobalState.menuRenderer.isActive()) {
               GlobalState.menuRenderer.moveDown();
            } else {
               if(this.currentLevel == 2 || this.singerOpen || this.playlistOpen || this.folderOpen) {
                  ++this.scrollPresses;
                  this.scrollActive = true;
                  this.scrollIdleTicks = 0;
               }

               this.list.moveDown();
            }
         } else if(key == 49) {
            // page up
            if(!GlobalState.menuRenderer.isActive() && (this.currentLevel == 2 || this.singerOpen || this.playlistOpen || this.folderOpen)) {
               // Page up keeps the selection at least half a page from the top. With 7 visible
               // rows (half 3), 20 rows and row 10 selected, it moves to max(3, 10 - 7) = 3. From
               // row 18, at or past 20 - 3, it first clamps to 16 and lands on 9. Nothing moves at
               // row 3 or nearer the top.
               int half = this.list.getVisibleCount() >> 1;
               int selected = this.list.getSelectedIndex();
               if(selected > half) {
                  int from = selected >= this.list.getItemCount() - half?this.list.getItemCount() - half - 1:selected;
                  this.list.setSelectedIndex(Math.max(half, from - this.list.getVisibleCount()));
                  this.scrollActive = true;
                  this.scrollIdleTicks = 0;
               }
            }
         } else if(key == 51) {
            // page down
            if(!GlobalState.menuRenderer.isActive() && (this.currentLevel == 2 || this.singerOpen || this.playlistOpen || this.folderOpen)) {
               // Page down mirrors this toward the bottom. With 7 visible rows and 20 rows, row 5
               // moves to min(16, 12) = 12, and row 1 starts from half (3) and reaches 10. From
               // row 16 on nothing moves.
               int half = this.list.getVisibleCount() >> 1;
               int selected = this.list.getSelectedIndex();
               if(selected < this.list.getItemCount() - half - 1) {
                  int from = selected < half?half:selected;
                  this.list.setSelectedIndex(Math.min(this.list.getItemCount() - half - 1, from + this.list.getVisibleCount()));
                  this.scrollActive = true;
                  this.scrollIdleTicks = 0;
               }
            }
         } else if(key == -6 && !GlobalState.menuRenderer.isActive()) {
            // -6 opens the popup menu for this level: the tree is loaded, the screen redrawn and
            // the menu flag set before the renderer is activated.
            this.loadPopupMenu(this.currentLevel);
            KuGouPlayer.mainScreen.redrawCurrent();
            GlobalState.isBrowserMenuOpen = true;
            GlobalState.menuRenderer.setActive(true);
         } else if(!GlobalState.menuRenderer.isActive()) {
            switch(this.currentLevel) {
            case 1:
               if(key == -5) {
                  // At the root the chosen row is saved before switching so that backing out
                  // restores it. Rows 0 to 4 open levels 2 to 6; row 5 calls ImageLabel.openPortal
                  // without changing level.
                  this.pushHistory(this.list.getSelectedIndex());
                  switch(this.list.getSelectedIndex()) {
                  case 0:
                     this.setLevel(2);
                     break;
                  case 1:
                     this.setLevel(3);
                     break;
                  case 2:
                     this.setLevel(4);
                     break;
                  case 3:
                     this.setLevel(5);
                     break;
                  case 4:
                     this.setLevel(6);
                     break;
                  case 5:
                     ImageLabel.openPortal();
                     break;
                  default:
                     break;
                  }
               }
               break;
            case 2:
               // On leaving, the root is rebuilt first and popHistory then restores its selection;
               // in the other order the index would be set on the list about to be replaced.
               if(key == -7) {
                  this.setLevel(1);
                  this.popHistory();
                  break;
               }

               // Fire on a song plays or pauses it as list type 0; on the back row it acts like
               // leaving.
               if(key == -5) {
                  if(this.hasSelection()) {
                     this.openItem(this.selectedKey, 0);
                  } else {
                     this.setLevel(1);
                     this.popHistory();
                  }
               }
               break;
            case 3:
            case 5:
               // Levels 3 and 5 share this code. With a group open, leaving closes the group and
               // refresh rebuilds the group list. Fire on a song plays it as type 1 at level 3 or
               // type 3 at level 5.
               if(this.singerOpen || this.folderOpen) {
                  if(key == -7) {
                     if(this.currentLevel == 3) {
                        this.singerOpen = false;
                     } else {
                        this.folderOpen = false;
                     }

                     this.refresh();
                     this.popHistory();
                     break;
                  }

                  if(key == -5) {
                     if(this.hasSelection()) {
                        this.openItem(this.selectedKey, this.currentLevel == 3?1:3);
                     } else {
                        if(this.currentLevel == 3) {
                           this.singerOpen = false;
                        } else {
                           this.folderOpen = false;
                        }

                        this.refresh();
                        this.popHistory();
                     }
                  }
                  break;
               }

               // With no group open, fire on a group row opens it: the row text becomes
               // selectedKey and the row index is pushed, so refresh lists that group's songs.
               if(key == -5) {
                  if(this.hasSelection()) {
                     if(this.currentLevel == 3) {
                        this.singerOpen = true;
                     } else {
                        this.folderOpen = true;
                     }

                     this.selectedKey = this.list.getSelectedItem().getText();
                     this.pushHistory(this.list.getSelectedIndex());
                     this.refresh();
                     break;
                  }

                  this.setLevel(1);
                  this.popHistory();
                  break;
               }

               if(key == -7) {
                  this.setLevel(1);
                  this.popHistory();
               }
               break;
            case 4:
               if(this.playlistOpen) {
                  // An open playlist behaves like an open group, playing its songs as type 2.
                  if(key == -7) {
                     this.playlistOpen = false;
                     this.refresh();
                     this.popHistory();
                     break;
                  }

                  if(key == -5) {
                     if(this.hasSelection()) {
                        this.openItem(this.selectedKey, 2);
                     } else {
                        this.playlistOpen = false;
                        this.refresh();
                        this.popHistory();
                     }
                  }
                  break;
               } else {
                  if(key == -7) {
                     this.setLevel(1);
                     this.popHistory();
                     break;
                  }

                  // The last row is the new-playlist row added by enterLevel; fire there opens the
                  // new-playlist form with no track.
                  if(this.list.getSelectedIndex() == this.list.getItemCount() - 1) {
                     if(key == -5) {
                        this.resetState();
                        KuGouPlayer.mainScreen.showNewPlaylistForm(GlobalState.uiStrings[1], null);
                     }
                     break;
                  }

                  if(key == -5) {
                     if(this.hasSelection()) {
                        this.playlistOpen = true;
                        this.selectedKey = this.list.getSelectedItem().getText();
                        this.pushHistory(this.list.getSelectedIndex());
                        this.refresh();
                     } else {
                        this.setLevel(1);
                        this.popHistory();
                     }
                  }
                  break;
               }
            case 6:
               if(key == -7) {
                  this.setLevel(1);
                  this.popHistory();
                  break;
               }

               if(key == -5) {
                  if(this.hasSelection()) {
                     this.openItem(this.selectedKey, 4);
                  } else {
                     this.setLevel(1);
                     this.popHistory();
                  }
               }
               break;
            default:
               break;
            }
         } else if(key != -5 && key != -6) {
            if(key == -4 && GlobalState.menuRenderer.getCurrentItem().getItemCount() > 0) {
               GlobalState.menuRenderer.enter();
            } else if(key == -3) {
               GlobalState.menuRenderer.back();
            }
         } else {
            // -5 or -6 enters the node; when enter returns false and the node is checkable, its
            // mark is toggled instead.
            MenuNode node = GlobalState.menuRenderer.getCurrentItem();
            if(!GlobalState.menuRenderer.enter() && node.isCheckable()) {
               GlobalState.menuRenderer.toggleMark();
            }
         }

         this.pressedKey = 0;
      }

      // Held-key timing: the pending key becomes the repeating key on the tick where holdTicks,
      // read before the increment, exceeds longPressTicks. With longPressTicks 5, that is the
      // seventh tick after the press. From the next tick on, the repeating key acts once per tick
      // until flushKey clears it.
      if(this.pendingKey != 0) {
         if(this.holdTicks++ > GlobalState.longPressTicks) {
            this.repeatKey = this.pendingKey;
            this.pendingKey = 0;
         }
      } else if(this.tappedKey != 0) {
         this.tappedKey = 0;
      } else if(this.repeatKey != 0) {
         // Repeat handling mirrors the single-press code for movement and page keys only. Holding
         // -1 or -2 in a song list keeps the scroll burst alive and shows tip 12 once per hold,
         // without counting presses.
         int key = this.repeatKey;
         if(GlobalState.isSongInfoOpen) {
            if(key == -1) {
               this.alert.scrollUp();
            } else if(key == -2) {
               this.alert.scrollDown();
            }
         } else if(GlobalState.isPlaylistChoiceOpen) {
            if(key == -1) {
               this.choice.moveUp();
            } else if(key == -2) {
               this.choice.moveDown();
            }
         } else if(GlobalState.isFolderPickerOpen) {
            if(key == -1) {
               this.folderBrowser.moveUp();
            } else if(key == -2) {
               this.folderBrowser.moveDown();
            }
         } else if(key == -1) {
            if(GlobalState.menuRenderer.isActive()) {
               GlobalState.menuRenderer.moveUp();
            } else {
               if(this.currentLevel == 2 || this.singerOpen || this.playlistOpen || this.folderOpen) {
                  this.scrollActive = true;
                  this.scrollIdleTicks = 0;
                  if(!this.hasShownTip) {
                     this.hasShownTip = true;
                     AppUtils.startTipTimer(GlobalState.tipTexts[12], 30);
                  }
               }

               this.list.moveUp();
            }
         } else if(key == -2) {
            if(GlobalState.menuRenderer.isActive()) {
               GlobalState.menuRenderer.moveDown();
            } else {
               if(this.currentLevel == 2 || this.singerOpen || this.playlistOpen || this.folderOpen) {
                  this.scrollActive = true;
                  this.scrollIdleTicks = 0;
                  if(!this.hasShownTip) {
                     this.hasShownTip = true;
                     AppUtils.startTipTimer(GlobalState.tipTexts[12], 30);
                  }
               }

               this.list.moveDown();
            }
         } else if(key == 49) {
            // Held page keys page once per tick, with the same clamping as single presses.
            if(!GlobalState.menuRenderer.isActive() && (this.currentLevel == 2 || this.singerOpen || this.playlistOpen || this.folderOpen)) {
               int half = this.list.getVisibleCount() >> 1;
               int selected = this.list.getSelectedIndex();
               if(selected > half) {
                  int from = selected >= this.list.getItemCount() - half?this.list.getItemCount() - half - 1:selected;
                  this.list.setSelectedIndex(Math.max(half, from - this.list.getVisibleCount()));
                  this.scrollActive = true;
                  this.scrollIdleTicks = 0;
               }
            }
         } else if(key == 51 && !GlobalState.menuRenderer.isActive() && (this.currentLevel == 2 || this.singerOpen || this.playlistOpen || this.folderOpen)) {
            int half = this.list.getVisibleCount() >> 1;
            int selected = this.list.getSelectedIndex();
            if(selected < this.list.getItemCount() - half - 1) {
               int from = selected < half?half:selected;
               this.list.setSelectedIndex(Math.min(this.list.getItemCount() - half - 1, from + this.list.getVisibleCount()));
               this.scrollActive = true;
               this.scrollIdleTicks = 0;
            }
         }
      }

      // Runs the whole slide within this tick, repainting and waiting on each frame through
      // serviceRepaints. Each step moves by the slide width divided by slideDivisor: a width of
      // 240 and a divisor of 8 give 30 pixels, so eight frames reach -240 or +240. The last offset
      // is clamped to exactly the width, and a full repaint is requested.
      while(this.sliding) {
         int distance = Resources.slideMetrics.getWidth();
         if(this.slideBack) {
            this.slideOffset += distance / GlobalState.slideDivisor;
            if(this.slideOffset >= distance) {
               GlobalState.needsFullRepaint = true;
               this.sliding = false;
               this.slideOffset = distance;
            }
         } else {
            this.slideOffset -= distance / GlobalState.slideDivisor;
            if(this.slideOffset <= -distance) {
               GlobalState.needsFullRepaint = true;
               this.sliding = false;
               this.slideOffset = -distance;
            }
         }

         GlobalState.needsContentRepaint = true;
         KuGouPlayer.mainScreen.repaint();
         KuGouPlayer.mainScreen.serviceRepaints();
      }

      // A scroll burst ends after five ticks with no scroll action (idle count above 4), which
      // also clears the press count.
      if(this.scrollActive) {
         ++this.scrollIdleTicks;
         if(this.scrollIdleTicks > 4) {
            this.scrollActive = false;
            this.scrollPresses = 0;
            this.scrollIdleTicks = 0;
         }
      }

      // Six single presses within one burst show tip 13 and start a new count.
      if(this.scrollPresses >= 6) {
         AppUtils.startTipTimer(GlobalState.tipTexts[13], 30);
         this.scrollActive = true;
         this.scrollPresses = 0;
         this.scrollIdleTicks = 0;
      }

   }

   /**
    * Plays or pauses the selected song, at row minus one. In the list that is already playing, a
    * different song starts and the list state is saved, while the current song toggles pause. In
    * another list, choosing the song that is current and playing toggles it; any other case makes
    * this list the playing list through selectList and starts the track.
    */
   private void openItem(String key, int listType) {
      Song current = this.controller.getCurrentSong();
      if(isCurrentPlaylist(key, listType)) {
         if(current == null || !current.equals(this.trackAt(this.list.getSelectedIndex() - 1))) {
            this.controller.playTrack(this.list.getSelectedIndex() - 1);
            RecordPrefs.saveListState(0L);
            return;
         }

         this.controller.togglePlayPause();
      } else if(current != null && current.equals(this.trackAt(this.list.getSelectedIndex() - 1)) && this.controller.isPlaying()) {
         this.controller.togglePlayPause();
      } else {
         this.controller.selectList(key, listType);
         this.controller.playTrack(this.list.getSelectedIndex() - 1);
         RecordPrefs.saveListState(0L);
      }

   }

   /**
    * Called on key press. Records the key both as a press for the next tick and as pending for
    * long-press timing, and ends any repeat left from an earlier hold.
    */
   protected final void queueKey(int key) {
      this.pressedKey = key;
      this.pendingKey = key;
      this.holdTicks = 0;
      this.repeatKey = 0;
   }

   /**
    * Called on key release. A release before longPressTicks counts as a tap, and any repeating key
    * moves to releasedRepeatKey so tick can reset the tip flag; all hold state is then cleared.
    */
   protected final void flushKey() {
      if(this.holdTicks < GlobalState.longPressTicks) {
         this.tappedKey = this.pendingKey;
      }

      this.releasedRepeatKey = this.repeatKey;
      this.repeatKey = 0;
      this.holdTicks = 0;
      this.pendingKey = 0;
   }

   /**
    * Does nothing when the level is unchanged; refresh rebuilds the same level. enterLevel runs
    * before currentLevel is updated because it compares the old level with the new one to choose
    * the slide direction.
    */
   public final void setLevel(int level) {
      if(level != this.currentLevel) {
         this.enterLevel(level);
         this.currentLevel = level;
         GlobalState.needsContentRepaint = true;
      }

   }

   /**
    * Rebuilds the current level, e.g. after a group is opened or closed or the library changed;
    * the open-group flags decide what is listed.
    */
   public final void refresh() {
      this.enterLevel(this.currentLevel);
   }

   /**
    * Starts the slide, rebuilds the list for the level, and selects the playing song if this is
    * the playing list. Callers set the open-group flags and selectedKey first, and currentLevel
    * must still hold the level being left.
    */
   private void enterLevel(int level) {
      GlobalState.menuRenderer.setListener(this);
      this.loadPopupMenu(level);
      switch(level) {
      // Slide direction: entering from the root or opening a group slides forward (false); going
      // back to the root, or closing a group within the same level, slides back. The root slides
      // only when reached from a list, not on its first build.
      case 1:
         if(this.currentLevel != 0 && this.currentLevel != 1) {
            this.startSlide(true);
            break;
         }
         break;
      case 2:
         if(this.currentLevel != 2) {
            if(this.currentLevel == 1) {
               this.startSlide(false);
               break;
            }

            this.startSlide(true);
         }
         break;
      case 3:
         if(this.currentLevel != 3) {
            if(this.currentLevel == 1) {
               this.startSlide(false);
               break;
            }

            this.startSlide(true);
         } else if(this.singerOpen) {
            this.startSlide(false);
         } else {
            this.startSlide(true);
         }
         break;
      case 4:
         if(this.currentLevel != 4) {
            if(this.currentLevel == 1) {
               this.startSlide(false);
               break;
            }

            this.startSlide(true);
         } else if(this.playlistOpen) {
            this.startSlide(false);
         } else {
            this.startSlide(true);
         }
         break;
      case 5:
         if(this.currentLevel != 5) {
            if(this.currentLevel == 1) {
               this.startSlide(false);
               break;
            }

            this.startSlide(true);
         } else if(this.folderOpen) {
            this.startSlide(false);
         } else {
            this.startSlide(true);
         }
         break;
      case 6:
         if(this.currentLevel != 6) {
            if(this.currentLevel != 1) {
               this.startSlide(true);
               break;
            }

            this.startSlide(false);
         }
      }

      // Row numbering is off for the root; fillList turns it on for song lists.
      this.list.setShowIndex(false);
      int listType = 0;
      Vector keys;
      switch(level) {
      case 1:
         // The root build clears all open-group flags, then makes one row per label. The detail
         // line is a count from GlobalState or, for row 1, the size of a newly built singer index.
         // Rows 3 and 5 show fixed text, and any rows past 5 get an empty detail.
         this.singerOpen = false;
         this.playlistOpen = false;
         this.folderOpen = false;
         this.list.clear();

         for(int i = 0; i < rowLabels.length; ++i) {
            StringBuffer detail = new StringBuffer();
            switch(i) {
            case 0:
               detail.append(GlobalState.uiStrings[4]);
               detail.append(GlobalState.songCount);
               detail.append(GlobalState.uiStrings[5]);
               break;
            case 1:
               int singerCount = this.controller.buildSingerIndex().size();
               detail.append(GlobalState.uiStrings[4]);
               detail.append(singerCount);
               detail.append(GlobalState.uiStrings[6]);
               break;
            case 2:
               detail.append(GlobalState.uiStrings[4]);
               detail.append(GlobalState.playlistCount);
               detail.append(GlobalState.uiStrings[7]);
               break;
            case 3:
               detail.append(GlobalState.uiStrings[8]);
               break;
            case 4:
               detail.append(GlobalState.uiStrings[4]);
               detail.append(GlobalState.ringtoneCount);
               detail.append(GlobalState.uiStrings[5]);
               break;
            case 5:
               detail.append(GlobalState.uiStrings[9]);
            }

            this.list.addItem(new ListItem(rowLabels[i], detail.toString(), null, null, null, null));
         }
         break;
      case 2:
         listType = 0;
         // Sets the fixed key so the playing-list check can match this list.
         this.selectedKey = "allmusic*";
         Vector songs = this.controller.getSongs();
         fillList(songs, this.list);
         this.addBackItem();
         break;
      case 3:
         listType = 1;
         Hashtable singers = this.controller.buildSingerIndex();
         if(this.singerOpen) {
            keys = (Vector)singers.get(this.selectedKey);
            fillList(keys, this.list);
         } else {
            this.list.clear();
            keys = AppUtils.keysToVector(singers);
            // The unknown-singer group is held back and added after all named singers, so it ends
            // the group list.
            boolean hasLastSearch = false;
            int lastSearchCount = 0;
            int size = keys.size();

            for(int i = 0; i < size; ++i) {
               String name = (String)keys.elementAt(i);
               int count = ((Vector)singers.get(name)).size();
               if(name.equals(GlobalState.unknownSinger)) {
                  hasLastSearch = true;
                  lastSearchCount = count;
               } else {
                  this.list.addItem(new ListItem(name, (new StringBuffer()).append(GlobalState.uiStrings[4]).append(":").append(count).append(GlobalState.uiStrings[5]).toString(), null, null, null, null));
               }
            }

            if(hasLastSearch) {
               this.list.addItem(new ListItem(GlobalState.unknownSinger, (new StringBuffer()).append(GlobalState.uiStrings[4]).append(":").append(lastSearchCount).append(GlobalState.uiStrings[5]).toString(), null, null, null, null));
            }
         }

         this.addBackItem();
         // Only the group-list key vector is emptied. In open mode, keys is the song vector stored
         // in the index, and Hashtable.get returns that stored object, so clearing it would empty
         // the group.
         if(!this.singerOpen) {
            keys.removeAllElements();
         }
         break;
      case 4:
         listType = 2;
         Hashtable playlists = this.controller.getPlaylists();
         if(this.playlistOpen) {
            keys = (Vector)playlists.get(this.selectedKey);
            fillList(keys, this.list);
         } else {
            this.list.clear();
            keys = AppUtils.keysToVector(playlists);
            int size = keys.size();

            for(int i = 0; i < size; ++i) {
               String name = (String)keys.elementAt(i);
               int count = ((Vector)playlists.get(name)).size();
               this.list.addItem(new ListItem(name, (new StringBuffer()).append(GlobalState.uiStrings[4]).append(":").append(count).append(GlobalState.uiStrings[5]).toString(), null, null, null, null));
            }

            // The new-playlist entry goes last; loadPopupMenu matches it by text and tick by
            // position.
            this.list.addItem(new ListItem(GlobalState.uiStrings[0], null, null, null, null, null));
         }

         this.addBackItem();
         if(!this.playlistOpen) {
            keys.removeAllElements();
         }
         break;
      case 5:
         listType = 3;
         Hashtable folders = this.controller.buildFolderIndex();
         if(this.folderOpen) {
            keys = (Vector)folders.get(this.selectedKey);
            fillList(keys, this.list);
         } else {
            this.list.clear();
            keys = AppUtils.keysToVector(folders);
            int size = keys.size();

            for(int i = 0; i < size; ++i) {
               String name = (String)keys.elementAt(i);
               int count = ((Vector)folders.get(name)).size();
               this.list.addItem(new ListItem(name, (new StringBuffer()).append(GlobalState.uiStrings[4]).append(":").append(count).append(GlobalState.uiStrings[5]).toString(), null, null, null, null));
            }
         }

         this.addBackItem();
         if(!this.folderOpen) {
            keys.removeAllElements();
         }
         break;
      case 6:
         listType = 4;
         this.selectedKey = "rings*";
         Vector shortSongs = this.controller.getShortSongs();
         fillList(shortSongs, this.list);
         this.addBackItem();
      }

      // At least row 1, so a current index of -1 still lands on the first song and not on the back
      // row; e.g. current index 2 selects row 3.
      if(level != 1 && isCurrentPlaylist(this.selectedKey, listType)) {
         this.list.setSelectedIndex(Math.max(1, this.controller.getCurrentIndex() + 1));
      }

      // Asks for a collection after the list contents are replaced.
      System.gc();
   }

   /**
    * Replaces the menu's rows with one per song. The row text is the full path (command 47 takes
    * the song name from it), and the detail is the base name plus the upper-cased extension. A
    * null vector leaves the list empty.
    */
   private static void fillList(Vector songs, ListMenu menu) {
      menu.clear();
      if(songs != null) {
         int size = songs.size();
         int i = 0;

         while(i < size) {
            Song song = (Song)songs.elementAt(i);
            String path = song.getPath();
            // The extension is the text after the last character 46 ('.'); e.g. "/music/a.mp3"
            // gives "MP3". With no dot, lastIndexOf returns -1 and the whole path is used.
            String extension = path.substring(path.lastIndexOf(46) + 1).toUpperCase();
            StringBuffer detail = new StringBuffer();
            detail.append(AppUtils.getBaseName(song.getPath()));
            detail.append(" ");
            detail.append(extension);
            menu.addItem(new ListItem(song.getPath(), detail.toString(), null, null, null, null));
            ++i;
         }
      }

      menu.setShowIndex(true);
   }

   /**
    * Callback from the menu renderer. "toggle mark" passes the node to ImageLabel. "into" runs the
    * command numbered by the node's index, then also passes that number to
    * ImageLabel.dispatchMenuAction, including commands already handled here. "backto root" and any
    * other action do nothing beyond resetting key state.
    */
   public final void onResult(String action, MenuNode node) {
      this.resetState();
      if(!action.equals("backto root")) {
         if(action.equals("toggle mark")) {
            ImageLabel.updateSelection(node);
         } else if(action.equals("into")) {
            int command = node.getIndex();
            switch(command) {
            case 7: {
               // Fetches lyrics for the selected song. For the song now playing it uses the
               // controller's duration and mode 1, otherwise the song's stored duration and mode
               // 2.
               Song song = this.trackAt(this.list.getSelectedIndex() - 1);
               if(this.controller.getCurrentSong() == song) {
                  GlobalState.lyricRenderer.fetchLyric(song, this.controller.getDuration(), GlobalState.lyricFormat, 1);
               } else {
                  GlobalState.lyricRenderer.fetchLyric(song, song.getDuration(), GlobalState.lyricFormat, 2);
               }
               break;
            }
            case 11:
               // Stops playback and halts lyric and singer image work, then runs a full rescan on
               // a background thread with taskState 1 set.
               GlobalState.menuRenderer.setActive(false);
               this.controller.stop();
               GlobalState.lyricRenderer.reset();
               GlobalState.lyricRenderer.onTimeout();
               GlobalState.singerImageLoader.cancel();
               GlobalState.singerImageLoader.closeConnection();
               GlobalState.lyricRenderer.setEnabled(false);
               GlobalState.singerImageLoader.resetState(true);
               GlobalState.taskState = 1;
               (new Thread(new RescanTask(this))).start();
               break;
            case 15:
               this.resetState();
               GlobalState.menuRenderer.setActive(false);
               KuGouPlayer.mainScreen.showRenamePlaylistForm(GlobalState.uiStrings[11], this.list.getSelectedItem().getText());
               break;
            case 16: {
               GlobalState.menuRenderer.setActive(false);
               // The selected playlist's name is read before the delete thread starts.
               String label = this.list.getSelectedItem().getText();
               GlobalState.taskState = 4;
               (new Thread(new DeletePlaylistTask(this, label))).start();
               break;
            }
            case 22:
               GlobalState.menuRenderer.setActive(false);
               this.showSongInfo(this.trackAt(this.list.getSelectedIndex() - 1), true, 0);
               break;
            case 28:
               GlobalState.menuRenderer.setActive(false);
               GlobalState.isFolderPickerOpen = true;
               this.folderBrowser = new FileBrowserView(GlobalState.uiStrings[3]);
               AppUtils.startTipTimer(GlobalState.tipTexts[13], 50);
               break;
            case 33:
               GlobalState.menuRenderer.setActive(false);
               // Builds the chooser from the current playlist names in hashtable order, then adds
               // the new-playlist entry last, which tick relies on.
               this.choice = new ChoiceMenu(GlobalState.uiStrings[13], 3);

               for(Enumeration names = this.controller.getPlaylists().keys(); names.hasMoreElements(); this.choice.addItem((String)names.nextElement(), null)) {
                  ;
               }

               this.choice.addItem(GlobalState.uiStrings[14], null);
               this.choice.enableScrollbar(true);
               GlobalState.isPlaylistChoiceOpen = true;
               break;
            case 34:
               this.resetState();
               GlobalState.menuRenderer.setActive(false);
               KuGouPlayer.mainScreen.showNewPlaylistForm(GlobalState.uiStrings[1], null);
               break;
            case 38:
               // Reorders the library and saves it on a thread while refresh rebuilds the list
               // right away.
               GlobalState.menuRenderer.setActive(false);
               GlobalState.lyricRenderer.onTimeout();
               GlobalState.singerImageLoader.closeConnection();
               this.controller.sortByArtist();
               GlobalState.taskState = 3;
               (new Thread(new SaveAllTask(this))).start();
               this.refresh();
               break;
            case 39:
               GlobalState.menuRenderer.setActive(false);
               GlobalState.lyricRenderer.onTimeout();
               GlobalState.singerImageLoader.closeConnection();
               this.controller.sortByName();
               GlobalState.taskState = 3;
               (new Thread(new SaveAllTask(this))).start();
               this.refresh();
               break;
            case 40:
               // Renaming needs Unicode file-name support; without it, dialog entry 6 is queued.
               // If the song is playing, it is stopped first and the current track index is
               // cleared and saved.
               if(!GlobalState.hasUnicodeFileNames) {
                  GlobalState.dialogQueue.addEntry(6);
               } else {
                  Song song = this.trackAt(this.list.getSelectedIndex() - 1);
                  if(this.controller.getCurrentSong() == song) {
                     this.controller.stop();
                     GlobalState.currentTrackIndex = -1;
                     RecordPrefs.saveListState(0L);
                     GlobalState.lyricRenderer.setEnabled(false);
                     GlobalState.singerImageLoader.resetState(true);
                  }

                  this.resetState();
                  KuGouPlayer.mainScreen.showRenameSongForm(GlobalState.uiStrings[10], song);
               }
               break;
            case 45:
               GlobalState.menuRenderer.setActive(false);
               GlobalState.isFolderPickerOpen = true;
               this.folderBrowser = new FileBrowserView(GlobalState.uiStrings[20]);
               AppUtils.startTipTimer(GlobalState.tipTexts[13], 50);
               break;
            case 47: {
               // Removes the selected song from the open playlist. The song is found at row minus
               // one in the playlist vector, the row is removed from the list, and a notice built
               // from the song's base name and the playlist name is queued.
               GlobalState.menuRenderer.setActive(false);
               String songName = AppUtils.getBaseName(this.list.getSelectedItem().getText());
               this.controller.removeFromPlaylist((Song)this.controller.getPlaylist(this.selectedKey).elementAt(this.list.getSelectedIndex() - 1), this.selectedKey);
               this.list.removeItem(this.list.getSelectedIndex());
               GlobalState.dialogQueue.push(new AlertDialog(GlobalState.uiStrings[15], (new StringBuffer()).append(songName).append("\n").append(GlobalState.uiStrings[16]).append(AppUtils.getBaseName(this.selectedKey)).toString(), GlobalState.uiStrings[17], null, Resources.dialogLayout[0]));
               break;
            }
            case 48: {
               // Deletes the selected song, first stopping lyric and image work if it is the song
               // playing. At level 6 the song leaves only the short-song list. Otherwise it is
               // removed from the library, and the singer or folder index is rebuilt at those
               // levels.
               Song song = this.trackAt(this.list.getSelectedIndex() - 1);
               GlobalState.menuRenderer.setActive(false);
               if(this.controller.getCurrentSong() == song) {
                  GlobalState.lyricRenderer.reset();
                  GlobalState.singerImageLoader.cancel();
                  GlobalState.lyricRenderer.setEnabled(false);
                  GlobalState.singerImageLoader.resetState(true);
               }

               if(this.selectedKey == "rings*") {
                  this.controller.removeFromShortList(song);
                  this.list.removeItem(this.list.getSelectedIndex());
                  RecordPrefs.saveListState(0L);
               } else {
                  this.controller.removeSong(song);
                  this.list.removeItem(this.list.getSelectedIndex());
                  RecordPrefs.saveListState(0L);
                  if(this.currentLevel == 3) {
                     this.controller.buildSingerIndex();
                  } else if(this.currentLevel == 5) {
                     this.controller.buildFolderIndex();
                  }
               }

               // When only the back row remains, the open group is closed and the level rebuilt.
               if(this.list.getItemCount() <= 1) {
                  if(this.currentLevel == 3) {
                     this.singerOpen = false;
                  } else if(this.currentLevel == 5) {
                     this.folderOpen = false;
                  }

                  this.refresh();
               }

               GlobalState.needsFullRepaint = true;
               GlobalState.dialogQueue.push(new AlertDialog(GlobalState.uiStrings[15], (new StringBuffer()).append(song.toString()).append("\n").append(GlobalState.uiStrings[19]).toString(), GlobalState.uiStrings[17], null, Resources.dialogLayout[0]));
               break;
            }
            case 55:
               GlobalState.menuRenderer.setActive(false);
               ImageLabel.searchRingbackTone(this.trackAt(this.list.getSelectedIndex() - 1));
            }

            ImageLabel.dispatchMenuAction(command, this.controller);
         }

      }
   }

   /**
    * Reads the song's metadata synchronously, then builds the info dialog. taskState 2 and a
    * forced repaint show the busy state before the blocking read. mode selects the readMetadata
    * flags: 0 when opened from the menu, 1 when refreshed from the open dialog.
    */
   private void showSongInfo(Song song, boolean showInfo, int mode) {
      GlobalState.isSongInfoOpen = false;
      if(song != null) {
         boolean changed = false;
         GlobalState.taskState = 2;
         KuGouPlayer.mainScreen.repaint();
         KuGouPlayer.mainScreen.serviceRepaints();

         try {
            switch(mode) {
            case 0:
               changed = song.readMetadata(false, true, false, 0);
               break;
            case 1:
               changed = song.readMetadata(false, false, true, 1);
               break;
            case 2:
               changed = song.readMetadata(false, true, true, 2);
               break;
            default:
               break;
            }
         } catch (Exception e) {
            // A failed read queues dialog entry 2, but the dialog is still built from whatever
            // fields the song already holds.
            e.printStackTrace();
            GlobalState.taskState = 0;
            GlobalState.dialogQueue.addEntry(2);
         }

         StringBuffer info = new StringBuffer();
         info.append(GlobalState.uiStrings[24]);
         if(song.getTitle() != null) {
            info.append(song.getTitle());
         }

         info.append((new StringBuffer()).append("\n").append(GlobalState.uiStrings[25]).toString());
         info.append(AppUtils.getBaseName(song.getPath()));
         info.append((new StringBuffer()).append("\n").append(GlobalState.uiStrings[26]).toString());
         // Fields with no value (-1 or null) show only their label.
         if(song.getFileSize() != -1L) {
            info.append(song.getFileSize());
         }

         info.append((new StringBuffer()).append("\n").append(GlobalState.uiStrings[27]).toString());
         if(song.getBitrate() != -1) {
            info.append(song.getBitrate());
         }

         info.append((new StringBuffer()).append("\n").append(GlobalState.uiStrings[28]).toString());
         if(song.getSampleRate() != -1) {
            info.append(song.getSampleRate());
         }

         info.append((new StringBuffer()).append("\n").append(GlobalState.uiStrings[29]).toString());
         if(song.getFormat() != null) {
            info.append(song.getFormat());
         }

         info.append((new StringBuffer()).append("\n").append(GlobalState.uiStrings[30]).toString());
         if(song.getPath() != null) {
            info.append(song.getPath());
         }

         this.alert = new AlertDialog(GlobalState.uiStrings[31], info.toString(), GlobalState.uiStrings[32], GlobalState.uiStrings[18], Resources.dialogLayout[0]);
         GlobalState.taskState = 0;
         GlobalState.isSongInfoOpen = true;
         // If the read changed the song, it has no image and this is not the short-song list, the
         // song is added to the indexes again and a notice with its name and artist is shown in
         // place of the info dialog.
         if(changed && this.selectedKey != "rings*" && song.getImage() == null) {
            this.controller.addToIndexes(song);
            GlobalState.isSongInfoOpen = false;
            String message = (new StringBuffer()).append(GlobalState.uiStrings[33]).append("\n").append(song.toString()).append(GlobalState.uiStrings[34]).append(song.getArtist()).toString();
            GlobalState.dialogQueue.push(new AlertDialog(GlobalState.uiStrings[35], message, GlobalState.uiStrings[17], null, Resources.dialogLayout[0]));
         }
      }

   }

   /**
    * Maps a song index (row minus one) to the Song in the vector behind the current level; at
    * level 0 or 1 it returns null. The index must be within that vector.
    */
   private Song trackAt(int index) {
      Song song = null;
      switch(this.currentLevel) {
      case 2:
         song = (Song)this.controller.getSongs().elementAt(index);
         break;
      case 3:
         song = (Song)this.controller.getSongsBySinger(this.selectedKey).elementAt(index);
         break;
      case 4:
         song = (Song)this.controller.getPlaylist(this.selectedKey).elementAt(index);
         break;
      case 5:
         song = (Song)this.controller.getSongsByFolder(this.selectedKey).elementAt(index);
         break;
      case 6:
         song = (Song)this.controller.getShortSongs().elementAt(index);
      }

      return song;
   }

   /**
    * False for an empty list or when the selected row is the back row, found by its text
    * uiStrings[18].
    */
   private boolean hasSelection() {
      boolean selected = true;
      if(this.list.getItemCount() <= 0 || this.list.getSelectedItem().getText().equals(GlobalState.uiStrings[18])) {
         selected = false;
      }

      return selected;
   }

   /**
    * Inserts the back row at index 0, shifting every song row down by one, and selects the first
    * real row.
    */
   private void addBackItem() {
      this.list.insertItem(new ListItem(GlobalState.uiStrings[18], null, null, null, null, null), 0);
      this.list.setSelectedIndex(1);
   }

   /**
    * Further pushes are ignored once three entries are stored.
    */
   private void pushHistory(int index) {
      if(this.stackTop < 3) {
         this.navStack[this.stackTop++] = index;
      }

   }

   /**
    * Restores the selection saved by the last push and clears its slot; with an empty stack the
    * selection is left as it is.
    */
   private void popHistory() {
      if(this.stackTop > 0) {
         this.list.setSelectedIndex(this.navStack[--this.stackTop]);
         this.navStack[this.stackTop] = 0;
         System.out.println(this.list.getSelectedIndex());
      } else {
         this.stackTop = 0;
      }
   }

   /**
    * True only when both key and type match the list the player uses; a matching key with another
    * type, such as a folder named like a playlist, does not count.
    */
   private static boolean isCurrentPlaylist(String key, int listType) {
      return GlobalState.currentListName.equals(key) && GlobalState.currentListType == listType;
   }

   /**
    * Copies the current list before it is rebuilt so paint can show the old contents sliding out;
    * the offset starts at 0.
    */
   private void startSlide(boolean back) {
      this.exitingList = new ListMenu(this.list);
      this.slideOffset = 0;
      this.sliding = true;
      this.slideBack = back;
   }

   public final int getLevel() {
      return this.currentLevel;
   }

   public final ListMenu getList() {
      return this.list;
   }

   /**
    * Clears all key and scroll-burst state; hasShownTip and any slide are left as they are.
    */
   private void resetState() {
      this.holdTicks = 0;
      this.repeatKey = 0;
      this.tappedKey = 0;
      this.pressedKey = 0;
      this.pendingKey = 0;
      this.scrollActive = false;
      this.scrollPresses = 0;
      this.scrollIdleTicks = 0;
   }

   /**
    * Static accessors give code holding a browser reference access to its private fields.
    */
   static PlaylistManager getController(MusicBrowser browser) {
      return browser.controller;
   }

   static FileBrowserView getFolderBrowser(MusicBrowser browser) {
      return browser.folderBrowser;
   }

   static int setStackTop(MusicBrowser browser, int value) {
      browser.stackTop = 1;
      return 1;
   }

   static ListMenu getList(MusicBrowser browser) {
      return browser.list;
   }
}
