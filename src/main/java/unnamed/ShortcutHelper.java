/*
 * Thin static wrappers around Android's ShortcutInfo.Builder and ShortcutManager for creating,
 * adding, updating and disabling dynamic shortcuts; the two builder factories do the same thing.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.List;

public abstract class ShortcutHelper {
 public static ShortcutInfo.Builder createBuilder(Context context, String id) {
  return new ShortcutInfo.Builder(context, id);
 }

 public static void placeholder() {}

 public static void addDynamicShortcuts(ShortcutManager manager, List shortcuts) {
  manager.addDynamicShortcuts(shortcuts);
 }

 public static ShortcutInfo.Builder createShortcutBuilder(Context context, String id) {
  return new ShortcutInfo.Builder(context, id);
 }

 public static void updateShortcuts(ShortcutManager manager, List shortcuts) {
  manager.updateShortcuts(shortcuts);
 }

 public static void disableShortcuts(ShortcutManager manager, List ids) {
  // Every disabled shortcut is given this fixed message, which Android shows when a user taps a
  // disabled pinned shortcut.
  manager.disableShortcuts(ids, "App removed from PC");
 }
}
