/*
 * Turns touches on an ad view into ad clicks and click reports. The constructor parses the
 * element's link into clickUri and fills the first slots of baseLocations from the ad's content
 * size. onTouch records the press point and, when the images are cached, loads the highlight image
 * on press and the background image on release. A release counts as a click only within the touch
 * slop of the press and more than a second after the previous in-slop release. A click notifies
 * the UriClickListener, stores the release point, and sends the player-click log and the element's
 * click tracking request.
 */
package com.renvozo.business.ads.meitu.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.data.cache.image.ImageCallbacks;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.report.MeituAdsLogger;
import com.renvozo.business.ads.meitu.report.track.AnalyticsReporter;

import java.util.Arrays;

/**
 * 广告触屏监听器
 */
public final class EntranceAdViewTouchListener implements View.OnTouchListener {
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * Raw screen position of the last ACTION_DOWN, truncated to whole pixels; move and release
     * distances are measured from it.
     */
    private float downRawX;
    private float downRawY;

    private Context context;
    private Uri clickUri;
    private UriClickListener clickListener;

    private AdsInfoBean adsInfo;
    private KitRequest adConfig;
    private final AdLoadParams loadParams;
    private RenderInfoBean.ElementsBean elementBean;

    /**
     * Slots 0-1 hold the parsed content base size, 2-3 the same size converted from dp to px, 4-5
     * the press point and 6-7 the release point, both view-local plus positionOffsets; -1 marks a
     * value that could not be computed.
     */
    private int[] baseLocations = new int[8];//需要用于统计点击位置相关的数据
    /**
     * Element position converted from dp to px, x then y; -1 when the position string could not be
     * parsed, which also makes slots 4-7 of baseLocations -1.
     */
    private int[] positionOffsets = new int[2];//需要用于统计点击位置相关的数据
    // 点击间隔要求为1秒
    private static final long CLICK_DISTANCE_TIME = 1 * 1000L;
    /**
     * System touch slop in px for this context; both the move check and the click check compare
     * against it.
     */
    private final int touchSlop;
    /**
     * Time of the last release inside the slop, whether or not it became a click; the starting 0
     * lets the first tap pass.
     */
    private long lastClickTime = 0L;

    // 加载按压图片的目标View
    private View view;

    /**
     * 广告触屏监听器构造函数
     *
     * @param view        {@link android.view.View} 需要监听的View
     * @param adsInfo     {@link AdsInfoBean} 解析广告后的对象实体
     * @param adConfig
     * @param elementBean 视频播放器按钮 视频触发
     */
    public EntranceAdViewTouchListener(View view, AdsInfoBean adsInfo, KitRequest adConfig, RenderInfoBean.ElementsBean elementBean, AdLoadParams params) {
        context = view.getContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.adsInfo = adsInfo;
        this.adConfig = adConfig;
        this.elementBean = elementBean;
        this.view = view;
        this.loadParams = params;

        // clickUri must exist before onTouch runs; a listener such as MtbAdSingleMediaViewGroup
        // later reads its query parameters to choose an action.
        parseClickUri(elementBean.link_instructions);

        // 初始化baseLocations
        initBaseLocations();
    }

    /**
     * 初始化baseLocations
     */
    private void initBaseLocations() {
        try {
            // content_base_size is read as width x height, so "720x1280" gives 720 and 1280; a
            // missing part, a non-number or a null field goes to the catch, which sets all four
            // slots to -1.
            String[] contentSize = adsInfo.render_info.content_base_size.split("x");
            baseLocations[0] = Integer.parseInt(contentSize[0]);
            baseLocations[1] = Integer.parseInt(contentSize[1]);
            // Slots 2 and 3 treat the parsed numbers as dp and convert them to px with the
            // application's display metrics.
            baseLocations[2] = ScreenUtils.dpToPx(AdsGlobalConfig.getApplication(),
                    Integer.parseInt(contentSize[0]));
            baseLocations[3] = ScreenUtils.dpToPx(AdsGlobalConfig.getApplication(),
                    Integer.parseInt(contentSize[1]));
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.print(EntranceAdViewTouchListener.class.getSimpleName(), "initMtbBaseLocation contentSize Exception " + e.toString());
            }
            LogUtils.printException(e);
            baseLocations[0] = -1;
            baseLocations[1] = -1;
            baseLocations[2] = -1;
            baseLocations[3] = -1;
        }

