/*
 * Shows a paged quick tour of twelve illustrations, each titled in a TitlePageIndicator and, on
 * every page but the first, overlaid with captions. The pager gets its ImageAdapter only after the
 * first global layout, because instantiateItem reads the pager's height to size the image. Caption
 * positions are written in the pixels of a 342 by 455 source image and scaled by
 * getPositionedTextView to the displayed size, using the imgWidth and imgHeight fields that
 * instantiateItem sets just before it adds the captions.
 */
package com.lorvaro.android.zenio.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.util.AnalyticsUtils;

public class QuicktourFragment extends SherlockFragment {
  
  LinearLayout mLayout;
  ViewPager    mPager;
  PageIndicator mIndicator;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    AnalyticsUtils.getInstance(getActivity()).trackPageView("/Quicktour");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle iSavedInstanceState) {
    // Inflated without a parent; the pager and its title indicator both come from this layout.
    mLayout = (LinearLayout) inflater.inflate(R.layout.fragment_filter, null);
    mPager = (ViewPager)mLayout.findViewById(R.id.pager);
    ViewTreeObserver vto = mPager.getViewTreeObserver();
    // the adapter needs the pager's laid-out height to place the captions
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

          @SuppressWarnings("deprecation")
          @Override
          public void onGlobalLayout() {

              // Removed first so the adapter and indicator are set up once, not on every later
              // layout pass.
              mPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              mPager.setAdapter(new ImageAdapter(getActivity()));
              TitlePageIndicator tpi = (TitlePageIndicator) mLayout.findViewById(R.id.indicator);
              tpi.setViewPager(mPager);
              // Unselected titles are dark gray, the selected one black.
              tpi.setTextColor(0xFF333333);
              tpi.setSelectedColor(Color.BLACK);
          }
      });

    return mLayout;
  }
  
  /**
   * Builds each page on demand as a FrameLayout holding a fitted image plus positioned captions;
   * that FrameLayout serves as both the page view and its key object.
   */
  public class ImageAdapter extends PagerAdapter implements TitleProvider {
      /**
       * Displayed image size in pixels, recomputed in instantiateItem for each page from the
       * container height and read by getPositionedTextView.
       */
      private int imgHeight = 0;
      private int imgWidth = 0;
      
      /**
       * Size of the source images in pixels, the frame in which caption coordinates are written.
       */
      private final int IMAGE_W = 342;
      private final int IMAGE_H = 455;
    
      // references to our images
      private final Integer[] mImageIds = {                                                 
          R.drawable.quicktour_light_00,
          R.drawable.quicktour_light_01,
          R.drawable.quicktour_light_02,
          R.drawable.quicktour_light_03,
          R.drawable.quicktour_light_04,
          R.drawable.quicktour_light_05,
          R.drawable.quicktour_light_06,
          R.drawable.quicktour_light_07,
          R.drawable.quicktour_light_08,
          R.drawable.quicktour_light_09,
          R.drawable.quicktour_light_10,
          R.drawable.quicktour_light_11,
      };
      
      /**
       * Indexed in step with mImageIds; both arrays hold twelve entries.
       */
      private final String[] mTitles = {
          "Enclosure",
          "Contents",
          "Attach sensor",
          "Attach Zenio",
          "Check alignment",
          "Switching on",
          "Ready",
          "Switch off",
          "Charge",
          "Change adhesive",
          "Attach adhesive",
          "Protect adhesive"};
      
      private Context mContext;

      public ImageAdapter(Context context) {
          mContext = context;
      }
  
      /* (non-Javadoc)
       * @see com.viewpagerindicator.TitleProvider#getTitle(int)
       */
      @Override
      public String getTitle(int position) {
        // The modulo keeps any position inside the title array, for example 13 maps to 1,
        // "Contents".
        return mTitles[position % mTitles.length];
      }
  
      @Override
      public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the match.
        return view == object;
     }
  
      @Override
      public int getCount() {
        // The page count follows the image array, not the titles.
        return mImageIds.length;
     }

      /* (non-Javadoc)
       * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
       */
      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
          // The cast matches the FrameLayout that instantiateItem returned for this page.
          container.removeView((FrameLayout) object); 
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
          FrameLayout fl = new FrameLayout(mContext);
          ImageView imageView = new ImageView(mContext);
          imageView.setImageResource(mImageIds[position]);
          imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
          fl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          imageView.setAdjustViewBounds(true);
          fl.addView(imageView);

          // displayed image size, derived from the pager height
          imgHeight = container.getHeight();
          // Width follows from height at about 3:4, close to the 342:455 source; for example a
          // pager 910 px tall gives a width of 682.
          imgWidth = (int) (imgHeight / 1.3333);
          
          // Position 0 falls to the default and gets no caption; page 1 gets four.
          switch(position) {
        case 1:
            // On that 682 by 910 area, (-71, 110) becomes a left margin of -141 and a top margin
            // of 220, so the caption sits 141 px left of centre and 220 px down.
            fl.addView(getPositionedTextView(-71, 110, "ZENIO device"));
            fl.addView(getPositionedTextView(79, 70, "Adhesive\ntapes"));
            
            fl.addView(getPositionedTextView(-71, 320, "Impact position\nsensor and\nprotective plate"));
            fl.addView(getPositionedTextView(99, 300, "Charging\ncable"));
                          
            break;
            
        case 2:
          fl.addView(getPositionedTextView(0, 320, Gravity.TOP | Gravity.CENTER_HORIZONTAL, "Fix sensor\ncentrally on club\nface"));
          
          break;
          
        case 3:
          fl.addView(getPositionedTextView(-71, 100, "Clip ZENIO to\nshaft"));
          
          break;
          
        case 4:
          fl.addView(getPositionedTextView(-71, 100, "Align ZENIO\nin\nheel-toe direction"));
          
          break;
          
            case 5:
                fl.addView(getPositionedTextView(-71, 100, "Press finger\non left side\nof sensor for\n2 seconds to\nswitch on\ndevice"));
                break;
    
            case 6:
                fl.addView(getPositionedTextView(-71, 140, "ZENIO is ready"));
                break;
    
            case 7:
                fl.addView(getPositionedTextView(-71, 100, "Press finger\non right side\nof sensor for\n2 seconds to\nswitch off\ndevice"));
                break;
            
            case 8:
                fl.addView(getPositionedTextView(0, 360, Gravity.TOP | Gravity.CENTER_HORIZONTAL, "Charge ZENIO with\nyour computer or any USB\n power supply"));
                break;
                
            case 9:
                fl.addView(getPositionedTextView(0, 360, Gravity.TOP | Gravity.CENTER_HORIZONTAL, "Change adhesive\nif it becomes\ninsufficient"));
                break;
                
            case 10:
                fl.addView(getPositionedTextView(0, 370, Gravity.TOP | Gravity.CENTER_HORIZONTAL, "Attach new adhesive"));
                break;
                
            case 11:
                fl.addView(getPositionedTextView(0, 340, Gravity.TOP | Gravity.CENTER_HORIZONTAL, "Attach protective\nplate to adhesive\non flipside of\nsensor"));
                break;
            
            default:
                break;
            }  

          // instantiateItem must add the page to the container itself; destroyItem removes the
          // same view.
          container.addView(fl);

          return fl;
     }
      
      /**
       * Shortcut for captions centred horizontally and aligned to the top.
       */
      private TextView getPositionedTextView(int x, int y, String text) {
      return getPositionedTextView(x, y, Gravity.TOP | Gravity.CENTER_HORIZONTAL, text);
      }
      
      // x and y are given in original image pixels and scaled to the displayed image size
      private TextView getPositionedTextView(int x, int y,int gravity, String text) {
        TextView textView = new TextView(mContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        // With CENTER_HORIZONTAL gravity the left margin offsets the caption from the horizontal
        // centre, so a negative x moves it left, while the top margin measures down from the top.
        // Dividing by a double keeps the fraction until the final cast, which truncates toward
        // zero.
        lp.setMargins((int) (imgWidth * x/(double)IMAGE_W), (int) (imgHeight * y/(double)IMAGE_H), 0, 0);
        lp.gravity = gravity; 
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // A white shadow of radius 4, offset 1 px right and down, draws a light halo around the
        // bold 16 sp text over the image.
        textView.setShadowLayer(4, 1, 1, Color.WHITE);
        textView.setLayoutParams(lp);
          
        return textView;
    }
  }
}
