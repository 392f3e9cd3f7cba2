/*
 * Resolves the folders used for downloads, writes queue entries for pending downloads and formats
 * byte counts for display. When BrowserSettings asks for a custom location, the queue and
 * offline-queue folders sit under an Orion subfolder of the chosen folder. Otherwise they sit
 * under FileUtils.backupRootDir or under Download/Orion on external storage.
 */
package br.marcelo.monumentbrowser;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import app.tasks.FileUtils;

public final class DownloadUtils {
   /**
    * List of active downloads shared across the app. createDownloadEntry checks whether it is
    * empty.
    */
   public static ArrayList<DownloadState> downloads = new ArrayList<>();

   /**
    * Creates the Orion folder when it is missing, but not the CurrentDownloadsQueue folder it
    * returns. createDownloadEntry's mkdirs creates that folder together with the entry.
    */
   public static File getQueueDir() {
      File parent;
      File orionDir;
      if (BrowserSettings.isSaveDownloadsOnCustom()) {
         if (BrowserSettings.isSaveDownloadsOnCustom()) {
            orionDir = new File(BrowserSettings.getSaveDownloadsOnCustomValue(), "/Orion/");
         } else {
            parent = Environment.getExternalStorageDirectory();
            orionDir = new File(parent, "/Download/Orion/");
         }

         if (!orionDir.exists()) {
            orionDir.mkdirs();
         }

         parent = orionDir;
      } else {
         parent = FileUtils.backupRootDir;
      }

      return new File(parent, "CurrentDownloadsQueue/");
   }

   /**
    * Each call names a new timestamped folder under backupRootDir and does not create it.
    */
   public static File getOfflineDir() {
      File root = FileUtils.backupRootDir;
      StringBuilder name = new StringBuilder();
      name.append("CurrentDownloadsOffiline/");
      name.append(BrowserTab.currentTimestamp());
      return new File(root, name.toString());
   }

   public static File getOfflineQueueDir() {
      File orionDir;
      if (BrowserSettings.isSaveDownloadsOnCustom()) {
         orionDir = new File(BrowserSettings.getSaveDownloadsOnCustomValue(), "/Orion/");
      } else {
         File externalStorage = Environment.getExternalStorageDirectory();
         orionDir = new File(externalStorage, "/Download/Orion/");
      }

      if (!orionDir.exists()) {
         orionDir.mkdirs();
      }

      StringBuilder name = new StringBuilder();
      name.append("CurrentDownloadsOffline/");
      name.append(BrowserTab.currentTimestamp());
      return new File(orionDir, name.toString());
   }

   /**
    * Each entry is a folder named from an optional HLS_ prefix, the current timestamp, a space and
    * the target file name. It holds three files: URL, PATH and referer. Example: path
    * /sdcard/a.mp4 with hls set gives a folder named HLS_, then the timestamp, a space and a.mp4.
    */
   public static void createDownloadEntry(String path, String url, String referer, boolean hls) {
      File queueDir = getQueueDir();
      String fileName = (new File(path)).getName();
      StringBuilder entryName = new StringBuilder();
      String prefix;
      if (hls) {
         prefix = "HLS_";
      } else {
         prefix = "";
      }

      entryName.append(prefix);
      entryName.append(BrowserTab.currentTimestamp());
      entryName.append(" ");
      entryName.append(fileName);
      File entryDir = new File(queueDir, entryName.toString());
      entryDir.mkdirs();
      File urlFile = new File(entryDir, "URL");
      File pathFile = new File(entryDir, "PATH");
      File refererFile = new File(entryDir, "referer");
      FileUtils.writeFile(urlFile, url);
      FileUtils.writeFile(pathFile, path);
      FileUtils.writeFile(refererFile, referer);
      // Notifier.refresh is called only while the downloads list is empty.
      if (downloads.size() == 0) {
         Notifier.refresh();
      }

   }

   /**
    * Picks the unit from the base-1024 logarithm and prints up to two decimals with digit
    * grouping. Example: 1536 gives a logarithm of about 1.06, so index 1 and the text 1.5 kB. A
    * size of zero or less gives 0 with no unit.
    */
   public static String formatSize(long size) {
      if (size <= 0L) {
         return "0";
      } else {
         String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
         double value = (double)size;
         int unitIndex = (int)(Math.log10(value) / Math.log10(1024.0D));
         StringBuilder result = new StringBuilder();
         result.append(new DecimalFormat("#,##0.##").format(value / Math.pow(1024.0D, unitIndex)));
         result.append(" ");
         result.append(units[unitIndex]);
         return result.toString();
      }
   }
}
