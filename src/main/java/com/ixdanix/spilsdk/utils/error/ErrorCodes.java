/*
 * Lists the errors the SDK reports, each pairing a numeric id with a readable message. Callers can
 * identify an error three ways: by its id, by its name or by its message. getName returns the
 * constant's declared name, so renaming a constant changes that name for every caller.
 */
package com.ixdanix.spilsdk.utils.error;

/**
 * The errors that the SDK reports to its callbacks, each with an id, a name and a message
 */
public enum ErrorCodes
{
	/**
	 * Ids are set by hand and differ from ordinal(): GameDataLoadFailed has ordinal 0 but id 1,
	 * and nothing checks that ids are unique.
	 */
	GameDataLoadFailed(1, "The game data could not be loaded or read"),
	PlayerDataLoadFailed(2, "The player data could not be loaded or read"),
	CurrencyNotFound(3, "The game data has no currency with that id"),
	ItemNotFound(4, "The game data has no item with that id"),
	BundleNotFound(5, "The game data has no bundle with that id"),
	InvalidQuantity(6, "The quantity must be at least one"),
	NotEnoughCurrency(7, "The wallet does not hold enough of that currency"),
	NotEnoughItems(8, "The inventory does not hold enough of that item"),
	GameStateLoadFailed(9, "The game state could not be loaded or saved"),
	OtherUsersGameStateLoadFailed(10, "The other users' game state could not be loaded"),
	DailyBonusServerError(11, "The daily bonus could not be requested"),
	SplashScreenServerError(12, "The splash screen could not be requested"),
	ImageLoadFailed(13, "The image could not be downloaded");

	private final int id;
	private final String message;

	ErrorCodes(int id, String message)
	{
		this.id = id;
		this.message = message;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Returns name(), the identifier as declared, for example "InvalidQuantity", not its message.
	 */
	public String getName()
	{
		return name();
	}

	public String getMessage()
	{
		return message;
	}
}
