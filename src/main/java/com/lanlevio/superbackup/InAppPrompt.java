/*
 * Shows an image downloaded from a URL and, when the image is tapped, sends the user to a
 * destination that came with it. Both arrive in the "text_shared" intent extra as comma-separated
 * parts. The first part is the image URL, which a background task decodes and sets on the view.
 * The second part is the tap target: it is read as a class name unless it contains "http", in
 * which case it is opened as a link. Any target that can't be resolved sends the user to
 * MainLauncher.
 */
package com.lanlevio.superbackup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class InAppPrompt extends Activity {
	ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp);
		Intent i = getIntent();
		String stringMsg = i.getStringExtra("text_shared");
		// The extra needs at least one comma, and the part after the first comma becomes the tap
		// target.
		String[] msg = stringMsg.split(",");
		if (msg[0] != null) {
			new ImageLoadTask().execute(msg[0]);
		}
		final String target = msg[1];
		image = (ImageView) findViewById(R.id.iv);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!target.contains("http")) {
					Class<?> clazz = null;
					try {
						clazz = Class.forName(target);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					if (clazz != null) {

						// finish() comes first, so this prompt isn't left on the back stack behind
						// the screen it opens.
						finish();
						Intent newIntent = new Intent(
								InAppPrompt.this, clazz);
						startActivity(newIntent);
					} else {
						returnToLauncher();
					}
				} else {
					try {
						finish();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(target));
						startActivity(intent);
					}catch (Exception e) {
						returnToLauncher();
					}
					
				}
			}
		});

	}

	private void returnToLauncher() {
		startActivity(new Intent(this, MainLauncher.class));
		finish();
	}

	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Bitmap loadBitmap(String... params) {
			String url = params[0];
			Bitmap bitmap = null;
			// try-with-resources closes the stream, and any failure yields null, which
			// onPostExecute still passes to the view.
			try (InputStream stream = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(stream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void showBitmap(Bitmap bitmap) {
			image.setImageBitmap(bitmap);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			return loadBitmap(urls);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showBitmap(bitmap);
		}
	}

}
