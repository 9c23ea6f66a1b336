/*
 * Maps image content URIs to file paths held in memory. An item's id is its 1-based position in
 * the list, which is how insert, query and openFile agree on an item. getType, update and delete
 * return fixed answers and change nothing.
 */
package com.dalteto.ocr;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The host has no media provider: this one keeps inserted images' paths, lists them and opens their files. */
public class MediaStoreProvider extends ContentProvider {

    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        // The id is the list size after adding, so the first insert gets id 1 for the path at
        // index 0.
        return ContentUris.withAppendedId(uri, paths.size());
    }

    private String path(Uri uri) {
        // Subtracting 1 turns the id back into an index; an id with no stored path makes get throw
        // IndexOutOfBoundsException.
        return paths.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(path(uri));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME});
        // The collection URI lists every stored path. Any other URI is read as one item's URI and
        // yields a single row, with the file name as its display name.
        for (String path : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? paths : java.util.Collections.singletonList(path(uri))) {
            cursor.addRow(new Object[]{path, new File(path).getName()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