        try {
            // position is read as "x,y" in dp, so "10,20" gives offsets of 10dp and 20dp in px;
            // only the first two parts are used.
            String[] position = elementBean.position.split(",");
            if (DEBUG) {
                LogUtils.print(EntranceAdViewTouchListener.class.getSimpleName(), "initMtbBaseLocation position.length = " + position.length + " position = " + Arrays.toString(position));
            }
            positionOffsets[0] = ScreenUtils.dpToPx(AdsGlobalConfig.getApplication(),
                    Integer.parseInt(position[0]));
            positionOffsets[1] = ScreenUtils.dpToPx(AdsGlobalConfig.getApplication(),
                    Integer.parseInt(position[1]));
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.print(EntranceAdViewTouchListener.class.getSimpleName(), "initMtbBaseLocation ERROR Exception " + e.toString());
            }
            LogUtils.printException(e);
            positionOffsets[0] = -1;
            positionOffsets[1] = -1;
        }
    }

    private void parseClickUri(String mUri) {
        clickUri = Uri.parse(mUri);
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setClickListener(UriClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * {@link UriClickListener}
     *
     * Uri点击触发后，接口通知响应处理结果，SDK可以直接启动响应事件，客户可以
     * 注册监听接口接收点击事件，实现自定义的响应逻辑。
     */
    public interface UriClickListener {
        void onUriClick(Context context, Uri clickUri);
    }

    /**
     * 重写触屏监听器中的点击事件，微动实现在滑动较小范围的判断范围在一定范围内时，也为点击事件的触发条件。
     * 防止用户手晃动带来的假象位移动失判点击。
     *
     * @param view  需要响应触屏事件的View
     * @param event {@link MotionEvent}
     *
     * @return 消费事件后 , true
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // With no click target, every event is consumed and nothing else happens.
        if (clickUri == null) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The raw coordinates are cast to int before being stored, so distances are measured
            // from a whole-pixel origin.
            downRawX = (int) event.getRawX();
            downRawY = (int) event.getRawY();
            // The press point is the view-local coordinate plus the element offset, so a press at
            // (30, 40) with offsets (15, 30) px records (45, 70); an unknown offset records -1.
            baseLocations[4] = positionOffsets[0] != -1 ? (int) (event.getX() + positionOffsets[0]) : -1;
            baseLocations[5] = positionOffsets[1] != -1 ? (int) (event.getY() + positionOffsets[1]) : -1;

            if (DEBUG) {
                LogUtils.print(EntranceAdViewTouchListener.class.getSimpleName(), "onTouch mtbBaseDownX " + baseLocations[0] + " mtbBaseDownY " + baseLocations[1]);
            }

            if (DEBUG) {
                LogUtils.printDebug(EntranceAdViewTouchListener.class.getSimpleName(), "MotionEvent.ACTION_DOWN");
            }

            if (elementBean != null) {
                // The highlight image is loaded into the view only when isCached is true; the
                // empty callback ignores load failures.
                if (ImageLoader.isCached(elementBean.highlight_img)) {
                    if (DEBUG) {
                        LogUtils.printDebug(EntranceAdViewTouchListener.class.getSimpleName(), "onTouch MotionEvent.ACTION_DOWN highlight_url : " + elementBean.highlight_img);
                    }
                    String img = elementBean.highlight_img;
                    ImageLoader.load(this.view, img, false, true, new ImageCallbacks.FailureCallback() {
                        @Override
                        public void onFailure(Throwable throwable, String imgUrl) {

                        }
                    });
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float moveX = event.getRawX();
            float moveY = event.getRawY();
            // Straight-line distance from the press, e.g. a move 3 px across and 4 px down gives
            // 5.
            double moveDis = Math.sqrt(Math.abs((moveX - downRawX) * (moveX - downRawX) + ((moveY - downRawY) * (moveY - downRawY))));
            // Past the slop this move is not consumed and goes on to the view's own touch
            // handling; the stored press point is kept.
            if (moveDis > touchSlop) {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (DEBUG) {
                LogUtils.printDebug(EntranceAdViewTouchListener.class.getSimpleName(), "MotionEvent.ACTION_UP");
            }

            if (elementBean != null) {
                // On release the background image is loaded into the same view, again only when it
                // is cached.
                if (ImageLoader.isCached(elementBean.bg_img)) {
                    if (DEBUG) {
                        LogUtils.printDebug(EntranceAdViewTouchListener.class.getSimpleName(), "onTouch MotionEvent.ACTION_DOWN bgImg_url : " + elementBean.bg_img);
                    }
                    String img = elementBean.bg_img;
                    ImageLoader.load(this.view, img, false, true, new ImageCallbacks.FailureCallback() {
                        @Override
                        public void onFailure(Throwable throwable, String imgUrl) {

                        }
                    });
                }
            }

            /**
             * 计算按下和点击的位置要在一定的范围内才算是点击事件
             */
            // 点击触发范围约束
            float upX = event.getRawX();
            float upY = event.getRawY();
            // The same distance rule applies to the release: 3 px across and 4 px down is 5 px,
            // which counts as a tap only if the slop is larger.
            double clickDis = Math.sqrt(Math.abs((upX - downRawX) * (upX - downRawX) + ((upY - downRawY) * (upY - downRawY))));

            if (clickDis < touchSlop) {
                // 增加时间限制,点击间隔要超过一定时间才能触发新事件
                long nowTime = System.currentTimeMillis();
                // Releases exactly 1000 ms apart are rejected; the gap must be strictly greater
                // than CLICK_DISTANCE_TIME.
                if (nowTime - lastClickTime > CLICK_DISTANCE_TIME) {
                    if (DEBUG) {
                        LogUtils.print(EntranceAdViewTouchListener.class.getSimpleName(), "click event validate");
                    }

                    // 触发点击事件
                    if (clickListener != null) {
                        // The listener is called first; the player-click log and tracking upload
                        // below run even when no listener is set.
                        clickListener.onUriClick(context, clickUri);
                    }

                    // The release point follows the same rule as the press point and must be
                    // filled before the tracking upload reads baseLocations.
                    baseLocations[6] = positionOffsets[0] != -1 ? (int) (event.getX() + positionOffsets[0]) : -1;
                    baseLocations[7] = positionOffsets[1] != -1 ? (int) (event.getY() + positionOffsets[1]) : -1;

                    // PlayerView 点击，上报点击事件
                    MeituAdsLogger.Reporter.logPlayerClick(clickUri, adsInfo, adConfig, loadParams);
                    if (elementBean != null) {
                        if (DEBUG) {
                            LogUtils.print(EntranceAdViewTouchListener.class.getSimpleName(), "onTouch 点击上报");
                        }

                        // The tracking request uses the element's click_tracking_url, the ad's
                        // user agent and all eight baseLocations slots.
                        AnalyticsReporter.uploadLog(elementBean.click_tracking_url, adsInfo.user_agent, baseLocations);
                    }
                } else {
                    // 距离上次点击事件间隔太短
                    if (DEBUG) {
                        LogUtils.print(EntranceAdViewTouchListener.class.getSimpleName(), "PlayerView 点击事件未生效，点击间隔太短");
                    }
                }
                // This is also updated for rejected taps, so taps repeated less than a second
                // apart keep being rejected until a longer pause.
                lastClickTime = nowTime;
            }
        }

        // Down, release, moves within the slop and every other action are consumed.
        return true;
    }
}
