import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MusicBrowser implements LoadListener {
   private PlaylistManager controller;
   private int width;
   private int height;
   private int interactionMode;
   private ListMenu list;
   private ListMenu exitingList;
   private String selectedKey;
   private boolean leavingSingerList;
   private boolean leavingAlbumList;
   private boolean leavingFolderList;
   private AlertDialog alert;
   private FileBrowserView progress;
   private ChoiceMenu choice;
   private static String[] menuItems;
   private int[] navStack;
   private int stackTop = 0;
   // key held down, waiting to become a repeating key
   private int pendingKey;
   // ticks the pending key has been held
   private int magnitude;
   // key repeating while held
   private int longPressExecuted;
   // key released before it started repeating
   private int lastExecuted;
   // repeating key that was released
   private int lastExecutedLong;
   // key pressed and not yet handled
   private int pressedKey;
   private boolean isEmblematicVisible;
   private boolean spinner = false;
   private int slideOffset;
   private int ptimer = 0;
   private int qtimer = 0;
   private boolean rtimer = false;
   private boolean hasShownTip = false;

   public MusicBrowser(PlaylistManager controller) {
      this.controller = controller;
      this.width = GlobalState.currentIndex;
      this.height = GlobalState.totalCount;
   }

   public final void show() {
      if(menuItems == null) {
         menuItems = Resources.readLines("lang/list.txt", '\r');
         System.out.println(menuItems.length);
      }

      GlobalState.displayView.setListener(this);
      if(this.interactionMode == 0) {
         this.list = new ListMenu(Resources.layout[8], Resources.layout[9], Resources.layout[10]);
         this.list.enableMarquee(10, 2);
         this.navStack = new int[3];
         this.setLevel(1);
      }

      GlobalState.isMuteOn = true;
      if(this.interactionMode != 1 && isCurrentPlaylist(this.selectedKey, this.interactionMode - 2)) {
         this.list.setSelectedIndex(this.controller.getCurrentIndex() + 1);
      }

      this.resetState();
   }

   private void validateCommand(int level) {
      if(level == 1) {
         GlobalState.displayView.load(GlobalState.keyMapLeft, Resources.menuLayout[0]);
      } else {
         if(this.list.getSelectedIndex() == 0) {
            if(level == 2) {
               GlobalState.displayView.load(GlobalState.keyMapRight, Resources.menuLayout[0]);
               return;
            }

            GlobalState.displayView.load(GlobalState.keyMapLeft, Resources.menuLayout[0]);
            return;
         }

         if(level == 4) {
            if(this.leavingAlbumList) {
               GlobalState.displayView.load(GlobalState.keyMapSoftRight, Resources.menuLayout[0]);
               return;
            }

            if(!this.list.getSelectedItem().getText().equals(GlobalState.uiStrings[0])) {
               GlobalState.displayView.load(GlobalState.keyMapSoftLeft, Resources.menuLayout[0]);
               return;
            }

            GlobalState.displayView.load(GlobalState.keyMapLeft, Resources.menuLayout[0]);
            return;
         }

         if(level == 6) {
            GlobalState.displayView.load(GlobalState.keyMapFire, Resources.menuLayout[0]);
            return;
         }

         if(level == 2) {
            GlobalState.displayView.load(GlobalState.keyMapDown, Resources.menuLayout[0]);
            return;
         }

         if(!this.leavingSingerList && !this.leavingAlbumList && !this.leavingFolderList) {
            GlobalState.displayView.load(GlobalState.keyMapLeft, Resources.menuLayout[0]);
            return;
         }

         GlobalState.displayView.load(GlobalState.keyMapUp, Resources.menuLayout[0]);
         return;
      }

   }

   public final void hide() {
      this.resetState();
      GlobalState.displayView.setActive(false);
   }

   public final void paint(Graphics g, boolean drawBackground) {
      g.setClip(0, 0, this.width, this.height);
      if(drawBackground && GlobalState.backgroundImage != null) {
         ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Resources.frameLayout[2], Resources.frameLayout[3], GlobalState.imageX, GlobalState.imageY, 16, 20, Resources.frameLayout[2], Resources.frameLayout[3], Resources.frameLayout[4], Resources.frameLayout[5]);
      }

      if(this.isEmblematicVisible) {
         g.translate(this.slideOffset, 0);
         this.exitingList.paintWithSelector(g, Resources.layout[5], Resources.layout[6], Resources.layout[7], Resources.layout[8], true, this.controller);
         int listX;
         if(this.spinner) {
            listX = Resources.layout[5] - GlobalState.currentIndex;
         } else {
            listX = GlobalState.currentIndex + Resources.layout[5];
         }

         this.list.paintWithSelector(g, listX, Resources.layout[6], Resources.layout[7], Resources.layout[8], true, this.controller);
         g.translate(-g.getTranslateX(), 0);
      } else {
         this.list.paintWithSelector(g, Resources.layout[5], Resources.layout[6], Resources.layout[7], Resources.layout[8], GlobalState.isMuteOn, this.controller);
      }
   }

   public final void paintAlert(Graphics g) {
      this.alert.paint(g, Resources.dialogLayout[3], Resources.dialogLayout[4], Resources.frame.getWidth(), Resources.frame.getHeight(), 0);
   }

   public final void paintProgress(Graphics g) {
      if(this.progress != null) {
         this.progress.draw(g, Resources.alertLayout[4], Resources.alertLayout[5], Resources.alertLayout[13]);
      }

   }

   public final void paintChrome(Graphics g) {
      AppUtils.drawImage(Resources.frame, Resources.alertLayout[4], Resources.alertLayout[5], g);
      if(this.choice != null) {
         g.setColor(Resources.alertLayout[1]);
         g.drawString(this.choice.getTitle(), Resources.alertLayout[6], Resources.alertLayout[7], Resources.alertLayout[8]);
         this.choice.paint(Resources.alertLayout[9], Resources.alertLayout[10], Resources.alertLayout[11], Resources.alertLayout[12], g);
      }

      g.setClip(0, 0, GlobalState.currentIndex, GlobalState.totalCount);
      g.drawImage(Resources.icons[1], Resources.iconPos[0], Resources.iconPos[1], 20);
      g.drawImage(Resources.icons[2], this.width - Resources.icons[2].getWidth() - Resources.iconPos[0], Resources.iconPos[1], 20);
   }

   public final void tick() {
      if(this.lastExecutedLong != 0) {
         this.hasShownTip = false;
         this.lastExecutedLong = 0;
      }

      if(this.pressedKey != 0) {
         int key = this.pressedKey;
         if(GlobalState.isReady) {
            if(key == -1) {
               this.alert.scrollUp();
            } else if(key == -2) {
               this.alert.scrollDown();
            } else if(key == -7) {
               this.alert = null;
               GlobalState.isReady = false;
            } else if(key == -6) {
               this.playTrack(this.trackAt(this.list.getSelectedIndex() - 1), true, 1);
            }
         } else if(GlobalState.isActive) {
            if(key == -1) {
               this.choice.moveUp();
            } else if(key == -2) {
               this.choice.moveDown();
            } else if(key == -7) {
               this.choice = null;
               GlobalState.isActive = false;
            } else if(key == -6 || key == -5) {
               GlobalState.isActive = false;
               int choiceIndex = this.choice.getSelectedIndex();
               if(choiceIndex == this.choice.getItemCount() - 1) {
                  this.resetState();
                  KuGouPlayer.mainScreen.showEditForm(GlobalState.uiStrings[1], this.trackAt(this.list.getSelectedIndex() - 1));
               } else {
                  String playlistName = this.choice.getItem(choiceIndex);
                  this.controller.addToPlaylist(this.trackAt(this.list.getSelectedIndex() - 1), playlistName);
                  GlobalState.taskState = 3;
                  (new Thread(new LoadTask(this, playlistName))).start();
               }
            }
         } else if(GlobalState.isMuted) {
            if(key == -1) {
               this.progress.startScroll();
            } else if(key == -2) {
               this.progress.stopScroll();
            } else if(key == -4) {
               this.progress.enterDirectory();
            } else if(key == -3) {
               if(!this.progress.goUp()) {
                  this.progress = null;
                  GlobalState.isMuted = false;
               }
            } else if(key == -5) {
               GlobalState.isMuted = false;
               GlobalState.currentUrl = this.progress.getCurrentPath();
               GlobalState.taskState = 1;
               (new Thread(new PlayPathTask(this))).start();
            } else if(key == -6) {
               this.progress.resetToRoot();
            } else if(key == -7) {
               this.progress = null;
               GlobalState.isMuted = false;
            }
         } else if(key == -1) {
            if(GlobalState.displayView.isActive()) {
               GlobalState.displayView.moveUp();
            } else {
               if(this.interactionMode == 2 || this.leavingSingerList || this.leavingAlbumList || this.leavingFolderList) {
                  ++this.ptimer;
                  this.rtimer = true;
                  this.qtimer = 0;
               }

               this.list.moveUp();
            }
         } else if(key == -2) {
            if(GlobalState.displayView.isActive()) {
               GlobalState.displayView.moveDown();
            } else {
               if(this.interactionMode == 2 || this.leavingSingerList || this.leavingAlbumList || this.leavingFolderList) {
                  ++this.ptimer;
                  this.rtimer = true;
                  this.qtimer = 0;
               }

               this.list.moveDown();
            }
         } else if(key == 49) {
            // page up
            if(!GlobalState.displayView.isActive() && (this.interactionMode == 2 || this.leavingSingerList || this.leavingAlbumList || this.leavingFolderList)) {
               int half = this.list.getItemHeight() >> 1;
               int selected = this.list.getSelectedIndex();
               if(selected > half) {
                  int from = selected >= this.list.getItemCount() - half?this.list.getItemCount() - half - 1:selected;
                  this.list.setSelectedIndex(Math.max(half, from - this.list.getItemHeight()));
                  this.rtimer = true;
                  this.qtimer = 0;
               }
            }
         } else if(key == 51) {
            // page down
            if(!GlobalState.displayView.isActive() && (this.interactionMode == 2 || this.leavingSingerList || this.leavingAlbumList || this.leavingFolderList)) {
               int half = this.list.getItemHeight() >> 1;
               int selected = this.list.getSelectedIndex();
               if(selected < this.list.getItemCount() - half - 1) {
                  int from = selected < half?half:selected;
                  this.list.setSelectedIndex(Math.min(this.list.getItemCount() - half - 1, from + this.list.getItemHeight()));
                  this.rtimer = true;
                  this.qtimer = 0;
               }
            }
         } else if(key == -6 && !GlobalState.displayView.isActive()) {
            this.validateCommand(this.interactionMode);
            KuGouPlayer.mainScreen.redrawCurrent();
            GlobalState.isLooping = true;
            GlobalState.displayView.setActive(true);
         } else if(!GlobalState.displayView.isActive()) {
            switch(this.interactionMode) {
            case 1:
               if(key == -5) {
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
                     ImageLabel.startWorker();
                     break;
                  default:
                     break;
                  }
               }
               break;
            case 2:
               if(key == -7) {
                  this.setLevel(1);
                  this.popHistory();
                  break;
               }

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
               if(this.leavingSingerList || this.leavingFolderList) {
                  if(key == -7) {
                     if(this.interactionMode == 3) {
                        this.leavingSingerList = false;
                     } else {
                        this.leavingFolderList = false;
                     }

                     this.refresh();
                     this.popHistory();
                     break;
                  }

                  if(key == -5) {
                     if(this.hasSelection()) {
                        this.openItem(this.selectedKey, this.interactionMode == 3?1:3);
                     } else {
                        if(this.interactionMode == 3) {
                           this.leavingSingerList = false;
                        } else {
                           this.leavingFolderList = false;
                        }

                        this.refresh();
                        this.popHistory();
                     }
                  }
                  break;
               }

               if(key == -5) {
                  if(this.hasSelection()) {
                     if(this.interactionMode == 3) {
                        this.leavingSingerList = true;
                     } else {
                        this.leavingFolderList = true;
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
               if(this.leavingAlbumList) {
                  if(key == -7) {
                     this.leavingAlbumList = false;
                     this.refresh();
                     this.popHistory();
                     break;
                  }

                  if(key == -5) {
                     if(this.hasSelection()) {
                        this.openItem(this.selectedKey, 2);
                     } else {
                        this.leavingAlbumList = false;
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

                  if(this.list.getSelectedIndex() == this.list.getItemCount() - 1) {
                     if(key == -5) {
                        this.resetState();
                        KuGouPlayer.mainScreen.showEditForm(GlobalState.uiStrings[1], (Song)null);
                     }
                     break;
                  }

                  if(key == -5) {
                     if(this.hasSelection()) {
                        this.leavingAlbumList = true;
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
            if(key == -4 && GlobalState.displayView.getCurrentItem().getItemCount() > 0) {
               GlobalState.displayView.enter();
            } else if(key == -3) {
               GlobalState.displayView.back();
            }
         } else {
            MenuNode node = GlobalState.displayView.getCurrentItem();
            if(!GlobalState.displayView.enter() && node.isExpandable()) {
               GlobalState.displayView.toggleMark();
            }
         }

         this.pressedKey = 0;
      }

      if(this.pendingKey != 0) {
         if(this.magnitude++ > GlobalState.listMode) {
            this.longPressExecuted = this.pendingKey;
            this.pendingKey = 0;
         }
      } else if(this.lastExecuted != 0) {
         this.lastExecuted = 0;
      } else if(this.longPressExecuted != 0) {
         int key = this.longPressExecuted;
         if(GlobalState.isReady) {
            if(key == -1) {
               this.alert.scrollUp();
            } else if(key == -2) {
               this.alert.scrollDown();
            }
         } else if(GlobalState.isActive) {
            if(key == -1) {
               this.choice.moveUp();
            } else if(key == -2) {
               this.choice.moveDown();
            }
         } else if(GlobalState.isMuted) {
            if(key == -1) {
               this.progress.startScroll();
            } else if(key == -2) {
               this.progress.stopScroll();
            }
         } else if(key == -1) {
            if(GlobalState.displayView.isActive()) {
               GlobalState.displayView.moveUp();
            } else {
               if(this.interactionMode == 2 || this.leavingSingerList || this.leavingAlbumList || this.leavingFolderList) {
                  this.rtimer = true;
                  this.qtimer = 0;
                  if(!this.hasShownTip) {
                     this.hasShownTip = true;
                     AppUtils.startTipTimer(GlobalState.songTitles[12], 30);
                  }
               }

               this.list.moveUp();
            }
         } else if(key == -2) {
            if(GlobalState.displayView.isActive()) {
               GlobalState.displayView.moveDown();
            } else {
               if(this.interactionMode == 2 || this.leavingSingerList || this.leavingAlbumList || this.leavingFolderList) {
                  this.rtimer = true;
                  this.qtimer = 0;
                  if(!this.hasShownTip) {
                     this.hasShownTip = true;
                     AppUtils.startTipTimer(GlobalState.songTitles[12], 30);
                  }
               }

               this.list.moveDown();
            }
         } else if(key == 49) {
            if(!GlobalState.displayView.isActive() && (this.interactionMode == 2 || this.leavingSingerList || this.leavingAlbumList || this.leavingFolderList)) {
               int half = this.list.getItemHeight() >> 1;
               int selected = this.list.getSelectedIndex();
               if(selected > half) {
                  int from = selected >= this.list.getItemCount() - half?this.list.getItemCount() - half - 1:selected;
                  this.list.setSelectedIndex(Math.max(half, from - this.list.getItemHeight()));
                  this.rtimer = true;
                  this.qtimer = 0;
               }
            }
         } else if(key == 51 && !GlobalState.displayView.isActive() && (this.interactionMode == 2 || this.leavingSingerList || this.leavingAlbumList || this.leavingFolderList)) {
            int half = this.list.getItemHeight() >> 1;
            int selected = this.list.getSelectedIndex();
            if(selected < this.list.getItemCount() - half - 1) {
               int from = selected < half?half:selected;
               this.list.setSelectedIndex(Math.min(this.list.getItemCount() - half - 1, from + this.list.getItemHeight()));
               this.rtimer = true;
               this.qtimer = 0;
            }
         }
      }

      while(this.isEmblematicVisible) {
         int distance = Resources.slideMetrics.getWidth();
         if(this.spinner) {
            this.slideOffset += distance / GlobalState.sortMode;
            if(this.slideOffset >= distance) {
               GlobalState.isBusy = true;
               this.isEmblematicVisible = false;
               this.slideOffset = distance;
            }
         } else {
            this.slideOffset -= distance / GlobalState.sortMode;
            if(this.slideOffset <= -distance) {
               GlobalState.isBusy = true;
               this.isEmblematicVisible = false;
               this.slideOffset = -distance;
            }
         }

         GlobalState.isMuteOn = true;
         KuGouPlayer.mainScreen.repaint();
         KuGouPlayer.mainScreen.serviceRepaints();
      }

      if(this.rtimer) {
         ++this.qtimer;
         if(this.qtimer > 4) {
            this.rtimer = false;
            this.ptimer = 0;
            this.qtimer = 0;
         }
      }

      if(this.ptimer >= 6) {
         AppUtils.startTipTimer(GlobalState.songTitles[13], 30);
         this.rtimer = true;
         this.ptimer = 0;
         this.qtimer = 0;
      }

   }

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

   protected final void queueKey(int key) {
      this.pressedKey = key;
      this.pendingKey = key;
      this.magnitude = 0;
      this.longPressExecuted = 0;
   }

   protected final void flushKey() {
      if(this.magnitude < GlobalState.listMode) {
         this.lastExecuted = this.pendingKey;
      }

      this.lastExecutedLong = this.longPressExecuted;
      this.longPressExecuted = 0;
      this.magnitude = 0;
      this.pendingKey = 0;
   }

   public final void setLevel(int level) {
      if(level != this.interactionMode) {
         this.enterLevel(level);
         this.interactionMode = level;
         GlobalState.isMuteOn = true;
      }

   }

   public final void refresh() {
      this.enterLevel(this.interactionMode);
   }

   private void enterLevel(int level) {
      GlobalState.displayView.setListener(this);
      this.validateCommand(level);
      switch(level) {
      case 1:
         if(this.interactionMode != 0 && this.interactionMode != 1) {
            this.startSlide(true);
            break;
         }
         break;
      case 2:
         if(this.interactionMode != 2) {
            if(this.interactionMode == 1) {
               this.startSlide(false);
               break;
            }

            this.startSlide(true);
         }
         break;
      case 3:
         if(this.interactionMode != 3) {
            if(this.interactionMode == 1) {
               this.startSlide(false);
               break;
            }

            this.startSlide(true);
         } else if(this.leavingSingerList) {
            this.startSlide(false);
         } else {
            this.startSlide(true);
         }
         break;
      case 4:
         if(this.interactionMode != 4) {
            if(this.interactionMode == 1) {
               this.startSlide(false);
               break;
            }

            this.startSlide(true);
         } else if(this.leavingAlbumList) {
            this.startSlide(false);
         } else {
            this.startSlide(true);
         }
         break;
      case 5:
         if(this.interactionMode != 5) {
            if(this.interactionMode == 1) {
               this.startSlide(false);
               break;
            }

            this.startSlide(true);
         } else if(this.leavingFolderList) {
            this.startSlide(false);
         } else {
            this.startSlide(true);
         }
         break;
      case 6:
         if(this.interactionMode != 6) {
            if(this.interactionMode != 1) {
               this.startSlide(true);
               break;
            }

            this.startSlide(false);
         }
      }

      this.list.setShowIndex(false);
      int listType = 0;
      Vector keys;
      switch(level) {
      case 1:
         this.leavingSingerList = false;
         this.leavingAlbumList = false;
         this.leavingFolderList = false;
         this.list.clear();

         for(int i = 0; i < menuItems.length; ++i) {
            StringBuffer detail = new StringBuffer();
            switch(i) {
            case 0:
               detail.append(GlobalState.uiStrings[4]);
               detail.append(GlobalState.selectedIndex);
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
               detail.append(GlobalState.scrollCount);
               detail.append(GlobalState.uiStrings[7]);
               break;
            case 3:
               detail.append(GlobalState.uiStrings[8]);
               break;
            case 4:
               detail.append(GlobalState.uiStrings[4]);
               detail.append(GlobalState.selectedSubIndex);
               detail.append(GlobalState.uiStrings[5]);
               break;
            case 5:
               detail.append(GlobalState.uiStrings[9]);
            }

            this.list.addItem(new ListItem(menuItems[i], detail.toString(), null, null, null, null));
         }
         break;
      case 2:
         listType = 0;
         this.selectedKey = "allmusic*";
         Vector songs = this.controller.getSongs();
         fillList(songs, this.list);
         this.addBackItem();
         break;
      case 3:
         listType = 1;
         Hashtable singers = this.controller.buildSingerIndex();
         if(this.leavingSingerList) {
            keys = (Vector)singers.get(this.selectedKey);
            fillList(keys, this.list);
         } else {
            this.list.clear();
            keys = AppUtils.keysToVector(singers);
            boolean hasLastSearch = false;
            int lastSearchCount = 0;
            int size = keys.size();

            for(int i = 0; i < size; ++i) {
               String name = (String)keys.elementAt(i);
               int count = ((Vector)singers.get(name)).size();
               if(name.equals(GlobalState.lastSearch)) {
                  hasLastSearch = true;
                  lastSearchCount = count;
               } else {
                  this.list.addItem(new ListItem(name, (new StringBuffer()).append(GlobalState.uiStrings[4]).append(":").append(count).append(GlobalState.uiStrings[5]).toString(), null, null, null, null));
               }
            }

            if(hasLastSearch) {
               this.list.addItem(new ListItem(GlobalState.lastSearch, (new StringBuffer()).append(GlobalState.uiStrings[4]).append(":").append(lastSearchCount).append(GlobalState.uiStrings[5]).toString(), null, null, null, null));
            }
         }

         this.addBackItem();
         if(!this.leavingSingerList) {
            keys.removeAllElements();
         }
         break;
      case 4:
         listType = 2;
         Hashtable playlists = this.controller.getPlaylists();
         if(this.leavingAlbumList) {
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

            this.list.addItem(new ListItem(GlobalState.uiStrings[0], null, null, null, null, null));
         }

         this.addBackItem();
         if(!this.leavingAlbumList) {
            keys.removeAllElements();
         }
         break;
      case 5:
         listType = 3;
         Hashtable folders = this.controller.buildFolderIndex();
         if(this.leavingFolderList) {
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
         if(!this.leavingFolderList) {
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

      if(level != 1 && isCurrentPlaylist(this.selectedKey, listType)) {
         this.list.setSelectedIndex(Math.max(1, this.controller.getCurrentIndex() + 1));
      }

      System.gc();
   }

   private static void fillList(Vector songs, ListMenu menu) {
      menu.clear();
      if(songs != null) {
         int size = songs.size();
         int i = 0;

         while(i < size) {
            Song song = (Song)songs.elementAt(i);
            String path = song.getPath();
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

   public final void onResult(String action, MenuNode node) {
      this.resetState();
      if(!action.equals("backto root")) {
         if(action.equals("toggle mark")) {
            ImageLabel.updateSelection(node);
         } else if(action.equals("into")) {
            int command = node.getIndex();
            switch(command) {
            case 7: {
               Song song = this.trackAt(this.list.getSelectedIndex() - 1);
               if(this.controller.getCurrentSong() == song) {
                  GlobalState.primaryStream.fetchLyric(song, this.controller.getDuration(), GlobalState.bufferSize, 1);
               } else {
                  GlobalState.primaryStream.fetchLyric(song, song.getDuration(), GlobalState.bufferSize, 2);
               }
               break;
            }
            case 11:
               GlobalState.displayView.setActive(false);
               this.controller.stop();
               GlobalState.primaryStream.reset();
               GlobalState.primaryStream.onTimeout();
               GlobalState.secondaryStream.cancel();
               GlobalState.secondaryStream.closeConnection();
               GlobalState.primaryStream.setEnabled(false);
               GlobalState.secondaryStream.resetState(true);
               GlobalState.taskState = 1;
               (new Thread(new PlayTask(this))).start();
               break;
            case 15:
               this.resetState();
               GlobalState.displayView.setActive(false);
               KuGouPlayer.mainScreen.showTextEditForm(GlobalState.uiStrings[11], this.list.getSelectedItem().getText());
               break;
            case 16: {
               GlobalState.displayView.setActive(false);
               String label = this.list.getSelectedItem().getText();
               GlobalState.taskState = 4;
               (new Thread(new ItemTask(this, label))).start();
               break;
            }
            case 22:
               GlobalState.displayView.setActive(false);
               this.playTrack(this.trackAt(this.list.getSelectedIndex() - 1), true, 0);
               break;
            case 28:
               GlobalState.displayView.setActive(false);
               GlobalState.isMuted = true;
               this.progress = new FileBrowserView(GlobalState.uiStrings[3]);
               AppUtils.startTipTimer(GlobalState.songTitles[13], 50);
               break;
            case 33:
               GlobalState.displayView.setActive(false);
               this.choice = new ChoiceMenu(GlobalState.uiStrings[13], 3);

               for(Enumeration names = this.controller.getPlaylists().keys(); names.hasMoreElements(); this.choice.addItem((String)names.nextElement(), null)) {
                  ;
               }

               this.choice.addItem(GlobalState.uiStrings[14], null);
               this.choice.enableScrollbar(true);
               GlobalState.isActive = true;
               break;
            case 34:
               this.resetState();
               GlobalState.displayView.setActive(false);
               KuGouPlayer.mainScreen.showEditForm(GlobalState.uiStrings[1], (Song)null);
               break;
            case 38:
               GlobalState.displayView.setActive(false);
               GlobalState.primaryStream.onTimeout();
               GlobalState.secondaryStream.closeConnection();
               this.controller.sortByArtist();
               GlobalState.taskState = 3;
               (new Thread(new CancelTask(this))).start();
               this.refresh();
               break;
            case 39:
               GlobalState.displayView.setActive(false);
               GlobalState.primaryStream.onTimeout();
               GlobalState.secondaryStream.closeConnection();
               this.controller.sortByName();
               GlobalState.taskState = 3;
               (new Thread(new ClearTask(this))).start();
               this.refresh();
               break;
            case 40:
               if(!GlobalState.isRepeat) {
                  GlobalState.songList.addEntry(6);
               } else {
                  Song song = this.trackAt(this.list.getSelectedIndex() - 1);
                  if(this.controller.getCurrentSong() == song) {
                     this.controller.stop();
                     GlobalState.downloadPercent = -1;
                     RecordPrefs.saveListState(0L);
                     GlobalState.primaryStream.setEnabled(false);
                     GlobalState.secondaryStream.resetState(true);
                  }

                  this.resetState();
                  KuGouPlayer.mainScreen.showSongEditForm(GlobalState.uiStrings[10], song);
               }
               break;
            case 45:
               GlobalState.displayView.setActive(false);
               GlobalState.isMuted = true;
               this.progress = new FileBrowserView(GlobalState.uiStrings[20]);
               AppUtils.startTipTimer(GlobalState.songTitles[13], 50);
               break;
            case 47: {
               GlobalState.displayView.setActive(false);
               String songName = AppUtils.getBaseName(this.list.getSelectedItem().getText());
               this.controller.removeFromPlaylist((Song)this.controller.getPlaylist(this.selectedKey).elementAt(this.list.getSelectedIndex() - 1), this.selectedKey);
               this.list.removeItem(this.list.getSelectedIndex());
               GlobalState.songList.push(new AlertDialog(GlobalState.uiStrings[15], (new StringBuffer()).append(songName).append("\n").append(GlobalState.uiStrings[16]).append(AppUtils.getBaseName(this.selectedKey)).toString(), GlobalState.uiStrings[17], null, Resources.dialogLayout[0]));
               break;
            }
            case 48: {
               Song song = this.trackAt(this.list.getSelectedIndex() - 1);
               GlobalState.displayView.setActive(false);
               if(this.controller.getCurrentSong() == song) {
                  GlobalState.primaryStream.reset();
                  GlobalState.secondaryStream.cancel();
                  GlobalState.primaryStream.setEnabled(false);
                  GlobalState.secondaryStream.resetState(true);
               }

               if(this.selectedKey == "rings*") {
                  this.controller.removeFromShortList(song);
                  this.list.removeItem(this.list.getSelectedIndex());
                  RecordPrefs.saveListState(0L);
               } else {
                  this.controller.removeSong(song);
                  this.list.removeItem(this.list.getSelectedIndex());
                  RecordPrefs.saveListState(0L);
                  if(this.interactionMode == 3) {
                     this.controller.buildSingerIndex();
                  } else if(this.interactionMode == 5) {
                     this.controller.buildFolderIndex();
                  }
               }

               if(this.list.getItemCount() <= 1) {
                  if(this.interactionMode == 3) {
                     this.leavingSingerList = false;
                  } else if(this.interactionMode == 5) {
                     this.leavingFolderList = false;
                  }

                  this.refresh();
               }

               GlobalState.isBusy = true;
               GlobalState.songList.push(new AlertDialog(GlobalState.uiStrings[15], (new StringBuffer()).append(song.toString()).append("\n").append(GlobalState.uiStrings[19]).toString(), GlobalState.uiStrings[17], null, Resources.dialogLayout[0]));
               break;
            }
            case 55:
               GlobalState.displayView.setActive(false);
               ImageLabel.playTrack(this.trackAt(this.list.getSelectedIndex() - 1));
            }

            ImageLabel.dispatchMenuAction(command, this.controller);
         }

      }
   }

   private void playTrack(Song song, boolean showInfo, int mode) {
      GlobalState.isReady = false;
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
            e.printStackTrace();
            GlobalState.taskState = 0;
            GlobalState.songList.addEntry(2);
         }

         StringBuffer info = new StringBuffer();
         info.append(GlobalState.uiStrings[24]);
         if(song.getTitle() != null) {
            info.append(song.getTitle());
         }

         info.append((new StringBuffer()).append("\n").append(GlobalState.uiStrings[25]).toString());
         info.append(AppUtils.getBaseName(song.getPath()));
         info.append((new StringBuffer()).append("\n").append(GlobalState.uiStrings[26]).toString());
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
         GlobalState.isReady = true;
         if(changed && this.selectedKey != "rings*" && song.getImage() == null) {
            this.controller.addToIndexes(song);
            GlobalState.isReady = false;
            String message = (new StringBuffer()).append(GlobalState.uiStrings[33]).append("\n").append(song.toString()).append(GlobalState.uiStrings[34]).append(song.getArtist()).toString();
            GlobalState.songList.push(new AlertDialog(GlobalState.uiStrings[35], message, GlobalState.uiStrings[17], null, Resources.dialogLayout[0]));
         }
      }

   }

   private Song trackAt(int index) {
      Song song = null;
      switch(this.interactionMode) {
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

   private boolean hasSelection() {
      boolean selected = true;
      if(this.list.getItemCount() <= 0 || this.list.getSelectedItem().getText().equals(GlobalState.uiStrings[18])) {
         selected = false;
      }

      return selected;
   }

   private void addBackItem() {
      this.list.insertItem(new ListItem(GlobalState.uiStrings[18], null, null, null, null, null), 0);
      this.list.setSelectedIndex(1);
   }

   private void pushHistory(int index) {
      if(this.stackTop < 3) {
         this.navStack[this.stackTop++] = index;
      }

   }

   private void popHistory() {
      if(this.stackTop > 0) {
         this.list.setSelectedIndex(this.navStack[--this.stackTop]);
         this.navStack[this.stackTop] = 0;
         System.out.println(this.list.getSelectedIndex());
      } else {
         this.stackTop = 0;
      }
   }

   private static boolean isCurrentPlaylist(String key, int listType) {
      return GlobalState.lastError.equals(key) && GlobalState.lineSpacing == listType;
   }

   private void startSlide(boolean forward) {
      this.exitingList = new ListMenu(this.list);
      this.slideOffset = 0;
      this.isEmblematicVisible = true;
      this.spinner = forward;
   }

   public final int getLevel() {
      return this.interactionMode;
   }

   public final ListMenu getList() {
      return this.list;
   }

   private void resetState() {
      this.magnitude = 0;
      this.longPressExecuted = 0;
      this.lastExecuted = 0;
      this.pressedKey = 0;
      this.pendingKey = 0;
      this.rtimer = false;
      this.ptimer = 0;
      this.qtimer = 0;
   }

   static PlaylistManager getController(MusicBrowser browser) {
      return browser.controller;
   }

   static FileBrowserView getProgress(MusicBrowser browser) {
      return browser.progress;
   }

   static int setPlayingFlag(MusicBrowser browser, int value) {
      browser.stackTop = 1;
      return 1;
   }

   static ListMenu getList(MusicBrowser browser) {
      return browser.list;
   }
}
