/*
 * Displays a photo from the launching intent in nine tab layouts that combine it with a mirrored
 * copy made through Utils.getMirrorMatrix. onCreate decodes and scales the photo once and keeps
 * both it and its mirrored copy in fields. Each tab choice then builds an ordered ImageData list
 * in updateView and hands it to MergeTask, which calls Utils.merge on a background thread and puts
 * the result in the ImageView. The static screenWidth is shared state: decoding replaces the
 * display width with the scaled photo width, which every later merge uses. The menu saves or
 * shares whatever bitmap the ImageView shows at that moment.
 */
package com.belnofen.mirror.magic.n;

import android.app.ProgressDialog;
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
	/**
	 * Tab index, 0 to 8; it starts at 2 because initTab runs and selects this tab before onCreate
	 * sets it.
	 */
	private int mDisplayMode = 2;
	private static final String TAG = MirrorStyleActivity.class.getSimpleName();


	/**
	 * Starts as the display width in pixels and is overwritten with the scaled photo width once a
	 * photo decodes; MergeTask reads it as the merge width.
	 */
	public static int screenWidth;
	/**
	 * Three quarters of the display height; decoding never changes it, so it reaches every merge
	 * unchanged.
	 */
	private int screenHeight;
	public static int myImageHeight;
	public static int myImageWidth;

	private ProgressDialog _progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirror_style_activity);
		// Runs before iv is assigned, so any tab callback fired while tabs are added finds iv null
		// and updateView does nothing.
		initTab();
		this._progressDialog = new ProgressDialog(this);
		 iv = findViewById(R.id.imgView);
		 DisplayMetrics metrics = new DisplayMetrics();
	     getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 screenWidth = metrics.widthPixels;
		 // Integer math: a 1920 pixel tall display gives 1440.
		 screenHeight = metrics.heightPixels * 3 / 4;
		
		uriOriginal = getIntent().getData();
		// With no data URI, neither decoding nor the failure message runs, and bitmap stays null.
		if (uriOriginal != null) {
			decodeBitmapUri();
		}
		mDisplayMode = 1;
		// Starts the merge for tab 1 right away; onResume then repeats it and selects tab 1, whose
		// listener can request the same merge again.
		updateView(1);
		
	}

	/**
	 * Decodes the URI through Utils.decodeBitmap, passing the screen size, then scales the result
	 * so its longer side fits: the width when landscape or square, the height when portrait. Any
	 * exception is only printed; the toast appears whenever bitmap is still null afterwards.
	 */
	private void decodeBitmapUri() {
		try {
			
			Bitmap oneBitmap = Utils.decodeBitmap(this, uriOriginal,
					screenWidth, screenHeight);
			
			if (oneBitmap != null) {
				int bitmapWidth = oneBitmap.getWidth();
				int bitmapHeight = oneBitmap.getHeight();
				// Width 2000 and height 1500 with screenWidth 1080 give 1080 by 810; a 1500 by
				// 2000 portrait with screenHeight 1440 gives 1080 by 1440. Multiplying before
				// dividing keeps integer precision.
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
				// The mirrored copy is made once at the scaled size, so every layout reuses it
				// instead of transforming the photo per tab.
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

	/**
	 * Adds nine tabs labeled 1 to 9; their positions 0 to 8 are the cases updateView handles.
	 */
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
	    
	    /**
	     * Home closes the activity. Save writes the displayed bitmap to a new file from
	     * Utils.getNewFilePath and shows its path; on an IO error only a stack trace is printed
	     * and no message appears. The two share items first save to a temporary file and pass its
	     * Uri on.
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                finish();
	                return true;
	                
	            case R.id.save :
		    		try {
		    			File file =Utils.getNewFilePath(this) ;
		    			
						// The cast holds while the image comes from setImageBitmap, which wraps
						// the bitmap in a BitmapDrawable.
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
								
		    	// Leaves the switch and returns the superclass result.
		    	break;
		    	
	            case R.id.whatsApp :
	            	
	            	// saveImage returns null if writing failed, and that null is what gets shared.
	            	Utils.shareOnWhatsApp(saveImage(),this)  ;
	            	return 	super.onOptionsItemSelected(item);
	            case R.id.other :
	            	
	            	Utils.shareOnOther(saveImage(),this)  ;
	            	return 	super.onOptionsItemSelected(item);
	                
	              
	        }
	        return super.onOptionsItemSelected(item);
	    }
	    /**
	     * Writes the displayed bitmap to Utils.getTempFilePath and returns the Uri from
	     * Utils.saveBitmap, or null when either exception is caught.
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
	 * Builds the ordered image list for tab pos and starts a MergeTask; Utils.merge arranges
	 * entries by their order and isMirror flags, so swapping entries changes the layout. Tabs 1
	 * and 2 pass two images, 3 to 6 pass four, 7 and 8 pass six; tab 0 shows the plain photo
	 * directly.
	 */
	private void updateView(int pos) {
		
		// iv is null while initTab runs from onCreate, so early tab callbacks are skipped here.
		if(iv!=null){
		// A fresh list per call keeps each task's list to itself, since an older task may still be
		// reading its own in the background.
		ArrayList<ImageData> bitmapLists = new ArrayList<>();
	    
		switch (pos) {
			case 0:

				iv.setImageBitmap(bitmap);
				break;
			case 1:

				// Mirrored copy first, then the photo; in every case isMirror is true exactly for
				// the mirrorBitmap entries.
				ImageData oneImageData1 = new ImageData();
				oneImageData1.bitmap = mirrorBitmap;
				oneImageData1.isMirror = true ;
				bitmapLists.add(oneImageData1);
				
				ImageData twoImageData1 = new ImageData();
				twoImageData1.bitmap = bitmap;
				twoImageData1.isMirror = false;
				bitmapLists.add(twoImageData1);
				MergeTask mergeTask1 = new MergeTask(bitmapLists);
		        mergeTask1.execute();
				break;
			case 2:
				
				// Same pair as tab 1, in the opposite order.
				ImageData oneImageData2 = new ImageData();
				oneImageData2.bitmap = bitmap;
				oneImageData2.isMirror = false ;
				bitmapLists.add(oneImageData2);
				
				ImageData twoImageData2 = new ImageData();
				twoImageData2.bitmap = mirrorBitmap ;
				twoImageData2.isMirror = true;
				bitmapLists.add(twoImageData2);
				MergeTask mergeTask2 = new MergeTask(bitmapLists);
		        mergeTask2.execute();
			    break;

			case 3:
				
				// Two mirrored entries, then two photo entries.
				ImageData oneImageData3 = new ImageData();
				oneImageData3.bitmap = mirrorBitmap;
				oneImageData3.isMirror = true;
				bitmapLists.add(oneImageData3);
				
				ImageData twoImageData3 = new ImageData();
				twoImageData3.bitmap=mirrorBitmap;
				twoImageData3.isMirror = true;
				bitmapLists.add(twoImageData3);
				
				ImageData threeImageData3 = new ImageData();
				threeImageData3.bitmap = bitmap;
				threeImageData3.isMirror = false;
				bitmapLists.add(threeImageData3);
				
				ImageData fourImageData3 = new ImageData();
				fourImageData3.bitmap =bitmap ;
				fourImageData3.isMirror = false;
				bitmapLists.add(fourImageData3);
				MergeTask mergeTask3 = new MergeTask(bitmapLists);
		        mergeTask3.execute();
			    break;

			case 4:
				
				// Reverse of tab 3: two photo entries, then two mirrored.
				ImageData oneImageData4 = new ImageData();
				oneImageData4.bitmap = bitmap;
				oneImageData4.isMirror = false;
				bitmapLists.add(oneImageData4);
				
				ImageData twoImageData4 = new ImageData();
				twoImageData4.bitmap =bitmap ;
				twoImageData4.isMirror = false;
				bitmapLists.add(twoImageData4);
				
				ImageData threeImageData4 = new ImageData();
				threeImageData4.bitmap =mirrorBitmap ;
				threeImageData4.isMirror = true;
				bitmapLists.add(threeImageData4);
				
				ImageData fourImageData4 = new ImageData();
				fourImageData4.bitmap = mirrorBitmap;
				fourImageData4.isMirror = true;
				bitmapLists.add(fourImageData4);
				MergeTask mergeTask4 = new MergeTask(bitmapLists);
		        mergeTask4.execute();
			    break;

			case 5:
				
				// Mirror and photo alternate, starting with the mirror.
				ImageData oneImageData5 = new ImageData();
				oneImageData5.bitmap = mirrorBitmap;
				oneImageData5.isMirror = true;
				bitmapLists.add(oneImageData5);
				
				ImageData twoImageData5 = new ImageData();
				twoImageData5.bitmap = bitmap ;
				twoImageData5.isMirror = false;
				bitmapLists.add(twoImageData5);
				
				ImageData threeImageData5 = new ImageData();
				threeImageData5.bitmap = mirrorBitmap ;
				threeImageData5.isMirror = true;
				bitmapLists.add(threeImageData5);
				
				ImageData fourImageData5 = new ImageData();
				fourImageData5.bitmap = bitmap ;
				fourImageData5.isMirror = false;
				bitmapLists.add(fourImageData5);
				
				MergeTask mergeTask5 = new MergeTask(bitmapLists);
		        mergeTask5.execute();
			    break;

			case 6:

				// Alternates like tab 5 but starts with the photo.
				ImageData oneImageData6 = new ImageData();
				oneImageData6.bitmap = bitmap;
				oneImageData6.isMirror = false;
				bitmapLists.add(oneImageData6);
				
				ImageData twoImageData6 = new ImageData();
				twoImageData6.bitmap = mirrorBitmap ;
				twoImageData6.isMirror = true;
				bitmapLists.add(twoImageData6);
				
				ImageData threeImageData6 = new ImageData();
				threeImageData6.bitmap = bitmap ;
				threeImageData6.isMirror = false;
				bitmapLists.add(threeImageData6);
				
				ImageData fourImageData6 = new ImageData();
				fourImageData6.bitmap = mirrorBitmap ;
				fourImageData6.isMirror = true;
				bitmapLists.add(fourImageData6);
				
				MergeTask mergeTask6 = new MergeTask(bitmapLists);
		        mergeTask6.execute();
			    break;

			case 7:

				// Three photo entries followed by three mirrored ones.
				ImageData oneImageData7 = new ImageData();
				oneImageData7.bitmap = bitmap;
				oneImageData7.isMirror = false;
				bitmapLists.add(oneImageData7);
				
				ImageData twoImageData7 = new ImageData();
				twoImageData7.bitmap = bitmap;
				twoImageData7.isMirror = false;
				bitmapLists.add(twoImageData7);
				
				ImageData threeImageData7 = new ImageData();
				threeImageData7.bitmap = bitmap ;
				threeImageData7.isMirror = false;
				bitmapLists.add(threeImageData7);
				
				ImageData fourImageData7 = new ImageData();
				
				fourImageData7.bitmap = mirrorBitmap ;
				fourImageData7.isMirror = true;
				bitmapLists.add(fourImageData7);
				
				ImageData fiveImageData7 = new ImageData();
				fiveImageData7.bitmap = mirrorBitmap ;
				fiveImageData7.isMirror = true;
				bitmapLists.add(fiveImageData7);
				
				ImageData sixImageData7 = new ImageData();
				sixImageData7.bitmap = mirrorBitmap ;
				sixImageData7.isMirror = true;
				bitmapLists.add(sixImageData7);
				MergeTask mergeTask7 = new MergeTask(bitmapLists);
		        mergeTask7.execute();
			    break;

			case 8:

				// Reverse of tab 7: three mirrored entries, then three photo entries.
				ImageData oneImageData8 = new ImageData();
				
				oneImageData8.bitmap =mirrorBitmap ;
				oneImageData8.isMirror = true;
				bitmapLists.add(oneImageData8);
				
				ImageData twoImageData8 = new ImageData();
				twoImageData8.bitmap = mirrorBitmap ;
				twoImageData8.isMirror = true;
				bitmapLists.add(twoImageData8);
				
				ImageData threeImageData8 = new ImageData();
				threeImageData8.bitmap = mirrorBitmap ;
				threeImageData8.isMirror = true;
				bitmapLists.add(threeImageData8);
				
				ImageData fourImageData8 = new ImageData();
				
				fourImageData8.bitmap = bitmap ;
				fourImageData8.isMirror = false;
				bitmapLists.add(fourImageData8);
				
				ImageData fiveImageData8 = new ImageData();
				fiveImageData8.bitmap = bitmap ;
				fiveImageData8.isMirror = false;
				bitmapLists.add(fiveImageData8);
				
				ImageData sixImageData8 = new ImageData();
				sixImageData8.bitmap = bitmap ;
				sixImageData8.isMirror = false;
				bitmapLists.add(sixImageData8);
				MergeTask mergeTask8 = new MergeTask(bitmapLists);
		        mergeTask8.execute();
			    break;

			// Positions past 8 build nothing and leave the current image.
			default:

				break;
		}
		
		
		// Runs for every case, including tab 0 and the default, so each tab change attaches the
		// rotate animation resource again.
		iv.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate));
		
		}
	}

	/**
	 * Earlier MergeTasks are not cancelled; each sets the image when it finishes, so the last to
	 * finish wins.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Stored so onResume can rebuild and reselect this tab.
		mDisplayMode = tab.getPosition();
		updateView(mDisplayMode);
		Log.i(TAG, "ontab selected....");
		 
	}

	/**
	 * Leaving a tab needs no cleanup.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * Reselecting the current tab does not start another merge.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Shows the chosen layout again: the second on start, else the tab chosen before.
			updateView(mDisplayMode);
	        // Selecting after the update: if this tab differs from the one currently selected, its
	        // listener runs updateView a second time.
	        actionBar.selectTab(actionBar.getTabAt(mDisplayMode));
	    }
	 
	/**
	 * Merges one image list off the main thread; the list is held by reference, and updateView
	 * never touches it again because it builds a new one per call.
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
			
			
			// screenWidth is read when this runs, so it reflects the scaled photo width set by
			// decodeBitmapUri.
			return Utils.merge(MirrorStyleActivity.this, list, screenWidth ,screenHeight);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (_progressDialog.isShowing()) {
				_progressDialog.dismiss();
			}
			if (bitmap!=null) {
				
				iv.setImageBitmap(bitmap);
			}
		}
		
	}
}
