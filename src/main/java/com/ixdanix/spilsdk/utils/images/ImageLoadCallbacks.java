package com.ixdanix.spilsdk.utils.images;

import com.ixdanix.spilsdk.models.image.ImageContext;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Image loading callbacks: the SDK calls these, and each forwards to the registered listener
 */
public class ImageLoadCallbacks
{
	private final OnImageLoadListener listener;

	public ImageLoadCallbacks(OnImageLoadListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Forwards ImageLoadSuccess to the listener
	 */
	public void ImageLoadSuccess(String localPath, ImageContext imageContext)
	{
		LoggingUtil.v("Called ImageLoadCallbacks.ImageLoadSuccess(String localPath, ImageContext imageContext)");

		listener.ImageLoadSuccess(localPath, imageContext);
	}

	/**
	 * Forwards ImageLoadFailed to the listener
	 */
	public void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode)
	{
		LoggingUtil.v("Called ImageLoadCallbacks.ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode)");

		listener.ImageLoadFailed(imageContext, errorCode);
	}

	/**
	 * Forwards ImagePreLoadingCompleted to the listener
	 */
	public void ImagePreLoadingCompleted()
	{
		LoggingUtil.v("Called ImageLoadCallbacks.ImagePreLoadingCompleted()");

		listener.ImagePreLoadingCompleted();
	}
}
