/*
 * Refreshes the ad-block filter resources and loads them into BrowserSettings. run builds the
 * remote URLs and local paths. Unless a load is already in progress, it then calls checkAndUpdate,
 * joins the rule files that exist and are enabled, and passes the lines to
 * BrowserSettings.parseFilterRules. checkAndUpdate compares a two-part remote version with the
 * stored VERSION file and downloads the fixes archive, the main archive or both, extracting them
 * into FileUtils.pagesDir. Each download tries the configured host first and then a mirror, and
 * failures are swallowed so rules still load from whatever files are present.
 */
package br.marcelo.monumentbrowser;

import android.content.Context;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.tasks.BrowserConstants;
import app.tasks.FileUtils;

public final class ResourceUpdater implements Runnable {
   public final Runnable onFinished = null;

   public final Context context;
   public File fixesTxtFile;
   public File fixesZipFile;
   public File antisocialFile;
   public File antisocialStrictFile;
   public String fixesUrl;
   public File versionFile;
   public String versionUrl;
   public File zipFile;
   public String zipUrl;
   public File urlListFile;
   public File urlListStrictFile;
   public File urlListOptimizedFile;

   /**
    * The URLs stay empty until run fills them, so checkAndUpdate and downloadFixes depend on run's
    * setup.
    */
   public ResourceUpdater(Context context) {
      this.context = context;
      this.versionUrl = "";
      this.fixesUrl = "";
      this.zipUrl = "";
   }

