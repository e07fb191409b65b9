/*
 * Uploads one locally stored image for a coach and reports the server-assigned image id.
 * getNetworkRequest reads the whole file behind the image's local content URI into memory and
 * attaches it as a PUT body to a JSON request. The JSON reply is parsed by mResponder, which
 * getImageId and wasSuccessful read after the request has run.
 */
package com.zentetec.android.zentetec.client;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.model.ImageObject;
import com.zentetec.android.zentetec.util.NetworkRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUploadHandler extends BaseHandler {

	private ContentResolver mResolver;
	private ImageObject mImage;
	private Uri mLocalUri;
	private NetworkRequest.JsonNetworkResponder<Response> mResponder;
	
	public static class Response {
		/**
		 * Filled from the JSON key imageId. It stays 0 when the key is missing, which
		 * wasSuccessful treats as failure.
		 */
		@SerializedName("imageId")	public long imageId;
	}

	public ImageUploadHandler(Context context, ImageObject image) {
		mImage = image;
		mResolver = context.getContentResolver();
		// localContentPath must be a URI string that the ContentResolver can open for reading.
		mLocalUri = Uri.parse(mImage.localContentPath);
		mResponder = new NetworkRequest.JsonNetworkResponder<Response>(Response.class);
	}

	@Override
	public NetworkRequest getNetworkRequest() {
		// Uri.encode percent-encodes the title so spaces or & cannot split the query. The coachId
		// is appended as is.
		NetworkRequest request = new NetworkRequest.JsonRequest(
				ZenteTecClient.URL_API_BASE() + "PutAppendData?type=image&coachId="
				+ mImage.coachId + "&title=" + Uri.encode(mImage.title) + "&finish=true", 
				mResponder);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ParcelFileDescriptor parcelFileDescriptor = null;
		try {
			parcelFileDescriptor = mResolver.openFileDescriptor(mLocalUri, "r");
			if (parcelFileDescriptor != null) {
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				BufferedInputStream bis = new BufferedInputStream(new
						FileInputStream(fileDescriptor));
				int b;
				// Copies one byte at a time until read returns -1, so the entire image is held in
				// memory before sending.
				while ((b = bis.read()) >= 0) {
					baos.write(b);
				}

				// The body and PUT are set only when a descriptor was obtained. A null descriptor
				// returns the request with neither set.
				request.setRequestBody(baos.toByteArray());
				request.setMethod("PUT");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file or a read error makes this method return null instead of a request.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally block closes the descriptor on the success path and on both error paths.
			if (parcelFileDescriptor != null) {
				try {
					parcelFileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("USAH", "Error closing ParcelFile Descriptor");
				}
			}
		}
		return request;
	}

	public long getImageId() {
		return mResponder.getResponse().imageId;
	}

	@Override
	public boolean wasSuccessful() {
		return getImageId() > 0;
	}
}
