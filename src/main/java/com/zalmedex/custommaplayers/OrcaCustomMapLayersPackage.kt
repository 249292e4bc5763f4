/*
 * Registers this library's four view managers and its one native module with React Native, and
 * describes all five to the module registry. getModule builds OrcaFieldSourceLayerModule with a
 * ViewTagResolver that is cached on the package. getReactModuleInfoProvider clears that cache, so
 * the next module that is built gets a new resolver made from the context it receives.
 */
package com.zalmedex.custommaplayers

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.uimanager.ViewManager
import com.rnmapbox.rnmbx.utils.ViewTagResolver

class OrcaCustomMapLayersPackage : BaseReactPackage() {
	override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
		return listOf(
			OrcaFieldSourceLayerManager(reactContext),
			OrcaHeatmapLayerManager(reactContext),
			OrcaParticleLayerManager(reactContext),
			OrcaMapDebugOptionsManager()
		)
	}

	override fun getModule(
		name: String,
		reactContext: ReactApplicationContext
	): NativeModule? {
		// Any other name returns null, so this is the only native module the package supplies.
		if (name == "OrcaFieldSourceLayerModule") {
			return OrcaFieldSourceLayerModule(reactContext, getViewTagResolver(reactContext))
		}

		return null
	}

	override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
		resetViewTagResolver()
		// Every entry passes false for all four flags. Only the module entry uses its Java class
		// name; each view entry repeats its own name.
		return ReactModuleInfoProvider {
			mapOf(
				"OrcaFieldSourceLayer" to ReactModuleInfo(
					"OrcaFieldSourceLayer",
					"OrcaFieldSourceLayer",
					false,
					false,
					false,
					false
				),
				"OrcaHeatmapLayer" to ReactModuleInfo(
					"OrcaHeatmapLayer",
					"OrcaHeatmapLayer",
					false,
					false,
					false,
					false
				),
				"OrcaParticleLayer" to ReactModuleInfo(
					"OrcaParticleLayer",
					"OrcaParticleLayer",
					false,
					false,
					false,
					false
				),
				"OrcaMapDebugOptions" to ReactModuleInfo(
					"OrcaMapDebugOptions",
					"OrcaMapDebugOptions",
					false,
					false,
					false,
					false
				),
				"OrcaFieldSourceLayerModule" to ReactModuleInfo(
					"OrcaFieldSourceLayerModule",
					OrcaFieldSourceLayerModule::class.java.name,
					false,
					false,
					false,
					false
				)
			)
		}
	}

	var viewTagResolver: ViewTagResolver? = null

	/**
	 * Creates the resolver on the first call and returns the same instance after that; while a
	 * resolver is cached, the context argument is ignored.
	 */
	fun getViewTagResolver(context: ReactApplicationContext): ViewTagResolver {
		var resolver = viewTagResolver
		if (resolver != null) {
			return resolver
		}

		resolver = ViewTagResolver(context)
		this.viewTagResolver = resolver
		return resolver
	}

	/**
	 * After this runs, the next getViewTagResolver call builds a new resolver from the context it
	 * is given.
	 */
	fun resetViewTagResolver() {
		viewTagResolver = null
	}
}
