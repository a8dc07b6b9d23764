/*
 * Checks game data and the player's wallet and inventory. Game data arrives at start, and a bad
 * answer to a later ffiInitSpil gives GameDataLoadFailed. Each wallet or inventory change first
 * updates the device copy, then reports its reason and sends the new data to the backend. A call
 * that breaks a rule reports a named error and changes nothing.
 */
package com.ixdanix.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

public class GameDataTest extends StartedRuntime
{
	/**
	 * Makes a call and returns the reason of the PLAYER_DATA_UPDATED event it causes.
	 */
	private String updated(String function, Object... args) throws Exception
	{
		runtime.call(function, args);
		return new JSONObject(runtime.await("PLAYER_DATA_UPDATED")).getString("reason");
	}

	@Test
	public void gameDataComesAtStartAndABadAnswerIsAnError() throws Exception
	{
		// The expected game data is the data member of the requestGameData file, read from the
		// directory named by the backend.data property.
		String served = runtime.backend.readData(new File(System.getProperty("backend.data"), "requestGameData.json"));
		assertEquals(new JSONObject(served).getJSONObject("data").toString(), runtime.call("ffiGetSpilGameData"));

		// Both an answer that is not JSON and an answer whose data is empty make the next init
		// report GameDataLoadFailed.
		for(String answer : new String[] {"not json", "{\"name\":\"gameData\",\"data\":{}}"})
		{
			runtime.backend.answer("requestGameData", answer);
			runtime.call("ffiInitSpil");
			assertEquals("GameDataLoadFailed", new JSONObject(runtime.await("SPIL_GAME_DATA_ERROR")).getString("name"));
		}
	}

	@Test
	public void walletAndInventoryChangeOnTheDeviceAndReachTheBackend() throws Exception
	{
		// Starting state: currency 1 holds 100, currency 2 holds 5, and item 1 has a count of 1.
		assertEquals("{\"1\":100,\"2\":5}", runtime.call("ffiGetWallet"));
		assertEquals("{\"1\":1}", runtime.call("ffiGetInventory"));

		assertEquals("currencyAdded", updated("ffiAddCurrencyToWallet", 1, 50, "d", "c", "s", "m"));
		assertEquals("currencySubtracted", updated("ffiSubtractCurrencyFromWallet", 1, 30, "d", "c", "s", "m"));
		assertEquals("itemAdded", updated("ffiAddItemToInventory", 2, 2, "d", "c", "s", "m"));
		assertEquals("itemSubtracted", updated("ffiSubtractItemFromInventory", 2, 2, "d", "c", "s", "m"));
		assertEquals("bundleBought", updated("ffiBuyBundle", 1, "d", "c", "s", "m"));
		// Currency 1 goes 100 + 50 - 30 = 70. Item 2 goes 0 + 2 - 2 back to 0, so the counts for
		// items 2 and 3 come from bundle 1, and buying it left the wallet at 70.
		assertEquals("{\"1\":70,\"2\":5}", runtime.call("ffiGetWallet"));
		assertEquals("{\"1\":1,\"2\":1,\"3\":2}", runtime.call("ffiGetInventory"));

		runtime.settle();
		// Index 4 is the fifth update, the one sent after the four changes that came before the
		// bundle purchase; it carries the whole wallet.
		JSONObject sent = runtime.backend.received("updatePlayerData").get(4).customData;
		assertEquals("bundleBought", sent.getString("reason"));
		assertEquals("{\"1\":70,\"2\":5}", sent.getJSONObject("wallet").toString());

		// Fetching the player data again keeps the wallet at 70, so the backend holds the same
		// wallet as the device.
		runtime.call("ffiUpdatePlayerData");
		runtime.await("PLAYER_DATA_AVAILABLE");
		assertEquals("{\"1\":70,\"2\":5}", runtime.call("ffiGetWallet"));

		// A wallet reset restores 100 and 5 but leaves the inventory alone; an inventory reset
		// brings back only item 1.
		assertEquals("walletReset", updated("ffiResetWallet"));
		assertEquals("{\"1\":100,\"2\":5}", runtime.call("ffiGetWallet"));
		assertEquals("{\"1\":1,\"2\":1,\"3\":2}", runtime.call("ffiGetInventory"));
		assertEquals("inventoryReset", updated("ffiResetInventory"));
		assertEquals("{\"1\":1}", runtime.call("ffiGetInventory"));
		assertEquals("reset", updated("ffiResetPlayerData"));
		runtime.settle();
	}

	@Test
	public void brokenRulesAreErrorsAndChangeNothing() throws Exception
	{
		// Each row holds the expected error, the function, an id and, except for bundles, a
		// quantity. For example, 101 exceeds the 100 held, and item 1 has only 1 to subtract.
		Object[][] calls = {
				{"CurrencyNotFound", "ffiAddCurrencyToWallet", 9, 1},
				{"ItemNotFound", "ffiAddItemToInventory", 9, 1},
				{"InvalidQuantity", "ffiAddCurrencyToWallet", 1, 0},
				{"NotEnoughCurrency", "ffiSubtractCurrencyFromWallet", 1, 101},
				{"NotEnoughItems", "ffiSubtractItemFromInventory", 1, 2},
				{"BundleNotFound", "ffiBuyBundle", 9},
				{"NotEnoughCurrency", "ffiBuyBundle", 2}};
		for(Object[] call : calls)
		{
			// Rows with four elements pass an id and a quantity, and the other rows pass only the
			// bundle id.
			if(call.length == 4)
				runtime.call((String) call[1], call[2], call[3], "d", "c", "s", "m");
			else
				runtime.call((String) call[1], call[2], "d", "c", "s", "m");
			assertEquals(call[0], new JSONObject(runtime.await("PLAYER_DATA_ERROR")).getString("name"));
		}
		runtime.settle();
		assertEquals("{\"1\":100,\"2\":5}", runtime.call("ffiGetWallet"));
		assertEquals("{\"1\":1}", runtime.call("ffiGetInventory"));
		// No event is left over, and no update reached the backend, so failed calls change
		// nothing.
		assertTrue(runtime.eventCodes().isEmpty());
		assertTrue(runtime.backend.received("updatePlayerData").isEmpty());
	}
}
