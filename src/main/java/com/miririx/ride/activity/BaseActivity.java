/*
 * Base class the list activities extend; onCreate only defers to Activity.
 */
package com.miririx.ride.activity;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

}
