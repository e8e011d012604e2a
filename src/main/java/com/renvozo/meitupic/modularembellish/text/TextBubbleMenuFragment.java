/*
 * newInstance builds the menu with arguments that turn the subcategory list off, and onCreateView
 * supplies a horizontal RecyclerView that the view model holds. MenuController serves as the
 * presenter and TextMaterialAdapter draws each item. Both an item click and the checker's
 * isDownloaded lead to applyMaterial, which hands a ready TextEntity to the host's MenuCallback or
 * otherwise shows the prompt. onAttach sets the callback and hooks the host's add button to
 * showRecentWatermarks, and hideEditor closes what that opened. onDetach clears the callback, so a
 * detached menu applies nothing.
 */
package com.renvozo.meitupic.modularembellish.text;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.CategoryListAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialListAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.CategoryAdapter;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;
import com.renvozo.meitupic.modularembellish.R;

import java.util.List;

/**
 * Bubble / watermark menu of the text editor: one row of the text materials of the category the
 * editor's tab shows. A chosen material is handed to the editor, and the material on the picture
 * stays highlighted. For watermarks, the editor's "recent" button opens the recently used ones.
 */
public class TextBubbleMenuFragment extends MaterialBaseFragment {

    /** The editor that takes the chosen text material. */
    public interface MenuCallback {
        void onTextEntitySelected(Fragment fragment, TextEntity entity);

        void onFontPanelToggled(boolean show);

        void hideColorBar();

        void onMoreMaterialsRequested();
    }

    /** Shows or hides the editor's "recent" button. */
    public interface MenuListener {
        void setTabSelected(int visibility);
    }

    /** Where the recent watermarks open, and the button that opens them. */
    public interface ContainerProvider {
        int getContainerId();

        void setAddClickListener(View.OnClickListener listener);
    }

    /**
     * Gives showRecentWatermarks and hideEditor one tag to look up, so repeated clicks reuse a
     * single recent-watermarks fragment instead of adding another.
     */
    private static final String TAG_RECENT = "fragment_tag_recent_water_mark";

    /**
     * Public so the host can call setStatePrompt; the prompt it sets is what applyMaterial uses to
     * report a material that is not ready.
     */
    public final MenuHelper menuHelper = new MenuHelper();

    /**
     * Set only when the host context implements MenuCallback and cleared in onDetach. While it is
     * null, applyMaterial returns false without doing anything.
     */
    private MenuCallback callback;

    public class MenuHelper {
        /** Messages of the menu, such as a material that is not downloaded, go to the editor's prompt. */
        public void setStatePrompt(AnimatedTextTip statePrompt) {
            viewModel.messageView = statePrompt;
        }
    }

    /** Selection of the menu's row, with the clearing the editor asks for when no text is selected. */
    public class MenuController extends MaterialSelector {
        MenuController() {
            super(TextBubbleMenuFragment.this);
        }

        @Override
        public long findSubCategoryIdOf(long subCategoryId) {
            return -1;
        }

        @Override
        public long getDefaultSubCategoryId() {
            // The default comes from the watermark category whatever arguments the fragment was
            // created with.
            return Category.WORD_WATER_MARK.getDefaultSubCategoryId();
        }

        /**
         * Only the row's highlight is cleared; the editor and the picture are untouched. Before
         * the adapter exists, the call does nothing.
         */
        public void resetMenu() {
            if (viewModel.materialAdapter != null) {
                viewModel.materialAdapter.clearSelection();
            }
        }
    }

