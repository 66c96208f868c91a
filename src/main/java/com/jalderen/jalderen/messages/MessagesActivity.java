/*
 * Screen that inflates the activity_messages layout when created; it keeps no state and adds
 * nothing else.
 */
package com.jalderen.jalderen.messages;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalderen.jalderen.R;

public class MessagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
    }
}
