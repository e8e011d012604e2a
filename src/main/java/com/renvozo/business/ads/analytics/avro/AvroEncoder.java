/*
 * Turns one ad-analytics event into Avro binary bytes by writing each field in a fixed sequence
 * with no schema object, so the order of calls in encode is the record layout. Most fields are
 * optional unions. A helper writes branch index 0 with no payload when the value is blank, when a
 * numeric field holds the -1 sentinel, or when the event's ad_action is not one that reports that
 * field. Otherwise it writes a branch index followed by the value. Before the device fields are
 * written, the remote config list can blank out or fill in some entity fields, so encode changes
 * the entity it is given.
 */
package com.renvozo.business.ads.analytics.avro;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.renvozo.business.ads.analytics.AnalyticsDispatcher;
import com.renvozo.business.ads.analytics.common.DeviceUtils;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.analytics.common.StatLogger;
import com.renvozo.business.ads.analytics.common.entities.BaseEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.BigDataEntity;

import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.util.Utf8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * One encoder holds the buffer and writer as instance fields, and every write helper appends to
 * whichever writer encode created most recently, so the helpers only produce a valid record when
 * called from inside encode, in its order.
 */
public class AvroEncoder {

    /**日志TAG*/
    private static final String TAG = "AvroEncoder";
    /**广告埋点大数据内容编码工具*/
    public static AvroEncoder instance;
    /**字节数组，用于做字节流写入*/
    private ByteArrayOutputStream buffer;
    /**数据writer*/
    private BinaryEncoder writer;

    /**
     * 广告埋点大数据内容编码工具，私有构造
     */
    private AvroEncoder() {
    }

    /**
     * Impression, pv, pre_impression, ad_pre_impression and click always take branch 1 with
     * ad_load_type, even when it is blank, and every other action takes branch 0. Example: action
     * "pv" with ad_load_type "x" gives index byte 0x02 (zig-zag of 1), length byte 0x02, then the
     * byte 'x'.
     */
    private void writeAdLoadType(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("impression".equals(adAction) || "pv".equals(adAction)
                || "pre_impression".equals(adAction) || "ad_pre_impression".equals(adAction)
                || "click".equals(adAction) || "pre_impression".equals(adAction)) {
            StatLogger.DEBUG("AvroEncoder", "[writeAdLoadType] adAction : " + adAction + ", ad_load_type : " + entity.ad_load_type);
            writer.writeIndex(1); //union
            writer.writeString(entity.ad_load_type);
        } else {
            writer.writeIndex(0); //union
        }
    }

    /**
     * Only impression, ad_pre_impression, click and pre_impression can carry sale_type, and only
     * when it is non-empty, so pv gets branch 0 here although writeAdLoadType writes a value for
     * it.
     */
    private void writeSaleType(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("impression".equals(adAction) || "ad_pre_impression".equals(adAction)
                || "click".equals(adAction) || "pre_impression".equals(adAction)) {
            if (!TextUtils.isEmpty(entity.sale_type)) {
                writer.writeIndex(1);
                writer.writeString(entity.sale_type);
            } else {
                writer.writeIndex(0);
            }
        } else {
            writer.writeIndex(0); //union
        }
    }

