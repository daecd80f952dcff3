/*
 * Activity subclass that adds nothing beyond its base class.
 */
package vn.com.garromex.lenovo;

import vn.com.garromex.lenovo.ui.YActivity;

public class SellOutEditorActivity extends YActivity {

}
