/*
 * Shows a horizontal strip of video thumbnails beneath a VideoSeekView that selects a time range,
 * and keeps the two in step. newInstance stores the path and duration as arguments, and
 * onCreateView reads them back to size the strip before initViews wires the views. Scrolling the
 * list pushes offsets and bounds into the seek view through scrollListener. Handle callbacks in
 * turn scroll the list, move the time bubble and forward seek start, position, range and end to
 * the controller of the parent fragment. duration, segmentCount, secondsPerSegment and the
 * selected range are shared by the adapter, both listeners and onSeekEnd.
 */
package com.renvozo.app.mediaImport;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.mediaImport.constants.VideoEditConstants;
import com.renvozo.app.mediaImport.controller.VideoEditController;
import com.renvozo.app.mediaImport.util.ThumbnailLoader;
import com.renvozo.app.mediaImport.widget.VideoSeekView;
import com.renvozo.library.uxkit.widget.date.TimeFormatter;
import com.renvozo.library.util.display.DensityUtils;

public class VideoSeekFragment extends Fragment {

    private RecyclerView recyclerView;

    private VideoSeekView seekView;

    private PreviewAdapter adapter;

    private TextView currentTimeView;

    private TextView durationView;

    /**
     * Video length in milliseconds, read from the arguments; it caps selectedEnd and sizes the
     * partial last thumbnail.
     */
    private long duration = 0;

    /**
     * Number of thumbnail cells; the adapter adds one transparent spacer on each side, so it shows
     * segmentCount + 2 items.
     */
    private int segmentCount = 0;

    private String videoPath = "";

    private int thumbnailWidth = VideoEditConstants.THUMBNAIL_WIDTH;

    private float secondsPerSegment;

    /**
     * Last range reported by the seek view, held within 0 and duration; selectedEnd stays 0 until
     * the first onRangeChanged, and onSeekEnd relies on that to skip setRange.
     */
    private long selectedStart = 0;

    private long selectedEnd = 0;

