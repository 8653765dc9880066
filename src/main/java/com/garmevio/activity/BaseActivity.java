/*
 * Plain Activity subclass with no added behavior.
 */
package com.garmevio.activity;

import android.app.Activity;

public class BaseActivity extends Activity {

}
