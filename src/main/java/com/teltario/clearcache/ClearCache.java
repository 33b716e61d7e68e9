/*
 * Asks the user to confirm, then on OK a worker thread runs a shell `ls` on /data/cache, queues an
 * `rm -r` for every entry except lost+found and recovery, and runs those deletions one at a time.
 * When the worker is done, even after a caught IOException or InterruptedException, it switches to
 * the UI thread to start an intent with the action "com.teltario.clearcache" and close this
 * activity. Cancel only closes the activity.
 */
package com.teltario.clearcache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.Queue;

public class ClearCache extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is added to the window, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		new AlertDialog.Builder(this)
			.setTitle(R.string.title)
			.setMessage(R.string.content)
			.setPositiveButton(R.string.btn_ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Blocking calls to readLine and waitFor happen here, off the UI thread, so
					// the screen stays responsive.
					new Thread() {
						@Override
						public void run() {
							try {
								Process p = Runtime.getRuntime().exec( "ls /data/cache/" );
								InputStream inStream = p.getInputStream();
								InputStreamReader inReader = new InputStreamReader(inStream);
								BufferedReader inBuffer   = new BufferedReader(inReader);
								
								// Deletions are collected first and run only after the whole `ls`
								// listing is read and the process has exited.
								Queue<String[]> commands = new LinkedList<String[]> ();
								String line;
								while ((line = inBuffer.readLine())!= null) {
									Log.i("native!!!!!!", "line:"+ line);
									// Keep the filesystem's lost+found and the recovery directory
									if(!line.equals("lost+found") && !line.equals("recovery")) {
										String filepath = "/data/cache/" + line;
										// An argument array keeps the path as one argument,
										// whereas exec(String) would split a name containing
										// spaces.
										commands.offer(new String[] {"rm", "-r", filepath});
										Log.i("native!!!!!!", "Delete line:"+ line);
									}
								}
								p.waitFor();
								inBuffer.close();
								p.destroy();
								
								while(commands.size()!=0){
									
									String[] command = commands.poll();
									Process p2 = Runtime.getRuntime().exec(command);
									// Waiting makes the deletions run one after another; a
									// non-zero exit status is only logged and the loop goes on.
									int status = p2.waitFor();
									Log.i("native!!!!!!", "delete status:"+status);
									p2.destroy();
								}
							} catch (IOException e) {
								e.printStackTrace();
								System.err.println(e.toString());
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Reached after success or either caught exception, so the next
							// activity starts even if listing or deleting failed.
							Intent intent = new Intent("com.teltario.clearcache");
							// startActivity and finish are posted to the UI thread because this
							// code runs on the worker thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ClearCache.this.startActivity(intent);
									ClearCache.this.finish();
								}
							});
						}
					}.start();
				}
			})
			.setNegativeButton(R.string.btn_cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closes without touching the cache.
					ClearCache.this.finish();
				}
			})
			.show();
	}
}
