package com.renvozo.library.uxkit.util.ui;

import android.support.annotation.CallSuper;
import android.util.SparseArray;
import android.view.View;

public class SubViewContainer {

	protected SparseArray<View> mLayoutIdToRootViewIndex = new SparseArray<View>();
	protected SparseArray<View> mIdToSubViewIndex = new SparseArray<View>();
	protected String ownerTag;

	public SubViewContainer(){

	}

	public SubViewContainer(String ownerTag){
		this.ownerTag = ownerTag;
	}

	public void clearViewRef(){
		this.mLayoutIdToRootViewIndex.clear();
		this.mIdToSubViewIndex.clear();
	}

	/**
	 * <strong>Watch out!</strong> {@code id} may be used multi-times, if used in different layout.<br/>
	 * Make sure your choice is correct, do the ID-conflict-check preemptively.
	 *
	 * @param id
	 * 		target view id
	 *
	 * @return target view if found, searched in the cached views first and then in the wrapped root views.
	 */
	public final View findViewById(int id) {
		// Cached views are checked first. Otherwise root views are searched in ascending id order,
		// and the first hit is cached under id. Null if no root has it.
		View view = mIdToSubViewIndex.get(id);
		if (view != null) {
			return view;
		}
		for (int i = 0; i < mLayoutIdToRootViewIndex.size(); i++) {
			View strideRoot = mLayoutIdToRootViewIndex.valueAt(i);
			if (strideRoot != null) {
				view = strideRoot.findViewById(id);
			}
			if (view != null) {
				mIdToSubViewIndex.put(id, view);
				return view;
			}
		}
		return view;
	}

	/**
	 * set up all UI from another {@link com.renvozo.library.uxkit.util.ui.SubViewContainer}
	 *
	 * @param other
	 * 		another {@link com.renvozo.library.uxkit.util.ui.SubViewContainer}
	 *
	 * @return self
	 */
	public SubViewContainer setUi(SubViewContainer other) {
		if (other == null) {
			return this;
		}
		// Shallow copies: views are shared, but later wraps on either container do not change the
		// other's index.
		this.mLayoutIdToRootViewIndex = other.mLayoutIdToRootViewIndex.clone();
		this.mIdToSubViewIndex = other.mIdToSubViewIndex.clone();
		return this;
	}

	/**
	 * {@code view} will be treated as sub view (not as root view)
	 *
	 * @param res
	 * 		a unique resource identifier
	 * @param view
	 * 		by {@code id} target view
	 *
	 * @return self
	 */
	final public SubViewContainer wrapUi(int res, View view) {
		return wrapUi(res, view, false);
	}

	/**
	 * Wraps the view as sub view; if {@code isLayout} is set it is also used as root view
	 * for {@link #findViewById(int)}. Negative ids or a null view are ignored.
	 *
	 * @param id
	 * 		a unique resource identifier, must not be negative
	 *
	 * @param view
	 * 		by {@code id} target view
	 *
	 * @param	isLayout
	 * 		whether this view will be treated as layout
	 *
	 * @return self
	 */
	@CallSuper
	public SubViewContainer wrapUi(int id, View view, boolean isLayout) {
		// A negative id or a null view is silently ignored. That is how a null view passed through
		// wrapUi(View, boolean) ends up as a no-op.
		if (id >= 0 && view != null) {
			mIdToSubViewIndex.put(id, view);
			if(isLayout) {
				mLayoutIdToRootViewIndex.put(id, view);
			}
		}
		return this;
	}
	/**
	 * treat given param view as subView
	 *
	 * @param view
	 * 		must have an {@code id} other than -1
	 *
	 * @return self
	 */
	final public SubViewContainer wrapUi(View view) {
		return wrapUi(view, false);
	}
	/**
	 * {@code isLayout} whether this view will be treated as layout
	 *
	 * @param view
	 * 		must have an {@code id} other than -1
	 * @param isLayout
	 * 		whether this view will be treated as layout
	 *
	 * @return self
	 */
	final public SubViewContainer wrapUi(View view, boolean isLayout) {
		// -1 is View.NO_ID. A view without an id could not be found by id later, so it is rejected
		// here.
		if(view != null && view.getId() == -1){
			throw new RuntimeException("You are trying to wrap a view without view id! It can't be approached later.");
		}
		return wrapUi(view == null ? -1
				: view.getId(), view, isLayout);
	}


	/**
	 * Wraps as a sub view only when dependency is true; otherwise this is a no-op.
	 */
	public final SubViewContainer wrapUi(boolean dependency, View view) {
		return dependency ? wrapUi(view) : this;
	}


}
