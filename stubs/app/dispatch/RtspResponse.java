// media3's RtspClient.MessageSender merged with RtspResponse, under the name the decompiled RTSP code uses: code counts CSeq, body is the client; send records and writes a request, buildRequest adds the common headers, refreshAuth resends the last request.
package app.dispatch;

import android.net.Uri;

import app.collect.EventSource;
import app.datastore.MultiMapBuilder;
import app.rtsp.CameraConfig;
import app.rtsp.RtspHeaders;
import app.rtsp.RtspMessages;
import app.rtsp.RtspRequestTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RtspResponse {
    public int code;
    public Object headers;
    public Object body;
    private RtspRequestTask lastRequest;

    public void send(Object request) {
        RtspRequestTask rtspRequest = (RtspRequestTask) request;
        CameraConfig client = (CameraConfig) body;
        // Overwrites a request already pending under this CSeq, where media3 fails a state check.
        client.pendingRequests.put(Integer.parseInt(rtspRequest.headers.get("CSeq")), rtspRequest);
        EventSource message = new EventSource(4);
        message.appendLine(RtspMessages.methodName(rtspRequest.method) + " " + rtspRequest.uri + " RTSP/1.0");
        for (Map.Entry<String, Collection<String>> header : rtspRequest.headers.map.map.entrySet()) {
            for (String value : header.getValue()) {
                message.appendLine(header.getKey() + ": " + value);
            }
        }
        message.appendLine("");
        message.appendLine("");
        client.handler.deliver(message.build());
        lastRequest = rtspRequest;
    }

    public Object buildRequest(int method, String sessionId, Object headersMap, Uri uri) {
        CameraConfig client = (CameraConfig) body;
        MultiMapBuilder builder = new MultiMapBuilder(code++, client.requestUri, sessionId);
        List<String> lines = new ArrayList<>();
        for (Map.Entry<?, ?> header : ((Map<?, ?>) headersMap).entrySet()) {
            lines.add(header.getKey() + ": " + header.getValue());
        }
        builder.putAll(lines);
        return new RtspRequestTask(uri, method, new RtspHeaders(builder));
    }

    public void refreshAuth() {
        if (lastRequest != null) {
            // Drops the last request's own headers, which media3 copies, and does nothing without
            // a last request, where media3 throws.
            send(buildRequest(lastRequest.method, ((CameraConfig) body).sessionId, Collections.emptyMap(), lastRequest.uri));
        }
    }
}
