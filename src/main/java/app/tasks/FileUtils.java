/*
 * Collects static helpers for copying, moving, appending, zipping and deleting files, reading and
 * writing text, and fetching over HTTP for downloads and the image cache. The public directory
 * fields are shared state that callers must assign before use: backupTo needs backupRootDir,
 * getRecentSearchFile needs appDataDir, and the image cache methods need imageCacheDir. Each HTTP
 * helper opens its own HttpURLConnection. openRangeConnection and probeRange build the same
 * Referer, Cookie, Accept-Encoding and User-Agent headers, so the probe asks the way a later
 * ranged request does. Several file methods print or drop errors, while backupTo, zipDirectory and
 * readAsset pass them on unchecked through rethrow.
 */
package app.tasks;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


public final class FileUtils {
   /**
    * Only its parent directory is used here, as the place where backupTo writes its temporary zip.
    */
   public static File backupRootDir;
   public static File cookiesDir;
   public static File iconsDir;
   public static File historyDir;
   public static File bookmarksDir;
   public static File pagesDir;
   public static File downloadsDir;
   public static File tempDir;
   /**
    * Parent of the recent search terms file returned by getRecentSearchFile.
    */
   public static File appDataDir;
   /**
    * Holds images named cacheKey + ".png"; must be set before findCachedImage or fetchCachedImage
    * runs.
    */
   public static File imageCacheDir;
   public static File pinnedPagesOfflineDir;

   /**
    * Gives the same answer as str1.equals(str2) for non-null strings, e.g. "abc" and "abd" fail at
    * index 2; a null argument throws NullPointerException at length().
    */
   public static boolean sameChars(String str1, String str2) {
      if (str1.length() == str2.length()) {
         for (int i = 0; i < str1.length(); i++) {
            if (str1.charAt(i) != str2.charAt(i)) {
               return false;
            }
         }
         return true;
      }
      return false;
   }

   /**
    * Builds the connection without connecting, so callers may still change it before reading.
    * Cookies come from the WebView CookieManager for this exact url.
    */
   public static HttpURLConnection openRangeConnection(String url, String pageUrl, String userAgent, String range) throws IOException {
      HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
      if (pageUrl != null) {
         httpConnection.setRequestProperty("Referer", pageUrl);
      }

      String cookies = CookieManager.getInstance().getCookie(url);
      if (cookies != null && !cookies.isEmpty()) {
         httpConnection.setRequestProperty("Cookie", cookies);
      }

      // An empty Accept-Encoding asks for the body without content coding, so range offsets count
      // the stored bytes.
      httpConnection.setRequestProperty("Accept-Encoding", "");
      if (userAgent != null) {
         httpConnection.setRequestProperty("User-Agent", userAgent);
      }

      // A range of "500" becomes "bytes=500-", while "0-99" is sent as "bytes=0-99".
      if (range != null) {
         // An open-ended range gets a trailing dash
         httpConnection.setRequestProperty("Range", range.contains("-") ? "bytes=" + range : "bytes=" + range + "-");
      }

      // Asks the server to close the socket after this response rather than keep it for reuse.
      httpConnection.setRequestProperty("Connection", "close");
      return httpConnection;
   }

   /**
    * Zips sourceDir into _BACKUP_TEMP beside backupRootDir, copies that file to dest, deletes it,
    * then runs funcOnCompleted. Entries are rooted at sourceDir's own name, so a folder "data"
    * gives entries like "data/x". Any failure skips the callback and reaches the caller unchecked,
    * and the temporary file is then not deleted.
    */
   public static void backupTo(File sourceDir, File dest, Runnable funcOnCompleted) {
      try {
         File backupFile = new File(backupRootDir.getParentFile(), "_BACKUP_TEMP");
         ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(backupFile, false)));
         zipDirectory(zos, sourceDir, sourceDir.getName());
         zos.flush();
         // Closing writes the zip's central directory; the archive must be closed before it is
         // read back, or dest would get an incomplete zip.
         zos.close();
         FileInputStream fis = new FileInputStream(backupFile);
         FileOutputStream fos = new FileOutputStream(dest, false);
         byte[] buf = new byte[6144];
         int len;
         while ((len = fis.read(buf)) > 0) {
            fos.write(buf, 0, len);
         }

