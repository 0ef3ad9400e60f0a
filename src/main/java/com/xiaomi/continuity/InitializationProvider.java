/*
 * Exposes a ContentProvider whose data operations all throw IllegalStateException and whose dump
 * reports the SDK's version code and name. onCreate returns true so the provider counts as
 * started, but no query, insert, update, delete or type lookup ever succeeds.
 */
package com.xiaomi.continuity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Content provider that rejects all data operations and dumps the SDK version.
 */
public class InitializationProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; nothing is set up here.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // The dump is three lines: a header, then VERSION_CODE and VERSION_NAME indented by two
        // spaces, both written from fixed literals.
        writer.append("MiContinuitySdk:").println();
        writer.append("  ").append("VERSION_CODE: ").append(String.valueOf(5000136)).println();
        writer.append("  ").append("VERSION_NAME: ").append("5.0.136.10.0625201").println();
    }
}
