package com.mapbox.maps;

import androidx.annotation.NonNull;

import com.mapbox.bindgen.RecordUtils;
import com.mapbox.common.BaseMapboxInitializer;
import com.mapbox.maps.loader.MapboxMapsInitializerImpl;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Contains Style attributions.
 */
public final class StyleAttributionsChanged implements Serializable {
  static {
    // Runs the Mapbox initializer on class load, before any instance is created.
    BaseMapboxInitializer.init(MapboxMapsInitializerImpl.class);
  }

  @NonNull
  private final List<String> attributions;

  @NonNull
  private final Date timestamp;

  /**
   * Both references are stored as given, so later changes to the passed list or Date show up in
   * the getters, equals and hashCode.
   */
  public StyleAttributionsChanged(@NonNull List<String> attributions, @NonNull Date timestamp) {
    this.attributions = attributions;
    this.timestamp = timestamp;
  }

  /**
   * Compares this object to the specified object. The result is true if and only if the argument
   * is not null and is a StyleAttributionsChanged object with the same values for each field.
   * Also, this returns true if this == object.
   *
   * @param object The object to compare this StyleAttributionsChanged against.
   * @return true if this StyleAttributionsChanged is the same as that object.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) return true;
    if (object == null || getClass() != object.getClass()) return false;

    StyleAttributionsChanged styleAttributionsChanged = (StyleAttributionsChanged) object;

    if (!Objects.equals(attributions, styleAttributionsChanged.attributions)) return false;
    // Date equality compares millisecond values, so two events with the same attributions count as
    // different if their timestamps differ by even one millisecond.
    if (!Objects.equals(timestamp, styleAttributionsChanged.timestamp)) return false;

    return true;
  }

  /**
   * List of attributions.
   */
  @NonNull
  public List<String> getAttributions() {
    return attributions;
  }

  /**
   * Timestamp of attributions change.
   */
  @NonNull
  public Date getTimestamp() {
    return timestamp;
  }

  /**
   * Generates a hash code value for this StyleAttributionsChanged object.
   *
   * @return A hash code value for this StyleAttributionsChanged object.
   */
  @Override
  public int hashCode() {
    // Combines both fields that equals compares, so equal events always hash alike.
    return Objects.hash(attributions, timestamp);
  }

  /**
   * Returns a string representation of this StyleAttributionsChanged.
   *
   * @return String representation of this StyleAttributionsChanged.
   */
  @Override
  @NonNull
  public String toString() {
    return "[attributions: " + RecordUtils.fieldToString(attributions) + ", timestamp: " + RecordUtils.fieldToString(timestamp) + "]";
  }
}
