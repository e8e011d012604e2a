/*
 * Gathers the records of one upload and serializes them with Apache Avro. Callers add sessions,
 * events, launches, page groups and Wi-Fi records to plain lists; toBytes then copies each into a
 * generic record built from the one fixed schema and writes the whole as Avro binary. App key,
 * channel, version code and uid are read from SdkConfig when toBytes runs, not when the entity is
 * created.
 */
package com.renvozo.library.analytics.entity;

import com.renvozo.library.analytics.config.SdkConfig;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One upload: the finished sessions with their events, launches, pages and Wi-Fi records,
 * written by toBytes as one Avro record.
 */
public class DataEntity {
    /**
     * The union of null and string marks the fields that may be null; session_id, event_id and
     * page_id are plain strings, and writing null into them makes the Avro writer fail.
     */
    private static final String NULLABLE = "[\"null\",\"string\"]";
    /**
     * Parsed once when the class loads and shared by every instance; record() finds the nested
     * Session, Event, Launch, Page and Wifi schemas through the array fields.
     */
    private static final Schema SCHEMA = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"AnalyticsData\","
            + "\"namespace\":\"com.renvozo.library.analytics\",\"fields\":["
            + "{\"name\":\"app_key\",\"type\":" + NULLABLE + "},{\"name\":\"channel\",\"type\":" + NULLABLE + "},"
            + "{\"name\":\"version\",\"type\":\"int\"},{\"name\":\"uid\",\"type\":" + NULLABLE + "},"
            + "{\"name\":\"sessions\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"Session\",\"fields\":["
            + "{\"name\":\"session_id\",\"type\":\"string\"},{\"name\":\"start_time\",\"type\":\"long\"},"
            + "{\"name\":\"end_time\",\"type\":\"long\"},{\"name\":\"app_version\",\"type\":" + NULLABLE + "},"
            + "{\"name\":\"network\",\"type\":" + NULLABLE + "},{\"name\":\"ab_codes\",\"type\":" + NULLABLE + "}]}}},"
            + "{\"name\":\"events\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"Event\",\"fields\":["
            + "{\"name\":\"session_id\",\"type\":\"string\"},{\"name\":\"event_id\",\"type\":\"string\"},"
            + "{\"name\":\"start_time\",\"type\":\"long\"},{\"name\":\"duration\",\"type\":\"double\"},"
            + "{\"name\":\"event_type\",\"type\":" + NULLABLE + "},{\"name\":\"params\",\"type\":{\"type\":\"map\",\"values\":\"string\"}}]}}},"
            + "{\"name\":\"launches\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"Launch\",\"fields\":["
            + "{\"name\":\"session_id\",\"type\":\"string\"},{\"name\":\"start_time\",\"type\":\"long\"},"
            + "{\"name\":\"duration\",\"type\":\"double\"},{\"name\":\"source\",\"type\":" + NULLABLE + "}]}}},"
            + "{\"name\":\"pages\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"Page\",\"fields\":["
            + "{\"name\":\"session_id\",\"type\":\"string\"},{\"name\":\"page_id\",\"type\":\"string\"},"
            + "{\"name\":\"start_time\",\"type\":\"long\"},{\"name\":\"end_time\",\"type\":\"long\"}]}}},"
            + "{\"name\":\"wifi\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"Wifi\",\"fields\":["
            + "{\"name\":\"session_id\",\"type\":\"string\"},{\"name\":\"name\",\"type\":" + NULLABLE + "},"
            + "{\"name\":\"time\",\"type\":\"long\"}]}}}]}");

    private final SdkConfig config;
    private final List<SessionEntity> sessions = new ArrayList<>();
    private final List<EventEntity> events = new ArrayList<>();
    private final List<LaunchEntity2> launches = new ArrayList<>();
    private final List<SessionPages> pages = new ArrayList<>();
    private final List<WifiEntity> wifi = new ArrayList<>();

    public DataEntity(SdkConfig config) {
        this.config = config;
    }

    /**
     * The lists are handed out as they are, not copied; IntervalUploadFilter counts getEvents() to
     * decide whether to upload.
     */
    public List<SessionEntity> getSessions() {
        return sessions;
    }

    public List<EventEntity> getEvents() {
        return events;
    }

    public void addSession(SessionEntity session) {
        sessions.add(session);
    }

    public void addEvent(EventEntity event) {
        events.add(event);
    }

    public void addLaunch(LaunchEntity2 launch) {
        launches.add(launch);
    }

    public void addPages(SessionPages sessionPages) {
        pages.add(sessionPages);
    }

    /**
     * Adds every record of the collection; adding the same collection twice duplicates its
     * records.
     */
    public void addWifi(Collection<WifiEntity> records) {
        wifi.addAll(records);
    }

    /**
     * Throws IOException from the encoder, or a runtime exception when a non-null field holds
     * null.
     */
    public byte[] toBytes() throws IOException {
        GenericRecord data = new GenericData.Record(SCHEMA);
        data.put("app_key", config.getAppKey());
        data.put("channel", config.getChannel());
        data.put("version", config.getVersionCode());
        data.put("uid", config.getUid());
        List<GenericRecord> list = new ArrayList<>();
        for (SessionEntity s : sessions) {
            list.add(record("sessions", "session_id", s.sessionId, "start_time", s.startTime, "end_time", s.endTime,
                    "app_version", s.appVersion, "network", s.network, "ab_codes", s.abCodes));
        }
        data.put("sessions", list);
        list = new ArrayList<>();
        for (EventEntity e : events) {
            // Params become a map, so when two share a name the later one wins: (a,1) then (a,2)
            // writes a=2.
            Map<String, String> params = new HashMap<>();
            for (Param param : e.params) {
                params.put(param.name, param.value);
            }
            list.add(record("events", "session_id", e.sessionId, "event_id", e.eventId, "start_time", e.startTime,
                    "duration", e.duration, "event_type", e.eventType, "params", params));
        }
        data.put("events", list);
        list = new ArrayList<>();
        for (LaunchEntity2 l : launches) {
            list.add(record("launches", "session_id", l.sessionId, "start_time", l.startTime, "duration", l.duration,
                    "source", l.source));
        }
        data.put("launches", list);
        list = new ArrayList<>();
        // Page groups are flattened: two SessionPages holding 3 and 1 pages become 4 Page records,
        // each keeping its own session_id.
        for (SessionPages sessionPages : pages) {
            for (PageEntity p : sessionPages.pages) {
                list.add(record("pages", "session_id", p.sessionId, "page_id", p.pageId, "start_time", p.startTime,
                        "end_time", p.endTime));
            }
        }
        data.put("pages", list);
        list = new ArrayList<>();
        for (WifiEntity w : wifi) {
            list.add(record("wifi", "session_id", w.sessionId, "name", w.name, "time", w.time));
        }
        data.put("wifi", list);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Avro binary output carries no schema, so a reader must decode it with this same schema.
        BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
        new GenericDatumWriter<GenericRecord>(SCHEMA).write(data, encoder);
        // The encoder buffers its output, so flush must come before toByteArray or trailing bytes
        // are lost.
        encoder.flush();
        return out.toByteArray();
    }

    private static GenericRecord record(String field, Object... values) {
        // Finds the element record schema of the named array field, then reads values as
        // name/value pairs: ("wifi", "session_id", id, "name", n, "time", t) makes three puts. An
        // odd count runs past the array end, and a name the schema lacks makes put throw.
        GenericRecord record = new GenericData.Record(SCHEMA.getField(field).schema().getElementType());
        for (int i = 0; i < values.length; i += 2) {
            record.put((String) values[i], values[i + 1]);
        }
        return record;
    }

    @Override
    public String toString() {
        return "{sessions=" + sessions + ", events=" + events + ", launches=" + launches + ", pages=" + pages
                + ", wifi=" + wifi + "}";
    }
}
