/*
 * An immutable tracking event whose nested Builder collects the name, properties, timestamp and
 * uuid, with the private constructor filling in defaults for any left unset. getJsonObject writes
 * the four fields under the keys event_name, client_time, uuid and properties. fromString reads
 * that same shape back and carries the stored uuid, so an event that is written and then parsed
 * keeps its identity.
 */
package com.m2.motutracking.model;

import com.m2.motutracking.mgr.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    private final String name;
    private final String uuid;
    private final JSONObject properties;
    private final long timestamp;

    private Event(Builder b) {
        this.name = b.name;
        this.properties = (b.properties != null) ? b.properties : new JSONObject();
        // Zero means unset, so a parsed client_time of 0 is replaced by the current time rather
        // than kept.
        this.timestamp = (b.timestamp != 0) ? b.timestamp : System.currentTimeMillis();
        // A new uuid is made on build unless one was carried over by fromString from "uuid".
        this.uuid = (b.uuid != null) ? b.uuid : Utils.getUUID();
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUuid() {
        return uuid;
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return getJsonObject().toString();
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_name", this.name);
            jsonObject.put("client_time", this.timestamp);
            jsonObject.put("uuid", this.uuid);
            jsonObject.put("properties", this.properties);
        } catch (JSONException e) {
            // Errors are only printed here, so the caller may get a partly filled object.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static Event fromString(String str) {
        try {
            JSONObject obj = new JSONObject(str);
            String eventName = obj.getString("event_name");
            long clientTime = obj.getLong("client_time");

            JSONObject properties = obj.optJSONObject("properties");

            Builder b = new Builder(eventName).setTimestamp(clientTime);
            // Set through the field directly because Builder has no uuid setter; the null default
            // leaves it null when the key is absent.
            b.uuid = obj.optString("uuid", null);
            if (properties != null) {
                b.setProperties(properties);
            }
            return b.build();
        } catch (JSONException e) {
            // Malformed text or a missing event_name or client_time ends here as an unchecked
            // exception, so callers never get null back.
            throw new RuntimeException(e);
        }
    }

    public static class Builder {
        private final String name;
        private JSONObject properties;
        private long timestamp = 0;
        private String uuid;

        public Builder(String eventName) {
            this.name = eventName;
        }

        public Builder setTimestamp(long clientTime) {
            this.timestamp = clientTime;
            return this;
        }

        public Builder setProperties(JSONObject properties) {
            this.properties = properties;
            return this;
        }


        /**
         * Creates an {@link Event}
         */
        public Event build() {
            return new Event(this);
        }

    }
}
