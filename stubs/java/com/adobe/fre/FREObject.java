/*
 * Stand-in for the AIR runtime's FREObject (com.adobe.fre): an ActionScript value passed to or
 * returned from a function. It holds a String, an Integer or a Boolean (or null), and a getter of
 * another type fails as the runtime's does, with FRETypeMismatchException.
 */
package com.adobe.fre;

public class FREObject
{
	private final Object value;

	private FREObject(Object value)
	{
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
	{
		return (String) as(String.class);
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
	{
		return (Integer) as(Integer.class);
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
	{
		return (Boolean) as(Boolean.class);
	}

	private Object as(Class<?> type) throws FRETypeMismatchException
	{
		if(!type.isInstance(value))
			throw new FRETypeMismatchException("Not a " + type.getSimpleName() + ": " + value);
		return value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
