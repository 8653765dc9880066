// Stand-in for the xUtils library's db.annotation.Id, written for this project.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the primary key field. On an int/long field the key is autoincrement (0 means not yet
 * saved); on a String field it is the key saveOrUpdate replaces by.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
