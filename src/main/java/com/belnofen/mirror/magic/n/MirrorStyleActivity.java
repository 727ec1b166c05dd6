package com.belnofen.mirror.magic.n;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MirrorStyleActivity extends AppCompatActivity implements
		ActionBar.TabListener {
	public static final String MyPREFERENCES = "MyPrefs1";
	public static final String adFirstTime = "adFirstTime_1";

	private ImageView iv;

	private Uri uriOriginal;
	private Bitmap bitmap;
	private ActionBar actionBar;
	private Bitmap mirrorBitmap ;
	private int mDisplayMode = 2;
	private static final String TAG = MirrorStyleActivity.class.getSimpleName();


	/**
	 * Static so it can be read outside this instance; decodeBitmapUri overwrites it with the
	 * scaled image width.
	 */
	public static int screenWidth;
	private int screenHeight;
	/**
	 * Size of the scaled photo, set only when decoding succeeds.
	 */
	public static int myImageHeight;
	public static int myImageWidth;

	private ProgressDialog _progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirror_style_activity);
		// This runs before iv is assigned, so any tab callback fired here reaches updateView with
		// a null iv and draws nothing.
		initTab();
		this._progressDialog = new ProgressDialog(this);
		 iv = (ImageView) findViewById(R.id.imgView);
		 DisplayMetrics metrics = new DisplayMetrics();
	     getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 screenWidth = metrics.widthPixels;
		 // The usable height is three quarters of the display, e.g. 1920 px gives 1440.
		 screenHeight = metrics.heightPixels * 3 / 4;
		
		Intent i = getIntent();
		uriOriginal = i.getData();
		if (uriOriginal != null) {
			decodeBitmapUri();
		}
		mDisplayMode = 1;
		updateView(1);
		
	}

	/**
	 * Scales the picked image to fit the screen, keeping its aspect ratio, and builds the mirrored
	 * copy at the same size.
	 */
	private void decodeBitmapUri() {
		try {
			
			Bitmap oneBitmap = Utils.decodeBitmap(this, uriOriginal,
					screenWidth, screenHeight);
			
			if (oneBitmap != null) {
				int bitmapWidth = oneBitmap.getWidth();
				int bitmapHeight = oneBitmap.getHeight();
				// Square images take the width branch. Example: 1000x500 with screenWidth 1080
				// gives 1080x540.
				if (bitmapWidth >= bitmapHeight) {
					// image has a horizontal place: fit to screen width
					bitmapHeight = screenWidth * bitmapHeight
							/ bitmapWidth;
					bitmapWidth = screenWidth;
				} else {
					// image has a vertical place: fit to screen height
					bitmapWidth = screenHeight * bitmapWidth
							/ bitmapHeight;
					bitmapHeight = screenHeight;
				}
				oneBitmap = Bitmap.createScaledBitmap(oneBitmap,
						bitmapWidth, bitmapHeight, false);
				// MergeTask merges to this width, so later merges match the scaled photo rather
				// than the display.
				screenWidth = bitmapWidth;

				
				 myImageHeight = bitmapHeight;
				 myImageWidth = bitmapWidth;
				this.bitmap = oneBitmap;
				// The flip is taken from the scaled bitmap, so both tiles have identical
				// dimensions.
				mirrorBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), Utils.getMirrorMatrix(), true);
				iv.setImageBitmap(oneBitmap);
				
			}
			
		} catch(Exception e){
			e.printStackTrace();
		}
		if (bitmap == null) {
			Toast.makeText(this, R.string.openImageFailed, Toast.LENGTH_LONG).show();
		}
	}

	private void initTab() {
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.mipmap.bg_header));
		actionBar.setStackedBackgroundDrawable(this.getResources().getDrawable(R.mipmap.header1));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.addTab(actionBar.newTab().setText("1").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("2").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("3").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("4").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("5").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("6").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("7").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("8").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("9").setTabListener(this));
		
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Initial selection is the third tab. onCreate then sets the second, which onResume selects.
		actionBar.selectTab(actionBar.getTabAt(mDisplayMode));
	}
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
	        
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                finish();
	                return true;
	                
	            case R.id.save :
		    		try {
		    			// The cast holds because iv is only ever filled through setImageBitmap.
		    			// Saves whatever is currently shown, merged or not.
		    			File file =Utils.getNewFilePath(this) ;
		    			
						Utils.saveBitmap(this,
								((BitmapDrawable) iv.getDrawable()).getBitmap(),
								file);
								
						Toast.makeText(this,
								getString(R.string.saveImageMsg)+" : " + file.getAbsolutePath(),
								Toast.LENGTH_LONG).show();
						
									
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
								
		    	// Falls through to the superclass result for this item.
		    	break;
		    	
	            case R.id.whatsApp :
	            	
	            	Utils.shareOnWhatsApp(saveImage(),this)  ;
	            	return 	super.onOptionsItemSelected(item);
	            case R.id.other :
	            	
	            	Utils.shareOnOther(saveImage(),this)  ;
	            	return 	super.onOptionsItemSelected(item);
	                
	              
	        }
	        return super.onOptionsItemSelected(item);
	    }
	    /**
	     * Writes the shown image to a temp file and returns the Uri from saveBitmap, or null if
	     * writing failed.
	     */
	    private Uri saveImage(){
	    	Uri imageUri =null ;
	        try {
	            imageUri = Utils.saveBitmap(this,((BitmapDrawable)iv.getDrawable()).getBitmap(),Utils.getTempFilePath(this));
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        
	        return imageUri;
	       
	    }
	    
	
	/**
	 * pos is the tab position, 0 to 8. Case 0 shows the original without merging; cases 1 to 8
	 * hand an ordered tile list to Utils.merge on a background task.
	 */
	private void updateView(int pos) {
		
		// Guards the calls made before onCreate assigns iv.
		if(iv!=null){
		ArrayList<ImageData> bitmapLists = new ArrayList<>();
	    
		switch (pos) {
			case 0:

				iv.setImageBitmap(bitmap);
				break;
			// Two tiles, mirror first.
			case 1:

				ImageData oneImageData = new ImageData();
				oneImageData.bitmap = mirrorBitmap;
				oneImageData.isMirror = true ;
				bitmapLists.add(oneImageData);
				
				ImageData twoImageData = new ImageData();
				twoImageData.bitmap = bitmap;
				twoImageData.isMirror = false;
				bitmapLists.add(twoImageData);
				MergeTask mergeTask = new MergeTask(bitmapLists);
		        mergeTask.execute();
				break;
			// Two tiles, original first, the reverse of case 1.
			case 2:
				
				ImageData oneImgBitmap = new ImageData();
				oneImgBitmap.bitmap = bitmap;
				oneImgBitmap.isMirror = false ;
				bitmapLists.add(oneImgBitmap);
				
				ImageData twoImgBitmap = new ImageData();
				twoImgBitmap.bitmap = mirrorBitmap ;
				twoImgBitmap.isMirror = true;
				bitmapLists.add(twoImgBitmap);
				MergeTask mergeTask1 = new MergeTask(bitmapLists);
		        mergeTask1.execute();
			    break;

			// Four tiles: two mirrors, then two originals.
			case 3:
				
				ImageData oneImageBitmap = new ImageData();
				oneImageBitmap.bitmap = mirrorBitmap;
				oneImageBitmap.isMirror = true;
				bitmapLists.add(oneImageBitmap);
				
				ImageData twoImgBitmap1 = new ImageData();
				twoImgBitmap1.bitmap=mirrorBitmap;
				twoImgBitmap1.isMirror = true;
				bitmapLists.add(twoImgBitmap1);
				
				ImageData threeImageBitmap = new ImageData();
				threeImageBitmap.bitmap = bitmap;
				threeImageBitmap.isMirror = false;
				bitmapLists.add(threeImageBitmap);
				
				ImageData fourImgBitmap = new ImageData();
				fourImgBitmap.bitmap =bitmap ;
				fourImgBitmap.isMirror = false;
				bitmapLists.add(fourImgBitmap);
				MergeTask mergeTask2 = new MergeTask(bitmapLists);
		        mergeTask2.execute();
			    break;

			// Four tiles: two originals, then two mirrors.
			case 4:
				
				ImageData oneImageDFata = new ImageData();
				oneImageDFata.bitmap = bitmap;
				oneImageDFata.isMirror = false;
				bitmapLists.add(oneImageDFata);
				
				ImageData twoImageDFata = new ImageData();
				twoImageDFata.bitmap =bitmap ;
				twoImageDFata.isMirror = false;
				bitmapLists.add(twoImageDFata);
				
				ImageData threeImageDFata = new ImageData();
				threeImageDFata.bitmap =mirrorBitmap ;
				threeImageDFata.isMirror = true;
				bitmapLists.add(threeImageDFata);
				
				ImageData fourImageDFata = new ImageData();
				fourImageDFata.bitmap = mirrorBitmap;
				fourImageDFata.isMirror = true;
				bitmapLists.add(fourImageDFata);
				MergeTask mergeTask3 = new MergeTask(bitmapLists);
		        mergeTask3.execute();
			    break;

			// Four tiles alternating, starting with the mirror.
			case 5:
				
				ImageData oneImageDa = new ImageData();
				oneImageDa.bitmap = mirrorBitmap;
				oneImageDa.isMirror = true;
				bitmapLists.add(oneImageDa);
				
				ImageData twoImageDa = new ImageData();
				twoImageDa.bitmap = bitmap ;
				twoImageDa.isMirror = false;
				bitmapLists.add(twoImageDa);
				
				ImageData threeImageDa = new ImageData();
				threeImageDa.bitmap = mirrorBitmap ;
				threeImageDa.isMirror = true;
				bitmapLists.add(threeImageDa);
				
				ImageData fourImageDa = new ImageData();
				fourImageDa.bitmap = bitmap ;
				fourImageDa.isMirror = false;
				bitmapLists.add(fourImageDa);
				
				MergeTask mergeTask4 = new MergeTask(bitmapLists);
		        mergeTask4.execute();
			    break;

			// Four tiles alternating, starting with the original.
			case 6:

				ImageData oneImageDat = new ImageData();
				oneImageDat.bitmap = bitmap;
				oneImageDat.isMirror = false;
				bitmapLists.add(oneImageDat);
				
				ImageData twoImageDat = new ImageData();
				twoImageDat.bitmap = mirrorBitmap ;
				twoImageDat.isMirror = true;
				bitmapLists.add(twoImageDat);
				
				ImageData threeImageDat = new ImageData();
				threeImageDat.bitmap = bitmap ;
				threeImageDat.isMirror = false;
				bitmapLists.add(threeImageDat);
				
				ImageData fourImageDat = new ImageData();
				fourImageDat.bitmap = mirrorBitmap ;
				fourImageDat.isMirror = true;
				bitmapLists.add(fourImageDat);
				
				MergeTask mergeTask5 = new MergeTask(bitmapLists);
		        mergeTask5.execute();
			    break;

			// Six tiles: three originals, then three mirrors.
			case 7:

				ImageData oneImageDatt = new ImageData();
				oneImageDatt.bitmap = bitmap;
				oneImageDatt.isMirror = false;
				bitmapLists.add(oneImageDatt);
				
				ImageData twoImageDatt = new ImageData();
				twoImageDatt.bitmap = bitmap;
				twoImageDatt.isMirror = false;
				bitmapLists.add(twoImageDatt);
				
				ImageData threeImageDatt = new ImageData();
				threeImageDatt.bitmap = bitmap ;
				threeImageDatt.isMirror = false;
				bitmapLists.add(threeImageDatt);
				
				ImageData fourImageDatt = new ImageData();
				
				fourImageDatt.bitmap = mirrorBitmap ;
				fourImageDatt.isMirror = true;
				bitmapLists.add(fourImageDatt);
				
				ImageData fiveImageDatt = new ImageData();
				fiveImageDatt.bitmap = mirrorBitmap ;
				fiveImageDatt.isMirror = true;
				bitmapLists.add(fiveImageDatt);
				
				ImageData sixImageDatt = new ImageData();
				sixImageDatt.bitmap = mirrorBitmap ;
				sixImageDatt.isMirror = true;
				bitmapLists.add(sixImageDatt);
				MergeTask mergeTask6 = new MergeTask(bitmapLists);
		        mergeTask6.execute();
			    break;

			// Six tiles: three mirrors, then three originals.
			case 8:

				ImageData oneImageDattt = new ImageData();
				
				oneImageDattt.bitmap =mirrorBitmap ;
				oneImageDattt.isMirror = true;
				bitmapLists.add(oneImageDattt);
				
				ImageData twoImageDattt = new ImageData();
				twoImageDattt.bitmap = mirrorBitmap ;
				twoImageDattt.isMirror = true;
				bitmapLists.add(twoImageDattt);
				
				ImageData threeImageDattt = new ImageData();
				threeImageDattt.bitmap = mirrorBitmap ;
				threeImageDattt.isMirror = true;
				bitmapLists.add(threeImageDattt);
				
				ImageData fourImageDattt = new ImageData();
				
				fourImageDattt.bitmap = bitmap ;
				fourImageDattt.isMirror = false;
				bitmapLists.add(fourImageDattt);
				
				ImageData fiveImageDattt = new ImageData();
				fiveImageDattt.bitmap = bitmap ;
				fiveImageDattt.isMirror = false;
				bitmapLists.add(fiveImageDattt);
				
				ImageData sixImageDattt = new ImageData();
				sixImageDattt.bitmap = bitmap ;
				sixImageDattt.isMirror = false;
				bitmapLists.add(sixImageDattt);
				MergeTask mergeTask7 = new MergeTask(bitmapLists);
		        mergeTask7.execute();
			    break;

			default:

				break;
		}
		
		
		// Runs for every position, including case 0 and unknown values.
		iv.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate));
		
		}
	}

	/**
	 * Earlier MergeTasks are not cancelled; each sets the image when it finishes, so the last to
	 * finish wins.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		mDisplayMode = tab.getPosition();
		updateView(mDisplayMode);
		Log.i(TAG, "ontab selected....");
		 
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Shows the chosen layout again: the second on start, else the tab chosen before.
			updateView(mDisplayMode);
	        // If this changes the selected tab, onTabSelected runs the same merge again.
	        actionBar.selectTab(actionBar.getTabAt(mDisplayMode));
	    }
	 
	/**
	 * Merges the tiles off the UI thread and shows the result.
	 */
	private class MergeTask extends AsyncTask<Void, Void, Bitmap> {
		
		private ArrayList<ImageData> list;
		
		 public MergeTask(ArrayList<ImageData> bitmapLists) {
			list = bitmapLists;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			
			
			// Reads the static sizes when the task runs, not when it was created.
			Bitmap bitmap = Utils.merge(MirrorStyleActivity.this, list, screenWidth ,screenHeight);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (_progressDialog.isShowing()) {
				_progressDialog.dismiss();
			}
			// A null merge result leaves the previous image on screen.
			if (bitmap!=null) {
				
				iv.setImageBitmap(bitmap);
			}
		}
		
	}
}
