/*
 * Runtime-retained method annotation: value holds the method's description and params holds its
 * parameters' descriptions, both empty by default.
 */
package com.garvalio.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a REST method and its parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RestDesc {
	String value() default "";

	String[] params() default {};
}
