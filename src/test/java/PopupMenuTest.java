import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The popup menu of the player screen, as the running program builds it from
 * keyIndexes/menuRoutes/layoutTable, and what a radio item and a check item do when chosen.
 */
public class PopupMenuTest {

  @BeforeClass
  public static void openMenuOnPlayerScreen() throws Exception {
    Phone.start();
    Phone.press(-6);  // on the player screen the left soft key opens the menu
    assertTrue("the popup menu opens", GlobalState.menuRenderer.isActive());
  }

  @Test
  public void menuTreeComesFromTheTablesAndRadioAndCheckItemsAct() throws Exception {
    MenuRenderer menu = GlobalState.menuRenderer;
    TreeNode root = menu.getCurrent();
    byte[] keyMap = GlobalState.keyMapAlt;
    assertEquals(keyMap.length, root.getChildCount());
    for (int i = 0; i < keyMap.length; i++) {
      MenuNode first = root.getChild(i);
      assertNode(GlobalState.keyIndexes[keyMap[i]], first);
      int[] routes = GlobalState.menuRoutes[keyMap[i]];
      assertEquals(routes.length, first.getItemCount());
      for (int j = 0; j < routes.length; j++) {
        MenuNode second = first.getItems().getChild(j);
        assertNode(routes[j], second);
        int[] leaves = GlobalState.layoutTable[keyMap[i]][j];
        assertEquals(leaves.length, second.getItemCount());
        for (int k = 0; k < leaves.length; k++) {
          assertNode(leaves[k], second.getItems().getChild(k));
        }
      }
    }

    // settings (58) > play mode (32) > list loop (10): a radio item
    choose(root, 58);
    choose(menu.getCurrent(), 32);
    TreeNode modes = menu.getCurrent();
    for (int round = 0; round < 2; round++) {
      choose(modes, 10);
      assertEquals(2, GlobalState.playMode);
      for (int i = 0; i < modes.getChildCount(); i++) {
        MenuNode mode = modes.getChild(i);
        boolean on = mode.getIndex() == 10;
        assertEquals(on, mode.isChecked());
        assertEquals(on, GlobalState.selectionFlags[flagOf(mode.getIndex())]);
      }
    }
    assertTrue(menu.isActive());

    // back to settings > start-up (20) > auto-play (18): a check item, it flips each time
    Phone.press(-3);
    choose(menu.getCurrent(), 20);
    TreeNode startup = menu.getCurrent();
    boolean before = GlobalState.isAutoPlayOn;
    for (int round = 1; round <= 2; round++) {
      choose(startup, 18);
      boolean expected = (round == 1) != before;
      assertEquals(expected, GlobalState.isAutoPlayOn);
      assertEquals(expected, GlobalState.selectionFlags[flagOf(18)]);
      assertEquals(expected, startup.getChild(0).isChecked());
    }
  }

  @Test
  public void rightSoftKeyClosesFromAnyLevelAndMarksSurviveARebuild() throws Exception {
    MenuRenderer menu = GlobalState.menuRenderer;
    if (!menu.isActive()) {
      Phone.press(-6);
    }
    Phone.press(-7);
    assertTrue(!menu.isActive());
    assertEquals(3, Phone.screen());

    // settings (58) > play mode (32) > single loop (64), a radio item; then close from the third level
    Phone.press(-6);
    assertEquals(menu.getCurrent().getChild(0), menu.getCurrentItem());
    choose(menu.getCurrent(), 58);
    choose(menu.getCurrent(), 32);
    choose(menu.getCurrent(), 64);
    assertEquals(1, GlobalState.playMode);
    Phone.press(-3);
    choose(menu.getCurrent(), 20);
    choose(menu.getCurrent(), 18);  // auto-play, a check item
    boolean autoPlay = GlobalState.isAutoPlayOn;
    Phone.press(-7);
    assertTrue(!menu.isActive());
    assertTrue(!GlobalState.dialogQueue.hasEntries());

    // to the lyrics screen and back: the menu is built again from the stored marks
    Phone.press(-3);
    Phone.press(-4);
    assertEquals(3, Phone.screen());
    Phone.press(-6);
    assertTrue(menu.isActive());
    choose(menu.getCurrent(), 58);
    choose(menu.getCurrent(), 32);
    TreeNode modes = menu.getCurrent();
    for (int i = 0; i < modes.getChildCount(); i++) {
      assertEquals(modes.getChild(i).getIndex() == 64, modes.getChild(i).isChecked());
    }
    Phone.press(-3);
    choose(menu.getCurrent(), 20);
    assertEquals(autoPlay, menu.getCurrent().getChild(0).isChecked());
    Phone.press(-7);
    assertTrue(!menu.isActive());
    Phone.press(-6);  // left open at its root, as the other test expects it
  }

  private static void assertNode(int id, MenuNode node) {
    assertEquals(id, node.getIndex());
    int flag = flagOf(id);
    assertEquals(flag >= 0, node.isCheckable());
    if (flag >= 0) {
      assertEquals(GlobalState.selectionFlags[flag], node.isChecked());
    }
  }

  private static int flagOf(int id) {
    for (int i = 0; i < GlobalState.xorKeyA.length; i++) {
      if (GlobalState.xorKeyA[i] == id) {
        return i;
      }
    }
    return -1;
  }

  /** Moves the cursor of the open column to the item and presses fire on it. */
  private static void choose(TreeNode column, int id) throws InterruptedException {
    for (int i = 0; i < column.getChildCount() && GlobalState.menuRenderer.getCurrentItem().getIndex() != id; i++) {
      Phone.press(-2);
    }
    assertEquals(id, GlobalState.menuRenderer.getCurrentItem().getIndex());
    Phone.press(-5);
  }
}
