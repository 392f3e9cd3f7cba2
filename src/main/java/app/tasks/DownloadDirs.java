/*
 * Manages the per-day directories under FileUtils.bookmarksDir. createTodayDir points
 * FileUtils.historyDir at a directory for today and creates it. clearAll deletes the recent-search
 * file and everything inside bookmarksDir.
 */
package app.tasks;


import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class DownloadDirs {
	
	public static ArrayList<String> names = new ArrayList<>();
	
	/**
	 * Makes today's history directory under bookmarksDir, named after the epoch milliseconds of
	 * local midnight.
	 */
	public static void createTodayDir() {
      Calendar today = Calendar.getInstance();
      today.setTime(new Date());
      Calendar midnight = Calendar.getInstance();
      midnight.set(Calendar.YEAR, today.get(Calendar.YEAR));
      midnight.set(Calendar.MONTH, today.get(Calendar.MONTH));
      midnight.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
      midnight.set(Calendar.HOUR_OF_DAY, 0);
      midnight.set(Calendar.MINUTE, 0);
      midnight.set(Calendar.SECOND, 0);
      midnight.set(Calendar.MILLISECOND, 0);

      String dirname = new StringBuilder("").append(midnight.getTime().getTime()).toString();
      File directory = new File(FileUtils.bookmarksDir, dirname);
      try {
         // If a plain file already holds the midnight name, the name is bumped by one, so a name
         // of 1000 becomes 1001. Only one bump is tried.
         if (directory.exists() && directory.isFile()) {
            long l = Long.parseLong(dirname);
            dirname = "" + (l + 1L);
         }

         FileUtils.historyDir = new File(FileUtils.bookmarksDir, dirname);
         // mkdir's false result is not checked, so historyDir is set even when the directory was
         // not created.
         FileUtils.historyDir.mkdir();
      } catch (Exception e) {
      }

   }
	
	/**
	 * Deletes the recent-search file if present, then every entry of bookmarksDir: plain files
	 * directly, and directories through FileUtils.deleteRecursively.
	 */
	public static void clearAll() {
      if (FileUtils.getRecentSearchFile().exists()) {
         FileUtils.getRecentSearchFile().delete();
      }

      // listFiles yields null when bookmarksDir is not a readable directory, and the loop then
      // throws NullPointerException to the caller.
      File[] dblist = FileUtils.bookmarksDir.listFiles();

      for(int i = 0; i < dblist.length; ++i) {

         if (dblist[i].isFile()) {
            dblist[i].delete();
         } else {
            FileUtils.deleteRecursively(dblist[i]);
         }
      }

   }
}
