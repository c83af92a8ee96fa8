/*
 * Shows a list of pictures in a swipeable pager, with a horizontal strip of thumbnails kept in
 * step with it, and can run a timed slide show. A page change clears the old picture's selected
 * flag, sets the new one, and scrolls the strip to it. A thumbnail tap comes back through
 * onItemSelected and moves the pager. The pictures list, selectedIndex and the static
 * currentPosition are shared by the pager listener, the strip callback and the slide show. A Timer
 * thread drives the slide show but posts each step to a main-thread Handler. onViewCreated needs a
 * non-empty list and a valid startIndex.
 */
package com.ixdetix.screenmirroring.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdetix.screenmirroring.rs.model.ImageItem;
import com.ixdetix.screenmirroring.rs.utils.ImageIndicatorAdapter;
import com.ixdetix.screenmirroring.rs.utils.IndicatorViewHolder;
import com.ixdetix.screenmirroring.rs.utils.OnItemSelectedListener;
import com.ixdetix.screenmirroring.rs.utils.ViewPagerCustomDuration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PictureBrowserFragment extends androidx.fragment.app.Fragment implements OnItemSelectedListener{
	/**
	 * Index of the first page shown; onViewCreated calls pictures.get on it, so it must lie within
	 * the list.
	 */
	private int startIndex;
	/**
	 * Null only after the empty constructor, which is how onViewCreated detects that the system
	 * recreated the fragment.
	 */
	private Context context;

	private ViewPagerCustomDuration imagePager;
	private ImageView currentImage;
	private ImagePagerAdapter pagerAdapter;
	private RecyclerView indicatorRecycler;
	private int scrollPosition, scrollOffset;
	private ArrayList<ImageItem> pictures = new ArrayList<ImageItem>();
	/**
	 * -1 means no picture carries the selected flag yet; otherwise this is the index of the one
	 * ImageItem flagged as selected.
	 */
	private int selectedIndex = -1;

	LinearLayout slideShowLayout;
	ImageView slideShowImage;
	TextView slideShowLabel;
	View rootView;
	Animation fadeAnimation;
   /**
    * Static, so it is shared by all instances; the slide show steps forward from it, and
    * onViewCreated, the page listener and onItemSelected each overwrite it.
    */
   private static 	int currentPosition;
	Handler slideHandler;
	Timer slideTimer;
  /**
   * Flipped by the slide-show button; it decides whether the next tap starts or stops the show.
   */
  boolean isSlideShowRunning= false;
  Runnable slideRunnable;


    // empty, do not use for initiating the Adapter
	public PictureBrowserFragment(){}

	// use this to initiate the PagerAdapter
	public PictureBrowserFragment(ArrayList<ImageItem> pictures,int startIndex, Context context){
		this.pictures = pictures;
		this.startIndex = startIndex;
		this.context = context;
        // Loaded with the passed context, so this constructor needs a non-null Context.
        fadeAnimation = AnimationUtils.loadAnimation(this.context,R.anim.fade_anim);
	}

	public static PictureBrowserFragment newInstance(ArrayList<ImageItem> pictures,int startIndex,Context context){
		return new PictureBrowserFragment(pictures,startIndex,context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.picture_browser, container, false);
		return rootView;
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (context == null) {
			// Recreated by the system through the empty constructor: the host holds the list, and
			// the pager restores its own page.
			context = getContext();
			pictures = ((ImageDisplayActivity) getActivity()).images;
		}
		scrollPosition = 0; scrollOffset = 0;

		imagePager = view.findViewById(R.id.imagePager);
		pagerAdapter = new ImagePagerAdapter();
		imagePager.setAdapter(pagerAdapter);
		// With three pages kept alive on each side of the current one, instantiateItem runs for
		// neighbours ahead of time.
		imagePager.setOffscreenPageLimit(3);
		// The initial page is set before the page listener is added, so onPageSelected does not
		// run for it; the flag is set by hand below instead.
		imagePager.setCurrentItem(startIndex);
		imagePager.setScrollDurationFactor(2.0);

		indicatorRecycler = view.findViewById(R.id.indicatorRecycler);
		// A grid with span count 1 laid out horizontally gives a single scrolling row of
		// thumbnails.
		indicatorRecycler.setLayoutManager(new GridLayoutManager(getContext(),1, RecyclerView.HORIZONTAL, false));
		// The adapter gets the same pictures list and this fragment as its listener, so flags set
		// here show up after notifyDataSetChanged and taps come back to onItemSelected.
		RecyclerView.Adapter<IndicatorViewHolder> adapter = new ImageIndicatorAdapter(pictures,getContext(),this);
		indicatorRecycler.setAdapter(adapter);
		// Throws IndexOutOfBoundsException if the list is empty or startIndex is out of range.
		pictures.get(startIndex).setSelected(true);
		currentPosition = selectedIndex = startIndex;
		adapter.notifyDataSetChanged();
		indicatorRecycler.scrollToPosition(startIndex);

		//slide show Initialization
		slideShowLayout = rootView.findViewById(R.id.lin_slide_show);
		slideShowImage = rootView.findViewById(R.id.img_slide_show);
		slideShowLabel =rootView.findViewById(R.id.lbl_slide_show);

		slideShowLayout.setOnClickListener ( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSlideShowRunning) {
					isSlideShowRunning = true;
					startSlideShow(v);
					slideShowLabel.setText("Stop");
					Log.e("Slide Show:","Slide Show Started!");

				} else {
					isSlideShowRunning = false;
					stopSlideShow(v);
					slideShowLabel.setText("Start");
					Log.e("Slide Show:","Slide Show Stopped!");

				}

			}
		});


		imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int pageIndex, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(final int position) {
				// Example: moving from page 2 to page 3 clears the flag on item 2, sets it on item
				// 3, rebuilds the strip and scrolls it to 3; the else branch has no old flag to
				// clear.
				if(selectedIndex != -1){
					pictures.get(selectedIndex).setSelected(false);
					selectedIndex = position;
					pictures.get(position).setSelected(true);
					indicatorRecycler.getAdapter().notifyDataSetChanged();
					indicatorRecycler.scrollToPosition(position);
				}
				else{
					selectedIndex = position;
					pictures.get(position).setSelected(true);
					indicatorRecycler.getAdapter().notifyDataSetChanged();
					indicatorRecycler.scrollToPosition(position);
				}
               // Keeps the slide-show counter on the page the user swiped to, so the next tick
               // continues from there.
               currentPosition= position;

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Returning false leaves the touch unconsumed, so the RecyclerView still scrolls normally.
		indicatorRecycler.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	@Override
	public void onItemSelected(final int position) {
		// Only the old flag is cleared here, unless the shown picture was tapped again; setCurrentItem
		// then fires the page listener, which sets the new flag and scrolls the strip.
		if(selectedIndex != -1 && selectedIndex != position){
			pictures.get(selectedIndex).setSelected(false);
			selectedIndex = position;
			indicatorRecycler.getAdapter().notifyDataSetChanged();
		}
		else{
			selectedIndex = position;
		}
		// Set before setCurrentItem so that a running slide show continues from the tapped
		// picture.
		currentPosition =position;
		imagePager.setCurrentItem(position);
	}


	/**
	 * Builds one inflated view per picture; each page is identified by its own view object, which
	 * isViewFromObject compares by identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent because the view is added to the container by hand below.
			View view = inflater.inflate(R.layout.picture_browser_pager, null);
			// Overwritten by every page built, so with offscreen pages it holds the last page
			// created, which need not be the visible one.
			currentImage = view.findViewById(R.id.image);
			// Example: position 4 gets the transition name "4picture".
			ViewCompat.setTransitionName(currentImage, String.valueOf(position)+"picture");
			ImageItem item = pictures.get(position);

			// fitCenter scales the whole picture to fit inside the view without cropping.
			Glide.with(context)
					.load(item.getPicturePath())
					.apply(new RequestOptions()
							.fitCenter())
					.into(currentImage);
			currentImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a picture shows or hides the thumbnail strip.
					if(indicatorRecycler.getVisibility() == View.GONE)
						indicatorRecycler.setVisibility(View.VISIBLE);
					else
						indicatorRecycler.setVisibility(View.GONE);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}


	/**
	 * The Timer runs on its own thread and must not touch views, so each tick posts slideRunnable
	 * to a Handler created here on the calling thread, which is the main thread when started from
	 * the button.
	 */
	private void startSlideShow(View view) {
  slideHandler = new Handler();

  slideRunnable = new Runnable() {
   @Override
   public void run() {
    // Wraps to the first picture; with 5 pictures, position 4 becomes 5, which equals the size, so
    // it resets to 0.
    if (++currentPosition == pictures.size()) {
     currentPosition = 0;
    }

    // The page listener writes the same value to currentPosition when the page changes.
    imagePager.setCurrentItem(currentPosition, true);

    Log.e("Current Image:","Image Position :"+ currentPosition);


   }
  };

  final long DELAY_MS = 1500; //delay in milliseconds before task to be executed
  final long PERIOD_MS = 1500; // time in milliseconds between successive task executions.

  // Every start makes a new Timer and Handler; the first step comes 1500 ms after start and then
  // every 1500 ms until stopSlideShow cancels it.
  slideTimer = new Timer(); // This will create a new Thread
  slideTimer.schedule(new TimerTask() {
   @Override
   public void run() {
    slideHandler.post(slideRunnable);
   }

  }, DELAY_MS, PERIOD_MS);

 }

	/**
	 * Removes any step already posted, then cancels and clears the timer; the timer part runs
	 * whether or not the handler check passed, and each step checks for null, so calling it when
	 * no show has started does nothing harmful.
	 */
	private void stopSlideShow(View view) {

		if(slideHandler!=null&&slideRunnable!=null)
			slideHandler.removeCallbacks(slideRunnable);
			if(slideTimer!=null) {
				slideTimer.cancel();
				slideTimer = null;
			}
			Log.e("Current Image Stop:","Image Position :"+ currentPosition);



	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The slide show's timer posts to these views, so it ends with them.
		isSlideShowRunning = false;
		// Works even when no show was ever started, because stopSlideShow checks each field for
		// null.
		stopSlideShow(rootView);
	}


}