    /**
     * For example, newInstance(5, 12, true) stores sub module 5, initial subcategory 12 and auto
     * apply under the base fragment's keys, and always sets the subcategory list UI flag to false.
     */
    public static TextBubbleMenuFragment newInstance(long subModuleId, long subCategoryId, boolean autoApply) {
        Bundle args = new Bundle();
        args.putLong("long_arg_key_involved_sub_module", subModuleId);
        args.putLong("arg_key_initial_selected_subcategory_id", subCategoryId);
        args.putBoolean("boolean_arg_key_auto_apply", autoApply);
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        TextBubbleMenuFragment fragment = new TextBubbleMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MenuController getMenuController() {
        // The cast relies on createPresenter, which always returns a MenuController.
        return (MenuController) getPresenter();
    }

    /** Highlights the entity's material in the row; false when the row does not hold it. */
    public boolean addTextEntity(TextEntity entity) {
        MaterialAdapter adapter = viewModel.materialAdapter;
        if (entity == null || adapter == null) {
            return false;
        }
        // The returned index counts only materials, while adapter positions also count the header
        // items.
        int index = MaterialListAdapter.findMaterialIndex(adapter.getMaterials(), entity.getMaterialId(), true);
        // For example, with one header a material at index 3 is selected at adapter position 4. A
        // negative index returns false before any selection is made.
        return index >= 0 && adapter.selectPosition(index + adapter.getHeaderCount(), true);
    }

    public TextEntity findTextEntityById(long materialId) {
        return (TextEntity) getPresenter().findMaterialById(materialId);
    }

    public void refreshMenu() {
        getPresenter().notifyAdaptersChanged();
    }

    /** Redraws the row, whose items lead on to the materials (text/RefreshRunnable posts it). */
    void refreshGotoItem() {
        refreshMenu();
    }

    /** Closes the recent watermarks when they are open. */
    public void hideEditor() {
        // Without a fragment manager, as when the fragment is detached, nothing is looked up and
        // nothing changes.
        Fragment recent = getFragmentManager() == null ? null : getFragmentManager().findFragmentByTag(TAG_RECENT);
        if (recent != null && !recent.isHidden()) {
            // commitAllowingStateLoss lets the hide go through even after the activity saved its
            // state, where a plain commit would throw.
            getFragmentManager().beginTransaction().hide(recent).commitAllowingStateLoss();
            // The recent button is shown again only when the recent watermarks were actually open.
            if (getActivity() instanceof MenuListener) {
                ((MenuListener) getActivity()).setTabSelected(View.VISIBLE);
            }
        }
    }

    /** Opens the recent watermarks, built from this menu's watermark materials, in the editor's container. */
    private void showRecentWatermarks(int containerId) {
        // The categories map is keyed by category id. If the watermark category has not been
        // loaded, the click opens nothing.
        CategoryListAdapter watermarks = viewModel.categories.get(Category.WORD_WATER_MARK.getCategoryId());
        if (watermarks == null || getFragmentManager() == null) {
            return;
        }
        RecentWatermarkFragment recent = (RecentWatermarkFragment) getFragmentManager().findFragmentByTag(TAG_RECENT);
        if (recent == null) {
            recent = new RecentWatermarkFragment();
            // The entities are rebuilt from the current subcategories on both the add path and the
            // reuse path, so a reopened list reflects the latest watermarks.
            recent.setRecentEntities(RecentStickerManager.buildRecentTextEntities(watermarks.getSubCategories()));
            getFragmentManager().beginTransaction().add(containerId, recent, TAG_RECENT).commitAllowingStateLoss();
        } else {
            recent.setRecentEntities(RecentStickerManager.buildRecentTextEntities(watermarks.getSubCategories()));
            getFragmentManager().beginTransaction().show(recent).commitAllowingStateLoss();
        }
        // The button is hidden while the recent list is open; hideEditor makes it visible again.
        if (getActivity() instanceof MenuListener) {
            ((MenuListener) getActivity()).setTabSelected(View.INVISIBLE);
        }
    }

    /** Hands a ready material to the editor; one still online only shows the prompt. */
    private boolean applyMaterial(MaterialEntity material) {
        if (!(material instanceof TextEntity) || callback == null) {
            return false;
        }
        // This is the same test that isReady uses, negated, so the checker and this method agree
        // on readiness. For example, an online material with status 1 shows the prompt and returns
        // false.
        if (material.isOnline() && material.getDownloadStatus() != 2) {
            if (viewModel.messageView != null) {
                viewModel.messageView.showText(R.string.material_online_missed);
            }
            return false;
        }
        TextEntity entity = (TextEntity) material;
        // The entity is prepared before the callbacks run, so the editor never receives it in an
        // unprepared state.
        entity.initExtraFieldsIfNeed();
        entity.resetUserOptTempParams();
        // The color bar is hidden before the selection reaches the editor.
        callback.hideColorBar();
        callback.onTextEntitySelected(this, entity);
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MenuCallback) {
            callback = (MenuCallback) context;
        }
        if (context instanceof ContainerProvider) {
            final ContainerProvider provider = (ContainerProvider) context;
            // The listener captures the provider and reads its container id at click time.
            provider.setAddClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRecentWatermarks(provider.getContainerId());
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, applyMaterial returns false, so a click on a detached menu cannot reach the
        // old host.
        callback = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.meitu_text__fragment_bubble_menu, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The row is kept in the view model; this fragment never sets an adapter on it directly.
        viewModel.materialRecyclerView = list;
        return list;
    }

    @NonNull
    @Override
    public MaterialChecker createMaterialDelegate() {
        return new DefaultMaterialChecker() {
            @Override
            public boolean isReady(MaterialEntity material) {
                // A local material is always ready. An online one is ready only when its download
                // status equals 2.
                return !material.isOnline() || material.getDownloadStatus() == 2;
            }

            @Override
            public boolean isDownloaded(MaterialEntity material) {
                // Asking whether a material is downloaded also applies it. The answer is whether
                // applyMaterial accepted it.
                return applyMaterial(material);
            }
        };
    }

    @NonNull
    @Override
    public MaterialSelector createPresenter() {
        return new MenuController();
    }

    @Nullable
    @Override
    public BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> items, int category) {
        // Category lists use the shared default CategoryAdapter.
        return new CategoryAdapter(items, category);
    }

