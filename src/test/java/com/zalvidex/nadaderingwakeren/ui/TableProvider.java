/*
 * Keeps rows in insertion order and serves insert, query, update and type lookups for the tests. A
 * Uri ending in a number selects that one row; any other Uri selects every row. Selection, its
 * arguments and the sort order are ignored, so queries return rows in insertion order.
 */
package com.zalvidex.nadaderingwakeren.ui;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** A device's MediaStore or Contacts provider in small: one table of rows, found by id. */
public class TableProvider extends ContentProvider {

   /**
    * A row's id is its index plus 1.
    */
   private final List<ContentValues> rows = new ArrayList<>();

   @Override
   public boolean onCreate() {
      return true;
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
      // The values are copied, so the caller's later changes don't alter the stored row.
      rows.add(new ContentValues(values));
      // The id is the row count after adding, so the first row gets 1.
      return ContentUris.withAppendedId(uri, rows.size());
   }

   private List<ContentValues> match(Uri uri) {
      String last = uri.getLastPathSegment();
      // The returned subList is a view, so update changes the stored rows. An id past the row
      // count throws IndexOutOfBoundsException.
      return last != null && last.matches("\\d+") ? rows.subList(Integer.parseInt(last) - 1, Integer.parseInt(last)) : rows;
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      MatrixCursor cursor = new MatrixCursor(projection);
      for (ContentValues row : match(uri)) {
         Object[] values = new Object[projection.length];
         for (int i = 0; i < projection.length; i++) {
            // A column missing from the row comes back as null.
            values[i] = row.get(projection[i]);
         }
         cursor.addRow(values);
      }
      return cursor;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] args) {
      List<ContentValues> matched = match(uri);
      matched.forEach(row -> row.putAll(values));
      return matched.size();
   }

   @Override
   public String getType(Uri uri) {
      // Reads the first matched row's mime_type column, which is MediaStore's MIME_TYPE key.
      return match(uri).get(0).getAsString("mime_type");
   }

   @Override
   public int delete(Uri uri, String selection, String[] args) {
      return 0;
   }
}
