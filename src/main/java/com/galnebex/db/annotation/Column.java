/*
 * Runtime-retained field annotation naming the database column a field maps to, readable through
 * reflection.
 */
package com.galnebex.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface Column {
    String value();
}