    @NonNull
    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subCategory, int selectedPosition) {
        return new TextMaterialAdapter(subCategory, selectedPosition);
    }

    private class TextMaterialAdapter extends MaterialAdapter<ItemViewHolder> {
        private final View.OnClickListener itemClickListener = new MaterialItemClickListener() {
            @Override
            public void onItemClickHandled(View view, int position, MaterialAdapter adapter, boolean selected) {
                // Applies the material that the presenter reports as selected after the click, not
                // one read from the clicked position.
                applyMaterial(getPresenter().getSelectedMaterial());
            }

            @Override
            public boolean shouldHandleClick(View view) {
                // Every click on an item is handled, with no filtering by view.
                return true;
            }
        };

        TextMaterialAdapter(SubCategoryEntity subCategory, int selectedPosition) {
            super(subCategory, selectedPosition);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_stickers__material_item, parent, false);
            return new ItemViewHolder(view, itemClickListener);
        }

        @Override
        public void onBindItem(ItemViewHolder holder, int position) {
            super.onBindItem(holder, position);
            // Adapter positions include the headers. For example, position 2 with one header binds
            // material 1.
            MaterialEntity material = getMaterials().get(position - getHeaderCount());
            // This is read after super.onBindItem, so the marker follows the selection state as it
            // stands at bind time.
            holder.itemView.findViewById(R.id.view_selected)
                    .setVisibility(holder.itemView.isSelected() ? View.VISIBLE : View.INVISIBLE);
            String thumbnail = material.isOnline() ? material.getPreviewUrl() : "file:///android_asset/" + material.getThumbnailPath();
            if (!TextUtils.isEmpty(thumbnail)) {
                // A load that fails shows the default embellish thumbnail.
                GlideHelper.withRetriever(getContext()).load(thumbnail)
                        .apply(new RequestOptions().error(R.drawable.meitu_embellish__default_thumb))
                        .into((ImageView) holder.itemView.findViewById(R.id.bubble_thumbnail_image));
            }
        }
    }
}
