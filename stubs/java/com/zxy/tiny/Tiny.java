/*
 * Working replacement for Tiny (image compression): a file source is decoded and written as a
 * JPEG into a new file under the app's cache; compressSync returns that file's path.
 */
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zxy.tiny.core.FileKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    private Application application;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public FileSource source(File file) {
        return new FileSource(file);
    }

    public static class FileCompressOptions {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
        public int quality = 76;
    }

    public static class FileResult {
        public boolean success;
        public String outfile;
    }

    public static class FileSource {
        private final File file;
        private FileCompressOptions options = new FileCompressOptions();

        FileSource(File file) {
            this.file = file;
        }

        public FileSource asFile() {
            return this;
        }

        public FileSource withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        /** Decodes the source and writes it as a JPEG; outfile stays null when that fails. */
        public FileResult compressSync() {
            FileResult result = new FileResult();
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inPreferredConfig = options.config;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), decode);
            if (bitmap == null) {
                return result;
            }
            File out = FileKit.getDefaultFile();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // Unlike Tiny, the picture is not scaled down: it is only decoded with the given
                // config and written again as a JPEG at the given quality, so its pixel size stays
                // the same.
                result.success = bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, stream);
                result.outfile = result.success ? out.getPath() : null;
            } catch (IOException e) {
                result.success = false;
            } finally {
                bitmap.recycle();
            }
            return result;
        }
    }
}
