/*
 * Empty Activity base that the memo screens below extend.
 */
package org.ralvoto.voicememos6.ui;

import android.app.Activity;

public class BaseUi extends Activity {
}
