/*
 * Exposes OrcaMapDebugOptions to React Native as a native component named REACT_CLASS. React
 * creates a fresh view through createViewInstance. Each boolean prop from JavaScript then reaches
 * a setter here, through the delegate or the ReactProp annotation. The setter assigns the matching
 * property on the view, whose Option delegate reapplies the overlays. The names in the ReactProp
 * annotations must match the JavaScript prop names exactly, or those props are never delivered.
 */
package com.zalmedex.custommaplayers

import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.OrcaMapDebugOptionsManagerDelegate
import com.facebook.react.viewmanagers.OrcaMapDebugOptionsManagerInterface

@ReactModule(name = OrcaMapDebugOptionsManager.REACT_CLASS)
class OrcaMapDebugOptionsManager :
  ViewGroupManager<OrcaMapDebugOptions>(), OrcaMapDebugOptionsManagerInterface<OrcaMapDebugOptions> {
  /**
   * Routes incoming props to this manager's setter methods. It is built once and shared by every
   * view this manager creates.
   */
  private val delegate: ViewManagerDelegate<OrcaMapDebugOptions> =
    OrcaMapDebugOptionsManagerDelegate(this)

  override fun getDelegate(): ViewManagerDelegate<OrcaMapDebugOptions> = delegate

  /**
   * Returns the same constant that the ReactModule annotation uses, so the registered module and
   * the component name match.
   */
  override fun getName(): String = REACT_CLASS

  /**
   * A new view starts with every flag false. No overlays reach a map until props are set and the
   * view is attached.
   */
  override fun createViewInstance(context: ThemedReactContext): OrcaMapDebugOptions {
    return OrcaMapDebugOptions(context)
  }

  /**
   * Setting a prop to the value it already holds does nothing, because Option ignores unchanged
   * values.
   */
  @ReactProp(name = "camera")
  override fun setCamera(view: OrcaMapDebugOptions, value: Boolean) {
    view.camera = value
  }

  @ReactProp(name = "collision")
  override fun setCollision(view: OrcaMapDebugOptions, value: Boolean) {
    view.collision = value
  }

  @ReactProp(name = "depthBuffer")
  override fun setDepthBuffer(view: OrcaMapDebugOptions, value: Boolean) {
    view.depthBuffer = value
  }

  @ReactProp(name = "light")
  override fun setLight(view: OrcaMapDebugOptions, value: Boolean) {
    view.light = value
  }

  @ReactProp(name = "modelBounds")
  override fun setModelBounds(view: OrcaMapDebugOptions, value: Boolean) {
    view.modelBounds = value
  }

  @ReactProp(name = "overdraw")
  override fun setOverdraw(view: OrcaMapDebugOptions, value: Boolean) {
    view.overdraw = value
  }

  @ReactProp(name = "padding")
  override fun setPadding(view: OrcaMapDebugOptions, value: Boolean) {
    view.padding = value
  }

  @ReactProp(name = "parseStatus")
  override fun setParseStatus(view: OrcaMapDebugOptions, value: Boolean) {
    view.parseStatus = value
  }

  @ReactProp(name = "stencilClip")
  override fun setStencilClip(view: OrcaMapDebugOptions, value: Boolean) {
    view.stencilClip = value
  }

  @ReactProp(name = "tileBorders")
  override fun setTileBorders(view: OrcaMapDebugOptions, value: Boolean) {
    view.tileBorders = value
  }

  @ReactProp(name = "timestamps")
  override fun setTimestamps(view: OrcaMapDebugOptions, value: Boolean) {
    view.timestamps = value
  }

  companion object {
    /**
     * The component name that JavaScript uses to render this view.
     */
    const val REACT_CLASS = "OrcaMapDebugOptions"
  }
}
