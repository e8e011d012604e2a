/*
 * Reports whether a scrolling view is at its top and passes a fling to it. The view comes from a
 * ScrollableViewProvider that must be set with setScrollableViewProvider. Each method picks its
 * handling by the view's type. With no provider, or a null view, isAtTop returns true and a fling
 * does nothing. An unsupported type makes isAtTop throw, but flingScrollableView ignores it.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.viewpager;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollableViewHelper {
	public interface ScrollableViewProvider{
		public View getScrollableView();
	}

	private ScrollableViewProvider provider;

	/**
	 * Only a LinearLayoutManager, or one of its subclasses, is checked. Any other layout manager
	 * reports false. A list with no children counts as at the top.
	 */
	private static boolean isRecyclerViewAtTop(RecyclerView view) {
		if (view != null) {
			RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
				View firstChild = view.getChildAt(0);
				if (firstChild == null) {
					return true;
				}

				if (firstVisiblePosition == 0 && firstChild.getTop() == 0) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isWebViewAtTop(WebView view) {
		if (view != null) {
			if(view.getScrollY() <=0){
				return true;
			}
		}
		return false;
	}

	private static boolean isAdapterViewAtTop(AdapterView view) {
		if (view != null) {
			int firstVisiblePosition = view.getFirstVisiblePosition();

			View firstChild = view.getChildAt(0);
			if (firstChild == null) {
				return true;
			}

			if (firstVisiblePosition == 0 && firstChild.getTop() == 0) {
				return true;
			}
		}
		return false;
	}

	private static boolean isScrollViewAtTop(ScrollView view) {
		if (view != null) {
			if(view.getScrollY() <=0){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the provider's view, or null when no provider is set.
	 */
	private View findScrollableView(){
		if(provider == null){
			return null;
		}
		View view = provider.getScrollableView();
        if(view == null){
            return null;
        }
        else{
			return view;
		}
	}

	@SuppressLint("NewApi")
	public void flingScrollableView(int initialVelocity,int dx, int dy) {
		View view = findScrollableView();
		if (view instanceof android.widget.AbsListView) {
			// AbsListView.fling needs Lollipop, so older versions call smoothScrollBy with dx and
			// dy. The RecyclerView and WebView branches fling vertically only.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				((AbsListView) view).smoothScrollBy(dx,dy);
			}else{
				((AbsListView) view).fling(initialVelocity);
			}
		} else if (view instanceof ScrollView) {
			((ScrollView) view).fling(initialVelocity);
		} else if (view instanceof RecyclerView) {
			(( RecyclerView) view).fling(0,initialVelocity);
		}else if (view instanceof WebView) {
			((WebView) view).flingScroll(0,initialVelocity);
		}
	}


	public void setScrollableViewProvider(ScrollableViewProvider provider){
		this.provider = provider;
	}

	/**
	 * AdapterView is checked first, which covers list views before the ScrollView, RecyclerView
	 * and WebView checks.
	 */
	public boolean isAtTop() {
		View view = findScrollableView();
        if(view == null){
			return true;
		}		
        else if(view instanceof android.widget.AdapterView){
            return isAdapterViewAtTop((AdapterView)view);
        }else if(view instanceof ScrollView){
            return isScrollViewAtTop((ScrollView)view);
        }else if(view instanceof RecyclerView){
			return isRecyclerViewAtTop((RecyclerView)view);
        }else if(view instanceof WebView){
			return isWebViewAtTop((WebView)view);
        }else{
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
    }
	
}