    /**
     * The argument keys must match the ones onCreateView reads, since the fragment has no other
     * way to receive its path and duration.
     */
    public static VideoSeekFragment newInstance(String path, long duration) {
        VideoSeekFragment fragment = new VideoSeekFragment();
        Bundle args = new Bundle();
        args.putString("VIDEO_PATH", path);
        args.putLong("VIDEO_DURATION", duration);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Places the time bubble over the left handle, with radius as half of 74dp. If the handle's
     * left edge minus half a handle width is within radius, a centred bubble would run past the
     * left side, so the left-pointing background is used with a 15dp inset. For example, with
     * radius 74px and that distance 50, 50 <= 74 picks the left variant.
     */
    private void updateTimeLabel(long selectedStart) {
        String startText = TimeFormatter.formatTime(selectedStart);
        currentTimeView.setText(startText);

        int radius = DensityUtils.dip2px(74.0F) / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentTimeView.getLayoutParams();
        if (seekView.getCurrentLeft() - VideoEditConstants.HANDLE_WIDTH / 2 <= radius) {
            currentTimeView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__icon_video_import_left);
            layoutParams.leftMargin = seekView.getCurrentLeft() - DensityUtils.dip2px(15.0F);
        } else {
            currentTimeView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__icon_video_import_middle);
            layoutParams.leftMargin = seekView.getCurrentLeft() - radius;
        }
        // The margin is changed on the existing params object, so a layout pass is needed for it
        // to take effect.
        currentTimeView.requestLayout();
    }

    private void initViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(CameraResources.IdIds.rv_video_preview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new PreviewAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);

        seekView = (VideoSeekView) view.findViewById(CameraResources.IdIds.vsv_seekbar);
        // Position 0 is a spacer of EDGE_ITEM_WIDTH, so offsetting it by the value setDurationMs
        // returns minus that width puts the first thumbnail's left edge exactly at that value.
        linearLayoutManager.scrollToPositionWithOffset(0, seekView.setDurationMs(duration) - VideoEditConstants.EDGE_ITEM_WIDTH);
        getCallback().setSeekView(seekView);
        seekView.setVideoSeekListener(new VideoSeekView.VideoSeekListener() {
            @Override
            public void onSeekStart() {
                currentTimeView.setVisibility(View.VISIBLE);
                getCallback().onSeekStart();
            }

            @Override
            public void onScrollOffset(float offsetX) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Turns a handle drag into a list scroll, shortened so the handle stops on the
                // first or last thumbnail edge instead of passing it.
                float suggestOffsetX = offsetX;

                if (seekView.getAction() == VideoSeekView.Action.SEEKING_LEFT) {
                    View targetView = layoutManager.findViewByPosition(1);
                    // For example, with thumbnail 1 at left 40, handle at 50 and offsetX -20, 50 -
                    // 20 = 30 <= 40, so the scroll becomes 40 - 50 = -10.
                    if (targetView != null && targetView.getLeft() > 0 && seekView.getCurrentLeft() + offsetX <= targetView.getLeft()) {
                        suggestOffsetX = targetView.getLeft() - seekView.getCurrentLeft();
                    }
                } else if (seekView.getAction() == VideoSeekView.Action.SEEKING_RIGHT) {
                    // Position itemCount - 2 is the partial last thumbnail; the trailing spacer
                    // follows it.
                    View targetView = layoutManager.findViewByPosition(adapter.getItemCount() - 1 - 1);
                    if (targetView != null && targetView.getRight() > 0 && seekView.getCurrentRight() + offsetX >= targetView.getRight()) {
                        suggestOffsetX = targetView.getRight() - seekView.getCurrentRight();
                    }
                }

                recyclerView.scrollBy((int) suggestOffsetX, 0);

            }

            @Override
            public void onRangeChanged(long selectStart, long selectEnd) {

                selectedStart = selectStart;
                selectedEnd = selectEnd;

                // 更新UI显示
                if (selectedStart <= 0) {
                    selectedStart = 0;
                }
                if (selectedEnd >= duration) {
                    selectedEnd = duration;
                }
                updateTimeLabel(selectedStart);

                // The controller is sent the raw selectStart, not the bounded copy stored above.
                getCallback().seekTo(selectStart);
            }

            @Override
            public void onTimeChanged(String timeText) {
                // durationView is assigned only after this listener is installed, hence the guard.
                if (durationView != null) {
                    durationView.setText(String.format(getResources().getString(CameraResources.StringIds.meitu_camera__selected_duration), timeText));
                }
            }

            @Override
            public void onSeekEnd() {

                currentTimeView.setVisibility(View.INVISIBLE);

                // An end of 0 means no range has been reported during this seek, so the
                // controller's range is left as it was.
                if (selectedEnd != 0) {
                    getCallback().setRange(selectedStart, selectedEnd);
                }

                getCallback().onSeekEnd();

            }

            @Override
            public void onHandleTouched() {
                // Touching a handle during a fling halts the list, so the fling's onScrolled calls
                // stop shifting the handle's bounds.
                if (recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    recyclerView.stopScroll();
                }
            }
        });

        currentTimeView = (TextView) view.findViewById(CameraResources.IdIds.tv_current_time);
        durationView = (TextView) view.findViewById(CameraResources.IdIds.tv_duration);

        // Needs both seekView and currentTimeView, so it can only run after both lookups above.
        updateTimeLabel(0);

        currentTimeView.setVisibility(View.INVISIBLE);

    }

    /**
     * Returns the controller of the parent VideoImportFragment, or null for any other parent;
     * every callback in this class uses the result directly.
     */
    public VideoEditController getCallback() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof VideoImportFragment)
            return ((VideoImportFragment) fragment).getController();

        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(CameraResources.LayoutIds.meitu_video__video_seek_fragment, null, false);

        Bundle args = getArguments();

        // getArguments is only filled when the fragment is built through newInstance.
        videoPath = args.getString("VIDEO_PATH");
        duration = args.getLong("VIDEO_DURATION");

        VideoEditConstants.SeekSpec seekSpec = VideoEditConstants.computeSeekSpec(duration);
        // One cell per full interval plus one for the remainder, e.g. 10500 ms with a 1000 ms
        // interval gives 10 + 1 = 11 cells.
        segmentCount = (int) (duration / seekSpec.intervalMs) + 1;

        // This holds the interval in milliseconds, so (position - 1) * secondsPerSegment is a
        // millisecond timestamp for the thumbnail (position 0 is the leading spacer).
        secondsPerSegment = seekSpec.intervalMs;

        initViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The loader is a process-wide singleton, so its cached thumbnails outlive this fragment
        // unless cleared here.
        ThumbnailLoader.getInstance().clearCache();

    }


    /**
     * View types: 0 for the spacers at position 0 and itemCount - 1, 1 for full thumbnails at
     * positions 1 to itemCount - 3, and 2 for the partial cell at itemCount - 2. With 11 segments
     * this gives 13 items, where item 11 is the partial cell and item 12 the closing spacer.
     */
    private class PreviewAdapter extends RecyclerView.Adapter<PreviewViewHolder> {

        /**
         * Set when the type 2 holder is created and read at bind time; RecyclerView always creates
         * a holder before binding it.
         */
        private int lastItemWidth = 0;

        @Override
        public int getItemCount() {
            return segmentCount + 2;
        }


        @Override
        public int getItemViewType(int position) {

            if (position == getItemCount() - 1 - 1) {
                // 最后一个
                return 2;
            } else if (position + 1 > 1 && position + 1 <= getItemCount() - 1) {
                return 1;
            }

            return 0;
        }

        @Override
        public void onBindViewHolder(PreviewViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }


        public void bindItemViewHolder(PreviewViewHolder viewHolder, int position) {
            if (viewHolder.getItemViewType() != 0) {

                boolean isLast = viewHolder.getItemViewType() == 2 ? true : false;

                // Cell n shows the frame at (n - 1) intervals, e.g. cell 11 at 1000 ms intervals
                // loads 10000 ms. A width is passed only for the partial cell, and other cells
                // pass 0.
                ThumbnailLoader.getInstance().loadThumbnail(viewHolder.thumbnail, videoPath,
                        (float) (position - 1) * secondsPerSegment, isLast ? lastItemWidth : 0);
            } else {
                viewHolder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        public PreviewViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {

            final View view = View.inflate(parent.getContext(), CameraResources.LayoutIds.meitu_camera__item_video_preview, null);
            PreviewViewHolder viewHolder = new PreviewViewHolder(view);

            viewHolder.thumbnail = (ImageView) view.findViewById(CameraResources.IdIds.image);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.thumbnail.getLayoutParams();
            if (viewType == 2) {
                // Width is the leftover time as a fraction of one interval times a full cell, e.g.
                // (10500 - 10 * 1000) / 1000 = 0.5 cell. When duration is an exact multiple of the
                // interval, the leftover and the width are 0.
                lastItemWidth = (int) ((duration - (segmentCount - 1) * secondsPerSegment) / secondsPerSegment * thumbnailWidth);

                layoutParams.width = lastItemWidth;
            } else if (viewType == 0) {
                layoutParams.width = VideoEditConstants.EDGE_ITEM_WIDTH;
            } else {
                layoutParams.width = thumbnailWidth;
            }
            viewHolder.thumbnail.requestLayout();

            return viewHolder;
        }
    }

    private class PreviewViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;

        public PreviewViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps the seek view's bounds aligned with the first and last thumbnails while the list
     * scrolls.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Keeps the seek bar's bounds aligned with the first and last thumbnails while the list scrolls.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            int seekMax = VideoEditConstants.SEEK_MAX;
            int offset = 0;
            int lBound = 0;
            int rBound = seekMax;

            LinearLayoutManager layoutManager = (LinearLayoutManager) VideoSeekFragment.this.recyclerView.getLayoutManager();
            int lastFirstVisiblePos = layoutManager.findFirstVisibleItemPosition();
            int shouldLeft;

            // shouldLeft is the virtual left edge of thumbnail 1. When it is off screen, every
            // earlier cell is assumed to be THUMBNAIL_WIDTH wide, e.g. position 4 at left -30 with
            // a width of 100 gives -300 - 30 = -330.
            if (lastFirstVisiblePos == 0) {
                shouldLeft = layoutManager.findViewByPosition(1).getLeft();
            } else {
                View view = layoutManager.findViewByPosition(lastFirstVisiblePos);
                shouldLeft = -(lastFirstVisiblePos - 1) * VideoEditConstants.THUMBNAIL_WIDTH + view.getLeft();
            }


            View leftTips = layoutManager.findViewByPosition(1);
            int lastPosition = adapter.getItemCount() - 1 - 1;
            View secondLastView = layoutManager.findViewByPosition(lastPosition);

            // When the first thumbnail is on screen, the left handle cannot go left of it.
            // Dragging left, or releasing in centre mode, with the thumbnail at or past the handle
            // snaps the list so the thumbnail starts at the handle. If a gap remains, the bound
            // becomes the handle and offset records the negative gap.
            if (seekView.getAction() != VideoSeekView.Action.SEEKING_RIGHT && leftTips != null && leftTips.getLeft() > 0) {

                if (seekView.getAction() == VideoSeekView.Action.SEEKING_LEFT || (seekView.getAction() == VideoSeekView.Action.RELEASE && seekView.getMode() == VideoEditConstants.SeekMode.MODE_CENTER)
                        ) {
                    if (leftTips.getLeft() >= seekView.getCurrentLeft()) {
                        layoutManager.scrollToPositionWithOffset(1, seekView.getCurrentLeft());
                    }
                }

                lBound = leftTips.getLeft();
                if (leftTips.getLeft() > seekView.getCurrentLeft()) {
                    lBound = seekView.getCurrentLeft();
                    offset = seekView.getCurrentLeft() - leftTips.getLeft();
                    if (secondLastView != null && secondLastView.getRight() > 0) {
                        rBound = secondLastView.getRight();
                    }
                }
            }

            // This mirrors the left branch for the last thumbnail. It only sets offset when the
            // left branch left it at 0, so at most one edge gap is applied.
            if (seekView.getAction() != VideoSeekView.Action.SEEKING_LEFT) {
                if (secondLastView != null && secondLastView.getRight() > 0) {

                    if (seekView.getAction() == VideoSeekView.Action.SEEKING_RIGHT || seekView.getAction() == VideoSeekView.Action.RELEASE && seekView.getMode() == VideoEditConstants.SeekMode.MODE_CENTER) {
                        if (secondLastView.getRight() <= seekView.getCurrentRight())
                            layoutManager.scrollToPositionWithOffset(lastPosition, seekView.getCurrentRight() - secondLastView.getWidth());
                    }


                    if (offset == 0) {
                        rBound = secondLastView.getRight();
                        if (secondLastView.getRight() < seekView.getCurrentRight()) {
                            offset = seekView.getCurrentRight() - secondLastView.getRight();
                            rBound = seekView.getCurrentRight();
                        }
                    }
                }
            }

            // The gap is added to the bound on the side the list is moving away from.
            if (dx > 0) {
                lBound += offset;
            }
            if (dx < 0) {
                rBound += offset;
            }

            // Offset and bounds are set before moveBy so the move is clamped against the new
            // bounds.
            seekView.setOffset(shouldLeft + offset);
            seekView.setPositionBounds(lBound, rBound);
            seekView.moveBy(dx);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any drag or fling counts as a seek, and the seek is released once the list comes to
            // rest.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                seekView.beginSeek();
            } else {
                seekView.releaseSeek();
            }
        }
    };



}
