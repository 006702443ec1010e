/*
 * Keeps a namespace's feedback forms in step with the zip named in the schedule config. update
 * compares the given md5 with the one saved in a .md5 file beside the unpacked forms. Only when
 * they differ does it download the zip into the cache directory through the persister, empty the
 * namespace directory, unpack and save the new md5. A failed download leaves the existing forms in
 * place, because clearing happens only after it succeeds.
 */
package com.ixnelio.android.net.updaters;

import android.content.Context;

import com.allerio.android.utils.Log;
import com.ixnelio.android.net.providers.NetworkPersister;
import com.ixnelio.android.net.providers.NetworkUtils;
import com.ixnelio.common.utils.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Keeps the event's feedback forms: a zip named in the schedule config by file id and md5,
 * downloaded from the server and unpacked into a per-namespace directory.
 */
public class FeedbackFormUpdater {

    private static final String FEEDBACK_DIR = "feedback";
    private static final String MD5_FILE = ".md5";

    public static File getDirectory(Context context, long namespace) {
        // Android prefixes getDir names with app_, so namespace 42 maps to app_feedback/42 in the
        // app's private data.
        return new File(context.getDir(FEEDBACK_DIR, Context.MODE_PRIVATE), String.valueOf(namespace));
    }

    public static void clearDirectory(Context context, long namespace) {
        NetworkUtils.clearDirectory(context, getDirectory(context, namespace).getAbsolutePath());
    }

    /**
     * Downloads and unpacks the zip unless the one already unpacked has the same md5. True when
     * new forms were unpacked.
     */
    public static boolean update(Context context, NetworkPersister persister, long namespace,
            String fileId, String md5) {
        if (fileId == null) {
            return false;
        }
        final File dir = getDirectory(context, namespace);
        final File md5File = new File(dir, MD5_FILE);
        try {
            // A null md5 never matches, so the zip is downloaded on every call.
            if (md5 != null && md5File.exists()
                    && md5.equals(FileUtils.readFileToString(md5File, "UTF-8"))) {
                return false;
            }
            final File zip = new File(context.getCacheDir(), "feedback_" + namespace + ".zip");
            if (!persister.downloadFileByFileId(fileId, zip.getAbsolutePath())) {
                return false;
            }
            // Clearing also removes the old .md5 file, and the new one is written only after
            // unpacking, so if unzip throws the next call downloads again.
            clearDirectory(context, namespace);
            unzip(zip, dir);
            zip.delete();
            FileUtils.writeStringToFile(md5File, (md5 == null) ? "" : md5, "UTF-8");
            Log.info("^ FEEDBACK: feedback forms updated (" + fileId + ")");
            return true;
        } catch (IOException e) {
            Log.err("^ FEEDBACK: update failed", e);
            return false;
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        // The trailing separator keeps a sibling such as .../420 from passing the prefix test
        // meant for .../42.
        final String base = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zip));
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                final File target = new File(dir, e.getName());
                // Entries whose canonical path falls outside dir, such as ../x, are skipped.
                if (!target.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (e.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parents are created here because a file entry can arrive without a directory
                    // entry for its folder.
                    target.getParentFile().mkdirs();
                    final OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    try {
                        // Copies only the current entry, since the zip stream ends each read at
                        // that entry's end.
                        IOUtils.copy(in, out);
                    } finally {
                        StreamUtils.close(out);
                    }
                }
            }
        } finally {
            StreamUtils.close(in);
        }
    }
}
