// Stand-in for the xUtils library's exception.DbException, written for this project.
package com.lidroid.xutils.exception;

/** A failed database operation (checked). */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
