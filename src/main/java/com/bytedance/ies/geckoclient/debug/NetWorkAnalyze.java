/*
 * Records outgoing HTTP requests as Session objects, but only while DebugSwitch reports debugging
 * as enabled. Callers start a GET or POST session through the shared instance, which stamps the
 * start time, method, URL and optional body, appends the session to a list, and hands it back. The
 * caller later completes it with setResponse or setError, and each of these stamps the end time.
 * When debugging is off, a shared no-op session is returned instead, so call sites can chain
 * setters without checking the switch. Sessions can be written to and rebuilt from an Android
 * Parcel.
 */
package com.bytedance.ies.geckoclient.debug;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.network.DebugSwitch;

import java.util.LinkedList;
import java.util.List;

public class NetWorkAnalyze {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static NetWorkAnalyze sInstance = new NetWorkAnalyze();
    /**
     * Access goes through a lock on this list, so sessions started on different threads are
     * appended one at a time, in start order.
     */
    private final List<Session> sessions = new LinkedList<>();

    // Returned when debugging is disabled; ignores every update.
    private Session noOpSession = new Session() {
        @Override
        Session setStartTime(long startTime) {
            return this;
        }

        @Override
        Session setMethod(HttpMethod method) {
            return this;
        }

        @Override
        Session setUrl(String url) {
            return this;
        }

        @Override
        public Session setError(Throwable t) {
            return this;
        }

        @Override
        Session setBody(String body) {
            return this;
        }

        @Override
        public Session setResponse(String resp) {
            return this;
        }
    };

    public static NetWorkAnalyze getInstance() {
        return sInstance;
    }

    /**
     * The switch is read on every call, so turning it on or off only affects sessions started
     * afterwards.
     */
    public Session startGetSession(String url){
        if(!DebugSwitch.isEnabled()){
            return noOpSession;
        }
        Session session = new Session();
        addSession(session);
        session.setStartTime(System.currentTimeMillis()).setMethod(HttpMethod.GET).setUrl(url);
        return session;
    }

    private void addSession(Session session){
        synchronized (sessions) {
            sessions.add(session);
        }
    }

    /**
     * Same path as startPostSession's GET counterpart, with the body also stored; the no-op
     * session drops the body too.
     */
    public Session startPostSession(String url, String body){
        if(!DebugSwitch.isEnabled()){
            return noOpSession;
        }
        Session session = new Session();
        addSession(session);
        session.setStartTime(System.currentTimeMillis()).setMethod(HttpMethod.POST).setUrl(url).setBody(body);
        return session;
    }

    public enum HttpMethod{
        POST,GET
    }

    public static class Session implements Parcelable {
        public static final Creator<Session> CREATOR = new Creator<Session>() {
            @Override
            public Session createFromParcel(Parcel in) {
                return new Session(in);
            }

            @Override
            public Session[] newArray(int size) {
                return new Session[size];
            }
        };
        long startTime;
        long endTime;
        HttpMethod method;
        String url;
        String body;
        String response;
        Throwable error;

        Session setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        Session setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        Session setUrl(String url) {
            this.url = url;
            return this;
        }

        Session setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * The duration is endTime minus startTime. For example, a start at 1000 ms and a response
         * at 1250 ms give 250 ms; if setError is also called, the later call's time wins.
         */
        public Session setResponse(String response) {
            this.response = response;
            endTime = System.currentTimeMillis();
            return this;
        }

        public Session setError(Throwable error) {
            this.error = error;
            endTime = System.currentTimeMillis();
            return this;
        }

        public Session() {
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them, or every later value
         * is misread.
         */
        protected Session(Parcel in) {
            startTime = in.readLong();
            endTime = in.readLong();
            int tmpResult = in.readInt();
            method = tmpResult == -1 ? null : HttpMethod.values()[tmpResult];
            url = in.readString();
            body = in.readString();
            response = in.readString();
            error = (Throwable) in.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            // The enum is stored by ordinal, with -1 meaning null (GET is 1, POST is 0), so
            // reordering HttpMethod changes how parcels are decoded.
            dest.writeInt(method == null ? -1 : method.ordinal());
            dest.writeString(url);
            dest.writeString(body);
            dest.writeString(response);
            // The Throwable travels as a Serializable, so the constructor casts it back on read.
            dest.writeSerializable(error);
        }
    }

}
