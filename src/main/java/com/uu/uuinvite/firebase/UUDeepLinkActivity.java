/*
 * Activity that only runs the base AppCompat onCreate; it sets no layout and reads no intent.
 */
package com.uu.uuinvite.firebase;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class UUDeepLinkActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
