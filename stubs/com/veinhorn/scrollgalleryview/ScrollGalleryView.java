// Stand-in for the veinhorn scroll gallery library (no registry here serves it): a ViewPager with one page
// per media item (filled by its loader's loadMedia, pinch or double-tap zoom when enabled) above a strip of
// thumbnails (filled by loadThumbnail) that follows the shown page and opens a page when tapped. The pages
// are plain views, so the fragment manager handed in is only kept.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {

    private static final float MAX_ZOOM = 4f;

    private final List<MediaInfo> media = new ArrayList<>();
    private final ViewPager viewPager;
    private final HorizontalScrollView thumbnailScroll;
    private final LinearLayout thumbnails;
    private final PagerAdapter pagerAdapter = new MediaPagerAdapter();
    private final MediaLoader.SuccessCallback loaded = new MediaLoader.SuccessCallback() {
        @Override
        public void onSuccess() {
            // Pages and thumbnails show their image view at once; nothing waits for the load.
        }
    };
    private FragmentManager fragmentManager;
    private int thumbnailSize;
    private boolean zoom;

    public ScrollGalleryView(Context context) {
        this(context, null);
    }

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        thumbnailSize = Math.round(80 * context.getResources().getDisplayMetrics().density);

        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelectedThumbnail();
                resetZoom();
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        thumbnailScroll = new HorizontalScrollView(context);
        thumbnailScroll.setHorizontalScrollBarEnabled(false);
        thumbnails = new LinearLayout(context);
        thumbnails.setOrientation(HORIZONTAL);
        thumbnailScroll.addView(thumbnails, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(thumbnailScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ScrollGalleryView setThumbnailSize(int size) {
        thumbnailSize = size;
        for (int i = 0; i < thumbnails.getChildCount(); i++) {
            thumbnails.getChildAt(i).setLayoutParams(thumbnailParams());
        }
        return this;
    }

    public ScrollGalleryView setZoom(boolean zoom) {
        this.zoom = zoom;
        return this;
    }

    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public ScrollGalleryView addMedia(List<MediaInfo> infos) {
        for (MediaInfo info : infos) {
            final int position = media.size();
            media.add(info);
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            thumbnails.addView(thumbnail, thumbnailParams());
            info.getLoader().loadThumbnail(getContext(), thumbnail, loaded);
        }
        pagerAdapter.notifyDataSetChanged();
        showSelectedThumbnail();
        return this;
    }

    public ScrollGalleryView setCurrentItem(int position) {
        viewPager.setCurrentItem(position, false);
        showSelectedThumbnail();
        return this;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    private LinearLayout.LayoutParams thumbnailParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
        int margin = Math.round(2 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    /** The shown page's thumbnail is opaque and scrolled into the middle of the strip. */
    private void showSelectedThumbnail() {
        final int selected = viewPager.getCurrentItem();
        for (int i = 0; i < thumbnails.getChildCount(); i++) {
            thumbnails.getChildAt(i).setAlpha(i == selected ? 1f : 0.5f);
        }
        thumbnailScroll.post(new Runnable() {
            @Override
            public void run() {
                if (selected < thumbnails.getChildCount()) {
                    View thumbnail = thumbnails.getChildAt(selected);
                    thumbnailScroll.smoothScrollTo(thumbnail.getLeft() - (thumbnailScroll.getWidth() - thumbnail.getWidth()) / 2, 0);
                }
            }
        });
    }

    private void resetZoom() {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setTranslationX(0f);
            page.setTranslationY(0f);
        }
    }

    private class MediaPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = new ImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (zoom) {
                page.setOnTouchListener(new ZoomTouchListener(page));
            }
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            media.get(position).getLoader().loadMedia(container.getContext(), page, loaded);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** Pinch to zoom a page (1x to 4x), drag to move a zoomed page, double tap to zoom in or back out. */
    private static class ZoomTouchListener implements OnTouchListener {
        private final View page;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        ZoomTouchListener(final View page) {
            this.page = page;
            scaleDetector = new ScaleGestureDetector(page.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    setScale(page.getScaleX() * detector.getScaleFactor());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(page.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    setScale(page.getScaleX() > 1f ? 1f : 2f);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (page.getScaleX() <= 1f) {
                        return false;
                    }
                    moveBy(-distanceX, -distanceY);
                    return true;
                }
            });
        }

        private void setScale(float scale) {
            scale = Math.max(1f, Math.min(MAX_ZOOM, scale));
            page.setScaleX(scale);
            page.setScaleY(scale);
            moveBy(0, 0);
        }

        /** Moves the zoomed page, never past its edges. */
        private void moveBy(float dx, float dy) {
            float scale = page.getScaleX();
            float maxX = (scale - 1f) * page.getWidth() / 2f;
            float maxY = (scale - 1f) * page.getHeight() / 2f;
            page.setTranslationX(Math.max(-maxX, Math.min(maxX, page.getTranslationX() + dx)));
            page.setTranslationY(Math.max(-maxY, Math.min(maxY, page.getTranslationY() + dy)));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // A zoomed page keeps the touches, so the pager does not turn the page while moving it.
            v.getParent().requestDisallowInterceptTouchEvent(page.getScaleX() > 1f || event.getPointerCount() > 1);
            return true;
        }
    }
}