    private void writeCreateTime(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        // create_time is overwritten with the current time on every encode, so a value set by the
        // caller is discarded and the entity keeps the encode time afterwards.
        entity.create_time = DeviceUtils.now();
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)
                || "pv".equals(adAction) || "adpv".equals(adAction)
                || "launch".equals(adAction)) {
            // For the listed actions a time other than -1 is written directly as a long, -1 gives
            // index 0, and any other action also gives index 0.
            if (entity.create_time != -1) {
                writer.writeLong(entity.create_time);
            } else {
                writer.writeIndex(0);
            }
        } else {
            writer.writeIndex(0); //union
        }
    }

    /**
     * 获取AvroEncoder单例
     *
     * @return AvroEncoder单例
     */
    public static AvroEncoder getInstance() {
        // The first call builds the encoder, and later calls return that same object with its
        // shared buffer and writer.
        if (instance == null) {
            instance = new AvroEncoder();
        }
        return instance;
    }

    /**
     * 获取配置的参数列表
     *
     * @param context 上下文
     * @return 配置的列表信息
     */
    private static List<CloudConfigItem> getCloudConfigItems(Context context) {
        CloudConfig cloudConfig;
        // Returns null both when the reader has no config and when the stored config fails JSON
        // parsing, and applyCloudConfig treats either case as leaving the entity unchanged.
        try {
            cloudConfig = CloudConfigReader.getCloudInfo(context);
            StatLogger.VERBOSE("AvroEncoder", "CloudEntity = " + cloudConfig);
            final List<CloudConfigItem> items = cloudConfig == null ? null : cloudConfig.messages;
            return items;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * 预处理大数据实体，即把配置中关闭的字段写为null，不做记录
     *
     * @param context 上下文
     * @param entity  填充内容之后的大数据实体
     */
    private void applyCloudConfig(Context context, BigDataEntity entity) throws IOException {
        // Location fields are cleared only when their item is disabled, while iccid, uid,
        // timezone, local_ip and is_root are filled in only when their item is enabled; a field
        // with no matching item keeps whatever the caller set.
        List<CloudConfigItem> cloudConfigItems = getCloudConfigItems(context);
        if (cloudConfigItems != null) {
            for (int i = 0; i < cloudConfigItems.size(); i++) {
                CloudConfigItem cloudConfigItem = cloudConfigItems.get(i);
                // A null entry ends processing for every later item, not just for this one.
                if (cloudConfigItem == null) {
                    return;
                }
                String key = cloudConfigItem.name;
                // A switch on a null name throws NullPointerException, and that exception passes
                // out of encode.
                switch (key) {
                    case "country":
                        if (!cloudConfigItem.enabled) {
                            entity.country = null;
                        }
                        break;
                    case "province":
                        if (!cloudConfigItem.enabled) {
                            entity.province = null;
                        }
                        break;
                    case "city":
                        if (!cloudConfigItem.enabled) {
                            entity.city = null;
                        }
                        break;
                    case "iccid":
                        if (cloudConfigItem.enabled) {
                            entity.iccid = DeviceUtils.getSimSerial(context, null);
                        }
                        break;
                    case "uid":
                        if (cloudConfigItem.enabled) {
                            entity.uid = MtbAnalyticConstants.currentUid;
                        }
                        break;
                    case "timezone":
                        if (cloudConfigItem.enabled) {
                            entity.timezone = DeviceUtils.getTimeZone();
                        }
                        break;
                    case "local_ip":
                        if (cloudConfigItem.enabled) {
                            entity.local_ip = DeviceUtils.getIpAddress(context, null);
                        }
                        break;
                    case "is_root":
                        if (cloudConfigItem.enabled) {
                            // Stored as 2 for a rooted device and 1 otherwise; without an enabled
                            // item, writeIsRoot emits whatever int the caller left.
                            entity.is_root = DeviceUtils.isRooted(context) ? 2 : 1;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Written for every action, unlike the gated helpers; a blank timezone gives branch 0.
     */
    private void writeTimezone(BaseEntity entity) throws IOException {
        if (TextUtils.isEmpty(entity.timezone)) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1); //union
            writer.writeString(entity.timezone);
        }
    }

    /**
     * Only pv, adpv, launch and ad_pre_impression report resolution; every other action gets
     * branch 0 even when a value is present.
     */
    private void writeResolution(BaseEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        //广告浏览
        if ("pv".equals(adAction) || "adpv".equals(adAction)
                // 冷启动打点
                || "launch".equals(adAction)
                //广告预曝光
                || "ad_pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.resolution)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.resolution);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * 编码设备相关的字段，一般放置在固定字段之后
     *
     * @param entity 已经填充了大数据要记录的内容
     * @throws IOException IO异常
     */
    private void writeDeviceFields(BigDataEntity entity) throws IOException {
        // Must run before the writes below so that disabled location fields are already null and
        // enabled device fields are filled in. It also affects province, which is written later in
        // encode by writeProvince.
        applyCloudConfig(AnalyticsDispatcher.getAppContext(), entity);
        writeCountry(entity);
        writeCity(entity);
        writeIccid(entity);
        writeUid(entity);
        writeTimezone(entity);
        writeLocalIp(entity);
        writeIsRoot(entity);
    }

    /**
     * Limited to pv, adpv and ad_pre_impression. Wrapping the value in Utf8 yields the same
     * length-prefixed UTF-8 bytes as writing the String.
     */
    private void writeCarrier(BaseEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("pv".equals(adAction) || "adpv".equals(adAction)
                || "ad_pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.carrier)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(new Utf8(entity.carrier));
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * 编码固定字段之后的广告相关的字段
     *
     * @param entity 已经填充了大数据要记录的内容
     * @throws IOException IO异常
     */
    private void writeAdFields(BigDataEntity entity) throws IOException {
        // All twelve helpers use the same gate of click, impression, ad_pre_impression and
        // pre_impression. For pv, adpv or launch this whole block is twelve 0x00 index bytes.
        writeAdJoinId(entity);
        writeAdId(entity);
        writeAdIdeaId(entity);
        writeAdOwnerId(entity);
        writeAdScore(entity);
        writeAdCost(entity);
        writeAdType(entity);
        writeAdEntityType(entity);
        writeAdPositionType(entity);
        writeAdPositionId(entity);
        writeAdPositionSubId(entity);
        writeAdAlgoId(entity);
    }

    /**
     * Plain int with no null branch, written for every action.
     */
    private void writeIsRoot(BaseEntity entity) throws IOException {
        writer.writeInt(entity.is_root);
    }

    /**
     * No action gate: a non-empty iccid is written whatever the event type, and the value is
     * logged afterwards.
     */
    private void writeIccid(BigDataEntity entity) throws IOException {
        if (TextUtils.isEmpty(entity.iccid)) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1); //union
            writer.writeString(entity.iccid);
        }
        StatLogger.DEBUG(TAG, "iccid : " + entity.iccid);
    }

    /**
     * Required string with no union, so the record has no way to mark the channel as absent.
     */
    private void writeChannel(BaseEntity entity) throws IOException {
        writer.writeString(entity.channel);
    }

    /**
     * No action gate: any non-empty charge_type is written, and this is the last field of the
     * record.
     */
    private void writeChargeType(BigDataEntity entity) throws IOException {
        if (TextUtils.isEmpty(entity.charge_type)) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1); //union
            writer.writeString(entity.charge_type);
        }
    }

    /**
     * First field of every record, written as a plain string with no union index in front.
     */
    private void writeAppKey(BaseEntity entity) throws IOException {
        writer.writeString(entity.app_key);
        StatLogger.DEBUG(TAG, "app_key : " + entity.app_key);
    }

    private void writeUid(BigDataEntity entity) throws IOException {
        if (TextUtils.isEmpty(entity.uid)) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1); //union
            writer.writeString(entity.uid);
        }
    }

    /**
     * Only pv, adpv and ad_pre_impression report the OS version.
     */
    private void writeOsVersion(BaseEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("pv".equals(adAction) || "adpv".equals(adAction)
                || "ad_pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.os_version)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.os_version);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * Required string. Its value decides which branch most later helpers choose, so it must be set
     * before encode.
     */
    private void writeAdAction(BigDataEntity entity) throws IOException {
        writer.writeString(entity.ad_action);
        StatLogger.DEBUG(TAG, "ad_action : " + entity.ad_action);
    }

    private void writeDeviceModel(BaseEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("pv".equals(adAction) || "adpv".equals(adAction)
                || "ad_pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.device_model)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.device_model);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * Covers pv, adpv, click, impression and pre_impression, but not ad_pre_impression, which
     * writePageType does include.
     */
    private void writePageId(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("pv".equals(adAction) || "adpv".equals(adAction)
                || "click".equals(adAction) || "impression".equals(adAction)
                || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.page_id)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.page_id);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    private void writeAppVersion(BaseEntity entity) throws IOException {
        writer.writeString(entity.app_version);
        StatLogger.DEBUG(TAG, "app_version : " + entity.app_version);
    }

    private void writePageType(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("pv".equals(adAction) || "adpv".equals(adAction)
                || "click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.page_type)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.page_type);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * Reported for pv, adpv, launch and ad_pre_impression.
     */
    private void writeLanguage(BaseEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("pv".equals(adAction) || "adpv".equals(adAction)
                || "launch".equals(adAction) || "ad_pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.language)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.language);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * Same ad-action gate as every helper in writeAdFields; a blank join id gives branch 0.
     */
    private void writeAdJoinId(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.ad_join_id)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.ad_join_id);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * Not gated by action. The value may already have been set to null by applyCloudConfig, in
     * which case branch 0 is written.
     */
    private void writeCountry(BaseEntity entity) throws IOException {
        if (TextUtils.isEmpty(entity.country)) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1); //union
            writer.writeString(entity.country);
        }
    }

    private void writeAdId(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.ad_id)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.ad_id);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    private void writeProvince(BaseEntity entity) throws IOException {
        if (TextUtils.isEmpty(entity.province)) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1); //union
            writer.writeString(entity.province);
        }
    }

    private void writeAdIdeaId(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.ad_idea_id)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); // union
                writer.writeString(entity.ad_idea_id);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    private void writeCity(BaseEntity entity) throws IOException {
        if (TextUtils.isEmpty(entity.city)) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1); // union
            writer.writeString(new Utf8(entity.city));
        }
    }

    private void writeAdOwnerId(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.ad_owner_id)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.ad_owner_id);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    private void writeOsType(BaseEntity entity) throws IOException {
        writer.writeString(entity.os_type);
    }

    /**
     * -1 marks a missing score. Any other value, including 0, is written as branch 1 followed by a
     * 4-byte little-endian float.
     */
    private void writeAdScore(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (entity.ad_score == -1) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeFloat(entity.ad_score);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * The widest gate in the encoder: pv, adpv, launch and all four ad actions report the network.
     */
    private void writeNetwork(BaseEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("pv".equals(adAction) || "adpv".equals(adAction)
                || "launch".equals(adAction) || "pre_impression".equals(adAction)
                || "impression".equals(adAction) || "ad_pre_impression".equals(adAction)
                || "click".equals(adAction)) {
            if (TextUtils.isEmpty(entity.network)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.network);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * -1 marks a missing cost; any other int is written as branch 1 with a zig-zag varint.
     */
    private void writeAdCost(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (entity.ad_cost == -1) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeInt(entity.ad_cost);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * Written for every action when non-empty, and the value is logged afterwards.
     */
    private void writeImei(BaseEntity entity) throws IOException {
        if (TextUtils.isEmpty(entity.imei)) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1); //union
            writer.writeString(entity.imei);
        }
        StatLogger.DEBUG(TAG, "imei : " + entity.imei);
    }

    private void writeAdType(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.ad_type)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.ad_type);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * Required plain string with no null branch.
     */
    private void writeMacAddr(BaseEntity entity) throws IOException {
        writer.writeString(entity.mac_addr);
    }

    private void writeAdEntityType(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.ad_entity_type)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.ad_entity_type);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * Not gated by action; only an empty sdk_version gives branch 0.
     */
    private void writeSdkVersion(BaseEntity entity) throws IOException {
        if (TextUtils.isEmpty(entity.sdk_version)) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1); //union
            writer.writeString(entity.sdk_version);
        }
    }

    private void writeAdPositionType(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.ad_position_type)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.ad_position_type);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    private void writeLocalIp(BaseEntity entity) throws IOException {
        if (TextUtils.isEmpty(entity.local_ip)) {
            writer.writeIndex(0);
        } else {
            writer.writeIndex(1); // union
            writer.writeString(entity.local_ip);
        }
    }

    private void writeAdPositionId(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.ad_position_id)) {
                writer.writeIndex(0);
            } else {
                // A non-empty value goes under union branch 2 (byte 0x04), so this field's union
                // has a third member; branch 1 is never written here.
                writer.writeIndex(2);
                writer.writeString(entity.ad_position_id);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * Also reported for pv and adpv. encode calls it after the event params rather than inside
     * writeAdFields, and that position is part of the layout.
     */
    private void writeAdNetworkId(BaseEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)
                || "pv".equals(adAction) || "adpv".equals(adAction)) {
            if (TextUtils.isEmpty(entity.ad_network_id)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.ad_network_id);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    /**
     * -1 marks a missing sub id; 0 and every other int are written as branch 1.
     */
    private void writeAdPositionSubId(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (entity.ad_position_sub_id == -1) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeInt(entity.ad_position_sub_id);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    private void writeAdAlgoId(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.ad_algo_id)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.ad_algo_id);
            }
        } else {
            writer.writeIndex(0);
        }
    }

    private void writeEventId(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.event_id)) {
                writer.writeIndex(0);
            } else {
                writer.writeIndex(1); //union
                writer.writeString(entity.event_id);
            }
        } else {
            writer.writeIndex(0); //union
        }
    }

    private void writeEventType(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            if (TextUtils.isEmpty(entity.event_type)) {
                // The branch order is reversed compared with the other unions: index 0 carries the
                // string and index 1 has no payload, so a blank type or a non-ad action writes
                // byte 0x02.
                writer.writeIndex(1); //union
            } else {
                writer.writeIndex(0); //union
                writer.writeString(entity.event_type);
            }
        } else {
            writer.writeIndex(1); //union
        }
    }

    private void writeEventParams(BigDataEntity entity) throws IOException {
        final String adAction = entity.ad_action;
        if ("click".equals(adAction) || "impression".equals(adAction)
                || "ad_pre_impression".equals(adAction) || "pre_impression".equals(adAction)) {
            // Only a null map takes branch 0; an empty map still takes branch 1.
            if (entity.event_params == null) {
                writer.writeIndex(0); //union
            } else {
                writer.writeIndex(1); //union
                writer.writeMapStart();
                // The whole map goes out as a single block: the count is set first, then startItem
                // is called once per entry, each entry writes its key and value, and writeMapEnd
                // closes the block.
                writer.setItemCount((long) entity.event_params.size());
                for (Map.Entry<String, String> entry : entity.event_params.entrySet()) {
                    writer.startItem();
                    writer.writeString(entry.getKey());
                    writer.writeString(entry.getValue());
                }
                writer.writeMapEnd();
            }
        } else {
            writer.writeIndex(0); //union
        }
    }

    private void writeLaunchType(BigDataEntity entity) throws IOException {
        // Not gated by action. -1 means absent, and any other int is written as branch 1.
        if (entity.launch_type != -1) {
            writer.writeIndex(1);//union
            writer.writeInt(entity.launch_type);
        } else {
            writer.writeIndex(0);//union
        }
    }

    private void writeDuration(BigDataEntity entity) throws IOException {
        //仅冷启动且launch_type为2时写入耗时
        if ("launch".equals(entity.ad_action)
                && entity.launch_type == 2
                && entity.duration != -1) {
            writer.writeIndex(2);//union
            writer.writeDouble(entity.duration);
        } else {
            writer.writeIndex(0);//union
        }
    }

    /**
     * 对应埋点对象需要编码的字段必须一一对应
     *
     * @param entity 已经填充了大数据要记录的内容
     * @return 编码之后的字节数组
     */
    public byte[] encode(BigDataEntity entity) throws IOException {
        // A null entity returns null instead of throwing, and no stream is created.
        if (entity == null) {
            return null;
        }
        buffer = new ByteArrayOutputStream();
        // A fresh stream and a direct encoder are made for every call, and passing null means the
        // factory does not reuse an earlier encoder.
        writer = EncoderFactory.get().directBinaryEncoder(buffer, null);
        //key fixed fields
        writeAppKey(entity);
        // Each following call is one field in schema order, so moving, adding or dropping a call
        // shifts every field after it for the reader.
        writeAppVersion(entity);
        writeOsType(entity);
        writeChannel(entity);
        writeImei(entity);
        writeMacAddr(entity);
        //key gene fields
        writeAdAction(entity);
        writeOsVersion(entity);
        writeSdkVersion(entity);
        writeDeviceModel(entity);
        writeResolution(entity);
        writeCarrier(entity);
        writeNetwork(entity);
        writeLanguage(entity);
        writePageId(entity);
        // writeAdFields and writeDeviceFields expand in place into their own fixed sequences, and
        // writeDeviceFields also changes the entity.
        writeAdFields(entity);
        writeDeviceFields(entity);
        writePageType(entity);
        writeEventId(entity);
        writeEventType(entity);
        writeEventParams(entity);
        writeAdNetworkId(entity);
        writeLaunchType(entity);
        writeDuration(entity);
        writeAdLoadType(entity);
        writeSaleType(entity);
        writeCreateTime(entity);
        writeProvince(entity);
        writeChargeType(entity);
        //把统计的内容写入字节数组
        final byte[] result = buffer.toByteArray();
        //关闭AVRO写入
        writer.flush();
        buffer.close();
        return result;

    }

}