         fos.flush();
         fos.close();
         fis.close();
         backupFile.delete();
         funcOnCompleted.run();
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Entries named "xirps" are skipped at every depth. Empty directories add no entry. An
    * exception is logged and rethrown, so no partial archive passes as a backup.
    */
   public static void zipDirectory(ZipOutputStream zos, File dir, String zipDir) {
      try {
         byte[] buf = new byte[6144];
         // listFiles returns null when dir is not a readable directory; the loop then throws and
         // the catch rethrows.
         File[] files = dir.listFiles();
         for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.getName().equals("xirps")) {
               if (!file.isDirectory()) {
                  FileInputStream fis = new FileInputStream(file);
                  BufferedInputStream bis = new BufferedInputStream(fis, 6144);
                  // Entry names always use "/" separators, with zipDir as the prefix built up
                  // through the recursion.
                  zos.putNextEntry(new ZipEntry(zipDir + "/" + file.getName()));
                  int len;
                  while ((len = bis.read(buf, 0, 6144)) != -1) {
                     zos.write(buf, 0, len);
                  }

                  bis.close();
                  continue;
               }
               // Recursion extends the prefix, e.g. "data" becomes "data/sub" for a subfolder.
               zipDirectory(zos, file, zipDir + "/" + file.getName());
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         throw rethrow(e);
      }
   }

