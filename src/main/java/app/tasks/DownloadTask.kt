/*
 * Runs one download on a worker thread and keeps its state in a per-download folder of small
 * marker files (URL, PATH, Content, referer, part sizes, threads, error), so that a later run can
 * pick up where this one stopped. run() first chooses the folder and records the request. It then
 * opens one connection only to read the Accept-Ranges, Content-Length and Content-Disposition
 * headers, and it may rename the target from them. Large files from servers with range support are
 * split into byte ranges, each fetched by a PartDownloader thread; ProgressSum adds up their
 * counts for a polling loop, and the parts are then joined into the target. Otherwise a single
 * stream is appended to Content and moved into place. Every thread polls vars.cancelFlag, and any
 * failure writes the error marker and posts ButtonSetup to the UI thread.
 */
package app.tasks

import android.view.View
import android.webkit.MimeTypeMap

import br.marcelo.monumentbrowser.BrowserSettings
import br.marcelo.monumentbrowser.DownloadState
import br.marcelo.monumentbrowser.DownloadUtils
import br.marcelo.monumentbrowser.MainActivity
import br.marcelo.monumentbrowser.Notifier
import br.marcelo.monumentbrowser.R

import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder

import kotlin.jvm.internal.Ref

/**
 * sourceHolder holds the URL and refHolder the referer, whose element may be null. A non-null
 * savedInto means an existing download folder is being reused. outFile is the first-choice target
 * path. When resume is true, the final file name is derived from the response headers.
 */
