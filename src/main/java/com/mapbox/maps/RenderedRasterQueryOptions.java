package com.mapbox.maps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.bindgen.RecordUtils;
import com.mapbox.common.BaseMapboxInitializer;
import com.mapbox.maps.loader.MapboxMapsInitializerImpl;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Supported options for querying raster features at a screen point.
 */
public final class RenderedRasterQueryOptions implements Serializable {
  static {
    // Runs the Mapbox initializer when the class is first loaded, so native support is set up
    // before any instance exists.
    BaseMapboxInitializer.init(MapboxMapsInitializerImpl.class);
  }

  /**
   * Optional array of {@link String} containing the IDs of style layers to include in the query.
   */
  @NonNull
  private final List<String> layers;

  /**
   * Keeps the caller's list reference without copying it, so later changes to that list show up in
   * this object.
   */
  private RenderedRasterQueryOptions(@NonNull List<String> layers) {
    this.layers = layers;
  }

  /**
   * Compares this object to the specified object. The result is true if and only if the argument
   * is not null and is a RenderedRasterQueryOptions object with the same values for each field.
   * Also, this returns true if this == object.
   *
   * @param object The object to compare this RenderedRasterQueryOptions against.
   * @return true if this RenderedRasterQueryOptions is the same as that object.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) return true;
    // Requires the exact same class rather than instanceof, which keeps equality symmetric.
    if (object == null || getClass() != object.getClass()) return false;

    RenderedRasterQueryOptions options = (RenderedRasterQueryOptions) object;

    // List equality compares elements in order, so the same layer IDs in a different order are not
    // equal.
    if (!Objects.equals(layers, options.layers)) return false;

    return true;
  }

  /**
   * Optional array of {@link String} containing the IDs of style layers to include in the query.
   */
  @NonNull
  public List<String> getLayers() {
    return layers;
  }

  /**
   * Generates a hash code value for this RenderedRasterQueryOptions object.
   *
   * @return A hash code value for this RenderedRasterQueryOptions object.
   */
  @Override
  public int hashCode() {
    // Hashes the same single field that equals compares, so equal options always hash alike.
    return Objects.hash(layers);
  }

  /**
   * Creates a builder that contains the values of this RenderedRasterQueryOptions object.
   *
   * @return A RenderedRasterQueryOptions Builder created from the values of this
   * RenderedRasterQueryOptions.
   */
  @NonNull
  public Builder toBuilder() {
    // The new builder holds the same list reference, so building it unchanged gives an equal
    // object.
    return new Builder().layers(layers);
  }

  /**
   * Returns a string representation of this RenderedRasterQueryOptions.
   *
   * @return String representation of this RenderedRasterQueryOptions.
   */
  @Override
  @NonNull
  public String toString() {
    return "[layers: " + RecordUtils.fieldToString(layers) + "]";
  }

  /**
   * Builder class for RenderedRasterQueryOptions.
   */
  public static final class Builder {
    @Nullable
    private List<String> layers;

    /**
     * Constructor for Builder.
     */
    public Builder() {
    }

    /**
     * Optional array of {@link String} containing the IDs of style layers to include in the query.
     */
    @NonNull
    public Builder layers(@NonNull List<String> layers) {
      this.layers = layers;
      return this;
    }
    /**
     * Build the RenderedRasterQueryOptions from the given Builder.
     *
     * @return A built RenderedRasterQueryOptions.
     */
    @NonNull
    public RenderedRasterQueryOptions build() {
      // layers() must be called first; otherwise the field is still null when it is passed on.
      return new RenderedRasterQueryOptions(layers);
    }
  }
}
