/*
 * Routes clicks on filter list items by the adapter's view type. The help type opens filter help,
 * view type 1 opens the sub category menu, and material types either apply the presenter's
 * selected filter or open the menu, depending on click length. Clicks are refused while the
 * fragment's filter panel animates. The listener reaches the fragment through the ItemCallbacks it
 * is built with.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;

class FilterItemClickListener extends MaterialBaseFragment.MaterialItemClickListener {
    final FilterSelectorFragment.ItemCallbacks itemCallbacks;

    FilterItemClickListener(FilterSelectorFragment.ItemCallbacks itemCallbacks) {
        // MaterialItemClickListener is an inner class of MaterialBaseFragment, so it needs an
        // enclosing instance; the qualified super call supplies itemCallbacks.fragment as that
        // instance.
        itemCallbacks.fragment.super();
        this.itemCallbacks = itemCallbacks;
    }

    @Override
    public void onItemClickHandled(@Nullable View view, int position, MaterialAdapter adapter, boolean long_click) {
        if (adapter != null) {
            // View type 4 opens the help and type 1 opens the sub category menu without its two
            // options. Types 3, 7 and 8 act on the selected entity only when it is offline or
            // downloaded (status 2).
            if (adapter.getItemViewType(position) == 4) {
                FilterSelectorFragment.showFilterHelp(itemCallbacks.fragment);
                return;
            }
            // Any view type other than 1, 3, 4, 7 and 8 falls through with no action.
            if (adapter.getItemViewType(position) != 1) {
                if (adapter.getItemViewType(position) == 3 || adapter.getItemViewType(position) == 8 || adapter.getItemViewType(position) == 7) {
                    // The cast assumes the selected material is a FilterEntity; a null selection
                    // reaches the final else and returns without action, and an online entity that
                    // is not in status 2 also does nothing.
                    FilterEntity entity = (FilterEntity) itemCallbacks.fragment.getPresenter().getSelectedMaterial();
                    // A long click applies the entity; a short click opens the sub category menu.
                    if (long_click && entity != null) {
                        if (!entity.isOnline() || entity.getDownloadStatus() == 2) {
                            itemCallbacks.fragment.applyFilterEntity(entity);
                            return;
                        }
                    } else if (!long_click && entity != null) {
                        if ((!entity.isOnline() || entity.getDownloadStatus() == 2) && FilterSelectorFragment.getSubCategoryMenu(itemCallbacks.fragment) != null) {
                            FilterSelectorFragment.getSubCategoryMenu(itemCallbacks.fragment).show();
                            return;
                        }
                    } else {
                        return;
                    }
                }
            } else if (FilterSelectorFragment.getSubCategoryMenu(itemCallbacks.fragment) != null) {
                FilterSelectorFragment.getSubCategoryMenu(itemCallbacks.fragment).show(false, false);
            }
        }
    }

    @Override
    public boolean shouldHandleClick(View view) {
        // Clicks are ignored while the filter panel animates.
        if (FilterSelectorFragment.getFilterPanel(itemCallbacks.fragment) != null && FilterSelectorFragment.getFilterPanel(itemCallbacks.fragment).isAnimating()) {
            return false;
        }
        return true;
    }
}
