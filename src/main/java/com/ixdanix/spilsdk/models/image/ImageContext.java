package com.ixdanix.spilsdk.models.image;

/**
 * What an image request was for: the image's id, its type and the URL it comes from
 */
public class ImageContext
{
	private final String id;
	private final int imageType;
	private final String imageUrl;

	public ImageContext(String id, int imageType, String imageUrl)
	{
		this.id = id;
		this.imageType = imageType;
		this.imageUrl = imageUrl;
	}

	public String getId()
	{
		return id;
	}

	public int getImageType()
	{
		return imageType;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}
}
