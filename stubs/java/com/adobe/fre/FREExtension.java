/*
 * Stand-in for the AIR runtime's FREExtension (com.adobe.fre): the initializer that the runtime
 * loads and asks for a context.
 */
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
