/*
 * Shows the launch screen for about a second, then opens the map screen and closes itself.
 */
package ru.fenretia.mapperm2;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000); // 1 second
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Placed in finally, so even an interrupted sleep still moves on to
					// MapsActivity.
					Intent i = new Intent(getApplicationContext(),
							MapsActivity.class);
					startActivity(i);
					finish();
				}
			}
		};
		thread.start();
	}

}
