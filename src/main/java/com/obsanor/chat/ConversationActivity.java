/*
 * Hosts a single chat screen that comes entirely from the conversationy layout, with no logic of
 * its own.
 */
package com.obsanor.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obsanor.R;

public class ConversationActivity extends FragmentActivity{
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationy);
    }
    
}
