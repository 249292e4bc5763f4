// Stand-in for the Mapbox SDK's com.mapbox.bindgen.RecordUtils: the records' toString writes each field
// through fieldToString, here the field's own text.
package com.mapbox.bindgen;

public final class RecordUtils {
  private RecordUtils() {
  }

  public static String fieldToString(Object field) {
    return String.valueOf(field);
  }
}
