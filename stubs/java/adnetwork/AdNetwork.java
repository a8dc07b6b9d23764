/*
 * Stand-in for the ad network that plays the ads, an ad service that is not rebuilt here. It shows
 * nothing: it reports every ad as started and then watched to its end ("close").
 */
package adnetwork;

public class AdNetwork
{
	/** Hears how an ad plays */
	public interface Listener
	{
		void onStarted();

		void onFinished(String reason);
	}

	/** Plays an ad of the given type */
	public static void play(String adType, Listener listener)
	{
		listener.onStarted();
		listener.onFinished("close");
	}
}
