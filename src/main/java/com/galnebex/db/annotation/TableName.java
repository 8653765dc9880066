/*
 * Runtime-retained class annotation naming the database table a type maps to, readable through
 * reflection.
 */
package com.galnebex.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
public @interface TableName {
    String  value();
}
