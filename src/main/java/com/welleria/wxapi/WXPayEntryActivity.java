/*
 * Exposes PayEntryActivity's payment handling under this package and class name.
 */
package com.welleria.wxapi;

import com.pelverix.PayEntryActivity;

public class WXPayEntryActivity extends PayEntryActivity {

}