class DownloadTask(
    private val vars: DownloadState,
    private val savedInto: File?,
    private val sourceHolder: Ref.ObjectRef<String>,
    private val outFile: File,
    private val refHolder: Ref.ObjectRef<String>,
    private val resume: Boolean,
    private val activity: MainActivity,
    private val notif: Notifier
) : Runnable
{
    // Runs on the UI thread after a failure or an expired resume. It turns the entry's primary row
    // into a resume or restart button. errFile is passed as the same Ref that run() uses, so the
    // click handler sees the same error-marker file.
    class ButtonSetup(private val vars: DownloadState, private val activity: MainActivity,
                      private val downloadDir: File, private val errFile: Ref.ObjectRef<File>) : () -> Unit
    {
        override fun invoke() {
            vars.progressBar.visibility = View.VISIBLE
            // vars.resumable was set by run() from the server's range support, so the caption
            // offers resume only when ranged requests can continue the partial data.
            val caption = if (vars.resumable) activity.getString(R.string.resume) else activity.getString(R.string.restart)
            vars.primaryRow.setText(caption)
            vars.primaryRow.setOnClickListener(ClickHandler(vars, activity, downloadDir, errFile))
            vars.secondaryRow.setOnClickListener(ActionClickListener(0, downloadDir, vars))
        }
    }

    override fun run() {
        // Clears any cancel left over from a previous run of the same DownloadState; otherwise
        // this run, and every part thread it starts, would stop on its first check.
        vars.cancelFlag.cancelled = false
        var downloadDir: File? = vars.downloadDir

        // The folder is chosen only once per DownloadState, and later runs reuse vars.downloadDir.
        // savedInto wins in both branches; the setting only decides between the queue folder and
        // the offline folder as the default.
        if (downloadDir == null)
        {
            if (BrowserSettings.isSaveDownloadsOnCustom())
            {
                downloadDir = if (savedInto != null) savedInto else DownloadUtils.getOfflineQueueDir()
            }
            else
            {
                downloadDir = if (savedInto != null) savedInto else DownloadUtils.getOfflineDir()
            }

            vars.downloadDir = downloadDir
        }

        // Held in a Ref so that ButtonSetup and its click handler share this exact file with the
        // catch block that writes it.
        val errFile = Ref.ObjectRef<File>()
        errFile.element = File(downloadDir, "error")
        val urlFile = File(downloadDir, "URL")

        // Built before the try block so that both the catch block and the expiry path can post it
        // to the UI thread.
        val pendingAction = ButtonSetup(vars, activity, downloadDir, errFile)
        // set once the data transfer has started, so a failure is also shown on the download entry
        var reportFailure = false

        try
        {
            vars.progressListener = MainActivity.OnDownloadProgress()
            vars.progressListener.begin(sourceHolder.element)
            vars.progressListener.addListener(ValueCallbackDispatcher(urlFile, sourceHolder, 0))

            // A marker left by an earlier failed run ends this run at once. reportFailure is still
            // false here, so the entry only gets the error progress text and the buttons, not the
            // error display.
            if (errFile.element.exists())
            {
                throw Exception("skip")
            }

            val pathFile = File(downloadDir, "PATH")
            val contentFile = File(downloadDir, "Content")
            val partTotalFile = File(downloadDir, "part_total_size")
            val refFile = File(downloadDir, "referer")
            val totalSizeText = Ref.ObjectRef<String>()
            val totalSize = Ref.LongRef()

            // When reusing a folder, only the referer is reloaded from it. A fresh folder gets its
            // URL and PATH records, and a referer file only if a referer exists.
            if (savedInto != null)
            {
                if (refFile.exists())
                {
                    refHolder.element = FileUtils.readFile(refFile)
                }
            }
            else
            {
                downloadDir.mkdirs()
                urlFile.createNewFile()
                pathFile.createNewFile()
                contentFile.createNewFile()
                FileUtils.writeFile(urlFile, sourceHolder.element)
                FileUtils.writeFile(pathFile, outFile.path)

                if (refHolder.element != null)
                {
                    FileUtils.writeFile(refFile, refHolder.element)
                }
            }

            // This first connection, sent with range "0", serves only to read headers (and as
            // input to the probe). It is disconnected before any body is stored, and a separate
            // connection does the real transfer.
            val connection = FileUtils.openRangeConnection(
                sourceHolder.element, refHolder.element, BrowserSettings.UserAgent.userAgent, "0"
            )
            val input = connection.inputStream
            val acceptRanges = connection.getHeaderField("Accept-Ranges")
            var contentLength = connection.getHeaderField("Content-Length")
            val disposition = connection.getHeaderField("Content-Disposition")
            var downloaded = 0L
            var acceptsRanges = false

            // "bytes" marks a server that accepts ranges. When the header is missing, probeRange
            // tests the server directly. A probe failure is only logged and leaves acceptsRanges
            // false, so the download falls back to one full stream.
            if (acceptRanges != null)
            {
                acceptsRanges = acceptRanges.startsWith("bytes")
                vars.resumable = acceptsRanges
            }
            else
            {
                try
                {
                    val info = FileUtils.probeRange(input, sourceHolder.element, refHolder.element, BrowserSettings.UserAgent.userAgent)
                    acceptsRanges = info.getRangeSuppported()
                    vars.resumable = acceptsRanges

                    // The probe's length is used only when the server sent no Content-Length, and
                    // only if it is positive.
                    if (contentLength == null && info.getTotalLength() > 0L)
                    {
                        contentLength = "" + info.getTotalLength()
                    }
                }
                catch (ex: Exception)
                {
                    ex.printStackTrace()
                }
            }

            if (resume)
            {
                val contentType = connection.contentType

                // Only a Content-Disposition that carries a value after "=" is parsed; otherwise
                // the name may come from the content type below.
                if (disposition != null && disposition.indexOf("=") != -1)
                {
                    val nameField = disposition.replace(" name=", "")
                    // Splits on every "=" and keeps the last piece. Trailing empty pieces are
                    // dropped, so for a header ending in "filename=" the piece before that "=" is
                    // used instead.
                    val parts = Regex("=").split(nameField).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val fileName = Ref.ObjectRef<String>()
                    // Example: attachment; filename="a b.pdf" splits into "attachment; filename"
                    // and "\"a b.pdf\"". Taking the last piece and later stripping the quotes
                    // gives a b.pdf.
                    fileName.element = parts[parts.size - 1]

                    if (fileName.element.contains(";"))
                    {
                        fileName.element = fileName.element.substring(0, fileName.element.indexOf(";"))
                    }

                    // Slashes are removed both before and after decoding, so neither a literal
                    // slash nor a decoded %2F leaves a path separator in the name. Example:
                    // UTF-8''report%20v2.txt decodes to UTF-8''report v2.txt, and stripping the
                    // prefix gives report v2.txt.
                    fileName.element = fileName.element.replace("\"", "").replace("/", "")
                    // A plain name with a literal "%", like "100% done.txt", is kept undecoded.
                    val decoded = try { URLDecoder.decode(fileName.element, "UTF-8") } catch (ex: IllegalArgumentException) { fileName.element }
                    fileName.element = decoded.replace("UTF-8''", "").replace("'", "").replace("/", "")

                    // "." or ".." would name a directory rather than a file, so the original
                    // output name is kept.
                    if (fileName.element == "." || fileName.element == "..")
                    {
                        fileName.element = outFile.name
                    }

                    // The renamed file stays in the folder of outFile. PATH is rewritten because
                    // both the final move and any later resume read the target from that file.
                    val target = File(outFile.parentFile, fileName.element)
                    FileUtils.writeFile(pathFile, target.path)
                    activity.runOnUiThread(StatusTextUpdater(vars, fileName, 0))
                    vars.outputFile = target
                }
                else if (contentType != null)
                {
                    // Starts from the original name and adds an extension from the MIME type.
                    // Example: outFile video with video/mp4 becomes video.mp4. If MimeTypeMap
                    // knows no extension, a few listed types fall back to the part after the
                    // slash: image/jpeg becomes image.jpeg and then split(".")[1] gives jpeg.
                    val fileName = Ref.ObjectRef<String>()
                    fileName.element = outFile.name

                    try
                    {
                        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType)
                        val typeName = contentType.replace("/", ".")

                        if (extension != null)
                        {
                            fileName.element = if (!outFile.name.endsWith(extension)) outFile.name + "." + extension else outFile.name
                        }
                        else if (typeName.endsWith(".mp4") || typeName.endsWith(".mp3")
                            || typeName.endsWith(".jpg") || typeName.endsWith(".jpeg")
                            || typeName.endsWith(".gif") || typeName.endsWith(".png"))
                        {
                            val typeExtension = typeName.split(".")[1]
                            fileName.element = if (!outFile.name.endsWith(typeExtension)) outFile.name + "." + typeExtension else outFile.name
                        }
                    }
                    catch (ex: Exception)
                    {
                        ex.printStackTrace()
                    }

                    // Removes ".bin" anywhere in the name, so data.bin becomes data and x.bin.zip
                    // becomes x.zip.
                    if (fileName.element.contains(".bin"))
                    {
                        fileName.element = fileName.element.replace(".bin", "")
                    }

                    val target = File(outFile.parentFile, fileName.element.replace(".bin.", "."))
                    FileUtils.writeFile(pathFile, target.path)
                    activity.runOnUiThread(StatusTextUpdater(vars, fileName, 1))
                    vars.outputFile = target
                }
            }

            connection.disconnect()

            val indeterminate: Boolean

            // A missing length, -1 or 0 all mean the size is unknown, so the progress is shown as
            // indeterminate. A non-numeric length makes toLong throw, which lands in the catch
            // block as a failure.
            if (contentLength != null && contentLength != "-1" && contentLength != "0")
            {
                val length = contentLength.toLong()
                totalSize.element = length
                totalSizeText.element = DownloadUtils.formatSize(length)
                activity.runOnUiThread(StatusUpdateTask(vars, 0))
                indeterminate = false
            }
            else
            {
                activity.runOnUiThread(StatusUpdateTask(vars, 1))
                indeterminate = true
            }

            // part_total_size exists only after an earlier split download. If the server now
            // reports a smaller total, or none at all (0), the stored parts no longer match. The
            // entry is told to edit the URL, the buttons are posted and cancelTask runs, and the
            // method returns without writing the error marker.
            if (partTotalFile.exists())
            {
                val savedTotal = FileUtils.readFile(partTotalFile).toLong()

                if (totalSize.element < savedTotal)
                {
                    vars.updateProgressOnUi(100L, 0L, "Edit URL to resume - file expired", false, activity, false)
                    activity.runOnUiThread(CallbackTask(pendingAction, 0))
                    vars.cancelTask.run()
                    return
                }
            }

            // Read before the Content stream is opened. With range support the range is the byte
            // offset already on disk, for example "1048576", so the server sends only the rest.
            // Without it the range is null and the file is fetched from the start.
            val existingLength = contentFile.length()
            val range: String? = if (acceptsRanges) "" + contentFile.length() else null

            val threadCount = Ref.IntRef()
            // At least one thread, even if the setting is zero or negative.
            threadCount.element = maxOf(1, BrowserSettings.getDownloadThreads())

            // large files on servers with range support are fetched in several parts at once
            if (acceptsRanges && !indeterminate && totalSize.element > 1048576L && threadCount.element != 1)
            {
                val totalFile = File(downloadDir, "part_total_size")
                val partSizeFile = File(downloadDir, "part_size")
                val lastPartFile = File(downloadDir, "part_size_last_packet")
                val threadsFile = File(downloadDir, "threads")

                if (refHolder.element != null)
                {
                    FileUtils.writeFile(File(downloadDir, "referer"), refHolder.element)
                }

                val partSize: Long
                val lastPartSize: Long
                val threaded: Boolean

                // The first split writes the layout to files, and later runs read it back so the
                // byte ranges line up with the existing partN files. Example: a total of
                // 10,000,000 with 3 threads gives a part size of 3,333,333 and a last part of
                // 10,000,000 - 2 × 3,333,333 = 3,333,334, which absorbs the rounding.
                if (!partSizeFile.exists())
                {
                    if (threadCount.element <= 0)
                    {
                        partSize = Math.floor((totalSize.element / 5).toDouble()).toLong()
                        lastPartSize = totalSize.element - 4 * partSize
                        threaded = false
                    }
                    else
                    {
                        threadsFile.createNewFile()
                        partSize = Math.floor((totalSize.element / threadCount.element).toDouble()).toLong()
                        lastPartSize = totalSize.element - (threadCount.element - 1) * partSize
                        FileUtils.writeFile(threadsFile, "" + threadCount.element)
                        threaded = true
                    }

                    totalFile.createNewFile()
                    FileUtils.writeFile(totalFile, "" + totalSize.element)
                    FileUtils.writeFile(partSizeFile, "" + partSize)
                    FileUtils.writeFile(lastPartFile, "" + lastPartSize)
                }
                else
                {
                    // When a layout already exists, the threaded mode is taken from the presence
                    // of the threads file rather than from the current settings.
                    threaded = threadsFile.exists()
                    partSize = FileUtils.readFile(partSizeFile).toLong()
                    lastPartSize = FileUtils.readFile(lastPartFile).toLong()

                    // A stored total that differs from the server's current total means the parts
                    // belong to a different file, so the run fails and the failure is shown on the
                    // entry.
                    if (totalSize.element != FileUtils.readFile(totalFile).toLong())
                    {
                        reportFailure = true
                        throw Exception("skip")
                    }
                }

                if (!threaded)
                {
                    return
                }

                // Reread from the file so that the part count matches the stored layout even if
                // the thread setting has changed since the split was made.
                threadCount.element = FileUtils.readFile(threadsFile).toInt()
                val threads = ArrayList<Thread>()
                val partFiles = ArrayList<File>()
                val partStates = ArrayList<MainActivity.PartState>()
                var partNum = 0

                // Creates part1 through partN. Existing files are kept so that each part can
                // continue from its length.
                while (++partNum <= threadCount.element)
                {
                    val partState = MainActivity.PartState()
                    val partFile = File(downloadDir, "part" + partNum)

                    if (!partFile.exists())
                    {
                        partFile.createNewFile()
                    }

                    val thread = Thread(PartDownloader(partNum, partFile, partState, partSize, threadCount, totalSize,
                        vars, sourceHolder, refHolder))
                    partStates.add(partState)
                    threads.add(thread)
                    partFiles.add(partFile)
                }

                // Each state starts from its file's current length. Every part but the last is
                // full at partSize and the last one at lastPartSize. Full parts are marked
                // complete without starting their thread.
                for (index in 0 until threads.size)
                {
                    val partState = partStates[index]
                    val thread = threads[index]
                    val partFile = partFiles[index]
                    partState.resumeFrom(partFile.length())

                    val incomplete = if (index < threadCount.element - 1) partFile.length() < partSize else partFile.length() < lastPartSize

                    if (incomplete)
                    {
                        thread.start()
                    }
                    else
                    {
                        partState.complete()
                    }
                }

                // ProgressSum reads the live byte counts of all parts, and ActionTask uses it to
                // report the combined progress against the total.
                val progressSum = ProgressSum(partStates)
                val reporter = ActionTask(progressSum, vars, totalSize, totalSizeText, activity)

                // Polls rather than joining the threads. It exits when every part is done or on
                // cancel, checking about every three seconds and reporting progress once a second.
                // On cancel the part threads stop by themselves when they next see the flag.
                while (true)
                {
                    var allDone = partStates.count { it.done } == partStates.size

                    if (vars.cancelFlag.cancelled)
                    {
                        allDone = true
                    }

                    if (allDone)
                    {
                        break
                    }

                    Thread.sleep(1000L)
                    reporter.run()
                    Thread.sleep(1000L)
                    reporter.run()
                    Thread.sleep(1000L)
                    reporter.run()
                }

                // A part is marked failed after it was cancelled or after it ran out of attempts.
                val hasErrors = partStates.count { it.failed } > 0

                if (!(vars.cancelFlag.cancelled || hasErrors))
                {
                    if (!vars.cancelFlag.cancelled)
                    {
                        val doneBytes = progressSum.invoke()
                        vars.updateProgress(totalSize.element, doneBytes,
                            DownloadUtils.formatSize(doneBytes) + " - " + vars.savingLabel, indeterminate, activity)
                        // The target comes from the PATH record through FileUtils.uniqueFile. If
                        // it cannot be created, a fixed fallback name in the same folder is used,
                        // keeping the extension. For example clip.mp4 gives mp4, while .hidden,
                        // whose dot is at index 0, gives an empty extension.
                        var target = FileUtils.uniqueFile(File(FileUtils.readFile(pathFile)))

                        if (!target.createNewFile())
                        {
                            var extension: String

                            try
                            {
                                val name = target.name
                                val dot = name.lastIndexOf(".")
                                extension = if (dot > 0) name.substring(dot + 1) else ""
                            }
                            catch (ex: Exception)
                            {
                                extension = ""
                            }

                            target = File(target.parent, "download_FileNameError." + extension)
                        }

                        // Parts are appended in order part1..partN, which is the order of their
                        // byte ranges, so the result is the file in sequence.
                        for (partFile in partFiles)
                        {
                            FileUtils.appendFile(partFile, target)
                        }

                        // A join that could not write every byte keeps the parts for a later run.
                        if (target.length() != totalSize.element)
                        {
                            reportFailure = true
                            throw Exception("skip")
                        }

                        // Success: the download folder with its parts is deleted only after the
                        // joined file was verified, then the entry is marked completed and removed
                        // from the active list.
                        notif.notifyDone(activity, target)
                        FileUtils.deleteRecursively(downloadDir)
                        vars.updateProgress(totalSize.element, doneBytes,
                            DownloadUtils.formatSize(doneBytes) + " - " + vars.completedLabel, indeterminate, activity)
                        DownloadUtils.downloads!!.remove(vars)
                        vars.completed = true
                        vars.showOnUiThread(vars.completedLabel, target.name, target, activity)
                        Notifier.finish()
                    }

                    // Leaves after success or after a cancel, so the single-stream path below
                    // never runs for a split download.
                    return
                }

                // At least one part failed, so the run fails and the failure is shown on the
                // entry.
                reportFailure = true
                throw Exception("skip 2")
            }

            // Progress counts the bytes kept from earlier runs. FileOutputStream appends only when
            // ranges are supported; otherwise Content is truncated, which matches the full
            // response the server will send.
            if (acceptsRanges)
            {
                downloaded = existingLength
            }

            val output = FileOutputStream(contentFile, acceptsRanges)
            val downloadConn = FileUtils.openRangeConnection(
                sourceHolder.element, refHolder.element, BrowserSettings.UserAgent.userAgent, range
            )
            downloadConn.connectTimeout = 5000
            val downloadInput = downloadConn.inputStream

            // From this point the transfer has started, so any failure is also shown on the
            // download entry.
            reportFailure = true
            val buffer = ByteArray(256 * 1024)
            var chunks = 0

            while (true)
            {
                // Reads up to the whole buffer (262144 = 256 × 1024 bytes) at a time. A negative
                // count marks the end of the stream.
                val read = downloadInput.read(buffer, 0, 262144)

                if (read < 0)
                {
                    break
                }

                output.write(buffer, 0, read)
                downloaded += read.toLong()

                // Checked after each write, so the chunk just read is kept in Content and a later
                // ranged run continues after it.
                if (vars.cancelFlag.cancelled)
                {
                    try
                    {
                        output.flush()
                        output.close()
                        downloadConn.disconnect()
                    }
                    catch (ex: Exception)
                    {
                    }

                    throw Exception("skip")
                }

                // refresh the progress only every 150 chunks
                if (++chunks > 150)
                {
                    // Every 151st read posts progress. The unknown-size case shows only the bytes
                    // so far, while the known-size case shows "done-total".
                    if (indeterminate)
                    {
                        vars.updateProgressOnUi(totalSize.element, downloaded, DownloadUtils.formatSize(downloaded),
                            indeterminate, activity, true)
                    }
                    else
                    {
                        vars.updateProgressOnUi(totalSize.element, downloaded,
                            DownloadUtils.formatSize(downloaded) + "-" + totalSizeText.element, indeterminate, activity, true)
                    }

                    chunks = 0
                }
            }

            try
            {
                output.flush()
                output.close()
                downloadConn.disconnect()
            }
            catch (ex: Exception)
            {
            }

            // Finishing is skipped if a cancel arrived after the last read.
            if (!vars.cancelFlag.cancelled)
            {
                vars.updateProgress(totalSize.element, downloaded,
                    DownloadUtils.formatSize(downloaded) + " - " + vars.savingLabel, indeterminate, activity)
                var target = FileUtils.uniqueFile(File(FileUtils.readFile(pathFile)))

                // Moves Content to its final place. The folder is deleted only after a successful
                // move, so a failed move leaves the data in the folder.
                if (FileUtils.moveFile(contentFile, target))
                {
                    FileUtils.deleteRecursively(downloadDir)
                    notif.notifyDone(activity, target)
                }
                else
                {
                    var extension: String

                    try
                    {
                        val name = target.name
                        val dot = name.lastIndexOf(".")
                        extension = if (dot > 0) name.substring(dot + 1) else ""
                    }
                    catch (ex: Exception)
                    {
                        extension = ""
                    }

                    val fallback = FileUtils.uniqueFile(File(target.parent, "download_File_errorRenaming." + extension))
                    // If this move fails too, Content stays in the folder and the run fails.
                    if (!FileUtils.moveFile(contentFile, fallback))
                    {
                        throw Exception("skip")
                    }
                    FileUtils.deleteRecursively(downloadDir)
                    notif.notifyDone(activity, fallback)
                    target = fallback
                }

                vars.updateProgress(totalSize.element, downloaded,
                    DownloadUtils.formatSize(downloaded) + " - " + vars.completedLabel, indeterminate, activity)
                DownloadUtils.downloads!!.remove(vars)
                vars.completed = true
                vars.showOnUiThread(vars.completedLabel, target.name, target, activity)
                Notifier.finish()
            }
        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
            FileUtils.writeFile(errFile.element, "0")

            // Only failures after the headers were trusted, or during the transfer, are shown on
            // the entry and cancel its notification. Every failure still resets the progress text
            // and posts the resume or restart buttons.
            if (reportFailure)
            {
                vars.showOnUiThread(vars.errorLabel, outFile.name, null, activity)
                vars.cancelNotification(activity)
            }

            vars.updateProgress(0L, 0L, vars.errorLabel, false, activity)
            activity.runOnUiThread(CallbackTask(pendingAction, 1))
            Notifier.finish()
        }
    }

    // Fetches one byte range into its own part file, with up to 100 attempts and a 2-second pause
    // between them. partState.done signals the polling loop in run(), and failed tells it the part
    // did not complete. A cancel ends the retries at once and marks the part failed.
    class PartDownloader(private val partNum: Int, private val partFile: File, private val partState: MainActivity.PartState,
                         private val partSize: Long, private val partTotal: Ref.IntRef, private val totalSize: Ref.LongRef,
                         private val vars: DownloadState, private val source: Ref.ObjectRef<String>,
                         private val ref: Ref.ObjectRef<String>) : Runnable
    {
        private var lowerBound: Long = 0
        private var upperBound: Long = 0

        override fun run() {
            var partsCounter = 0

            while (++partsCounter <= 100)
            {
                try
                {
                    // The range is recomputed from the part file's length on every attempt, so a
                    // retry continues where the previous attempt stopped instead of starting the
                    // part again.
                    prepareRange()
                    partState.done = false
                    download()
                    partState.done = true
                    return
                }
                catch (ex: Exception)
                {
                    if (vars.cancelFlag.cancelled)
                    {
                        partState.failed = true
                        partState.done = true
                        return
                    }

                    // Reset before the pause; prepareRange sets it back to the file length at the
                    // start of the next attempt.
                    partState.downloaded = 0L
                    partState.failed = false
                    partState.done = false
                    Thread.sleep(2000L)
                }
            }

            partState.failed = true
            partState.done = true
        }

        // Requests the inclusive range "lower-upper" and appends the body to the part file. A
        // response without Content-Range is not treated as a partial response: the attempt fails
        // before anything is written, since the body would not match this part's range.
        fun download() {
            val partOutput = FileOutputStream(partFile, true)
            val partConn = FileUtils.openRangeConnection(
                source.element, ref.element, BrowserSettings.UserAgent.userAgent,
                lowerBound.toString() + "-" + upperBound
            )
            partConn.connectTimeout = 10000

            val partInput = partConn.inputStream
            val buffer = ByteArray(256 * 1024)
            val contentRange = partConn.getHeaderField("Content-Range")

            if (contentRange != null)
            {
                try
                {
                    // Example: "bytes 0-99/1000" gives 1000. A non-numeric total such as "*" makes
                    // toLong throw, and the attempt fails.
                    val totalExpectedSize = contentRange.split("/")[1].toLong()

                    // A server that now reports a smaller file than the stored total would leave
                    // this range short. The throw is caught by the catch just below, which closes
                    // the streams again and throws "skip" again, so both cases end the attempt the
                    // same way.
                    if (totalSize.element > totalExpectedSize)
                    {
                        try
                        {
                            partOutput.flush()
                            partOutput.close()
                            partConn.disconnect()
                        }
                        catch (ex: Exception)
                        {
                        }

                        throw Exception("skip")
                    }
                }
                catch (ex: Exception)
                {
                    try
                    {
                        partOutput.flush()
                        partOutput.close()
                        partConn.disconnect()
                    }
                    catch (closeEx: Exception)
                    {
                    }

                    throw Exception("skip")
                }

                while (true)
                {
                    val partRead = partInput.read(buffer, 0, buffer.size)

                    if (partRead < 0)
                    {
                        break
                    }

                    partOutput.write(buffer, 0, partRead)
                    // Updated per chunk so that ProgressSum sees live counts from the polling
                    // thread.
                    partState.downloaded += partRead.toLong()

                    if (vars.cancelFlag.cancelled)
                    {
                        try
                        {
                            partOutput.flush()
                            partOutput.close()
                            partConn.disconnect()
                        }
                        catch (ex: Exception)
                        {
                        }

                        throw Exception("skip")
                    }
                }

                try
                {
                    partOutput.flush()
                    partOutput.close()
                    partConn.disconnect()
                }
                catch (ex: Exception)
                {
                }

                return
            }

            try
            {
                partOutput.flush()
                partOutput.close()
                partConn.disconnect()
            }
            catch (ex: Exception)
            {
            }

            throw Exception("skip")
        }

        fun prepareRange() {
            val totalDownloaded = partFile.length()
            partState.downloaded = totalDownloaded

            // Part 1 starts at the bytes already stored. Later parts start at their offset plus
            // those bytes. Example: 3 parts of 3,333,333 bytes with 1,000 bytes already in part2
            // give a lower bound of 3,334,333 and an upper bound of 6,666,665. The last part
            // always ends at total - 1, so it takes the rounding remainder.
            if (partNum < 2)
            {
                lowerBound = totalDownloaded
            }
            else
            {
                lowerBound = (partNum - 1) * partSize + totalDownloaded
            }

            upperBound = (if (partNum != partTotal.element) partNum * partSize else totalSize.element) - 1L
        }
    }

    // Adds up the downloaded counts of all parts. Each count includes bytes from earlier runs,
    // because prepareRange seeds it with the part file's length.
    class ProgressSum(private val threadList: ArrayList<MainActivity.PartState>) : () -> Long
    {
        override fun invoke(): Long {
            var l: Long = 0

            for (part in threadList)
            {
                l += part.downloaded
            }

            return l
        }
    }
}
