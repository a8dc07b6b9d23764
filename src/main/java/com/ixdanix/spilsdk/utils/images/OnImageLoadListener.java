package com.ixdanix.spilsdk.utils.images;

import com.ixdanix.spilsdk.models.image.ImageContext;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;

/**
 * Listener for the image loading events of the SDK
 */
public interface OnImageLoadListener
{
	void ImageLoadSuccess(String localPath, ImageContext imageContext);

	void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode);

	void ImagePreLoadingCompleted();
}
