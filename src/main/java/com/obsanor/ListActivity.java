/*
 * Empty subclass of BaseActivity that adds no behaviour of its own.
 */
package com.obsanor;

import com.obsanor.bases.BaseActivity;

public class ListActivity extends BaseActivity {
}
