package com.garvalio.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an entity or VO property: its label, geometry type, whether it holds a file, the
 * dictionary whose item names replace its codes in VOs, and its date format.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PropertyDesc {
	String value() default "";

	String type() default "";

	String desc() default "";

	boolean isFile() default false;

	String dict() default "";

	String dateFormat() default "";
}
