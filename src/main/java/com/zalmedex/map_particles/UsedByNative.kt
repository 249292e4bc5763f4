package com.zalmedex.map_particles

/**
 * Marks classes, constructors, functions and fields which are used
 * from native code.
 */
@Target(
	AnnotationTarget.CLASS,
	AnnotationTarget.CONSTRUCTOR,
	AnnotationTarget.FUNCTION,
	AnnotationTarget.FIELD,
)
/**
 * Kept in class files but not visible to runtime reflection.
 */
@Retention(AnnotationRetention.BINARY)
annotation class UsedByNative