   /**
    * Copies in 256 KiB chunks, truncating destFile first. Returns false after printing the stack
    * trace if either stream fails to open or an I/O error occurs.
    */
   public static boolean copyFile(File sourceFile, File destFile) {
      try (FileInputStream fis = new FileInputStream(sourceFile);
           FileOutputStream fos = new FileOutputStream(destFile, false)) {
         byte[] buf = new byte[262144];
         int len;
         while ((len = fis.read(buf)) > 0) {
            fos.write(buf, 0, len);
         }

         fos.flush();
         fos.close();
         fis.close();
         return true;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   /**
    * Renames sourceFile to destFile, or copies it there and deletes it when a rename can't (another
    * volume).
    */
   public static boolean moveFile(File sourceFile, File destFile) {
      if (sourceFile.renameTo(destFile)) {
         return true;
      }
      // A true result needs both the copy and the delete to succeed, so false can mean the copy
      // exists while the source remains.
      return copyFile(sourceFile, destFile) && sourceFile.delete();
   }

   /**
    * Adds sourceFile's bytes to the end of destFile, creating it if missing; errors are printed
    * and not reported to the caller.
    */
   public static void appendFile(File sourceFile, File destFile) {
      try {
         FileInputStream fis = new FileInputStream(sourceFile);
         FileOutputStream fos = new FileOutputStream(destFile, true);
         byte[] buf = new byte[262144];
         int len;
         while ((len = fis.read(buf)) > 0) {
            fos.write(buf, 0, len);
         }

         fos.flush();
         fos.close();
         fis.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Only builds the path from appDataDir; the file need not exist.
    */
   public static File getRecentSearchFile() {
      return new File(appDataDir, "RecentSearchTerms");
   }

   /**
    * Returns the 40-character uppercase hex form of the SHA-1 digest of data, two digits per byte,
    * high nibble first.
    */
   public static String sha1Hex(byte[] data) throws NoSuchAlgorithmException {
      MessageDigest encoder = MessageDigest.getInstance("SHA1");
      encoder.update(data);
      byte[] digested = encoder.digest();
      char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
      char[] ret = new char[digested.length * 2];

      for (int i = 0; i < digested.length; i++) {
         // Masking maps a negative byte into 0..255, e.g. byte -1 becomes 255 and writes "FF".
         int value = digested[i] & 0xff;
         int pos = i * 2;
         ret[pos] = digits[value >>> 4];
         ret[pos + 1] = digits[value & 0xf];
      }

      return new String(ret);
   }

   /**
    * Deletes children depth first so each directory is empty when its own delete runs; a missing
    * target does nothing. For a plain file, listFiles gives null and the loop throws
    * NullPointerException.
    */
   public static void deleteRecursively(File deleteTarget) {
      if (deleteTarget.exists()) {
         File[] files = deleteTarget.listFiles();
         for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
               files[i].delete();
            } else if (files[i].isDirectory()) {
               deleteRecursively(files[i]);
            }
         }

         deleteTarget.delete();
      }
   }

   // Appends "(n)" before the extension until the name is free
   public static File uniqueFile(File baseFile) {
      File parent = baseFile.getParentFile();
      // A free baseFile is returned unchanged; otherwise numbering starts at 1.
      boolean mustAddNumber = baseFile.exists();
      boolean baseFileHasExt = baseFile.getName().contains(".");
      String fileName = baseFile.getName();
      // Only the last dot splits name from extension: if "a.tar.gz" exists the result is
      // "a.tar(1).gz", then "a.tar(2).gz" if that exists too.
      String strTemplate = baseFileHasExt ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
      String ext = "";
      String fileExt = baseFileHasExt ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";
      if (baseFileHasExt) {
         ext = "." + fileExt;
      }

      for (int i = 1; mustAddNumber; ++i) {
         File candidate = new File(parent, strTemplate + "(" + i + ")" + ext);
         mustAddNumber = candidate.exists();
         baseFile = candidate;
      }

      return baseFile;
   }

   /**
    * Reads the whole file as default-charset text and returns whatever was read so far when an
    * error occurs.
    */
   public static String readFile(File fileToRead) {
      String content = "";

      try {
         Reader reader = new FileReader(fileToRead);
         // An empty file gives a zero-length buffer; read then returns 0 and the result is "". The
         // loop concatenates until read stops returning characters, so one pass need not fill the
         // result.
         int len = (int) fileToRead.length();
         char[] buf = new char[len];

         int bufSize;
         while ((bufSize = reader.read(buf, 0, len)) > 0) {
            content = content + new String(buf, 0, bufSize);
         }

         reader.close();
         return content;
      } catch (Exception e) {
      }

      return content;
   }

   /**
    * Reads an asset line by line, ending every line, including the last, with "\n". An empty asset
    * returns null because the first readLine gives null and the loop adds nothing.
    */
   public static String readAsset(Context context, String assetFile) {
      try {
         InputStream is = context.getAssets().open(assetFile);
         InputStreamReader isr = new InputStreamReader(is);
         BufferedReader reader = new BufferedReader(isr);
         String text = reader.readLine();
         if (text != null) {
            text = text + "\n";
         }

         while (true) {
            String aux = reader.readLine();
            if (aux == null) {
               break;
            }

            text = text + aux + "\n";
         }

         reader.close();
         isr.close();
         is.close();
         return text;
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Looks only at the local cache and downloads nothing; returns null when the file is absent.
    */
   public static File findCachedImage(String cacheKey) {
      File fileToCache = new File(imageCacheDir, cacheKey + ".png");
      if (fileToCache.exists()) {
         return fileToCache;
      }
      return null;
   }

   // Downloads the image again unless the cached copy is at least as large as the remote one
   public static File fetchCachedImage(String cacheKey, String imageURL) throws IOException {
      File fileToCache = new File(imageCacheDir, cacheKey + ".png");
      if (fileToCache.exists()) {
         long bytesOnStorage = fileToCache.length();
         HttpURLConnection httpCon = (HttpURLConnection) new URL(imageURL).openConnection();
         // With input off and a one-second connect timeout, only the reported Content-Length is
         // fetched; getContentLength gives -1 when the length is unknown.
         httpCon.setDoInput(false);
         httpCon.setConnectTimeout(1000);
         int bytesDownloaded = httpCon.getContentLength();
         httpCon.disconnect();
         // A stored file over 5 bytes is kept when the server reports no length (-1). With 2048
         // bytes stored and 4096 reported it downloads again; 4096 against 4096 keeps the file.
         if (bytesOnStorage > 5L && bytesOnStorage >= bytesDownloaded) {
            return fileToCache;
         }

         downloadToFile(fileToCache, imageURL);
         return fileToCache;
      }

      downloadToFile(fileToCache, imageURL);
      return fileToCache;
   }

   /**
    * Streams the response body into outputFile, truncating it. The file is opened only after
    * getInputStream succeeds, so an HTTP error status throws before any existing copy is touched.
    */
   public static void downloadToFile(File outputFile, String imageURL) throws IOException {
      HttpURLConnection httpCon = (HttpURLConnection) new URL(imageURL).openConnection();
      httpCon.setDoInput(true);
      httpCon.setConnectTimeout(3000);
      InputStream is = httpCon.getInputStream();
      FileOutputStream fos = new FileOutputStream(outputFile, false);
      byte[] buffer = new byte[1024];

      int len;
      while ((len = is.read(buffer)) > 0) {
         fos.write(buffer, 0, len);
      }

      fos.flush();
      fos.close();
      is.close();

      try {
         httpCon.disconnect();
      } catch (Exception e) {
      }
   }

   /**
    * Like downloadToFile but sends the caller's Referer, Cookie and User-Agent and sets no connect
    * timeout.
    */
   public static void downloadWithHeaders(File outputFile, String imageURL, String pageURL, String cookies, String useragent) throws IOException {
      HttpURLConnection httpCon = (HttpURLConnection) new URL(imageURL).openConnection();
      httpCon.setRequestProperty("Referer", pageURL);
      if (cookies != null) {
         httpCon.setRequestProperty("Cookie", cookies);
      }

      if (useragent != null) {
         httpCon.setRequestProperty("User-Agent", useragent);
      }

      httpCon.setDoInput(true);
      InputStream is = httpCon.getInputStream();
      FileOutputStream fos = new FileOutputStream(outputFile);
      byte[] buffer = new byte[1024];

      int len;
      while ((len = is.read(buffer)) > 0) {
         fos.write(buffer, 0, len);
      }

      fos.close();
      is.close();

      try {
         httpCon.disconnect();
      } catch (Exception e) {
      }
   }

   /**
    * Buffers the whole body in memory and decodes it with the platform default charset, whatever
    * charset the server declares.
    */
   public static String fetchText(String url, String cookie, String refererURL, String useragent) throws IOException {
      HttpURLConnection httpCon = (HttpURLConnection) new URL(url).openConnection();
      httpCon.setConnectTimeout(3000);
      if (cookie != null) {
         httpCon.setRequestProperty("Cookie", cookie);
      }

      if (refererURL != null) {
         httpCon.setRequestProperty("Referer", refererURL);
      }

      if (useragent != null) {
         httpCon.setRequestProperty("User-Agent", useragent);
      }

      httpCon.setDoInput(true);
      InputStream is = httpCon.getInputStream();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];

      int len;
      while ((len = is.read(buffer)) > 0) {
         baos.write(buffer, 0, len);
      }

      is.close();
      String text = new String(baos.toByteArray());
      baos.close();
      httpCon.disconnect();
      return text;
   }

   // Reads a block from the given stream and a ranged block from the server;
   // differing blocks mean the server honoured the Range header.
   public static HttpProbe probeRange(InputStream is, String url, String normalURL, String userAgent) throws IOException {
      URL localURL = new URL(url);
      byte[] probe1 = new byte[8192];
      byte[] probe2 = new byte[8192];
      HttpURLConnection httpConnection = (HttpURLConnection) localURL.openConnection();
      if (normalURL != null) {
         httpConnection.setRequestProperty("Referer", normalURL);
      }

      String cookies = CookieManager.getInstance().getCookie(url);
      if (cookies != null && !cookies.isEmpty()) {
         httpConnection.setRequestProperty("Cookie", cookies);
      }

      httpConnection.setRequestProperty("Accept-Encoding", "");
      if (userAgent != null) {
         httpConnection.setRequestProperty("User-Agent", userAgent);
      }

      // The inclusive range is 8193 bytes long, but only its first 8192 bytes are compared. Each
      // buffer is read until full or the stream ends; a shorter stream leaves the rest zero.
      httpConnection.setRequestProperty("Range", "bytes=8193-16385");
      httpConnection.setDoInput(true);
      InputStream is2 = httpConnection.getInputStream();
      // Both blocks come from the start of their streams, so is must begin at the resource's first
      // byte for an equal pair to show the Range was ignored.
      for (int n = 0, r; n < probe1.length && (r = is.read(probe1, n, probe1.length - n)) > 0; n += r) {
      }
      for (int n = 0, r; n < probe2.length && (r = is2.read(probe2, n, probe2.length - n)) > 0; n += r) {
      }
      String contentRange = httpConnection.getHeaderField("Content-Range");
      httpConnection.disconnect();
      HttpProbe probe = new HttpProbe();
      if (Arrays.equals(probe1, probe2)) {
         probe.rangeSupported = false;
      } else {
         probe.rangeSupported = true;
         if (contentRange != null) {
            try {
               // For "bytes 8193-16385/50000" the part after "/" gives 50000; a "*" total or a
               // missing header leaves totalLength at 0.
               probe.totalLength = Long.parseLong(contentRange.split("/")[1]);
            } catch (Exception e) {
            }
         }
      }

      return probe;
   }

   /**
    * Writes content as default-charset bytes, appending or truncating as asked; errors are dropped
    * silently.
    */
   public static void writeFileMode(File fileToWrite, String content, boolean append) {
      try {
         FileOutputStream fos = new FileOutputStream(fileToWrite, append);
         fos.write(content.getBytes());
         fos.close();
      } catch (Exception e) {
      }
   }

   /**
    * Behaves as writeFileMode with append set to false.
    */
   public static void writeFile(File fileToWrite, String content) {
      try {
         FileOutputStream fos = new FileOutputStream(fileToWrite, false);
         fos.write(content.getBytes());
         fos.close();
      } catch (Exception e) {
      }
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is unchecked and erased, so the original throwable propagates unchanged; "throw
      // rethrow(t)" only satisfies the compiler, and no value is ever returned.
      throw (T) thrown;
   }

   /**
    * Result of probeRange: totalLength stays 0 unless ranges are supported and Content-Range
    * carries a numeric total.
    */
   public static final class HttpProbe {
      public boolean rangeSupported = false;
      public long totalLength = 0L;

      public final boolean getRangeSuppported() {
         return this.rangeSupported;
      }

      public final long getTotalLength() {
         return this.totalLength;
      }
   }
}
