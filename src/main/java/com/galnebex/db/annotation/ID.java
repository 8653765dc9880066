/*
 * Runtime-retained field annotation marking a key field, carrying a required autoincrement flag
 * readable through reflection.
 */
package com.galnebex.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.FIELD})
public @interface ID {
    boolean autoincrement();
}