   /**
    * The remote version text has two space-separated parts. The first belongs to the main archive
    * and the second to the fixes.
    */
   public final void checkAndUpdate() {
      try {
         // If both fetches fail and a VERSION file exists, versionParts stays two empty strings.
         // contains("") is true for any text, so nothing is downloaded and the stored version is
         // kept.
         String version = "000000";
         String[] versionParts = new String[]{"", ""};

         try {
            version = FileUtils.fetchText(this.versionUrl, "", null, null);
            versionParts = version.split(" ");
         } catch (Exception e) {
            try {
               version = FileUtils.fetchText(this.versionUrl.replace("www.update-host.example", "mirror-host.example/tos"), "", null, null);
               versionParts = version.split(" ");
            } catch (Exception fallbackError) {
            }
         }

         boolean downloaded = false;
         // Stays set when the download step throws, so the version is still stored
         boolean saveVersion = true;
         // The stored version needs two space-separated parts. A stored version with no space
         // throws, and the outer catch ends the update.
         if (this.versionFile.exists()) {
            String[] localParts = FileUtils.readFile(this.versionFile).split(" ");
            // The test is contains, not equals, so a stored part that includes the remote one
            // counts as current. Example: stored r5 f7 and remote r6 f7 leaves the fixes alone and
            // goes on to the archive.
            if (!localParts[1].contains(versionParts[1])) {
               this.downloadFixes();
               // Only the fixes part is new so far: the archive's part is stored once it is in.
               FileUtils.writeFile(this.versionFile, localParts[0] + " " + versionParts[1]);
            }

            if (localParts[0].contains(versionParts[0])) {
               return;
            }
         } else {
            this.downloadFixes();
         }

         // When neither host delivers the archive, saveVersion becomes false and the stored
         // version is left as it is, so the next run tries again.
         try {
            if (this.downloadFile(this.zipFile, this.zipUrl)) {
               MainActivity.ZipExtractor.extract(this.zipFile, FileUtils.pagesDir.getPath());
               this.zipFile.delete();
               downloaded = true;
            } else if (this.downloadFile(this.zipFile, this.zipUrl.replace("www.update-host.example", "mirror-host.example/tos"))) {
               MainActivity.ZipExtractor.extract(this.zipFile, FileUtils.pagesDir.getPath());
               this.zipFile.delete();
               downloaded = true;
            }
            saveVersion = downloaded;
         } catch (Exception e) {
         }

         if (saveVersion) {
            FileUtils.writeFile(this.versionFile, "" + version);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Returns true in two cases: the remote length equals the local file's length, so no transfer
    * is made, or a full copy finishes. Any failure inside the try, including a read error partway
    * through, returns false. Creating the file happens outside the try, so an error there
    * propagates as an IOException.
    */
   public final boolean downloadFile(File file, String url) throws IOException {
      if (!file.exists()) {
         file.createNewFile();
      }

      try {
         HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
         connection.setConnectTimeout(3000);

         try {
            // Sets a Cookie whose value is charset= followed by FileUtils.sha1Hex of the app's
            // first signing certificate. If the certificate can't be read, null is passed to
            // sha1Hex. Any exception in this block leaves the header out.
            StringBuilder cookie = new StringBuilder().append("charset=");
            Context context = this.context;
            byte[] signature;
            try {
               Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;
               if (signatures.length > 0) {
                  signature = signatures[0].toByteArray();
               } else {
                  signature = null;
               }
            } catch (Exception e) {
               signature = null;
            }
            connection.setRequestProperty("Cookie", cookie.append(FileUtils.sha1Hex(signature)).toString());
         } catch (Exception e) {
         }

         String userAgentHeader = new String(new char[]{'U', 's', 'e', 'r', '-', 'A', 'g', 'e', 'n', 't'});
         char[] userAgent = new BrowserConstants().userAgent;
         connection.setRequestProperty(userAgentHeader, new String(userAgent));
         // getContentLength returns -1 when the server sends no length, which never matches a file
         // length, so the file is fetched. The output file is overwritten, not appended to.
         if (connection.getContentLength() != file.length()) {
            InputStream input = connection.getInputStream();
            FileOutputStream output = new FileOutputStream(file, false);
            byte[] buffer = new byte[10240];
            boolean failed = true;

            try {
               while(true) {
                  int read = input.read(buffer);
                  // A read that returns 0 or -1 ends the copy.
                  if (read <= 0) {
                     break;
                  }

                  output.write(buffer, 0, read);
               }
               failed = false;
            } catch (Exception e) {
            }

            output.close();
            input.close();
            if (failed) {
               throw new IOException("error");
            }
         }

         connection.disconnect();
         Thread.sleep(250L);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Tries the configured host, then the mirror. The archive is extracted only after a download
    * succeeds and is deleted after extraction. An IOException ends the method without an error.
    */
   public final void downloadFixes() {
      try {
         if (this.downloadFile(this.fixesZipFile, this.fixesUrl)) {
            MainActivity.ZipExtractor.extract(this.fixesZipFile, FileUtils.pagesDir.getPath());
            this.fixesZipFile.delete();
         } else {
            if (!this.downloadFile(this.fixesZipFile, this.fixesUrl.replace("www.update-host.example", "mirror-host.example/tos"))) {
               return;
            }

            MainActivity.ZipExtractor.extract(this.fixesZipFile, FileUtils.pagesDir.getPath());
            this.fixesZipFile.delete();
         }
      } catch (IOException e) {
      }

   }

   /**
    * Does blocking network and file I/O, so it belongs on a background thread.
    */
   @Override
   public final void run() {
      BrowserConstants constants = new BrowserConstants();
      this.zipUrl = (new String(constants.baseUrlPrefix)) + (new String(constants.adblockerPath)) + (new String(constants.revPath)) + (new String(new char[]{'u', 'r', 'l', 'l', 'i', 's', 't', '.', 'z', 'i', 'p'}));
      constants = new BrowserConstants();
      this.fixesUrl = (new String(constants.baseUrlPrefix)) + (new String(constants.adblockerPath)) + (new String(constants.revPath)) + (new String(new char[]{'f', 'i', 'x', 'e', 's', '.', 'z', 'i', 'p'}));
      constants = new BrowserConstants();
      this.versionUrl = (new String(constants.baseUrlPrefix)) + (new String(constants.adblockerPath)) + (new String(constants.revPath)) + (new String(new char[]{'V', 'E', 'R', 'S', 'I', 'O', 'N', '.', 'p', 'h', 'p'}));
      this.versionFile = new File(FileUtils.pagesDir, "VERSION");
      this.zipFile = new File(FileUtils.pagesDir, "ZIP");
      this.fixesTxtFile = new File(FileUtils.pagesDir, "fixes.txt");
      this.fixesZipFile = new File(FileUtils.pagesDir, "fixes.zip");
      this.urlListFile = new File(FileUtils.pagesDir, "urllist.txt");
      this.urlListStrictFile = new File(FileUtils.pagesDir, "urllist_strict.txt");
      this.urlListOptimizedFile = new File(FileUtils.pagesDir, "urllist_optimized.txt");
      this.antisocialFile = new File(FileUtils.pagesDir, "antisocial.txt");
      this.antisocialStrictFile = new File(FileUtils.pagesDir, "urllist_antisocial_strict.txt");
      // Filter list 2 is on unless the marker file ADBL2 exists in backupRootDir.
      BrowserSettings.adBlockList2Enabled = !(new File(FileUtils.backupRootDir, "ADBL2")).exists();
      // Skips loading while another run has the flag set. The flag is cleared again after parsing.
      if (!BrowserSettings.filterRulesLoading) {
         BrowserSettings.filterRulesLoading = true;
         String rules = "";

         String[] ruleLines;
         try {
            this.checkAndUpdate();
            // Any exception in this block stops further files from being added, and the rules
            // gathered so far are still parsed.
            rules = FileUtils.readFile(this.urlListFile);
            if (this.fixesTxtFile.exists()) {
               rules = rules + "\n" + FileUtils.readFile(this.fixesTxtFile);
            }

            if (this.urlListOptimizedFile.exists()) {
               rules = rules + "\n" + FileUtils.readFile(this.urlListOptimizedFile);
            }

            if (BrowserSettings.isAntisocialEnabled() && this.antisocialFile.exists()) {
               rules = rules + "\n" + FileUtils.readFile(this.antisocialFile);
            }

            // The strict antisocial list depends on the marker file .artfcs, not on the antisocial
            // setting.
            if (new File(FileUtils.backupRootDir, ".artfcs").exists() && this.antisocialStrictFile.exists()) {
               rules = rules + "\n" + FileUtils.readFile(this.antisocialStrictFile);
            }

            if (BrowserSettings.adBlockList2Enabled && this.urlListStrictFile.exists()) {
               rules = rules + "\n" + FileUtils.readFile(this.urlListStrictFile);
            }

            if (BrowserSettings.getCustomFilterFile().exists()) {
               StringBuilder customRules = new StringBuilder();
               customRules.append("\n");
               customRules.append(FileUtils.readFile(BrowserSettings.getCustomFilterFile()));
               rules = rules + customRules.toString();
            }
         } catch (Exception e) {
         }

         // An empty rules string still splits into one empty line, so parseFilterRules always
         // receives an array.
         ruleLines = rules.split("\n");
         BrowserSettings.filterRuleLines = ruleLines;
         BrowserSettings.parseFilterRules();
         BrowserSettings.filterRulesLoading = false;
      }

      try {
         Runnable onFinished = this.onFinished;
         if (onFinished != null) {
            onFinished.run();
         }
      } catch (Exception e) {
      }

   }
}
