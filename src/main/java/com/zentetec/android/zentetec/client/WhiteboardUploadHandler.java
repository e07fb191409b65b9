/*
 * Uploads a locally saved whiteboard image to the server as the raw body of a PUT request and
 * reads back the server's id for it. The constructor resolves the local file URI from the
 * whiteboard directory and the whiteboard's contentUrl. getNetworkRequest reads that whole file
 * into memory before returning the request. After execution, the id parsed from the reply decides
 * success and is also exposed through getWhiteboardId.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.Whiteboard;
import com.zentetec.android.zentetec.ui.ZenteTecWhiteboard;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WhiteboardUploadHandler extends BaseHandler {

    private Whiteboard mWhiteboard;
    private Uri mLocalUri;
    private ContentResolver mResolver;
    private NetworkRequest.JsonNetworkResponder<Response> mResponder;

    public WhiteboardUploadHandler(Context context, Whiteboard whiteboard) {
        mWhiteboard = whiteboard;

        mResolver = context.getContentResolver();
        mLocalUri = Uri.parse(
            "file://"
            + ZenteTecWhiteboard.getLocalWhiteboardFileDirectory(context).getAbsolutePath()
            + "/" + mWhiteboard.contentUrl
        );

        mResponder = new NetworkRequest.JsonNetworkResponder<Response>(Response.class);
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        StringBuilder url = new StringBuilder();
        url.append(ZenteTecClient.URL_API_BASE());
        // Coach id and title travel in the query string; Uri.encode keeps spaces or '&' in the
        // title from breaking the parameters.
        url.append("PutAppendData?type=whiteboard&coachId=")
            .append(mWhiteboard.coachId)
            .append("&title=")
            .append(Uri.encode(mWhiteboard.title))
            .append("&finish=true");

        NetworkRequest request = new NetworkRequest.JsonRequest(url.toString(), mResponder);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        // The file is copied byte by byte into memory, and try-with-resources closes the input
        // stream on every exit path.
        try (BufferedInputStream inStream = new BufferedInputStream(mResolver.openInputStream(mLocalUri))) {

            int data;
            while((data = inStream.read()) >= 0) {
                outStream.write(data);
            }

            // The body and PUT method are set only after the whole file has been read, so a partly
            // read file never becomes a request.
            request.setRequestBody(outStream.toByteArray());
            request.setMethod("PUT");

            return request;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when the file cannot be opened or read; no request is produced then.
        return null;
    }

    public long getWhiteboardId() {
        return mResponder.getResponse().whiteboardId;
    }

    @Override
    public boolean wasSuccessful() {
        // A missing "imageId" field leaves the long at 0, so only a positive server id counts as
        // success.
        return getWhiteboardId() > 0;
    }

    public static class Response {

        /**
         * Maps the server's "imageId" field onto whiteboardId.
         */
        @SerializedName("imageId")
        public long whiteboardId;
    }
}
